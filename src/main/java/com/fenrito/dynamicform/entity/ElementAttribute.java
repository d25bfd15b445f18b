/*
 * Builds one attribute definition for a form element from a single DynaBean row and holds it as a
 * mutable bean. The static fetchElementAttribute copies the row's columns into the fields and
 * turns the "1"/other flags into booleans. It resolves the attribute type enum by name and, only
 * when that succeeds, takes the type's child option list from the shared ElementFactory map. The
 * per-element value object is never set by the factory and is filled only through its setter.
 */
package com.fenrito.dynamicform.entity;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.v3.util.BeanUtils;

import java.util.List;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringUtils;

public class ElementAttribute {// 元素数据封装对象
	private String attriButesId;// 式样定义编号
	private String attributesName;// 式样名称
	private ElementAttributeValue elementAttributeValue;// 式属性对应值
	private AttributeEnum attributeEnumType;// 元素式属性类型
	private String attributeDataType;// 元素式属性的数据类型
	/**
	 * Set only inside fetchElementAttribute once the type enum has resolved, so it stays false
	 * when the type is empty or unknown.
	 */
	private boolean hasChild;// 是否包含子式样项
	private boolean isMust;// 是否必填 1：必填，0：非必填
	private boolean column;// 是否字段
	private int pxh;// 排序号
	private String remark;// 字段数据类型说明

	/**
	 * Holds the list object the factory map returned for this type; it stays null whenever
	 * hasChild is false.
	 */
	private List<ElementAttributeChild> elementAttriButeChild;// 式属性子值的列表
	public List<ElementAttributeChild> getElementAttriButeChild() {
		return elementAttriButeChild;
	}

	/**
	 * Builds a fresh instance per row, and each column is read independently, so the column order
	 * in the row does not matter.
	 */
	public static ElementAttribute fetchElementAttribute(DynaBean attribute) {

		ElementAttribute elementAttribute = new ElementAttribute();
		elementAttribute.setAttriButesId(BeanUtils.getString(attribute, "YSSXDYBH"));
		elementAttribute.setAttributesName(BeanUtils.getString(attribute, "SXMC"));
		elementAttribute.setAttributeDataType(BeanUtils.getString(attribute, "SXLX"));
		// True only when the column text equals "1"; any other text, such as "0", gives false.
		elementAttribute.setMust(BeanUtils.getString(attribute, "ISMUST").equals("1"));
		elementAttribute.setColumn(BeanUtils.getString(attribute, "ISCOLUMN").equals("1"));
		elementAttribute.setRemark(BeanUtils.getString(attribute, "BZ"));
		// The enum lookup runs only for non-empty type text, and a name that valueOf rejects is
		// logged and stored as null, so a bad type does not stop the row from loading.
		if (StringUtils.isNotEmpty(BeanUtils.getString(attribute, "YSSXDYLX"))) {
			AttributeEnum attributeEnum = null;
			try {
				attributeEnum = AttributeEnum.valueOf(BeanUtils.getString(attribute, "YSSXDYLX"));
			} catch (Exception e) {
				LoggerUtil.error(ElementAttribute.class, e.getMessage());
			}
			elementAttribute.setAttributeEnumType(attributeEnum);
		}
		elementAttribute.setPxh(BeanUtils.getInteger(attribute, "PXH"));

		// The child lookup must follow the enum step because its key is the resolved enum's
		// getEnumType() value; a type with no map entry leaves hasChild false.
		AttributeEnum attributeEnumType = elementAttribute.getAttributeEnumType();
		if (attributeEnumType != null) {
			String enumType = elementAttribute.getAttributeEnumType().getEnumType();
			boolean hasChild = ElementFactory.getInstance().getElementAttriButeChildMap().get(enumType)!=null;
			elementAttribute.setHasChild(hasChild);
			if (hasChild) {
				// Reads the map again with the same key, so the list stored is the one the factory
				// map holds at that moment.
				elementAttribute.setElementAttriButeChild(ElementFactory.getInstance().getElementAttriButeChildMap().get(
						elementAttribute.getAttributeEnumType().getEnumType()));
			}

		}
		return elementAttribute;
	}

	public void setElementAttriButeChild(List<ElementAttributeChild> elementAttriButeChild) {
		this.elementAttriButeChild = elementAttriButeChild;
	}

	public String getAttriButesId() {
		return attriButesId;
	}

	public void setAttriButesId(String attriButesId) {
		this.attriButesId = attriButesId;
	}

	public boolean isMust() {
		return isMust;
	}

	public void setMust(boolean isMust) {
		this.isMust = isMust;
	}

	public int getPxh() {
		return pxh;
	}

	public void setPxh(int pxh) {
		this.pxh = pxh;
	}

	public String getAttributeDataType() {
		return attributeDataType;
	}

	public boolean hasChild() {
		return hasChild;
	}



	public String getAttributesName() {
		return attributesName;
	}

	public void setAttributesName(String attributesName) {
		this.attributesName = attributesName;
	}

	public ElementAttributeValue getElementAttributeValue() {
		return elementAttributeValue;
	}

	public void setElementAttributeValue(ElementAttributeValue elementAttributeValue) {
		this.elementAttributeValue = elementAttributeValue;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}



	public AttributeEnum getAttributeEnumType() {
		return attributeEnumType;
	}

	public void setAttributeEnumType(AttributeEnum attributeEnumType) {
		this.attributeEnumType = attributeEnumType;
	}

	public void setAttributeDataType(String attriButesType) {
		this.attributeDataType = attriButesType;
	}

	public boolean isColumn() {
		return column;
	}

	public void setColumn(boolean column) {
		this.column = column;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
