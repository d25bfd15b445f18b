/* Stand-in for the platform's string helpers: those of commons-lang. */
package com.fenrito.platform.v3.util;

public class StringUtils extends org.apache.commons.lang.StringUtils {
}
