/*
 * Defines the dynamic-form toolkit's exception type. Each constructor passes its message, cause
 * and optional code straight to BaseException, which decides how they are stored.
 */
package com.fenrito.dynamicform.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * 动态表单工具包异常类
 * 
 */
public class DynamicformException extends BaseException
{
	private static final long serialVersionUID = 1L;

	public DynamicformException()
	{
		super();
	}

	public DynamicformException(String message)
	{
		super(message);
	}

	public DynamicformException(Throwable cause)
	{
		super(cause);
	}

	public DynamicformException(String message, String code)
	{
		super(message, code);
	}

	public DynamicformException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public DynamicformException(String message, Throwable cause, String code)
	{
		super(message, cause, code);
	}
}
