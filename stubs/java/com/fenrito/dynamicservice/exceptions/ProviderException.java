/* Stand-in for the dynamic-service data providers' exception. */
package com.fenrito.dynamicservice.exceptions;

public class ProviderException extends Exception {
	private static final long serialVersionUID = 1L;
}
