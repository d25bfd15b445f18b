package com.fenrito.dynamicform.databaseinfo.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * 数据库信息异常
 * 
 * 
 */
public class DataBaseInfoException extends BaseException {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception with no message and no cause.
     */
    public DataBaseInfoException() {
        super();
    }

    /**
     * 包装异常
     * 
     * @param ex
     */
    public DataBaseInfoException(Exception ex) {
        super(ex);
    }

    /**
     * 抛出异常
     * 
     * @param message
     */
    public DataBaseInfoException(String message) {
        super(message);
    }

    /**
     * 指定错误代码抛出异常
     * 
     * @param message 错误信息
     * @param code 错误代码
     */
    public DataBaseInfoException(String message, String code) {
        // Carries an error code alongside the message so callers can tell failures apart without
        // parsing text.
        super(message, code);
    }

    /**
     * 指定异常，错误信息
     * 
     * @param message
     * @param cause
     */
    public DataBaseInfoException(String message, Throwable cause) {
        // Keeps the original cause, so the root stack trace stays visible when the service
        // rethrows.
        super(message, cause);
    }
}
