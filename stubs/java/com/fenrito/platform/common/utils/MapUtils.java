/* Stand-in for the platform's typed map readers. */
package com.fenrito.platform.common.utils;

import com.fenrito.platform.v3.util.taglib.PowerELFuncUtil;

import java.util.Map;

public class MapUtils {

	public static String getString(Map<?, ?> map, Object key) {
		Object value = map == null ? null : map.get(key);
		return value == null ? null : value.toString();
	}

	/** True only for a Boolean true or the text "true". */
	public static boolean getBoolean(Map<?, ?> map, Object key) {
		return Boolean.parseBoolean(getString(map, key));
	}

	/** A CLOB value read as text. */
	public static String getClob(Map<?, ?> map, Object key) {
		try {
			Object value = PowerELFuncUtil.mClob(map.get(key));
			return value == null ? null : value.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
