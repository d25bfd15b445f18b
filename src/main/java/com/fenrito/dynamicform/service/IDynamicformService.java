package com.fenrito.dynamicform.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.dynamicform.exception.DynamicformException;

import java.util.Map;

/**
 * 动态表单服务接口
 */
public interface IDynamicformService {
	/**
     * 查询动态表单
     * @param pageNo 页号
     * @param pageSize 页大小
     * @param parameters 参数
     * @return 查询
     */
	PageInfo<Map<String, Object>> queryDynamicforms(int pageNo, int pageSize, Map<String, Object> parameters)
    		throws DynamicformException;
    
    /**
     * 根据ID获取动态表单
     * @param parameters 参数
     * @return 动态表单
     */
    Map<String, Object> getDynamicformById(Map<String, Object> parameters)
    		throws DynamicformException;
    
    /**
     * 保存动态表单
     * @param parameters 参数
     * @return 成功行数
     */
    int saveDynamicform(Map<String, Object> parameters) 
    		throws DynamicformException;
    
    /**
     * 删除动态表单
     * @param parameters 参数
     * @return 成功行数
     */
    int deleteDynamicform(Map<String, Object> parameters)
    		throws DynamicformException;
}
