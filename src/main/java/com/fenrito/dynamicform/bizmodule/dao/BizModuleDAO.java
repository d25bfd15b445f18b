package com.fenrito.dynamicform.bizmodule.dao;

import com.fenrito.dynamicform.bizmodule.exception.BizModuleException;
import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

/**
 * <p>Title: 业务模块DAO</p>
 */
@AutoLoadDAO
public interface BizModuleDAO extends BaseDAO{

	/**
	 * 查询BizModule数据
	 * 
	 * @param searchInfo 查询参数
	 * @return List<Map<String,Object>>
	 * @throws BizModuleException
	 */
	List<Map<String, Object>> queryBizModules(Map<String, Object> searchInfo)
			throws BizModuleException;
	
	/**
	 * 根据id查询BizModule数据
	 * 
	 * @param searchInfo 查询参数
	 * @return Map<String,Object>
	 * @throws BizModuleException
	 */
	Map<String, Object> getBizModuleById(Map<String, Object> searchInfo) throws BizModuleException;

	/**
	 * 添加BizModule数据
	 * @param model 数据模型
	 * @return int
	 * @throws BizModuleException
	 */
	int addBizModule(Map<String, Object> model) throws BizModuleException;

	/**
	 * 修改BizModule数据
	 * @param model 数据模型
	 * @return int
	 * @throws BizModuleException
	 */
	int updateBizModule(Map<String, Object> model) throws BizModuleException;
	
	/**
	 * 删除BizModule数据
	 * @param info 待删除参数
	 * @return int
	 * @throws BizModuleException
	 */
	int deleteBizModule(Map<String, Object> info) throws BizModuleException;
	
	/**
	 * 添加模块表单关联数据
	 * @param relation 待保存数据
	 * @return int
	 * @throws BizModuleException
	 */
	int addFormRelation(Map<String, Object> relation)throws BizModuleException;

	/**
	 * 删除模块表单关联数据
	 * @param deleteInfo 待删除数据
	 * @return int
	 * @throws BizModuleException
	 */
	int deleteFormRelation(Map<String, Object> deleteInfo)throws BizModuleException;
	
	/**
	 * 查询模块表单关联数据
	 * 
	 * @param searchInfo 查询参数
	 * @return List<Map<String,Object>>
	 * @throws BizModuleException
	 */
	List<Map<String, Object>> queryFormRelations(Map<String, Object> searchInfo)
			throws BizModuleException;
	
	/**
	 * 根据表单编号查询流程类型
	 * 
	 * @param searchInfo 查询参数
	 * @return List<Map<String,Object>>
	 * @throws BizModuleException
	 */
	List<Map<String, Object>> queryLclxxhByMBBH(Map<String, Object> searchInfo)
			throws BizModuleException;
	
	/**
	 * 添加流程业务关联数据
	 * @param config 待保存数据
	 * @return int
	 * @throws BizModuleException
	 */
	int addFlowBizRelation(Map<String, Object> config)throws BizModuleException;

	/**
	 * 删除流程业务关联数据
	 * @param delInfos 待删除数据
	 * @return int
	 * @throws BizModuleException
	 */
	int deleteFlowBizRelation(Map<String, Object> delInfos)throws BizModuleException;
	
	/**
	 * 查询流程业务关联数据
	 * 
	 * @param searchInfo 查询参数
	 * @return List<Map<String,Object>>
	 * @throws BizModuleException
	 */
	List<Map<String, Object>> queryFlowBizRelations(Map<String, Object> searchInfo)
			throws BizModuleException;

	/**
	 * 查询动态表单模板
	 * 
	 * @param searchInfo 查询参数
	 * @return List<Map<String,Object>>
	 * @throws BizModuleException
	 */
	List<Map<String, Object>> queryDtbds(Map<String, Object> searchInfo)
			throws BizModuleException;
	
	/**
	 * 查询所有流程定义数据
	 * 
	 * @param searchInfo 查询参数
	 * @return List<Map<String,Object>>
	 * @throws BizModuleException
	 */
	List<Map<String, Object>> queryAllFlow(Map<String, Object> searchInfo)
			throws BizModuleException;
}
