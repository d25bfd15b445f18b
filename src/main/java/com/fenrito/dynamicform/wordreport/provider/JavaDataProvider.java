/*
 * Supplies report data as a list of row maps for one record key, taken from the XH parameter.
 * getData first reads the record's MBBH from T_YDZF_DTBD_SXJCJG and uses the matching Form to pick
 * the key column to filter on. It then calls queryBean against the table named by serviceCode and
 * converts each DynaBean row to a map.
 */
package com.fenrito.dynamicform.wordreport.provider;

import com.fenrito.dynamicform.entity.Form;
import com.fenrito.dynamicform.entity.FormFactory;
import com.fenrito.dynamicform.utils.DynamicFormDBUtils;
import com.fenrito.dynamicform.utils.JdbcDAOUtils;
import com.fenrito.dynamicservice.datasource.provider.IJavaDataProvider;
import com.fenrito.dynamicservice.exceptions.ProviderException;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.helper.NamedQueryHelper;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

public class JavaDataProvider implements IJavaDataProvider {

	/**
	 * 提供wordreport的数据
	 */
	public Object getData(Map<String, Object> params, String serviceCode) throws ProviderException {
		StringBuffer buffersql = new  StringBuffer();
		buffersql.append("SELECT * FROM T_YDZF_DTBD_SXJCJG WHERE  RECORDERID=#XH#");
		NamedQueryHelper query = new NamedQueryHelper(buffersql.toString());
		query.bindParameter("XH", Types.VARCHAR, MapUtils.getString(params, "XH"));
		DynaBean singleRow = new DynamicFormDBUtils().getJdbcdao().getSingleRow(null, query);
		// RECORDERID is kept when no row or no Form is found; a non-empty child foreign key for
		// serviceCode takes priority over the form's primary key.
		String primaryKey = "RECORDERID";
		if(singleRow!=null){
			String mbbh = singleRow.get("MBBH").toString();
			Form form = FormFactory.getInstance().getForm(mbbh);
			if(form!=null){
				primaryKey = form.getFormTablePrimaryKey();
				String foreignerKey = form.getChildTableForeignKey(serviceCode);
				if(StringUtils.isNotEmpty(foreignerKey)){
					primaryKey = foreignerKey;
				}
			}
		}
		List<DynaBean> queryBean = queryBean(serviceCode, primaryKey, MapUtils.getString(params, "XH"));
		List<Map<String,Object>> data = new ArrayList<Map<String,Object>>(queryBean.size());
		for(DynaBean bean :queryBean){
			data.add(JdbcDAOUtils.convertBeanToMap(bean, true));
		}
		return data;
	}
	

	public List<DynaBean> queryBean(String table,String primaryKey,String primaryValue){
		StringBuffer buffersql = new  StringBuffer();
		// The column name doubles as the bind parameter name, e.g. key RECORDERID gives WHERE
		// RECORDERID=#RECORDERID#.
		buffersql.append("SELECT * FROM " + table+ " WHERE "+primaryKey+"=#"+primaryKey+"#");
		NamedQueryHelper query = new NamedQueryHelper(buffersql.toString());
		query.bindParameter(primaryKey, Types.VARCHAR, primaryValue);
		return new DynamicFormDBUtils().getJdbcdao().getListValue(null, query);
	}
}
