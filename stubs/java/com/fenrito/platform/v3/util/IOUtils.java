/* Stand-in for the platform's stream helpers: those of commons-io. */
package com.fenrito.platform.v3.util;

public class IOUtils extends org.apache.commons.io.IOUtils {
}
