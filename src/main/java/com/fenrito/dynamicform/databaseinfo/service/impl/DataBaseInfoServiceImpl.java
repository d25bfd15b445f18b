/*
 * Reads database metadata (the table list, a table's columns and its primary key) through a
 * DataBaseInfoDAO bean chosen by the data source name in the caller's param map. Each result is
 * then normalised to upper-case string values. Column and primary-key lookups first call
 * setDbUserName, which writes DBUSERNAME into that same map before it is passed to the DAO. Only
 * DataBaseInfoException is caught; it is logged and rethrown wrapped with a Chinese message, and
 * other exceptions pass through unchanged.
 */
package com.fenrito.dynamicform.databaseinfo.service.impl;

import com.fenrito.dynamicform.databaseinfo.dao.DataBaseInfoDAO;
import com.fenrito.dynamicform.databaseinfo.exception.DataBaseInfoException;
import com.fenrito.dynamicform.databaseinfo.service.IDataBaseInfoService;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class DataBaseInfoServiceImpl extends BaseService implements IDataBaseInfoService {
    /**
     * @param param
     * @return
     * @throws DataBaseInfoException
     */
    @Override
    public List<Map<String, Object>> getTables(Map<String, Object> param) throws DataBaseInfoException {
        List<Map<String, Object>> results = null;
        try {
            // The DAO's getTables takes no arguments, so here param only selects the data source.
            results = getDataBaseInfoDAO(param).getTables();
            // Replaces the DAO rows with new maps holding upper-cased values; entries with an
            // empty key or value are dropped, so a row may lack columns the DAO returned.
            results = keyValueToCapital(results);
        } catch (DataBaseInfoException e) {
            LoggerUtil.error(this.getClass(), e.getMessage(), "获取所有表异常");
            throw new DataBaseInfoException("获取所有表异常", e);
        }
        return results;
    }

    /**
     * @param param
     * @return
     * @throws DataBaseInfoException
     */
    @Override
    public List<Map<String, Object>> getCloumns(Map<String, Object> param) throws DataBaseInfoException {
        List<Map<String, Object>> results = null;
        try {
            // Must run before the DAO query: it adds DBUSERNAME to the same param map that
            // getCloumns receives.
            setDbUserName(param);
            results = getDataBaseInfoDAO(param).getCloumns(param);
            results = keyValueToCapital(results);
        } catch (DataBaseInfoException e) {
            LoggerUtil.error(this.getClass(), e.getMessage(), "获取所有表字段异常");
            throw new DataBaseInfoException("获取所有表字段异常", e);
        }
        return results;
    }

    @Override
    public Map<String, Object> getPrimaryKey(Map<String, Object> param) throws DataBaseInfoException {
        Map<String, Object> result = null;
        try {
            setDbUserName(param);
            // Unlike the list lookups, this result goes through the loop below rather than
            // keyValueToCapital, so empty keys are not filtered out here.
            result = getDataBaseInfoDAO(param).getPrimaryKey(param);
            Map<String, Object> map = new HashMap<>();
            // Only values are upper-cased; keys are copied unchanged. Empty values are left out, and a
            // table without a primary key gives an empty map.
            for (String key : null == result ? map.keySet() : result.keySet()) {
                if (StringUtils.isNotEmpty(result.get(key))) {
                    map.put(key, result.get(key).toString().toUpperCase());
                }
            }
            result = map;
        } catch (DataBaseInfoException e) {
            LoggerUtil.error(this.getClass(), e.getMessage(), "获取所有表字段异常");
            throw new DataBaseInfoException("获取所有表字段异常", e);
        }
        return result;
    }

    /**
     * Overwrites any DBUSERNAME the caller put into param. The DAO is resolved twice per column or
     * key lookup, once here and once in the caller, both from the same param.
     */
    private void setDbUserName(Map<String, Object> param) {
        String realDataSourceName = MapUtils.getString(param, "realDataSourceName");
        if (StringUtils.isEmpty(realDataSourceName)) {
            realDataSourceName = "jdbc/default";
        }
        String dbUserName = "";
        dbUserName = getDbUserName(param);
        param.put("DBUSERNAME", dbUserName);
    }

    /**
     * @param param
     */
    private String getDbUserName(Map<String, Object> param) {
        @SuppressWarnings("unchecked")
        Map<String, Object> result = getDataBaseInfoDAO(param).getDbUserName();
        // The user name is read from the DBUSERNAME entry of the single map the DAO returns.
        String dbUserName = MapUtils.getString(result, "DBUSERNAME");
        return dbUserName;
    }

    /**
     * 
     * @param param
     * @return
     */
    @Override
    public DataBaseInfoDAO getDataBaseInfoDAO(Map<String, Object> param) {
        String realDataSourceName = MapUtils.getString(param, "realDataSourceName");
        // Bean names are this prefix plus the data source name. For example, "jdbc/app" gives
        // "com.fenrito.dynamicform.databaseinfo.dao.DataBaseInfoDAO/jdbc/app".
        String basePackage = "com.fenrito.dynamicform.databaseinfo.dao.DataBaseInfoDAO/";
        DataBaseInfoDAO dataBaseInfoDAO = null;
        // An empty name, or a lookup that yields null, falls back to the jdbc/default bean. For
        // example, "jdbc/missing" with no such bean ends up using the default DAO.
        if (StringUtils.isNotEmpty(realDataSourceName)) {
            dataBaseInfoDAO = (DataBaseInfoDAO) Toolkit.getSpringBean(basePackage + realDataSourceName);
        }
        if (dataBaseInfoDAO == null) {
            dataBaseInfoDAO = (DataBaseInfoDAO) Toolkit.getSpringBean(basePackage + "jdbc/default");
        }
        return dataBaseInfoDAO;
    }

    /**
     * Row order is kept and keys are copied unchanged. For example, {TABLE_NAME=user_info,
     * REMARKS=""} becomes {TABLE_NAME=USER_INFO}.
     */
    private List<Map<String, Object>> keyValueToCapital(List<Map<String, Object>> datas) {
        List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> data : datas) {
            Map<String, Object> map = new HashMap<String, Object>();
            for (String key : data.keySet()) {
                if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(data.get(key))) {
                    map.put(key, data.get(key).toString().toUpperCase());
                }
            }
            results.add(map);
        }
        return results;
    }
}
