/* Stand-in for the platform tools' service. */
package com.fenrito.platform.tools.service;

import com.fenrito.platform.tools.exception.ToolException;

import java.util.Map;

public interface IToolService {

	/** Whether params "value" is unused in column params "column" of table params "table": {"isUnique": true|false}. */
	Map<String, Object> checkIsUnique(Map<String, Object> params) throws ToolException;
}
