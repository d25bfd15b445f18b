/* Stand-in for the platform's quiet close of JDBC objects and streams. */
package com.fenrito.platform.v3.util;

public class CloseUtils {

	public static void close(AutoCloseable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				// closing quietly
			}
		}
	}

	public static void closeInputStream(java.io.InputStream is) {
		close(is);
	}

	public static void closeOutputStream(java.io.OutputStream os) {
		close(os);
	}
}
