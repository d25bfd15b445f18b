/*
 * Wraps a servlet request's multipart body, parsed once by Commons FileUpload into a list of
 * FileItem, and answers every lookup by scanning that list in request order. Field lookups return
 * the first or all values for a field name, optionally decoded with a named charset. File lookups
 * ignore parts whose client file name is empty. The save methods find items by field name, create
 * the target folder if it is missing, and stream each item's bytes into a file named after the
 * client file name's last segment, or after a given name plus a suffix. The size-limited variants
 * compare FileItem sizes before handing off to the plain save methods.
 */
package com.fenrito.platform.dynamicform.ds;

import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.IOUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

	/**
	 * 
	 * @Description:表单数据对象实体类
	 * @ClassName: MultipartFormDataImpl
	 * 
	 */
	public class MultipartFormDataImpl implements IMultipartFormData {
		
		private Logger log=Logger.getLogger(getClass());
		
		/**
		 * 
		 * @Description:内置数据项集合
		 */
		private List<FileItem> items;
		
		/**
		 * 
		 * @Description:传入Request请求，初始化数据项集合
		 * @param request
		 */
		public MultipartFormDataImpl(HttpServletRequest request){
			// items is still null here, so getFileItems parses the request; if the request is not
			// multipart or parsing fails, items stays null and every lookup finds nothing.
			items=getFileItems(request);
		}
		
		@Override
		public List<FileItem> getFileItems(HttpServletRequest request) {
			// Once items is set, the cached list is returned and the request argument is ignored.
			if(this.items!=null){ return this.items; }
			// A request that is not multipart skips parsing and falls through to return null.
			boolean isMultipart=ServletFileUpload.isMultipartContent(request);
			if(isMultipart){
				// The factory's default settings decide whether each item is kept in memory or in
				// a temporary file.
				try{
					// Create a factory for disk-based file items
					FileItemFactory factory=new DiskFileItemFactory();

					// Create a new file upload handler
					ServletFileUpload upload=new ServletFileUpload(factory);

					// Parse the request
					return upload.parseRequest(request);
				} catch (FileUploadException e) {
					// The failure is only logged, so the caller receives null rather than an
					// exception.
					log.error(e);
				}
			}
			return null;
		}
		
		/**
		 * 
		 * @Description: 根据参数名称，获取普通参数值
		 * @param name
		 *            参数名称
		 * @return 参数值，如果参数名称不存在或者参数名称不是普通参数，则返回空
		 */
		@Override
		public String getParameter(String name){
			// A null or empty name, or no parsed items, returns null without scanning.
			if(StringUtils.isNotEmpty(name)&&null!=items&&items.size()>0){
				for(FileItem item:items){
					// 判断数据项为普通表单项，且参数名称一致
					if(item.isFormField()&&name.equals(item.getFieldName())){
						// The first matching field wins; later fields with the same name are
						// reachable only through getParameters.
						return item.getString();
					}
				}
			}
			return null;
		}

		/**
		 * 
		 * @Description: 根据参数名称，获取普通参数值
		 * @param name
		 *            参数名称
		 * @return 参数值，如果参数名称不存在或者参数名称不是普通参数，则返回空
		 */
		@Override
		public String getParameter(String name, String encode) {
			// Stays null when no field matches or when the charset name is unsupported.
			String parameter=null;
			// 判断传入字符串编码方式是否为空
			if(StringUtils.isNotEmpty(encode)){
				if(StringUtils.isNotEmpty(name)&&null!=items&&items.size()>0){
					for(FileItem item:items){
						// 判断数据项为普通表单项，且参数名称一致
						if(item.isFormField()&&name.equals(item.getFieldName())){
							try{
								parameter=item.getString(encode);
							} catch (UnsupportedEncodingException e) {
								// The value is left null, and the break below still ends the scan,
								// so a later field with the same name is not tried.
								log.error(e);
							}
							break;
						}
					}
				}
			} else {
				// A null or empty encoding falls back to the item's default decoding.
				parameter=getParameter(name);
			}
			return parameter;
		}

		/**
		 * 
		 * @Description: 根据参数名称，获取普通参数值
		 * @param name
		 *            参数名称
		 * @return 参数值，如果参数名称不存在或者参数名称不是普通参数，则返回长度为0的数组
		 */
		@Override
		public String[] getParameters(String name) {
			// Collects every matching field in request order and returns an empty array, never
			// null, when nothing matches.
			List<String> values=new ArrayList<String>();
			if(StringUtils.isNotEmpty(name)&&null!=items&&items.size()>0){
				for(FileItem item:items){
					// 判断数据项为普通表单项，且参数名称一致
					if(item.isFormField()&&name.equals(item.getFieldName())){
						values.add(item.getString());
					}
				}
			}
			return values.toArray(new String[values.size()]);
		}

		/**
		 * 
		 * @Description: 根据参数名称，获取普通参数值
		 * @param name
		 *            参数名称
		 * @return 参数值，如果参数名称不存在或者参数名称不是普通参数，则返回长度为0的数组
		 */
		@Override
		public String[] getParameters(String name, String encode) {
			List<String> values=new ArrayList<String>();
			// 判断传入字符串编码方式是否为空
			if(StringUtils.isNotEmpty(encode)){
				if(StringUtils.isNotEmpty(name)&&null!=items&&items.size()>0){
					for(FileItem item:items){
						// 判断数据项为普通表单项，且参数名称一致
						if(item.isFormField()&&name.equals(item.getFieldName())){
							try{
								// The same charset is used for every match, so an unsupported name
								// logs once per match and yields an empty array.
								values.add(item.getString(encode));
							} catch (UnsupportedEncodingException e) {
								log.error(e);
							}
						}
					}
				}
			} else {
				// A null or empty encoding falls back to the item's default decoding.
				return getParameters(name);
			}
			return values.toArray(new String[values.size()]);
		}

		/**
		 * 
		 * @Description: 根据文件参数名称获取文件
		 * @param name
		 *            文件参数名称
		 * @return 文件对象，如果参数名称不存在或者参数名称对应的文件名为空，则返回null值
		 */
		@Override
		public FileItem getFile(String name) {
			if(StringUtils.isNotEmpty(name)&&null!=items&&items.size()>0){
				for(FileItem item:items){
					// A file input submitted with no file chosen still arrives as a part, but with
					// an empty client name, so it is treated as absent.
					if(!item.isFormField()&&name.equals(item.getFieldName())&&StringUtils.isNotEmpty(item.getName())){
						return item;
					}
				}
			}
			return null;
		}

		/**
		 * 
		 * @Description: 根据文件参数名称获取文件数组，处理客户端同名文件上传情况
		 * @param name
		 *            文件参数名称
		 * @return 文件对象数组，如果参数名称不存在或者参数名称对应的文件名为空，则返回长度为0的数组
		 */
		@Override
		public FileItem[] getFiles(String name) {
			// The local list shadows the field, which is why the field is reached through
			// this.items below.
			List<FileItem> items=new ArrayList<FileItem>();
			if(StringUtils.isNotEmpty(name)&&null!=this.items&&this.items.size()>0){
				for(FileItem item:this.items){
					if(!item.isFormField()&&name.equals(item.getFieldName())&&StringUtils.isNotEmpty(item.getName())){
						items.add(item);
					}
				}
			}
			return items.toArray(new FileItem[items.size()]);
		}

		/**
		 * 
		 * @Description: 根据多个文件参数名称获取文件数组，处理客户端不同名文件上传情况
		 * @param names
		 *            文件参数名称数组
		 * @return 文件对象数组，与参数名称一一对应，获取不到满足要求的文件时对应项为null值
		 */
		@Override
		public FileItem[] getFiles(String[] names) {
			List<FileItem> files=new ArrayList<FileItem>();
			if(null!=names&&names.length>0){
				for(String name:names){
					// Nulls are kept so output positions match the names; for names {"a","b"} with
					// only "b" uploaded, the result is [null, itemB].
					files.add(getFile(name));
				}
			}
			return files.toArray(new FileItem[files.size()]);
		}
		
		/**
		 * 
		 * @Description: 根据文件参数名称，保存文件到指定路径
		 * @param name
		 *            文件参数名称
		 * @param filePath
		 *            指定文件夹路径
		 */
		@Override
		public void saveFile(String name, String filePath) {
			// Uses only the first file for this name; saveFiles handles repeated names.
			FileItem file=getFile(name);
			if(null==file){
				log.info(String.format("找不到参数：[%1$s]", name));
				return;
			}
			saveFile(file, filePath);
		}
		
		/**
		 * 
		 * @Description: 根据文件参数名称，保存文件到指定路径
		 * @param name
		 *            文件参数名称
		 * @param filePath
		 *            指定文件夹路径
		 * @param rename
		 *            文件重命名
		 */
		@Override
		public void saveFile(String name, String filePath, String rename){
			// A null suffix tells the four-argument overload to keep the original extension.
			saveFile(name, filePath, rename, null);
		}
		
		/**
		 * 
		 * @Description: 获取客户端文件名中的文件名部分（兼容'/'与'\'两种分隔符）
		 * @param path
		 *            客户端文件名
		 * @return 文件名
		 */
		private static String getBaseName(String path){
			// Both separators are checked because clients may send a full local path; for
			// "C:\docs\a.txt" the backslash at 7 wins and "a.txt" is returned, while a name with
			// neither separator gives -1, so the whole string is kept.
			int index=Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
			return path.substring(index+1);
		}
		
		/**
		 * 
		 * @Description: 保存指定的文件项到指定路径（同名的多个文件逐个保存）
		 * @param file
		 *            文件项
		 * @param filePath
		 *            指定文件夹路径
		 */
		private void saveFile(FileItem file, String filePath){
			File dir=new File(filePath);
			if(!dir.exists()){
				log.info(String.format("文件夹不存在，创建该文件夹：[%1$s]", dir.getAbsolutePath()));
				// The mkdirs result is not checked; the isDirectory test below catches both a
				// failed creation and a path that is an ordinary file, and returns without saving.
				dir.mkdirs();
			}
			if(!dir.isDirectory()){
				log.info(String.format("路径不是一个文件夹：[%1$s]", filePath));
				return;
			}
			String filePathStr=file.getName();
			String fileName=getBaseName(filePathStr);
			// FileOutputStream truncates an existing file, so when saveFiles writes two uploads
			// with the same base name, the second replaces the first.
			File target=new File(dir.getAbsolutePath()+File.separatorChar+fileName);
			if(!target.exists()){
				log.info(String.format("目标文件不存在，创建该文件：[%1$s]", target.getAbsolutePath()));
				try{
					target.createNewFile();
				} catch (IOException e) {
					log.error(e);
					// A failed creation is wrapped in PlatformException, so the copy is never
					// attempted.
					throw new PlatformException(e);
				}
			}
			InputStream is=null;
			OutputStream os=null;
			try{
				is=file.getInputStream();
				os=new FileOutputStream(target);
				IOUtils.copy(is, os);
				log.info(String.format("文件已经保存完毕：[%1$s]", target.getAbsolutePath()));
			} catch (IOException e) {
				log.error(e);
				throw new PlatformException(e);
			} finally{
				// The finally block closes both streams even when the copy throws.
				CloseUtils.closeOutputStream(os);
				CloseUtils.closeInputStream(is);
			}
		}
		
		/**
		 * 
		 * @Description: 根据文件参数名称，保存文件到指定路径
		 * @param name
		 *            文件参数名称
		 * @param filePath
		 *            指定文件夹路径
		 * @param rename
		 *            文件重命名
		 * @param suffix
		 *            文件后缀名，如：
		 *          		<ul>
		 *          			<li>doc</li>
		 *          			<li>txt</li>
		 *          			<li>flv</li>
		 *          			<li>jpg</li>
		 *          			<li>rar</li>
		 *          		</ul>
		 *          	该参数如果为null或""值的话，会自动设置替换成文件原始后缀
		 */
		@Override
		public void saveFile(String name, String filePath, String rename, String suffix){
			FileItem file=getFile(name);
			if(null==file){
				log.info(String.format("找不到参数：[%1$s]", name));
				return;
			}
			File dir=new File(filePath);
			if(!dir.exists()){
				log.info(String.format("文件夹不存在，创建该文件夹：[%1$s]", dir.getAbsolutePath()));
				dir.mkdirs();
			}
			if(!dir.isDirectory()){
				log.info(String.format("路径不是一个文件夹：[%1$s]", filePath));
				return;
			}
			// The suffix is derived from the base name, so a dot inside a client folder name
			// cannot be mistaken for the extension.
			String filePathStr=getBaseName(file.getName());
			// 设置后缀
			if(suffix==null||"".equals(suffix.trim())){
				// 原始文件名没有后缀时不加后缀
				int dotIndex=filePathStr.lastIndexOf('.');
				// "report.final.doc" yields ".doc" and "README" yields "", so the saved file
				// carries no extension in that case.
				suffix=dotIndex<0?"":filePathStr.substring(dotIndex);
			} else {
				// Trims and prefixes a dot: " jpg " becomes ".jpg".
				suffix="."+suffix.trim();
			}
			File target=new File(dir.getAbsolutePath()+File.separatorChar+rename+suffix);
			if(!target.exists()){
				log.info(String.format("目标文件不存在，创建该文件：[%1$s]", target.getAbsolutePath()));
				try{
					target.createNewFile();
				} catch (IOException e) {
					// Unlike the private overload, this failure is only logged; opening the
					// FileOutputStream below then throws if the file still cannot be written.
					log.error(e);
				}
			}
			InputStream is=null;
			OutputStream os=null;
			try{
				is=file.getInputStream();
				os=new FileOutputStream(target);
				IOUtils.copy(is, os);
				log.info(String.format("文件已经保存完毕：[%1$s]", target.getAbsolutePath()));
			} catch (IOException e) {
				log.error(e);
				throw new PlatformException(e);
			} finally{
				CloseUtils.closeOutputStream(os);
				CloseUtils.closeInputStream(is);
			}
		}
		
		/**
		 * 
		 * @Description: 根据文件参数名称，保存文件到指定路径
		 * @param name
		 *            文件参数名称
		 * @param filePath
		 *            指定文件夹路径
		 */
		@Override
		public void saveFiles(String name, String filePath) {
			// Each item goes straight to the private overload, so files sharing a field name are
			// all saved without being looked up again.
			FileItem[] files=getFiles(name);
			if(0<files.length){
				for(int i=0;i<files.length;i++){
					saveFile(files[i], filePath);
				}
			} else {
				log.info(String.format("获取不到指定参数的文件：[%1$s]", name));
			}
		}
		
		/**
		 * 
		 * @Description: 根据文件参数名称，保存文件到指定路径
		 * @param names
		 *            文件参数名称数组
		 * @param filePath
		 *            指定文件夹路径
		 */
		@Override
		public void saveFiles(String[] names, String filePath) {
			// getFiles(String[]) returns one entry per name, nulls included, so the array is empty
			// only when names is null or empty.
			FileItem[] files=getFiles(names);
			if(0<files.length){
				for(int i=0;i<files.length;i++){
					// Each file is looked up again by name; a name without an upload is logged and
					// skipped inside saveFile.
					saveFile(names[i], filePath);
				}
			} else {
				log.info(String.format("获取不到指定参数的文件：%1$s", Arrays.toString(names)));
			}
		}
		
		/**
		 * 
		 * @Description: 根据文件参数名称，保存单个文件到指定路径(能够控制文件最大上传大小)
		 * @param name
		 *            文件参数名称
		 * @param filePath
		 *            指定文件夹路径
		 * @param size
		 *            文件限制大小（字节）
		 */
		@Override
		public void saveFile(String name, String filePath, long size){
			FileItem file=getFile(name);
			if(null!=file){
				// The limit is in bytes and inclusive: with size 1024, a 1024-byte file is saved
				// and a 1025-byte file throws.
				if(file.getSize()>size){
					throw new PlatformException(String.format("文件的大小不能大于%1$s：[%2$s(实际大小：%3$s)]", size, file.getName(), file.getSize()));
				} else {
					// The delegate looks the file up by name again and saves it under its client
					// base name.
					saveFile(name, filePath);
				}
			} else {
				log.info(String.format("获取不到指定参数的文件：%1$s", name));
			}
		}
		
		/**
		 * 
		 * @Description: 根据文件参数名称，保存单个文件到指定路径(能够控制文件最大上传大小)
		 * @param name
		 *            文件参数名称
		 * @param filePath
		 *            指定文件夹路径
		 * @param rename
		 *            文件重命名
		 * @param size
		 *            文件限制大小（字节）
		 */
		@Override
		public void saveFile(String name, String filePath, String rename, long size){
			FileItem file=getFile(name);
			if(null!=file){
				if(file.getSize()>size){
					throw new PlatformException(String.format("文件的大小不能大于%1$s：[%2$s(实际大小：%3$s)]", size, file.getName(), file.getSize()));
				} else {
					// Saves under rename with the original extension, because this path passes a
					// null suffix.
					saveFile(name, filePath, rename);
				}
			} else {
				log.info(String.format("获取不到指定参数的文件：%1$s", name));
			}
		}
		
		/**
		 * 
		 * @Description: 根据文件参数名称，保存文件到指定路径(能够控制文件最大上传大小)
		 * @param name
		 *            文件参数名称
		 * @param filePath
		 *            指定文件夹路径
		 * @param size
		 *            文件限制大小（字节）
		 */
		@Override
		public void saveFiles(String name, String filePath, long size) {
			FileItem[] files=getFiles(name);
			// Each file is checked just before it is saved, so files ahead of an oversized one are
			// already written when the exception is thrown; no files means nothing is saved and
			// nothing is logged.
			for(FileItem file:files){
				if(file.getSize()>size){
					throw new PlatformException(String.format("文件的大小不能大于%1$s：[%2$s(实际大小：%3$s)]", size, file.getName(), file.getSize()));
				}
				saveFile(file, filePath);
			}
		}
		
		/**
		 * 
		 * @Description: 根据文件参数名称，保存文件到指定路径(能够控制文件最大上传大小)
		 * @param names
		 *            文件参数名称数组
		 * @param filePath
		 *            指定文件夹路径
		 * @param size
		 *            文件限制大小（字节）
		 */
		@Override
		public void saveFiles(String[] names, String filePath, long size) {
			FileItem[] files=getFiles(names);
			for(FileItem file:files){
				// Every file is checked before any is saved, so an oversized file leaves nothing
				// written; null entries for names without an upload are skipped.
				if(null!=file&&file.getSize()>size){
					throw new PlatformException(String.format("文件的大小不能大于%1$s：[%2$s(实际大小：%3$s)]", size, file.getName(), file.getSize()));
				}
			}
			saveFiles(names, filePath);
		}
	}
