/*
 * Builds a form attribute from one DynaBean row and joins it with the child option list that
 * FormFactory keeps for each attribute code. fetchFormAttribute reads the code first because the
 * child lookup is keyed by it, so the factory's child map needs to be loaded before attributes are
 * built.
 */
package com.fenrito.dynamicform.entity;

import com.fenrito.platform.v3.util.BeanUtils;

import java.util.List;

import org.apache.commons.beanutils.DynaBean;

public class FormAttribute {
	
	private String attributeName;
	
	private String attributeCode;
	
	private String attributeContent;
	
	private boolean hasChild;
	
	private List<FormAttributeChild> formAttributeChilds;
	
	private int pxh;
	
	/**
	 * hasChild is true exactly when the child map holds a non-null list for this code, so an empty
	 * list still counts. That same list, or null, becomes formAttributeChilds. Form.findButtonList
	 * reads this list for the CZAN attribute.
	 */
	public static FormAttribute fetchFormAttribute(DynaBean bean) {
		FormAttribute formAttribute = new FormAttribute();
		formAttribute.setAttributeCode(BeanUtils.getString(bean, "BDSXDYLX"));
		formAttribute.setAttributeName(BeanUtils.getString(bean, "SXMC"));
		formAttribute.setAttributeContent(BeanUtils.getString(bean,"SXPZNR"));
		formAttribute.setPxh(BeanUtils.getInteger(bean,"PXH"));
		formAttribute.setHasChild(FormFactory.getInstance()
				.getFormAttibuteChildMap().get(formAttribute.getAttributeCode()) == null ? false
				: true);
		formAttribute.setFormAttributeChilds(FormFactory.getInstance().getFormAttibuteChildMap().get(formAttribute.getAttributeCode()));
		return formAttribute;
	}
	
	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public String getAttributeCode() {
		return attributeCode;
	}

	public void setAttributeCode(String attributeCode) {
		this.attributeCode = attributeCode;
	}

	public String getAttributeContent() {
		return attributeContent;
	}

	public void setAttributeContent(String attributeContent) {
		this.attributeContent = attributeContent;
	}

	public boolean isHasChild() {
		return hasChild;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	public List<FormAttributeChild> getFormAttributeChilds() {
		return formAttributeChilds;
	}

	public void setFormAttributeChilds(List<FormAttributeChild> formAttributeChilds) {
		this.formAttributeChilds = formAttributeChilds;
	}

	public int getPxh() {
		return pxh;
	}

	public void setPxh(int pxh) {
		this.pxh = pxh;
	}
	

}
