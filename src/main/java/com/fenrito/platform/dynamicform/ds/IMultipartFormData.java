package com.fenrito.platform.dynamicform.ds;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;

/**
 * Multipart request access: text fields by name and uploaded files as FileItem, with save helpers
 * that write them to disk.
 */
public interface IMultipartFormData {
	public String getParameter(String name);

	/**
	 * encode is the character encoding the field's text is read with; empty reads it as
	 * getParameter(name).
	 */
	public String getParameter(String name, String encode);
	public String[] getParameters(String name);

	public String[] getParameters(String name, String encode);

	public FileItem getFile(String name);

	public FileItem[] getFiles(String name);

	/**
	 * Gathers the files for several field names in one array.
	 */
	public FileItem[] getFiles(String[] names);

	public List<FileItem> getFileItems(HttpServletRequest request);

	public void saveFile(String name, String filePath);

	public void saveFile(String name, String filePath, String rename);

	public void saveFiles(String name, String filePath);

	public void saveFiles(String[] names, String filePath);

	/**
	 * size is a size value passed along with the save; the limit it sets is left to the
	 * implementation.
	 */
	public void saveFile(String name, String filePath, long size);

	/**
	 * rename is the name the saved file gets.
	 */
	public void saveFile(String name, String filePath, String rename,
			long size);

	public void saveFiles(String name, String filePath, long size);

	public void saveFiles(String[] names, String filePath, long size);

	public void saveFile(String name, String filePath, String rename, String suffix);


}
