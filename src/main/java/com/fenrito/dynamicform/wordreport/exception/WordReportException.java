/*
 * Exception type for the dynamic-form word report code. Its constructors pass the message, cause
 * and code straight to BaseException, so callers such as WordReportSeviceImpl can wrap failures
 * with context.
 */
package com.fenrito.dynamicform.wordreport.exception;

import com.fenrito.platform.common.base.BaseException;

public class WordReportException extends BaseException {
       
	private static final long serialVersionUID = 1L;

	public WordReportException() {
	    }

	    public WordReportException(String message) {
	        super(message);
	    }

	    public WordReportException(Throwable cause) {
	        super(cause);
	    }

	    public WordReportException(String message, String code) {
	        super(message, code);
	    }

	    public WordReportException(String message, Throwable cause) {
	        super(message, cause);
	    }

	    public WordReportException(String message, Throwable cause, String code) {
	        super(message, cause, code);
	    }
}
