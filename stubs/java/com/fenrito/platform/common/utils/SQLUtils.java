/* Stand-in for the platform's SQL helpers: a filter value made into a LIKE pattern. */
package com.fenrito.platform.common.utils;

import java.util.Map;

public class SQLUtils {

	public static void fillLike(Map<String, Object> params, String key) {
		fillLike(params, key, true, true);
	}

	/** A non-empty value gets % on the sides asked for. */
	public static void fillLike(Map<String, Object> params, String key, boolean left, boolean right) {
		String value = MapUtils.getString(params, key);
		if (StringUtils.isNotEmpty(value)) {
			params.put(key, (left ? "%" : "") + value + (right ? "%" : ""));
		}
	}
}
