/* Stand-in for the word report's data set exception. */
package com.fenrito.platform.wordreport.dataset.exception;

import com.fenrito.platform.common.base.BaseException;

public class DataSetException extends BaseException {
	private static final long serialVersionUID = 1L;

	public DataSetException(String message, Throwable cause) {
		super(message, cause);
	}
}
