/* Stand-in for the platform's comparison of a where-condition. */
package com.fenrito.platform.v3.util;

public enum LogicSymbol {
	Equals, Like
}
