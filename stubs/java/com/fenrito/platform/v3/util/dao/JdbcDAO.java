/*
 * Stand-in for the platform's JdbcDAO: plain JDBC over the configured data source. Rows come
 * back as DynaBeans whose property names are the upper-case column labels. A null connection
 * means the DAO opens and closes its own.
 */
package com.fenrito.platform.v3.util.dao;

import com.fenrito.platform.common.framext.mybatits.DataSourceHelper;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;

public class JdbcDAO {
	public static final String DEFAULT_DATASOURCE = "jdbc/default";
	private String dsJndi;

	public JdbcDAO() {
		this(DEFAULT_DATASOURCE);
	}

	public JdbcDAO(String dsJndi) {
		this.dsJndi = dsJndi;
	}

	public String getDsJndi() {
		return dsJndi;
	}

	public void setDsJndi(String dsJndi) {
		this.dsJndi = dsJndi;
	}

	public Connection getConnection() {
		return DataSourceHelper.getConnection(dsJndi);
	}

	public DatabaseType getDatabaseType() {
		Connection conn = getConnection();
		try {
			return DatabaseType.of(conn.getMetaData().getDatabaseProductName());
		} catch (SQLException e) {
			throw new PlatformException(e.getMessage(), e);
		} finally {
			CloseUtils.close(conn);
		}
	}

	public List<DynaBean> getListValue(Connection conn, IQueryHelper query) {
		Connection c = conn == null ? getConnection() : conn;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = c.prepareStatement(query.getSql());
			query.bind(stmt);
			rs = stmt.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			DynaProperty[] properties = new DynaProperty[meta.getColumnCount()];
			for (int i = 0; i < properties.length; i++) {
				properties[i] = new DynaProperty(meta.getColumnLabel(i + 1).toUpperCase());
			}
			BasicDynaClass dynaClass = new BasicDynaClass("row", null, properties);
			List<DynaBean> rows = new ArrayList<DynaBean>();
			while (rs.next()) {
				DynaBean bean = dynaClass.newInstance();
				for (int i = 0; i < properties.length; i++) {
					bean.set(properties[i].getName(), rs.getObject(i + 1));
				}
				rows.add(bean);
			}
			return rows;
		} catch (Exception e) {
			throw new PlatformException(e.getMessage() + " [" + query.getSql() + "]", e);
		} finally {
			CloseUtils.close(rs);
			CloseUtils.close(stmt);
			if (conn == null) {
				CloseUtils.close(c);
			}
		}
	}

	public DynaBean getSingleRow(Connection conn, IQueryHelper query) {
		List<DynaBean> rows = getListValue(conn, query);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public int executeSQL(Connection conn, IQueryHelper query) {
		Connection c = conn == null ? getConnection() : conn;
		PreparedStatement stmt = null;
		try {
			stmt = c.prepareStatement(query.getSql());
			query.bind(stmt);
			return stmt.executeUpdate();
		} catch (SQLException e) {
			throw new PlatformException(e.getMessage() + " [" + query.getSql() + "]", e);
		} finally {
			CloseUtils.close(stmt);
			if (conn == null) {
				CloseUtils.close(c);
			}
		}
	}

	public static void rollback(Connection conn) {
		try {
			if (conn != null && !conn.isClosed() && !conn.getAutoCommit()) {
				conn.rollback();
			}
		} catch (SQLException e) {
			throw new PlatformException(e.getMessage(), e);
		}
	}
}
