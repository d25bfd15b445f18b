/* Stand-in for the platform's data-source registry: every configured name is the one DataSource bean. */
package com.fenrito.platform.common.framext.mybatits;

import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.v3.util.exception.PlatformException;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public class DataSourceHelper {

	public static Connection getConnection(String dsName) {
		if (StringUtils.isNotEmpty(dsName) && !Toolkit.getDataSources().contains(dsName)) {
			throw new PlatformException("数据源[" + dsName + "]没有配置");
		}
		try {
			return ((DataSource) Toolkit.getSpringBean("dataSource")).getConnection();
		} catch (SQLException e) {
			throw new PlatformException(e.getMessage(), e);
		}
	}
}
