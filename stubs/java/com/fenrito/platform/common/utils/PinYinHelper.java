/* Stand-in for the platform's pinyin helper, over pinyin4j. */
package com.fenrito.platform.common.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

public class PinYinHelper {

	/** The upper-case first letter of each character's pinyin; other characters are kept. */
	public static String getFIRSTLETTER(String text) {
		StringBuilder letters = new StringBuilder();
		if (text != null) {
			for (char c : text.toCharArray()) {
				String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
				letters.append(pinyin != null && pinyin.length > 0 ? pinyin[0].charAt(0) : c);
			}
		}
		return letters.toString().toUpperCase();
	}
}
