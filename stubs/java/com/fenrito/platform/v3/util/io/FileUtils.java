/* Stand-in for the platform's file helpers, over commons-io. */
package com.fenrito.platform.v3.util.io;

import com.fenrito.platform.v3.util.exception.PlatformException;

import java.io.File;
import java.io.IOException;

public class FileUtils {

	public static void copyFile(String source, String target) {
		try {
			org.apache.commons.io.FileUtils.copyFile(new File(source), new File(target));
		} catch (IOException e) {
			throw new PlatformException(e.getMessage(), e);
		}
	}
}
