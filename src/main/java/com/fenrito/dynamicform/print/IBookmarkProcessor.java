package com.fenrito.dynamicform.print;

import com.jacob.activeX.ActiveXComponent;

import java.util.List;
import java.util.Map;

/**
 * Works on bookmarks in the document held by an IWordManager. Each bookmark is addressed by its
 * name, as returned by fetchAllBookmark, and content is written at that bookmark's position.
 */
public interface IBookmarkProcessor {

	/**
	 * 获得所有书签名称
	 * @return
	 */
	List<String> fetchAllBookmark();
	
	/**
	 * 批量替换书签内容
	 * @param data
	 */
	void replaceBookmarks(Map<String, String> data);
	
	/**
	 * 判断是否存在某个书签
	 * @return
	 */
	ActiveXComponent isBookmarkExist(String key);
	
	/**
	 * 移动指针到书签
	 * @param bookMark
	 */
	ActiveXComponent moveCursorToBookmark(String bookMark);
	
	/**
	 * 在书签位置插入一个CheckBox
	 * @param bookmark
	 * @param checked
	 */
	void insertCheckBoxAtBookmark(String bookmark,boolean checked);
	
	/**
	 * 在书签位置插入另外一个文档
	 * @param bookmark
	 * @param dataObject
	 */
	void insertAnotherDocumentAtBookmark(String bookmark,String dataObject);
	
	/**
	 * 将书签和内容进行替换
	 * @param key
	 * @param val
	 * @return
	 */
	boolean replaceBookmark(String key, String val);
	
}
