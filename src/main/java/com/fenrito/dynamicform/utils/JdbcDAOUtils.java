/*
 * Reads a CLOB column as a string over the connection inherited from JdbcDAO, and copies a
 * DynaBean's properties into a map. getClob2String runs a bound named query and passes the
 * column's value to ClobToString, which drains the character stream one char at a time.
 */
package com.fenrito.dynamicform.utils;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.helper.NamedQueryHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;

/**
 * 将CLOB转换成String
 * 
 *
 */
public class JdbcDAOUtils extends JdbcDAO {
	/**
	 * clob字段转String
	 * @param fildName
	 * @param qHelper
	 * @return
	 * @throws SQLException
	 */
	public String getClob2String(String fildName, NamedQueryHelper qHelper)
			throws SQLException {
		String str = "";
		Connection conn = this.getConnection();
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement(qHelper.getSql());
			qHelper.bind(stmt);
			rs = stmt.executeQuery();
			// When several rows come back, each overwrites str, so the last row's value is
			// returned. With no rows the result stays "".
			while (rs.next()) {
				Clob clob = (Clob) rs.getObject(fildName);
				str = this.ClobToString(clob);
			}
		} catch (SQLException e) {
			// Read errors are logged, not rethrown, so the caller gets "" or a value from an
			// earlier row. A SQLException thrown by the close calls in finally still escapes.
			LoggerUtil.error(this.getClass(), "clob 转String 出错！"
					+ e.getMessage());
		} catch (IOException e) {
			LoggerUtil.error(this.getClass(), "clob 转String 出错！"
					+ e.getMessage());
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			conn.close();
		}

		return str;
	}

	public static String ClobToString(Clob clob) throws SQLException,
			IOException {
		String reString = "";
		Reader is = clob.getCharacterStream();
		BufferedReader br = new BufferedReader(is);
		int c = br.read();
		StringBuffer sb = new StringBuffer();
		while (c != -1) {
			sb.append((char) c);
			c = br.read();
		}
		reString = sb.toString();
		return reString;
	}
	
	/**
	 * Returns null for a null bean. Names are folded to one case, so "Name" and "NAME" with
	 * isLowerCase true both map to "name", and the later property in order wins.
	 */
	public static Map<String, Object> convertBeanToMap(DynaBean bean, boolean isLowerCase) {
        Map<String, Object> map = null;
        if (bean != null) {
            map = new HashMap<String, Object>();
            DynaProperty[] properties = bean.getDynaClass().getDynaProperties();
            if (properties != null) {
                for (DynaProperty property : properties) {
                	if(isLowerCase){
                		map.put(property.getName().toLowerCase(), bean.get(property.getName()));
                	}else{
                		map.put(property.getName().toUpperCase(), bean.get(property.getName()));
                	}
                }
            }
        }
        return map;
    }
}
