/* Stand-in for the platform's common codes (code tables). */
package com.fenrito.platform.system.commoncode.service;

import java.util.List;
import java.util.Map;

public interface ICommonCodeService {

	/** The code of a code type: DM, DMMC; null when there is none. */
	Map<String, Object> getCommonCodeByCode(String typeId, String code);

	/** The code types: DMJBH, DMJMC. */
	List<Map<String, Object>> getCommonCodeTypes(Map<String, Object> params);
}
