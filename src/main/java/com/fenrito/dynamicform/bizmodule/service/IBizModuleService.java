package com.fenrito.dynamicform.bizmodule.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.dynamicform.bizmodule.exception.BizModuleException;

import java.util.List;
import java.util.Map;

/**
 * <p>Title: 业务模块Service接口</p>
 */
public interface IBizModuleService{

	/**
	 * 查询BizModule数据
	 * 
	 * @param pageNum 当前页数
	 * @param pageSize 每页记录条数
	 * @param modelInfo 查询参数
	 * @return PageInfo<Map<String,Object>>
	 * @throws BizModuleException
	 */
	PageInfo<Map<String, Object>> queryBizModules(int pageNum, int pageSize,
			Map<String, Object> modelInfo) throws BizModuleException;

	/**
	 * 根据id查询BizModule数据
	 * 
	 * @param modelInfo 查询参数
	 * @return Map<String,Object>
	 * @throws BizModuleException
	 */
	Map<String, Object> getBizModuleById(Map<String, Object> modelInfo) throws BizModuleException;

	/**
	 * 保存BizModule数据
	 * @param model 数据模型
	 * @return int
	 * @throws BizModuleException
	 */
	int saveBizModule(Map<String, Object> model) throws BizModuleException;

	/**
	 * 删除BizModule数据
	 * @param infos
	 * @return int
	 * @throws BizModuleException
	 */
	int deleteBizModule(Map<String, Object> infos) throws BizModuleException;
	
	/**
	 * 查询动态表单模板
	 * 
	 * @param pageNum 当前页数
	 * @param pageSize 每页记录条数
	 * @param searchInfo 查询参数
	 * @return PageInfo<Map<String,Object>>
	 * @throws BizModuleException
	 */
	PageInfo<Map<String, Object>> queryDtbds(int pageNum, int pageSize,
			Map<String, Object> searchInfo) throws BizModuleException;
	
	/**
	 * 保存流程定义数据
	 * @param model 数据模型
	 * @return int
	 * @throws BizModuleException
	 */
	int saveFlowDefinition(Map<String, Object> model) throws BizModuleException;
	
	/**
	 * 根据流程编号查询流程定义数据
	 * 
	 * @param searchInfo 查询参数
	 * @return Map<String, Object>
	 * @throws BizModuleException
	 */
	Map<String, Object> queryFlowDefine(Map<String, Object> searchInfo)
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
	
	/**
	 * 根据表单编号查询流程类型
	 * 
	 * @param mbbh 表单编号
	 * @return 流程类型
	 * @throws BizModuleException
	 */
	String queryLclxxhByMBBH(String mbbh)throws BizModuleException;
}
