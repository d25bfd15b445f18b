/* Stand-in for the platform dynamic-form component's exception. */
package com.fenrito.platform.common.component.dynaform.exception;

import com.fenrito.platform.common.base.BaseException;

public class DynamicFormException extends BaseException {
	private static final long serialVersionUID = 1L;

	public DynamicFormException(String message) {
		super(message);
	}
}
