/*
 * Fills a Word template with one form record's values and returns the path of the generated file.
 * The one-argument constructor resolves the template directory and the temp cache directory under
 * the web root. print() first calls prepare(), which looks up the record's template in the
 * database and copies the matching template file into the cache under a timestamp name; this step
 * also sets templateId, which getFormData() needs to render the record's values as JSON. Each
 * bookmark in the copy is then replaced from that JSON, and the result is optionally saved again
 * as PDF.
 */
package com.fenrito.dynamicform.print;

import com.fenrito.dynamicform.entity.Form;
import com.fenrito.dynamicform.entity.FormData;
import com.fenrito.dynamicform.entity.FormFactory;
import com.fenrito.dynamicform.render.FormRenderManager;
import com.fenrito.dynamicform.render.RenderElementPrintData;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.QueryHelper;
import com.fenrito.platform.v3.util.io.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

/**
 * 
 * @desc 打印表单笔录
 *
 */
public class RecordPrinter {

    /**
     * 打印生成WORD的路径
     */
    public final static String GENERATE_FILE_DIR = "/temp/";
    /**
     * TEMPLATE_FILE_DIR 模板目录
     */
    public final static String TEMPLATE_FILE_DIR = "/WEB-INF/dtbd/";

    /**
     * prepare() may overwrite this with the XH column of the row it reads.
     */
    private String recordId;
    /**
     * Set only by prepare(), so prepare() must run before getFormData().
     */
    private String templateId;
    private String templateDir;
    private String cacheDir;

    /**
     * Static, so it is shared by every instance; print() being synchronized only excludes calls on
     * the same instance, while this lock lets only one document session run across all instances.
     */
    private static final Object LOCK = new Object();

    /**
     * Leaves all fields null; print() relies on the directories set by the one-argument
     * constructor.
     */
    public RecordPrinter() {

    }
    
    /**
     * 构造函数
     * 
     * @param recordId 记录标识
     */
    public RecordPrinter(String recordId) {
        this.recordId = recordId;

        // Both directories hang off the real path of the servlet context reached through the
        // current request's session.
        String webroot = this.getWebRootPath();
        this.templateDir = webroot + TEMPLATE_FILE_DIR;
        this.cacheDir = webroot + GENERATE_FILE_DIR;
        // Creates the cache directory when absent, so prepare() has somewhere to copy the
        // template.
        File printDir = new File(this.cacheDir);
        if (!printDir.exists()) {
            printDir.mkdirs();
        }
    }
    
    public String getWebRootPath() {
        return Toolkit.getRequest().getSession().getServletContext().getRealPath("");
    }

    /**
     * 准备携带模板数据
     * 
     * @return 生成的文件路径
     */
    private String prepare() {
        // When several enabled models match, ORDER BY XGSJ DESC puts the most recently changed one
        // first.
        String sql = "SELECT G.XH,G.MBBH,M.TEMPLATEDOCNAME,MB.MBMC"
                + ",G.BLLX"
                + " FROM T_YDZF_DTBD_SXJCJG G"
                + " INNER JOIN T_YDZF_DTBD_MBB MB ON G.MBBH = MB.MBBH"
                + " INNER JOIN T_YDZF_DYNA_MODEL M ON M.BBXH=MB.BBXH "
                + " AND M.ENABLED='1'"
                + " WHERE G.XH=? ORDER BY M.XGSJ DESC ";
        JdbcDAO dao = new JdbcDAO();
        QueryHelper qHelper = new QueryHelper(sql);
        qHelper.addParameter(this.recordId);
        JSONObject info = JSONObject.fromObject(dao.getSingleRow(null, qHelper));
        String docName = "";
        String mbmc = "";
        if (info != null) {
            this.recordId = info.optString("XH", this.recordId);
            this.templateId = info.optString("MBBH", null);
            mbmc = info.optString("MBMC");
            // Uses the template name MBMC when TEMPLATEDOCNAME is missing; with no row at all,
            // docName stays empty and the method returns null.
            docName = info.optString("TEMPLATEDOCNAME", mbmc);
        }
        // Digits are stripped only for the prefix filter. For docName "record2", the filter
        // accepts "record.doc", "record2.docx" and "record12.doc", and the exact match below then
        // keeps only "record2.docx".
        String fileName = docName.replaceAll("[0-9]", "");
        if (fileName.length() > 0) {
            File[] docs = new File(this.templateDir).listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith(fileName) && (name.endsWith(".doc") || name.endsWith(".docx"));
                }
            });
            // Sorts oldest first by modification time, so if both "record2.doc" and "record2.docx"
            // exist, the older one is copied.
            if (docs != null && docs.length > 1) {
                Arrays.sort(docs, new Comparator<File>() {
                
                    @Override
                    public int compare(File o1, File o2) {
                        return Long.compare(o1.lastModified(), o2.lastModified());
                    }
                });
            }
            if (docs != null && docs.length > 0) {
                for (int i = 0; i < docs.length; i++) {
                    if (docs[i].exists() && docs[i].getName().matches(Pattern.quote(docName) + "\\..*")) {
                        // The copy always gets a .doc extension and a millisecond-timestamp name,
                        // even when the source is .docx.
                        String resultFile = this.cacheDir + System.currentTimeMillis() + ".doc";
                        FileUtils.copyFile(docs[i].getAbsolutePath(), resultFile);
                        return resultFile;
                    }
                }
            } else {
                // Logged only when no file passes the prefix filter; if some pass but none matches
                // exactly, null is returned without a log entry.
                LoggerUtil.info(this.getClass(), "----未配置表单《" + mbmc + "》对应的打印文档模板-----");
            }
        }
        return null;
    }

    /**
     * 获取表单对应的值
     * 
     * @return 表单值的JSON形式表现
     */
    private JSONObject getFormData() {
        // Rendering errors are logged and turned into a PlatformException, so callers never
        // receive null.
        Form form = FormFactory.getInstance().getForm(this.templateId);
        JSONObject jsonData = null;
        RenderElementPrintData render = new RenderElementPrintData();
        FormData formdata = new FormData(this.recordId);
        FormRenderManager formRenderManager = new FormRenderManager(render, form, formdata);
        try {
            String jsonObject = formRenderManager.render();
            jsonData = JSONObject.fromObject(jsonObject);
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), e.getMessage());
        }
        if (jsonData == null) {
            throw new PlatformException("获取笔录数据出错");
        }
        return jsonData;
    }
    
    /**
     * 打印
     * @param pdf
     * @throws PlatformException
     */
    public synchronized String print(boolean pdf) throws PlatformException {
        // This must come first because it sets templateId; getFormData() still runs when no
        // template was found.
        String resultFile = this.prepare();
        JSONObject jsonData = this.getFormData();
        // With no template copy, "" is returned instead of a path.
        if (!StringUtils.isEmpty(resultFile) && new File(resultFile).exists()) {
            IWordManager manager = new MSWordManager(false);
            synchronized (LOCK) {
                try {
                    manager.openDocument(resultFile);
                    BookmarkProcessorImpl processor = new BookmarkProcessorImpl(manager, this.templateDir, this.cacheDir);
                    List<String> bookmarks = processor.fetchAllBookmark();
                    // Each bookmark is filled from the JSON by the processor's adaptReplace.
                    for (String mark : bookmarks) {
                        processor.adaptReplace(mark, jsonData);
                    }
                    if (pdf) {
                        // For example, ".../temp/123.doc" becomes ".../temp/123.pdf", and that PDF
                        // path is what gets returned.
                        resultFile = resultFile.replace(".doc", ".pdf");
                        boolean result = manager.saveAsPdf(resultFile);
                        if (!result) {
                            throw new PlatformException("保存pdf文件出错");
                        }

                    }
                   
                } catch (Exception e) {
                    LoggerUtil.error(this.getClass(),"保存pdf文件出错");
                    // Closes the application before rethrowing so a failed run does not leave it
                    // open; the success path closes it after the lock is released.
                    manager.close();
                    throw PlatformException.processException(e);
                }
            }
            manager.close();
            return resultFile;
        }
        return "";
    }


}
