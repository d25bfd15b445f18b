/*
 * Serves the HTTP endpoints for printing forms. print and preview both call printWordTemp, which
 * returns a map with "result" and either "path" or "msg". preview also converts the generated .doc
 * into a PDF under resources/preview and returns that PDF's web-relative path. deletePreviewFile
 * removes a preview PDF and its temp .doc by base name, and downfile streams a file from below the
 * web root. Both of those endpoints use isInsideDir to confine paths to a directory.
 */
package com.fenrito.dynamicform.print.controller;

import com.fenrito.dynamicform.print.service.IPrintService;
import com.fenrito.dynamicform.utils.PrintOpreateWord;
import com.fenrito.dynamicform.viewresolver.model.AjaxJson;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.util.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/dynamicform/printcontroller")
@Controller
public class PrintController extends BaseController{

    /**
     * 打印服务类
     */
    @Autowired
    public IPrintService printService;
    
    
    /**
     * On success the result is the generated path. Otherwise code -1 is returned with the service
     * message; a missing "result" key unboxes null, falls into the catch, and yields code -1
     * without a message.
     */
    @RequestMapping(value = "/print/{recordId}", method = { RequestMethod.POST })
    @ResponseBody
    public AjaxJson print(@PathVariable String recordId) {
        AjaxJson j = new AjaxJson();
        try {
           Map<String, Object> map = printService.printWordTemp(recordId);
           if ((Boolean)map.get("result")){
               j.setResult(map.get("path").toString());
               
           }
           else{
               j.setCode(-1);
               j.setMsg(map.get("msg").toString());
           }
            
        } catch (Exception ex) {
            j.setCode(-1);
            LoggerUtil.error(this.getClass(),"保存数据异常",ex);
        }
        return j;
    }

    @RequestMapping(value = "/preview/{recordId}", method = { RequestMethod.POST })
    @ResponseBody
    public AjaxJson preview(@PathVariable String recordId) {
        AjaxJson j = new AjaxJson();
        try {
            // The time taken by template generation is measured only for the log line.
            Date t1 = new Date();
            Map<String, Object> map = printService.printWordTemp(recordId);
            Date t2 = new Date();

            LoggerUtil.info(this.getClass(), "【消息】打印模板耗时:" + (t2.getTime()- t1.getTime()) +  "毫秒");
            
            if ((Boolean)map.get("result")){
                String basePath = getRequest().getSession().getServletContext().getRealPath("");
                // The service path is relative to the web root and is joined here with a
                // separator.
                String filePath = basePath+ File.separator + map.get("path");
                
                // For a path "temp/123.doc", the target becomes "<root>/resources/preview/123.pdf"
                // once the next line swaps "temp" for "resources/preview".
                String pdfPath = filePath.replace(".doc", ".pdf");
         
                pdfPath = pdfPath.replace("temp", "resources/preview");
                // The directory part, up to the last '/', is created if missing before the
                // conversion writes into it.
                String pdfDir = pdfPath.substring(0,pdfPath.lastIndexOf('/'));
                FileUtils.createNoExists(pdfDir);
                // A failed conversion returns code -1 with no message.
                if (!PrintOpreateWord.wordToPDF(filePath, pdfPath,true)) {
                    j.setCode(-1);
                    return j;
                }
                
                // Removing the root prefix returns a web-relative path such as
                // "/resources/preview/123.pdf".
                pdfPath = pdfPath.replace(basePath, "");                
                j.setResult(pdfPath);
               
            }
            else{
                j.setCode(-1);
                j.setMsg(map.get("msg"));
            }
            
        } catch (Exception ex) {
            j.setCode(-1);
            LoggerUtil.error(this.getClass(),"保存数据异常",ex);
        }
        return j;
    }

    /**
     * The file parameter is a base name without extension, and both "<name>.pdf" under
     * resources/preview and "<name>.doc" under temp are deleted.
     */
    @RequestMapping(value = "/deletepreviewfile/{file}", method = { RequestMethod.POST })
    @ResponseBody
    public AjaxJson deletePreviewFile(@PathVariable String file) {
        AjaxJson j = new AjaxJson();
        try {
            String previewPDfDir = getRequest().getSession().getServletContext().getRealPath("resources/preview");
            String previewPDfFilePath = previewPDfDir + File.separator + file + ".pdf";
            
            String previewDocDir = getRequest().getSession().getServletContext().getRealPath("/temp");
            String previewDocFilePath = previewDocDir + File.separator + file + ".doc";
            
            // Nothing is deleted unless both paths resolve inside their directories; for example,
            // "../x" resolves above the preview directory and gets code -1.
            if (!isInsideDir(previewPDfDir, previewPDfFilePath) || !isInsideDir(previewDocDir, previewDocFilePath)) {
                j.setCode(-1);
                return j;
            }
            
            FileUtils.deleteFile(previewPDfFilePath);
            FileUtils.deleteFile(previewDocFilePath);
            
            j.setCode(0);
        } catch (Exception ex) {
            j.setCode(-1);
            LoggerUtil.error(this.getClass(),"保存数据异常",ex);
        }
        return j;
    }
    
    /**
     * Canonical paths resolve ".." and links. Appending the separator keeps a sibling such as
     * "previewX" from counting as inside "preview", and the directory itself also fails because
     * the path must lie strictly below it.
     */
    private static boolean isInsideDir(String dir, String path) throws IOException {
        String dirCanonical = new File(String.valueOf(dir)).getCanonicalPath();
        return new File(path).getCanonicalPath().startsWith(dirCanonical + File.separator);
    }
    
    /**
     * 文档下载.
     * @param request
     * @param response
     */
    @RequestMapping(value = "/downfile", method = { RequestMethod.GET })
    public void downfile(HttpServletRequest request,HttpServletResponse response) {
        try {
        	 String fileName = request.getParameter("fileName");
        	 String rootPath = request.getSession().getServletContext().getRealPath("");
        	 String newPath = rootPath + File.separator + fileName;
        	 File file = new File(newPath);
        	 // 只允许下载站点目录内的文件，WEB-INF、META-INF 除外
        	 String rootCanonical = new File(rootPath).getCanonicalPath();
        	 // An existence failure gets the same red error fragment as a rejected path or a
        	 // thrown exception.
        	 if(!file.exists() || !file.getCanonicalPath().startsWith(rootCanonical + File.separator)
        			 || isInsideDir(rootPath + File.separator + "WEB-INF", newPath) || isInsideDir(rootPath + File.separator + "META-INF", newPath)){
        		response.getWriter().write("<font color='red'>系统打印异常，请联系管理员</font>");
        		return;
        	 }
        	 // Keeps only the text after the last '/', so "temp/123.doc" shows as "123.doc", and a
        	 // name without '/' is kept whole.
        	 String fileNameShow=fileName.substring(fileName.lastIndexOf('/')+1,fileName.length());
             
        	 // try-with-resources closes the input stream once the copy finishes or fails.
        	 try (FileInputStream is = new FileInputStream(file)) {
             response.addHeader("pragma", "NO-cache");
             response.addHeader("Cache-Control", "no-cache");
             response.addDateHeader("Expries", 0);
             response.setContentType("application/x-download;charset=utf-8");
        	 // The name is URL-encoded as UTF-8, so non-ASCII names survive and spaces become '+'.
        	 response.setHeader("Content-Disposition","attachment;filename=" + URLEncoder.encode(fileNameShow,"UTF-8"));
             IOUtils.copy(is, response.getOutputStream());
        	 }
            
        } catch (Exception e) {
        	// Any failure is logged, and the error fragment is then attempted; if writing that
        	// also fails, the second exception is logged too.
        	LoggerUtil.error(this.getClass(),"模板打印异常"+e,e);
        	try {
                response.getWriter().write("<font color='red'>系统打印异常，请联系管理员</font>");
            } catch (IOException e1) {
                LoggerUtil.error(this.getClass(),"response写出异常"+e1,e1);
            }
        }
    }
    
           
    
}
