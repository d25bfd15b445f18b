package com.fenrito.dynamicform.helper;

import java.util.Map;

/**
 * 表单数据保存器
 */
public interface IFormDataSave {
	
	/**
	 * 插入前处理
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public int insertBefor(Map<String, Object> params) throws Exception;

	/**
	 * 插入后处理
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public int insertAfter(Map<String, Object> params) throws Exception;
	
	/**
	 * 更新前处理
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public int updateBefor(Map<String, Object> params) throws Exception;
	
	/**
	 * 更新后处理
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public int updateAfter(Map<String, Object> params) throws Exception;

}
