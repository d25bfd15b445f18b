/* Stand-in for the platform's QueryHelper: SQL with '?' placeholders bound in the order added. */
package com.fenrito.platform.v3.util.helper;

import com.fenrito.platform.v3.util.dao.IQueryHelper;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class QueryHelper implements IQueryHelper {
	private final String sql;
	private final List<Object[]> parameters = new ArrayList<Object[]>();

	public QueryHelper(String sql) {
		this.sql = sql;
	}

	public void addParameter(Object value) {
		addParameter(Types.VARCHAR, value);
	}

	public void addParameter(int sqlType, Object value) {
		parameters.add(new Object[] { sqlType, value });
	}

	public String getSql() {
		return sql;
	}

	public void bind(PreparedStatement stmt) throws SQLException {
		for (int i = 0; i < parameters.size(); i++) {
			NamedQueryHelper.setValue(stmt, i + 1, (Integer) parameters.get(i)[0], parameters.get(i)[1]);
		}
	}
}
