/*
 * Wraps failures in element handling as a BaseException, built from a cause alone or from a
 * message and a cause.
 */
package com.fenrito.dynamicform.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * 元素 异常
 */
public class ElementException extends BaseException
{
	private static final long serialVersionUID = 1L;

	public ElementException(Throwable cause)
	{
		super(cause);
	}

	public ElementException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
