/*
 * Holds one constant: the configuration key for the form record service class.
 */
package com.fenrito.dynamicform.viewresolver.model;

public class DynamicFormConstant {
	/**
	 * 表单明细记录数据类
	 */
	public static final String RECORD_IMPL_CLASS_KEY = "bd.sys.config.dtbd.com.fenrito.dynamicform.FormRecordServiceClass";
}
