/* Stand-in for the platform's unchecked exception (com.fenrito.platform.v3.util.exception). */
package com.fenrito.platform.v3.util.exception;

public class PlatformException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public PlatformException(String message) {
		super(message);
	}

	public PlatformException(Throwable cause) {
		super(cause);
	}

	public PlatformException(String message, Throwable cause) {
		super(message, cause);
	}

	/** The exception itself when it is a PlatformException, else one wrapping it. */
	public static PlatformException processException(Exception e) {
		return e instanceof PlatformException ? (PlatformException) e : new PlatformException(e.getMessage(), e);
	}
}
