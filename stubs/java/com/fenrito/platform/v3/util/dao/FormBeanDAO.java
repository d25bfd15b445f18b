/*
 * Stand-in for the platform's FormBeanDAO: inserts, updates and deletes a table's row from a map.
 * Only map entries naming a column of the table (any case) are used; every value is bound as a
 * parameter, an empty text as NULL in a column that does not hold text (a date, a number). The row
 * is found by the table's primary key.
 */
package com.fenrito.platform.v3.util.dao;

import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.QueryHelper;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FormBeanDAO extends JdbcDAO {

	public FormBeanDAO() {
		super();
	}

	public FormBeanDAO(String dsJndi) {
		super(dsJndi);
	}

	/** Updates the row when its key exists, inserts it otherwise. */
	public int save(Connection conn, String table, Map map) {
		return isExistsByKey(conn, table, map) ? update(conn, table, map) : insert(conn, table, map);
	}

	public int insert(Connection conn, String table, Map map) {
		Map<String, Object> values = columnValues(table(table), map);
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (String column : values.keySet()) {
			names.append(names.length() == 0 ? "" : ",").append(column);
			marks.append(marks.length() == 0 ? "?" : ",?");
		}
		String sql = "INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ")";
		return executeSQL(conn, query(sql, new ArrayList<Object>(values.values())));
	}

	public int update(Connection conn, String table, Map map) {
		DataTable dt = table(table);
		Map<String, Object> values = columnValues(dt, map);
		StringBuilder sets = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		for (Map.Entry<String, Object> e : values.entrySet()) {
			if (!isKey(dt, e.getKey())) {
				sets.append(sets.length() == 0 ? "" : ",").append(e.getKey()).append("=?");
				params.add(e.getValue());
			}
		}
		if (sets.length() == 0) {
			return 0;
		}
		String sql = "UPDATE " + table + " SET " + sets + keyWhere(dt, values, params);
		return executeSQL(conn, query(sql, params));
	}

	public int delete(Connection conn, String table, Map map) {
		DataTable dt = table(table);
		List<Object> params = new ArrayList<Object>();
		String sql = "DELETE FROM " + table + keyWhere(dt, columnValues(dt, map), params);
		return executeSQL(conn, query(sql, params));
	}

	public boolean isExistsByKey(Connection conn, String table, Map map) {
		DataTable dt = table(table);
		List<Object> params = new ArrayList<Object>();
		String sql = "SELECT COUNT(*) NUM FROM " + table + keyWhere(dt, columnValues(dt, map), params);
		return ((Number) getSingleRow(conn, query(sql, params)).get("NUM")).intValue() > 0;
	}

	private DataTable table(String table) {
		DataTable dt = DataTable.findDataTable(getDsJndi(), table);
		if (dt == null) {
			throw new PlatformException("表[" + table + "]不存在");
		}
		return dt;
	}

	private static Map<String, Object> columnValues(DataTable dt, Map map) {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (Object key : map.keySet()) {
			DataTable.DataTableColumn column = key == null ? null : dt.getColumn(key.toString());
			if (column != null) {
				Object value = map.get(key);
				values.put(column.getName(), "".equals(value) && !column.isText() ? null : value);
			}
		}
		return values;
	}

	private static boolean isKey(DataTable dt, String column) {
		for (DataTable.DataTableColumn key : dt.getKeys()) {
			if (key.getName().equals(column)) {
				return true;
			}
		}
		return false;
	}

	/** " WHERE k1=? AND k2=?" over the key columns; a table without a key matches on every given column. */
	private static String keyWhere(DataTable dt, Map<String, Object> values, List<Object> params) {
		StringBuilder where = new StringBuilder();
		for (Map.Entry<String, Object> e : values.entrySet()) {
			if (dt.getKeys().isEmpty() || isKey(dt, e.getKey())) {
				where.append(where.length() == 0 ? " WHERE " : " AND ").append(e.getKey()).append("=?");
				params.add(e.getValue());
			}
		}
		if (where.length() == 0) {
			throw new PlatformException("表[" + dt.getTable() + "]的主键没有值");
		}
		return where.toString();
	}

	private static QueryHelper query(String sql, List<Object> params) {
		QueryHelper query = new QueryHelper(sql);
		for (Object p : params) {
			query.addParameter(p);
		}
		return query;
	}
}
