/*
 * Prints a record through RecordPrinter, then checks that the returned file exists. It returns a
 * map with a result flag plus either a path cut to start at the temp folder or an error message.
 */
package com.fenrito.dynamicform.print.service.impl;

import com.fenrito.dynamicform.print.RecordPrinter;
import com.fenrito.dynamicform.print.service.IPrintService;
import com.fenrito.platform.v3.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class PrintServiceImpl implements IPrintService {

	@Override
	public Map<String, Object> printWordTemp(String recordId) {
		Map<String, Object> result = new HashMap<String, Object>();
		// The flag starts as failure, so an empty record id gets back a map holding only this
		// flag.
		result.put("result", false);
		String filePath;
		if (StringUtils.isNotEmpty(recordId)) {

			filePath = new RecordPrinter(recordId).print(false);
			try {
				File file = new File(filePath);
				if (!StringUtils.isEmpty(filePath) && file.exists()) {
					// Example: /app/temp/a.doc becomes temp/a.doc; without /temp/ the index is -1,
					// so the whole path is kept.
					filePath = filePath.substring(filePath.indexOf("/temp/") + 1, filePath.length());
					result.put("path", filePath);
					result.put("result", true);
				} else {
					result.put("msg", "未配置表单打印模板或表单模板已经删除");
				}
			} catch (Exception fnfe) {
				result.put("msg", "打印异常");
			}
		}
		return result;
	}
}
