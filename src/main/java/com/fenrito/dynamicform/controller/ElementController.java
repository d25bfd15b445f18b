/*
 * Exports every element record as a GZIP-compressed, Java-serialized Map sent as a file download,
 * and imports such a file from a multipart upload. On import, isImportableClass limits
 * deserialization to array types and to classes whose package is exactly java.lang, java.util,
 * java.math or java.sql. The decoded map goes to IElementService.saveElement, and then the element
 * and form factories are reloaded. The outcome reaches elementImport.jsp as the importflag request
 * attribute: 1 for success and -1 otherwise.
 */
package com.fenrito.dynamicform.controller;

import com.fenrito.dynamicform.entity.ElementFactory;
import com.fenrito.dynamicform.entity.FormFactory;
import com.fenrito.dynamicform.exception.ElementException;
import com.fenrito.dynamicform.service.IElementService;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.Toolkit;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

/**
 * 元素的导入导出控制器
 */
@Controller
@RequestMapping("/element/elementcontroller")
public class ElementController extends BaseController {
	@Autowired
	private IElementService elementService;

	/**
	 * 所有元素的导出<br>
	 * 以GZIP压缩的Java序列化对象导出所有元素数据
	 * 
	 * @throws Exception
	 */
	@RequestMapping(value = "exports", method = RequestMethod.GET)
	@ResponseBody
	public void exports() throws Exception {
		Map<String, Object> results = elementService.exports();
		String fileName = Toolkit.getID();
		// The header is set before the output stream is obtained and written, because response
		// headers can no longer change once the body is committed.
		getResponse().setHeader("Content-Disposition", "attachment;filename=" + fileName + ".rar");

		// 获取输出流
		OutputStream os = getResponse().getOutputStream();
		GZIPOutputStream zos = new GZIPOutputStream(os);
		ObjectOutputStream dos = new ObjectOutputStream(zos);
		try {
			dos.writeObject(results);
			dos.flush();
			zos.flush();
			// finish writes the GZIP trailer; without it the download would be a truncated gzip
			// stream that imports could not read back.
			zos.finish();
			os.flush();
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "导出异常：" + e.getMessage(), e);
			throw new ElementException(e);
		} finally {
			// All three streams are closed whether or not the write succeeded.
			os.close();
			dos.close();
			zos.close();
		}

	}

	/**
	 * 所有元素的导入
	 * 
	 * @param request
	 *            包含上传文件的请求对象
	 * @throws Exception
	 */
	@RequestMapping(value = "imports", method = RequestMethod.POST)
	public String imports(HttpServletRequest request) throws Exception {
		String importflag = "1";
		CommonsMultipartResolver multipartResolver = new CommonsMultipartResolver(request.getSession()
				.getServletContext());
		Map<String, Object> returnMap = new HashMap<String, Object>();
		// 判断 request 是否有文件上传,即多部分请求...
		if (multipartResolver.isMultipart(request)) {
			MultipartHttpServletRequest multiRequest = (MultipartHttpServletRequest) request;
			Iterator fileNames = multiRequest.getFileNames();
			while (fileNames.hasNext()) {
				MultipartFile file = multiRequest.getFile((String) fileNames.next());
				if (file != null) {
					GZIPInputStream gis = null;
					ObjectInputStream ois = null;
					InputStream is = file.getInputStream();
					try {
						gis = new GZIPInputStream(is);
						ois = new ObjectInputStream(gis) {
							@Override
							protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException,
									ClassNotFoundException {
								// Each class named in the stream is checked before it is loaded,
								// so a stream naming any other type fails with
								// InvalidClassException and surfaces as an ElementException.
								if (!isImportableClass(desc.getName())) {
									throw new InvalidClassException(desc.getName(), "不支持导入的数据类型");
								}
								return super.resolveClass(desc);
							}
						};

						Object object = ois.readObject();
						if (object == null) {
							importflag = "-1";
							// A null top-level object stops the loop, and the method ends with
							// importflag -1.
							break;
						}

						Map<String, Object> data = (Map<String, Object>) object;
						// An empty map skips saving and leaves importflag at its initial 1, and
						// the factories are still reloaded.
						if (CollectionUtils.isNotEmpty(data)) {

							int count = elementService.saveElement(data);

							if (count > 0) {
								importflag = "1";
							} else {
								importflag = "-1";
							}

						}

						// 重新加载元素工厂
						ElementFactory.getInstance().reload();
						// 重新加载表单工厂
						FormFactory.getInstance().reload();
						request.setAttribute("importflag", importflag);
						// Returning here means only the first non-null uploaded file is processed.
						return "forward:/dynamicform/elementImport.jsp";
					} catch (Exception e) {
						LoggerUtil.error(this.getClass(), "导入异常：" + e.getMessage(), e);
						throw new ElementException(e);
					} finally {
						is.close();
						if (ois != null) {
							ois.close();
						}
						if (gis != null) {
							gis.close();
						}
					}
				}
			}
		}
		importflag = "-1";
		request.setAttribute("importflag", importflag);
		return "forward:/dynamicform/elementImport.jsp";
	}

	/**
	 * 判断导入数据中的类型是否为导出数据所使用的基础类型
	 * 
	 * @param name
	 *            类名
	 * @return 是否允许
	 */
	private static boolean isImportableClass(String name) {
		String type = name;
		boolean array = false;
		// For example, with "[Ljava.lang.String;" the leading bracket is stripped and array is
		// set. The L and ; are then removed to leave java.lang.String, whose package java.lang is
		// accepted.
		while (type.startsWith("[")) {
			type = type.substring(1);
			array = true;
		}
		if (array) {
			if (type.startsWith("L") && type.endsWith(";")) {
				type = type.substring(1, type.length() - 1);
			} else {
				// A primitive array such as "[I" leaves a single type letter and is accepted; any
				// other array descriptor is rejected.
				return type.length() == 1;
			}
		}
		int idx = type.lastIndexOf('.');
		// A name with no dot has an empty package and is rejected. Subpackages such as
		// java.util.concurrent do not match, because the whole package string is compared.
		String pkg = idx < 0 ? "" : type.substring(0, idx);
		return "java.lang".equals(pkg) || "java.util".equals(pkg) || "java.math".equals(pkg)
				|| "java.sql".equals(pkg);
	}

}
