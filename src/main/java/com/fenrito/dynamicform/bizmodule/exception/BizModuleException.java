package com.fenrito.dynamicform.bizmodule.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * <p>Title: BizModule自定义异常</p>
 * <p>Description: 在service返回错误时,进行异常包装</p>
 * 
 */
public class BizModuleException extends BaseException {
	/**
	 * Fixed serial version for the serializable exception; change it only if the serialized form
	 * of this class changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 默认的构造函数
	 */
	public BizModuleException() {
		super();
	}

	/**
	 * 包含异常消息的异常
	 * @param message 异常的消息
	 */
	public BizModuleException(String message) {
		super(message);
	}

	/**
	 * 包含父异常的构造函数
	 * @param cause 异常原因
	 */
	public BizModuleException(Throwable cause) {
		super(cause);
	}

	/**
	 * 
	 * @param message 异常的消息
	 * @param messageKey 异常的消息键
	 */
	public BizModuleException(String message, String messageKey) {
		super(message, messageKey);
	}

	/**
	 * 包含父异常和异常信息的异常
	 * @param message 异常的消息
	 * @param cause 异常原因
	 */
	public BizModuleException(String message, Throwable cause) {
		// Keeps the original exception as the cause so the service layer can wrap DAO and runtime
		// failures without losing their stack trace.
		super(message, cause);
	}

	/**
	 * 包含父异常、异常信息和异常消息键的异常
	 * @param message 异常的消息
	 * @param cause 异常原因
	 * @param messageKey 异常的消息键
	 */
	public BizModuleException(String message, Throwable cause, String messageKey) {
		super(message, cause, messageKey);
	}
}
