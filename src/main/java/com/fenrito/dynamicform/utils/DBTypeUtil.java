/*
 * Reports which database the platform is configured for and turns CLOB values in query results
 * into plain values. Each type check fetches the "DatabaseConfig" Spring bean anew and asks
 * DBManageHelper for its type string, so nothing is cached between calls. The list overload of
 * oracleClobToString runs the map overload on each row, and both change their argument in place
 * and return that same object.
 */
package com.fenrito.dynamicform.utils;

import com.fenrito.platform.common.component.dbmanage.config.DatabaseConfig;
import com.fenrito.platform.common.component.dbmanage.utils.DBManageHelper;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;

import java.sql.Clob;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据库工具类。
 */
public class DBTypeUtil {
	
	/**
	 * 获取当前配置的数据库类型。
	 * @return 
	 */
	public static String getDBType(){
		DatabaseConfig databaseConfig = (DatabaseConfig) Toolkit.getSpringBean("DatabaseConfig");
		String dbType = DBManageHelper.getDatabaseType(databaseConfig);
		return dbType;
	}

	/**
	 * 判断是否是ORACLE数据库。是oracle返回TRUE,其它返回FALSE
	 * @return 
	 */
	public static boolean isOracle(){
		DatabaseConfig databaseConfig = (DatabaseConfig) Toolkit.getSpringBean("DatabaseConfig");
		String dbType = DBManageHelper.getDatabaseType(databaseConfig);
		// The match is exact and case-sensitive: only the lowercase string "oracle" yields true,
		// so a type of "ORACLE" or null gives false. The "mysql" and "sqlserver" checks below
		// follow the same rule.
		if("oracle".equals(dbType)){
			return true;
		}
		return false;
	}
	
	/**
	 * 判断是否是MYSQL数据库。是MYSQL返回TRUE,其它返回FALSE
	 * @return 
	 */
	public static boolean isMysql(){
		DatabaseConfig databaseConfig = (DatabaseConfig) Toolkit.getSpringBean("DatabaseConfig");
		String dbType = DBManageHelper.getDatabaseType(databaseConfig);
		if("mysql".equals(dbType)){
			return true;
		}
		return false;
	}
	
	
	/**
	 * 判断是否是SQLSERVER数据库。是SQLSERVER返回TRUE,其它返回FALSE
	 * @return 
	 */
	public static boolean isSqlserver(){
		DatabaseConfig databaseConfig = (DatabaseConfig) Toolkit.getSpringBean("DatabaseConfig");
		String dbType = DBManageHelper.getDatabaseType(databaseConfig);
		if("sqlserver".equals(dbType)){
			return true;
		}
		return false;
	}
	
	/**
	 * 获取ORACLE数据库中得CLOB数据类型值
	 * @param des
	 * @return
	 */
	public static Map<String, Object> oracleClobToString(Map<String, Object> des){
		// 获取CLOB字段并转成String
		Set<String> keys = des.keySet();
		for(String key : keys){
			Object value = des.get(key);
			// Only Clob values are replaced, with the result of MapUtils.getClob for the same key.
			// Writing to an existing key adds no key, so the loop over the key set can continue.
			if(value instanceof Clob){
				des.put(key, MapUtils.getClob(des, key));
			}
		}
		return des;
	}
	
	/**
	 * 获取ORACLE数据库中得CLOB数据类型值
	 * @param des
	 * @return
	 */
	public static List oracleClobToString(List<Map> des){
		// 获取CLOB字段并转成String
		for(Object dataObj : des){
			// Elements that are not maps are skipped and stay in the list unchanged.
			if(dataObj instanceof Map){
				Map data = (Map) dataObj;
				oracleClobToString(data);
			}
		}
		return des;
	}
}
