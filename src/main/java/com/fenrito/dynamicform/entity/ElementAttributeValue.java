/*
 * Holds the value one form element has for one attribute, loaded from a DynaBean row through
 * fetchElementAttributeValue. elementId links it to its element and elementAttributeId to the
 * attribute definition it fills. The column flag is copied from the row alongside these ids.
 */
package com.fenrito.dynamicform.entity;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.v3.util.BeanUtils;

import org.apache.commons.beanutils.DynaBean;

public class ElementAttributeValue {// 封装元素式样对应的值对象
	private String id;
	private String elementAttributeId;
	private AttributeEnum attributeEnumType;
	private String attributeDataType;
	private String value;
	private String elementId;
	private boolean column;

	public ElementAttributeValue(DynaBean dynaBean){
		fetchElementAttributeValue(dynaBean);
	}

	/**
	 * Public, so calling it again on an existing instance overwrites every field from another row.
	 */
	public void fetchElementAttributeValue(DynaBean elementAttribute) {
		setElementAttributeId(BeanUtils.getString(elementAttribute,"YSSXDYBH"));
		AttributeEnum attributeEnum = null;
		try {
			// There is no emptiness check before valueOf here, so any name it rejects, a null name
			// included, is caught, logged, and leaves the type null.
			attributeEnum = AttributeEnum.valueOf(BeanUtils.getString(elementAttribute,"YSSXDYLX"));
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
		}
		setAttributeEnumType(attributeEnum);
		// The data type takes the same YSSXDYLX text as the enum, with null turned into "", so
		// this load never stores null in that field.
		setAttributeDataType(null==BeanUtils.getString(elementAttribute,"YSSXDYLX")?"":BeanUtils.getString(elementAttribute,"YSSXDYLX"));
		setElementId(BeanUtils.getString(elementAttribute,"YSBH"));
		setValue(BeanUtils.getString(elementAttribute,"SXZ"));
		setId(BeanUtils.getString(elementAttribute,"XH"));
		// True only when ISCOLUMN is exactly "1".
		setColumn(BeanUtils.getString(elementAttribute,"ISCOLUMN").equals("1"));
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getElementAttributeId() {
		return elementAttributeId;
	}

	public void setElementAttributeId(String elementAttributeId) {
		this.elementAttributeId = elementAttributeId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getElementId() {
		return elementId;
	}

	public AttributeEnum getAttributeEnumType() {
		return attributeEnumType;
	}

	public void setAttributeEnumType(AttributeEnum attributeEnumType) {
		this.attributeEnumType = attributeEnumType;
	}

	public void setElementId(String elementId) {
		this.elementId = elementId;
	}

	public String getAttributeDataType() {
		return attributeDataType;
	}

	public void setAttributeDataType(String attributeDataType) {
		this.attributeDataType = attributeDataType;
	}

	public boolean isColumn() {
		return column;
	}

	public void setColumn(boolean column) {
		this.column = column;
	}
}
