/* Stand-in for the platform's date helpers: a date in any of the common text forms (hutool). */
package com.fenrito.platform.v3.util;

import java.util.Date;

import cn.hutool.core.date.DateUtil;

public class DateUtils {

	public static Date parseDate(String text) {
		return DateUtil.parse(text);
	}
}
