package com.fenrito.dynamicform.helper;

import java.util.Map;

/**
 * 表单数据删除接口
 */
public interface IFormDataDelete {
	
	/**
	 * 删除前处理
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public int deleteBefor(Map<String, Object> params) throws Exception;

	/**
	 * 删除后处理
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public int deletetAfter(Map<String, Object> params) throws Exception;
}
