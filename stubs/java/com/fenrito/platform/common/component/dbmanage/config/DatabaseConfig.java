/* Stand-in for the platform's database settings bean: the JDBC URL of the configured database. */
package com.fenrito.platform.common.component.dbmanage.config;

public class DatabaseConfig {
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
