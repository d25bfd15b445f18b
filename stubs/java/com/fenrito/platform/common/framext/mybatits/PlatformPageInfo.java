/* Stand-in for the platform's page of rows; with a date pattern, the dates of map rows become text. */
package com.fenrito.platform.common.framext.mybatits;

import com.github.pagehelper.PageInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PlatformPageInfo<T> extends PageInfo<T> {
	private static final long serialVersionUID = 1L;

	public PlatformPageInfo(List<T> list) {
		super(list);
	}

	public PlatformPageInfo(List<T> list, String datePattern) {
		super(list);
		SimpleDateFormat format = new SimpleDateFormat(datePattern);
		for (T row : list) {
			if (row instanceof Map) {
				for (Map.Entry<Object, Object> e : ((Map<Object, Object>) row).entrySet()) {
					if (e.getValue() instanceof Date) {
						e.setValue(format.format((Date) e.getValue()));
					}
				}
			}
		}
	}
}
