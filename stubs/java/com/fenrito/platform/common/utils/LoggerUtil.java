/* Stand-in for the platform's logger facade over log4j; a Throwable among the arguments is logged with its trace. */
package com.fenrito.platform.common.utils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class LoggerUtil {

	public static void error(Class<?> clazz, String message, Object... args) {
		log(clazz, Level.ERROR, message, args);
	}

	public static void info(Class<?> clazz, String message, Object... args) {
		log(clazz, Level.INFO, message, args);
	}

	public static void debug(Class<?> clazz, String message, Object... args) {
		log(clazz, Level.DEBUG, message, args);
	}

	private static void log(Class<?> clazz, Level level, String message, Object... args) {
		Throwable cause = null;
		for (Object arg : args) {
			if (arg instanceof Throwable) {
				cause = (Throwable) arg;
			}
		}
		Logger.getLogger(clazz).log(level, message, cause);
	}
}
