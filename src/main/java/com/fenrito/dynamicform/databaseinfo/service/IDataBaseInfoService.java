package com.fenrito.dynamicform.databaseinfo.service;

import com.fenrito.dynamicform.databaseinfo.dao.DataBaseInfoDAO;
import com.fenrito.dynamicform.databaseinfo.exception.DataBaseInfoException;

import java.util.List;
import java.util.Map;

/**
 * DataBaseInfoService接口
 * 
 */
public interface IDataBaseInfoService {
    /**
     * 获取所有表
     * 
     * @param param
     * @throws DataBaseInfoException
     */
    List<Map<String, Object>> getTables(Map<String, Object> param) throws DataBaseInfoException;

    /**
     * 获取表所有字段
     * 
     * @param param
     * @throws DataBaseInfoException
     */
    List<Map<String, Object>> getCloumns(Map<String, Object> param) throws DataBaseInfoException;

    /**
     * 获取表主键
     * 
     * @param param
     * @return
     * @throws DataBaseInfoException
     */
    Map<String, Object> getPrimaryKey(Map<String, Object> param) throws DataBaseInfoException;

    /**
     * 获取数据源对应的DAO
     * 
     * @param param
     * @return
     */
    DataBaseInfoDAO getDataBaseInfoDAO(Map<String, Object> param);
}
