/* Stand-in for the platform tools' service: the uniqueness check of a value in a table column. */
package com.fenrito.platform.tools.service.impl;

import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.tools.exception.ToolException;
import com.fenrito.platform.tools.service.IToolService;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.helper.QueryHelper;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class ToolServiceImpl implements IToolService {

	public Map<String, Object> checkIsUnique(Map<String, Object> params) throws ToolException {
		String table = MapUtils.getString(params, "table");
		String column = MapUtils.getString(params, "column");
		if (table == null || column == null || !(table + column).matches("\\w+")) {
			throw new ToolException("表名或字段名不正确");
		}
		QueryHelper query = new QueryHelper("SELECT COUNT(*) NUM FROM " + table + " WHERE " + column + " = ?");
		query.addParameter(MapUtils.getString(params, "value"));
		Number count = (Number) new JdbcDAO().getSingleRow(null, query).get("NUM");
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("isUnique", count.intValue() == 0);
		return result;
	}
}
