/* Stand-in for the platform's business log: entries go to the application log. */
package com.fenrito.platform.v3.util.log;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.v3.util.log.bean.BusinessLog;

public class LoggerHelper {

	public static BusinessLog message(String message, String module, LogOperaType operation, LogClientType client,
			Class<?> source, LogLevel level) {
		return new BusinessLog(level + " " + operation + " [" + module + "] " + source.getSimpleName() + ": " + message);
	}

	public static void log(BusinessLog log) {
		LoggerUtil.info(LoggerHelper.class, log.getText());
	}
}
