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
	 * defValue is the fallback when the named field is absent.
	 */
	public String getParameter(String name, String defValue);
	public String[] getParameters(String name);

	public String[] getParameters(String name, String defValue);

	public FileItem getFile(String name);

	public FileItem[] getFiles(String name);

	/**
	 * Gathers the files for several field names in one array.
	 */
	public FileItem[] getFiles(String[] names);

	public List<FileItem> getFileItems(HttpServletRequest request);

	public void saveFile(String name, String filePath);

	public void saveFile(String name, String filePath, String f);

	public void saveFiles(String name, String file);

	public void saveFiles(String[] name, String file);

	/**
	 * seize is a size value passed along with the save; the limit it sets is left to the
	 * implementation.
	 */
	public void saveFile(String name, String file, long seize);

	/**
	 * duplicate tells the save what to do when the target file already exists.
	 */
	public void saveFile(String name, String file, String duplicate,
			long seize);

	public void saveFiles(String name, String file, long seize);

	public void saveFiles(String[] name, String file, long seize);

	public void saveFile(String name, String file, String type, String suffix);


}
