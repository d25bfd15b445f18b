/*
 * Serves the dynamic-form listing, lookup and maintenance requests: each public method reads HTTP
 * parameters, turns the non-empty ones into SQL conditions and writes the outcome straight to the
 * response. Conditions are built either through ServiceHelper.bindWhereValue or as quoted literals
 * passed through escapeSqlLiteral. They are collected in a StringBuilder and substituted for the
 * #WHERESTRING# placeholder of a named query, and for fill-in records also #WHERESTRINGSX#, before
 * the query runs. Where SQL dialect matters, DynamicFormDBUtils reports the database type and the
 * method picks a per-dialect query name or private variant. The update and delete methods use
 * JdbcDAO with NamedQueryHelper bound parameters instead of templates, and the class keeps no
 * fields, so calls share no state.
 */
package com.fenrito.dynamicform;

import com.fenrito.dynamicform.entity.Element;
import com.fenrito.dynamicform.entity.ElementFactory;
import com.fenrito.dynamicform.utils.DynamicFormDBUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.system.commoncode.cache.CommonCodeCache;
import com.fenrito.platform.v3.mvc.ServiceHelper;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.LogicSymbol;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.DatabaseType;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.helper.NamedQueryHelper;
import com.fenrito.platform.v3.util.log.LogClientType;
import com.fenrito.platform.v3.util.log.LogLevel;
import com.fenrito.platform.v3.util.log.LogOperaType;
import com.fenrito.platform.v3.util.log.LoggerHelper;
import com.fenrito.platform.v3.util.log.bean.BusinessLog;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 动态表单服务类
 *
 */
public class ZfbdService {

	/**
	 * 查询：问答列表
	 * 
	 * @param request
	 * @param response
	 */
	public void listZfbdList(HttpServletRequest request,
			HttpServletResponse response) {
		StringBuilder sqlBuilder = new StringBuilder();
		ServiceHelper serviceHelper = null;
		DynamicFormDBUtils dynamicFormDBUtils = new DynamicFormDBUtils();
		// The MSSQL test runs first; Oracle is matched by comparing the reported type name
		// case-insensitively with the enum name, and any other type falls through to the MySQL
		// query name.
		if (dynamicFormDBUtils.isISMSSQL()) {
			serviceHelper = new ServiceHelper(request, response, this.getClass(), "QUERY_ZFBDLIST4MSSQL");
		} else if (dynamicFormDBUtils.getDATABASETYPE().equalsIgnoreCase(DatabaseType.ORACLE.name())) {
			serviceHelper = new ServiceHelper(request, response, this.getClass(), "QUERY_ZFBDLIST4ORACLE");
		} else {
			// 默认MySQL
			serviceHelper = new ServiceHelper(request, response, this.getClass(), "QUERY_ZFBDLIST4MYSQL");
		}
		String mbmc = request.getParameter("MBMC");
		// 所属模块分类
		String lx = request.getParameter("LX");
		// 是否展示报表
		String sfzsbb = request.getParameter("SFZSBB");
		// 是否展现表单
		String sfzxbb = request.getParameter("SFZXBB");
		// Both flags default to "1" only when neither is sent; if just one is present, e.g.
		// SFZSBB=0 with no SFZXBB, the query filters on SFZSBB=0 alone and leaves SFZXBB
		// unconstrained.
		if(StringUtils.isEmpty(sfzsbb) && StringUtils.isEmpty(sfzxbb)){
			sfzsbb = "1";
			sfzxbb = "1";
		}
		if (StringUtils.isNotEmpty(mbmc)) {
			// The name is written into the SQL as a quoted literal, so it is escaped first: an
			// input of ab'c becomes ab''c. A % or _ in the input is left as is and still acts as a
			// LIKE wildcard.
			String safeMbmc = escapeSqlLiteral(mbmc);
			String queryStr = "";
			// One value is matched as a substring against both the template name and number
			// columns; the parentheses keep the OR from absorbing the AND conditions appended
			// after it.
			queryStr +=  " AND ( MBB.MBMC LIKE '%" + safeMbmc + "%'" + " OR MBB.MBBH LIKE '%" + safeMbmc + "%' )";
			sqlBuilder.append(queryStr);
		}
		if (StringUtils.isNotEmpty(lx)) {
			sqlBuilder.append(serviceHelper.bindWhereValue("MBB.LX", lx, LogicSymbol.Equals));
		}
		if (StringUtils.isNotEmpty(sfzsbb)) {
			sqlBuilder.append(serviceHelper.bindWhereValue("MBB.SFZSBB", sfzsbb, LogicSymbol.Equals));
		}
		if (StringUtils.isNotEmpty(sfzxbb)) {
			sqlBuilder.append(serviceHelper.bindWhereValue("MBB.SFZXBB", sfzxbb, LogicSymbol.Equals));
		}
		// The placeholder is replaced even when the builder is empty, which leaves the template
		// without extra conditions.
		serviceHelper.replaceSql("#WHERESTRING#", sqlBuilder.toString());
		String result = serviceHelper.executePagedSQL(null, "MBBH");
		serviceHelper.write(result);
	}

	/**
	 * @title 获取自建报表类型列表
	 */
	public void zfbdlxlist(HttpServletRequest request,
			HttpServletResponse response) {
		ServiceHelper serviceHelper = new ServiceHelper(request, response,
				this.getClass(), "QUERY_ZFBDLXLIST");
		CommonCodeCache cache = Toolkit.getBean("CommonCodeCache",CommonCodeCache.class);
		// The type list comes from the common-code cache entries of type DMJ_SSMK; each entry's
		// DMMC and DM are renamed to LXMC and LXBS.
		List<Map<String, Object>> commoncodeList = cache.getCommonCodeByTypeId("DMJ_SSMK");
		Map<String, Object> param = new HashMap<String, Object>();
		List<Map<String, Object>> rtList = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> map : commoncodeList) {
			String dmmc = MapUtils.getString(map, "DMMC");
			if (StringUtils.isNotEmpty(dmmc)) {
				// Encoding runs only when the name contains < or >; a name such as A&B, with
				// neither, is sent unchanged, while A<B goes out as A＜B.
				if (dmmc.indexOf("<") > -1 || dmmc.indexOf(">") > -1) {
					dmmc = xssEncode(dmmc);
				}
			}
			param.put("LXMC",dmmc);
			param.put("LXBS", MapUtils.getString(map, "DM"));
			rtList.add(param);
			// A fresh map is needed after each add because the list holds a reference to it;
			// reusing one map would make every entry show the last row's values.
			param = new HashMap<String, Object>();
		}
		// If serialization throws, write is skipped and only the error message is logged, so the
		// client receives no body.
		try {
			serviceHelper.write(JsonHelper.parseObject(rtList));
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
		}
	}

	/**
	 * 展现历史数据列表
	 * 
	 * @param request
	 * @param response
	 */
	public void listysglList(HttpServletRequest request,
			HttpServletResponse response) {
		StringBuilder sqlBuilder = new StringBuilder();
		ServiceHelper serviceHelper = new ServiceHelper(request, response,
				this.getClass(), "QUERY_YSGlLS");
		String mbbh = request.getParameter("MBBH");
		if (StringUtils.isNotEmpty(mbbh)) {
			sqlBuilder.append(serviceHelper.bindWhereValue("MBBH", mbbh, LogicSymbol.Equals));
		}
		// With no MBBH the placeholder is emptied and the query runs unfiltered; the raw JSON
		// result then passes through change, which adds element names before it is written.
		serviceHelper.replaceSql("#WHERESTRING#", sqlBuilder.toString());
		String result = serviceHelper.executeQuerySQL(null);
		serviceHelper.write(change(result));
	}

	/**
	 * 要素关联历史要素名称转换
	 * 
	 * @param result
	 * @return
	 */
	public String change(String result) {
		List<String> lists = new ArrayList<String>();
		// The query result is expected as JSON array text; when the array is empty the loop is
		// skipped and the method returns "[]".
		JSONArray jsonArray = JSONArray.fromObject(result);
		if (null != jsonArray && !jsonArray.isEmpty()) {
			// One map is reused for every row: it is cleared at the start of each pass and its
			// entries are copied into a new JSONObject, so rows already added are not altered.
			Map<String, String> hashMap = new HashMap<String, String>();
			for (int i = 0; i < jsonArray.size(); i++) {
				hashMap.clear();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				JSONObject json = new JSONObject();
				String eid = jsonObject.getString("EID");
				String glid = jsonObject.getString("GLID");
				String jsgs = jsonObject.getString("JSGS");
				String bh = jsonObject.getString("BH");
				// EID and GLID are both looked up as element ids in the ElementFactory singleton,
				// and YSMC is read from each element's attribute map.
				Element e = ElementFactory.getInstance().getElement(
						eid);
				Element gle = ElementFactory.getInstance().getElement(
						glid);
				// The name falls back to an empty string when the element, its attribute map or
				// its YSMC entry is absent, so an id the factory does not know yields ENAME ""
				// instead of an exception.
				String ename = null != e
						&& e.getElementAttributeValueMap() != null
						&& null != e.getElementAttributeValueMap()
								.get("YSMC") ? e
						.getElementAttributeValueMap().get("YSMC").getValue()
						: "";
				String glname = null != gle
						&& gle.getElementAttributeValueMap() != null
						&& null != gle.getElementAttributeValueMap()
								.get("YSMC") ? gle
						.getElementAttributeValueMap().get("YSMC").getValue()
						: "";
				hashMap.put("BH", bh);
				hashMap.put("EID", eid);
				hashMap.put("GLID", glid);
				hashMap.put("JSGS", jsgs);
				hashMap.put("EID", eid);
				hashMap.put("ENAME", ename);
				hashMap.put("GLNAME", glname);
				json.putAll(hashMap);
				lists.add(json.toString());
			}
		}
		// List.toString wraps the JSON strings in brackets joined by ", ", so two rows give text
		// of the form [{...}, {...}], which is again a JSON array.
		return lists.toString();
	}

	
	/**
	 * 要素组列表
	 * @param request - HttpServletRequest对象
	 * @param response - HttpServletResponse对象
	 */
	public void listgroupElementList(HttpServletRequest request,
			HttpServletResponse response) {
		StringBuilder sqlBuilder = new StringBuilder();
		ServiceHelper serviceHelper = new ServiceHelper(request, response,
				this.getClass(), "QUERY_ELEMENTGROUPLIST");
		String yszmc = request.getParameter("YSZMC");
		// 是否展示报表
		String sfzsbb = request.getParameter("SFZSBB");
		// 是否展现表单
		String sfzxbb = request.getParameter("SFZXBB");
		// 是否建立对应关系数据存表
		String sfdtkz = request.getParameter("SFDTKZ");
		
		// Same defaulting as the template list: both flags become "1" only when neither is sent,
		// while SFDTKZ has no default and filters only when present.
		if(StringUtils.isEmpty(sfzsbb) && StringUtils.isEmpty(sfzxbb)){
			sfzsbb = "1";
			sfzxbb = "1";
		}
		if (StringUtils.isNotEmpty(yszmc)) {
			// YSZMC is bound with LogicSymbol.Like, unlike the Equals flags below, so the group
			// name is matched by pattern as bindWhereValue builds it.
			sqlBuilder.append(serviceHelper.bindWhereValue("YSZMC", yszmc, LogicSymbol.Like));
		}
		if (StringUtils.isNotEmpty(sfzsbb)) {
			sqlBuilder.append(serviceHelper.bindWhereValue("SFZSBB", sfzsbb, LogicSymbol.Equals));
		}
		if (StringUtils.isNotEmpty(sfzxbb)) {
			sqlBuilder.append(serviceHelper.bindWhereValue("SFZXBB", sfzxbb, LogicSymbol.Equals));
		}
		if (StringUtils.isNotEmpty(sfdtkz)) {
			sqlBuilder.append(serviceHelper.bindWhereValue("SFDTKZ", sfdtkz, LogicSymbol.Equals));
		}
		serviceHelper.replaceSql("#WHERESTRING#", sqlBuilder.toString());
		String result = serviceHelper.executePagedSQL(null, "YSZBH");
		serviceHelper.write(result);
	}

	/**
	 * 自建模板类型信息查询
	 * 
	 * @param request - HttpServletRequest对象
	 * @param response - HttpServletResponse对象
	 * @throws Exception 
	 */
	public void listTemplateTypes(HttpServletRequest request, HttpServletResponse response) throws Exception{
		StringBuilder sqlBuilder = new StringBuilder();
		ServiceHelper serviceHelper = new ServiceHelper(request, response,
				this.getClass(), "QUERY_ZFBDTYPELIST");
			String lxmc = request.getParameter("LXMC");
			if (StringUtils.isNotEmpty(lxmc)) {
				sqlBuilder.append(serviceHelper.bindWhereValue("LXMC", lxmc, LogicSymbol.Like));
			}
			// With no LXMC the placeholder is emptied and every template type is returned page by
			// page.
			serviceHelper.replaceSql("#WHERESTRING#", sqlBuilder.toString());
			String result = serviceHelper.executePagedSQL(null, "LXBH");
			serviceHelper .write(result);
	}
	
	/**
	 * 更新模板排序号
	 */
	public void updatePxh(HttpServletRequest request,HttpServletResponse response) throws Exception{
		JdbcDAO dao = new JdbcDAO();
		String mbbh = request.getParameter("MBBH");
		String pxh = request.getParameter("PXH");
		// #PXH# and #MBBH# are NamedQueryHelper placeholders filled by the bindParameter calls
		// below, not by string concatenation; both are bound as VARCHAR, so PXH reaches the
		// database as text.
		String sql = "UPDATE T_YDZF_DTBD_MBB SET PXH=#PXH# WHERE MBBH = #MBBH#";
		NamedQueryHelper helper = new NamedQueryHelper(sql);
		helper.bindParameter("MBBH", Types.VARCHAR, mbbh);
		helper.bindParameter("PXH", Types.VARCHAR, pxh);
		int i = dao.executeSQL(null, helper);
		// The business log entry and the {"result":true} body are produced only when at least one
		// row changed; if MBBH matches no template, nothing is written to the response.
		if (i > 0) {
			BusinessLog busiLog = LoggerHelper.message("删除了序号为【" + mbbh + "】问答信息", "系统设置", LogOperaType.DELETE,
					LogClientType.WINDOW, this.getClass(), LogLevel.INFO);
			LoggerHelper.log(busiLog);
			response.getWriter().print("{\"result\":true}");
		}
	}
	/**
	 * 填报记录列表
	 * @param request
	 * @param response
	 */
	public void formRecord(HttpServletRequest request, HttpServletResponse response){
		DynamicFormDBUtils dynamicFormDBUtils = new DynamicFormDBUtils();
		// Dispatch checks MSSQL, then Oracle, then DM, and sends anything else to the MySQL
		// variant; every variant fills the same two placeholders and differs only in query name
		// and date syntax.
		if (dynamicFormDBUtils.isISMSSQL()) {
			formRecord4MSSQL(request, response);
		} else if (dynamicFormDBUtils.getDATABASETYPE().equalsIgnoreCase(DatabaseType.ORACLE.name())) {
			formRecord4Oracle(request, response);
		}else if (dynamicFormDBUtils.getDATABASETYPE().equalsIgnoreCase(DatabaseType.DM.name())) {
			formRecord4Dm(request, response);
		}else{
			formRecord4Mysql(request, response);
		}
	}
	/**
	 *  填报的记录 MSSQL version 
	 * @param request
	 * @param response
	 */
	private void formRecord4MSSQL(HttpServletRequest request, HttpServletResponse response) {
		StringBuilder sqlBuilder = new StringBuilder();
		// sqlBuilder gathers the MBBH condition for #WHERESTRING#, while sqlBuilderStr gathers the
		// JCJG.CJR, JCJG.XGR and time conditions for #WHERESTRINGSX#; the template receives them
		// at two separate points, so they cannot share one builder.
		StringBuilder sqlBuilderStr = new StringBuilder();
		ServiceHelper serviceHelper = new ServiceHelper(request, response,
				this.getClass(), "QUERY_RECORD4MSSQL");
		String cjr = request.getParameter("CJR");
		String mbbh = request.getParameter("MBBH");
		String xgr = request.getParameter("XGR");
		String kssj = request.getParameter("KSSJ");
		String jssj = request.getParameter("JSSJ");
		String xgsjBegin = request.getParameter("XGSJ_BEGIN");
		String xgsjEnd = request.getParameter("XGSJ_END");
		if (StringUtils.isNotEmpty(cjr)) {
			// CJR and XGR use Like while MBBH uses Equals, so the person filters match by pattern
			// and the template filter only matches exactly.
			sqlBuilderStr.append(serviceHelper.bindWhereValue("JCJG.CJR", cjr, LogicSymbol.Like));
		}
		if (StringUtils.isNotEmpty(mbbh)) {
			sqlBuilder.append(serviceHelper.bindWhereValue("MBBH", mbbh, LogicSymbol.Equals));
		}
		if (StringUtils.isNotEmpty(xgr)) {
			sqlBuilderStr.append(serviceHelper.bindWhereValue("JCJG.XGR", xgr, LogicSymbol.Like));
		}
		if (StringUtils.isNotEmpty(kssj)) {
			// CONVERT style 112 renders the timestamp as eight-digit yyyymmdd text and the
			// comparison is between strings, so KSSJ has to arrive in that same eight-digit form;
			// both bounds are inclusive, so equal KSSJ and JSSJ select one whole day.
			sqlBuilderStr.append(" AND CONVERT(CHAR(8),JCJG.CJSJ,112)>='").append(escapeSqlLiteral(kssj)).append("'");
		}
		if (StringUtils.isNotEmpty(jssj)) {
			sqlBuilderStr.append(" AND CONVERT(CHAR(8),JCJG.CJSJ,112)<='").append(escapeSqlLiteral(jssj)).append("'");
		}
		if (StringUtils.isNotEmpty(xgsjBegin)) {
			sqlBuilderStr.append(" AND CONVERT(CHAR(8),JCJG.XGSJ,112)>='").append(escapeSqlLiteral(xgsjBegin)).append("'");
		}
		if (StringUtils.isNotEmpty(xgsjEnd)) {
			sqlBuilderStr.append(" AND CONVERT(CHAR(8),JCJG.XGSJ,112)<='").append(escapeSqlLiteral(xgsjEnd)).append("'");
		}
		// Both placeholders are replaced on every call, with an empty string when no matching
		// filter was sent.
		serviceHelper.replaceSql("#WHERESTRING#", sqlBuilder.toString());
		serviceHelper.replaceSql("#WHERESTRINGSX#", sqlBuilderStr.toString());
		String result = serviceHelper.executeQuerySQL(null);
		serviceHelper.write(result);
	}
	/**
	 *  填报的记录 Oracle version 
	 * @param request
	 * @param response
	 */
	private void formRecord4Oracle(HttpServletRequest request, HttpServletResponse response) {
		StringBuilder sqlBuilder = new StringBuilder();
		StringBuilder sqlBuilderStr = new StringBuilder();
		ServiceHelper serviceHelper = new ServiceHelper(request, response,
				this.getClass(), "QUERY_RECORD4ORACLE");
		String cjr = request.getParameter("CJR");
		String mbbh = request.getParameter("MBBH");
		String xgr = request.getParameter("XGR");
		String kssj = request.getParameter("KSSJ");
		String jssj = request.getParameter("JSSJ");
		String xgsjBegin = request.getParameter("XGSJ_BEGIN");
		String xgsjEnd = request.getParameter("XGSJ_END");
		if (StringUtils.isNotEmpty(cjr)) {
			sqlBuilderStr.append(serviceHelper.bindWhereValue("JCJG.CJR", cjr, LogicSymbol.Like));
		}
		if (StringUtils.isNotEmpty(mbbh)) {
			sqlBuilder.append(serviceHelper.bindWhereValue("MBBH", mbbh, LogicSymbol.Equals));
		}
		if (StringUtils.isNotEmpty(xgr)) {
			sqlBuilderStr.append(serviceHelper.bindWhereValue("JCJG.XGR", xgr, LogicSymbol.Like));
		}
		if (StringUtils.isNotEmpty(kssj)) {
			// Only a date is expected in KSSJ: 00:00:00 is appended to start bounds and 23:59:59
			// to end bounds, so KSSJ equal to JSSJ covers that entire day from its first to its
			// last second.
			sqlBuilderStr.append(" AND JCJG.CJSJ >= to_date('").append(escapeSqlLiteral(kssj)).append(" 00:00:00','yyyy-MM-dd HH24:mi:ss')");
		}
		if (StringUtils.isNotEmpty(jssj)) {
			sqlBuilderStr.append(" AND JCJG.CJSJ <= to_date('").append(escapeSqlLiteral(jssj)).append(" 23:59:59','yyyy-MM-dd HH24:mi:ss')");
		}
		if (StringUtils.isNotEmpty(xgsjBegin)) {
			sqlBuilderStr.append(" AND JCJG.XGSJ >= to_date('").append(escapeSqlLiteral(xgsjBegin)).append(" 00:00:00','yyyy-MM-dd HH24:mi:ss')");
		}
		if (StringUtils.isNotEmpty(xgsjEnd)) {
			sqlBuilderStr.append(" AND JCJG.XGSJ <= to_date('").append(escapeSqlLiteral(xgsjEnd)).append(" 23:59:59','yyyy-MM-dd HH24:mi:ss')");
		}
		serviceHelper.replaceSql("#WHERESTRING#", sqlBuilder.toString());
		serviceHelper.replaceSql("#WHERESTRINGSX#", sqlBuilderStr.toString());
		String result = serviceHelper.executeQuerySQL(null);
		serviceHelper.write(result);
	}
	
	/**
	 *  填报的记录 DM version 
	 * @param request
	 * @param response
	 */
	private void formRecord4Dm(HttpServletRequest request, HttpServletResponse response) {
		StringBuilder sqlBuilder = new StringBuilder();
		StringBuilder sqlBuilderStr = new StringBuilder();
		ServiceHelper serviceHelper = new ServiceHelper(request, response,
				this.getClass(), "QUERY_RECORD4DM");
		String cjr = request.getParameter("CJR");
		String mbbh = request.getParameter("MBBH");
		String xgr = request.getParameter("XGR");
		String kssj = request.getParameter("KSSJ");
		String jssj = request.getParameter("JSSJ");
		String xgsjBegin = request.getParameter("XGSJ_BEGIN");
		String xgsjEnd = request.getParameter("XGSJ_END");
		if (StringUtils.isNotEmpty(cjr)) {
			sqlBuilderStr.append(serviceHelper.bindWhereValue("JCJG.CJR", cjr, LogicSymbol.Like));
		}
		if (StringUtils.isNotEmpty(mbbh)) {
			sqlBuilder.append(serviceHelper.bindWhereValue("MBBH", mbbh, LogicSymbol.Equals));
		}
		if (StringUtils.isNotEmpty(xgr)) {
			sqlBuilderStr.append(serviceHelper.bindWhereValue("JCJG.XGR", xgr, LogicSymbol.Like));
		}
		// Same rules as the Oracle variant: to_date with the same pattern.
		if (StringUtils.isNotEmpty(kssj)) {
			sqlBuilderStr.append(" AND JCJG.CJSJ >= to_date('").append(escapeSqlLiteral(kssj)).append(" 00:00:00','yyyy-MM-dd HH24:mi:ss')");
		}
		if (StringUtils.isNotEmpty(jssj)) {
			sqlBuilderStr.append(" AND JCJG.CJSJ <= to_date('").append(escapeSqlLiteral(jssj)).append(" 23:59:59','yyyy-MM-dd HH24:mi:ss')");
		}
		if (StringUtils.isNotEmpty(xgsjBegin)) {
			sqlBuilderStr.append(" AND JCJG.XGSJ >= to_date('").append(escapeSqlLiteral(xgsjBegin)).append(" 00:00:00','yyyy-MM-dd HH24:mi:ss')");
		}
		if (StringUtils.isNotEmpty(xgsjEnd)) {
			sqlBuilderStr.append(" AND JCJG.XGSJ <= to_date('").append(escapeSqlLiteral(xgsjEnd)).append(" 23:59:59','yyyy-MM-dd HH24:mi:ss')");
		}
		serviceHelper.replaceSql("#WHERESTRING#", sqlBuilder.toString());
		serviceHelper.replaceSql("#WHERESTRINGSX#", sqlBuilderStr.toString());
		String result = serviceHelper.executeQuerySQL(null);
		serviceHelper.write(result);
	}
	/**
	 *  填报的记录 Mysql version 
	 * @param request
	 * @param response
	 */
	private void formRecord4Mysql(HttpServletRequest request, HttpServletResponse response) {
		StringBuilder sqlBuilder = new StringBuilder();
		StringBuilder sqlBuilderStr = new StringBuilder();
		ServiceHelper serviceHelper = new ServiceHelper(request, response,
				this.getClass(), "QUERY_RECORD4MYSQL");
		String cjr = request.getParameter("CJR");
		String mbbh = request.getParameter("MBBH");
		String xgr = request.getParameter("XGR");
		String kssj = request.getParameter("KSSJ");
		String jssj = request.getParameter("JSSJ");
		String xgsjBegin = request.getParameter("XGSJ_BEGIN");
		String xgsjEnd = request.getParameter("XGSJ_END");
		if (StringUtils.isNotEmpty(cjr)) {
			sqlBuilderStr.append(serviceHelper.bindWhereValue("JCJG.CJR", cjr, LogicSymbol.Like));
		}
		if (StringUtils.isNotEmpty(mbbh)) {
			sqlBuilder.append(serviceHelper.bindWhereValue("MBBH", mbbh, LogicSymbol.Equals));
		}
		if (StringUtils.isNotEmpty(xgr)) {
			sqlBuilderStr.append(serviceHelper.bindWhereValue("JCJG.XGR", xgr, LogicSymbol.Like));
		}
		if (StringUtils.isNotEmpty(kssj)) {
			// The value goes to STR_TO_DATE unchanged with a pattern that includes hours, minutes
			// and seconds; unlike the Oracle variant no time of day is appended, so the time part
			// is expected in the parameter itself.
			sqlBuilderStr.append(" AND JCJG.CJSJ >= STR_TO_DATE('").append(escapeSqlLiteral(kssj)).append("','%Y-%m-%d %H:%i:%s')");
		}
		if (StringUtils.isNotEmpty(jssj)) {
			sqlBuilderStr.append(" AND JCJG.CJSJ <= STR_TO_DATE('").append(escapeSqlLiteral(jssj)).append("','%Y-%m-%d %H:%i:%s')");
		}
		if (StringUtils.isNotEmpty(xgsjBegin)) {
			sqlBuilderStr.append(" AND JCJG.XGSJ >= STR_TO_DATE('").append(escapeSqlLiteral(xgsjBegin)).append("','%Y-%m-%d %H:%i:%s')");
		}
		if (StringUtils.isNotEmpty(xgsjEnd)) {
			sqlBuilderStr.append(" AND JCJG.XGSJ <= STR_TO_DATE('").append(escapeSqlLiteral(xgsjEnd)).append("','%Y-%m-%d %H:%i:%s')");
		}
		serviceHelper.replaceSql("#WHERESTRING#", sqlBuilder.toString());
		serviceHelper.replaceSql("#WHERESTRINGSX#", sqlBuilderStr.toString());
		String result = serviceHelper.executeQuerySQL(null);
		serviceHelper.write(result);
	}
	
	/**
	 * Deletes the template type whose LXBH is sent and replies {"result":true} once the delete is
	 * committed, also when no row matched, since the affected count is not checked.
	 */
	public void deleteTemplateType(HttpServletRequest request, HttpServletResponse response){
		DynamicFormDBUtils dynamicFormDBUtils = new DynamicFormDBUtils();
		// The DAO comes from DynamicFormDBUtils and its connection is taken here so the delete can
		// run in an explicit transaction on that connection.
		JdbcDAO dao = dynamicFormDBUtils.getJdbcdao();
		String lxbh = request.getParameter("LXBH");
		String sql = "DELETE FROM T_YDZF_DTBD_MBLX WHERE LXBH=#LXBH#";
		Connection conn = dao.getConnection();
		try {
			// Auto-commit is switched off so the delete only takes effect at the commit below and
			// can still be undone if an SQLException occurs.
			conn.setAutoCommit(false);
			NamedQueryHelper helper = new NamedQueryHelper(sql);
			helper.bindParameter("LXBH", Types.VARCHAR, lxbh);
			dao.executeSQL(conn, helper);
			conn.commit();
		} catch (SQLException e) {
			// On an SQLException the change is rolled back and the message logged; the return
			// still runs the finally block, so the connection is closed on both the success and
			// the failure path.
			JdbcDAO.rollback(conn);
			LoggerUtil.error(this.getClass(), e.getMessage());
			return;
		} finally{
			CloseUtils.close(conn);
		}
		// The success reply is written only after the commit; after a rollback the body stays empty.
		try {
			response.getWriter().print("{\"result\":true}");
		} catch (IOException e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
		}
	}
	
	/**
	 * 转义拼接进SQL字符串常量的值，防止SQL注入
	 */
	private static String escapeSqlLiteral(String value) {
		// Backslashes are doubled, then single quotes are doubled, so a\b'c becomes a\\b''c; value
		// must not be null, and every caller tests isNotEmpty before calling.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * Rewrites characters of a display string before it is put into the JSON reply; zfbdlxlist is
	 * the only caller.
	 */
	private static String xssEncode(String s) {
		// Null and empty input are returned as they are, without building a copy.
		if (s == null || s.equals("")) {
			return s;
		}
		// 在英文半角转换为中文全角之后，请不要遗漏掉'\'之类的特殊字符
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '>':
				// 全角大于号
				sb.append('＞');
				break;
			case '<':
				// 全角小于号
				sb.append('＜');
				break;
			case '&':
				// 全角&符号
				sb.append('＆');
				break;
			case '\"':
				// 转义双引号
				sb.append('\\');
				sb.append('\"');
				break;
			case '\'':
				// 转义单引号
				sb.append('\\');
				sb.append('\'');
				sb.append('\\');
				sb.append('\'');
				break;
			case '#':
				// 全角井号
				sb.append('＃');
				break;
			case ':':
				// 全角冒号
				sb.append('：');
				break;
			case '\\':
				// 全角反斜线
				sb.append('＼');
				break;
			case '%':
				// 转义百分号
				sb.append("\\\\%");
				break;
			default:
				sb.append(c);
				break;
			}
		}
		return sb.toString();
	}
}
