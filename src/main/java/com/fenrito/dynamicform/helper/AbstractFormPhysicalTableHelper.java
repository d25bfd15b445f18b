/*
 * Base class for helpers that manage a form's physical database table. It stores a
 * DynamicFormDBUtils supplied through the setter. isModifyDBStructure decides whether a form's
 * table may have columns added, and splitStatements breaks a SQL script on semicolons.
 */
package com.fenrito.dynamicform.helper;

import com.fenrito.dynamicform.entity.Form;
import com.fenrito.dynamicform.utils.DynamicFormDBUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;

import java.util.ArrayList;
import java.util.List;

/**
 * 表实体类助手抽象类
 * 
 */
public abstract class AbstractFormPhysicalTableHelper implements IFormPhysicalTableHelper
{
	protected DynamicFormDBUtils dynamicFormDBUtils = null;

	/**
	 * 是否允许动态扩展数据库表的字段，如果是T开头的才可以进行表的字段数据库数据库表的扩展,true允许
	 * 
	 * @param form
	 * @return
	 */
	public static boolean isModifyDBStructure(Form form)
	{
		// The config value, read with "true" passed as the second argument, sets the starting
		// answer. Boolean.valueOf yields true only for "true", in any letter case.
		Boolean result = false;
		String modifyDBStructure = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.dynamicForm.modifyDBStructure", "true");
		result = Boolean.valueOf(modifyDBStructure);
		// A named table must start with T_ (compared upper-cased, so t_ also passes) to keep that
		// answer: T_ORDER keeps it, while ORDER_X gives false. An empty table name leaves the
		// config answer unchanged.
		if(StringUtils.isNotEmpty(form.getFormTable()))
		{
			if(!form.getFormTable().toUpperCase().startsWith("T_"))
			{
				result = false;
			}
		}
		return result;
	}

	@Override
	public DynamicFormDBUtils getDynamicFormDBUtils()
	{
		return dynamicFormDBUtils;
	}

	@Override
	public void setDynamicFormDBUtils(DynamicFormDBUtils dynamicFormDBUtils)
	{
		this.dynamicFormDBUtils = dynamicFormDBUtils;
	}

	/**
	 * Each single quote flips inLiteral, so semicolons inside quoted text stay within the
	 * statement; a doubled quote flips the state twice and leaves it as it was. The last piece is
	 * always added, so a trailing semicolon yields an empty final string: "a;b;" gives ["a", "b",
	 * ""].
	 */
	protected static List<String> splitStatements(String sql) {
		List<String> statements=new ArrayList<String>();
		StringBuilder current=new StringBuilder();
		boolean inLiteral=false;
		for(int i=0;i<sql.length();i++){
			char c=sql.charAt(i);
			if(c=='\''){
				inLiteral=!inLiteral;
			}
			if(c==';'&&!inLiteral){
				statements.add(current.toString());
				current.setLength(0);
			}else{
				current.append(c);
			}
		}
		statements.add(current.toString());
		return statements;
	}
}
