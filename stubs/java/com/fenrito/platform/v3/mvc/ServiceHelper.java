/*
 * Stand-in for the platform's ServiceHelper: the named SQL of a class (key -> SQL in
 * <Class>.sql.xml beside the class, java.util.Properties XML), where-conditions whose values are
 * bound as parameters, paged or plain queries answered as JSON, and the reply written out.
 */
package com.fenrito.platform.v3.mvc;

import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.v3.util.LogicSymbol;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.NamedQueryHelper;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaBeanMapDecorator;

public class ServiceHelper {
	private final HttpServletRequest request;
	private final HttpServletResponse response;
	private String sql;
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public ServiceHelper(HttpServletRequest request, HttpServletResponse response, Class<?> clazz, String key) {
		this.request = request;
		this.response = response;
		if (key != null) {
			Properties named = new Properties();
			try {
				InputStream in = clazz.getResourceAsStream(clazz.getSimpleName() + ".sql.xml");
				named.loadFromXML(in);
				in.close();
			} catch (Exception e) {
				throw new PlatformException("读取" + clazz.getSimpleName() + ".sql.xml失败", e);
			}
			this.sql = named.getProperty(key);
			if (sql == null) {
				throw new PlatformException("没有名为[" + key + "]的SQL");
			}
		}
	}

	/** " AND column = value" (or LIKE %value%), the value bound as a parameter. */
	public String bindWhereValue(String column, String value, LogicSymbol symbol) {
		String name = "SH_" + values.size();
		values.put(name, symbol == LogicSymbol.Like ? "%" + value + "%" : value);
		return " AND " + column + (symbol == LogicSymbol.Like ? " LIKE #" : " = #") + name + "#";
	}

	public void replaceSql(String marker, String text) {
		sql = sql.replace(marker, text);
	}

	/** A page of the rows ordered by the column: page "pageNum" (from 1) of "pageSize" rows. */
	public String executePagedSQL(Connection conn, String sortColumn) {
		int pageNum = intParameter("pageNum", 1);
		int pageSize = intParameter("pageSize", 10);
		Number total = (Number) new JdbcDAO().getSingleRow(conn, query("SELECT COUNT(*) NUM FROM (" + sql + ") T")).get("NUM");
		String page = sql + " ORDER BY " + sortColumn + " LIMIT " + pageSize + " OFFSET " + (pageNum - 1) * pageSize;
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("total", total.longValue());
		result.put("pageNum", pageNum);
		result.put("pageSize", pageSize);
		result.put("list", rows(conn, page));
		return JsonHelper.parseObject(result);
	}

	public String executeQuerySQL(Connection conn) {
		return JsonHelper.parseObject(rows(conn, sql));
	}

	public void write(String text) {
		response.setContentType("application/json;charset=UTF-8");
		try {
			response.getWriter().print(text);
		} catch (IOException e) {
			throw new PlatformException(e.getMessage(), e);
		}
	}

	private int intParameter(String name, int defaultValue) {
		String value = request.getParameter(name);
		return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value);
	}

	private List<Map<String, Object>> rows(Connection conn, String text) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (DynaBean row : new JdbcDAO().getListValue(conn, query(text))) {
			rows.add(new LinkedHashMap<String, Object>((Map) new DynaBeanMapDecorator(row)));
		}
		return rows;
	}

	private NamedQueryHelper query(String text) {
		NamedQueryHelper query = new NamedQueryHelper(text);
		for (Map.Entry<String, Object> e : values.entrySet()) {
			query.bindParameter(e.getKey(), Types.VARCHAR, e.getValue());
		}
		return query;
	}
}
