/*
 * Adds to a form's existing physical table, and to the extension tables of its extending groups,
 * any columns the form maps that the table lacks, together with the description statements for
 * those columns. reloadTableColum builds three SQL fragments: missing form columns, missing base
 * audit columns and missing child-table columns. It joins them and runs them through the helper in
 * one transaction. Column maps come from element attributes flagged as columns. Groups that are
 * not extend groups and have no extend table are folded into their parent table, while extend
 * groups with an extend table get their own table, recursively. Both constructors read the form
 * from the helper, so the helper must already hold its form.
 */
package com.fenrito.dynamicform.helper;

import com.fenrito.dynamicform.entity.Element;
import com.fenrito.dynamicform.entity.ElementAttributeValue;
import com.fenrito.dynamicform.entity.ElementFactory;
import com.fenrito.dynamicform.entity.ElementGroup;
import com.fenrito.dynamicform.entity.ElementType;
import com.fenrito.dynamicform.entity.Form;
import com.fenrito.dynamicform.utils.DynamicFormDBUtils;
import com.fenrito.dynamicform.utils.DynamicHelperBuilder;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.DatabaseType;
import com.fenrito.platform.v3.util.dao.JdbcDAO;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FormPhysicalTableReload {

	/**
	 * 物理表助手
	 */
	public IFormPhysicalTableHelper formPhysicalTableHelper = null;

	/**
	 * 表单对象
	 */
	public Form form = null;

	/**
	 * 无参构造方法
	 */
	public FormPhysicalTableReload() {
		if (null == this.formPhysicalTableHelper) {
			this.formPhysicalTableHelper = DynamicHelperBuilder.getHelper();
		}
		// The form is read from the helper once here, so later changes to the helper's form are
		// not seen by this object.
		this.form = formPhysicalTableHelper.getForm();
	}

	public FormPhysicalTableReload(IFormPhysicalTableHelper formPhysicalTableHelper) {
		this.formPhysicalTableHelper = formPhysicalTableHelper;
		// The form is copied once at construction, so a null helper fails here with a
		// NullPointerException.
		this.form = formPhysicalTableHelper.getForm();
	}

	public IFormPhysicalTableHelper getFormPhysicalTableHelper() {
		return formPhysicalTableHelper;
	}

	/**
	 * Replaces only the helper; form keeps the value read at construction, so later statements
	 * still use the earlier form's data source and tables.
	 */
	public void setFormPhysicalTableHelper(IFormPhysicalTableHelper formPhysicalTableHelper) {
		this.formPhysicalTableHelper = formPhysicalTableHelper;
	}

	/**
	 * Returns false when there is no form, the statements cannot be built or the batched DDL fails,
	 * and returns true when structure changes are disabled or nothing is missing.
	 */
	public boolean reloadTableColum() {
		boolean success = true;
		if (null == form) {
			return false;
		}

		if (!AbstractFormPhysicalTableHelper.isModifyDBStructure(form)) {
			return true;
		}

		try {
			// The DAO is used only to open the connection; the statement builders below query
			// existing columns through the helper with a null connection.
			JdbcDAO dao = new DynamicFormDBUtils(form.getDataSource()).getJdbcdao();
			StringBuffer buffersql = new StringBuffer();
			// Fragments are appended in a fixed order: main-table columns, then base audit
			// columns, then child tables. Each statement ends in ";" so the whole string goes to
			// executeTable in one call.
			String sql = getAddTableSql(form.getFormTable(), form.getFormName(), getFormCloums(form));
			String baseSql = getBaseColumnSql(form.getFormTable());
			String sqlchild = getAddChildTableSql(form);
			if (StringUtils.isNotEmpty(sql)) {
				buffersql.append(sql);
			}
			if (StringUtils.isNotEmpty(baseSql)) {
				buffersql.append(baseSql);
			}
			if (StringUtils.isNotEmpty(sqlchild)) {
				buffersql.append(sqlchild);
			}
			if (StringUtils.isNotEmpty(buffersql.toString())) {
				Connection connection = null;
				try {
					connection = dao.getConnection();
					// With auto-commit off, the batch commits as a whole; any failure rolls back,
					// logs with the stack trace and makes the method return false.
					connection.setAutoCommit(false);
					formPhysicalTableHelper.executeTable(connection, buffersql.toString());
					connection.commit();
				} catch (Exception e) {
					success = false;
					JdbcDAO.rollback(connection);
					LoggerUtil.error(getClass(), e.getMessage(), e);
				} finally {
					CloseUtils.close(connection);
				}
			}
		} catch (Exception e) {
			// This catch covers failures while building the statements, such as helper lookups,
			// and logs only the message.
			success = false;
			LoggerUtil.error(getClass(), e.getMessage());
		}
		return success;
	}

	/**
	 * 获取表单中扩展分组对应子表的新增字段语句
	 * 
	 * @param form
	 * @return
	 * @throws Exception
	 */
	public String getAddChildTableSql(Form form) throws Exception {
		StringBuffer buffer = new StringBuffer();
		// Only top-level group elements are visited; each extend group with a non-empty extend
		// table contributes its own statements, nested extend groups included.
		if (null != form && null != form.getElements() && !form.getElements().isEmpty()) {
			for (Element e : form.getElements()) {
				if (null == e || !e.getElementType().equals(ElementType.GROUP_ELEMENT)) {
					continue;
				}
				ElementGroup group = ElementFactory.getInstance().getElementGroup(e.getElementId());
				if (null != group && group.isExtend() && StringUtils.isNotEmpty(group.getExtendTable())) {
					// 内外部都是判断表格的扩展分组
					buffer.append(getAddChildGroupTableSql(e));
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * 获取当前表单的所有字段
	 * 
	 * @param form
	 * @return
	 */
	public Map<String, Element> getFormCloums(Form form) {
		// Maps column name to owning element; with putAll, a column name used by two elements
		// keeps the later element.
		Map<String, Element> columsMap = new HashMap<String, Element>();

		// Returns null rather than an empty map for a null form.
		if (null == form) {
			return null;
		}
		List<Element> elements = form.getElements();
		if (null != elements && !elements.isEmpty()) {
			for (Element element : elements) {
				if (null == element) {
					continue;
				}
				// Group elements own no column themselves; only groups that are not extend groups
				// and have no extend table are flattened in, recursively.
				if (element.getElementType().equals(ElementType.GROUP_ELEMENT)) {
					ElementGroup group = ElementFactory.getInstance().getElementGroup(element.getElementId());
					if (null != group && !group.isExtend() && StringUtils.isEmpty(group.getExtendTable())) {
						// 内部分组纳入主表中
						columsMap.putAll(getElemntGroupCloums(group));
					}
					continue;
				}
				columsMap.putAll(fetchCloumMap(element));
			}
		}
		return columsMap;
	}

	public Map<String, Element> getElemntGroupCloums(ElementGroup group) {
		Map<String, Element> columsMap = new HashMap<String, Element>();
		// Returns an empty map for a null group or an extend group, so recursion stops at extend
		// boundaries.
		if (null != group && !group.isExtend() && StringUtils.isEmpty(group.getExtendTable())) {
			// 内部分组纳入主表中
			List<Element> ems = group.getElements();
			if (null != ems && !ems.isEmpty()) {
				for (Element e : ems) {
					if (null == e) {
						continue;
					}
					if (e.getElementType().equals(ElementType.GROUP_ELEMENT)) {
						ElementGroup groupChild = ElementFactory.getInstance().getElementGroup(e.getElementId());
						if (null != groupChild && !groupChild.isExtend()
								&& StringUtils.isEmpty(groupChild.getExtendTable())) {
							// 内部分组纳入主表中
							columsMap.putAll(getElemntGroupCloums(groupChild));
						}
						continue;
					}
					columsMap.putAll(fetchCloumMap(e));
				}
			}
		}
		return columsMap;
	}

	/**
	 * 获取内部扩展表单的扩展分组的表单
	 * 
	 * @param e
	 * @return
	 * @throws Exception
	 */
	public String getAddChildGroupTableSql(Element e) throws Exception {
		StringBuffer buffer = new StringBuffer();
		ElementGroup group = ElementFactory.getInstance().getElementGroup(e.getElementId());
		// Works depth first: statements for nested extend groups are appended before this group's
		// own table statements.
		if (null != group && group.isExtend() && StringUtils.isNotEmpty(group.getExtendTable())) {
			List<Element> elems = group.getElements();
			if (null != elems && !elems.isEmpty()) {
				for (Element el : elems) {
					if (null == el || !el.getElementType().equals(ElementType.GROUP_ELEMENT)) {
						continue;
					}
					ElementGroup groupChild = ElementFactory.getInstance().getElementGroup(el.getElementId());
					if (null != groupChild && groupChild.isExtend()
							&& StringUtils.isNotEmpty(groupChild.getExtendTable())) {
						buffer.append(getAddChildGroupTableSql(el));
					}
				}
			}
			// The group's element name serves as the table description; if it is empty,
			// getAddTableSql returns "" and this table gets no statements.
			String childaddSql = getAddTableSql(group.getExtendTable(), group.getElementName(),
					getElemntExtendGroupCloums(group));
			if (StringUtils.isNotEmpty(childaddSql)) {
				buffer.append(childaddSql);
			}
		}
		return buffer.toString();
	}

	/**
	 * 获取扩展表单的所有扩展分组的字段
	 * 
	 * @param group
	 * @return
	 */
	public Map<String, Element> getElemntExtendGroupCloums(ElementGroup group) {
		Map<String, Element> columsMap = new HashMap<String, Element>();
		// Direct leaf elements map to this group's extend table, and nested non-extend groups are
		// flattened in. Nested extend groups are skipped because they get their own table.
		if (null != group && group.isExtend() && StringUtils.isNotEmpty(group.getExtendTable())) {
			List<Element> ems = group.getElements();
			if (null != ems && !ems.isEmpty()) {
				for (Element e : ems) {
					if (null == e) {
						continue;
					}
					if (e.getElementType().equals(ElementType.GROUP_ELEMENT)) {
						ElementGroup groupChild = ElementFactory.getInstance().getElementGroup(e.getElementId());
						if (null != groupChild && !groupChild.isExtend()
								&& StringUtils.isEmpty(groupChild.getExtendTable())) {
							// 内部分组纳入主表中
							columsMap.putAll(getElemntGroupCloums(groupChild));
						}
						continue;
					}
					columsMap.putAll(fetchCloumMap(e));
				}
			}
		}
		return columsMap;
	}

	/**
	 * 获取元素对应的字段
	 * 
	 * @param element
	 * @return
	 */
	public Map<String, Element> fetchCloumMap(Element element) {
		Map<String, Element> cloumMap = new HashMap<String, Element>();
		// One element can yield several columns, one for each attribute flagged as a column with a
		// non-empty value. For example, attribute A (column, value "XM") and attribute B (not a
		// column) give {"XM": element}.
		Map<String, ElementAttributeValue> attrs = element.getElementAttributeValueMap();
		if (null != attrs) {
			for (String key : attrs.keySet()) {
				ElementAttributeValue elementAttributeValue = attrs.get(key);
				if (elementAttributeValue.isColumn()) {
					String column = elementAttributeValue.getValue();
					if (StringUtils.isNotEmpty(column)) {
						cloumMap.put(column, element);
					}
				}
			}
		}
		return cloumMap;
	}

	/**
	 * 生成表中缺少字段的新增语句及注释语句
	 * 
	 * @param table
	 * @param tableName
	 * @param mapcloums
	 * @return
	 * @throws Exception
	 */
	public String getAddTableSql(String table, String tableName, Map<String, Element> mapcloums) throws Exception {
		StringBuffer buffer = new StringBuffer();
		// Returns "" when tableName is empty, when the helper reports no columns for the table, or
		// when the column map is empty.
		if (StringUtils.isNotEmpty(tableName)) {
			List<String> colums = formPhysicalTableHelper.getTableCloums(table, null);
			if (null != colums && !colums.isEmpty() && null != mapcloums && !mapcloums.isEmpty()) {
				Set<String> keys = mapcloums.keySet();
				for (String key : keys) {
					Element e = mapcloums.get(key);
					if (null == e) {
						continue;
					}
					String elementType = e.getElementType().toString();
					String ysmc = e.getAttributeValue("YSMC");
					ysmc = new String(ysmc);
					// The existence test uses List.contains and is case-sensitive, unlike
					// isExsitColumn in getBaseColumnSql.
					if (StringUtils.isNotEmpty(key) && !colums.contains(key)) {
						// Selector-like element types share the EXTEND_ELEMENT type mapping. A
						// TEXT_ELEMENT whose YSSJLX is "integer" in any case maps to INTEGER.
						if (elementType.equals(ElementType.PERSON_ELEMENT.getEtype())
								|| elementType.equals(ElementType.INDUSTRY_ELEMENT.getEtype())
								|| elementType.equals(ElementType.CODESET_ELEMENT.getEtype())
								|| elementType.equals(ElementType.DIVISION_TREE_ELEMENT.getEtype())
								|| elementType.equals(ElementType.DEPARTMENT_ELEMENT.getEtype())) {
							elementType = "EXTEND_ELEMENT";
						}
						if (("TEXT_ELEMENT").equals(elementType)
								&& ("INTEGER".equalsIgnoreCase(e.getAttributeValue("YSSJLX")))) {
							elementType = "INTEGER";
						}
						String dataType = "";

						DynamicFormDBUtils dynamicFormDBUtils = new DynamicFormDBUtils(form.getDataSource());

						// The data type is resolved as SQL Server, then Oracle, and otherwise
						// MySQL.
						if (dynamicFormDBUtils.isISMSSQL()) { // SQL Server
							dataType = DataColumType.getSqlServerDataType(elementType);
						} else if (dynamicFormDBUtils.getDATABASETYPE().equalsIgnoreCase(DatabaseType.ORACLE.name())) {// Oracle数据库
							dataType = DataColumType.getOracleDataType(elementType);
						} else { // MySql
							dataType = DataColumType.getMysqlDataType(elementType);
						}
						// Every added column is nullable, so existing rows need no default value.
						buffer.append(" ALTER TABLE  " + table + "   ADD  " + key + " " + dataType + " NULL ;");
						// If the description already appears among the table's known column
						// descriptions, "1" is appended once. For example, an existing "姓名" makes
						// the new one "姓名1".
						List<String> msCloumValues = null != formPhysicalTableHelper.getTableMSCloumsValue()
								? formPhysicalTableHelper.getTableMSCloumsValue().get(table) : null;
						if (null != msCloumValues && msCloumValues.contains(ysmc)) {
							ysmc = ysmc + "1";
						}
						buffer.append(formPhysicalTableHelper.getElementMS_DescriptionCloumSql(ysmc, table, key, e));
					}
				}
				// The table description is emitted on every call that reaches this block, even if
				// no column was missing. It is an update when a comment exists and an add
				// otherwise.
				if (StringUtils.isNotEmpty(table) && StringUtils.isNotEmpty(tableName)) {
					if (formPhysicalTableHelper.tableIsExtisComment(table)) { // 判断单据主体描述是否存在
						buffer.append(formPhysicalTableHelper.getFormUpateMS_DescriptionSql(table, tableName));
					} else {
						buffer.append(formPhysicalTableHelper.getFormAddMS_DescriptionSql(table, tableName));
					}

				}
			}
		}

		return buffer.toString();
	}

	/**
	 * 生成表中缺少的基本字段的新增语句及注释语句
	 * 
	 * @param table
	 * @return
	 * @throws Exception
	 */
	public String getBaseColumnSql(String table) throws Exception {
		// There are five audit columns: CJR, XGR and ORGID take the SELECT_ELEMENT string type,
		// and CJSJ and XGSJ take the DATE_ELEMENT type for the form's database.
		Map<String, String> baseColumns = new HashMap<String, String>();
		Map<String, String> baseColumnMSs = new HashMap<String, String>();
		String stringType = "";
		String select_element = "SELECT_ELEMENT";
		DynamicFormDBUtils dynamicFormDBUtils = new DynamicFormDBUtils(form.getDataSource());
		if (dynamicFormDBUtils.isISMSSQL()) { // SQL Server
			stringType = DataColumType.getSqlServerDataType(select_element);
		} else if (dynamicFormDBUtils.getDATABASETYPE().equalsIgnoreCase(DatabaseType.ORACLE.name())) {// Oracle数据库
			stringType = DataColumType.getOracleDataType(select_element);
		} else { // MySql
			stringType = DataColumType.getMysqlDataType(select_element);
		}
		String dateType = "";

		String date_element = "DATE_ELEMENT";
		if (dynamicFormDBUtils.isISMSSQL()) { // SQL Server
			dateType = DataColumType.getSqlServerDataType(date_element);
		} else if (dynamicFormDBUtils.getDATABASETYPE().equalsIgnoreCase(DatabaseType.ORACLE.name())) {// Oracle数据库
			dateType = DataColumType.getOracleDataType(date_element);
		} else { // MySql
			dateType = DataColumType.getMysqlDataType(date_element);
		}

		baseColumns.put("CJR", stringType);
		baseColumns.put("CJSJ", dateType);
		baseColumns.put("XGR", stringType);
		baseColumns.put("XGSJ", dateType);
		baseColumns.put("ORGID", stringType);

		baseColumnMSs.put("CJR", "创建人");
		baseColumnMSs.put("CJSJ", "创建时间");
		baseColumnMSs.put("XGR", "修改人");
		baseColumnMSs.put("XGSJ", "修改时间");
		baseColumnMSs.put("ORGID", "组织结构代码");
		StringBuffer buffer = new StringBuffer();
		List<String> colums = formPhysicalTableHelper.getTableCloums(table, null);
		// If the helper reports no columns, nothing is generated. All ALTER statements precede all
		// description statements, and HashMap iteration leaves their order unfixed.
		if (null != colums && !colums.isEmpty()) {
			// 判断基本字段是否存在
			for (String key : baseColumns.keySet()) {
				String type = baseColumns.get(key);
				if (!isExsitColumn(colums, key)) {
					buffer.append(" ALTER TABLE  " + table + "   ADD  " + key + " " + type + " NULL ;");
				}
			}

			for (String key : baseColumnMSs.keySet()) {
				String description = baseColumnMSs.get(key);
				if (!isExsitColumn(colums, key)) {
					buffer.append(formPhysicalTableHelper.getElementMS_DescriptionCloumSql(description, table, key, null));
				}
			}
		}

		return buffer.toString();
	}

	/**
	 * A linear, case-insensitive match, so "cjr" matches an existing "CJR".
	 */
	private boolean isExsitColumn(List<String> columns, String cloumnName) {
		boolean isExsit = false;
		for (String column : columns) {
			if (column.equalsIgnoreCase(cloumnName)) {
				isExsit = true;
				break;
			}
		}
		return isExsit;
	}
}
