/* Stand-in for the platform's common codes, kept in T_PLATFORM_GGDM. */
package com.fenrito.platform.system.commoncode.service.impl;

import com.fenrito.platform.system.commoncode.service.ICommonCodeService;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.helper.QueryHelper;

import java.util.HashMap;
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
}
