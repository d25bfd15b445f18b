/* Stand-in for the platform's cache of common codes: the codes of a type read from T_PLATFORM_GGDM. */
package com.fenrito.platform.system.commoncode.cache;

import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.helper.QueryHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaBeanMapDecorator;
import org.springframework.stereotype.Component;

@Component("CommonCodeCache")
public class CommonCodeCache {

	/** The codes of a code type in order: DM, DMMC. */
	public List<Map<String, Object>> getCommonCodeByTypeId(String typeId) {
		QueryHelper query = new QueryHelper("SELECT DM, DMMC FROM T_PLATFORM_GGDM WHERE DMJBH = ? ORDER BY PXH, DM");
		query.addParameter(typeId);
		List<Map<String, Object>> codes = new ArrayList<Map<String, Object>>();
		for (DynaBean row : new JdbcDAO().getListValue(null, query)) {
			codes.add(new HashMap<String, Object>((Map) new DynaBeanMapDecorator(row)));
		}
		return codes;
	}
}
