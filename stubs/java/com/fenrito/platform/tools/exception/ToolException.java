/* Stand-in for the platform tools' exception. */
package com.fenrito.platform.tools.exception;

import com.fenrito.platform.common.base.BaseException;

public class ToolException extends BaseException {
	private static final long serialVersionUID = 1L;

	public ToolException(String message) {
		super(message);
	}
}
