/*
 * Generates and runs database DDL for a form's physical tables, using VARCHAR2 and DATE column
 * types and COMMENT ON statements. createTableIfNotExists is the entry point and needs the form
 * set first. It creates the main table from getTableSql together with the comments from
 * getTableMS_DescriptionSql. It then collects the extend-group child tables into childSqls and
 * their comment scripts into childMsSqls, runs them through createChildTable, and commits once at
 * the end. Top-level elements and nested non-extend groups become columns of the main table, while
 * extend groups that name an extend table get their own table. getTableCloums reads the existing
 * columns and records the commented ones in the two tableMSCloums maps.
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

public class FormPhysicalTableHelper4Dm extends AbstractFormPhysicalTableHelper {
	/**表单对象**/
	public Form form;
	/**表单子表DDL表达式**/
	public Map<String, String> childSqls=new HashMap<String, String>();
	/**表单子表注释SQL**/
	public Map<String, String> childMsSqls=new HashMap<String, String>();
	
	/**
	 * Filled by getTableCloums and maps a table name to the comment texts of its commented
	 * columns. The texts are in the same order as the names in tableMSCloums, so index i in both
	 * lists refers to the same column.
	 */
	public Map<String,List<String>> tableMSCloumsValue=new HashMap<String, List<String>>();
	
	

	@Override
	public Map<String, List<String>> getTableMSCloumsValue() {
		return tableMSCloumsValue;
	}

	@Override
	public void setTableMSCloumsValue(Map<String, List<String>> tableMSCloumsValue) {
		this.tableMSCloumsValue = tableMSCloumsValue;
	}

	/**
	 * Filled by getTableCloums and maps a table name to the names of its columns that carry a
	 * non-empty comment.
	 */
	public Map<String,List<String>> tableMSCloums=new HashMap<String, List<String>>();
	
	

	@Override
	public Map<String, List<String>> getTableMSCloums() {
		return tableMSCloums;
	}

	@Override
	public void setTableMSCloums(Map<String, List<String>> tableMSCloums) {
		this.tableMSCloums = tableMSCloums;
	}

	public static Logger logger=Logger.getLogger(FormPhysicalTableHelper4Dm.class);

	/**
	 * Creates the main table first, through createTable, when isExistTable reports it missing. It
	 * then creates the child tables, taking DDL from getChildsSql and running it with
	 * createChildTable, and finally commits once. When isModifyDBStructure says the form is not
	 * modelled, it returns true without touching the database. A zero result from either creation
	 * step returns false before the commit. Any exception is logged and rethrown as a
	 * PlatformException carrying its message.
	 */
	@Override
	public boolean createTableIfNotExists(Connection connection) throws PlatformException {
		boolean flag=false;
		if(null==this.form){
			throw new PlatformException("form 对象为空！！");
		}
		if(!AbstractFormPhysicalTableHelper.isModifyDBStructure(form)){//非建模
			return true;
		}
		try {
			
			if (!FormFactory.getInstance().isExistTable(form.getFormTable(),form, connection)) {//物理表结构不存在 创建表结构
				int i=createTable(connection);
				if(i==0){//创建表失败 直接返回
					return flag;
				}
			}
			// Child SQL is collected even when the main table already existed, so missing child
			// tables of an existing form still get created. childSqls is not cleared here, so
			// entries from earlier calls remain.
			getChildsSql();//获取子表SQL
			if(null!=this.childSqls && !this.childSqls.isEmpty()){//创建子表
				int m=createChildTable(connection);
				if(m==0){//创建表失败 直接返回
					return flag;
				}
			}
			// The commit is reached only after both the main and child steps succeed; the early
			// false returns skip it.
			connection.commit();
			flag=true;
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
			flag=false;
			throw new PlatformException("检查创建物理表失败！！！"+e.getMessage());
		}
		return flag;
	}

	/**
	 * Runs the CREATE TABLE text from getTableSql, then each comment statement from
	 * getTableMS_DescriptionSql. Returns 1 whenever no exception occurs, including when
	 * getTableSql yields an empty string and nothing runs. On failure it rolls back through the
	 * JdbcDAO, logs, and rethrows the cause wrapped in a new Exception.
	 */
	@Override
	public int createTable(Connection connection) throws Exception {
		String sqltable=getTableSql();//返回创建表的字符串
		int i=0;
		JdbcDAO jdbcDao = this.getDynamicFormDBUtils().getJdbcdao();
		try {
			if(StringUtils.isNotEmpty(sqltable)){
				executeTable(connection,sqltable);
					
				/***
				 * 添加字段的注释信息
				 * *****/
				String descriptionSql = this.getTableMS_DescriptionSql();
				if(StringUtils.isNotEmpty(descriptionSql)){
					// Auto-commit is switched off before the comment statements. They then belong
					// to the transaction that createTableIfNotExists commits or that the catch
					// below rolls back.
					connection.setAutoCommit(false);
					// The description script holds many statements, each ending in ';' and a
					// newline. splitStatements breaks it apart, and blank pieces are skipped.
					List<String> comments = splitStatements(descriptionSql);
					for (String comment : comments) {
						if(StringUtils.isNotBlank(comment)){
							executeTable(connection,comment);
						}
					}
				}
			}
		} catch (Exception e) {
			i=0;
			jdbcDao.rollback(connection);
			LoggerUtil.error(this.getClass(), e.getMessage());
			throw new Exception(e);
		}
		i=1;
		return i;
	}

	/**
	 * Creates each child table in childSqls that isExistTable reports missing, running its DDL
	 * together with its comment script from childMsSqls. It calls getMSChildsSql first so the
	 * comment map is filled. A failure on one table rolls back, logs and sets the result to 0, but
	 * the loop continues with the rest. The result stays 1 only if no table failed.
	 */
	@Override
	public int createChildTable(Connection connection)throws Exception {
		JdbcDAO jdbcDao = this.getDynamicFormDBUtils().getJdbcdao();
		this.getMSChildsSql();
		int i=1;
		for (String s : childSqls.keySet()) {
			String childsql=this.childSqls.get(s);
			if (!FormFactory.getInstance().isExistTable(s, null, connection)) {//物理子表不存在 创建表结构
				// Empty DDL means getChildTableSql found the table already existing or found no
				// columns, so nothing runs for this key.
				if (StringUtils.isEmpty(childsql)) {
					continue;
				}
				String childsql4ms=this.childMsSqls.get(s+"_ms");
				// The DDL ends in ';', so appending the comment script yields one multi-statement
				// string that executeTable splits apart.
				StringBuffer buffersql=new StringBuffer();
				buffersql.append(childsql);
				if(StringUtils.isNotEmpty(childsql4ms)){
					buffersql.append(childsql4ms);
				}
				try {
					this.executeTable(connection,buffersql.toString());
				} catch (Exception e) {
					i=0;
					jdbcDao.rollback(connection);
					LoggerUtil.error(this.getClass(), e.getMessage());
				}
			}
		}
		return i;
	}

	/**
	 * Text containing ';' is split with splitStatements, and each non-blank statement runs in
	 * order on the given connection. Text without ';' runs as a single statement. DAO exceptions
	 * propagate, so a failing statement stops the ones after it.
	 */
	@Override
	public void executeTable(Connection connection, String sql) throws Exception {
		JdbcDAO jdbcDao = this.getDynamicFormDBUtils().getJdbcdao();
		if(sql.indexOf(';')>=0){
			List<String> comments = splitStatements(sql);
			for (String comment : comments) {
				if(StringUtils.isNotBlank(comment)){
					QueryHelper query = new QueryHelper(comment);
					jdbcDao.executeSQL(connection, query);
				}
			}
		}else{
			QueryHelper query = new QueryHelper(sql);
			jdbcDao.executeSQL(connection, query);
		}
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeLiteral(String value) {
		// Doubles each single quote so the value can sit inside a quoted literal; for example it's
		// becomes it''s, and null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * The DDL lists the primary key column (the form's key or Constants.PRIMARY_KEY), then the
	 * fixed columns CJSJ, CJR, XGSJ, XGR and ORGID, then the optional associated column, then
	 * columns for top-level elements and non-extend groups. Returns an empty string when the form
	 * has no elements or no table name, or when no element contributes a column.
	 */
	@Override
	public String getTableSql() throws Exception {
		StringBuffer buffer=new StringBuffer();
		if (null!=this.form && null!=this.form.getElements() && !this.form.getElements().isEmpty()) {// 存在元素
			if(StringUtils.isEmpty(this.form.getFormTable())){
				logger.info("该表单没有设置物理表名...");
				return "";
			}
			buffer.append("CREATE TABLE "+this.form.getFormTable().trim()+" ( ");
			if (StringUtils.isNotEmpty(this.form.getFormTablePrimaryKey())) {
				buffer.append(this.form.getFormTablePrimaryKey());
			}else{
				buffer.append(" ").append(Constants.PRIMARY_KEY)
				.append(" ");
			}
			if (this.form!=null && this.form.getElements()!=null && !this.form.getElements().isEmpty()) {
				// Every fragment here and every element column ends in ", ", which the final
				// substring depends on.
				buffer.append(" VARCHAR2(100) NOT NULL PRIMARY KEY, CJSJ DATE ,CJR VARCHAR2(100),XGSJ DATE,XGR  VARCHAR2(100),ORGID VARCHAR2(100),");
				if(StringUtils.isNotEmpty(this.form.getAssociatedCloum())){
					buffer.append(this.form.getAssociatedCloum());
					buffer.append(" VARCHAR2(100),");
				}
				StringBuffer bufferCloum=new StringBuffer();
	 			for (Element element : this.form.getElements()) 
				{
					if(null==element || null==element.getElementType()) continue;
					if(element.getElementType().equals(ElementType.GROUP_ELEMENT))
					{//容器
						// Group definitions are looked up by element id. Extend groups are skipped
						// here because getChildsSql builds separate tables for them.
						ElementGroup group=ElementFactory.getInstance().getElementGroup(element.getElementId());
						if(null!=group && !group.isExtend() && StringUtils.isEmpty(group.getExtendTable()))
						{//非扩展表
							bufferCloum.append(getGroupCloumSql(element));
						}
					}
					else
					{//元素
						bufferCloum.append(getElementCloumSql(element));
					}
				}
				// With no element columns only the fixed columns would remain, so an empty string
				// is returned and createTable runs nothing.
				if(StringUtils.isEmpty(bufferCloum.toString()))
				{
					return "";
				}
				buffer.append(bufferCloum.toString());
			}
			// Drops the trailing ", " of the last column and closes the list. For example,
			// "...ORGID VARCHAR2(100),NAME X, " becomes "...ORGID VARCHAR2(100),NAME X )". There
			// is no ';', so executeTable runs it as one statement.
			return buffer.toString().substring(0, buffer.toString().length()-2)+" )";
		}
		logger.info("该表单没有设置元素信息...");
		return "";
	}
	

	
	/***
	 * 获取物理表和字段的注释SQL
	 * */
	@Override
	public String getTableMS_DescriptionSql() throws Exception {
		StringBuffer buffer=new StringBuffer();
		// When form is null this test is false, the element test below also fails, and an empty
		// string is returned.
		if(null!=this.form && StringUtils.isEmpty(this.form.getFormTable())){
			logger.info("该表单没有设置物理表名...");
			return "";
		}
		
		if (this.form!=null && this.form.getElements()!=null && !this.form.getElements().isEmpty()) {// 存在元素
			buffer.append(getFormAddMS_DescriptionSql(this.form.getFormTable(),this.form.getFormName()));
			
			buffer.append(getGtMsCloum(this.form.getFormTable(),this.form.getFormTablePrimaryKey()));
			
			for (Element element : this.form.getElements()) 
			{
				if(null==element || null==element.getElementType()) continue;
				if(element.getElementType().equals(ElementType.GROUP_ELEMENT))
				{//容器
					ElementGroup group=ElementFactory.getInstance().getElementGroup(element.getElementId());
					if(null!=group && !group.isExtend() && StringUtils.isEmpty(group.getExtendTable()))
					{//非扩展表
						buffer.append(getElementMS_DescriptionGroupSql(element,this.form.getFormTable()));
					}
				}
				else
				{//元素
					String ysmc=element.getAttributeValue("YSMC");//元素属性名称
					Map<String,ElementAttributeValue> attrs=element.getElementAttributeValueMap();
					if(null!=attrs)
					{
						for(String key:attrs.keySet())
						{
							ElementAttributeValue elementAttributeValue=attrs.get(key);
							// Only attribute values flagged as columns name a physical column. An
							// element may have several, and each gets the same YSMC comment.
							if(elementAttributeValue.isColumn())
							{
								String column=elementAttributeValue.getValue();
							    if(StringUtils.isNotEmpty(column))
							    {
							    	buffer.append(getElementMS_DescriptionCloumSql(ysmc,this.form.getFormTable(),column,element));//添加注释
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
	 * 获取元素数据源列注释SQL
	 * @param e
	 * @return
	 */
	@Override
	public String getElementMS_DescriptionGroupSql(Element e,String table) {
		StringBuffer buffer=new StringBuffer();
		if(null!=e && null!=ElementFactory.getInstance().getElementGroup(e.getElementId())){
			ElementGroup group=ElementFactory.getInstance().getElementGroup(e.getElementId());
			if(group.isExtend() || StringUtils.isNotEmpty(group.getExtendTable())){//扩展表
				return "";
			}
			List<Element> elements=group.getElements();//数据源中的元素
			for(Element el:elements){
				if(null==el)continue;
				if(el.getElementType().equals(ElementType.GROUP_ELEMENT)){
					ElementGroup groupChild=ElementFactory.getInstance().getElementGroup(el.getElementId());
					//非扩展表   and 没有扩展子表
					if(null!=groupChild && !groupChild.isExtend() && StringUtils.isEmpty(groupChild.getExtendTable())){
						buffer.append(getElementMS_DescriptionGroupSql(el,table));
					}
					continue;
				}
				//元素
				String ysmc=el.getAttributeValue("YSMC");//元素属性名称
				Map<String,ElementAttributeValue> attrs=el.getElementAttributeValueMap();
				if(null!=attrs){
					for(String key:attrs.keySet()){
						ElementAttributeValue elementAttributeValue=attrs.get(key);
						if(elementAttributeValue.isColumn()){
							String column=elementAttributeValue.getValue();
						    if(StringUtils.isNotEmpty(column) &&  StringUtils.isNotEmpty(ysmc) && StringUtils.isNotEmpty(column)){
						    	buffer.append(this.getElementMS_DescriptionCloumSql(ysmc,table,column,el));
						    }
						}
					}
				}
			}
		}
		return buffer.toString();
	}

	
	/**
	 * 获取元素数据源列字段
	 * @param e
	 * @return
	 */
	@Override
	public String getGroupCloumSql(Element e) 
	{
		// Recursively flattens a non-extend group's elements into "column type, " fragments for
		// the enclosing table, including nested non-extend groups at any depth. Extend groups and
		// unknown group ids yield an empty string.
		StringBuffer buffer=new StringBuffer();
		if(null!=e && null!=ElementFactory.getInstance().getElementGroup(e.getElementId()))
		{
			ElementGroup group=ElementFactory.getInstance().getElementGroup(e.getElementId());
			if(group.isExtend() || StringUtils.isNotEmpty(group.getExtendTable()))
			{//扩展表
				return "";
			}
			List<Element> elements=group.getElements();//数据源中的元素
			for(Element el:elements)
			{
				if(null==el)continue;
				if(el.getElementType().equals(ElementType.GROUP_ELEMENT))
				{
					ElementGroup groupChild=ElementFactory.getInstance().getElementGroup(el.getElementId());
					//非扩展表   and 没有扩展子表
					if(null!=groupChild && !groupChild.isExtend() && StringUtils.isEmpty(groupChild.getExtendTable()))
					{
						buffer.append(getGroupCloumSql(el));
					}
					continue;
				}
				//元素
				buffer.append(getElementCloumSql(el));
			}
		}
		return buffer.toString();
	}
	
	
	/**
	 * 获取数据列注释SQL
	 * @param ysmc 元素描述名称
	 * @param table 物理表名称
	 * @param dbcloum 物理字段名称
	 * @param e 元素
	 * @return
	 */
	@Override
	public String getElementMS_DescriptionCloumSql(String ysmc,String table,String dbcloum,Element e)
	{
		// For table T, column C and name Name it yields " COMMENT  ON  COLUMN T.C IS 'Name';"
		// followed by a newline. It returns empty when the column or the name is empty.
		StringBuffer buffer=new StringBuffer();
		if(StringUtils.isNotEmpty(dbcloum) && StringUtils.isNotEmpty(ysmc))
		{
			buffer.append(" COMMENT  ON  COLUMN ");
			buffer.append(table);
			buffer.append('.');
			buffer.append(dbcloum);
			buffer.append(" IS '");
			buffer.append(escapeLiteral(ysmc));
			buffer.append("';");
			buffer.append('\n');
		}
		return buffer.toString();
	}
	
	/**
	 * 获取数据列注释Update SQL
	 * @param ysmc 元素描述名称
	 * @param table 物理表名称
	 * @param dbcloum 物理字段名称
	 * @param e 元素
	 * @return
	 */
	@Override
	public String getElementUpateMS_DescriptionCloumSql(String ysmc,String table,String dbcloum,Element e)
	{
		// Produces the same text as getElementMS_DescriptionCloumSql, since a COMMENT ON statement
		// sets a comment whether or not one already exists.
		StringBuffer buffer=new StringBuffer();
		if(StringUtils.isNotEmpty(dbcloum) && StringUtils.isNotEmpty(ysmc))
		{
			buffer.append(" COMMENT  ON  COLUMN ");
			buffer.append(table);
			buffer.append('.');
			buffer.append(dbcloum);
			buffer.append(" IS '");
			buffer.append(escapeLiteral(ysmc));
			buffer.append("';");
			buffer.append('\n');
		}
		return buffer.toString();
	}
	
	
	/**
	 * 更新表单注释SQL
	 * @param table 物理表名称
	 * @param tableName 表单名称
	 */
	@Override
	public String getFormUpateMS_DescriptionSql(String table,String tableName)
	{
		// Unlike getFormAddMS_DescriptionSql, this returns empty when either the table name or the
		// form name is empty.
		StringBuffer buffer=new StringBuffer();
		if(StringUtils.isNotEmpty(table) && StringUtils.isNotEmpty(tableName))
		{
			buffer.append(" COMMENT ON TABLE ");
			buffer.append(table);
			buffer.append(" IS '");
			buffer.append(escapeLiteral(tableName));
			buffer.append("';");
			buffer.append('\n');
		}
		return buffer.toString();
	}
	
	
	
	/**
	 * 获取表单添加注释SQL
	 * @param table 物理表名称
	 * @param tableName 表单名称
	 */
	@Override
	public String getFormAddMS_DescriptionSql(String table,String tableName)
	{
		// There is no emptiness check, so the statement is always produced; callers pass a table
		// name already checked as non-empty.
		StringBuffer buffer=new StringBuffer();
		buffer.append(" COMMENT ON TABLE ");
		buffer.append(table);
		buffer.append(" IS '");
		buffer.append(escapeLiteral(tableName));
		buffer.append("';");
		buffer.append('\n');
		return buffer.toString();
	}
	
	
	

	@Override
	public String getElementCloumSql(Element element) {
		// Resolves a type key first, then emits "column type, " for every column-flagged attribute
		// whose value is non-empty. All columns of one element therefore share one type.
		StringBuffer buffer=new StringBuffer();
		String dataType="";
		String elementType=element.getElementType().toString();
			
		// Person, industry, code set, division tree and department elements share the
		// EXTEND_ELEMENT key, and so share one column type.
		if(elementType.equals(ElementType.PERSON_ELEMENT.getEtype()) || elementType.equals(ElementType.INDUSTRY_ELEMENT.getEtype()) || elementType.equals(ElementType.CODESET_ELEMENT.getEtype()) || (elementType.equals(ElementType.DIVISION_TREE_ELEMENT.getEtype())) || elementType.equals(ElementType.DEPARTMENT_ELEMENT.getEtype()))
		{
			elementType="EXTEND_ELEMENT";
		}
		else if(elementType.equalsIgnoreCase("TEXT_ELEMENT") && null!=element.getElementAttributeValueMap() && element.getElementAttributeValueMap().containsKey("YSSJLX"))
		{//允许输入类型
			// A text element whose YSSJLX is INTEGER, in any case, maps to the INTEGER key. Other
			// YSSJLX values keep the TEXT_ELEMENT key.
			String yssjlx=element.getElementAttributeValueMap().get("YSSJLX").getValue();
			if(null != yssjlx && "INTEGER".equalsIgnoreCase(yssjlx)){
				elementType="INTEGER";
			}
		}
		
		// DataColumType.getDmDataType turns the resolved key into the column type text used in the
		// DDL.
		dataType=DataColumType.getDmDataType(elementType);
		
		Map<String,ElementAttributeValue> attrs=element.getElementAttributeValueMap();
		if(null!=attrs){
			for(String key:attrs.keySet()){
				ElementAttributeValue elementAttributeValue=attrs.get(key);
				if(elementAttributeValue.isColumn()){
						if(StringUtils.isNotEmpty(elementAttributeValue.getValue())){
						String column=elementAttributeValue.getValue();
						// The trailing ", " of the last column is removed by getTableSql or
						// getChildTableSql.
						buffer.append(column+" "+dataType+", ");	
					}	
				}
			}
		}
		
		return buffer.toString();
	}

	
	
	@Override
	public void getChildsSql() throws Exception {
		// Collects DDL for top-level groups marked extend that name an extend table, and for
		// extend groups directly inside them, one level deep only. Entries are keyed by table
		// name, so a repeated table overwrites the earlier one. Nested child tables get the outer
		// group's foreign key column name.
		for (Element element : this.form.getElements()) {
			if(null!=element&& element.getElementType()!=null && element.getElementType().equals(ElementType.GROUP_ELEMENT)){
				ElementGroup group=ElementFactory.getInstance().getGroupElementMap().get(element.getElementId());
				if(null!=group && group.isExtend() && StringUtils.isNotEmpty(group.getExtendTable())){//group是存在扩展子表的
					childSqls.put(group.getExtendTable(),getChildTableSql(group,group.getForeignKey(),group.getExtendTable()));
					List<Element> elements = group.getElements();//子表对应的元素列表
					if(null!= elements && !elements.isEmpty()){
						for (Element e : elements) {
							if(null== e || !e.getElementType().equals(ElementType.GROUP_ELEMENT)){
								continue;
							}
							ElementGroup groupchild=ElementFactory.getInstance().getGroupElementMap().get(e.getElementId());
							if(null!=groupchild  && groupchild.isExtend() && StringUtils.isNotEmpty(groupchild.getExtendTable())){//存在扩展表
								childSqls.put(groupchild.getExtendTable(),getChildTableSql(groupchild, group.getForeignKey(),groupchild.getExtendTable()));
							}
						}
					}
				}
			}
		}
	}
	
	
	
	
	/**
	 * 获取表 物理字段注释语句
	 */
	public String getGtMsCloum(String table,String primaryKey) {
		// Builds comments for the primary key (falling back to Constants.PRIMARY_KEY when empty),
		// then the form's associated column, then CJR, CJSJ, XGR, XGSJ and ORGID. The associated
		// column is included only when table is the form's own table and that column is set. Needs
		// form to be set, because it reads form.getFormTable().
		StringBuffer buffer=new StringBuffer();
		
		buffer.append(" COMMENT  ON  COLUMN ");
		buffer.append(table);
		buffer.append('.');
		
		if(StringUtils.isEmpty(primaryKey)){
			primaryKey=Constants.PRIMARY_KEY;
		}
		buffer.append(primaryKey);
		buffer.append(" IS ");
		buffer.append("'主键编号';");
		buffer.append('\n');
		
		if(table.equals(form.getFormTable()) && StringUtils.isNotEmpty(form.getAssociatedCloum())){
			buffer.append(" COMMENT  ON  COLUMN ");
			buffer.append(table);
			buffer.append('.');
			buffer.append(form.getAssociatedCloum());
			buffer.append(" IS ");
			buffer.append("'业务系统编号';");
			buffer.append('\n');
		}
		
		buffer.append(" COMMENT  ON  COLUMN ");
		buffer.append(table);
		buffer.append('.');
		buffer.append("CJR");
		buffer.append(" IS ");
		buffer.append("'创建人';");
		buffer.append('\n');
		
		
		buffer.append(" COMMENT  ON  COLUMN ");
		buffer.append(table);
		buffer.append('.');
		buffer.append("CJSJ");
		buffer.append(" IS ");
		buffer.append("'创建时间';");
		buffer.append('\n');
		
		buffer.append(" COMMENT  ON  COLUMN ");
		buffer.append(table);
		buffer.append('.');
		buffer.append(" XGR ");
		buffer.append(" IS ");
		buffer.append("'修改人';");
		buffer.append('\n');
		
		
		
		buffer.append(" COMMENT  ON  COLUMN ");
		buffer.append(table);
		buffer.append('.');
		buffer.append("XGSJ");
		buffer.append(" IS ");
		buffer.append("'修改时间';");
		buffer.append('\n');
		
		
		
		buffer.append(" COMMENT  ON  COLUMN ");
		buffer.append(table);
		buffer.append('.');
		buffer.append("ORGID");
		buffer.append(" IS ");
		buffer.append("'组织结构代码';");
		buffer.append('\n');
		
		
		
		return buffer.toString();
	}

	
	@Override
	public void getMSChildsSql() throws Exception {
		// Uses the same traversal as getChildsSql but fills childMsSqls, storing comment scripts
		// under the table name plus _ms. Top-level child tables pass RECORDERID as the key name
		// and nested ones pass XH.
		for (Element element : this.form.getElements()) {
			if(null!=element&& null!=element.getElementType()&& element.getElementType().equals(ElementType.GROUP_ELEMENT)){
				ElementGroup group=ElementFactory.getInstance().getGroupElementMap().get(element.getElementId());
				if(null!=group && group.isExtend() && StringUtils.isNotEmpty(group.getExtendTable())){//group是存在扩展子表的
					childMsSqls.put(group.getExtendTable()+"_ms",getMsChildTableSql(group,"RECORDERID",group.getExtendTable()));
					List<Element> elements = group.getElements();//子表对应的元素列表
					if(null!= elements && !elements.isEmpty()){
						for (Element e : elements) {
							if(null== e || !e.getElementType().equals(ElementType.GROUP_ELEMENT)){
								continue;
							}
							ElementGroup groupchild=ElementFactory.getInstance().getGroupElementMap().get(e.getElementId());
							if(null!=groupchild  && groupchild.isExtend() && StringUtils.isNotEmpty(groupchild.getExtendTable())){//存在扩展表
								childMsSqls.put(groupchild.getExtendTable()+"_ms",getMsChildTableSql(groupchild,"XH",groupchild.getExtendTable()));
							}
						}
					}
				}
			}
		}
	}
	
	
	
	@Override
	public String getMsChildTableSql(ElementGroup group, String foreignerKey,String childTableName) throws Exception {
		// Returns empty for a missing name or an existing table, so comments are produced only for
		// tables about to be created.
		if(StringUtils.isEmpty(childTableName)){
			logger.info("元素小组没有配置表单物理子表...");
			return "";
		}
		if(FormFactory.getInstance().isExistTable(childTableName, this.getForm(),null)) {
			logger.info("表单物理子表已经存在...");
			return "";
		}
		StringBuffer buffer=new StringBuffer();
		List<Element> elements=group.getElements();
		if(null!=elements && !elements.isEmpty())
		{
			for(Element e:elements){
				if(null==e) continue;
				if(e.getElementType().equals(ElementType.GROUP_ELEMENT)){
					ElementGroup groupChild=ElementFactory.getInstance().getElementGroup(e.getElementId());
					//非扩展表   and 没有扩展子表
					if(null!=groupChild && !groupChild.isExtend()&& StringUtils.isEmpty(groupChild.getExtendTable())){
						buffer.append(this.getElementMS_DescriptionGroupSql(e,childTableName));
					}
					continue;
				}
				String ysmc=e.getAttributeValue("YSMC");//元素属性名称
				Map<String,ElementAttributeValue> attrs=e.getElementAttributeValueMap();
				if(null!=attrs){
					for(String key:attrs.keySet()){
						ElementAttributeValue elementAttributeValue=attrs.get(key);
						if(elementAttributeValue.isColumn()){
							String column=elementAttributeValue.getValue();
						    if(StringUtils.isNotEmpty(column) && StringUtils.isNotEmpty(ysmc) && StringUtils.isNotEmpty(column)){
						    	buffer.append(this.getElementMS_DescriptionCloumSql(ysmc,childTableName,column,e));
						    }
						}
					}
				}
			}
			// The table comment and fixed-column comments are added after the column comments, and
			// only when at least one column comment was produced. The group's element name becomes
			// the table comment, and the group's primary key is the key column.
			if(StringUtils.isNotEmpty(buffer.toString())){
				buffer.append(getFormAddMS_DescriptionSql(childTableName,group.getElementName()));
				buffer.append(getGtMsCloum(childTableName,group.getPrimaryKey()));
			}
		}
		return buffer.toString();
	}

	
	
	@Override
	public String getChildTableSql(ElementGroup group, String foreignerKey,
			String childTableName) throws Exception {
		StringBuffer buffer=new StringBuffer();
		
		if(StringUtils.isEmpty(childTableName)){
			logger.info("元素小组没有配置表单物理子表...");
			return "";
		}
		// An existing table gives empty DDL, which createChildTable skips.
		if(FormFactory.getInstance().isExistTable(childTableName, this.getForm(),null)) {
			logger.info("表单物理子表已经存在...");
			return "";
		}
		// The DDL lists the group's primary key, then a column named by foreignerKey, then the
		// audit columns, then the element and non-extend group columns. Unlike the main table it
		// ends in ';', so createChildTable can append comment statements to it.
		buffer.append("CREATE TABLE "+childTableName+" ( ");
		buffer.append(" ").append(group.getPrimaryKey()).append(" VARCHAR2(100) NOT NULL PRIMARY KEY,"+foreignerKey+" VARCHAR2(100), CJSJ DATE ,CJR VARCHAR2(100), "
				+ "XGSJ DATE,XGR  VARCHAR2(100),ORGID VARCHAR2(100),");
		StringBuffer bufferCloums=new StringBuffer();
		List<Element> elements=group.getElements();
		if(null!=elements && !elements.isEmpty())
		{
			for(Element e:elements){
				if(e.getElementType().equals(ElementType.GROUP_ELEMENT)){
					ElementGroup groupChild=ElementFactory.getInstance().getElementGroup(e.getElementId());
					//非扩展表   and 没有扩展子表
					if(null!=groupChild && !groupChild.isExtend()
							&& StringUtils.isEmpty(groupChild.getExtendTable())){
						bufferCloums.append(this.getGroupCloumSql(e));
					}
					continue;
				}
				//元素
				bufferCloums.append(this.getElementCloumSql(e));
			}
		}
		// With no element columns no table is created, and an empty string is returned.
		if(StringUtils.isEmpty(bufferCloums.toString())){
			return "";
		}
		buffer.append(bufferCloums.toString());	
		// Removes the trailing ", " the same way getTableSql does, then closes with " );".
		return buffer.toString().substring(0, buffer.toString().length()-2)+" );";
	}
	
	
	
	@Override
	public boolean tableIsExtisComment(String table) throws Exception {
		// Returns true when ALL_TAB_COMMENTS has a row for the table with a non-empty COMMENTS
		// value. The table name is bound as a parameter and matched exactly.
		boolean b=false;
		StringBuffer buffer=new StringBuffer();
		buffer.append(" SELECT  T.TABLE_NAME NAME, T.COMMENTS COMMENTS  FROM ALL_TAB_COMMENTS T WHERE T.TABLE_NAME=#TABLE# ");
		NamedQueryHelper helper=new NamedQueryHelper(buffer.toString());
		helper.bindParameter("TABLE", Types.VARCHAR, table);
		JdbcDAO dao=new JdbcDAO();
		DynaBean bean=dao.getSingleRow(null, helper);
		if(null!=bean){
			String sm=BeanUtils.getProperty(bean, "COMMENTS");
			if(StringUtils.isNotEmpty(sm)){
				b=true;
			}
		}
		return b;
	}
	/**
	 * 获取数据库中表的字段集合
	 * @param table 表名
	 * @return
	 */
	@Override
	public List<String> getTableCloums(String table,Connection conn)
	{
		// An empty table name yields null rather than an empty list.
		if(StringUtils.isEmpty(table))
		{
			return null;
		}
		List<String> cloums=new LinkedList<String>();
		StringBuffer sqlSqlServer=new StringBuffer();
		
		StringBuffer sqlOracle=new StringBuffer();
		/*sql 查询脚本*/
		sqlSqlServer.append("  SELECT OBJ.NAME AS TABLE_NAME,COL.NAME AS  COLUMN_NAME,");
		sqlSqlServer.append("  TP.NAME AS COLUMN_TYPE ,COL.LENGTH as COLLENGTH,COL.ISNULLABLE ,CAST(ISNULL(ep.[value], '') AS VARCHAR (500) ) AS SM");
		sqlSqlServer.append("  FROM DBO.SYSOBJECTS OBJ INNER JOIN DBO.SYSCOLUMNS COL ON OBJ.ID = COL.ID ");
		sqlSqlServer.append("  INNER JOIN SYS.TYPES TP ON COL.XTYPE = TP.SYSTEM_TYPE_ID   ");
		sqlSqlServer.append("  LEFT JOIN  sys.extended_properties ep ON COL.id = ep.major_id ");
		sqlSqlServer.append("  AND COL.colid = ep.minor_id  AND ep.name = 'MS_Description'  ");
		sqlSqlServer.append("  WHERE OBJ.XTYPE = 'U' AND TP.IS_USER_DEFINED = '0' AND TP.NAME <> 'sysname' AND OBJ.NAME = #TABLE# ORDER BY OBJ.NAME   ");
		
		sqlOracle.append(" SELECT A.TABLE_NAME TABLE_NAME, A.COLUMN_NAME COLUMN_NAME, A.DATA_TYPE COLUMN_TYPE, A.DATA_LENGTH COLLENGTH, B.COMMENTS SM ");
		sqlOracle.append(" FROM USER_TAB_COLUMNS A ");
		sqlOracle.append(" LEFT JOIN USER_COL_COMMENTS B ON A.TABLE_NAME = B.TABLE_NAME AND A.COLUMN_NAME = B.COLUMN_NAME  ");
		sqlOracle.append(" WHERE A.TABLE_NAME =  #TABLE# ");
		sqlOracle.append(" ORDER BY A.COLUMN_NAME  ");
		
		
		// Only the query on USER_TAB_COLUMNS joined with USER_COL_COMMENTS is executed. It lists
		// the current schema's columns of the table with their comments, ordered by column name.
		String sql=sqlOracle.toString();
		NamedQueryHelper helper=new NamedQueryHelper(sql);
		helper.bindParameter("TABLE", Types.VARCHAR, table);
		JdbcDAO dao=new JdbcDAO();
		List<DynaBean> beans=dao.getListValue(conn, helper);
		if(null!=beans && !beans.isEmpty())
		{
			for(DynaBean bean:beans)
			{
				// Every column name goes into the returned list; only columns with a non-empty
				// comment go into the two maps.
				cloums.add(BeanUtils.getString(bean, "COLUMN_NAME"));
				String sm=BeanUtils.getString(bean, "SM");
				// The first row for a table creates both lists and later rows append to them. The
				// lists are never reset, so repeated calls for the same table append the same
				// columns again.
				if(!tableMSCloums.containsKey(table)){//记录有注释的字段
					List<String> cloumsMs=new ArrayList<String>();
					if(StringUtils.isNotEmpty(sm)){
						cloumsMs.add(BeanUtils.getString(bean, "COLUMN_NAME"));
					}
					tableMSCloums.put(table, cloumsMs);
				}else{
					if(StringUtils.isNotEmpty(sm)){
						tableMSCloums.get(table).add(BeanUtils.getString(bean, "COLUMN_NAME"));
					}
				}
				
				if(!tableMSCloumsValue.containsKey(table)){//记录注释值
					List<String> cloumsMsvalue=new ArrayList<String>();
					if(StringUtils.isNotEmpty(sm)){
						cloumsMsvalue.add(sm);
					}
					tableMSCloumsValue.put(table, cloumsMsvalue);
				}else{
					if(StringUtils.isNotEmpty(sm)){
						tableMSCloumsValue.get(table).add(sm);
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

	@Override
	public void setChildSqls(Map<String, String> childSqls) {
		this.childSqls = childSqls;
	}

	@Override
	public String getGtMsCloum(String table) {
		// Passes the form's primary key; the two-argument version replaces it with
		// Constants.PRIMARY_KEY when it is empty.
		return this.getGtMsCloum(table, this.form.getFormTablePrimaryKey());
	}


	
}
