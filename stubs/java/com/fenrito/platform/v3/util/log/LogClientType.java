/* Stand-in for the platform business log's client kinds. */
package com.fenrito.platform.v3.util.log;

public enum LogClientType {
	WINDOW
}
