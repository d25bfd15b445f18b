/* Stand-in for the platform's string helpers: those of commons-lang. */
package com.fenrito.platform.common.utils;

public class StringUtils extends org.apache.commons.lang.StringUtils {
}
