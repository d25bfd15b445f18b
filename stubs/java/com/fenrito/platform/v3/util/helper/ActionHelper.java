/* Stand-in for the platform's signed-in user of the current action: the stand-in user. */
package com.fenrito.platform.v3.util.helper;

import com.fenrito.platform.common.utils.Toolkit;

public class ActionHelper {

	public static String getShareId() {
		return Toolkit.getCurrUser().getYhid();
	}

	public static String getShareName() {
		return Toolkit.getCurrUser().getYhmc();
	}
}
