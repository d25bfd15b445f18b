/* Stand-in for the word report's mapping of a report template to its data sets. */
package com.fenrito.platform.wordreport.mapping.model;

import java.util.ArrayList;
import java.util.List;

public class MappingVO {
	private String id;
	private String mbbh;
	private final List<String> mappings = new ArrayList<String>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMbbh() {
		return mbbh;
	}

	public void setMbbh(String mbbh) {
		this.mbbh = mbbh;
	}

	public List<String> getMappings() {
		return mappings;
	}

	public void addMapping(String dataSetXh) {
		mappings.add(dataSetXh);
	}
}
