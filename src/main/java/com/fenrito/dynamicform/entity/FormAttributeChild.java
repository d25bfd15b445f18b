/*
 * Holds one option of a form attribute, copied column by column from a DynaBean row when it is
 * constructed.
 */
package com.fenrito.dynamicform.entity;

import com.fenrito.platform.v3.util.BeanUtils;

import org.apache.commons.beanutils.DynaBean;

public class FormAttributeChild {
	
	private String attributeChildName;
	
	 private String id;
	 
	 /**
	  * Holds the BDSXDYLX attribute code, the same column that FormAttribute reads as its own
	  * code.
	  */
	 private String arrtibuteCode;
	 
	 /**
	  * Form.findButtonList compares each CZAN button token with this value using an exact,
	  * case-sensitive equals.
	  */
	 private String attributeChildValue;
	 
	 private String attributeChildContent;
	 
	 public FormAttributeChild(DynaBean bean) {
		this.fetchAttriButeChild(bean);
	}

	private void fetchAttriButeChild(DynaBean bean) {
		this.setId(BeanUtils.getString(bean, "XH"));
		this.setAttributeChildName(BeanUtils.getString(bean, "XSZ"));
		this.setArrtibuteCode(BeanUtils.getString(bean, "BDSXDYLX"));
		this.setAttributeChildValue(BeanUtils.getString(bean, "SXZ"));
		this.setAttributeChildContent(BeanUtils.getString(bean, "PZNR"));
	}

	public String getAttributeChildName() {
		return attributeChildName;
	}

	public void setAttributeChildName(String attributeChildName) {
		this.attributeChildName = attributeChildName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getArrtibuteCode() {
		return arrtibuteCode;
	}

	public void setArrtibuteCode(String arrtibuteCode) {
		this.arrtibuteCode = arrtibuteCode;
	}

	public String getAttributeChildValue() {
		return attributeChildValue;
	}

	public void setAttributeChildValue(String attributeChildValue) {
		this.attributeChildValue = attributeChildValue;
	}

	public String getAttributeChildContent() {
		return attributeChildContent;
	}

	public void setAttributeChildContent(String attributeChildContent) {
		this.attributeChildContent = attributeChildContent;
	}
}
