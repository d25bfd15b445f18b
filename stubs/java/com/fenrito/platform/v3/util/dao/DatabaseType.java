/* Stand-in for the platform's database kinds, told apart by the JDBC product name. */
package com.fenrito.platform.v3.util.dao;

public enum DatabaseType {
	ORACLE, MYSQL, DM, SQLSERVER;

	public boolean isMssql() {
		return this == SQLSERVER;
	}

	public static DatabaseType of(String productName) {
		String name = productName.toLowerCase();
		if (name.contains("oracle")) {
			return ORACLE;
		} else if (name.contains("microsoft") || name.contains("sql server")) {
			return SQLSERVER;
		} else if (name.startsWith("dm")) {
			return DM;
		}
		return MYSQL;
	}
}
