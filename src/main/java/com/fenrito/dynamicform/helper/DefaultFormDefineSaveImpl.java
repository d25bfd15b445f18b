/*
 * Gives the form-definition save hooks a default that does nothing: all four methods ignore the
 * parameter map and return 1, and none of them throws despite the declared Exception.
 */
package com.fenrito.dynamicform.helper;

import java.util.Map;

/**
 * 默认的定义保存操作接口实现类
 * 
 */
public class DefaultFormDefineSaveImpl implements IFormDefineSave
{

	@Override
	public int insertBefor(Map<String, Object> param)
	{
		return 1;
	}


	@Override
	public int insertAfter(Map<String, Object> param)
	{
		return 1;
	}
	

	@Override
	public int updateBefor(Map<String, Object> param) throws Exception
	{
		return 1;
	}


	@Override
	public int updateAfter(Map<String, Object> param) throws Exception
	{
		return 1;
	}
}
