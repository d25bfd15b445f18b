/*
 * Stand-in for the platform's administrative-region service: the region tree read from
 * T_PLATFORM_XZQHDM, each row under the row whose code is its parent code FDM.
 */
package com.fenrito.platform.system.administrativeregion.service.impl;

import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.helper.QueryHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.springframework.stereotype.Service;

@Service
public class AdministrativeRegionServiceImpl {

	/** The regions under param ROOTXH, with all their descendants when getTrunkData is true. */
	public List<Map<String, Object>> getTreeData(Map<String, Object> param) {
		List<DynaBean> rows = new JdbcDAO().getListValue(null,
				new QueryHelper("SELECT XZQHDM,XZQH,FDM FROM T_PLATFORM_XZQHDM ORDER BY XZQHDM"));
		return children(rows, MapUtils.getString(param, "ROOTXH"), MapUtils.getBoolean(param, "getTrunkData"));
	}

	private List<Map<String, Object>> children(List<DynaBean> rows, String parent, boolean deep) {
		List<Map<String, Object>> nodes = new ArrayList<Map<String, Object>>();
		for (DynaBean row : rows) {
			if (parent != null && parent.equals(BeanUtils.getString(row, "FDM"))) {
				Map<String, Object> node = new LinkedHashMap<String, Object>();
				node.put("name", row.get("XZQH"));
				node.put("value", row.get("XZQHDM"));
				if (deep) {
					List<Map<String, Object>> children = children(rows, BeanUtils.getString(row, "XZQHDM"), true);
					if (!children.isEmpty()) {
						node.put("children", children);
					}
				}
				nodes.add(node);
			}
		}
		return nodes;
	}
}
