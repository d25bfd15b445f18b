/* Stand-in for the platform's system log: written to the application log. */
package com.fenrito.component.log.syslog;

import com.fenrito.platform.common.utils.LoggerUtil;

public class SysLog {

	public static void error(Class<?> clazz, String message, Throwable e) {
		LoggerUtil.error(clazz, message, e);
	}

	public static void alert(Class<?> clazz, String message, Throwable e) {
		LoggerUtil.error(clazz, message, e);
	}
}
