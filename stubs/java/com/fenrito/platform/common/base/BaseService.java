/* Stand-in for the platform's service base: the signed-in user and the record's audit columns. */
package com.fenrito.platform.common.base;

import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.rms.user.mode.UserVO;

import java.util.Date;
import java.util.Map;

public class BaseService {

	public UserVO getCurrUser() {
		return Toolkit.getCurrUser();
	}

	/** Sets creator, creation time, modifier, modification time and organisation. */
	public void createBaseInfo(Map<String, Object> model) {
		UserVO user = getCurrUser();
		Date now = new Date();
		model.put("CJR", user.getYhid());
		model.put("CJSJ", now);
		model.put("XGR", user.getYhid());
		model.put("XGSJ", now);
		model.put("ORGID", user.getOrgid());
	}
}
