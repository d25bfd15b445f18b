/*
 * Generates and runs SQL Server DDL that creates a dynamic form's main table and the child tables
 * of its extended element groups, along with MS_Description extended properties that label each
 * table and column. createTableIfNotExists drives the work on one caller-supplied connection with
 * auto-commit turned off. It first builds the main CREATE TABLE and its description calls via
 * getTableSql and getTableMS_DescriptionSql, then fills childSqls and childMsSqls from the form's
 * groups and executes each missing child table's batch. Columns come from element attributes
 * flagged as columns, and a key column plus fixed audit columns are added to every table.
 * getTableCloums reads existing columns and their descriptions back, caching the described ones
 * per table in the two public maps.
 */
package com.fenrito.dynamicform.helper;

import com.fenrito.dynamicform.entity.Element;
import com.fenrito.dynamicform.entity.ElementAttributeValue;
import com.fenrito.dynamicform.entity.ElementFactory;
import com.fenrito.dynamicform.entity.ElementGroup;
import com.fenrito.dynamicform.entity.ElementType;
import com.fenrito.dynamicform.entity.Form;
import com.fenrito.dynamicform.entity.FormFactory;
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
 * 表单物理表Hepler
 */
public class FormPhysicalTableHelper4MSSQL extends AbstractFormPhysicalTableHelper {

	/**
	 * MSSQLServer 表中已有注释的列
	 * - 形式 Map<表名字，List<列名字>>
	 */
	public Map<String, List<String>> tableMSCloums = new HashMap<String, List<String>>();
	/**
	 * MSSQLServer 表中已有的列注释
	 * - 形式 Map<表名字，List<注释>>
	 */
    public Map<String, List<String>> tableMSCloumsValue = new HashMap<String, List<String>>();

	/**
	 * MSSQLServer 表中已有的列注释
	 * - 形式 Map<表名字，List<注释>>
	 */
	@Override
	public Map<String, List<String>> getTableMSCloumsValue() {
		// Filled by getTableCloums; for each table the list holds only non-empty descriptions, in
		// the same order as the column names in tableMSCloums, so index n in one list matches
		// index n in the other.
		return tableMSCloumsValue;
	}
	
	@Override
	public void setTableMSCloumsValue(Map<String, List<String>> tableMSCloumsValue) {
		// Replacing the map drops everything getTableCloums has accumulated so far; later calls
		// add to the new map instead.
		this.tableMSCloumsValue = tableMSCloumsValue;
	}
	
	/**
	 * MSSQLServer 表中已有注释的列
	 * - 形式 Map<表名字，List<列名字>>
	 */
	@Override
	public Map<String, List<String>> getTableMSCloums() {
		// Holds, per table name, the columns that already carry a description, as read by
		// getTableCloums.
		return tableMSCloums;
	}
	
	@Override
	public void setTableMSCloums(Map<String, List<String>> tableMSCloums) {
		this.tableMSCloums = tableMSCloums;
	}

	/**
	 * 表单
	 */
	public Form form;
	/**
	 * Map<String, String> 形式 Map<子表表名，建表语句>
	 */
	public Map<String, String> childSqls = new HashMap<String, String>();
	/**
	 * Map<String, String> 形式 Map<子表表名+"_ms"，注释语句>
	 */
	public Map<String, String> childMsSqls = new HashMap<String, String>();


	public static Logger logger = Logger.getLogger(FormPhysicalTableHelper4MSSQL.class);
	/**
	 * Requires setForm first; a null form throws. When isModifyDBStructure says the structure must
	 * not be changed, returns true without touching the database. Otherwise the main table (if
	 * missing) and then any missing child tables are created in one transaction, committed only if
	 * both steps report success; a 0 from either returns false without a commit, and any exception
	 * is rethrown as a PlatformException.
	 */
	@Override
	public boolean createTableIfNotExists(Connection connection) throws PlatformException {
		boolean flag = false;
		if (null == form) {
			throw new PlatformException("form 对象为空！！");
		}
		if(!AbstractFormPhysicalTableHelper.isModifyDBStructure(form)){
			return true;
		}
		try {
			// Auto-commit is switched off so the main and child table batches commit together at
			// the end; createTable and createChildTable roll the connection back on their own
			// failures.
			connection.setAutoCommit(false);
			// 1.检查表是否存在，不存在，就生成一个语句，执行；
			if (!FormFactory.getInstance().isExistTable(form.getFormTable(), form, connection)) {
				int i = createTable(connection);
				if (i == 0) {
					return flag;
				}
			}
			// 2.
			// 检查子表
			getChildsSql();
	    	if(null != childSqls && !childSqls.isEmpty()){
	    		int m = createChildTable(connection);
	    		if(m ==0){
		    		return flag;
	    		}
	    	}
	    	// 3.提交数据库；
	    	connection.commit();
			flag = true;
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
			flag = false;
			throw new PlatformException("检查创建物理表失败！！！"+e.getMessage());
		} 
		return flag;
	}
	/**
	 * 创建表单物理表
	 * @return 执行结果，成功为1
	 * @throws Exception
	 */
	@Override
    public int createTable(Connection connection) throws Exception {
        // Returns 1 whenever no exception occurs, including when getTableSql returns "" and
        // nothing is executed; on failure the connection is rolled back and the exception rethrown
        // wrapped. The CREATE TABLE and all sp_addextendedproperty calls are concatenated and sent
        // in one executeSQL call, the table statement first.
        String sqltable = getTableSql();
        int i=0;
        JdbcDAO jdbcdao = this.getDynamicFormDBUtils().getJdbcdao();
        try {
			if (StringUtils.isNotEmpty(sqltable)) {
				StringBuffer bufferSql = new StringBuffer();
				bufferSql.append(sqltable);
				String msDescriptionsql = getTableMS_DescriptionSql();
				if (StringUtils.isNotEmpty(msDescriptionsql)) {
					bufferSql.append(getTableMS_DescriptionSql());
				}
				executeTable(connection, bufferSql.toString());
			}
        	
        }catch(Exception e){
        	i=0;
        	JdbcDAO.rollback(connection);//在此处事务回滚。
        	LoggerUtil.error(this.getClass(), e.getMessage());
            throw new Exception(e);
        }
        i=1;
        return i;
    }
    
	/**
	 * 创建表单物理子表
	 * 
	 * @return 执行结果，全部成功为1，有失败为0
	 * @throws Exception
	 */
	@Override
	public int createChildTable(Connection connection) throws Exception {
		// Fills childMsSqls first so each child table's description batch can be found under its
		// name plus "_ms". Child tables that already exist or have empty DDL are skipped, and
		// iteration follows HashMap order, so creation order between child tables is not fixed.
		// The first failing batch rolls back the connection, which also undoes uncommitted work
		// from createTable, stops the loop and returns 0.
		JdbcDAO jdbcdao = this.getDynamicFormDBUtils().getJdbcdao();
		int i = 1;
		getMSChildsSql();
		for (String s : childSqls.keySet()) {
			String childsql = childSqls.get(s);
			boolean flag = FormFactory.getInstance().isExistTable(s, null, connection);
			if (!flag) {
				if (StringUtils.isNotEmpty(childsql)) {
					String childsqlMS = childMsSqls.get(s + "_ms");
					StringBuffer buffersql = new StringBuffer();
					buffersql.append(childsql);
					if (StringUtils.isNotEmpty(childsqlMS)) {
						buffersql.append(childsqlMS);
					}
					try {
						executeTable(connection, buffersql.toString());
					} catch (Exception e) {
						i = 0;
						JdbcDAO.rollback(connection);// 在此处事务回滚。
						LoggerUtil.error(this.getClass(), e.getMessage(), e);
						break;
					}
				}
			}
		}

		return i;
	}
    /**
     * 执行建表sql
     * @param sql
     * @throws Exception
     */
	@Override
	public void executeTable(Connection connection, String sql) throws Exception {
		// Runs the whole text as one statement on the caller's connection, so it takes part in
		// that connection's open transaction.
		JdbcDAO dao = this.getDynamicFormDBUtils().getJdbcdao();
		QueryHelper query = new QueryHelper(sql);
		dao.executeSQL(connection, query);
	}

    /**
     * 获取创建表sql
     * @return 建表sql
     * @throws Exception
     */
	@Override
    public String getTableSql() throws Exception {
    	StringBuffer buffer = new StringBuffer();
    	// Returns "" when there are no elements or no table name, which createTable treats as
    	// nothing to create.
    	if (null == form || null == form.getElements() || form.getElements().isEmpty()) {
    		logger.info("该表单没有设置元素信息...");
    		return "";
    	}
    	if (StringUtils.isEmpty(form.getFormTable())) {
    		logger.info("该表单没有设置物理表名...");
    		return "";
    	}
    	buffer.append("CREATE TABLE " + form.getFormTable().trim() + " ( ");
    	//动态表默认添加创建人、创建时间、修改人、修改时间、关联id主键；
    	if(StringUtils.isNotEmpty(form.getFormTablePrimaryKey())){
    		buffer.append(form.getFormTablePrimaryKey());
    	}else{
    		buffer.append("  ").append(Constants.PRIMARY_KEY).append("  ");
    	}
    	if(null ==form || null == form.getElements()|| form.getElements().isEmpty())
    		return "";
    	buffer.append(" VARCHAR(100) NOT NULL PRIMARY KEY, CJSJ DATETIME ,CJR VARCHAR(100),XGSJ DATETIME,XGR VARCHAR(100),ORGID VARCHAR(100),");
    	// The associated column, when configured, is added as one more VARCHAR(100) column.
    	if (StringUtils.isNotEmpty(form.getAssociatedCloum())) {
    		buffer.append(form.getAssociatedCloum());
    		buffer.append(" VARCHAR(100),");
    	}

    	StringBuffer bufferCloum = new StringBuffer();
    	// Groups marked extend or having an extend table are skipped here because their columns go
    	// to a child table via getChildsSql; other groups are flattened inline through
    	// getGroupCloumSql.
    	for (Element element : form.getElements()) {
    		if(null == element || null == element.getElementType()){
    			continue;
    		}
    		if (element.getElementType().equals(ElementType.GROUP_ELEMENT)) {
    			ElementGroup group = ElementFactory.getInstance().getElementGroup(element.getElementId());
    			if (null != group && !group.isExtend() && StringUtils.isEmpty(group.getExtendTable())) {
    				bufferCloum.append(getGroupCloumSql(element));
    			}
    		} else
    			bufferCloum.append(getElementCloumSql(element));
    	}
    	// If no element yields a column the whole statement is dropped, even though the fixed
    	// columns would exist, so a form whose columns all sit in extended groups gets no main
    	// table.
    	if (StringUtils.isEmpty(bufferCloum.toString())) {
    		return "";
    	} else {
    		buffer.append(bufferCloum.toString());

    	}

    	// Every column fragment ends in ", ", so cutting the last two characters removes the final
    	// separator: "...ORGID VARCHAR(100),NAME X, " becomes "...ORGID VARCHAR(100),NAME X" and "
    	// )" then closes the list.
    	return buffer.toString().substring(0, buffer.toString().length() - 2)+" )";
    }
    
	@Override
    public String getTableMS_DescriptionSql() throws Exception{
    	StringBuffer buffer = new StringBuffer();
    	
    	// With a null form this check is skipped and the next one returns "", so both guards end
    	// in "".
    	if(null !=form&& StringUtils.isEmpty(form.getFormTable())){
    		logger.info("该表单没有设置物理表名...");
    		return "";
    	}
    	if(null ==form || null == form.getElements()|| form.getElements().isEmpty())
    		return "";
    	// Output order: the table description from the form name, then the fixed key and audit
    	// column descriptions, then one statement per element column.
    	buffer.append(getFormAddMS_DescriptionSql(form.getFormTable(), form.getFormName()));
    	buffer.append(getGtMsCloum(form.getFormTable(),form.getFormTablePrimaryKey()));
    	
    	for (Element element : form.getElements()) {
    		if(null == element || null == element.getElementType()){
    			continue;
    		}
    		
    		if(element.getElementType().equals(ElementType.GROUP_ELEMENT)){
				ElementGroup group = ElementFactory.getInstance().getElementGroup(element.getElementId());
				if(null != group && !group.isExtend() && StringUtils.isEmpty(group.getExtendTable())){
					buffer.append(getElementMS_DescriptionGroupSql(element, form.getFormTable()));
				}
			}else{
    			//组装元素图字段信息；
				String ysmc= element.getAttributeValue("YSMC");
				Map<String, ElementAttributeValue> attrs = element.getElementAttributeValueMap();
				if(null != attrs){
					for (String key : attrs.keySet()) {
						ElementAttributeValue elementAttributeValue = attrs.get(key);
						// Same isColumn rule as getElementCloumSql, so every column created for an
						// element gets that element's description.
						if(elementAttributeValue.isColumn()){
							String column =elementAttributeValue.getValue();
	    					if(StringUtils.isNotEmpty(column)){
	    						buffer.append(getElementMS_DescriptionCloumSql(ysmc, form.getFormTable(), column, element));
	    					}
	    				}
	    			}
    			}
    		}
    	}
    	
    	return buffer.toString();
    }
	@Override
	public String getElementMS_DescriptionGroupSql(Element e,String table) {
		StringBuffer buffer = new StringBuffer();
		if (e != null && null != ElementFactory.getInstance().getElementGroup(e.getElementId())) {
			ElementGroup group = ElementFactory.getInstance().getElementGroup(e.getElementId());
			if (!group.isExtend() && StringUtils.isEmpty(group.getExtendTable())) {
				List<Element> elements = group.getElements();
				for (Element element : elements) {
					if (null == element || null == element.getElementType()) {
						continue;
					}
					if (element.getElementType().equals(ElementType.GROUP_ELEMENT)) {
						ElementGroup groupChild = ElementFactory.getInstance().getElementGroup(element.getElementId());
						if (null != groupChild && !groupChild.isExtend()
								&& StringUtils.isEmpty(groupChild.getExtendTable())) {
							buffer.append(getElementMS_DescriptionGroupSql(element, table));
						}
					} else {
						String ysmc = element.getAttributeValue("YSMC");
						Map<String, ElementAttributeValue> attrs = element.getElementAttributeValueMap();
						if (null != attrs) {
							for (String key : attrs.keySet()) {
								ElementAttributeValue elementAttributeValue = attrs.get(key);
								if (elementAttributeValue.isColumn()) {
									String column = elementAttributeValue.getValue();
									if (StringUtils.isNotEmpty(column)) {
										buffer.append(getElementMS_DescriptionCloumSql(ysmc, table,
												column, element));
									}
								}
							}
						}
					}
				}
			}
		}
		return buffer.toString();
	}
	@Override
	public String getGroupCloumSql(Element e) {
		StringBuffer buffer = new StringBuffer();
		if (e != null && null != ElementFactory.getInstance().getElementGroup(e.getElementId())) {
			ElementGroup group = ElementFactory.getInstance().getElementGroup(e.getElementId());
			if (!group.isExtend() && StringUtils.isEmpty(group.getExtendTable())) {
				List<Element> elements = group.getElements();
				for (Element el : elements) {
					if (null == el) {
						continue;
					}
					if (el.getElementType().equals(ElementType.GROUP_ELEMENT)) {
						ElementGroup groupChild = ElementFactory.getInstance().getElementGroup(el.getElementId());
						if (null != groupChild && !groupChild.isExtend()
								&& StringUtils.isEmpty(groupChild.getExtendTable())) {
							buffer.append(getGroupCloumSql(el));
						}
					} else {
						buffer.append(getElementCloumSql(el));
					}
				}
			}
		}
		return buffer.toString();
	}
	/**
	 * Doubles single quotes so the value can sit inside a '...' T-SQL literal, e.g. O'Neil becomes
	 * O''Neil; null passes through unchanged.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	@Override
    public String getElementMS_DescriptionCloumSql(String ysmc,String table,String dbcloum,Element e){
    	StringBuffer buffer = new StringBuffer();
		if(StringUtils.isNotEmpty(dbcloum) && StringUtils.isNotEmpty(ysmc)&&StringUtils.isNotEmpty(table)){
			buffer.append(" EXECUTE sp_addextendedproperty N'MS_Description', '");
			buffer.append(escapeLiteral(ysmc));
			buffer.append("',N'user',N'dbo',N'table' ,N'");
			buffer.append(escapeLiteral(table));
			buffer.append("',N'column',N'");
			buffer.append(escapeLiteral(dbcloum));
			buffer.append("' ;");
		}
    	return buffer.toString();
    }
	@Override
    public String getElementUpateMS_DescriptionCloumSql(String ysmc,String table,String dbcloum,Element e){
    	StringBuffer buffer = new StringBuffer();
		if(StringUtils.isNotEmpty(dbcloum)&&StringUtils.isNotEmpty(ysmc)){
			buffer.append(" EXEC  sp_updateextendedproperty  'MS_Description', '");
			buffer.append(escapeLiteral(ysmc));
			buffer.append("','user',dbo,'table' ,'");
			buffer.append(escapeLiteral(table));
			buffer.append("','column', ");
			buffer.append(dbcloum);
			buffer.append(" ;");
		}
    	return buffer.toString();
    }
	@Override
    public String getFormUpateMS_DescriptionSql(String table,String tableName){
    	StringBuffer buffer = new StringBuffer();
		if(StringUtils.isNotEmpty(table)&&StringUtils.isNotEmpty(tableName)){
			buffer.append(" EXEC  sp_updateextendedproperty  'MS_Description', '");
			buffer.append(escapeLiteral(tableName));
			buffer.append("','user',dbo,'table' ,'");
			buffer.append(escapeLiteral(table));
			buffer.append("',NULL, NULL");
			buffer.append(" ;");
		}
    	return buffer.toString();
    }
	@Override
    public String getFormAddMS_DescriptionSql(String table,String tableName){
    	StringBuffer buffer = new StringBuffer();
		buffer.append(" EXECUTE sp_addextendedproperty N'MS_Description', '");
		buffer.append(escapeLiteral(tableName));
		buffer.append("',N'user',N'dbo',N'table' ,N'");
		buffer.append(escapeLiteral(table));
		buffer.append("',NULL,NULL");
		buffer.append(" ;");
    	return buffer.toString();
    }
    /**
     * 获取元素创建列结构sql
     * @param element
     * @return 创建列结构sql
     */
	@Override
    public String getElementCloumSql(Element element) {
        // The SQL type comes from DataColumType by element type name; a TEXT_ELEMENT whose YSSJLX
        // attribute is INTEGER, in any case, is looked up as INTEGER instead. Every attribute
        // flagged as a column with a non-empty value becomes one "name type, " fragment, so one
        // element can yield several columns, all of the same type, in the map's key order.
        StringBuffer buffer = new StringBuffer();
        String dataType = "";	//列的数据库类型
        
        String elementType = element.getElementType().toString(); 
		if(elementType.equalsIgnoreCase("TEXT_ELEMENT")){
			if(null != element.getElementAttributeValueMap() && element.getElementAttributeValueMap().containsKey("YSSJLX")){
				String yssjlx = element.getElementAttributeValueMap().get("YSSJLX").getValue();
				if(null != yssjlx && "INTEGER".equalsIgnoreCase(yssjlx)) {
					elementType = "INTEGER";
				}
			}
		}
		dataType=DataColumType.getSqlServerDataType(elementType);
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
     * 获取子表建表sql
     */
	@Override
    public void getChildsSql() throws Exception {
    	// Registers a child table for each top-level element group that is extended and names a
    	// table, and for each extended group directly inside it; deeper levels are not scanned.
    	// Entries are keyed by child table name, so a repeated name keeps the last DDL.
    	try {
    		for (Element element : form.getElements()) {
    			if(null == element || null == element.getElementType()){
    				continue;
    			}
    			if (element.getElementType().equals(ElementType.GROUP_ELEMENT)) {
    				ElementGroup group = ElementFactory.getInstance().getGroupElementMap().get(element.getElementId());
    				if (null != group && group.isExtend() && StringUtils.isNotEmpty(group.getExtendTable())) {
    					childSqls.put(group.getExtendTable(), getChildTableSql(group, group.getForeignKey(), group.getExtendTable()));
    					List<Element> elements = group.getElements();
    					if(null != elements&& !elements.isEmpty()){
							for (Element e : elements) {
								if (null == e) {
									continue;
								}
								if (e.getElementType().equals(ElementType.GROUP_ELEMENT)) {
									ElementGroup groupchild = ElementFactory.getInstance().getGroupElementMap().get(e.getElementId());
									if (null != groupchild && groupchild.isExtend() && StringUtils.isNotEmpty(groupchild.getExtendTable())) {
										// A nested child table is linked with the outer group's
										// foreign key name, not its own.
										childSqls.put(groupchild.getExtendTable(), getChildTableSql(groupchild, group.getForeignKey(), groupchild.getExtendTable()));
									}
								}
							}
						}
    				}
    			}
    		}
    	} catch (Exception e) {
    		throw new Exception(e);
    	}
    }
    
    /**
     * Emits fixed descriptions for the key column (Constants.PRIMARY_KEY when none is given), for
     * the associated column only when the table is the form's main table, and for the CJR, CJSJ,
     * XGR, XGSJ and ORGID columns. The table name is escaped once and reused in every statement.
     */
    public String getGtMsCloum(String table, String primaryKey){
    	StringBuffer buffer = new StringBuffer();
    	String tableLiteral = escapeLiteral(table);
    	//主键注释添加
		buffer.append( " EXECUTE sp_addextendedproperty N'MS_Description', '");
		buffer.append("主键编号");
		buffer.append("',N'user',N'dbo',N'table' ,N'");
		buffer.append(tableLiteral);
		buffer.append("',N'column',N'");
		if(StringUtils.isEmpty(primaryKey)){
			primaryKey = Constants.PRIMARY_KEY;
		}
		buffer.append(escapeLiteral(primaryKey));
		buffer.append("' ;");
		//如果是关联列也同样需要添加;
		if(table.equals(form.getFormTable())&&StringUtils.isNotEmpty(form.getAssociatedCloum())){
			buffer.append( " EXECUTE sp_addextendedproperty N'MS_Description', '");
			buffer.append("业务系统编号");
			buffer.append("',N'user',N'dbo',N'table' ,N'");
			buffer.append(tableLiteral);
			buffer.append("',N'column',N'");
			buffer.append(escapeLiteral(form.getAssociatedCloum()));
			buffer.append("' ;");
		}
		//添加创建注释,时间，人
		buffer.append( " EXECUTE sp_addextendedproperty N'MS_Description', '");
		buffer.append("创建人");
		buffer.append("',N'user',N'dbo',N'table' ,N'");
		buffer.append(tableLiteral);
		buffer.append("',N'column',N'");
		buffer.append("CJR");
		buffer.append("' ;");
		buffer.append( " EXECUTE sp_addextendedproperty N'MS_Description', '");
		buffer.append("创建时间");
		buffer.append("',N'user',N'dbo',N'table' ,N'");
		buffer.append(tableLiteral);
		buffer.append("',N'column',N'");
		buffer.append("CJSJ");
		buffer.append("' ;");
		//添加修改注释，人，时间；
		buffer.append( " EXECUTE sp_addextendedproperty N'MS_Description', '");
		buffer.append("修改人");
		buffer.append("',N'user',N'dbo',N'table' ,N'");
		buffer.append(tableLiteral);
		buffer.append("',N'column',N'");
		buffer.append("XGR");
		buffer.append("' ;");
		buffer.append( " EXECUTE sp_addextendedproperty N'MS_Description', '");
		buffer.append("修改时间");
		buffer.append("',N'user',N'dbo',N'table' ,N'");
		buffer.append(tableLiteral);
		buffer.append("',N'column',N'");
		buffer.append("XGSJ");
		buffer.append("' ;");
		//添加组织结构代码；
		buffer.append( " EXECUTE sp_addextendedproperty N'MS_Description', '");
		buffer.append("组织结构代码");
		buffer.append("',N'user',N'dbo',N'table' ,N'");
		buffer.append(tableLiteral);
		buffer.append("',N'column',N'");
		buffer.append("ORGID");
		buffer.append("' ;");
    	return buffer.toString();
    }
	@Override
	public String getGtMsCloum(String table) {
    	// Uses the form's key; for child tables callers pass the group's key through the
    	// two-argument form instead.
    	return this.getGtMsCloum(table, form.getFormTablePrimaryKey());
	}
    /**
     * 获取子表注释sql
     */
	@Override
    public void getMSChildsSql() throws Exception {
    		// Walks the same groups as getChildsSql and stores each child's description batch
    		// under table name plus "_ms", the key createChildTable looks up. Unlike getChildsSql,
    		// exceptions propagate unwrapped.
    		for (Element element : form.getElements()) {
    			if(null == element || null == element.getElementType()){
    				continue;
    			}
    			if (element.getElementType().equals(ElementType.GROUP_ELEMENT)) {
    				ElementGroup group = ElementFactory.getInstance().getGroupElementMap().get(element.getElementId());
    				if (null != group && group.isExtend() && StringUtils.isNotEmpty(group.getExtendTable())) {
    					childMsSqls.put(group.getExtendTable()+"_ms", getMsChildTableSql(group, group.getForeignKey(), group.getExtendTable()));
    					List<Element> elements = group.getElements();
    					if(null != elements&& !elements.isEmpty()){
							for (Element e : elements) {
								if (null == e) {
									continue;
								}
								if (e.getElementType().equals(ElementType.GROUP_ELEMENT)) {
									ElementGroup groupchild = ElementFactory.getInstance().getGroupElementMap().get(e.getElementId());
									if (null != groupchild && groupchild.isExtend() && StringUtils.isNotEmpty(groupchild.getExtendTable())) {
										childMsSqls.put(groupchild.getExtendTable()+"_ms", getMsChildTableSql(groupchild, group.getForeignKey(), groupchild.getExtendTable()));
									}
								}
							}
						}
    				}
    			}
    		}
    }
    
    /**
     * 获取子表添加注释
     * @param group
     * @param foreignerKey
     * @param childTableName
     * @return Group对应子表的注释sql
     */
	@Override
    public String getMsChildTableSql(ElementGroup group, String foreignerKey, String childTableName) throws Exception {
    	// Returns "" when the name is empty, the table already exists, or the group has no
    	// elements. The existence check passes a null connection, unlike createChildTable, which
    	// uses the transaction's connection.
    	if (StringUtils.isEmpty(childTableName)) {
    		logger.info("元素组没有配置表单物理子表...");
    		return "";
    	}
    	boolean flag = FormFactory.getInstance().isExistTable(childTableName, form, null);
    	if (flag) {
    		logger.info("元素组表单物理子表已经存在...");
    		return "";
    	}
    	StringBuffer buffer = new StringBuffer();
    	List<Element> elements = group.getElements();
    	if (null == elements || elements.isEmpty()) {
    		return "";
    	}
		for (Element e : elements) {
			if(null == e){
				continue;
			}
			if (e.getElementType().equals(ElementType.GROUP_ELEMENT)) {
				ElementGroup groupChild = ElementFactory.getInstance().getElementGroup(e.getElementId());
				if (null != groupChild && !groupChild.isExtend() && StringUtils.isEmpty(groupChild.getExtendTable())) {
					buffer.append(getElementMS_DescriptionGroupSql(e, childTableName));
				}
			} else {
				//组装元素图字段信息；
				String ysmc= e.getAttributeValue("YSMC");
				Map<String, ElementAttributeValue> attrs = e.getElementAttributeValueMap();
				if(null != attrs){
					for (String key : attrs.keySet()) {
						ElementAttributeValue elementAttributeValue = attrs.get(key);
						if(elementAttributeValue.isColumn()){
							String column =elementAttributeValue.getValue();
	    					if(StringUtils.isNotEmpty(column) && StringUtils.isNotEmpty(ysmc) && StringUtils.isNotEmpty(column)){
	    						buffer.append(getElementMS_DescriptionCloumSql(ysmc, childTableName, column, e));
	    					}
	    				}
	    			}
    			}
    		}
		}
		// The table and fixed column descriptions are added only after at least one element column
		// got a description; otherwise the batch stays empty. Since the child table name normally
		// differs from the main table, the associated column description is left out.
		if(StringUtils.isNotEmpty(buffer.toString())){
			//添加表注释
			buffer.append(getFormAddMS_DescriptionSql(childTableName, group.getElementName()));
			buffer.append(getGtMsCloum(childTableName,group.getPrimaryKey()));
		}
    	return buffer.toString();
    }

    /**
     * 获取子表建表语句
     * @param group
     * @param foreignerKey
     * @param childTableName
     * @return 建表语句中Group对应的子表sql
     */
	@Override
    public String getChildTableSql(ElementGroup group, String foreignerKey, String childTableName) throws Exception {
    	StringBuffer buffer = new StringBuffer();

    	if (StringUtils.isEmpty(childTableName)) {
    		logger.info("元素小组没有配置表单物理子表...");
    		return "";
    	}
    	boolean flag = FormFactory.getInstance().isExistTable(childTableName, form, null);
    	if (flag) {
    		logger.info("表单物理子表已经存在...");
    		return "";
    	}
    	buffer.append("CREATE TABLE " + childTableName + " ( ");
    	//创建CREATE
    	buffer.append(" ").append(group.getPrimaryKey()).append("  VARCHAR(100)  NOT NULL,");
    	//创建关联列
    	buffer.append( foreignerKey + " VARCHAR(100) NOT NULL , CJSJ DATETIME ,CJR VARCHAR(100), XGSJ DATETIME,XGR VARCHAR(100),ORGID VARCHAR(100),");
    	
        //创建列属性；
    	StringBuffer bufferCloums = new StringBuffer();
    	List<Element> elements = group.getElements();
    	if (null != elements && !elements.isEmpty()) {
    		// Nested non-extended groups are flattened into this table; nested extended groups are
    		// left to getChildsSql.
    		for (Element e : elements) {
    			//元素组
    			if (e.getElementType().equals(ElementType.GROUP_ELEMENT)) {
    				ElementGroup groupChild = ElementFactory.getInstance().getElementGroup(e.getElementId());
    				if (null != groupChild && !groupChild.isExtend() && StringUtils.isEmpty(groupChild.getExtendTable())) {
    					bufferCloums.append(getGroupCloumSql(e));
    				}
    			} 
    			//元素
    			else {
    				bufferCloums.append(getElementCloumSql(e));
    			}
    		}
    	}
    	// With no element columns the child DDL is "", and createChildTable then skips it.
    	if(StringUtils.isEmpty(bufferCloums.toString()))
			return "";
    	else
    		buffer.append(bufferCloums.toString());
    	//创建主键
    	return  buffer.toString().substring(0, buffer.toString().length() - 1) + "  PRIMARY KEY ("+ group.getPrimaryKey()+") );";
    }
    /***
     * 检查表是否已有表注释
     *   select * FROM sys.tables WHERE name = 'SXB_SSSB' 
	 *	 select * FROM sys.extended_properties WHERE name = 'MS_Description' AND major_id = OBJECT_ID('SXB_SSSB')
     * 
     */
	@Override
    public boolean tableIsExtisComment(String table) throws Exception {
		// Looks only at the table-level description (minor_id 0, class 1) of a user table with
		// that name and returns true when it is non-empty. The query runs through a new JdbcDAO
		// with a null connection rather than a caller's connection, and the value is cast to
		// VARCHAR(500).
		boolean b = false;
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(" SELECT t.name AS name ");
		buffer.append(" ,CAST (b.value AS VARCHAR (500)) AS comments ");
		buffer.append(" FROM sys.objects t ");
		buffer.append(" LEFT JOIN sys.extended_properties b ON b.major_id = t.object_id AND b.minor_id = 0 AND b.class = 1 AND b.name = 'MS_Description' ");
		buffer.append(" WHERE t.type = 'U' AND t.name = #TABLE# ");
		buffer.append(" ORDER BY t.name ");
		NamedQueryHelper helper = new NamedQueryHelper(buffer.toString());
		helper.bindParameter("TABLE", Types.VARCHAR, table);
		
		JdbcDAO dao = new JdbcDAO();
		DynaBean bean = dao.getSingleRow(null,helper);

		if (null != bean) {
			String sm = BeanUtils.getProperty(bean, "comments");
			if (StringUtils.isNotEmpty(sm)) {
				b = true;
			}
		}
		return b;
	}

	@Override
	public List<String> getTableCloums(String table, Connection conn) {
		// Returns null for an empty name, else the table's column names in query order. As a side
		// effect, each column with a non-empty MS_Description is appended to tableMSCloums and its
		// text to tableMSCloumsValue; both lists are created for the table even when empty and
		// grow in step. Calling again for the same table appends the same entries a second time.
		if (StringUtils.isEmpty(table)) {
			return null;
		}
		List<String> cloums = new LinkedList<String>();
		StringBuffer sqlSqlServer = new StringBuffer();
		StringBuffer sqlOracle = new StringBuffer();
		sqlSqlServer.append("  SELECT OBJ.NAME AS TABLE_NAME,COL.NAME AS  COLUMN_NAME,");
		// ISNULL turns a missing description into "", which the emptiness checks below treat as no
		// description.
		sqlSqlServer.append("  TP.NAME AS COLUMN_TYPE ,COL.LENGTH as COLLENGTH,COL.ISNULLABLE ,CAST(ISNULL(ep.[value], '') AS VARCHAR (500) ) AS SM");
		sqlSqlServer.append("  FROM DBO.SYSOBJECTS OBJ INNER JOIN DBO.SYSCOLUMNS COL ON OBJ.ID = COL.ID ");
		sqlSqlServer.append("  INNER JOIN SYS.TYPES TP ON COL.XTYPE = TP.SYSTEM_TYPE_ID   ");
		sqlSqlServer.append("  LEFT JOIN  sys.extended_properties ep ON COL.id = ep.major_id ");
		sqlSqlServer.append("  AND COL.colid = ep.minor_id  AND ep.name = 'MS_Description'  ");
		sqlSqlServer.append("  WHERE OBJ.XTYPE = 'U' AND TP.IS_USER_DEFINED = '0' AND TP.NAME <> 'sysname' AND OBJ.NAME = #TABLE# ORDER BY OBJ.NAME   ");
		sqlOracle.append(" SELECT COLUMN_NAME ");
		sqlOracle.append(" FROM user_tab_columns ");
		sqlOracle.append(" WHERE Table_Name=#TABLE#  ");
		sqlOracle.append(" ORDER BY column_name  ");
		String sql = sqlSqlServer.toString();
		
		NamedQueryHelper helper = new NamedQueryHelper(sql);
		helper.bindParameter("TABLE", Types.VARCHAR, table);
		JdbcDAO dao = new JdbcDAO();
		List<DynaBean> beans = dao.getListValue(conn, helper);
		if (null != beans && !beans.isEmpty()) {
			for (DynaBean bean : beans) {
				cloums.add(BeanUtils.getString(bean, "COLUMN_NAME"));
				String sm =  BeanUtils.getString(bean, "SM");
				if(!tableMSCloums.containsKey(table)){
					List<String> cloumsMs = new ArrayList<String>();
					if(StringUtils.isNotEmpty(sm)){
						cloumsMs.add(BeanUtils.getString(bean, "COLUMN_NAME"));
					}
					tableMSCloums.put(table, cloumsMs);
				}
				else{
					if(StringUtils.isNotEmpty(sm)){
						tableMSCloums.get(table).add(BeanUtils.getString(bean, "COLUMN_NAME"));
					}
				}
				if(!tableMSCloumsValue.containsKey(table)){
					List<String> cloumsMsvalue = new ArrayList<String>();
					if(StringUtils.isNotEmpty(sm)){
						cloumsMsvalue.add(BeanUtils.getString(bean, "SM"));
					}
					tableMSCloumsValue.put(table, cloumsMsvalue);
				}
				else{
					if(StringUtils.isNotEmpty(sm)){
						tableMSCloumsValue.get(table).add(BeanUtils.getString(bean, "SM"));
					}
				}
			}
		}
		return cloums;
	}
	@Override
	public Map<String, String> getChildMsSqls() {
		// Description batches keyed by child table name plus "_ms", filled by getMSChildsSql.
		return childMsSqls;
	}
	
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
		// Must be set before createTableIfNotExists or any SQL builder here that reads the form.
		this.form = form;
	}
	@Override
	public Map<String, String> getChildSqls() {
		// Child table DDL keyed by child table name, filled by getChildsSql and consumed by
		// createChildTable.
		return childSqls;
	}
	@Override
	public void setChildSqls(Map<String, String> childSqls) {
		this.childSqls = childSqls;
	}
}
