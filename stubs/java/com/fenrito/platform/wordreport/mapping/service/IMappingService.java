/* Stand-in for the word report's mappings of report templates (or data set names) to data sets. */
package com.fenrito.platform.wordreport.mapping.service;


import com.fenrito.platform.wordreport.mapping.model.MappingVO;

public interface IMappingService {

	/** The template's data sets. */
	void addMappingCache(MappingVO mapping);

	/** The template's data set oldXh is now the data set newXh. */
	void updateMappingCache(String mbbh, String oldXh, String newXh);

	/** The data set named bs is the data set xh. */
	void updateMappingCache(String bs, String xh);
}
