/*
 * Generates and runs MySQL DDL that creates a dynamic form's physical table, the child tables of
 * its extended element groups, and ALTER TABLE ... COMMENT statements that label tables and
 * columns. createTableIfNotExists drives the work: it needs form set and turns off auto-commit. It
 * then creates the main table through createTable, using getTableSql and
 * getTableMS_DescriptionSql. Next it fills childSqls with getChildsSql and lets createChildTable
 * fill childMsSqls and run each child's CREATE plus comments, before one commit. Columns come from
 * element attribute values flagged as columns: non-extended groups are flattened into the owning
 * table, while extended groups with an extend table get a table of their own. getTableCloums reads
 * INFORMATION_SCHEMA and records the commented columns of each table in tableMSCloums and
 * tableMSCloumsValue.
 */
package com.fenrito.dynamicform.helper;

import com.fenrito.dynamicform.entity.Element;
import com.fenrito.dynamicform.entity.ElementAttributeValue;
import com.fenrito.dynamicform.entity.ElementFactory;
import com.fenrito.dynamicform.entity.ElementGroup;
import com.fenrito.dynamicform.entity.ElementType;
import com.fenrito.dynamicform.entity.Form;
import com.fenrito.dynamicform.entity.FormFactory;
import com.fenrito.dynamicform.utils.DynamicFormDBUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.NamedQueryHelper;
import com.fenrito.platform.v3.util.helper.QueryHelper;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;

/**
 * 生成表单的物理表辅助类
 * 
 */
public class FormPhysicalTableHelper4MYSQL extends AbstractFormPhysicalTableHelper {
	/**
	 * The form whose tables are built; it must be set before createTableIfNotExists, which throws
	 * when it is null, while getChildsSql, getMSChildsSql and getGtMsCloum read it without a null
	 * check.
	 */
	public Form form;
	/**
	 * 子表SQL
	 */
	public Map<String, String> childSqls = new HashMap<String, String>();
	/**
	 * 表描述信息
	 */
	public Map<String, String> childMsSqls = new HashMap<String, String>();

	/**
	 * Per table, the comment text of each commented column, filled by getTableCloums; entry i
	 * pairs with entry i of tableMSCloums because both lists grow under the same non-empty-comment
	 * test.
	 */
	@Override
	public Map<String, List<String>> getTableMSCloumsValue() {
		return tableMSCloumsValue;
	}

	@Override
	public void setTableMSCloumsValue(Map<String, List<String>> tableMSCloumsValue) {
		this.tableMSCloumsValue = tableMSCloumsValue;
	}

	// 表与列
	public Map<String, List<String>> tableMSCloumsValue = new HashMap<String, List<String>>();

	/**
	 * Per table, the names of the columns whose comment is non-empty, filled by getTableCloums in
	 * column-name order.
	 */
	@Override
	public Map<String, List<String>> getTableMSCloums() {
		return tableMSCloums;
	}

	@Override
	public void setTableMSCloums(Map<String, List<String>> tableMSCloums) {
		this.tableMSCloums = tableMSCloums;
	}

	// 表与列
	public Map<String, List<String>> tableMSCloums = new HashMap<String, List<String>>();

	/*
	 * 日志类
	 */
	public static Logger logger = Logger.getLogger(FormPhysicalTableHelper4MYSQL.class);

	/**
	 * Returns true without touching the database when isModifyDBStructure says the structure must
	 * not change. Otherwise it returns false without committing if a child table failed, and true
	 * after the single commit when everything ran.
	 */
	@Override
	public boolean createTableIfNotExists(Connection connection) throws PlatformException {
		boolean flag = false;
		if (null == this.form) {
			throw new PlatformException("form 对象为空！！");
		}
		if (!this.isModifyDBStructure(form)) {
			return true;
		}
		try {
			// Auto-commit stays off for the rest of the run; the only commit in this method comes
			// after both the main and the child tables were handled.
			connection.setAutoCommit(false);
			// The main table is created only when absent, but child tables are still checked when
			// it already exists, so adding an extended group to an existing form creates just the
			// new child table.
			if (!FormFactory.getInstance().isExistTable(form.getFormTable(), this.form, connection)) {
				int i = this.createTable(connection);
				if (i == 0) {
					return flag;
				}
			}
			// Fills childSqls before createChildTable reads it; an empty map means the form has no
			// extended group with an extend table, and the child step is skipped.
			this.getChildsSql();
			if (null != this.childSqls && !this.childSqls.isEmpty()) {
				int m = this.createChildTable(connection);
				// createChildTable returns 0 when any child statement failed; returning here
				// leaves the work uncommitted.
				if (m == 0) {
					return flag;
				}
			}
			connection.commit();
			flag = true;
		} catch (Exception e) {
			// 输出日志
			LoggerUtil.error(this.getClass(), e.getMessage());
			// 抛出异常
			flag = false;
			// Any failure, including one rethrown by createTable, reaches the caller as a
			// PlatformException carrying the original message.
			throw new PlatformException("检查创建物理表失败！！！" + e.getMessage());
		}
		return flag;
	}

	/**
	 * Returns 1 when the table SQL was empty or ran together with its comments; on failure it
	 * rolls back and rethrows, so callers see an exception rather than 0.
	 */
	@Override
	public int createTable(Connection connection) throws Exception {
		String sqltable = this.getTableSql();
		int i = 0;
		this.getDynamicFormDBUtils().getJdbcdao();
		try {
			if (StringUtils.isNotEmpty(sqltable)) {
				this.executeTable(connection, sqltable);
				// Comment statements run only after CREATE TABLE succeeded, because each ALTER
				// TABLE ... MODIFY COLUMN needs the table and its column to exist.
				String descriptionSql = this.getTableMS_DescriptionSql();
				if (StringUtils.isNotEmpty(descriptionSql)) {
					connection.setAutoCommit(false);
					// The description SQL holds many ';'-terminated ALTER statements; each
					// non-blank piece returned by the inherited splitStatements is run on its own.
					List<String> comments = splitStatements(descriptionSql);
					for (String comment : comments) {
						if (StringUtils.isNotBlank(comment)) {
							this.executeTable(connection, comment);
						}
					}
				}
			}
			i = 1;
		} catch (Exception e) {
			i = 0;
			// 回滚
			JdbcDAO.rollback(connection);
			// 输出日志
			LoggerUtil.error(this.getClass(), e.getMessage());
			// 抛出异常
			throw new Exception(e);
		}
		return i;
	}

	/**
	 * Starts at 1 and drops to 0 when a child fails, but the loop keeps going, so later child
	 * tables are still attempted after a rollback.
	 */
	@Override
	public int createChildTable(Connection connection) throws Exception {
		int i = 1;
		this.getDynamicFormDBUtils().getJdbcdao();
		// Fills childMsSqls, whose keys are the child table name plus "_ms", matching the lookup
		// below.
		this.getMSChildsSql();
		for (String s : this.childSqls.keySet()) {
			String childsql = this.childSqls.get(s);
			// Skips tables that already exist and tables whose getChildTableSql result is empty,
			// which covers both an existing table and a group that yields no columns.
			if (!FormFactory.getInstance().isExistTable(s, null, connection) && StringUtils.isNotEmpty(childsql)) {
				String childsql4ms = this.childMsSqls.get(s + "_ms");
				StringBuffer buffersql = new StringBuffer();
				// getChildTableSql ends its CREATE with ";", so appending the comment SQL gives
				// text like "CREATE TABLE T_SUB ( ... ); ALTER TABLE T_SUB COMMENT = 'Items';",
				// which executeTable splits into separate statements.
				buffersql.append(childsql);
				if (StringUtils.isNotEmpty(childsql4ms)) {
					buffersql.append(childsql4ms);
				}
				try {
					this.executeTable(connection, buffersql.toString());
				} catch (Exception e) {
					i = 0;
					// 回滚
					JdbcDAO.rollback(connection);
					// 输出日志
					LoggerUtil.error(this.getClass(), e.getMessage());
				}
			}
		}
		return i;
	}

	/**
	 * Runs SQL on the given connection with the DAO from getDynamicFormDBUtils: text containing
	 * ';' is split and its non-blank parts are executed in order, and anything else is executed as
	 * one statement.
	 */
	@Override
	public void executeTable(Connection connection, String sql) throws Exception {
		DynamicFormDBUtils utils = this.getDynamicFormDBUtils();
		JdbcDAO jdbcdao = utils.getJdbcdao();
		if(sql.indexOf(';')>=0){
			List<String> comments =splitStatements(sql);
			for (String comment : comments) {
				if (StringUtils.isNotBlank(comment)) {
					QueryHelper query = new QueryHelper(comment);
					jdbcdao.executeSQL(connection, query);
				}
			}
		}else{
			QueryHelper query = new QueryHelper(sql);
			jdbcdao.executeSQL(connection, query);
		}
		
	}

	/**
	 * 转义SQL字符串常量中的反斜杠和单引号
	 */
	private static String escapeLiteral(String value) {
		// Doubles each backslash and each single quote so the text stays inside a MySQL quoted
		// literal, e.g. it's a\b becomes it''s a\\b; null stays null, which StringBuffer.append
		// then writes as the word null.
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * 元素对应的MySQL字段类型，允许输入类型为INTEGER的文本元素取INTEGER
	 */
	private static String getMysqlDataType(Element element) {
		// Uses the same TEXT_ELEMENT-to-INTEGER rule as getElementCloumSql. MODIFY COLUMN restates
		// the column type in MySQL, so this makes it repeat the type the column was created with.
		String elementType = element.getElementType().toString();
		return DataColumType.getMysqlDataType("TEXT_ELEMENT".equalsIgnoreCase(elementType)
				&& "INTEGER".equalsIgnoreCase(element.getAttributeValue("YSSJLX")) ? "INTEGER" : elementType);
	}

	/**
	 * Returns "" when the form has no elements, has no table name, or has no element that yields a
	 * column; createTable then runs nothing.
	 */
	@Override
	public String getTableSql() throws Exception {
		StringBuffer buffer = new StringBuffer();
		if (null == this.form || null == this.form.getElements() || this.form.getElements().isEmpty()) {
			logger.info("该表单没有设置元素信息...");
			return "";
		}
		if (StringUtils.isEmpty(form.getFormTable())) {
			logger.info("该表单没有设置物理表名...");
			return "";
		}

		buffer.append("CREATE TABLE " + form.getFormTable().trim() + " ( ");
		// Uses the form's own primary key column name when one is set, else Constants.PRIMARY_KEY.
		if (StringUtils.isNotEmpty(form.getFormTablePrimaryKey())) {
			buffer.append(this.form.getFormTablePrimaryKey());
		} else {
			buffer.append("  ").append(Constants.PRIMARY_KEY).append("  ");
		}
		if (null != form && null != form.getElements() && !form.getElements().isEmpty()) {
			// Fixed columns that every form table gets: key, creator, creation time, modifier,
			// modification time and ORGID; getGtMsCloum writes a comment for each of them.
			buffer.append(" VARCHAR(100) NOT NULL PRIMARY KEY, CJSJ DATETIME ,CJR VARCHAR(100),XGSJ DATETIME,XGR  VARCHAR(100),ORGID VARCHAR(100),");
			// The optional associated column, which getGtMsCloum also labels, but only for the
			// main table.
			if (StringUtils.isNotEmpty(this.form.getAssociatedCloum())) {
				buffer.append(this.form.getAssociatedCloum());
				buffer.append(" VARCHAR(100),");
			}
			StringBuffer bufferCloum = new StringBuffer();
			for (Element element : this.form.getElements()) {
				if (null == element) {
					continue;
				}
				// Groups that are not extended and have no extend table are flattened into this
				// table's columns; extended groups are left to getChildsSql and become child
				// tables.
				if (element.getElementType().equals(ElementType.GROUP_ELEMENT)) {
					ElementGroup group = ElementFactory.getInstance().getElementGroup(element.getElementId());
					if (null != group && !group.isExtend() && StringUtils.isEmpty(group.getExtendTable())) {
						bufferCloum.append(this.getGroupCloumSql(element));
					}
				} else {
					bufferCloum.append(this.getElementCloumSql(element));
				}
			}
			// 列信息为空
			if(StringUtils.isEmpty(bufferCloum.toString())){
				return "";
			}
			buffer.append(bufferCloum.toString());
		}
		
		// Every column fragment ends with ", ", so the last two characters are cut before closing,
		// e.g. "... ORGID VARCHAR(100),NAME TYPE, " becomes "... ORGID VARCHAR(100),NAME TYPE )";
		// the main table SQL gets no trailing ';'.
		return buffer.toString().substring(0, buffer.toString().length() - 2) + " )";
	}

	/**
	 * Builds the main table's comment SQL in this order: the table comment from the form name, the
	 * fixed column comments, then one MODIFY COLUMN per element column, including those of
	 * flattened groups. Returns "" when the table name is empty or there are no elements.
	 */
	@Override
	public String getTableMS_DescriptionSql() throws Exception {
		StringBuffer buffer = new StringBuffer();
		if (null != this.form && StringUtils.isEmpty(form.getFormTable())) {
			logger.info("该表单没有设置物理表名...");
			return "";
		}
		if (null != this.form && null != this.form.getElements() && !this.form.getElements().isEmpty()) {
			buffer.append(this.getFormAddMS_DescriptionSql(this.form.getFormTable(), form.getFormName()));
			buffer.append(this.getGtMsCloum(this.form.getFormTable()));
			for (Element element : this.form.getElements()) {
				if (null == element) {
					continue;
				}
				if (element.getElementType().equals(ElementType.GROUP_ELEMENT)) {
					ElementGroup group = ElementFactory.getInstance().getElementGroup(element.getElementId());
					if (null != group && !group.isExtend() && StringUtils.isEmpty(group.getExtendTable())) {
						buffer.append(this.getElementMS_DescriptionGroupSql(element, this.form.getFormTable()));
					}
				} else {
					// 表列描述
					// 元素描述
					String ysmc = element.getAttributeValue("YSMC");
					// 元素属性
					Map<String, ElementAttributeValue> attrs = element.getElementAttributeValueMap();
					if (null != attrs) {
						for (String key : attrs.keySet()) {
							ElementAttributeValue elementAttributeValue = attrs.get(key);
							if (!elementAttributeValue.isColumn()) {
								continue;
							}
							String column = elementAttributeValue.getValue();
							if (StringUtils.isNotEmpty(column)) {
								// getElementMS_DescriptionCloumSql returns "" when YSMC is empty,
								// so such columns stay uncommented.
								buffer.append(this.getElementMS_DescriptionCloumSql(ysmc, this.form.getFormTable(), column, element));
							} 
						}

					}
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * Recursive counterpart of getGroupCloumSql: it walks the same nested non-extended groups and
	 * passes table on unchanged, so each flattened column is commented on the table that holds it.
	 */
	@Override
	public String getElementMS_DescriptionGroupSql(Element e, String table) {
		StringBuffer buffer = new StringBuffer();
		if (null != e && null != ElementFactory.getInstance().getElementGroup(e.getElementId())) {
			ElementGroup group = ElementFactory.getInstance().getElementGroup(e.getElementId());
			if (!group.isExtend() && StringUtils.isEmpty(group.getExtendTable())) {
				List<Element> elements = group.getElements();
				for (Element el : elements) {
					if (null == el) {
						continue;
					}
					if (el.getElementType().equals(ElementType.GROUP_ELEMENT)) {
						ElementGroup groupChild = ElementFactory.getInstance().getElementGroup(el.getElementId());
						if (null != groupChild && !groupChild.isExtend() && StringUtils.isEmpty(groupChild.getExtendTable())) {
							buffer.append(this.getElementMS_DescriptionGroupSql(el,table));
						}
					} else {
						// 表列描述
						// 元素描述
						String ysmc = el.getAttributeValue("YSMC");
						// 元素属性
						Map<String, ElementAttributeValue> attrs = el.getElementAttributeValueMap();
						if (null != attrs) {
							for (String key : attrs.keySet()) {
								ElementAttributeValue elementAttributeValue = attrs.get(key);
								if (!elementAttributeValue.isColumn()) {
									continue;
								}
								String column = elementAttributeValue.getValue();
								if (StringUtils.isNotEmpty(column)&&StringUtils.isNotEmpty(ysmc)&&StringUtils.isNotEmpty(column)) {
									buffer.append(this.getElementMS_DescriptionCloumSql(ysmc, table, column, el));
								}
							}
						}
					}
				}

			}
		}
		return buffer.toString();
	}

	/**
	 * Collects the column fragments of a non-extended group and, recursively, of the non-extended
	 * groups nested in it; nested extended groups contribute nothing here. Returns "" for a null
	 * element or an unknown group.
	 */
	@Override
	public String getGroupCloumSql(Element e) {
		StringBuffer buffer = new StringBuffer();
		if (null != e && null != ElementFactory.getInstance().getElementGroup(e.getElementId())) {
			ElementGroup group = ElementFactory.getInstance().getElementGroup(e.getElementId());
			if (!group.isExtend() && StringUtils.isEmpty(group.getExtendTable())) {
				List<Element> elements = group.getElements();
				for (Element el : elements) {
					if (null == el) {
						continue;
					}
					if (el.getElementType().equals(ElementType.GROUP_ELEMENT)) {
						ElementGroup groupChild = ElementFactory.getInstance().getElementGroup(el.getElementId());
						if (null != groupChild && !groupChild.isExtend() && StringUtils.isEmpty(groupChild.getExtendTable())) {
							buffer.append(this.getGroupCloumSql(el));
						}
					} else {
						buffer.append(this.getElementCloumSql(el));
					}
				}

			}
		}
		return buffer.toString();
	}

	/**
	 * Returns "" unless both the column and YSMC are non-empty; otherwise one line like " ALTER
	 * TABLE T_F MODIFY COLUMN XM  TYPE COMMENT 'Name';\n ", with the type from getMysqlDataType
	 * and the text escaped.
	 */
	@Override
	public String getElementMS_DescriptionCloumSql(String ysmc, String table, String dbcloum, Element element) {
		StringBuffer buffer = new StringBuffer();
		String fildType = "";
		if (null != element) {
			fildType = getMysqlDataType(element);
		}
		if (StringUtils.isNotEmpty(dbcloum) && StringUtils.isNotEmpty(ysmc)) {
			buffer.append(" ALTER TABLE ");
			buffer.append(table);
			buffer.append(" MODIFY COLUMN ");
			buffer.append(dbcloum);
			buffer.append("  ");
			buffer.append(fildType);
			buffer.append(" COMMENT '");
			buffer.append(escapeLiteral(ysmc));
			buffer.append("';");
			buffer.append("\n ");
		}
		return buffer.toString();
	}

	/**
	 * Produces exactly the same statement as getElementMS_DescriptionCloumSql for the same
	 * arguments.
	 */
	@Override
	public String getElementUpateMS_DescriptionCloumSql(String ysmc, String table, String dbcloum, Element element) {
		StringBuffer buffer = new StringBuffer();
		String fildType = "";
		if (null != element) {
			fildType = getMysqlDataType(element);
		}
		if (StringUtils.isNotEmpty(dbcloum) && StringUtils.isNotEmpty(ysmc)) {
			buffer.append(" ALTER TABLE ");
			buffer.append(table);
			buffer.append(" MODIFY COLUMN ");
			buffer.append(dbcloum);
			buffer.append("  ");
			buffer.append(fildType);
			buffer.append(" COMMENT '");
			buffer.append(escapeLiteral(ysmc));
			buffer.append("';");
			buffer.append("\n ");
		}
		return buffer.toString();
	}

	/**
	 * Builds the table comment statement; returns "" if either the table or the comment text is
	 * empty.
	 */
	@Override
	public String getFormUpateMS_DescriptionSql(String table, String tableName) {
		StringBuffer buffer = new StringBuffer();
		if (StringUtils.isNotEmpty(table) && StringUtils.isNotEmpty(tableName)) {
			buffer.append(" ALTER TABLE ");
			buffer.append(table);
			buffer.append(" COMMENT = '");
			buffer.append(escapeLiteral(tableName));
			buffer.append("';");
			buffer.append("\n ");
		}
		return buffer.toString();
	}

	/**
	 * Unlike getFormUpateMS_DescriptionSql, this has no emptiness check, so a null comment text
	 * yields COMMENT = 'null'.
	 */
	@Override
	public String getFormAddMS_DescriptionSql(String table, String tableName) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(" ALTER TABLE ");
		buffer.append(table);
		buffer.append(" COMMENT = '");
		buffer.append(escapeLiteral(tableName));
		buffer.append("';");
		buffer.append("\n ");
		return buffer.toString();
	}

	/**
	 * Emits one "COLUMN TYPE, " fragment per attribute flagged as a column with a non-empty value,
	 * so one element can add several columns, all of the same type; the caller cuts the trailing
	 * ", ". Order follows the attribute map's key iteration.
	 */
	@Override
	public String getElementCloumSql(Element element) {
		StringBuffer buffer = new StringBuffer();
		String dataType = "";
		String elementType = element.getElementType().toString();
		if(elementType.equalsIgnoreCase("TEXT_ELEMENT")){
			// A TEXT_ELEMENT whose YSSJLX value is INTEGER, in any letter case, is stored as
			// INTEGER instead of the text type.
			if(null != element.getElementAttributeValueMap() && element.getElementAttributeValueMap().containsKey("YSSJLX")){
				String yssjlx = element.getElementAttributeValueMap().get("YSSJLX").getValue(); //元素数据类型
				if(null!=yssjlx&& "INTEGER".equalsIgnoreCase(yssjlx)){
					elementType = "INTEGER"; 
				}
			}
		}
		dataType = DataColumType.getMysqlDataType(elementType);
		Map<String, ElementAttributeValue> attrs = element.getElementAttributeValueMap();
		if (null != attrs) {
			for (String key : attrs.keySet()) {
				ElementAttributeValue elementAttributeValue = attrs.get(key);
				if (elementAttributeValue.isColumn() && StringUtils.isNotEmpty(elementAttributeValue.getValue())) {
					String column = elementAttributeValue.getValue();
					buffer.append(column + " " + dataType + ", ");
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * Visits only top-level extended groups and the extended groups directly inside them; deeper
	 * levels are not searched. Entries are added to childSqls without clearing it, and when an
	 * extend table name repeats, the last SQL wins.
	 */
	@Override
	public void getChildsSql() throws Exception {
		for (Element element : this.form.getElements()) {
			if (null == element) {
				continue;
			}
			if (!element.getElementType().equals(ElementType.GROUP_ELEMENT)) {
				continue;
			}
			ElementGroup group = ElementFactory.getInstance().getGroupElementMap().get(element.getElementId());
			if (null != group && group.isExtend() && StringUtils.isNotEmpty(group.getExtendTable())) {
				this.childSqls.put(group.getExtendTable(), this.getChildTableSql(group, group.getForeignKey(), group.getExtendTable()));
				List<Element> elements = group.getElements();
				if (null != elements && !elements.isEmpty()) {
					for (Element e : elements) {
						if (null == e) {
							continue;
						}
						if (!e.getElementType().equals(ElementType.GROUP_ELEMENT)) {
							continue;
						}
						ElementGroup groupchild = ElementFactory.getInstance().getGroupElementMap().get(e.getElementId());
						if (null != groupchild && groupchild.isExtend() && StringUtils.isNotEmpty(groupchild.getExtendTable())) {
							// A nested child table is created with the outer group's foreign key
							// column name.
							this.childSqls.put(groupchild.getExtendTable(), this.getChildTableSql(groupchild, group.getForeignKey(),
									groupchild.getExtendTable()));
						}
					}
				}
			}
		}

	}

	/**
	 * Returns comment statements for the fixed columns of table; the associated-column comment is
	 * added only when table is the form's own table, since only the main table gets that column.
	 */
	@Override
	public String getGtMsCloum(String table) {
		StringBuffer buffer = new StringBuffer();
		//主键编号
		buffer.append(" ALTER TABLE ");
		buffer.append(table);
		buffer.append(" MODIFY COLUMN ");
		buffer.append(StringUtils.isNotEmpty(this.form.getFormTablePrimaryKey()) ? this.form.getFormTablePrimaryKey() : Constants.PRIMARY_KEY);
		buffer.append(" VARCHAR(100) COMMENT ");
		buffer.append("'主键编号';");
		buffer.append("\n ");
		//业务编号
		if (table.equals(this.form.getFormTable()) && StringUtils.isNotEmpty(this.form.getAssociatedCloum())) {
			buffer.append(" ALTER TABLE ");
			buffer.append(table);
			buffer.append(" MODIFY COLUMN ");
			buffer.append(this.form.getAssociatedCloum());
			buffer.append(" VARCHAR(100) COMMENT ");
			buffer.append("'业务系统编号';");
			buffer.append("\n ");
		}
		//创建人
		buffer.append(" ALTER TABLE ");
		buffer.append(table);
		buffer.append(" MODIFY COLUMN ");
		buffer.append("CJR");
		buffer.append(" VARCHAR(100) COMMENT ");
		buffer.append("'创建人';");
		buffer.append("\n ");
		//创建时间
		buffer.append(" ALTER TABLE ");
		buffer.append(table);
		buffer.append(" MODIFY COLUMN ");
		buffer.append("CJSJ");
		buffer.append(" DATETIME COMMENT ");
		buffer.append("'创建时间';");
		buffer.append("\n ");
		//修改人
		buffer.append(" ALTER TABLE ");
		buffer.append(table);
		buffer.append(" MODIFY COLUMN ");
		buffer.append("XGR");
		buffer.append(" VARCHAR(100) COMMENT ");
		buffer.append("'修改人';");
		buffer.append("\n ");
		//修改时间
		buffer.append(" ALTER TABLE ");
		buffer.append(table);
		buffer.append(" MODIFY COLUMN ");
		buffer.append("XGSJ");
		buffer.append(" DATETIME COMMENT ");
		buffer.append("'修改时间';");
		buffer.append("\n ");
		//组织结构代码
		buffer.append(" ALTER TABLE ");
		buffer.append(table);
		buffer.append(" MODIFY COLUMN ");
		buffer.append("ORGID");
		buffer.append(" VARCHAR(100) COMMENT ");
		buffer.append("'组织结构代码';");
		buffer.append("\n ");
		return buffer.toString();
	}

	/**
	 * Mirrors getChildsSql over the same groups, storing each comment SQL under the extend table
	 * name plus "_ms".
	 */
	@Override
	public void getMSChildsSql() throws Exception {
		for (Element element : this.form.getElements()) {
			if (null == element) {
				continue;
			}
			if (!element.getElementType().equals(ElementType.GROUP_ELEMENT)) {
				continue;
			}
			ElementGroup group = ElementFactory.getInstance().getGroupElementMap().get(element.getElementId());
			if (null != group && group.isExtend() && StringUtils.isNotEmpty(group.getExtendTable())) {
				this.childMsSqls.put(group.getExtendTable() + "_ms", this.getMsChildTableSql(group, group.getForeignKey(), group.getExtendTable()));
				List<Element> elements = group.getElements();
				if (null != elements && !elements.isEmpty()) {
					for (Element e : elements) {
						if (null == e) {
							continue;
						}
						if (!e.getElementType().equals(ElementType.GROUP_ELEMENT)) {
							continue;
						}
						ElementGroup groupchild = ElementFactory.getInstance().getGroupElementMap().get(e.getElementId());
						if (null != groupchild && groupchild.isExtend() && StringUtils.isNotEmpty(groupchild.getExtendTable())) {
							this.childMsSqls.put(groupchild.getExtendTable() + "_ms",
									this.getMsChildTableSql(groupchild, group.getForeignKey(), groupchild.getExtendTable()));
						}
					}
				}
			}
		}

	}

	/**
	 * Returns "" when the table name is empty or the table already exists, which is checked with a
	 * null connection. Column comments come first. The table comment, taken from the group's
	 * element name, and the fixed column comments are appended only if at least one column comment
	 * was produced.
	 */
	@Override
	public String getMsChildTableSql(ElementGroup group, String foreignerKey, String childTableName) throws Exception {
		if (StringUtils.isEmpty(childTableName)) {
			logger.info("元素小组没有配置表单物理子表...");
			return "";
		}
		if (FormFactory.getInstance().isExistTable(childTableName, this.form, null)) {
			logger.info("表单物理子表已经存在...");
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		List<Element> elements = group.getElements();
		if (null != elements && !elements.isEmpty()) {
			for (Element e : elements) {
				if (null == e) {
					continue;
				}
				if (e.getElementType().equals(ElementType.GROUP_ELEMENT)) {
					ElementGroup groupChild = ElementFactory.getInstance().getElementGroup(e.getElementId());
					if (null != groupChild && !groupChild.isExtend() && StringUtils.isEmpty(groupChild.getExtendTable())) {
						buffer.append(this.getElementMS_DescriptionGroupSql(e,childTableName));
					}

				} else {
					String ysmc = e.getAttributeValue("YSMC");
					// 元素属性
					Map<String, ElementAttributeValue> attrs = e.getElementAttributeValueMap();
					if (null != attrs) {
						for (String key : attrs.keySet()) {
							ElementAttributeValue elementAttributeValue = attrs.get(key);
							if (!elementAttributeValue.isColumn()) {
								continue;
							}
							String column = elementAttributeValue.getValue();
							if (StringUtils.isNotEmpty(column)&&StringUtils.isNotEmpty(ysmc)&&StringUtils.isNotEmpty(column)) {
								buffer.append(this.getElementMS_DescriptionCloumSql(ysmc, childTableName, column, e));
							}
						}
					}
				}
			}
			if (StringUtils.isNotEmpty(buffer.toString())) {
				buffer.append(this.getFormAddMS_DescriptionSql(childTableName,group.getElementName()));
				buffer.append(this.getGtMsCloum(childTableName));
			}
		}
		return buffer.toString();
	}

	/**
	 * Builds a child table from the group primary key, the foreign key column, the same fixed
	 * columns, then element columns including those of flattened non-extended groups. Returns ""
	 * if the table exists or no element gives a column.
	 */
	@Override
	public String getChildTableSql(ElementGroup group, String foreignerKey, String childTableName) throws Exception {
		StringBuffer buffer = new StringBuffer();
		if (StringUtils.isEmpty(childTableName)) {
			logger.info("元素小组没有配置表单物理子表...");
			return "";
		}
		if (FormFactory.getInstance().isExistTable(childTableName, form, null)) {
			logger.info("表单物理子表已经存在...");
			return "";
		}
		buffer.append("CREATE TABLE " + childTableName + " ( ");
		buffer.append(" ").append(group.getPrimaryKey()).append(
				" VARCHAR(100) NOT NULL PRIMARY KEY," + foreignerKey + " VARCHAR(100), CJSJ DATETIME ,CJR VARCHAR(100), XGSJ DATETIME,XGR  VARCHAR(100),ORGID VARCHAR(100),");
		StringBuffer bufferCloums = new StringBuffer();
		List<Element> elements = group.getElements();
		if (null != elements && !elements.isEmpty()) {
			for (Element e : elements) {
				if (e.getElementType().equals(ElementType.GROUP_ELEMENT)) {
					ElementGroup groupChild = ElementFactory.getInstance().getElementGroup(e.getElementId());
					if (null != groupChild && !groupChild.isExtend() && StringUtils.isEmpty(groupChild.getExtendTable())) {
						bufferCloums.append(this.getGroupCloumSql(e));
					}
				} else {
					bufferCloums.append(this.getElementCloumSql(e));
				}
			}
		}
		// 列信息为空
		if(StringUtils.isEmpty(bufferCloums.toString())){
			return "";
		}
		buffer.append(bufferCloums.toString());
		// Strips the last ", " as getTableSql does, but ends with " );", which lets
		// createChildTable append comment SQL and have executeTable split it.
		return buffer.toString().substring(0, buffer.toString().length() - 2) + " );";
	}

	/**
	 * True only when INFORMATION_SCHEMA.TABLES in the current schema shows a non-empty comment for
	 * table; a missing table gives no row and false. Runs on a new JdbcDAO with a null connection.
	 */
	@Override
	public boolean tableIsExtisComment(String table) throws Exception {
		boolean b = false;
		StringBuffer buffer = new StringBuffer();
		buffer.append(" SELECT TABLE_NAME NAME,TABLE_COMMENT COMMENTS FROM INFORMATION_SCHEMA.TABLES ");
		buffer.append(" WHERE TABLE_NAME= #TABLE# AND TABLE_SCHEMA = DATABASE() ");
		NamedQueryHelper helper = new NamedQueryHelper(buffer.toString());
		helper.bindParameter("TABLE", Types.VARCHAR, table);
		JdbcDAO dao = new JdbcDAO();
		DynaBean bean = dao.getSingleRow(null, helper);
		if (null != bean) {
			String sm = BeanUtils.getProperty(bean, "COMMENTS");
			if (StringUtils.isNotEmpty(sm)) {
				b = true;
			}
		}
		return b;
	}

	/**
	 * Returns null for an empty name, else the table's column names ordered by name. As a side
	 * effect, once any row is found, both maps gain an entry for table, an empty list if nothing
	 * is commented; calling again for the same table appends to the existing lists.
	 */
	@Override
	public List<String> getTableCloums(String table, Connection conn) {
		if (StringUtils.isEmpty(table)) {
			return null;
		}
		List<String> cloums = new LinkedList<String>();
		StringBuffer sqlMysql = new StringBuffer();
		sqlMysql.append(" SELECT C.TABLE_NAME TABLE_NAME, C.COLUMN_NAME COLUMN_NAME, C.DATA_TYPE COLUMN_TYPE,C.CHARACTER_MAXIMUM_LENGTH COLLENGTH,C.COLUMN_COMMENT SM ");
		sqlMysql.append(" FROM INFORMATION_SCHEMA.COLUMNS C ");
		sqlMysql.append(" LEFT JOIN INFORMATION_SCHEMA.TABLES T ON T.TABLE_NAME = C.TABLE_NAME AND T.TABLE_SCHEMA = C.TABLE_SCHEMA ");
		sqlMysql.append(" WHERE C.TABLE_NAME =  #TABLE# AND C.TABLE_SCHEMA = DATABASE() ");
		sqlMysql.append(" ORDER BY C.COLUMN_NAME  ");
		String sql = sqlMysql.toString();
		NamedQueryHelper helper = new NamedQueryHelper(sql);
		helper.bindParameter("TABLE", Types.VARCHAR, table);
		JdbcDAO dao = new JdbcDAO();
		List<DynaBean> beans = dao.getListValue(conn, helper);
		if (null != beans && !beans.isEmpty()) {
			for (DynaBean bean : beans) {
				cloums.add(BeanUtils.getString(bean, "COLUMN_NAME"));
				String sm = BeanUtils.getString(bean, "SM");
				if(!this.tableMSCloums.containsKey(table)){
					List<String> cloumsMs = new ArrayList<String>();
					if(StringUtils.isNotEmpty(sm)){
						cloumsMs.add(BeanUtils.getString(bean, "COLUMN_NAME"));
					}
					this.tableMSCloums.put(table, cloumsMs);
				}else{
					if(StringUtils.isNotEmpty(sm)){
						this.tableMSCloums.get(table).add(BeanUtils.getString(bean, "COLUMN_NAME"));
					}
				}
				
				if(!this.tableMSCloumsValue.containsKey(table)){
					List<String> cloumsMsvalue = new ArrayList<String>();
					if(StringUtils.isNotEmpty(sm)){
						cloumsMsvalue.add(sm);
					}
					this.tableMSCloumsValue.put(table, cloumsMsvalue);
				}else{
					if(StringUtils.isNotEmpty(sm)){
						this.tableMSCloumsValue.get(table).add(sm);
					}
				}
			}
		}
		return cloums;
	}

	@Override
	public Map<String, String> getChildMsSqls() {
		return childMsSqls;
	}

	/**
	 * Replaces the map that createChildTable looks up by the table name plus "_ms"; getMSChildsSql
	 * adds to whatever map is set here.
	 */
	@Override
	public void setChildMsSqls(Map<String, String> childMsSqls) {
		this.childMsSqls = childMsSqls;
	}

	@Override
	public Form getForm() {
		return form;
	}

	@Override
	public void setForm(Form form) {
		this.form = form;
	}
	
	@Override
	public Map<String, String> getChildSqls() {
		return childSqls;
	}

	/**
	 * Replaces the map that createChildTable iterates; getChildsSql adds to it without clearing.
	 */
	@Override
	public void setChildSqls(Map<String, String> childSqls) {
		this.childSqls = childSqls;
	}

}
