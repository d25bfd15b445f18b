package com.fenrito.dynamicform.helper;

import java.util.Map;

/**
 * 表单定义保存器
 */
public interface IFormDefineSave {

	/**
	 * 表单插入前处理
	 * @param params
	 * @return
	 */
	public int insertBefor(Map<String, Object> params) throws Exception;
	
	/**
	 * 表单插入后处理
	 * @param params
	 * @return
	 */
	public int insertAfter(Map<String, Object> params) throws Exception;
	
	/**
	 * 表单更新前处理
	 * @param params
	 * @return
	 */
	public int updateBefor(Map<String, Object> params) throws Exception;
	
	/**
	 * 表单更新后处理
	 * @param params
	 * @return
	 */
	public int updateAfter(Map<String, Object> params) throws Exception;

}
