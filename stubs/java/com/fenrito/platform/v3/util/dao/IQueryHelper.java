/* Stand-in for the platform's query contract: SQL text plus the JDBC parameters it binds. */
package com.fenrito.platform.v3.util.dao;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface IQueryHelper {
	String getSql();

	void bind(PreparedStatement stmt) throws SQLException;
}
