package com.fenrito.dynamicform.helper;

import com.fenrito.dynamicform.entity.Element;
import com.fenrito.dynamicform.entity.ElementGroup;
import com.fenrito.dynamicform.entity.Form;
import com.fenrito.dynamicform.utils.DynamicFormDBUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * 表单物理表助手接口
 */
public interface IFormPhysicalTableHelper {

	/**
	 * 获取表单字段的列注释
	 * 
	 * @return the tableMSCloums
	 */
	public Map<String, List<String>> getTableMSCloums();

	/**
	 * 给表单字段的列注释赋值
	 * 
	 * @param tableMSCloums
	 *            the tableMSCloums to set
	 */
	public void setTableMSCloums(Map<String, List<String>> tableMSCloums);

	/**
	 * @return the tableMSCloumsValue
	 */
	public Map<String, List<String>> getTableMSCloumsValue();

	/**
	 * @param tableMSCloumsValue
	 *            the tableMSCloumsValue to set
	 */
	public void setTableMSCloumsValue(Map<String, List<String>> tableMSCloumsValue);

	/**
	 * 创建物理表(如果表不存在)
	 * 
	 * @param conn
	 * @return
	 * @throws PlatformException
	 */
	public boolean createTableIfNotExists(Connection conn) throws PlatformException;

	/**
	 * 创建物理表
	 * 
	 * @param connection
	 * @return
	 * @throws Exception
	 */
	public int createTable(Connection connection) throws Exception;

	/**
	 * 创建扩展表
	 * 
	 * @param connection
	 * @return
	 * @throws Exception
	 */
	public int createChildTable(Connection connection) throws Exception;

	/**
	 * 执行物理表的创建
	 * 
	 * @param connection
	 * @param sql
	 * @throws Exception
	 */
	public void executeTable(Connection connection, String sql) throws Exception;

	/**
	 * 生产创建的物理表语句
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getTableSql() throws Exception;

	/**
	 * 表描述
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getTableMS_DescriptionSql() throws Exception;

	/**
	 * 获取分组的表注释
	 * 
	 * @param element
	 * @param descriptionSql
	 * @return
	 */
	public String getElementMS_DescriptionGroupSql(Element element, String descriptionSql);

	/**
	 * 创建单据主表字段
	 * 
	 * @param element
	 * @return
	 */
	public String getGroupCloumSql(Element element);

	/**
	 * 创建单据字段的注释
	 * 
	 * @param description
	 * @param table
	 * @param column
	 * @param element
	 * @return
	 */
	public String getElementMS_DescriptionCloumSql(String description, String table, String column, Element element);

	/**
	 * 更新字段注释修改后
	 * 
	 * @param description
	 * @param table
	 * @param column
	 * @param element
	 * @return
	 */
	public String getElementUpateMS_DescriptionCloumSql(String description, String table, String column, Element element);

	/**
	 * 单据Form描述更新
	 * 
	 * @param table
	 * @param tableName
	 * @return
	 */
	public String getFormUpateMS_DescriptionSql(String table, String tableName);

	/**
	 * 单据Form描述添加
	 * 
	 * @param table
	 * @param tableName
	 * @return
	 */
	public String getFormAddMS_DescriptionSql(String table, String tableName);

	/**
	 * 单据字段
	 * 
	 * @param element
	 * @return
	 */
	public String getElementCloumSql(Element element);

	/**
	 * 外部扩展表单的子表的字段及注释
	 * 
	 * @throws Exception
	 */
	public void getChildsSql() throws Exception;

	/**
	 * 获取扩展表的分组注释sql
	 * 
	 * @param tableName
	 * @return
	 */
	public String getGtMsCloum(String tableName);

	/**
	 * 获取扩展子表字段注释
	 * 
	 * @throws Exception
	 */
	public void getMSChildsSql() throws Exception;

	/**
	 * 子表字段的注释
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getMsChildTableSql(ElementGroup group, String isExtendMs, String tableHeader) throws Exception;

	/**
	 * 获得扩展子表字段名
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getChildTableSql(ElementGroup group, String isExtend, String tableHeader) throws Exception;

	/**
	 * 判断表是否存在注释
	 * 
	 * @param table
	 * @return
	 * @throws Exception
	 */
	public boolean tableIsExtisComment(String table) throws Exception;

	/**
	 * 获取表的所有字段信息
	 * 
	 * @param table
	 * @param connection
	 * @return
	 */
	public List<String> getTableCloums(String table, Connection connection);

	/**
	 * @return the childMsSqls
	 */
	public Map<String, String> getChildMsSqls();

	/**
	 * @param childMsSqls
	 *            the childMsSqls to set
	 */
	public void setChildMsSqls(Map<String, String> childMsSqls);

	/**
	 * @return the form
	 */
	public Form getForm();

	/**
	 * @param form
	 *            the form to set
	 */
	public void setForm(Form form);

	/**
	 * @return the childSqls
	 */
	public Map<String, String> getChildSqls();

	/**
	 * @param childSqls
	 *            the childSqls to set
	 */
	public void setChildSqls(Map<String, String> childSqls);

	/**
	 * @return the dynamicFormDBUtils
	 */
	public DynamicFormDBUtils getDynamicFormDBUtils();

	/**
	 * @param dynamicFormDBUtils
	 *            the dynamicFormDBUtils to set
	 */
	public void setDynamicFormDBUtils(DynamicFormDBUtils dynamicFormDBUtils);

}
