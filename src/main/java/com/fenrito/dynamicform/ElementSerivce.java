/*
 * Serves list, query, delete and save requests over the dynamic-form element, attribute and
 * relation definition tables, and writes each result to the HTTP response. The list and query
 * methods pick a named query, in some cases by the database type reported by DynamicFormDBUtils.
 * They then build a WHERE fragment from optional request parameters, put it in place of the
 * #WHERESTRING# placeholder, and write the query result. The delete methods bind request values
 * into NamedQueryHelper DELETE statements that run through JdbcDAO. deleteYsGxB is shared:
 * deleteYsDySx calls it alone, while saveYsDySx passes its own connection so that clearing and
 * re-inserting relations commit or roll back together.
 */
package com.fenrito.dynamicform;

import com.fenrito.dynamicform.utils.DynamicFormDBUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.v3.mvc.ServiceHelper;
import com.fenrito.platform.v3.util.LogicSymbol;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.DatabaseType;
import com.fenrito.platform.v3.util.dao.FormBeanDAO;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.helper.IDGenerator;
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
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Has no fields; each method creates its own helpers and connections, so an instance carries no
 * state between requests.
 */
public class ElementSerivce {

	/**
	 * 显示要素列表
	 * 
	 * @param request
	 * @param response
	 */
	public void listYsdyLx(HttpServletRequest request, HttpServletResponse response) {

		StringBuilder sqlBuilder = new StringBuilder();
		ServiceHelper serviceHelper = null;
		DynamicFormDBUtils dynamicFormDBUtils = new DynamicFormDBUtils();

		// MSSQL gets its own query id; every other database type, Oracle or not, uses
		// QUERY_YSLXDY.
		if (dynamicFormDBUtils.isISMSSQL()) {
			serviceHelper = new ServiceHelper(request, response, this.getClass(), "QUERY_YSLXDY_MSSQ");
		} else {
			if (dynamicFormDBUtils.getDATABASETYPE()
					.equalsIgnoreCase(DatabaseType.ORACLE.name())) {
				serviceHelper = new ServiceHelper(request, response, this.getClass(), "QUERY_YSLXDY");
			} else {
				serviceHelper = new ServiceHelper(request, response, this.getClass(), "QUERY_YSLXDY");
			}
		}

		String yslxdymc = request.getParameter("YSLXDYMC");
		String ysdylx = request.getParameter("YSDYLX");

		// A filter is added only when its parameter is non-empty, so missing or blank parameters
		// do not narrow the result; both filters match with Like rather than equality.
		if (StringUtils.isNotEmpty(yslxdymc)) {
			sqlBuilder.append(serviceHelper.bindWhereValue("YSLXDYMC",
					yslxdymc, LogicSymbol.Like));
		}
		if (StringUtils.isNotEmpty(ysdylx)) {
			sqlBuilder.append(serviceHelper.bindWhereValue("YSDYLX", ysdylx,
					LogicSymbol.Like));
		}

		// With no filters the builder is empty and the placeholder is replaced by an empty string,
		// so the named query runs with no extra conditions.
		serviceHelper.replaceSql("#WHERESTRING#", sqlBuilder.toString());
		// The result is paged, with null as the first argument and YSDYLX as the second.
		String result = serviceHelper.executePagedSQL(null, "YSDYLX");
		serviceHelper.write(result);
	}

	/**
	 * 显示要素属性列表
	 * 
	 * @param request
	 * @param response
	 */
	public void listYsSxdy(HttpServletRequest request,
			HttpServletResponse response) {
		StringBuilder sqlBuilder = new StringBuilder();
		ServiceHelper serviceHelper = null;
		DynamicFormDBUtils dynamicFormDBUtils = new DynamicFormDBUtils();

		// Only MSSQL switches to the _MSSQ variant; all other databases share QUERY_YSSXDY.
		if (dynamicFormDBUtils.isISMSSQL()) {
			serviceHelper = new ServiceHelper(request, response, this
					.getClass(), "QUERY_YSSXDY_MSSQ");

		} else {

			serviceHelper = new ServiceHelper(request, response, this
					.getClass(), "QUERY_YSSXDY");
		}

		String sxmc = request.getParameter("SXMC");
		String sxlx = request.getParameter("SXLX");
		String yssxdylx = request.getParameter("YSSXDYLX");

		// The three optional filters are appended in this order and all use Like.
		if (StringUtils.isNotEmpty(sxmc)) {
			sqlBuilder.append(serviceHelper.bindWhereValue("SXMC", sxmc,
					LogicSymbol.Like));
		}
		if (StringUtils.isNotEmpty(sxlx)) {
			sqlBuilder.append(serviceHelper.bindWhereValue("SXLX", sxlx,
					LogicSymbol.Like));
		}

		if (StringUtils.isNotEmpty(yssxdylx)) {
			sqlBuilder.append(serviceHelper.bindWhereValue("YSSXDYLX", yssxdylx,
					LogicSymbol.Like));
		}

		serviceHelper.replaceSql("#WHERESTRING#", sqlBuilder.toString());
		String result = serviceHelper.executePagedSQL(null, "YSSXDYLX");
		serviceHelper.write(result);

	}

	/**
	 * 显示表单属性列表
	 * 
	 * @param request
	 * @param response
	 */
	public void listBdSxdy(HttpServletRequest request,
			HttpServletResponse response) {
		StringBuilder sqlBuilder = new StringBuilder();
		// No database-type branch here, so the same named query is used on every database.
		ServiceHelper serviceHelper = new ServiceHelper(request, response, this
				.getClass(), "QUERY_BDSXDY");

		String sxmc = request.getParameter("SXMC");
		String sxlx = request.getParameter("BDSXDYLX");

		if (StringUtils.isNotEmpty(sxmc)) {
			sqlBuilder.append(serviceHelper.bindWhereValue("SXMC", sxmc,
					LogicSymbol.Like));
		}

		if (StringUtils.isNotEmpty(sxlx)) {
			sqlBuilder.append(serviceHelper.bindWhereValue("BDSXDYLX", sxlx,
					LogicSymbol.Like));
		}

		serviceHelper.replaceSql("#WHERESTRING#", sqlBuilder.toString());
		String result = serviceHelper.executePagedSQL(null, "BDSXDYLX");
		serviceHelper.write(result);

	}

	/**
	 * 查询要素类型属性映射关系
	 * 
	 * @param request
	 * @param response
	 */
	public void listYsSxgxdy(HttpServletRequest request,HttpServletResponse response) {
		StringBuilder sqlBuilder = new StringBuilder();
		ServiceHelper serviceHelper = null;
		DynamicFormDBUtils dynamicFormDBUtils = new DynamicFormDBUtils();
		// The MySQL-specific query is chosen only when the type is neither MSSQL, Oracle nor DM,
		// compared case-insensitively; for example a type of "oracle" or "DM" falls to
		// QUERY_YSSXGXDY.
		if (!dynamicFormDBUtils.isISMSSQL()&&!dynamicFormDBUtils.getDATABASETYPE()
				.equalsIgnoreCase(DatabaseType.ORACLE.name())&&!dynamicFormDBUtils.getDATABASETYPE()
								.equalsIgnoreCase(DatabaseType.DM.name())) {
			serviceHelper = new ServiceHelper(request, response, this.getClass(), "QUERY_YSSXGXDY4MYSQL");
		} else {
			serviceHelper = new ServiceHelper(request, response, this.getClass(), "QUERY_YSSXGXDY");
		}
		String ysdylx = request.getParameter("YSDYLX");
		if (StringUtils.isNotEmpty(ysdylx)) {
			// The column carries the GXB prefix and matches with Equals, so only relations of
			// exactly this element type are returned.
			sqlBuilder.append(serviceHelper.bindWhereValue("GXB.YSDYLX",ysdylx, LogicSymbol.Equals));
		}

		serviceHelper.replaceSql("#WHERESTRING#", sqlBuilder.toString());
		// Unlike the list methods, this runs an unpaged query and writes every matching row.
		String result = serviceHelper.executeQuerySQL(null);
		serviceHelper.write(result);
	}

	/**
	 * 显示表单属性子表列表
	 * 
	 * @param request
	 * @param response
	 */
	public void listBdSxdyChilds(HttpServletRequest request,
			HttpServletResponse response) {
		StringBuilder sqlBuilder = new StringBuilder();
		ServiceHelper serviceHelper = new ServiceHelper(request, response, this
				.getClass(), "QUERY_BDSXDYZB");
		String bdsxdylx = request.getParameter("BDSXDYLX");

		if (StringUtils.isNotEmpty(bdsxdylx)) {
			// Exact match on BDSXDYLX, so only the children of that one form attribute are listed.
			sqlBuilder.append(serviceHelper.bindWhereValue("BDSXDYLX", bdsxdylx,
					LogicSymbol.Equals));
		}

		serviceHelper.replaceSql("#WHERESTRING#", sqlBuilder.toString());
		String result = serviceHelper.executeQuerySQL(null);
		serviceHelper.write(result);
	}

	/**
	 * 删除表单属性及其子表数据
	 * 
	 * @param request
	 * @param response
	 * @throws SQLException
	 */
	public void delBdSxUrl(HttpServletRequest request,
			HttpServletResponse response) throws SQLException {
		int i = 0;
		JdbcDAO dao = new JdbcDAO();
		Connection conn = dao.getConnection();
		String bdsxdylx;
		try {
			// Autocommit is turned off so that the child-table delete and the parent-table delete
			// are committed together or rolled back together.
			conn.setAutoCommit(false);
			NamedQueryHelper helper = new NamedQueryHelper(
					"DELETE FROM  T_YDZF_DTBD_BDSXDYZB WHERE BDSXDYLX = #BDSXDYLX#");
			bdsxdylx = request.getParameter("BDSXDYLX");
			// The value is bound as a string parameter. A null parameter binds SQL NULL, which
			// matches no row under "=".
			helper.bindParameter("BDSXDYLX", Types.VARCHAR, bdsxdylx);
			// Child rows are removed first and their count is discarded; only the parent delete's
			// count is kept in i.
			dao.executeSQL(conn, helper);
			helper = new NamedQueryHelper(
					"DELETE FROM  T_YDZF_DTBD_BDSXDYB WHERE BDSXDYLX = #BDSXDYLX#");
			helper.bindParameter("BDSXDYLX", Types.VARCHAR, bdsxdylx);
			i = dao.executeSQL(conn, helper);
			conn.commit();
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
			// Any failure in either delete rolls back both deletes before the exception is
			// rethrown to the caller.
			JdbcDAO.rollback(conn);
			throw e;
		} finally {
			if (null != conn) {
				conn.close();
			}
		}

		// The success JSON is written only when at least one parent row was removed; otherwise the
		// response body is left empty.
		if (i > 0) {
			BusinessLog busiLog = LoggerHelper.message("删除了序号为【" + bdsxdylx
					+ "】问答信息", "系统设置", LogOperaType.DELETE, LogClientType.WINDOW,
					this.getClass(), LogLevel.INFO);
			LoggerHelper.log(busiLog);
			try {
				response.getWriter().print("{\"result\":true}");
			} catch (IOException e) {
				LoggerUtil.error(this.getClass(), e.getMessage());
			}
		}
	}

	/**
	 * 删除表单属性子表
	 * 
	 * @param request
	 * @param response
	 */
	public void deleteAttributeChild(HttpServletRequest request,
			HttpServletResponse response) {
		JdbcDAO dao = new JdbcDAO();
		String xh = request.getParameter("XH");

		NamedQueryHelper helper = new NamedQueryHelper(
				"DELETE FROM  T_YDZF_DTBD_BDSXDYZB WHERE XH = #XH#");
		helper.bindParameter("XH", Types.VARCHAR, xh);

		// A single delete by XH; its affected-row count alone decides whether the business log
		// entry and the success JSON are produced.
		int i = dao.executeSQL(null, helper);

		if (i > 0) {
			BusinessLog busiLog = LoggerHelper.message("删除了序号为【" + xh
					+ "】问答信息", "系统设置", LogOperaType.DELETE, LogClientType.WINDOW,
					this.getClass(), LogLevel.INFO);
			LoggerHelper.log(busiLog);
			try {
				response.getWriter().print("{\"result\":true}");
			} catch (IOException e) {
				LoggerUtil.error(this.getClass(), e.getMessage());
			}
		}

	}

	/**
	 * 删除要素属性
	 * 
	 * @param request
	 * @param response
	 */
	public void delYsSxUrl(HttpServletRequest request,
			HttpServletResponse response) {
		JdbcDAO dao = new JdbcDAO();

		String yssxdylx = request.getParameter("YSSXDYLX");

		NamedQueryHelper helper = new NamedQueryHelper(
				"DELETE FROM  T_YDZF_DTBD_YSSXDYZB WHERE YSSXDYLX = #YSSXDYLX#");
		helper.bindParameter("YSSXDYLX", Types.VARCHAR, yssxdylx);
		// Unlike delBdSxUrl, no autocommit or commit handling is done around these two deletes;
		// the child delete's count is ignored and only the second delete's count decides the
		// response.
		dao.executeSQL(null, helper);
		helper = new NamedQueryHelper(
				"DELETE FROM  T_YDZF_DTBD_YSSXDYB WHERE YSSXDYLX = #YSSXDYLX#");
		helper.bindParameter("YSSXDYLX", Types.VARCHAR, yssxdylx);

		int i = dao.executeSQL(null, helper);

		if (i > 0) {
			BusinessLog busiLog = LoggerHelper.message("删除了序号为【" + yssxdylx
					+ "】问答信息", "系统设置", LogOperaType.DELETE, LogClientType.WINDOW,
					this.getClass(), LogLevel.INFO);
			LoggerHelper.log(busiLog);
			try {
				response.getWriter().print("{\"result\":true}");
			} catch (IOException e) {
				LoggerUtil.error(this.getClass(), e.getMessage());
			}
		}

	}

	/**
	 * 查询要素属性子表
	 * 
	 * @param request
	 * @param response
	 */
	public void queryyssxzb(HttpServletRequest request,
			HttpServletResponse response) {
		ServiceHelper serviceHelper = new ServiceHelper(request, response, this.getClass(), "QUERY_YSSXZB");
		String yssxdylx = request.getParameter("YSSXDYLX");
		StringBuilder sqlBuilder = new StringBuilder();
		if (StringUtils.isNotEmpty(yssxdylx)) {
			// Exact match on YSSXDYLX, and the query is unpaged.
			sqlBuilder.append(serviceHelper.bindWhereValue("YSSXDYLX",yssxdylx,LogicSymbol.Equals ));
		}

		serviceHelper.replaceSql("#WHERESTRING#", sqlBuilder.toString());
		String result = serviceHelper.executeQuerySQL(null);
		serviceHelper.write(result);

	}

	/**
	 * 删除要素类型与属性之间的关系
	 * 
	 * @param request
	 * @param response
	 */
	public void deleteYsDySx(HttpServletRequest request,HttpServletResponse response) {
		// Defaults to "1"; it becomes "0" when deleteYsGxB removes no rows, so an element type
		// with no relations also reports "0".
		String result = "{\"result\":\"1\"}";
		String ysdylx = request.getParameter("YSDYLX");

		int i = deleteYsGxB(null, ysdylx);
		if (i <= 0) {
			result = "{\"result\":\"0\"}";
		}

		// The ServiceHelper is built with a null query id and is used only to write the result.
		new ServiceHelper(request, response, this.getClass(), null).write(result);
	}

	/**
	 * 保存要素类型与属性之间的关系
	 * 
	 * @param request
	 * @param response
	 * @throws SQLException
	 */
	public void saveYsDySx(HttpServletRequest request,
			HttpServletResponse response) throws SQLException {
		DynamicFormDBUtils dynamicFormDBUtils = new DynamicFormDBUtils();
		FormBeanDAO formbeanDao = dynamicFormDBUtils.getFormBeanDao();
		// The delete and all inserts below run on this one connection, in one transaction.
		Connection conn = dynamicFormDBUtils.getJdbcdao().getConnection();
		try {
			conn.setAutoCommit(false);
			String result = "{\"result\":\"1\"}";
			String json = request.getParameter("json");
			// Expects a body such as {"YSDYLX":"A","JSON":[{"YSSXDYLX":"p1"},{"YSSXDYLX":"p2"}]};
			// for that input, every relation row of A is deleted and then two rows are inserted,
			// each with a fresh XH.
			JSONObject jsonObject = JSONObject.fromObject(json);

			String ysdylx = jsonObject.getString("YSDYLX");
			JSONArray jsonarray = jsonObject.getJSONArray("JSON");

			Map<String, String> map = new HashMap<String, String>();

			// 先删除之前的
			int m = deleteYsGxB(conn, ysdylx);
			// An empty JSON array leaves only the delete, which still commits and reports "1".
			for (int i = 0; i < jsonarray.size(); i++) {
				// The same map is reused for every element, so it is cleared before it is refilled
				// and passed to save.
				map.clear();
				JSONObject object = jsonarray.getJSONObject(i);
				map.put("XH", IDGenerator.getInstance().generate());
				map.put("YSDYLX", ysdylx);
				map.put("YSSXDYLX", object.getString("YSSXDYLX"));

				int n = formbeanDao.save(conn, "T_YDZF_DTBD_YSLXSXGXB", map);

				// Only negative counts mark failure, so a delete that removed zero rows still
				// counts as success here, unlike in deleteYsDySx.
				if (m < 0 || n < 0) {
					result = "{\"result\":\"0\"}";
				}
			}
			// The commit comes before the response is written, so a reported result reflects data
			// that has already been committed.
			conn.commit();
			conn.close();
			new ServiceHelper(request, response, this.getClass(), null)
					.write(result);

		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
			// The rollback also undoes the earlier delete, so a failed insert leaves the previous
			// relations of the element type in place.
			JdbcDAO.rollback(conn);
			throw e;
		} finally {
			if (null != conn) {
				conn.close();
			}
		}
	}

	/**
	 * 删除要素与属性关系表 T_YDZF_DTBD_YSLXSXGXB 数据
	 * 
	 * @param conn
	 * @param ysdylx
	 * @return
	 */
	public int deleteYsGxB(Connection conn, String ysdylx) {
		JdbcDAO dao = new JdbcDAO();
		NamedQueryHelper helper = new NamedQueryHelper(
				"DELETE FROM  T_YDZF_DTBD_YSLXSXGXB WHERE YSDYLX = #YSDYLX#");
		// The caller's connection is used when given, so the delete can join the caller's work.
		helper.bindParameter("YSDYLX", Types.VARCHAR, ysdylx);
		// Returns the affected-row count from executeSQL; callers treat a count of zero or less as
		// nothing removed.
		int i = dao.executeSQL(conn, helper);
		return i;
	}
}
