/*
 * Declares the operation that prints a record and reports the outcome in a map.
 */
package com.fenrito.dynamicform.print.service;

import java.util.Map;

public interface IPrintService {

	Map<String, Object> printWordTemp(String recordId);
}
