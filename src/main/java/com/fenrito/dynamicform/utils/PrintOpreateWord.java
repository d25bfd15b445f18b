/*
 * Drives Word through JACOB COM calls, on top of MSWordManager, to fill bookmarks with text and to
 * convert a document file with SaveAs. replaceBookmark looks the bookmark up with isBookmarkExist
 * and pads the new text with spaces to the width of the bookmark's current text. It then writes
 * the result into the bookmark's range. wordToPDF starts its own hidden Word instance for a single
 * file, then closes whatever it opened, quits Word and releases the COM thread.
 */
package com.fenrito.dynamicform.utils;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;
import com.fenrito.dynamicform.print.MSWordManager;
import com.fenrito.platform.v3.util.StringUtils;

import java.io.File;

public class PrintOpreateWord extends MSWordManager {
	public PrintOpreateWord(boolean visible) {
		super(visible);
	}

	/**
	 * 替换文档中的书签
	 * @param manager
	 * @param bookmark 书签
	 * @param text 替换的文本内容
	 * @return
	 */
	public boolean replaceBookmark(MSWordManager manager, String bookmark,
			String text) {
		ActiveXComponent rangeItem = isBookmarkExist(manager, bookmark);
		if (rangeItem != null) {
			ActiveXComponent range = rangeItem.invokeGetComponent("Range");
			String str = range.getProperty("Text").getString();
			int len = str == null ? 0 : str.length();

			if (text != null) {
				// Padding compares the old text's char count with the new text's display width.
				// For example, 6 old chars and a new text "ab中" of width 4 give 2 trailing spaces.
				// A new text at least as wide gets no padding.
				int length = len - length(text);
				if (length > 0) {
					text = text.concat(blank(length));
				}

				// CRLF pairs are removed completely, and 60 spaces are put before each remaining
				// "\n".
				text = text.replaceAll("\r\n", "").replaceAll("\n",
						blank(60) + "\n"); // 去除回车换行，换行符前补齐空格
			}

			range.setProperty("Text", new Variant(text));
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 构造空字符串，以当前的字符长度向后顺延
	 * 
	 * @param len
	 *            后续空格个数
	 * @return
	 */
	private String blank(int len) {
		char[] ch = new char[len];
		for (int i = 0; i < ch.length; i++) {
			ch[i] = ' ';
		}
		return new String(ch);
	}

	/**
	 * 获取字符串的显示长度，中日韩文字按2计算
	 * 
	 * @param str
	 * @return
	 */
	private int length(String str) {
		if (StringUtils.isEmpty(str)) {
			return 0;
		}

		int len = 0;
		int start = 19968;
		int end = 40869;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);

			// Chars from 19968 to 40869 inclusive count 2 and all others count 1, so "a中" has
			// width 3.
			if (c >= start && c <= end) { // 中日韩文字
				len += 2;
			} else { // 其他字符
				len += 1;
			}
		}

		return len;
	}
	
    /**
     * @param manager
     * @param bookmark 书签名称
     * @return 有书签返回书签对象,无返回null
     */
    public ActiveXComponent isBookmarkExist(MSWordManager manager, String bookmark) {
        try {
            // Any exception during the lookup, not just a missing bookmark, is reported as null.
            return manager.getBookmark(bookmark);
        } catch (Exception e) {
            return null;
        }
    }

	public ActiveXComponent getDcument() {
		return document;
	}

	public ActiveXComponent getSelection() {
		return selection;
	}
	
	/*
	 * word 转 pdf 格式
	 */	
	  public static boolean wordToPDF(String sfileName, String toFileName, boolean iscover) {
		ActiveXComponent app = null;
		Dispatch doc = null;
		try {
			File tofile = new File(toFileName);
			// With iscover false, an existing target counts as success and nothing is converted.
			// With iscover true, the target is deleted before Word writes a new one.
			if (tofile.exists()) {
				if(!iscover){
					return true;
				}
				tofile.delete();
			}

			app = new ActiveXComponent("Word.Application");
			app.setProperty("Visible", new Variant(false));
			Dispatch docs = app.getProperty("Documents").toDispatch();
			doc = Dispatch.invoke(docs,
					"Open",
					1,
					new Object[]{ sfileName, new Variant(false),new Variant(true) },
					new int[1] ).toDispatch();	
			Dispatch.invoke(doc,
					"SaveAs",
					1,
					new Object[]{toFileName, new Variant(17)},
					new int[1] );
		} catch (Exception e) {
			return false;
		} catch (Throwable t) {
			return false;
		} finally{
			if(null != doc){
				Dispatch.call(doc, "Close", new Object [] {false});
			}
			if(app!=null){
				app.invoke("Quit", new Variant[]{});
			}
			ComThread.Release();
		}	
		return true;
	}

}
