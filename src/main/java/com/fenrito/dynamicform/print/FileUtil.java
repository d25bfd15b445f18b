/*
 * Passes a base64 image and a target path to ImageCut.GenerateImage and returns whether the file
 * was written.
 */
package com.fenrito.dynamicform.print;

import com.fenrito.dynamicform.utils.ImageCut;

/**
 * 打印用文件工具类
 */
public class FileUtil {

	/**
	 * 将base64编码的图片保存为文件
	 */
	public static boolean base64ToImage(String base64, String filePath) {
		return ImageCut.GenerateImage(base64, filePath);
	}
}
