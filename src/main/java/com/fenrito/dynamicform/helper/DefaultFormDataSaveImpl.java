/*
 * Supplies no-op save and delete hooks: every method ignores its parameter map, the insert and
 * update hooks return 1, and the two delete hooks return 0.
 */
package com.fenrito.dynamicform.helper;

import java.util.Map;

/**
 * 默认的插入数据操作实现类
 * 
 */
public class DefaultFormDataSaveImpl implements IFormDataSave, IFormDataDelete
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

	/**
	 * Returns 0, unlike the save hooks, which return 1.
	 */
	@Override
	public int deleteBefor(Map<String, Object> param) throws Exception
	{
		return 0;
	}

	@Override
	public int deletetAfter(Map<String, Object> param) throws Exception
	{
		return 0;
	}
}
