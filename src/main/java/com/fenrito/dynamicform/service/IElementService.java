package com.fenrito.dynamicform.service;

import com.fenrito.dynamicform.exception.ElementException;

import java.util.Map;

/**
 * 动态表单要素服务接口
 */
public interface IElementService {
	/**
     * 导出要素
     * @return 导出结果
     */
    Map<String, Object> exports()
            throws ElementException;
    
    /**
     * 保存要素内容
     * @param parameters 参数
     * @return 行数
     */
    int saveElement(Map<String, Object> parameters)
    		throws ElementException;
}
