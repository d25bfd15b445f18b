/* Stand-in for the word report's cache of data sets, by id. */
package com.fenrito.platform.wordreport.dataset.cache;

import com.fenrito.platform.wordreport.dataset.model.DataSetVO;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataSetCache {
	private static final Map<String, DataSetVO> DATA_SETS = new ConcurrentHashMap<String, DataSetVO>();

	public void saveCache(DataSetVO dataSet) {
		DATA_SETS.put(dataSet.getXh(), dataSet);
	}

	public void updateCache(DataSetVO dataSet) {
		DATA_SETS.put(dataSet.getXh(), dataSet);
	}
}
