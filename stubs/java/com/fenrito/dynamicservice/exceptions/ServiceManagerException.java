/* Stand-in for the dynamic-service registry's exception. */
package com.fenrito.dynamicservice.exceptions;

public class ServiceManagerException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServiceManagerException(String message, Throwable cause) {
		super(message, cause);
	}
}
