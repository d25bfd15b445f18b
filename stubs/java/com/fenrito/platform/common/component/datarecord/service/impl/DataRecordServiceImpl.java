/* Stand-in for the platform's change log of saved records: one row in T_PLATFORM_SJLH per save. */
package com.fenrito.platform.common.component.datarecord.service.impl;

import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.helper.QueryHelper;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class DataRecordServiceImpl {

	/** params: tableName, module, dataSource, operationType, idMap (the saved row's key). */
	public void addDataRecord(Map<String, Object> params) {
		QueryHelper query = new QueryHelper("INSERT INTO T_PLATFORM_SJLH (XH,BM,MK,SJY,CZLX,ZJXX,CZR) VALUES (?,?,?,?,?,?,?)");
		query.addParameter(Toolkit.getID());
		query.addParameter(MapUtils.getString(params, "tableName"));
		query.addParameter(MapUtils.getString(params, "module"));
		query.addParameter(MapUtils.getString(params, "dataSource"));
		query.addParameter(MapUtils.getString(params, "operationType"));
		query.addParameter(JsonHelper.parseObject(params.get("idMap")));
		query.addParameter(Toolkit.getCurrUser().getId());
		new JdbcDAO().executeSQL(null, query);
	}
}
