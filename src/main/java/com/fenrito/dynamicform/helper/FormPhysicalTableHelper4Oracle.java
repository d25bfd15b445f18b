/*
 * Generates and runs Oracle DDL that creates a form's physical main table and its child tables. It
 * also builds COMMENT ON statements that describe each table and column, and reads existing column
 * names and comments back from the Oracle dictionary. The form set through setForm is the shared
 * input: getTableSql and getTableMS_DescriptionSql build the main table text, while getChildsSql
 * and getMSChildsSql fill the childSqls and childMsSqls maps for groups stored in their own
 * tables. createTableIfNotExists drives the order: create the main table, build the child SQL,
 * create the children, commit. One rule splits element groups throughout: a group that extends or
 * names an extend table gets its own child table, and any other group has its columns inlined into
 * the enclosing table.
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
import java.util.Set;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;

/**
 * splitStatements and getDynamicFormDBUtils are inherited; statements that must run as a batch are
 * joined with ';' so executeTable can split them.
 */
public class FormPhysicalTableHelper4Oracle  extends AbstractFormPhysicalTableHelper {

	
	/**
	 * Form whose tables are built; createTableIfNotExists throws if it is null, while
	 * getChildsSql, getMSChildsSql and getGtMsCloum dereference it directly, so it must be set
	 * first.
	 */
	public Form form;
	
	/**
	 * Child table name to its CREATE TABLE text, filled by getChildsSql; a value is empty when the
	 * table already exists or has no columns. Entries are never cleared, so a later call adds to
	 * or overwrites what is there.
	 */
	public  Map<String,String> childSqls=new HashMap<String,String>();
	
	/**
	 * Child table name plus the suffix _ms to that table's COMMENT ON statements, filled by
	 * getMSChildsSql; createChildTable builds the same key to append them to the matching CREATE
	 * text.
	 */
	public Map<String,String> childMsSqls=new HashMap<String,String>();
	
	/**
	 * Per table, the comment texts read by getTableCloums, in the same order as the names in
	 * tableMSCloums, so index i of both lists describes one column.
	 */
	public Map<String,List<String>> tableMSCloumsValue = new HashMap<String,List<String>>(); 
	
	@Override
	public Map<String, List<String>> getTableMSCloumsValue() {
		return tableMSCloumsValue;
	}

	@Override
	public void setTableMSCloumsValue(Map<String, List<String>> tableMSCloumsValue) {
		this.tableMSCloumsValue = tableMSCloumsValue;
	}

	/**
	 * Per table, names of the columns that already carry a comment, filled by getTableCloums.
	 */
	public Map<String,List<String>> tableMSCloums = new HashMap<String,List<String>>(); 
	
	
	
	@Override
	public Map<String, List<String>> getTableMSCloums() {
		return tableMSCloums;
	}

	@Override
	public void setTableMSCloums(Map<String, List<String>> tableMSCloums) {
		this.tableMSCloums = tableMSCloums;
	}

	public static Logger logger = Logger.getLogger(FormPhysicalTableHelper4Oracle.class);
	
	@Override
	public boolean createTableIfNotExists(Connection connection)
			throws PlatformException {
		// Stays false only when a create step reports 0; any exception is instead rethrown as a
		// PlatformException.
		boolean flag=false;
		if(null==form){
			throw new PlatformException("form 对象为空！！");
		}
		
		// When the form does not allow changing the database structure, nothing is created and the
		// call counts as success.
		if(!AbstractFormPhysicalTableHelper.isModifyDBStructure(form)){
			return true;
		}
		try {
			//创建主表
			if(!FormFactory.getInstance().isExistTable(form.getFormTable(), form,connection)){
			  // The main table is built only when isExistTable reports it missing; an existing
			  // table is left as is and gains no new columns here.
			  int i=createTable(connection);
			  if(i==0){
				  return flag;
			  }
			}		
			//创建子表
			
			//获取所有sql
			getChildsSql();
			// createChildTable iterates the keys of childSqls, so getChildsSql has to run just
			// before it.
			if(null!=childSqls&&!childSqls.isEmpty()){
				int m=createChildTable(connection);
				if(m==0){
					return flag;
				}
			}
			// One commit at the end covers the main table, its comments and every child table.
			connection.commit();
			flag=true;
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
			flag=false;
			throw new PlatformException("检查创建物理表失败！！！"+e.getMessage());
		}
		
		
		
		return flag;
	}

	@Override
	public int createTable(Connection connection) throws Exception {
	  // Builds the CREATE text first; when it is empty (no elements, no table name or no columns)
	  // nothing runs and 1 is still returned.
	  String sqltable= getTableSql();
	   int i=0;
	  getDynamicFormDBUtils().getJdbcdao();
	  try {
		  if(StringUtils.isNotEmpty(sqltable)){
				executeTable(connection,sqltable);
				//创建物理表说明
				String descriptionSql=getTableMS_DescriptionSql();
				if(StringUtils.isNotEmpty(descriptionSql)){
					// Auto-commit is turned off on the passed connection before the comment
					// statements run and is left off when this method returns.
					connection.setAutoCommit(false);
				   // The comment text holds several ';'-terminated statements, which are split and
				   // sent one by one because a single JDBC execute call takes one statement.
				   List<String> comments=splitStatements(descriptionSql);
				   for(String comment:comments){
					   if(StringUtils.isNotBlank(comment)){
						 executeTable(connection,comment); 
					   }
				   }
				}
		   }
	} catch (Exception e) {
		 i=0;
		// Rolls back, then wraps the cause in a plain Exception, which createTableIfNotExists
		// turns into a PlatformException.
		JdbcDAO.rollback(connection);
		LoggerUtil.error(this.getClass(), e.getMessage() );
		throw new Exception(e);
	}
	  i=1;
	  
	return i;
   
	}

	@Override
	public int createChildTable(Connection connection) throws Exception {
		getDynamicFormDBUtils().getJdbcdao();
		int i=1;
		// Fills childMsSqls so each child CREATE can be sent together with its comments.
		getMSChildsSql();
		Set<String> tableSet=childSqls.keySet();
		for(String s:tableSet){
			String childsql=childSqls.get(s);
			// Tables reported as existing are skipped, so a rerun after a partial failure creates
			// only the missing ones.
			if(!FormFactory.getInstance().isExistTable(s, null,connection)){
				
				if(StringUtils.isNotEmpty(childsql)){
					// Comments are appended after the CREATE text; getChildTableSql ends its
					// statement with ';', so executeTable splits the pair apart. Example: 'CREATE
					// TABLE T_C ( ... );' followed by ' COMMENT  ON  COLUMN T_C.A IS 'x';' becomes
					// two calls.
					String childsql4ms=childMsSqls.get(s+"_ms");
					StringBuffer buffersql=new StringBuffer();
					buffersql.append(childsql);
					if(StringUtils.isNotEmpty(childsql4ms)){
						buffersql.append(childsql4ms);
					}
					try {
						   executeTable(connection,buffersql.toString());
						 } catch (Exception e) {
							 // A failed child table does not stop the loop: it is rolled back and
							 // logged, the rest are still tried, and the 0 result makes
							 // createTableIfNotExists return false without committing.
							 i=0;
							 JdbcDAO.rollback(connection);
						 LoggerUtil.error(this.getClass(), e.getMessage());
						}
				}
		   }
		}
		return i;
	}
	
	
	@Override
	public  void executeTable(Connection connection,String sql) throws Exception{
		JdbcDAO jdao=getDynamicFormDBUtils().getJdbcdao();
		// Text containing ';' is split by splitStatements and each non-blank piece runs in order;
		// text without ';', such as the main CREATE from getTableSql, runs as one statement.
		if(sql.indexOf(';')>=0){
			List<String> comments=splitStatements(sql);
			for(String comment:comments){
				if(StringUtils.isNotBlank(comment)){
					QueryHelper helper=new QueryHelper(comment);
					jdao.executeSQL(connection,helper);
				}
			}
		}else{
			QueryHelper helper=new QueryHelper(sql);
			jdao.executeSQL(connection,helper);
		}
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. a'b becomes
	 * a''b; null passes through unchanged.
	 */
	private static String quoteLiteral(String value) {
		return null==value?null:value.replace("'", "''");
	}

	@Override
	public String getTableSql() throws Exception {
		StringBuffer buffer=new StringBuffer();
		// An empty string means there is nothing to create, and createTable then runs nothing.
		if(null==form||null==form.getElements()||form.getElements().isEmpty()){
			logger.info("该表单没有设置元素信息...");
			return "";
		}
		if(StringUtils.isEmpty(form.getFormTable())){
			logger.info("该表单没有设置物理表名...");
			return "";
		}
		buffer.append("CREATE TABLE "+form.getFormTable().trim()+" ( ");
		// A configured primary key name wins; otherwise the default from Constants is used.
		if(StringUtils.isNotEmpty(form.getFormTablePrimaryKey())){
		  buffer.append(form.getFormTablePrimaryKey());
		}else{
		 buffer.append(" ").append(Constants.PRIMARY_KEY).append(" ");
		}
		if(null==form||null==form.getElements()||form.getElements().isEmpty()){
			logger.info("该表单没有设置元素信息...");
			return "";
		}
		// Fixed columns every main table gets: the primary key type, then creator, creation time,
		// modification time, modifier and organisation columns; getGtMsCloum writes the matching
		// comments.
		buffer.append(" VARCHAR2(100) NOT NULL PRIMARY KEY, CJSJ DATE ,CJR VARCHAR2(100),XGSJ DATE,XGR  VARCHAR2(100),ORGID VARCHAR2(100),");
		// The associated column, when configured, is a plain VARCHAR2(100) column placed after the
		// fixed ones.
		if(StringUtils.isNotEmpty(form.getAssociatedCloum())){
		  buffer.append(form.getAssociatedCloum());
		  buffer.append(" ").append("VARCHAR2(100),");
		}
		StringBuffer bufferCloum=new StringBuffer();
		for(Element element:form.getElements()){
			if(null==element||null==element.getElementType())
				continue;
			//组元素
			if(element.getElementType().equals(ElementType.GROUP_ELEMENT)){
				ElementGroup group=ElementFactory.getInstance().getElementGroup(element.getElementId());
				// Groups with their own child table are left to createChildTable, and a group the
				// factory cannot find is skipped as well.
				if(null==group||group.isExtend()||StringUtils.isNotEmpty(group.getExtendTable())){
					continue;
				}else{
					String sql=getGroupCloumSql(element);
					bufferCloum.append(sql);
				}
			}else{
			//获取元素列
			String sql=getElementCloumSql(element);
			bufferCloum.append(sql);
		    }
		}
	   	// With no element columns the whole statement is dropped, even though the fixed columns
	   	// were already written.
	   	if(StringUtils.isEmpty(bufferCloum.toString())){
	   		return "";
	   	}
		buffer.append(bufferCloum.toString());
		// Every column fragment ends in ', ', so the last two characters are cut before closing.
		// Example: '... ORGID VARCHAR2(100),NAME t, ' becomes '... NAME t )'. No ';' is added, so
		// executeTable runs it as one statement.
		return buffer.toString().substring(0, buffer.toString().length()-2)+" )";
		
	}

	@Override
	public String getTableMS_DescriptionSql() throws Exception {
		StringBuffer buffer=new StringBuffer();
		// A form without a table name yields no comments; a null form, or one without elements,
		// falls through to the next check and yields an empty string.
		if(null!=form&&StringUtils.isEmpty(form.getFormTable())){
			logger.info("该表单没有设置物理表名...");
			return "";
		}
		if(null==form||null==form.getElements()||form.getElements().isEmpty()){
			return buffer.toString();
		}
		//表说明
		buffer.append(getFormAddMS_DescriptionSql(form.getFormTable(), form.getFormName()));
		//主键及公共字段说明
		buffer.append(getGtMsCloum(form.getFormTable(),form.getFormTablePrimaryKey()));
		// Uses the same group rule as getTableSql, so comments are written only for columns that
		// this table holds.
		for(Element element:form.getElements()){
			if(null==element||null==element.getElementType()){
				continue;
			}
			if(element.getElementType().equals(ElementType.GROUP_ELEMENT)){
				ElementGroup group=ElementFactory.getInstance().getElementGroup(element.getElementId());
				if(null==group||group.isExtend()||StringUtils.isNotEmpty(group.getExtendTable())){
					continue;
				}else{
					String sql=getElementMS_DescriptionGroupSql(element,form.getFormTable());
					buffer.append(sql);
				}
			}else{
			//获取元素列
			String ysmc=element.getAttributeValue("YSMC");
			// Each attribute flagged as a column gets one comment using the element's YSMC value;
			// getElementMS_DescriptionCloumSql emits nothing when YSMC is empty.
			Map<String,ElementAttributeValue> attrs=element.getElementAttributeValueMap();
			if(null!=attrs){
				Set<String> keySet=attrs.keySet();
				for(String key:keySet){
					ElementAttributeValue elementAttributeValue=attrs.get(key);
					if(elementAttributeValue.isColumn()){
						String column=elementAttributeValue.getValue();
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
		StringBuffer buffer=new StringBuffer();
		// Returns an empty string when the group is not found in the factory or has its own child
		// table.
		if(null!=e&&null!=ElementFactory.getInstance().getElementGroup(e.getElementId())){
			ElementGroup group=ElementFactory.getInstance().getElementGroup(e.getElementId());
			if(group.isExtend()||StringUtils.isNotEmpty(group.getExtendTable())){
				return "";
			}
			List<Element> elements=group.getElements();
		      for(Element el:elements){
					if(null==el){
						continue;
				   }
			// Nested inline groups recurse with the same table name, so their columns are
			// commented on the enclosing table.
			if(el.getElementType().equals(ElementType.GROUP_ELEMENT)){
				ElementGroup groupChild=ElementFactory.getInstance().getElementGroup(el.getElementId());
				if(null==groupChild||groupChild.isExtend()||StringUtils.isNotEmpty(groupChild.getExtendTable())){
					continue;
				 }else{
					String sql=getElementMS_DescriptionGroupSql(el,table);
					buffer.append(sql);
				  }
			}else{
				//获取元素列
				String ysmc=el.getAttributeValue("YSMC");
				Map<String,ElementAttributeValue> attrs=el.getElementAttributeValueMap();
				if(null!=attrs){
					Set<String> keySet=attrs.keySet();
					for(String key:keySet){
						ElementAttributeValue elementAttributeValue=attrs.get(key);
						if(elementAttributeValue.isColumn()){
							String column=elementAttributeValue.getValue();
							if(StringUtils.isNotEmpty(column)){
								if(StringUtils.isNotEmpty(ysmc)&&StringUtils.isNotEmpty(column)){
								  buffer.append(getElementMS_DescriptionCloumSql(ysmc, table, column, el));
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
	/**
	 * 处理组元素
	 * @param e 元素
	 * @return 生成sql
	 */
	@Override
	public String getGroupCloumSql(Element e){
		StringBuffer buffer=new StringBuffer();
		// Column definitions of an inline group, recursing into nested inline groups; fragments
		// keep their ', ' endings so the caller's final trim still works.
		if(null!=e&&null!=ElementFactory.getInstance().getElementGroup(e.getElementId())){
			ElementGroup group=ElementFactory.getInstance().getElementGroup(e.getElementId());
			// A group with its own child table contributes no columns to the enclosing table.
			if(group.isExtend()||StringUtils.isNotEmpty(group.getExtendTable())){
				return "";
			}
			List<Element> elements=group.getElements();
			for(Element el:elements){
				if(null==el){
					continue;
				}
				if(el.getElementType().equals(ElementType.GROUP_ELEMENT)){
					ElementGroup groupChild=ElementFactory.getInstance().getElementGroup(el.getElementId());
					if(null==groupChild||groupChild.isExtend()||StringUtils.isNotEmpty(groupChild.getExtendTable())){
						continue;
					}else{
						String sql=getGroupCloumSql(el);
						buffer.append(sql);
					}
				}else{
					String sql=getElementCloumSql(el);
					buffer.append(sql);
				}
			}
			
		}
		return buffer.toString();
	}

	@Override
	public String getElementMS_DescriptionCloumSql(String ysmc, String table,
			String dbcloum,Element e) {
	     StringBuffer buffer=new StringBuffer();
		// Both column and text are required; otherwise an empty string comes back and the column
		// stays uncommented. The ';' and newline let executeTable split a batch of these.
		if(StringUtils.isNotEmpty(dbcloum)&&StringUtils.isNotEmpty(ysmc)){
			buffer.append(" COMMENT  ON  COLUMN ");
			buffer.append(table);
			buffer.append('.');
			buffer.append(dbcloum);
			buffer.append(" IS '");
			buffer.append(quoteLiteral(ysmc));
			buffer.append("';");
			buffer.append('\n');
		}
		return buffer.toString();
	}

	@Override
	public String getElementUpateMS_DescriptionCloumSql(String ysmc,
			String table, String dbcloum, Element e) {
	    // Produces the same text as getElementMS_DescriptionCloumSql; Oracle's COMMENT ON replaces
	    // any earlier comment, so one form serves both adding and updating.
	    StringBuffer buffer=new StringBuffer();
		if(StringUtils.isNotEmpty(dbcloum)&&StringUtils.isNotEmpty(ysmc)){
			buffer.append(" COMMENT  ON  COLUMN ");
			buffer.append(table);
			buffer.append('.');
			buffer.append(dbcloum);
			buffer.append(" IS '");
			buffer.append(quoteLiteral(ysmc));
			buffer.append("';");
			buffer.append('\n');
		}
		return buffer.toString();
	}

	@Override
	public String getFormUpateMS_DescriptionSql(String table,
			String tableName) {
		StringBuffer buffer=new StringBuffer();
		// Unlike getFormAddMS_DescriptionSql, returns an empty string when either the table or the
		// text is empty.
		if(StringUtils.isNotEmpty(table)&&StringUtils.isNotEmpty(tableName)){
			buffer.append(" COMMENT ON TABLE ");
			buffer.append(table);
			buffer.append(" IS '");
			buffer.append(quoteLiteral(tableName));
			buffer.append("';");
			buffer.append('\n');
		}
		return buffer.toString();
	}

	@Override
	public String getFormAddMS_DescriptionSql(String table,
			String tableName) {
		StringBuffer buffer=new StringBuffer();
		// Writes the table comment with no emptiness check, in the same ';'-and-newline format as
		// the column comments.
		buffer.append(" COMMENT ON TABLE ");
		buffer.append(table);
		buffer.append(" IS '");
		buffer.append(quoteLiteral(tableName));
		buffer.append("';");
		buffer.append('\n');
		return buffer.toString();
	}

	@Override
	public String getElementCloumSql(Element element) {
		StringBuffer buffer=new StringBuffer();
		String dataType="";
		
		String elementType=element.getElementType().toString();
        
        // Five lookup-style element types share the EXTEND_ELEMENT column type; any other type
        // keeps its own name as the lookup key.
        elementType=((elementType.equals(ElementType.PERSON_ELEMENT.getEtype())) || (elementType.equals(ElementType.INDUSTRY_ELEMENT.getEtype())) ||
                (elementType.equals(ElementType.CODESET_ELEMENT.getEtype())) || (elementType.equals(ElementType.DIVISION_TREE_ELEMENT.getEtype())) ||
                (elementType.equals(ElementType.DEPARTMENT_ELEMENT.getEtype())))?"EXTEND_ELEMENT":elementType;
        
        // A text element whose YSSJLX attribute is INTEGER, in any letter case, is given the
        // INTEGER type instead of the text type.
        if(elementType.equalsIgnoreCase("TEXT_ELEMENT") && null!=element.getElementAttributeValueMap() && element.getElementAttributeValueMap().containsKey("YSSJLX")){
            String yssjlx=element.getElementAttributeValueMap().get("YSSJLX").getValue();
            if(null !=yssjlx){
                if("INTEGER".equalsIgnoreCase(yssjlx)){
                    elementType="INTEGER";
                }
            }
        }
		// DataColumType maps the resolved type name to an Oracle column type.
		dataType=DataColumType.getOracleDataType(elementType);
		Map<String,ElementAttributeValue> attrs=element.getElementAttributeValueMap();
		if(null!=attrs){
			Set<String> keySet=attrs.keySet();
			for(String key:keySet){
				ElementAttributeValue elementAttributeValue=attrs.get(key);
				// Each attribute marked as a column adds one definition, so one element can yield
				// several columns, in the key-set order of the attribute map. Example: column
				// attributes A and B give 'A t, B t, '.
				if(elementAttributeValue.isColumn()){
					if(StringUtils.isNotEmpty(elementAttributeValue.getValue())){
					String column=elementAttributeValue.getValue();
					buffer.append(column+" "+dataType+", ");
					}
				}
			}
		}
		return buffer.toString();
	}

	@Override
	public void getChildsSql() throws Exception {
		// Reads the form's element list directly, so form must be set and its list non-null.
		List<Element> elements=form.getElements();
		for(Element element:elements){
			if(null==element){
				continue;
			}
			if(null==element.getElementType()){
				continue;
			}
			if( element.getElementType().equals(ElementType.GROUP_ELEMENT)){
				ElementGroup group=ElementFactory.getInstance().getGroupElementMap().get(element.getElementId());
				// Only groups that both extend and name an extend table get a child table. Entries
				// are keyed by table name, so two groups naming one table keep the later
				// statement.
				if(null!=group&&group.isExtend()&&StringUtils.isNotEmpty(group.getExtendTable())){
					childSqls.put(group.getExtendTable(), getChildTableSql(group, group.getForeignKey(), group.getExtendTable()));
					List<Element> groupElements=group.getElements();
					if(null==groupElements||groupElements.isEmpty()){
						continue;
					}
					for(Element e:groupElements){
						if(null==e){
							continue;
						}
						// Scans one nested level: an extending group inside an extending group
						// gets its own table, linked by the outer group's foreign key name; deeper
						// levels are not visited here.
						if(e.getElementType().equals(ElementType.GROUP_ELEMENT)){
							ElementGroup groupchild=ElementFactory.getInstance().getGroupElementMap().get(e.getElementId());
							if(null!=groupchild&&groupchild.isExtend()&&StringUtils.isNotEmpty(groupchild.getExtendTable())){
								childSqls.put(groupchild.getExtendTable(), getChildTableSql(groupchild, group.getForeignKey(), groupchild.getExtendTable()));
							}
						}
					}
				}
			}
		}

	}

	@Override
	public String getChildTableSql(ElementGroup group, String foreignerKey,
			String childTableName) throws Exception {
		StringBuffer buffer=new StringBuffer();
		// Returns an empty string when no table name is given, the table already exists, the group
		// has no elements or no columns result; createChildTable skips empty entries.
		if(StringUtils.isEmpty(childTableName)){
			logger.info("元素小组没有配置表单物理子表...");
			return "";
		}
		//物理表已经创建就返回空
		if(FormFactory.getInstance().isExistTable(childTableName,this.getForm(),null)){
			logger.info("表单物理子表已经存在...");
			return "";
		}
		buffer.append("CREATE TABLE "+childTableName+" ( ");
		// Layout: group primary key, the foreign key column, then the same audit columns as the
		// main table.
		buffer.append(" ").append(group.getPrimaryKey()).append(" VARCHAR2(100) NOT NULL PRIMARY KEY,"
				+foreignerKey+" VARCHAR2(100), CJSJ DATE ,CJR VARCHAR2(100), XGSJ DATE,XGR  VARCHAR2(100),ORGID VARCHAR2(100),");
		StringBuffer bufferCloums=new StringBuffer();
		 List<Element> elements=group.getElements();
		 if(null==elements||elements.isEmpty()){
			   return "";
		  }
		 for(Element e:elements){
			if(e.getElementType().equals(ElementType.GROUP_ELEMENT)){
				ElementGroup groupChild=ElementFactory.getInstance().getElementGroup(e.getElementId());
				if(null==groupChild||groupChild.isExtend()||StringUtils.isNotEmpty(groupChild.getExtendTable())){
					continue;
				}else{
					String sql=getGroupCloumSql(e);
					bufferCloums.append(sql);
				}
			}else{
				String sql=getElementCloumSql(e);
				bufferCloums.append(sql);
			}
		 }
		 if(StringUtils.isEmpty(bufferCloums.toString())){
			 return "";
		 }
		 buffer.append(bufferCloums.toString());
		 // Ends with ' );' rather than ' )', so the comments that createChildTable appends split
		 // off as separate statements.
		 return buffer.toString().substring(0, buffer.toString().length()-2)+" );";
	}
	

	@Override
	public boolean tableIsExtisComment(String table) throws Exception {
		boolean b=false;
		StringBuffer buffer=new StringBuffer();
		// True only when ALL_TAB_COMMENTS holds a non-empty comment for a table with exactly this
		// name, which is bound as a parameter rather than concatenated.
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

	@Override
	public List<String> getTableCloums(String table, Connection conn) {
		// Returns null for an empty name; otherwise returns a list that may be empty.
		if(StringUtils.isEmpty(table)){
			return null;
		}
		List<String> cloums=new LinkedList<String>();
		StringBuffer sqlSqlServer=new StringBuffer();
		StringBuffer sqlOracle=new StringBuffer();
		sqlSqlServer.append("  SELECT OBJ.NAME AS TABLE_NAME,COL.NAME AS  COLUMN_NAME,");
		sqlSqlServer.append("  TP.NAME AS COLUMN_TYPE ,COL.LENGTH as COLLENGTH,COL.ISNULLABLE ,CAST(ISNULL(ep.[value], '') AS VARCHAR (500) ) AS SM");
		sqlSqlServer.append("  FROM DBO.SYSOBJECTS OBJ INNER JOIN DBO.SYSCOLUMNS COL ON OBJ.ID = COL.ID ");
		sqlSqlServer.append("  INNER JOIN SYS.TYPES TP ON COL.XTYPE = TP.SYSTEM_TYPE_ID   ");
		sqlSqlServer.append("  LEFT JOIN  sys.extended_properties ep ON COL.id = ep.major_id ");
		sqlSqlServer.append("  AND COL.colid = ep.minor_id  AND ep.name = 'MS_Description'  ");
		sqlSqlServer.append("  WHERE OBJ.XTYPE = 'U' AND TP.IS_USER_DEFINED = '0' AND TP.NAME <> 'sysname' AND OBJ.NAME = #TABLE# ORDER BY OBJ.NAME   ");
		
		// Columns come from USER_TAB_COLUMNS for the current user, ordered by name, with any
		// comment joined from USER_COL_COMMENTS.
		sqlOracle.append(" SELECT A.TABLE_NAME TABLE_NAME, A.COLUMN_NAME COLUMN_NAME, A.DATA_TYPE COLUMN_TYPE, A.DATA_LENGTH COLLENGTH, B.COMMENTS SM "); 
		sqlOracle.append(" FROM USER_TAB_COLUMNS A ");
		sqlOracle.append(" LEFT JOIN USER_COL_COMMENTS B ON A.TABLE_NAME = B.TABLE_NAME AND A.COLUMN_NAME = B.COLUMN_NAME  ");
		sqlOracle.append(" WHERE A.TABLE_NAME =  #TABLE# ");
		sqlOracle.append(" ORDER BY A.COLUMN_NAME  ");

		String sql = sqlOracle.toString();
		NamedQueryHelper helper=new NamedQueryHelper(sql);
		helper.bindParameter("TABLE", Types.VARCHAR, table);
		JdbcDAO dao=new JdbcDAO();
		// Both comment maps are filled as a side effect; a table with no rows gets an entry in
		// neither.
		List<DynaBean> beans=dao.getListValue(conn, helper);
		if(null!=beans&&!beans.isEmpty()){
			for(DynaBean bean:beans){
				cloums.add(BeanUtils.getString(bean, "COLUMN_NAME"));
				String sm=BeanUtils.getString(bean, "SM");
				// The first row creates the lists for the table; later rows and later calls
				// append, so calling twice for one table lists each commented column twice.
				// Columns without a comment go only into cloums.
				if(!tableMSCloums.containsKey(table)){
					List<String> cloumsMs = new ArrayList<String>();
					if(StringUtils.isNotEmpty(sm)){
						cloumsMs.add(BeanUtils.getString(bean, "COLUMN_NAME"));
					}
					tableMSCloums.put(table, cloumsMs);
				}else {
					if(StringUtils.isNotEmpty(sm)){
						tableMSCloums.get(table).add(BeanUtils.getString(bean, "COLUMN_NAME"));
					}
				}
				if(!tableMSCloumsValue.containsKey(table)){
					List<String> cloumsMsvalue = new ArrayList<String>();
					if(StringUtils.isNotEmpty(sm)){
						cloumsMsvalue.add(sm);
					}
					tableMSCloumsValue.put(table, cloumsMsvalue);
				}else {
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
		// Takes the primary key name from the form, so form must be set.
		return getGtMsCloum(table, form.getFormTablePrimaryKey());
	}

	/**
	 * Builds one COMMENT statement per fixed column in the order primary key, associated column,
	 * CJR, CJSJ, XGR, XGSJ, ORGID, each ending in ';' and a newline.
	 */
	public String getGtMsCloum(String table, String primaryKey) {
		StringBuffer buffer=new StringBuffer();
		buffer.append(" COMMENT  ON  COLUMN ");
		buffer.append(table);
		buffer.append('.');
		// An empty key falls back to the same default that getTableSql uses for the column name.
		if(StringUtils.isEmpty(primaryKey)){
			primaryKey=Constants.PRIMARY_KEY;
		}		
		buffer.append(primaryKey);
		buffer.append(" IS ");
		buffer.append("'主键编号';");
		buffer.append('\n');
		
		// The associated column exists only on the main table, so its comment is written only when
		// the table is the form's own table.
		if(table.equals(form.getFormTable())&&StringUtils.isNotEmpty(form.getAssociatedCloum())){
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
		// Walks the same groups as getChildsSql and keys each result by table name plus _ms, the
		// key createChildTable looks up.
		List<Element> elements=form.getElements();
		for(Element element:elements){
			if(null==element||null==element.getElementType()){
				continue;
			}
			if( element.getElementType().equals(ElementType.GROUP_ELEMENT)){
				ElementGroup group=ElementFactory.getInstance().getGroupElementMap().get(element.getElementId());
				if(null!=group&&group.isExtend()&&StringUtils.isNotEmpty(group.getExtendTable())){
					childMsSqls.put(group.getExtendTable()+"_ms", getMsChildTableSql(group, "RECORDERID", group.getExtendTable()));
					List<Element> groupElements=group.getElements();
					if(null==groupElements||groupElements.isEmpty()){
						continue;
					}
					for(Element e:groupElements){
						if(null==e){
							continue;
						}
						if(e.getElementType().equals(ElementType.GROUP_ELEMENT)){
							ElementGroup groupchild=ElementFactory.getInstance().getGroupElementMap().get(e.getElementId());
							if(null!=groupchild&&groupchild.isExtend()&&StringUtils.isNotEmpty(groupchild.getExtendTable())){
								childMsSqls.put(groupchild.getExtendTable()+"_ms", getMsChildTableSql(groupchild, "XH", groupchild.getExtendTable()));
							}
						}
					}
				}
			}
		}
	}

	@Override
	public String getMsChildTableSql(ElementGroup group, String foreignerKey,
			String childTableName) throws Exception {
		StringBuffer buffer=new StringBuffer();
		// Uses the same empty-string cases as getChildTableSql for a missing name or existing
		// table, so no comments are built for a table that will not be created.
		if(StringUtils.isEmpty(childTableName)){
			logger.info("元素小组没有配置表单物理子表...");
			return "";
		}
		//物理表已经创建就返回空
		if(FormFactory.getInstance().isExistTable(childTableName,this.getForm(),null)){
			logger.info("表单物理子表已经存在...");
			return "";
		}
		List<Element> elements=group.getElements();
		if(null==elements||elements.isEmpty()){
			   return buffer.toString();
		  }
		 for(Element e:elements){
			 if(null==e){	
					continue;
				}
			// Inline nested groups are commented on this child table through
			// getElementMS_DescriptionGroupSql; nested groups with their own table are skipped.
			if(e.getElementType().equals(ElementType.GROUP_ELEMENT)){
				ElementGroup groupChild=ElementFactory.getInstance().getElementGroup(e.getElementId());
				if(null==groupChild||groupChild.isExtend()||StringUtils.isNotEmpty(groupChild.getExtendTable())){
					continue;
				}else{
					String sql=getElementMS_DescriptionGroupSql(e,childTableName);
					buffer.append(sql);
				}
			}else{
				//获取元素列
				String ysmc=e.getAttributeValue("YSMC");
				Map<String,ElementAttributeValue> attrs=e.getElementAttributeValueMap();
				if(null!=attrs){
					Set<String> keySet=attrs.keySet();
					for(String key:keySet){
						ElementAttributeValue elementAttributeValue=attrs.get(key);
						if(elementAttributeValue.isColumn()){
							String column=elementAttributeValue.getValue();
							if(StringUtils.isNotEmpty(column)){
								if(StringUtils.isNotEmpty(ysmc)&&StringUtils.isNotEmpty(column)){
								  buffer.append(getElementMS_DescriptionCloumSql(ysmc, childTableName, column, e));
								}
							}
						
						}
					}
				}
			}
			}
		 // The table comment (the group's element name) and the fixed-column comments are added
		 // only when at least one element column got a comment; otherwise the result stays empty.
		 if(StringUtils.isNotEmpty(buffer.toString())){
			 buffer.append(getFormAddMS_DescriptionSql(childTableName, group.getElementName()));
			 buffer.append(getGtMsCloum(childTableName, group.getPrimaryKey()));
		 }
		 return buffer.toString();
	}

}
