/* Stand-in for the workflow engine's connection: one of the module's database. */
package com.fenrito.platform.v3.workflow.tools;

import com.fenrito.platform.v3.util.dao.JdbcDAO;

import java.sql.Connection;

public class ConnectionHelper {

	public static Connection getConnection() {
		return new JdbcDAO().getConnection();
	}
}
