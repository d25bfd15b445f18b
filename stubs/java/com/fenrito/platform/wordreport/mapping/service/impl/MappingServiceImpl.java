/* Stand-in for the word report's mapping cache: the data sets of each report template or data set name. */
package com.fenrito.platform.wordreport.mapping.service.impl;

import com.fenrito.platform.wordreport.mapping.model.MappingVO;
import com.fenrito.platform.wordreport.mapping.service.IMappingService;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class MappingServiceImpl implements IMappingService {
	private static final Map<String, Set<String>> MAPPINGS = new ConcurrentHashMap<String, Set<String>>();

	public void addMappingCache(MappingVO mapping) {
		dataSets(mapping.getMbbh()).addAll(mapping.getMappings());
	}

	public void updateMappingCache(String mbbh, String oldXh, String newXh) {
		Set<String> dataSets = dataSets(mbbh);
		dataSets.remove(oldXh);
		dataSets.add(newXh);
	}

	public void updateMappingCache(String bs, String xh) {
		dataSets(bs).add(xh);
	}

	private Set<String> dataSets(String key) {
		Set<String> dataSets = MAPPINGS.get(key);
		if (dataSets == null) {
			dataSets = new CopyOnWriteArraySet<String>();
			MAPPINGS.put(key, dataSets);
		}
		return dataSets;
	}
}
