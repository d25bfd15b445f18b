/* Stand-in for the platform's DynaBean readers; a property the bean lacks reads as null. */
package com.fenrito.platform.v3.util;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;

public class BeanUtils {

	private static Object get(DynaBean bean, String name) {
		if (bean == null || name == null || bean.getDynaClass().getDynaProperty(name) == null) {
			return null;
		}
		return bean.get(name);
	}

	public static String getString(DynaBean bean, String name) {
		Object value = get(bean, name);
		return value == null ? null : value.toString();
	}

	public static String getProperty(DynaBean bean, String name) {
		return getString(bean, name);
	}

	public static Integer getInteger(DynaBean bean, String name) {
		Object value = get(bean, name);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return StringUtils.isBlank(getString(bean, name)) ? null : Integer.valueOf(value.toString().trim());
	}

	public static int getIntValue(DynaBean bean, String name) {
		Integer value = getInteger(bean, name);
		return value == null ? 0 : value;
	}

	public static Date getDateValue(DynaBean bean, String name) {
		Object value = get(bean, name);
		return value instanceof Date ? (Date) value : null;
	}

	/** The bean's properties by name. */
	public static Map convertDynaBeanToMap(DynaBean bean) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (bean != null) {
			for (DynaProperty p : bean.getDynaClass().getDynaProperties()) {
				map.put(p.getName(), bean.get(p.getName()));
			}
		}
		return map;
	}

	public static boolean emptyCollection(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}
}
