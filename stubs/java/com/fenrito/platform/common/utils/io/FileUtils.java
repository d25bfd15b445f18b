/* Stand-in for the platform's file helpers. */
package com.fenrito.platform.common.utils.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtils {

	public static String getFileContext(String path, String encoding) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), encoding);
	}

	/** Makes the folder and its parents when they are missing. */
	public static void createNoExists(String dir) {
		new File(dir).mkdirs();
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}
}
