/*
 * Holds one code entry of a form element, loaded from a DynaBean row by the constructor. ysz comes
 * from the DM column and xsz from DMNR. The default, extend and exception flags each become true
 * only for the text "1", and order carries the PXH sort number.
 */
package com.fenrito.dynamicform.entity;

import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;

import org.apache.commons.beanutils.DynaBean;

public class ElementChild {
	private String id;// 编号主键
	private String elementId;// 元素编号
	private String ysz;// 元素值
	private String xsz;// 显示值
	private boolean defaultValue;// 是否缺省值 1:缺省值 0：非缺省值
	private boolean isExtend;// 是否扩展值 0:非扩展值 1：扩展值
	private boolean isException;// 是否异常
	private String extendDescription;// 扩展内容描述
	/**
	 * Read through getIntValue, so it lands directly in a primitive int.
	 */
	private int order;// 代码的排序号
	
	/**
	 * Called only from the constructor; each column is read on its own, so the order of these
	 * steps carries no dependency.
	 */
	private void fetchElement(DynaBean elementChild) {
		setId(BeanUtils.getString(elementChild,"XH"));
		setElementId(BeanUtils.getString(elementChild,"YSBH"));
		setXsz(BeanUtils.getString(elementChild,"DMNR"));
		setYsz(BeanUtils.getString(elementChild,"DM"));
		// The constant-first comparison gives false for null MRZ without throwing.
		setDefaultValue("1".equals(BeanUtils.getString(elementChild,"MRZ")));
		String isExtend = BeanUtils.getString(elementChild,"SFKZ");
		// True only for the exact text "1"; null, empty or any other value gives false.
		setExtend(StringUtils.isNotEmpty(isExtend) && "1".equals(isExtend));
		setOrder(BeanUtils.getIntValue(elementChild,"PXH"));
		String isException = BeanUtils.getString(elementChild,"SFYC");
		// Follows the same rule as the extend flag: only "1" marks the entry as an exception.
		setException(StringUtils.isNotEmpty(isException) && "1".equals(isException));
		setExtendDescription(BeanUtils.getString(elementChild,"KZNR"));
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getElementId() {
		return elementId;
	}

	public void setElementId(String elementId) {
		this.elementId = elementId;
	}

	public String getYsz() {
		return ysz;
	}

	public void setYsz(String ysz) {
		this.ysz = ysz;
	}

	public String getXsz() {
		return xsz;
	}

	public void setXsz(String xsz) {
		this.xsz = xsz;
	}

	public boolean isDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(boolean defaultValue) {
		this.defaultValue = defaultValue;
	}

	public boolean isExtend() {
		return isExtend;
	}

	public void setExtend(boolean isExtend) {
		this.isExtend = isExtend;
	}

	public boolean isException() {
		return isException;
	}

	public void setException(boolean isException) {
		this.isException = isException;
	}

	public String getExtendDescription() {
		return extendDescription;
	}

	public void setExtendDescription(String extendDescription) {
		this.extendDescription = extendDescription;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * The only way to build an instance, so every ElementChild starts with all its fields read
	 * from a row.
	 */
	public ElementChild(DynaBean dynaBean){
		fetchElement(dynaBean);
	}
}
