/*
 * Contract for finding a form's stored records by its bbxh: record ids for a request, or a sorted,
 * paged grid of row maps.
 */
package com.fenrito.dynamicform.viewresolver.service;

import com.github.pagehelper.PageInfo;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface IDynamicFormRecordService {
	
	public List<String> getRecordIds(String bbxh, HttpServletRequest req);

	public PageInfo<Map<String, Object>> getGridRecords(String bbxh, Integer pageIndex, Integer pageSize, String sort, Map<String, Object> queryDataMap);
}
