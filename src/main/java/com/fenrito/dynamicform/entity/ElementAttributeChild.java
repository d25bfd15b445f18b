/*
 * Holds one selectable child value of an attribute type, loaded from a DynaBean row by its
 * constructor. elementAttributeId is read from the row's YSSXDYLX column, the same column
 * ElementAttribute reads for its type name.
 */
package com.fenrito.dynamicform.entity;

import com.fenrito.platform.v3.util.BeanUtils;

import org.apache.commons.beanutils.DynaBean;

public class ElementAttributeChild {// 封装元素的式样子类
	private String id;
	private String elementAttributeId;
	private String displayedValue;
	private String attributeValue;
	private String analyticType;// 解析类型
	private boolean isDefaultValue;

	public boolean isDefaultValue() {
		return isDefaultValue;
	}

	public void setDefaultValue(boolean isDefaultValue) {
		this.isDefaultValue = isDefaultValue;
	}

	/**
	 * Every field is filled from the row here, so a new instance never needs its setters called
	 * before use.
	 */
	public ElementAttributeChild(DynaBean attributeChild) {
		fetchAttriButeChild(attributeChild);
	}

	private void fetchAttriButeChild(DynaBean attributeChild) {
		setId(BeanUtils.getString(attributeChild,"XH"));
		setElementAttributeId(BeanUtils.getString(attributeChild,"YSSXDYLX"));
		setAttributeValue(BeanUtils.getString(attributeChild,"SXZ"));
		setDisplayedValue(BeanUtils.getString(attributeChild,"XSZ"));
		setAnalyticType(BeanUtils.getString(attributeChild,"JXLX"));
		// The constant comes first in the comparison, so a null MRZ gives false instead of
		// throwing; only the text "1" marks the default.
		setDefaultValue("1".equals(BeanUtils.getString(attributeChild,"MRZ")));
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

	public String getDisplayedValue() {
		return displayedValue;
	}

	public void setDisplayedValue(String displayedValue) {
		this.displayedValue = displayedValue;
	}

	public String getAttributeValue() {
		return attributeValue;
	}

	public String getAnalyticType() {
		return analyticType;
	}

	public void setAnalyticType(String analyticType) {
		this.analyticType = analyticType;
	}

	public void setAttributeValue(String attributeValue) {
		this.attributeValue = attributeValue;
	}
}
