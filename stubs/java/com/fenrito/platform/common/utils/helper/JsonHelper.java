/* Stand-in for the platform's JSON helper (Jackson). */
package com.fenrito.platform.common.utils.helper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsonHelper {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static String parseObject(Object value) {
		try {
			return MAPPER.writeValueAsString(value);
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public static Map<String, Object> jsonString2Map(String json) {
		try {
			return MAPPER.readValue(json, new TypeReference<Map<String, Object>>() {
			});
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/** The objects of a JSON array; none for an empty text. */
	public static List<Map<String, Object>> jsonArrayString2List(String json) {
		if (json == null || json.trim().isEmpty()) {
			return new ArrayList<Map<String, Object>>();
		}
		try {
			return MAPPER.readValue(json, new TypeReference<List<Map<String, Object>>>() {
			});
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
