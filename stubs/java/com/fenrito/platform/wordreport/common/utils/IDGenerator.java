/* Stand-in for the word report's id generator: the platform's. */
package com.fenrito.platform.wordreport.common.utils;

public class IDGenerator {

	public static String getID() {
		return com.fenrito.platform.v3.util.helper.IDGenerator.getID();
	}
}
