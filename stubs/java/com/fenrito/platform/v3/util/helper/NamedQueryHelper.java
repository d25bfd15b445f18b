/*
 * Stand-in for the platform's NamedQueryHelper: SQL whose #NAME# placeholders become JDBC
 * parameters. A name may stand several times and binds the same value each time; a name that
 * is not bound fails when the statement is bound.
 */
package com.fenrito.platform.v3.util.helper;

import com.fenrito.platform.v3.util.dao.IQueryHelper;
import com.fenrito.platform.v3.util.exception.PlatformException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NamedQueryHelper implements IQueryHelper {
	private static final Pattern NAME = Pattern.compile("#(\\w+)#");
	private final String sql;
	private final List<String> names = new ArrayList<String>();
	private final Map<String, Object[]> parameters = new HashMap<String, Object[]>();

	public NamedQueryHelper(String namedSql) {
		Matcher m = NAME.matcher(namedSql);
		StringBuffer buffer = new StringBuffer();
		while (m.find()) {
			names.add(m.group(1));
			m.appendReplacement(buffer, "?");
		}
		m.appendTail(buffer);
		this.sql = buffer.toString();
	}

	public void bindParameter(String name, int sqlType, Object value) {
		parameters.put(name, new Object[] { sqlType, value });
	}

	public void clearParameters() {
		parameters.clear();
	}

	public String getSql() {
		return sql;
	}

	public void bind(PreparedStatement stmt) throws SQLException {
		for (int i = 0; i < names.size(); i++) {
			Object[] p = parameters.get(names.get(i));
			if (p == null) {
				throw new PlatformException("参数[" + names.get(i) + "]没有绑定值");
			}
			setValue(stmt, i + 1, (Integer) p[0], p[1]);
		}
	}

	static void setValue(PreparedStatement stmt, int index, int sqlType, Object value) throws SQLException {
		if (value == null) {
			stmt.setNull(index, sqlType);
		} else if (value instanceof java.util.Date && !(value instanceof java.sql.Date) && !(value instanceof Timestamp)) {
			stmt.setTimestamp(index, new Timestamp(((java.util.Date) value).getTime()));
		} else {
			stmt.setObject(index, value);
		}
	}
}
