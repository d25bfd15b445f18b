/* Stand-in for the platform's dynamic-form service, over FormBeanDAO. */
package com.fenrito.platform.common.component.dynaform.service.impl;

import com.fenrito.platform.common.component.dynaform.service.IDynamicFormService;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.v3.util.dao.FormBeanDAO;
import com.fenrito.platform.v3.util.helper.QueryHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaBeanMapDecorator;
import org.springframework.stereotype.Service;

@Service
public class DynamicFormServiceImpl implements IDynamicFormService {

	public Map<String, Object> get(Map<String, Object> params) {
		Map<String, Object> dynaform = (Map<String, Object>) params.get("dynaform");
		String table = MapUtils.getString(dynaform, "table");
		String column = MapUtils.getString(dynaform, "primaryColumn");
		if (!(table + column).matches("\\w+")) {
			throw new IllegalArgumentException(table + "." + column);
		}
		QueryHelper query = new QueryHelper("SELECT * FROM " + table + " WHERE " + column + " = ?");
		query.addParameter(dynaform.get("primaryValue"));
		DynaBean row = new FormBeanDAO().getSingleRow(null, query);
		return row == null ? null : new HashMap<String, Object>((Map) new DynaBeanMapDecorator(row));
	}

	public int update(Map<String, Object> params) {
		Map<String, Object> dynaform = (Map<String, Object>) params.get("dynaform");
		Map<String, Object> row = new HashMap<String, Object>((Map<String, Object>) dynaform.get("info"));
		row.put(MapUtils.getString(dynaform, "primaryColumn"), dynaform.get("primaryValue"));
		return new FormBeanDAO().update(null, MapUtils.getString(dynaform, "table"), row);
	}
}
