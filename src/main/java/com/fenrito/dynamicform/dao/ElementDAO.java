package com.fenrito.dynamicform.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

/**
 * elementDAO接口，用于声明所有DAO接口
 * 
 */
@AutoLoadDAO
public interface ElementDAO extends BaseDAO {

	/**
	 * 获取所有类型
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getElementType();

	/**
	 * 获取元素类型的属性
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getElementTypeProperty();

	/**
	 * 获取元素类型的属性值
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getElementTypePropertyValue();
	
	/**
	 * 获取元素类型与属性的关联
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getElementTypeAndProperty();

	/**
	 * 保存元素类型
	 * 
	 * @param param
	 * @return
	 */
	public int saveElementType(Map<String, Object> param);

	/**
	 * 保存元素类型的属性
	 * 
	 * @param param
	 * @return
	 */
	public int saveElementTypeProperty(Map<String, Object> param);

	/**
	 * 保存元素类型的属性值
	 * 
	 * @param param
	 * @return
	 */
	public int saveElementTypePropertyValue(Map<String, Object> param);
	
	/**
	 * 保存元素类型与属性的关联
	 * 
	 * @param param
	 * @return
	 */
	public int saveElementTypeAndProperty(Map<String, Object> param);

	/**
	 * 删除元素的类型
	 * 
	 * @param list
	 * @return
	 */
	public int delElementType(List<Map<String, Object>> list);

	/**
	 * 删除元素的属性
	 * 
	 * @param list
	 * @return
	 */
	public int delElementTypeProperty(List<Map<String, Object>> list);

	/**
	 * 删除元素的属性值
	 * 
	 * @param list
	 * @return
	 */
	public int delElementTypePropertyValue(List<Map<String, Object>> list);
	
	/**
	 * 删除元素类型与属性的关联
	 * 
	 * @param list
	 * @return
	 */
	public int delElementTypeAndProperty(List<Map<String, Object>> list);

}
