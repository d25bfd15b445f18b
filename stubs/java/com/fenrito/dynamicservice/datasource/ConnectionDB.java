/* Stand-in for the dynamic-service registry's database: the data source of that name (null: the default). */
package com.fenrito.dynamicservice.datasource;

import com.fenrito.platform.v3.util.dao.FormBeanDAO;

public class ConnectionDB {
	private final FormBeanDAO dao;

	public ConnectionDB(String dataSource) {
		dao = dataSource == null ? new FormBeanDAO() : new FormBeanDAO(dataSource);
	}

	public FormBeanDAO getDao() {
		return dao;
	}
}
