/* Stand-in for the platform's dynamic-form service: one row of a named table. */
package com.fenrito.platform.common.component.dynaform.service;

import java.util.Map;

public interface IDynamicFormService {

	/** params "dynaform": {table, primaryColumn, primaryValue}; the row, or null. */
	Map<String, Object> get(Map<String, Object> params);

	/** params "dynaform": {table, primaryColumn, primaryValue, info}; the columns of info are written. */
	int update(Map<String, Object> params);
}
