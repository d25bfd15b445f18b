/* Stand-in for the platform's JSON writer (Jackson). */
package com.fenrito.platform.common.utils.helper;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonHelper {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static String parseObject(Object value) {
		try {
			return MAPPER.writeValueAsString(value);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
