/*
 * Maps each form element type to the column type used for its table column on SQL Server, Oracle,
 * MySQL and DM. Every constant carries an index equal to its declaration order, one type string
 * per database, and an elementtype string equal to its own name. The static lookups scan values()
 * for an elementtype match and fall back to EXTEND_ELEMENT's type when nothing matches, so an
 * unknown or null type still yields a string column type.
 */
package com.fenrito.dynamicform.helper;

public enum DataColumType{

	TEXT_ELEMENT(0, "NVARCHAR(300)", "VARCHAR2(300)" , "VARCHAR(300)" ,"VARCHAR2(300)" , "TEXT_ELEMENT"),
	SELECT_ELEMENT(1, "NVARCHAR(100)", "VARCHAR2(100)" , "VARCHAR(100)" ,"VARCHAR2(100)" , "SELECT_ELEMENT"),
	RADIO_ELEMENT(2, "NVARCHAR(100)", "VARCHAR2(100)" , "VARCHAR(100)" ,"VARCHAR2(100)" , "RADIO_ELEMENT"),
	CHECKBOX_ELEMENT(3, "NVARCHAR(200)", "VARCHAR2(200)" , "VARCHAR(200)" ,  "VARCHAR2(200)" , "CHECKBOX_ELEMENT"),
	TEXT_AREA_ELEMENT(4, "NVARCHAR(2000)", "VARCHAR2(2000)" , "VARCHAR(2000)" , "VARCHAR2(2000)" , "TEXT_AREA_ELEMENT"),
	DATE_ELEMENT(5, "DATETIME" , "DATE" , "DATETIME" , "TIMESTAMP", "DATE_ELEMENT"),
	//电子签名、上传文件夹或者是图片
	DZQM_ELEMENT(6, "NVARCHAR(2000)", "VARCHAR2(2000)" , "VARCHAR(2000)" , "VARCHAR2(2000)" , "DZQM_ELEMENT"),
	/**
	 * EXTEND_ELEMENT is the fallback for every lookup. Its Oracle type is VARCHAR2(800) while the
	 * other databases use 300, so an unmatched type gets a wider column on Oracle.
	 */
	EXTEND_ELEMENT(7, "NVARCHAR(300)", "VARCHAR2(800)" , "VARCHAR(300)" , "VARCHAR2(300)" , "EXTEND_ELEMENT"),	
	//系统扩展元素
	EXTENDS_ELEMENT(8, "NVARCHAR(300)", "VARCHAR2(300)" , "VARCHAR(300)" , "VARCHAR2(300)" , "EXTENDS_ELEMENT"),
	/**
	 * INTEGER uses 20-digit numeric types on every database except DM, where it maps to INT.
	 */
	INTEGER(9, "NUMERIC(20)", "NUMBER(20)" , "NUMERIC(20)" , "INT" , "INTEGER");
	/**
	 * These fields are not final and have public setters, so calling a setter changes the mapping
	 * for every user of that constant in the JVM.
	 */
	private int index;
	private String sqlServerDataType;
	private String oracleDataType;
	private String mysqlDataType;
	private String dmDataType;
	
	private String elementtype;

	public int getIndex(){
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getSqlServerDataType(){
		return sqlServerDataType;
	}
	public void setSqlServerDataType(String sqlServerDataType){
		this.sqlServerDataType = sqlServerDataType;
	}
	
	public String getOracleDataType(){
		return oracleDataType;
	}
	public void setOracleDataType(String oracleDataType){
		this.oracleDataType = oracleDataType;
	}
	
	public String getMysqlDataType(){
		return mysqlDataType;
	}
	public void setMysqlDataType(String mysqlDataType){
		this.mysqlDataType = mysqlDataType;
	}
	public String getDmDataType() {
		return dmDataType;
	}
	public void setDmDataType(String dmDataType) {
		this.dmDataType = dmDataType;
	}
	public String getElementtype(){
		return elementtype;
	}
	public void setElementtype(String elementtype){
		this.elementtype = elementtype;
	}
	
	/**
	 * The argument order is index, SQL Server, Oracle, MySQL, DM, then element type, and each
	 * constant above follows it.
	 */
	private DataColumType(int index, String sqlServerDataType, String oracleDataType ,
			String mysqlDataType ,String  dmDataType,String elementtype) {
		this.index = index;
		this.sqlServerDataType = sqlServerDataType;
		this.oracleDataType = oracleDataType;
		this.mysqlDataType = mysqlDataType;
		this.dmDataType = dmDataType;
		this.elementtype = elementtype;
	}
	
	/** 
     * 根据Element类型获取字段在SQLServer库中的数据类型 
     * @param elementType  
     * @return 
     */  
    public static String getSqlServerDataType(String elementType){  
    	// Matching is exact and case-sensitive, calling equals on the constant's own string, so a
    	// null elementType matches nothing and falls through to the default. For example,
    	// "DATE_ELEMENT" gives DATETIME, while "date_element" gives NVARCHAR(300).
    	for (DataColumType c : DataColumType.values()) {  
            if (c.getElementtype().equals(elementType)) {  
                return c.getSqlServerDataType();  
            }  
        }
    	//如果没有找到默认是最常用的字符串类型
        return EXTEND_ELEMENT.getSqlServerDataType();  
    }  
    /** 
     * 根据Element类型获取字段在oracle库中的数据类型 
     * @param elementType  
     * @return 
     */  
    public static String getOracleDataType(String elementType){  
        // Same scan for Oracle: "DATE_ELEMENT" gives DATE, and an unmatched type gives
        // VARCHAR2(800).
        for (DataColumType c : DataColumType.values()) {  
            if (c.getElementtype().equals(elementType)) {  
                return c.getOracleDataType();  
            }  
        } 
        return EXTEND_ELEMENT.getOracleDataType();  
    }  
    
    /** 
     * 根据Element类型获取字段在MySQL库中的数据类型 
     * @param elementType  
     * @return 
     */  
    public static String getMysqlDataType(String elementType){  
        // MySQL lookup: "TEXT_AREA_ELEMENT" gives VARCHAR(2000), and an unmatched type gives
        // VARCHAR(300).
        for (DataColumType c : DataColumType.values()) {  
            if (c.getElementtype().equals(elementType)) {  
                return c.getMysqlDataType();  
            }  
        }  
        return EXTEND_ELEMENT.getMysqlDataType(); 
    } 
    /** 
     * 根据Element类型获取字段在DM库中的数据类型 
     * @param elementType  
     * @return 
     */  
    public static String getDmDataType(String elementType){  
        // DM lookup: "DATE_ELEMENT" gives TIMESTAMP, and an unmatched type gives VARCHAR2(300).
        for (DataColumType c : DataColumType.values()) {  
            if (c.getElementtype().equals(elementType)) {  
                return c.getDmDataType();  
            }
        }  
        return EXTEND_ELEMENT.getDmDataType(); 
    } 
}
