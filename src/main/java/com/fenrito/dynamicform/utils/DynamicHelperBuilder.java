/*
 * Picks the physical-table helper that matches the database behind a DynamicFormDBUtils and hands
 * that same utils object to the helper. Both getHelper overloads follow the same steps. They build
 * the utils for the default or the named data source and choose the helper from its database type.
 * They then call setDynamicFormDBUtils so the helper works against that data source.
 */
package com.fenrito.dynamicform.utils;

import com.fenrito.dynamicform.helper.FormPhysicalTableHelper4Dm;
import com.fenrito.dynamicform.helper.FormPhysicalTableHelper4MSSQL;
import com.fenrito.dynamicform.helper.FormPhysicalTableHelper4MYSQL;
import com.fenrito.dynamicform.helper.FormPhysicalTableHelper4Oracle;
import com.fenrito.dynamicform.helper.IFormPhysicalTableHelper;
import com.fenrito.platform.v3.util.dao.DatabaseType;

/**
 * 根据jdbcdao设置的数据库类型，构建对应的FormPhysicalTableHelper
 *
 */
public class DynamicHelperBuilder {

	@SuppressWarnings("rawtypes")
	public static IFormPhysicalTableHelper getHelper(){
		DynamicFormDBUtils dynamicFormDBUtils = new DynamicFormDBUtils();
		IFormPhysicalTableHelper helper = getDynamicFormPhysicalTableHelper(dynamicFormDBUtils);
		helper.setDynamicFormDBUtils(dynamicFormDBUtils);
		return helper;
	}

	private static IFormPhysicalTableHelper getDynamicFormPhysicalTableHelper(
			DynamicFormDBUtils dynamicFormDBUtils) {
		IFormPhysicalTableHelper helper = null;
		// SQL Server is tested first through isMssql. The others compare the type name with the
		// ORACLE, MYSQL and DM enum names, ignoring case. A type that matches none of the four
		// leaves helper null, and that null is what is returned.
		if(dynamicFormDBUtils.isISMSSQL()){
			helper = new FormPhysicalTableHelper4MSSQL();
		}else if(dynamicFormDBUtils.getDATABASETYPE().equalsIgnoreCase(DatabaseType.ORACLE.name())){
			helper = new FormPhysicalTableHelper4Oracle();
		}else if(dynamicFormDBUtils.getDATABASETYPE().equalsIgnoreCase(DatabaseType.MYSQL.name())){
			helper = new FormPhysicalTableHelper4MYSQL();
		}else if(dynamicFormDBUtils.getDATABASETYPE().equalsIgnoreCase(DatabaseType.DM.name())){
			helper = new FormPhysicalTableHelper4Dm();
		}
		return helper;
	}
	
	/**
	 * 根据dataSource设置数据库，构建对应的FormPhysicalTableHelper
	 * @param dataSource
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public static IFormPhysicalTableHelper getHelper(String dataSource){
		DynamicFormDBUtils dynamicFormDBUtils = new DynamicFormDBUtils(dataSource);
		IFormPhysicalTableHelper helper = getDynamicFormPhysicalTableHelper(dynamicFormDBUtils);
		helper.setDynamicFormDBUtils(dynamicFormDBUtils);
		return helper;
	}
}
