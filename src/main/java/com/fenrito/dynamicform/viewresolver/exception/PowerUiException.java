/*
 * Exception for PowerUi errors with no state of its own: every constructor forwards its message,
 * error code, wrapped exception or cause unchanged to BaseException.
 */
package com.fenrito.dynamicform.viewresolver.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * 权限 异常
 */
public class PowerUiException extends BaseException {

    /**
     * A fixed serial version keeps serialized instances readable while the class shape stays the
     * same.
     */
    private static final long serialVersionUID = 1L;

    public PowerUiException(){
        super();
    }

    /**
     * @param exception
     */
    public PowerUiException(Exception exception) {
        super(exception);
    }

    /**
     * @param errMessage
     */
    public PowerUiException(String errMessage) {
        super(errMessage);
    }

    /**
     * @param errMessage
     * @param errCode
     */
    public PowerUiException(String errMessage, String errCode) {
        super(errMessage, errCode);
    }

    /**
     * @param message
     * @param cause
     */
    public PowerUiException(String message, Throwable cause) {
        super(message, cause);
    }
}
