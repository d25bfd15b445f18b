/* Stand-in for the platform business log's operations. */
package com.fenrito.platform.v3.util.log;

public enum LogOperaType {
	DELETE
}
