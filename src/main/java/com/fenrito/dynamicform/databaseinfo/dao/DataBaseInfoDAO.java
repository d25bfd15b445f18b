package com.fenrito.dynamicform.databaseinfo.dao;

import com.fenrito.dynamicform.databaseinfo.exception.DataBaseInfoException;
import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.annotation.MuitlDataSource;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

/**
 * <p>Title: DataBaseInfo</p>
 * <p>Description: 数据库结构信息操作接口</p>
 */
@MuitlDataSource
@AutoLoadDAO
public interface DataBaseInfoDAO extends BaseDAO {
	/**
	 * <p>Title: getTables</p>
	 * @Description: 获取所有的表
	 * @return 
	 * return List<Map<String,Object>>
	 */
	List<Map<String,Object>> getTables() throws DataBaseInfoException;
	/**
	 * <p>Title: getCloumns</p>
	 * @Description:获取指定表的字段
	 * @param param
	 * @return 
	 * @throws DataBaseInfoException 
	 * return List<Map<String,Object>>
	 */
	List<Map<String,Object>> getCloumns(Map<String, Object> param) throws DataBaseInfoException;
	/**
	 * <p>Title: getPrimaryKey</p>
	 * @Description: 获取主键
	 * @param param
	 * @return 
	 * return Map<String,Object>
	 */
	Map<String, Object> getPrimaryKey(Map<String, Object> param) throws DataBaseInfoException;
	
	/**
	 * <p>Title: getDbUserName</p>
	 * @Description: 获取登陆数据库的用户名
	 * @return 
	 * return Map<String,Object>
	 */
	Map<String, Object> getDbUserName() throws DataBaseInfoException;
}
