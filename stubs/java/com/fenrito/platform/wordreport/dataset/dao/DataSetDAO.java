/*
 * Stand-in for the word report's data set store: the dynamic service of each data set
 * (T_PLATFORM_DTFW), the data sets (T_PLATFORM_BGSJJ) and their mapping to report templates
 * (T_PLATFORM_BGMBSJJ).
 */
package com.fenrito.platform.wordreport.dataset.dao;

import com.fenrito.dynamicservice.datasource.ConnectionDB;
import com.fenrito.dynamicservice.exceptions.ServiceManagerException;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.dao.FormBeanDAO;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.helper.QueryHelper;
import com.fenrito.platform.wordreport.dataset.model.DataSetVO;
import com.fenrito.platform.wordreport.mapping.model.MappingVO;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaBeanMapDecorator;

public class DataSetDAO {
	private final FormBeanDAO dao;

	public DataSetDAO(ConnectionDB db) {
		this.dao = db.getDao();
	}

	/** dynamicserviceData, dataSetVO and, when given, mappingVO, written together. */
	public void addData(Map<String, Object> data) throws ServiceManagerException {
		Connection conn = dao.getConnection();
		try {
			conn.setAutoCommit(false);
			dao.insert(conn, "T_PLATFORM_DTFW", (Map) data.get("dynamicserviceData"));
			dao.insert(conn, "T_PLATFORM_BGSJJ", row((DataSetVO) data.get("dataSetVO")));
			MappingVO mapping = (MappingVO) data.get("mappingVO");
			if (mapping != null) {
				for (String dataSet : mapping.getMappings()) {
					Map<String, Object> row = new HashMap<String, Object>();
					row.put("XH", mapping.getId());
					row.put("MBBH", mapping.getMbbh());
					row.put("SJJXH", dataSet);
					dao.insert(conn, "T_PLATFORM_BGMBSJJ", row);
				}
			}
			conn.commit();
		} catch (Exception e) {
			JdbcDAO.rollback(conn);
			throw new ServiceManagerException("数据集保存失败", e);
		} finally {
			CloseUtils.close(conn);
		}
	}

	/** dynamicserviceData (its columns, when any), dataSetVO and mappingMap {MBBH, OLDSJJBS, SJJXH}. */
	public void updateData(Map<String, Object> data) throws ServiceManagerException {
		Connection conn = dao.getConnection();
		try {
			conn.setAutoCommit(false);
			DataSetVO dataSet = (DataSetVO) data.get("dataSetVO");
			Map<String, Object> service = new HashMap<String, Object>((Map) data.get("dynamicserviceData"));
			if (!service.isEmpty()) {
				service.put("XH", dataSet.getDtfubs());
				dao.update(conn, "T_PLATFORM_DTFW", service);
			}
			dao.update(conn, "T_PLATFORM_BGSJJ", row(dataSet));
			Map<String, Object> mapping = (Map<String, Object>) data.get("mappingMap");
			QueryHelper query = new QueryHelper("UPDATE T_PLATFORM_BGMBSJJ SET SJJXH = ? WHERE MBBH = ?"
					+ " AND SJJXH IN (SELECT XH FROM T_PLATFORM_BGSJJ WHERE BS = ?)");
			query.addParameter(mapping.get("SJJXH"));
			query.addParameter(mapping.get("MBBH"));
			query.addParameter(mapping.get("OLDSJJBS"));
			dao.executeSQL(conn, query);
			conn.commit();
		} catch (Exception e) {
			JdbcDAO.rollback(conn);
			throw new ServiceManagerException("数据集更新失败", e);
		} finally {
			CloseUtils.close(conn);
		}
	}

	/** The data sets named bs of the report template mbbh: XH, BS, MBBH, DTFUBS, ... */
	public List<Map<String, Object>> queryByMbbhAndBS(String mbbh, String bs) {
		QueryHelper query = new QueryHelper("SELECT * FROM T_PLATFORM_BGSJJ WHERE MBBH = ? AND BS = ?");
		query.addParameter(mbbh);
		query.addParameter(bs);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (DynaBean row : dao.getListValue(null, query)) {
			rows.add(new HashMap<String, Object>((Map) new DynaBeanMapDecorator(row)));
		}
		return rows;
	}

	private static Map<String, Object> row(DataSetVO dataSet) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("XH", dataSet.getXh());
		row.put("BS", dataSet.getBs());
		row.put("MBBH", dataSet.getMBBH());
		row.put("DTFUBS", dataSet.getDtfubs());
		row.put("SFYX", dataSet.getSfyx());
		row.put("CCLX", dataSet.getCclx());
		row.put("FL", dataSet.getFl());
		row.put("SJJJJ", dataSet.getSjjjj());
		return row;
	}
}
