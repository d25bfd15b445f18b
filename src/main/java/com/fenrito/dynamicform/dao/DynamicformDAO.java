package com.fenrito.dynamicform.dao;

import com.fenrito.dynamicform.exception.DynamicformException;
import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

/**
 * dynamicformDAO接口，用于声明所有DAO接口
 * 
 */
@AutoLoadDAO
public interface DynamicformDAO extends BaseDAO {
	
	/**
	 * 查询列表信息</BR>
	 * 查询所有
	 * 
	 * @param params  查询条件
	 * @return List<Map<String,Object>>
	 * @throws DynamicformException
	 */
	List<Map<String, Object>> queryDynamicforms(Map<String, Object> params) throws DynamicformException;
	/**
	 * @Description: 根据ID查询详细信息</BR>
	 * 
	 * @param params
	 * @return Map<String,Object>
	 * @throws DynamicformException
	 */
	Map<String, Object> getDynamicformById(Map<String, Object> params) throws DynamicformException;

	/**
	 * 新增
	 * 
	 * @param params
	 *            键值对参数集合
	 * @return int 影响记录数
	 * @throws DynamicformException
	 */
	int addDynamicform(Map<String, Object> params) throws DynamicformException;
	/**
	 * 更新
	 * 
	 * @param params
	 *            键值对参数集合
	 * @return int 影响记录数
	 * @throws DynamicformException
	 */
	int updateDynamicform(Map<String, Object> params) throws DynamicformException;
	/**
	 * 删除
	 * 
	 * @param params
	 *            键值对参数集合
	 * @return int 影响记录数
	 * @throws DynamicformException
	 */
	int deleteDynamicform(Map<String, Object> params) throws DynamicformException;
}
