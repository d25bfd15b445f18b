/*
 * Image size helpers for printing: one reads a file's pixel size, the other scales a size to fit
 * inside a box while keeping its aspect ratio.
 */
package com.fenrito.dynamicform.print;

import com.fenrito.platform.v3.util.exception.PlatformException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * 打印用图片工具类
 */
public class ImageUtils {

	/**
	 * 获取图片的实际大小
	 * 
	 * @return {宽, 高}
	 */
	public static int[] getPictureDimension(String path) {
		try {
			BufferedImage image = ImageIO.read(new File(path));
			return new int[] { image.getWidth(), image.getHeight() };
		} catch (IOException e) {
			// A read failure is rethrown unchecked, with the path in the message.
			throw new PlatformException("读取图片失败：" + path, e);
		}
	}

	/**
	 * 按原图比例计算放入目标大小内的尺寸
	 * 
	 * @return {宽, 高}
	 */
	public static int[] calculateTargetDimen(int width, int height, int targetWidth, int targetHeight) {
		// The smaller ratio wins so both sides fit: 800x600 into 400x400 gives min(0.5, 0.667) =
		// 0.5, hence {400, 300}.
		double scale = Math.min((double) targetWidth / width, (double) targetHeight / height);
		return new int[] { (int) Math.round(width * scale), (int) Math.round(height * scale) };
	}
}
