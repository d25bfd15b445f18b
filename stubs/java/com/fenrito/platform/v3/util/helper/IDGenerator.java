/* Stand-in for the platform's id generator: 32-character unique ids. */
package com.fenrito.platform.v3.util.helper;

import java.util.UUID;

public class IDGenerator {
	private static final IDGenerator INSTANCE = new IDGenerator();

	public static IDGenerator getInstance() {
		return INSTANCE;
	}

	public static String getID() {
		return INSTANCE.generate();
	}

	public String generate() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
