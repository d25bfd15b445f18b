/*
 * Writes a base64 image to disk, reporting success as a boolean and logging instead of throwing
 * when any step fails.
 */
package com.fenrito.dynamicform.utils;

import com.fenrito.platform.common.utils.LoggerUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Base64;

/**
 * 图片工具类
 */
public class ImageCut {

	/**
	 * 将base64编码的图片（可带 data:image/...;base64, 前缀）保存为文件
	 * 
	 * @param imgStr 图片的base64编码
	 * @param imgFilePath 保存的文件路径
	 * @return 是否保存成功
	 */
	public static boolean GenerateImage(String imgStr, String imgFilePath) {
		if (imgStr == null) {
			return false;
		}
		try {
			// Only the text after the first comma is decoded, so a data URL prefix is dropped;
			// with no comma, indexOf gives -1 and the whole string is decoded. The MIME decoder
			// also skips line breaks.
			byte[] bytes = Base64.getMimeDecoder().decode(imgStr.substring(imgStr.indexOf(',') + 1));
			File file = new File(imgFilePath);
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			LoggerUtil.error(ImageCut.class, "生成图片异常", e);
			return false;
		}
	}
}
