/* Stand-in for the platform's string helpers: those of commons-lang, and emptiness of any value as text. */
package com.fenrito.platform.common.utils;

public class StringUtils extends org.apache.commons.lang.StringUtils {

	public static boolean isEmpty(Object value) {
		return value == null || value.toString().length() == 0;
	}

	public static boolean isNotEmpty(Object value) {
		return !isEmpty(value);
	}
}
