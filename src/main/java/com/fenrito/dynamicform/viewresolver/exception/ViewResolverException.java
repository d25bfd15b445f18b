/*
 * Exception for form rendering failures, built from a wrapped exception, from a message alone, or
 * from a message with its cause, each passed straight to BaseException.
 */
package com.fenrito.dynamicform.viewresolver.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * 表单解析 异常
 */
public class ViewResolverException extends BaseException {

    private static final long serialVersionUID = 1L;

    public ViewResolverException(Exception exception) {
        super(exception);
    }

    public ViewResolverException(String errMessage) {
        super(errMessage);
    }

    public ViewResolverException(String message, Throwable cause) {
        super(message, cause);
    }
}
