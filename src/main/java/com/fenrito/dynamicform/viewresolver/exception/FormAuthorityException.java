/*
 * Exception for form authority operations that adds no fields or logic; each constructor hands its
 * arguments unchanged to BaseException, which does all message, code and cause handling.
 */
package com.fenrito.dynamicform.viewresolver.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * 表单权限设置 异常
 */
public class FormAuthorityException extends BaseException {

    private static final long serialVersionUID = 1L;

    public FormAuthorityException() {
        super();
    }

    public FormAuthorityException(Exception exception) {
        super(exception);
    }

    public FormAuthorityException(String errMessage) {
        super(errMessage);
    }

    public FormAuthorityException(String errMessage, String errCode) {
        super(errMessage, errCode);
    }

    public FormAuthorityException(String message, Throwable cause) {
        super(message, cause);
    }
}
