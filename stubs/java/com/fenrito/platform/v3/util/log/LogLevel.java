/* Stand-in for the platform business log's levels. */
package com.fenrito.platform.v3.util.log;

public enum LogLevel {
	INFO
}
