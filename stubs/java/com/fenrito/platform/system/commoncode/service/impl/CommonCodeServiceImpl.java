/* Stand-in for the platform's common codes, kept in T_PLATFORM_GGDM, and their types in T_PLATFORM_GGDMJ. */
package com.fenrito.platform.system.commoncode.service.impl;

import com.fenrito.platform.system.commoncode.service.ICommonCodeService;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.helper.QueryHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaBeanMapDecorator;
import org.springframework.stereotype.Service;

@Service
public class CommonCodeServiceImpl implements ICommonCodeService {

	public Map<String, Object> getCommonCodeByCode(String typeId, String code) {
		QueryHelper query = new QueryHelper("SELECT DMJBH, DM, DMMC FROM T_PLATFORM_GGDM WHERE DMJBH = ? AND DM = ?");
		query.addParameter(typeId);
		query.addParameter(code);
		DynaBean row = new JdbcDAO().getSingleRow(null, query);
		return row == null ? null : new HashMap<String, Object>((Map) new DynaBeanMapDecorator(row));
	}

	public List<Map<String, Object>> getCommonCodeTypes(Map<String, Object> params) {
		List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
		for (DynaBean row : new JdbcDAO().getListValue(null, new QueryHelper("SELECT DMJBH, DMJMC FROM T_PLATFORM_GGDMJ ORDER BY PXH, DMJBH"))) {
			types.add(new HashMap<String, Object>((Map) new DynaBeanMapDecorator(row)));
		}
		return types;
	}
}
