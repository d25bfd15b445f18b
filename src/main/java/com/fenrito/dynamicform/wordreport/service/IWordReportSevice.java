/*
 * Service contract for creating or refreshing word report data sets from a dynamic form.
 */
package com.fenrito.dynamicform.wordreport.service;

import java.util.Map;

public interface IWordReportSevice {

	/**
	 * 动态表单插入数据集
	 * @param params
	 */
	public Map<String, Object> insertDataSet(Map<String, Object> params) throws Exception;
}
