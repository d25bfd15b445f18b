/* Stand-in for the platform's business log entry. */
package com.fenrito.platform.v3.util.log.bean;

public class BusinessLog {
	private final String text;

	public BusinessLog(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
