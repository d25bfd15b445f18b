/* Stand-in for the platform's table description: the columns and primary key read from JDBC metadata. */
package com.fenrito.platform.v3.util.dao;

import com.fenrito.platform.common.framext.mybatits.DataSourceHelper;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class DataTable {
	private final String table;
	private final List<DataTableColumn> columns = new ArrayList<DataTableColumn>();
	private final List<DataTableColumn> keys = new ArrayList<DataTableColumn>();

	private DataTable(String table) {
		this.table = table;
	}

	public static DataTable findDataTable(String dsJndi, String table) {
		return findDataTable(dsJndi, null, table);
	}

	/** Returns null when the data source holds no such table. */
	public static DataTable findDataTable(String dsJndi, String schema, String table) {
		Connection conn = DataSourceHelper.getConnection(dsJndi == null ? JdbcDAO.DEFAULT_DATASOURCE : dsJndi);
		try {
			DatabaseMetaData meta = conn.getMetaData();
			String catalog = schema == null ? conn.getCatalog() : schema;
			DataTable dt = new DataTable(table);
			ResultSet rs = meta.getColumns(catalog, null, table, null);
			while (rs.next()) {
				dt.columns.add(new DataTableColumn(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE")));
			}
			rs.close();
			if (dt.columns.isEmpty()) {
				return null;
			}
			rs = meta.getPrimaryKeys(catalog, null, table);
			while (rs.next()) {
				dt.keys.add(dt.getColumn(rs.getString("COLUMN_NAME")));
			}
			rs.close();
			return dt;
		} catch (SQLException e) {
			throw new PlatformException(e.getMessage(), e);
		} finally {
			CloseUtils.close(conn);
		}
	}

	public String getTable() {
		return table;
	}

	public List<DataTableColumn> getKeys() {
		return keys;
	}

	/** The column of that name, whatever its case, or null. */
	public DataTableColumn getColumn(String name) {
		for (DataTableColumn c : columns) {
			if (c.getName().equalsIgnoreCase(name)) {
				return c;
			}
		}
		return null;
	}

	public static class DataTableColumn {
		private final String name;
		private final int type;

		public DataTableColumn(String name, int type) {
			this.name = name;
			this.type = type;
		}

		public String getName() {
			return name;
		}

		/** Whether the column holds text (java.sql.Types CHAR, VARCHAR, LONGVARCHAR, CLOB and their N kinds). */
		public boolean isText() {
			return type == Types.CHAR || type == Types.VARCHAR || type == Types.LONGVARCHAR || type == Types.CLOB
					|| type == Types.NCHAR || type == Types.NVARCHAR || type == Types.LONGNVARCHAR || type == Types.NCLOB;
		}
	}
}
