/*
 * Holds the per-request context that a form callback helper works on: the record id, client type,
 * form definition and form data. The fields are public and are also exposed through getters and
 * setters. Nothing here sets them, so a caller must fill them before a subclass reads them.
 */
package com.fenrito.dynamicform.helper;

import com.fenrito.dynamicform.entity.Form;
import com.fenrito.dynamicform.entity.FormData;

/**
 * 动态表单回调辅助类抽象类
 * 
 */
public abstract class AbstractFormHelper implements IFormHelper
{

	/** 记录id */
	public String recordId;

	/** 客户端类型 */
	public String clientType;

	/** 表单定义信息 */
	public Form form;

	/** 表单数据实体类 */
	public FormData formData;

	public String getRecordId()
	{
		return recordId;
	}

	public void setRecordId(String recordId)
	{
		this.recordId = recordId;
	}

	public String getClientType()
	{
		return clientType;
	}

	public void setClientType(String clientType)
	{
		this.clientType = clientType;
	}

	public Form getForm()
	{
		return form;
	}

	public void setForm(Form form)
	{
		this.form = form;
	}

	public FormData getFormData()
	{
		return formData;
	}

	public void setFormData(FormData formData)
	{
		this.formData = formData;
	}
}
