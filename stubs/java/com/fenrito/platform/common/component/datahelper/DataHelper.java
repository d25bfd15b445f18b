/* Stand-in for the platform's paging helper: PageHelper pages the next MyBatis query. */
package com.fenrito.platform.common.component.datahelper;

import com.github.pagehelper.PageHelper;

public class DataHelper {

	public static void startPage(int pageNum, int pageSize) {
		PageHelper.startPage(pageNum, pageSize);
	}

	public static void startPage(int pageNum, int pageSize, String orderBy) {
		PageHelper.startPage(pageNum, pageSize, orderBy);
	}

	public static void orderBy(String orderBy) {
		PageHelper.orderBy(orderBy);
	}
}
