/* Stand-in for the platform's EL function that reads a CLOB or BLOB as text. */
package com.fenrito.platform.v3.util.taglib;

import java.sql.Blob;
import java.sql.Clob;

public class PowerELFuncUtil {

	public static Object mClob(Object value) throws Exception {
		if (value instanceof Clob) {
			Clob clob = (Clob) value;
			return clob.getSubString(1, (int) clob.length());
		}
		if (value instanceof Blob) {
			Blob blob = (Blob) value;
			return new String(blob.getBytes(1, (int) blob.length()), "UTF-8");
		}
		return value;
	}
}
