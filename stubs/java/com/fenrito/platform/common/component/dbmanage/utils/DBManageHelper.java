/* Stand-in for the platform's database kind of a configuration: "mysql", "oracle", "sqlserver" or "dm". */
package com.fenrito.platform.common.component.dbmanage.utils;

import com.fenrito.platform.common.component.dbmanage.config.DatabaseConfig;

public class DBManageHelper {

	public static String getDatabaseType(DatabaseConfig config) {
		String url = config.getUrl().toLowerCase();
		if (url.startsWith("jdbc:oracle:")) {
			return "oracle";
		} else if (url.startsWith("jdbc:sqlserver:")) {
			return "sqlserver";
		} else if (url.startsWith("jdbc:dm:")) {
			return "dm";
		}
		return "mysql";
	}
}
