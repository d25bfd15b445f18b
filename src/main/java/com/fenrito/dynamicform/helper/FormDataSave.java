/*
 * Saves a submitted dynamic-form JSON payload in one transaction. save turns off auto-commit,
 * writes a summary row for the record, then writes the form's own table row, and commits only
 * after both succeed. saveDtbdTable copies the JSON keys that match real column names. Any other
 * key whose value parses as a JSON array is treated as a child table: its earlier rows for the
 * record are deleted first, then each element is inserted, and nested arrays are handled by
 * recursion. The inherited form, recordId and clientType must be set before save runs.
 */
package com.fenrito.dynamicform.helper;

import com.fenrito.dynamicform.utils.DynamicFormDBUtils;
import com.fenrito.dynamicform.utils.DynamicHelperBuilder;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.dynamicform.ds.Entity;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.FormBeanDAO;
import com.fenrito.platform.v3.util.dao.IQueryHelper;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.ActionHelper;
import com.fenrito.platform.v3.util.helper.NamedQueryHelper;
import com.fenrito.platform.v3.util.helper.QueryHelper;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

import org.apache.commons.beanutils.DynaBean;

/**
 * 动态表单数据保存业务帮助类
 */
public class FormDataSave extends AbstractFormHelper {
	
	// 公共数据源操作对象
	public FormBeanDAO formBeanDAO;

	/**
	 * The DAO is taken from the default data source.
	 */
	public FormDataSave() {
		formBeanDAO = new DynamicFormDBUtils().getFormBeanDao();
	}
	
	/**
	 * The DAO is bound to the named data source.
	 */
	public FormDataSave(String dataSource) {
		formBeanDAO = new DynamicFormDBUtils().getFormBeanDao(dataSource);
	}
	
	/**
	 * An empty payload commits nothing and still returns 1. Any parse or save failure is logged
	 * and rethrown as a PlatformException.
	 */
	public int save(String jsonObject) {
		if (null == this.form) {
			throw new NullPointerException("form \u4e3a\u7a7a......");
		}
		int n = 1;
		Connection conn = formBeanDAO.getConnection();
		try {
			// Auto-commit is off so that the summary row and the table rows commit together at the
			// commit below, or not at all.
			conn.setAutoCommit(false);
			if (StringUtils.isNotEmpty(jsonObject)) {
				JSONObject json = JSONObject.fromObject(jsonObject);
				if (null != json) {
					
					//保存对应的主表信息
					this.saveDtbdZb(conn, json);
					
					// 保存数据表数据
					saveDtbdTable(conn, json);
				}
			}
			conn.commit();
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
			n = 0;
			throw new PlatformException("json\u6570\u636e\u683c\u5f0f\u8f6c\u6362\u62a5\u9519\u8bf7\u68c0\u67e5\u63d0\u4ea4\u7684\u6570\u636e\u662f\u5426\u5305\u542b\u7279\u6b8a\u5b57\u7b26..");
		} finally {
			// Runs whether the save succeeded or threw.
			CloseUtils.close(conn);
		}
		return n;
	}

	/**
	 * 
	 * 描述 数据保存
	 * 
	 * @param conn
	 * @param recordInfo
	 * @return
	 * @throws Exception
	 */
	public int saveJbxx(Connection conn, JSONObject recordInfo) throws Exception {
		// Builds one basic-info row from the record JSON. Absent keys become empty strings, except
		// the batch number, which falls back to the record id, and the check time, which falls
		// back to the current date.
		int i = 1;
		Entity formDatamap = new Entity();
		formDatamap.put("XH", this.getRecordId());
		formDatamap.put("XCZFBH", recordInfo.containsKey("batch_id") ? recordInfo.getString("batch_id") : this.getRecordId());
		formDatamap.put("SJWCJCSJ", recordInfo.containsKey("jcsj") ? recordInfo.getString("jcsj") : new Date());
		formDatamap.put("WRYBH", recordInfo.containsKey("wrybh") ? recordInfo.getString("wrybh") : "");
		formDatamap.put("JCR", recordInfo.containsKey("jcr") ? recordInfo.getString("jcr") : "");
		formDatamap.put("JCRBH", recordInfo.containsKey("jcrbh") ? recordInfo.getString("jcrbh") : "");
		formDatamap.put("JCRBM", recordInfo.containsKey("jcrbm") ? recordInfo.getString("jcrbm") : "");
		formDatamap.put("RWBH", recordInfo.containsKey("task_id") ? recordInfo.getString("task_id") : "");
		formDatamap.put("WRYMC", recordInfo.containsKey("wrymc") ? recordInfo.getString("wrymc") : "");
		
		i = this.formBeanDAO.save(conn, "T_YDZF_XCZF_JBXX", formDatamap);
		return i;
	}

	/**
	 * 移动端保存主表信息
	 * 
	 * @param conn
	 * @param recordInfo
	 * @return
	 * @throws Exception
	 */
	public int saveDtbdZb(Connection conn, JSONObject recordInfo) throws Exception {
		// The form's own fields sit under a key named after its table. When that key is absent,
		// formData is null and an empty string is stored.
		JSONObject formData = (JSONObject) recordInfo.get(this.form.getFormTable());
		Map<String,String> formDatamap = new HashMap<String, String>();
		int i = 1;
		String mbbh = recordInfo.containsKey("template_id") ? recordInfo.getString("template_id") : "";
        // The key joins the record id and the template id with "@". For example, record "R1" with
        // template "T9" gives "R1@T9"; with no template_id it gives "R1@".
        formDatamap.put("XH", this.getRecordId()+"@"+mbbh);
        formDatamap.put("RECORDERID", this.getRecordId());
		formDatamap.put("JCJLXH", recordInfo.containsKey("batch_id") ? recordInfo.getString("batch_id") : this.getRecordId());
		formDatamap.put("MBBH", mbbh);
		formDatamap.put("WRYBH", recordInfo.containsKey("wrybh") ? recordInfo.getString("wrybh") : "");
		formDatamap.put("JCR", recordInfo.containsKey("jcr") ? recordInfo.getString("jcr") : "");
		formDatamap.put("JCRBH", recordInfo.containsKey("jcrbh") ? recordInfo.getString("jcrbh") : "");
		formDatamap.put("formData", (formData == null ? "" : formData.toString()));
		formDatamap.put("CLIENTTYPE", clientType);
		formDatamap.put("JD", recordInfo.containsKey("longitude") ? recordInfo.getString("longitude") : "");
		formDatamap.put("WD", recordInfo.containsKey("latitude") ? recordInfo.getString("latitude") : "");
		formDatamap.put("BWBH", recordInfo.containsKey("BWBH") ? recordInfo.getString("BWBH") : "");
		i = this.formBeanDAO.save(conn, "T_YDZF_DTBD_SXJCJG", formDatamap);
		return i;

	}

	/**
	 * 
	 * 描述 移动端数据保存
	 * 
	 * @param conn
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public int saveDtbdTable(Connection conn, JSONObject json) throws Exception {
		//获取主表
		String table = this.form.getFormTable();
		// A table name must be configured before anything is written.
		if (StringUtils.isEmpty(table)) {
			throw new PlatformException("\u8868\u5355\u56fa\u6001\u8868\u6ca1\u6709\u914d\u7f6e....");
		}
		JSONObject formData = (JSONObject) json.get(table);
		//保存前先删除子表的重复记录
		try {
			// Clears earlier child rows so a resubmission does not duplicate them. A failure here
			// is only logged, and the save goes on.
			this.deleteRepeatData(formData, conn);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
		}
		int i = 1;
		Map<String,Object> formDatamap = new HashMap<String, Object>();
		IFormPhysicalTableHelper helper = DynamicHelperBuilder.getHelper(this.form.getDataSource());
		// The map's keys are upper-case column names and its values are the real column names. For
		// example, "XM" maps to "xm".
		List<String> cloums = helper.getTableCloums(table, conn);
		Map<String, String> cloumMap = new HashMap<String, String>();
		if (CollectionUtils.isNotEmpty(cloums)) {
			for (String col : cloums) {
				if (StringUtils.isNotEmpty(col)) {
					String COL = col.toUpperCase();
					cloumMap.put(COL, col);
				}
			}
		}
		
		// 主表数据保存
		if (StringUtils.isNotEmpty(table) && null != cloums && !cloums.isEmpty()) {
			// The first pass copies every value whose key is a column. The lookup uses the JSON
			// key unchanged, so key "XM" matches column "xm" but key "xm" does not.
			Iterator<String> iter = formData.keys();
			while (iter.hasNext()) {
				String key = iter.next(); //键值
				String value = formData.containsKey(key) ? formData.getString(key) : "";
				if (cloumMap.containsKey(key)) {
					formDatamap.put(cloumMap.get(key), value);
				}
			}
			// 主动增加主键字段
			formDatamap.put(this.form.getFormTablePrimaryKey(), this.getRecordId());
			// 传模板表的关联字段
			formDatamap.put(this.form.getAssociatedCloum(), json.containsKey("batch_id") ? json.getString("batch_id") : "");
			// XGR holds the user's shared name, or the user's id when this setting reads "true" in
			// any letter case.
			String idUserId = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.dynamicForm.idUserId", "false");
			String userName = ActionHelper.getShareName();
			if (Boolean.valueOf(idUserId)) {
				userName = ActionHelper.getShareId();
			}
			formDatamap.put("XGR", userName);
			formDatamap.put("XGSJ", new Date());
			//主表数据保存
			i = this.formBeanDAO.save(conn, table, formDatamap);
			
			// 子表数据保存
			
			Iterator<String> nextValue = formData.keys();
			// The second pass treats each non-column key whose value tokenizes as a JSON array as
			// a child table named by the key. The rows saved there are added to i.
			while (nextValue.hasNext()) {
				String key = nextValue.next(); //键值
				String value = formData.containsKey(key) ? formData.getString(key) : ""; // 要保存的数据
				Object jsonobj = "";
				try {
					// A value that is not valid JSON falls back to the raw string and is never
					// taken as a child table.
					jsonobj = new JSONTokener(value).nextValue();
				} catch (Exception e) {
					jsonobj = value;
				}
				if (jsonobj instanceof JSONArray) {
					if(!cloumMap.containsKey(key)){
						String foreignerKey = this.form.getChildTableForeignKey(key);
						i += this.saveDtbdChildTable(conn, foreignerKey, this.getRecordId(), key, JSONArray.fromObject(value));
					}
				}
			}
		}
		return i;
	}
	
	/**
	 * 保存子表数据前删除重复记录
	 * @param formData
	 * @param conn
	 * @throws Exception 
	 */
	public void deleteRepeatData(JSONObject formData, Connection conn) throws Exception {
		// Every DELETE runs on the caller's connection, so it is part of the same transaction as
		// the inserts that follow.
		JdbcDAO dao = new JdbcDAO();
		List<String> sqls = this.buildDeleteChildTableSqls(formData);
		for (String sqlt : sqls) {
			if (StringUtils.isNotBlank(sqlt)) {
				NamedQueryHelper deleteHelper = new NamedQueryHelper(sqlt);
				dao.executeSQL(conn, deleteHelper);
			}
		}
	}

	/**
	 * Ends each DELETE with ";". For example, two child tables give "DELETE ...;DELETE ...;".
	 * Returns null for null input and an empty string when there are no statements.
	 */
	public String getDeleteChildTableSql(JSONObject formData) {
		if (null == formData) {
			return null ;
		}
		StringBuffer buffer = new StringBuffer();
		for (String sqlt : this.buildDeleteChildTableSqls(formData)) {
			buffer.append(sqlt).append(";");
		}
		return buffer.toString();
	}

	private String quoteRecordId() {
		// Doubles single quotes so the record id can sit inside an SQL literal. For example, O'B
		// becomes O''B.
		return String.valueOf(this.recordId).replace("'", "''");
	}

	/**
	 * Produces one DELETE per array-valued key, filtered by that child table's configured foreign
	 * key equal to the record id.
	 */
	private List<String> buildDeleteChildTableSqls(JSONObject formData) {
		List<String> sqls = new ArrayList<String>();
		if (null == formData) {
			return sqls;
		}
		Iterator<String> iter = formData.keys();
		while (iter.hasNext()) {
			String key = iter.next(); //键值
			String value = formData.containsKey(key) ? formData.getString(key) : "";
			Object jsonobj = "";
			try {
				jsonobj = new JSONTokener(value).nextValue();
			} catch (Exception e) {
				jsonobj = value;
			}
			if (jsonobj instanceof JSONArray ) {
				// An array whose raw text contains "checked":true is skipped, so its existing rows
				// are kept.
				if (value.contains("\"checked\":true")) {
					continue;
				}
				String foreignerKey = this.form.getChildTableForeignKey(key);
				// A key with no configured foreign key produces no statement.
				if (StringUtils.isNotEmpty(foreignerKey)) {
					sqls.add("DELETE FROM " + key + " WHERE " + foreignerKey + " = '" + this.quoteRecordId() + "'");
				}
			}
		}
		return sqls;
	}

	/**
	 * Each element is cast to JSONObject. For every array-valued key it appends a DELETE keyed on
	 * RECORDERID and then recurses into that array. The statements are joined with no separator.
	 */
	public String getChildSqls(JSONArray jsonArray) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonObject = (JSONObject) jsonArray.get(i);
			Iterator<String> iter = jsonObject.keys();
			while (iter.hasNext()) {
				String key = iter.next(); //键值
				String value = jsonObject.containsKey(key)?jsonObject.getString(key):"";
				Object jsonobj = "";
				try {
					jsonobj = new JSONTokener(value).nextValue();
				} catch (Exception e) {
					jsonobj = value;
				}
				if (jsonobj instanceof JSONArray) { 
					buffer.append("DELETE FROM " + key + " WHERE RECORDERID = '" + this.quoteRecordId() + "'");
					buffer.append(this.getChildSqls(JSONArray.fromObject(value)));
				}
			}
		}
		return buffer.toString();
	}

	 /**
	  * 描述  子表数据保存
	  * @param conn 数据库连接
	  * @param foreignerKey 子表与主表的关联字段
	  * @param foreignerKeyValue 子表与主表关联字段的值
	  * @param table 子表表名
	  * @param jsonarray 要保存的子表数据
	  * @return
	  * @throws Exception
	  */
	public int saveDtbdChildTable(Connection conn, String foreignerKey, String foreignerKeyValue, String table, 
			JSONArray jsonarray) throws Exception {
		// Starts at 1 and adds each row's save result. For example, two rows that each return 1
		// give 3.
		int n = 1;
		Map<String, Object> formDatamap = new HashMap<String, Object>();
		IFormPhysicalTableHelper helper = DynamicHelperBuilder.getHelper(this.form.getDataSource());
		List<String> cloums = helper.getTableCloums(table, conn);
		if (StringUtils.isNotEmpty(table) && null != cloums && !cloums.isEmpty()) {
			for (int i = 0; i < jsonarray.size(); i++) {
				// The same map is reused for every element, so it is cleared first.
				formDatamap.clear();
				JSONObject jsonObj = (JSONObject) jsonarray.get(i);
				// An existing XH is kept; otherwise a new id is generated. Nested arrays use this
				// xh as their parent key value.
				String xh = jsonObj.containsKey("XH") ? jsonObj.getString("XH") : Toolkit.getID();
				formDatamap.put(this.form.getChildTablePriMaryKey(table), xh);
				// This value is overwritten below, after the JSON fields are copied, so a JSON
				// field with the foreign key's name cannot change it.
				formDatamap.put(foreignerKey, recordId);
				Iterator<String> iter = jsonObj.keys();
				while (iter.hasNext()) {
					String key = iter.next(); //键值
					String value = jsonObj.containsKey(key)?jsonObj.getString(key):"";
					Object obj = "";
					try {
						obj = new JSONTokener(value).nextValue();
					} catch (Exception e) {
						obj = value;
					}
					// A nested array recurses with the same foreign-key column and this row's xh.
					// Its count is not added to n.
					if (obj instanceof JSONArray) {
						// 递归入口
						this.saveDtbdChildTable(conn, foreignerKey, xh, key, JSONArray.fromObject(value));
					} else {
						// Unlike the main table, this match is exact and case-sensitive against
						// the column list.
						if (cloums.contains(key)) {
							formDatamap.put(key, value);
						}
					}
				}
				formDatamap.put(foreignerKey, foreignerKeyValue);
				
				// Uses the same name-or-id rule for XGR as the main table.
				String idUserId = Toolkit.getConfigValue(
						"bd.sys.platform.config.systemConfig.dynamicForm.idUserId", "false");
				String userName = ActionHelper.getShareName();
				if (Boolean.valueOf(idUserId)) {
					userName = ActionHelper.getShareId();
				}
				formDatamap.put("XGR", userName);
				formDatamap.put("XGSJ", new Date());
				n += this.formBeanDAO.save(conn, table, formDatamap);
			}
		}
		return n;
	}

	@Override
	public String getHelper() {
		return null;
	}

	/**
	 * 查找当前步骤
	 * @param workflowId
	 * @param userId
	 * @param conn
	 * @return
	 */
	public Map<String, Object> findDqbz(final String workflowId, final String userId, Connection conn) {
		// Returns a map holding only BZBH when a row is found, and an empty map otherwise.
		Map<String, Object> data = new HashMap<String, Object>();
		try {
			StringBuffer sql = new StringBuffer(" SELECT BZBH, ")
					.append("LCSLBH, ")
					.append("BZDYBH, ")
					.append("CLR, ")
					.append("SFZB, ")
					.append("KSSJ, ")
					.append("JSSJ, ")
					.append("FZBH, ")
					.append("SFZBH, ")
					.append("DQZT, ")
					.append("QX, ")
					.append("CJR, ")
					.append("XGR, ")
					.append("XGSJ, ").append("BBH, ")
					.append("WORKDAY, ").append("BLBM ")
					.append(" FROM T_WORKFLOW_DQBZ ")
					.append(" WHERE SFZB != 'READER'");
			// When either argument is empty, the query is not narrowed to a workflow or a user.
			if (StringUtils.isNotEmpty(workflowId) && StringUtils.isNotEmpty(userId)) {
				// 转义单引号
				sql.append(" AND LCSLBH = '").append(workflowId.replace("'", "''")).append("'")
					 .append(" AND CLR = '").append(userId.replace("'", "''")).append("'");
			}
			IQueryHelper queryHelper = new QueryHelper(sql.toString());
			JdbcDAO dao = new JdbcDAO();
			DynaBean singleRow = dao.getSingleRow(conn, queryHelper);
			if (singleRow != null) {
				data.put("BZBH", BeanUtils.getString(singleRow, "BZBH")); // 步骤编号
			}
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
			// Any query error is logged and wrapped in a PlatformException.
			throw new PlatformException("\u52a8\u6001\u8868\u5355\u53d1\u8d77\u6d41\u7a0b\u83b7\u53d6\u5f53\u524d\u6b65\u9aa4\u5f02\u5e38");
		}
		return data;
	}
}
