/* Stand-in for the log component's JSON helper: the platform's one. */
package com.fenrito.component.log.cmommon.utils;

public class JsonHelper extends com.fenrito.platform.common.utils.helper.JsonHelper {
}
