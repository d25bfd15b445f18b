/*
 * Keeps form templates, their ordered element lists and the attribute definition tables in memory,
 * read from the dynamic-form tables, and performs the database work that copies, deletes, drops
 * tables for and renders those templates to JSON. reload() fills the caches in a fixed order:
 * template rows, then their element links resolved through ElementFactory, then attribute child
 * rows, then attributes. Lookups such as getForm read only the cache. copyForm and dropFormTable
 * write the database and then reload ElementFactory and the shared factory. formReload renders
 * templates through insertHcTable into T_YDZF_DYNA_MODEL and sets the enabled flag per version
 * sequence. Many methods go through getInstance() rather than this, so they read and write the
 * maps of the shared instance.
 */
package com.fenrito.dynamicform.entity;

import com.fenrito.dynamicform.print.MSWordManager;
import com.fenrito.dynamicform.render.FormResovlesIntoJson;
import com.fenrito.dynamicform.render.RenderElementJson;
import com.fenrito.dynamicform.utils.DynamicFormDBUtils;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.dao.FormBeanDAO;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.IDGenerator;
import com.fenrito.platform.v3.util.helper.NamedQueryHelper;
import com.fenrito.platform.v3.util.helper.QueryHelper;

import java.io.File;
import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringUtils;

/**
 *
 * <form工厂类，负责加载所有的表单>
 */
public class FormFactory {

    /**
     * Runs the SQL queries and opens the connections that the copy, delete, drop and reload
     * methods each manage themselves.
     */
    private JdbcDAO dao;
    /**
     * Writes and deletes rows in a named table from a column-to-value map; used for template
     * copies and the rendered-JSON rows.
     */
    private FormBeanDAO formBeanDao;
    /**
     * form 表单的map 容器
     */
    private Map<String, Form> formsMap = new ConcurrentHashMap<String, Form>();
    /**
     * 业务表单书签集合 容器
     */
    private Map<String, List<String>> formBooks = new HashMap<String, List<String>>();

    //判别属性说明表 的map集合
    private Map<String, FormAttribute> formAttributesMap = new ConcurrentHashMap<>();
    //判别属性说明子表 集合
    private Map<String,List<FormAttributeChild>> formAttibuteChildMap = new ConcurrentHashMap<>();

    public String getContextPath() {
        return contextPath;
    }

    public void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }

    private String contextPath = "";


    /**
     * Returns the live cache map, so any change a caller makes to it changes what getForm sees.
     */
    public Map<String, Form> getFormsMap() {
            return formsMap;
        }

    /**
     * Replaces the cache map; later reloads clear and refill whichever map was set here.
     */
    public void setFormsMap(Map<String, Form> formsMap) {
            this.formsMap = formsMap;
        }

    //构造方法
    public FormFactory(){
        // The constructor only wires the data access objects; the caches stay empty until reload()
        // runs, which getInstance() does for the shared instance.
        this.dao =  new JdbcDAO();
        this.formBeanDao = new DynamicFormDBUtils().getFormBeanDao();
    }

    /**
     * Built and filled by the first getInstance() call, not at class load, so a database failure
     * there surfaces as a PlatformException at the call site and a later reload can still fill
     * the caches.
     */
    private static FormFactory instance = null;

    /**
     * 获取表单工厂实例
     *
     * @return
     */
    public static synchronized FormFactory getInstance() {

        // The method is synchronized on the class, so only one thread can build and load the
        // shared instance at a time.
        if (null==instance) {
            if (null==instance) {
                instance = new FormFactory();
                // reload() runs before the instance is returned, and a failed one keeps no
                // instance, so callers never see an empty cache from this path.
                try {
                    instance.reload();
                } catch (PlatformException e) {
                    instance = null;
                    throw e;
                }
            }
        }
        return instance;
    }

    //重新加载表单资源
    public synchronized void reload() {

        // reloadForm must finish before the attribute tables load; an exception from either step
        // leaves the maps cleared so far empty or half filled until the next successful reload.
        try {
            this.reloadForm();

            this.reloadAllAttribute();
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), e.getMessage(), e);
            // The cause is only written to the log; callers receive a PlatformException that
            // carries just the fixed message.
            throw new PlatformException("表单工厂加载缓存失败");
        }
    }

    /**
     * Groups every row of the attribute child table by attribute code. Rows arrive in PXH order
     * and are appended, so each list keeps PXH order; rows (A, PXH 1), (B, PXH 2), (A, PXH 3) give
     * A → [1, 3] and B → [2].
     */
    private void reloadAttriButeChild() throws Exception{
        // Cleared before the query runs, so if the query fails the map stays empty rather than
        // keeping the earlier rows.
        formAttibuteChildMap.clear();

        StringBuilder sqlbuilder =  new StringBuilder();
        sqlbuilder.append(" SELECT XH,BDSXDYLX,SXZ,XSZ,PZNR,PXH,BZ FROM T_YDZF_DTBD_BDSXDYZB ORDER BY PXH ASC  ");

        NamedQueryHelper query =new NamedQueryHelper(sqlbuilder.toString());

        List<DynaBean> formAttriButeChildList = this.dao.getListValue(null, query);
        if (CollectionUtils.isNotEmpty(formAttriButeChildList)) {

            for (DynaBean bean : formAttriButeChildList) {
                if (null==bean) {
                    continue;
                }
                FormAttributeChild formAttriButeChild = new FormAttributeChild(bean);

                // The map is a ConcurrentHashMap, so a row whose code is null makes this call
                // throw NullPointerException, and reload() turns that into PlatformException.
                if (formAttibuteChildMap.containsKey(formAttriButeChild.getArrtibuteCode())) {
                    formAttibuteChildMap.get(formAttriButeChild.getArrtibuteCode()).add(formAttriButeChild);
                }else{

                    // The first row for a code creates the list; later rows with the same code are
                    // appended to it.
                    List<FormAttributeChild> beans = new LinkedList<>();
                    beans.add(formAttriButeChild);
                    formAttibuteChildMap.put(formAttriButeChild.getArrtibuteCode(),beans);
                }

            }
        }




    }


    /**
     * Reloads the child rows first, then keys one attribute per BDSXDYLX value. Only the first row
     * for a key is kept, and rows come in PXH order, so for two rows of type X with PXH 2 and 5
     * the PXH 2 row is the one cached.
     */
    public void reloadAllAttribute() throws Exception{

        //重新加载判别属性子表
        this.reloadAttriButeChild();

        // Cleared only after the child reload has succeeded, so a failure in the child step leaves
        // this map unchanged.
        formAttributesMap.clear();

        StringBuilder buffersql = new StringBuilder();
        buffersql.append(" SELECT SXMC,SXLX,SXPZNR,CJR,PXH,BZ,BDSXDYLX,ISMUST FROM T_YDZF_DTBD_BDSXDYB ORDER BY PXH ASC   ");
        NamedQueryHelper query = new NamedQueryHelper(buffersql.toString());
        List<DynaBean> list = this.dao.getListValue(null, query);
        // With no rows the map stays empty after the clear above, and the method returns normally.
        if ((null==list) || (list.isEmpty())) {
            return;
        }

        for (DynaBean bean : list) {
            if (null== bean) {
                continue;
            }
            // A null type value would make the ConcurrentHashMap lookup below throw
            // NullPointerException.
            String bdsxdylx = BeanUtils.getString(bean,"BDSXDYLX");
            FormAttribute formAttribute = FormAttribute.fetchFormAttribute(bean);

            if (!formAttributesMap.containsKey(bdsxdylx)) {
                formAttributesMap.put(bdsxdylx, formAttribute);
            }

        }

    }



    /**
     * 加载所有的表单模板缓存
     * @throws Exception
     */
    private void reloadForm() throws Exception {
        // The bookmark lists are cleared together with the forms, so getBooks rebuilds them from
        // the Word files on its next request.
        formsMap.clear();
        formBooks.clear();

        StringBuilder sqlbuilder = new StringBuilder();
        // The query has no ORDER BY; order does not matter here because the results go into a hash
        // map.
        sqlbuilder.append(" SELECT MBBH,MBMC,BDBT,SFZSBB,SFZXBB,BBH,BBXH,LX,GTB,PRIMARYKEY,GLCLOUM,DYNACODE,PXH,ORGID,ISFB,BZ,")
                .append("CZAN,WBWJ,DATASOURCE FROM  T_YDZF_DTBD_MBB ");

        NamedQueryHelper query =new NamedQueryHelper(sqlbuilder.toString());

        List<DynaBean> formList = this.dao.getListValue(null, query);
        if ((null!=formList) && (!formList.isEmpty())) {
            for (DynaBean bean : formList) {
                if (null== bean) {
                    continue;
                }
                Form form = new Form(bean);
                // If a template id appears more than once, the first row read wins and the others
                // are ignored.
                if (!formsMap.containsKey(form.getFormId())) {
                    formsMap.put(form.getFormId(), form);
                }

            }
        }

        // Element links are attached only after every template row is in formsMap, because
        // reloadFormElement looks each form up by its MBBH.
        this.reloadFormElement();
    }

    /**
     * Reads only the cache and never the database; an unknown id gives null. A null id makes
     * ConcurrentHashMap throw NullPointerException.
     */
    public Form getForm(String formId) {
        if (!formsMap.containsKey(formId)) {
            return null;
        }
        return formsMap.get(formId);
    }

    /**
     * On a cache miss this reloads all of this factory's caches (ElementFactory is not reloaded)
     * and then looks again; it still returns null if the database has no such template.
     */
    public Form getFormByReload(String formId) {
        if (!formsMap.containsKey(formId)) {
            this.reload();
        }
        return formsMap.get(formId);
    }

    /**
     * Returns the plain HashMap that getBooks fills lazily with bookmark lists per form id.
     */
    public Map<String, List<String>> getFormBooks() {
        return formBooks;
    }

    public void setFormBooks(Map<String, List<String>> formBooks) {
        this.formBooks = formBooks;
    }

    /**
     * 复制表单
     *
     * @param formId 表单的id
     * @throws Exception
     */
    public void copyForm(String formId) throws Exception {
        // The copy is read from the cache, so a template that is not cached is not copied and the
        // method returns without any change.
        Form form = this.getForm(formId);
        String newformId = "";
        if (null != form) {
            Connection conn = this.dao.getConnection();
            try {
                // Auto-commit is switched off so that the new template row and all its link rows
                // are committed together below.
                conn.setAutoCommit(false);
                // The copy gets a new MBBH and, below, a newly generated BBXH with BBH 1, so it
                // starts its own version sequence instead of joining the source's one.
                newformId = IDGenerator.getInstance().generate();

                Map<String, Object> paramMap = new HashMap<String, Object>();
                paramMap.put("MBBH", newformId);
                paramMap.put("MBMC", (form.getFormName() + "-副本"));
                // The version flags are taken from the cached source; ISFB is always set to "1"
                // for the copy.
                paramMap.put("SFZSBB", (form.IsEnabledVersion() ? "1" : "0"));
                paramMap.put("SFZXBB", (form.isNewVersion() ? "1" : "0"));
                paramMap.put("BBH", 1);
                paramMap.put("ISFB", "1");
                paramMap.put("BBXH", IDGenerator.getInstance().generate());
                paramMap.put("LX", form.getType());
                paramMap.put("GTB", form.getFormTable());
                paramMap.put("PXH", form.getPxh());


                this.formBeanDao.save(conn, "T_YDZF_DTBD_MBB", paramMap);



                // Only link rows are written; they point at the source's element ids, so both
                // forms share the same element rows. PXH is the list position plus one, and null
                // entries still use up a position, so [a, null, b] get PXH 1 and 3.
                List<Element> elements = form.getElements();
                if (null != elements && !elements.isEmpty()) {

                    for (int i = 0; i < elements.size(); i++) {
                        Element element = elements.get(i);

                        if (element != null) {
                            //复制业务域组_业务域的对应关系
                            paramMap.clear();
                            paramMap.put("ZBBH", IDGenerator.getInstance().generate());
                            paramMap.put("MBBH", newformId);
                            paramMap.put("YSLX", element.getElementType().toString());
                            paramMap.put("YSBH", element.getElementId());
                            paramMap.put("PXH", (i + 1));
                            this.formBeanDao.save(conn, "T_YDZF_DTBD_MBZB", paramMap);
                        }


                    }
                }
                conn.commit();
            } catch (Exception e) {
                LoggerUtil.error(this.getClass(), e.getMessage());
                // Only the message is logged, and the caller gets a generic Exception without the
                // cause attached.
                throw new Exception("copy form  服务报错....");
            } finally {
                // Runs on success and on failure. If the failure came before the id was generated,
                // newformId is still "", and formReload then re-renders every template instead of
                // one. Both factories are reloaded afterwards so the copy shows up in the caches.
                this.formReload(newformId);
                CloseUtils.close(conn);
                ElementFactory.getInstance().reload();
                // This reloads the shared instance, which is not this object when the factory was
                // built directly with new.
                FormFactory.getInstance().reload();
            }
        }

    }

    /**
     * 获取form 的对应doc的书签集合
     *
     * @param id
     */
    public List<String> getBooks(String id,String webroot) {

        // The check uses this object's map, but the list is stored in and read from the shared
        // instance's map. When the Word file is missing nothing is stored, the result is null, and
        // each later call scans the disk again.
        if (!formBooks.containsKey(id)) {
            List<String> bookMarks = this.BookMarks(id,webroot);
            if (null != bookMarks) {
                FormFactory.getInstance().getFormBooks().put(id, bookMarks);
            }

        }
        return FormFactory.getInstance().getFormBooks().get(id);

    }


    /**
     * Collects bookmark names from webroot/WEB-INF/dtbd/<form name><version number>.doc and from
     * one level of sub-documents named by its bookmarks. Returns null when the form is not cached
     * or the main file does not exist.
     */
    public List<String> BookMarks(String id,String webroot) {
        Form form = FormFactory.getInstance().getForm(id);
        if (form == null) {
            return null;
        }
        List<String> books = new LinkedList<String>();

        String docPath = webroot+"/WEB-INF/dtbd/"+form.getFormName()+form.getFormVersionNum()+".doc";


        // One manager instance is reused: each document is opened, read and closed before the next
        // one is opened.
        MSWordManager mswordmanger = new MSWordManager(false);

        File file = new File(docPath);
        if(file.exists()){
            mswordmanger.openDocument(docPath);
        }else{
            return null;
        }

        List<String> booklist = mswordmanger.getBookmarks();
        // The main document's bookmarks come first; bookmarks from each sub-document are appended
        // after them, and sub-documents are not searched for further sub-documents.
        books.addAll(booklist);
        mswordmanger.close();
        mswordmanger.closeDocument();
        if (!booklist.isEmpty()) {
            for (String str : booklist) {
                // The sub-document name is the bookmark with "_MODULE_" replaced by "_", so
                // "BASE_MODULE_INFO" opens BASE_INFO.doc. A bookmark such as "X_MODULE" passes
                // this test but contains no "_MODULE_", so it looks for X_MODULE.doc.
                if (str.indexOf("_MODULE") != -1) {
                    String path = webroot+"/WEB-INF/dtbd/"+str.replaceAll("_MODULE_", "_")+".doc";
                    File filechild = new File(path);
                    if(filechild.exists()){
                        mswordmanger.openDocument(path);
                    }else{
                        // A missing sub-document is skipped, and the bookmarks gathered so far are
                        // kept.
                        mswordmanger.close();
                        mswordmanger.closeDocument();
                        continue;
                    }

                    books.addAll(mswordmanger.getBookmarks());
                    mswordmanger.close();
                    mswordmanger.closeDocument();
                }


            }
        }
        return books;
    }



    /**
     * 判断该form 是否存在表格形式的业务数据
     *
     * @param formId 表单的id
     * @return true, false
     */
    public boolean hasFormData(String formId) {
        // True only when the form is cached and at least one T_YDZF_DTBD_SXJCJG row has its MBBH.
        // A form that is not cached counts as having no data, which lets deleteForm and
        // deleteCopyForm go ahead for that id.
        boolean flag = false;
        Form form = this.getForm(formId);
        if (null != form) {
            String sql = "SELECT MBBH FROM T_YDZF_DTBD_SXJCJG WHERE MBBH=#MBBH#";
            NamedQueryHelper query = new NamedQueryHelper(sql);
            query.bindParameter("MBBH", Types.VARCHAR, form.getFormId());
            // Every matching row is fetched even though only the presence of one row decides the
            // result.
            List<DynaBean> beans = this.dao.getListValue(null, query);
            if (null != beans && !beans.isEmpty()) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 获取form 表单的element的集合
     *
     * @param templateId 表单ID(序号)
     * @return list 对应 Element的ID 集合
     */
    public List<String> getFormElementIds(String templateId) {
        // Never returns null: an unknown template gives an empty list. Ids follow the cached
        // element order, which is the PXH order set by reloadFormElement.
        List<String> list = new LinkedList<String>();
        Form form = FormFactory.getInstance().getForm(templateId);
        if (null != form) {
            List<Element> listElements = form.getElements();
            if (null != listElements && !listElements.isEmpty()) {
                for (Element e : listElements) {
                    if (null == e) {
                        continue;
                    }
                    list.add(e.getElementId());
                }
            }
        }
        return list;
    }

    /**
     *获取 表单的表字段的集合
     * @param tableName 表名
     * @return 表字段的bean
     */
    public List<DynaBean> getFormTableColums(String tableName) {


        String sqlcloums = "";

        DynamicFormDBUtils dynamicFormDBUtils = new DynamicFormDBUtils();

        // The dialect is chosen from the configured database type, compared case-insensitively.
        // SQL Server reads information_schema, and Oracle reads user_tab_columns for the current
        // schema only, where unquoted table names are stored in upper case, so the name must be
        // passed in that case to match.
        if (StringUtils.isNotEmpty(dynamicFormDBUtils.getDATABASETYPE()) && dynamicFormDBUtils.getDATABASETYPE().equalsIgnoreCase("SQLSERVER")){
            sqlcloums = "SELECT column_name as CLOUM,data_type FROM information_schema.columns WHERE table_name =#tablename#";
        }else if (StringUtils.isNotEmpty(dynamicFormDBUtils.getDATABASETYPE()) && dynamicFormDBUtils.getDATABASETYPE().equalsIgnoreCase("ORACLE")){
            sqlcloums = "SELECT column_name as CLOUM, data_type FROM user_tab_columns  WHERE TABLE_NAME =#tablename#";
        }
        NamedQueryHelper sqlcloumsHelper = new NamedQueryHelper(sqlcloums);
        // The table name is bound as a parameter here, unlike the table-name concatenation in
        // isExistTable and dropFormTable.
        sqlcloumsHelper.bindParameter("tablename",Types.VARCHAR,tableName);
        List<DynaBean> beans  = this.dao.getListValue(null,sqlcloumsHelper);
        return beans;
    }


    /**
     * Tests whether a table exists by counting its rows. If the query succeeds, any count of zero
     * or more gives true; any exception, such as the table being missing, is logged at info level
     * and gives false.
     */
    public boolean isExistTable(String tablename, Form form, Connection conn) {
        boolean flag = false;
        StringBuffer sqltable = new StringBuffer();
        sqltable = sqltable.append("SELECT COUNT(*) NUMS FROM ").append(tablename);

        NamedQueryHelper query = new NamedQueryHelper(sqltable.toString());
        DynaBean bean;
        try {
            bean = this.dao.getSingleRow(conn, query);
            if (null != bean) {
                if (BeanUtils.getInteger(bean, "NUMS") >= 0) {
                    flag = true;
                }
            }
        } catch (Exception e) {
            LoggerUtil.info(this.getClass(), "查询固态表是否存在异常", e);
        }

        return flag;
    }

    /**
     * 删除该服务的未启用的form 表单
     *
     * @param formId 表单ID
     */
    public int deleteEnableForm(String formId) throws Exception {
        // Finds every template in the same version sequence (same BBXH) as formId whose SFZSBB is
        // '0', which includes formId itself when its own flag is '0', and deletes each through
        // deleteForm. The row counts are summed; each deletion commits on its own, so a failure
        // part way keeps the deletions already made.
        int n = 0;
        String notEnabledsql = "SELECT MBBH FROM T_YDZF_DTBD_MBB WHERE SFZSBB='0' AND BBXH =(SELECT BBXH FROM T_YDZF_DTBD_MBB WHERE MBBH=#MBBH# )";
        NamedQueryHelper notEnabledsqlHelper = new NamedQueryHelper(notEnabledsql);
        notEnabledsqlHelper.bindParameter("MBBH", Types.VARCHAR, formId);
        List<DynaBean> beans = this.dao.getListValue(null, notEnabledsqlHelper);
        if (null != beans && !beans.isEmpty()) {
            for (DynaBean bean : beans) {
                if (null != bean) {
                    n += deleteForm(BeanUtils.getString(bean, "MBBH"));
                }
            }
        }
        return n;
    }




    /**
     * 删除 该服务复制的表单
     *
     * @param formId
     */
    public int deleteCopyForm(String formId) {

        // Removes only the link rows and the template row; the elements and the rendered JSON row
        // are kept. When result data exists for the template nothing is deleted and 0 is returned.
        int result = 0;
        if (!hasFormData(formId)) {
            Connection conn = this.dao.getConnection();
            try {
                conn.setAutoCommit(false);
                String deleteFormChildSql = "DELETE FROM T_YDZF_DTBD_MBZB WHERE MBBH=#MBBH# ";

                NamedQueryHelper deleteFormChildHelper = new NamedQueryHelper(deleteFormChildSql);
                deleteFormChildHelper.bindParameter("MBBH", Types.VARCHAR, formId);

                String deleteFormSql = "DELETE FROM T_YDZF_DTBD_MBB WHERE MBBH=#MBBH# ";
                NamedQueryHelper deleteFormHelper = new NamedQueryHelper(deleteFormSql);
                deleteFormHelper.bindParameter("MBBH", Types.VARCHAR, formId);




                // Link rows are deleted before the template row, and the result is the sum of
                // affected rows, so three links and one template give 4.
                result += this.dao.executeSQL(conn, deleteFormChildHelper);
                result += this.dao.executeSQL(conn, deleteFormHelper);

                conn.commit();
                // The cache entry is removed only after the commit succeeds, so a failed delete
                // leaves the template cached.
                formsMap.remove(formId);
            } catch (Exception e) {
                result = 0;
                LoggerUtil.error(this.getClass(), e.getMessage());
                throw new PlatformException("副本表单删除失败......");
            } finally {

                CloseUtils.close(conn);
            }
        }

        return result;
    }


    /**
     * 删除表单
     *
     * @param formId 表单ID
     */
    public int deleteForm(String formId) {

        // Deletes in one transaction the template, its links, the elements it links together with
        // their attribute values and children through two levels of group nesting in
        // T_YDZF_DTBD_YSZZB, and its rendered JSON row. Returns 0 without deleting when result
        // data exists.
        int result = 0;
        if (!hasFormData(formId)) {
            Connection conn = this.dao.getConnection();
            try {
                conn.setAutoCommit(false);


                //删除业务域组元素的元素的扩展属性
                String deleteElementGroupElementChildsAttributeSql = "DELETE FROM  T_YDZF_DTBD_YSSXCZB WHERE YSBH IN  (SELECT YSBH FROM  T_YDZF_DTBD_YSZZB WHERE YSZBH IN  (SELECT YSBH FROM  T_YDZF_DTBD_YSZZB WHERE YSZBH IN  (SELECT YSBH FROM T_YDZF_DTBD_MBZB  WHERE MBBH  = #MBBH#)))";
                // The statements are only prepared here. Each one selects its targets through the
                // MBZB link rows and the YSZZB group rows, so they run below with the deepest
                // level first; deleting YSZZB or MBZB rows early would leave the later sub-selects
                // with nothing to match.
                NamedQueryHelper deleteElementGroupElementChildsAttributeSqlHelper = new NamedQueryHelper(deleteElementGroupElementChildsAttributeSql);
                deleteElementGroupElementChildsAttributeSqlHelper.bindParameter("MBBH", Types.VARCHAR, formId);

                //删除业务域组元素的子元素的子元素
                String deleteElementGroupElementChildsSql = "DELETE FROM  T_YDZF_DTBD_YSBZB WHERE YSBH IN  (SELECT YSBH FROM  T_YDZF_DTBD_YSZZB WHERE YSZBH IN  (SELECT YSBH FROM  T_YDZF_DTBD_YSZZB WHERE YSZBH IN  (SELECT YSBH FROM T_YDZF_DTBD_MBZB  WHERE MBBH  = #MBBH#)))";
                NamedQueryHelper deleteElementGroupElementChildsSqlHelper = new NamedQueryHelper(deleteElementGroupElementChildsSql);
                deleteElementGroupElementChildsSqlHelper.bindParameter("MBBH", Types.VARCHAR, formId);

                //删除业务域组的子元素的元素
                String deleteElementGroupQtElementSql = "DELETE FROM  T_YDZF_DTBD_YSB WHERE YSBH IN  (SELECT YSBH FROM  T_YDZF_DTBD_YSZZB WHERE YSZBH IN  (SELECT YSBH FROM  T_YDZF_DTBD_YSZZB WHERE YSZBH IN  (SELECT YSBH FROM T_YDZF_DTBD_MBZB  WHERE MBBH  = #MBBH#)))";
                NamedQueryHelper deleteElementGroupQtElementSqlHelper = new NamedQueryHelper(deleteElementGroupQtElementSql);
                deleteElementGroupQtElementSqlHelper.bindParameter("MBBH", Types.VARCHAR, formId);

                //删除业务域组的子元素的子元素
                String deleteElementGroupQtchildSql = "DELETE FROM  T_YDZF_DTBD_YSZZB WHERE YSZBH IN  ((SELECT YSBH FROM T_YDZF_DTBD_MBZB  WHERE MBBH  = #MBBH#)  )";
                NamedQueryHelper deleteElementGroupQtchildSqlHelper = new NamedQueryHelper(deleteElementGroupQtchildSql);
                deleteElementGroupQtchildSqlHelper.bindParameter("MBBH", Types.VARCHAR, formId);

                //删除元素组 数据  数据名 元素子元素
                String deleteElementGroupQtSql = "DELETE FROM T_YDZF_DTBD_YSZB WHERE YSZBH IN (SELECT YSBH FROM  T_YDZF_DTBD_YSZZB WHERE YSZBH IN  (SELECT YSBH FROM T_YDZF_DTBD_MBZB  WHERE MBBH  = #MBBH#))";

                NamedQueryHelper deleteElementGroupQtSqlHelper = new NamedQueryHelper(deleteElementGroupQtSql);
                deleteElementGroupQtSqlHelper.bindParameter("MBBH", Types.VARCHAR, formId);

                //删除元素组下面的元素扩展属性值
                String deleteElementGroupElementsAttributeSql = " DELETE FROM T_YDZF_DTBD_YSSXCZB WHERE  YSBH IN (SELECT YSBH FROM T_YDZF_DTBD_YSZZB WHERE YSZBH IN (SELECT YSBH FROM T_YDZF_DTBD_MBZB WHERE MBBH=#MBBH#))";
                NamedQueryHelper deleteElementGroupElementsAttributeHelper = new NamedQueryHelper(deleteElementGroupElementsAttributeSql);
                deleteElementGroupElementsAttributeHelper.bindParameter("MBBH", Types.VARCHAR, formId);

                //删除元素组下的元素 的 子元素
                String deleteElementGroupElementsChildSql = "DELETE FROM T_YDZF_DTBD_YSBZB WHERE YSBH IN (SELECT YSBH FROM T_YDZF_DTBD_YSZZB WHERE YSZBH IN (SELECT YSBH FROM T_YDZF_DTBD_MBZB WHERE MBBH=#MBBH#))";
                NamedQueryHelper deleteElementGroupElementsChildHelper = new NamedQueryHelper(deleteElementGroupElementsChildSql);
                deleteElementGroupElementsChildHelper.bindParameter("MBBH", Types.VARCHAR, formId);
                //删除元素组下的元素 数据信息表
                String deleteElementGroupElementsSql = "DELETE FROM T_YDZF_DTBD_YSB WHERE YSBH IN (SELECT YSBH FROM T_YDZF_DTBD_YSZZB WHERE YSZBH IN (SELECT YSBH FROM T_YDZF_DTBD_MBZB WHERE MBBH=#MBBH#))";
                NamedQueryHelper deleteElementGroupElementsHelper = new NamedQueryHelper(deleteElementGroupElementsSql);
                deleteElementGroupElementsHelper.bindParameter("MBBH", Types.VARCHAR, formId);

                //删除元素组对应的业务域的子元素表
                String deleteElementGroupChildsSql = "DELETE FROM T_YDZF_DTBD_YSZZB  WHERE YSZBH IN (SELECT YSBH FROM T_YDZF_DTBD_MBZB WHERE MBBH=#MBBH#)";
                NamedQueryHelper deleteElementGroupChildHelper = new NamedQueryHelper(deleteElementGroupChildsSql);
                deleteElementGroupChildHelper.bindParameter("MBBH", Types.VARCHAR, formId);
                //删除元素组 数据信息表
                String deleteElementGroupSql = " DELETE FROM T_YDZF_DTBD_YSZB WHERE YSZBH IN (SELECT YSBH FROM T_YDZF_DTBD_MBZB WHERE MBBH=#MBBH#)  ";
                NamedQueryHelper deleteElementGroupHelper = new NamedQueryHelper(deleteElementGroupSql);
                deleteElementGroupHelper.bindParameter("MBBH", Types.VARCHAR, formId);


                //删除元素扩展属性值
                String deleteElementsAttributeSql = "DELETE FROM T_YDZF_DTBD_YSSXCZB WHERE  YSBH IN (SELECT YSBH FROM T_YDZF_DTBD_MBZB WHERE MBBH=#MBBH#)";
                NamedQueryHelper deleteElementsAttributeHelper = new NamedQueryHelper(deleteElementsAttributeSql);
                deleteElementsAttributeHelper.bindParameter("MBBH", Types.VARCHAR, formId);

                //删除元素子元素数据
                String deleteElementsChildsSql = "DELETE FROM T_YDZF_DTBD_YSBZB WHERE YSBH IN (SELECT YSBH FROM T_YDZF_DTBD_MBZB WHERE MBBH=#MBBH#)";
                NamedQueryHelper deleteElementsChildsHelper = new NamedQueryHelper(deleteElementsChildsSql);
                deleteElementsChildsHelper.bindParameter("MBBH", Types.VARCHAR, formId);

                //删除元素 数据信息表
                String deleteElementsSql = "DELETE FROM T_YDZF_DTBD_YSB WHERE YSBH IN (SELECT YSBH FROM T_YDZF_DTBD_MBZB WHERE MBBH=#MBBH#)";
                NamedQueryHelper deleteElementsSqlHelper = new NamedQueryHelper(deleteElementsSql);
                deleteElementsSqlHelper.bindParameter("MBBH", Types.VARCHAR, formId);



                //删除form与元素的对应关系
                String deleteFormChildSql = "DELETE FROM T_YDZF_DTBD_MBZB WHERE MBBH=#MBBH# ";

                NamedQueryHelper deleteFormChildHelper = new NamedQueryHelper(deleteFormChildSql);
                deleteFormChildHelper.bindParameter("MBBH", Types.VARCHAR, formId);
                //删除T_YDZF_DTBD_MBB

                String deleteFormSql = "DELETE FROM T_YDZF_DTBD_MBB WHERE MBBH=#MBBH# ";
                NamedQueryHelper deleteFormHelper = new NamedQueryHelper(deleteFormSql);
                deleteFormHelper.bindParameter("MBBH", Types.VARCHAR, formId);


                //删除T_YDZF_DYNA_MODEL
                String deleteFormHcDataSql = "DELETE FROM T_YDZF_DYNA_MODEL WHERE TEMPLATEID=#TEMPLATEID# ";

                NamedQueryHelper deleteFormHcDataHelper = new NamedQueryHelper(deleteFormHcDataSql);
                deleteFormHcDataHelper.bindParameter("TEMPLATEID", Types.VARCHAR, formId);


                //删除业务域组元素的元素的扩展属性
                result += this.dao.executeSQL(conn, deleteElementGroupElementChildsAttributeSqlHelper);

                //删除业务域组元素的子元素的子元素
                result += this.dao.executeSQL(conn, deleteElementGroupElementChildsSqlHelper);

                //删除业务域组的子元素的元素
                result += this.dao.executeSQL(conn, deleteElementGroupQtElementSqlHelper);

                //删除元素组 数据  数据名 元素子元素
                result += this.dao.executeSQL(conn, deleteElementGroupQtSqlHelper);

                //删除元素组下面的扩展属性值
                result += this.dao.executeSQL(conn, deleteElementGroupElementsAttributeHelper);

                //删除元素组的元素子元素表
                result += this.dao.executeSQL(conn, deleteElementGroupElementsChildHelper);

                //删除元素组 数据信息表
                result += this.dao.executeSQL(conn, deleteElementGroupElementsHelper);

                //删除业务域组的子元素的子元素
                result += this.dao.executeSQL(conn, deleteElementGroupQtchildSqlHelper);

                //删除元素组数据名
                result += this.dao.executeSQL(conn, deleteElementGroupChildHelper);

                //删除元素组 数据信息表
                result += this.dao.executeSQL(conn, deleteElementGroupHelper);

                //删除元素的扩展属性值
                result += this.dao.executeSQL(conn, deleteElementsAttributeHelper);

                //删除元素的子元素表
                result += this.dao.executeSQL(conn, deleteElementsChildsHelper);
                //删除元素 数据信息表
                result += this.dao.executeSQL(conn, deleteElementsSqlHelper);


                //删除form 元素的对应关系表
                result += this.dao.executeSQL(conn, deleteFormChildHelper);

                //删除form表
                result += this.dao.executeSQL(conn, deleteFormHelper);

                //删除form的缓存表
                result += this.dao.executeSQL(conn, deleteFormHcDataHelper);

                // Sixteen statements run before this commit, and result is the total number of
                // rows they removed across all of those tables.
                conn.commit();
                // Only the formsMap entry is removed here; formBooks keeps any bookmark list
                // already stored for this id.
                formsMap.remove(formId);
            } catch (Exception e) {
                result = 0;
                LoggerUtil.error(this.getClass(), e.getMessage());
                // The rollback undoes every statement that ran in this transaction, so a partial
                // failure removes nothing.
                JdbcDAO.rollback(conn);
                throw new PlatformException("表单删除失败......");
            } finally {

                CloseUtils.close(conn);
            }
        }

        return result;
    }

    /**
     * drop 注册的固态表及其里面的数据
     *
     * @param templateId
     * @return i 1 成功 ；0 失败 ；2 表单不存在或未配置固态表 ；3 无需drop ；4 表中存在数据
     */
    public int dropFormTable(String templateId) throws Exception {

        // Stays 1 only if both checks below pass and the drops finish; codes 2 and 3 return before
        // the try, so the reloads in finally do not run for them.
        int i = 1;

        Form form = FormFactory.getInstance().getForm(templateId);
        if (null == form || StringUtils.isEmpty(form.getFormTable())) {

            i = 2;
            return i;
        }

        // When the main table does not exist the method returns 3 at once, without looking at the
        // child tables.
        if (!FormFactory.getInstance().isExistTable(form.getFormTable(), form, null)) {
            i = 3;
            return i;
        }
        Connection conn = this.dao.getConnection();
        try {
            conn.setAutoCommit(false);

            // 判断固态表是否存在
            if (this.isExistTable(form.getFormTable(), form, null)) {

                // A main table holding any rows is refused with 4 before anything has been
                // changed.
                StringBuffer queryDataSql = new StringBuffer("SELECT COUNT(*) NUM FROM ");
                queryDataSql.append(form.getFormTable());
                QueryHelper queryHelper = new QueryHelper(queryDataSql.toString());
                DynaBean singleRow = this.dao.getSingleRow(conn, queryHelper);
                if (singleRow != null && BeanUtils.getInteger(singleRow, "NUM") > 0) {
                    i = 4;
                    return i;
                }
                // A child table that holds rows keeps every table, as DROP TABLE cannot be rolled back
                for (String table : form.getFormChildTables()) {
                    if (this.isExistTable(table, form, null) && BeanUtils.getInteger(this.dao.getSingleRow(conn, new QueryHelper("SELECT COUNT(*) NUM FROM " + table)), "NUM") > 0) {
                        i = 4;
                        return i;
                    }
                }
                // The result rows are deleted before the DROP, using the main table while it still
                // exists.
                String delDataSql = "DELETE FROM T_YDZF_DTBD_SXJCJG WHERE MBBH IN (SELECT MBBH FROM " + form.getFormTable() + ")";
                QueryHelper deleteQuery = new QueryHelper(delDataSql);
                this.dao.executeSQL(conn, deleteQuery);

                // drop表
                String dropSql = " DROP TABLE " + form.getFormTable();
                deleteQuery = new QueryHelper(dropSql);
                this.dao.executeSQL(conn, deleteQuery);

            }
            // Child tables are counted again after the main table has been dropped, and each
            // non-empty one is dropped one by one.
            List<String> childTables = form.getFormChildTables();
            if (null != childTables && !childTables.isEmpty()) {

                for (String table : childTables) {
                    if (this.isExistTable(table, form, null)) {
                        StringBuffer queryDataSql = new StringBuffer("SELECT COUNT(*) NUM FROM ");
                        queryDataSql.append(table);
                        QueryHelper queryHelper = new QueryHelper(queryDataSql.toString());
                        DynaBean singleRow = this.dao.getSingleRow(conn, queryHelper);
                        // Child tables holding rows were already refused above, before any drop.
                        if (singleRow != null && BeanUtils.getInteger(singleRow, "NUM") > 0) {
                            i = 4;
                            return i;
                        }
                        String dropSql = " DROP TABLE " + table;
                        QueryHelper deleteQuery = new QueryHelper(dropSql);
                        this.dao.executeSQL(conn, deleteQuery);
                    }

                }
            }

            // On databases where DDL commits implicitly, this commit covers only what is still
            // open after the drops.
            conn.commit();

        } catch (Exception e) {
            i = 0;
            JdbcDAO.rollback(conn);
            LoggerUtil.error(this.getClass(), e.getMessage());
            throw new PlatformException(" drop 固态表失败");
        } finally {
            CloseUtils.close(conn);
            // Runs on success, on return code 4 and on failure; if a reload here throws, its
            // PlatformException replaces the earlier return value or exception.
            ElementFactory.getInstance().reload();
            FormFactory.getInstance().reload();
        }
        return i;
    }


    /**
     * Appends each linked element to its form's element list, reading all link rows in PXH order
     * so each form's list ends up ordered by PXH. Rows whose form is not cached or whose element
     * cannot be resolved are skipped. It never clears a list, which is why reloadForm calls it
     * right after rebuilding formsMap.
     */
    private void reloadFormElement() throws Exception {

        StringBuilder sqlbuilder = new StringBuilder();

        sqlbuilder.append(" SELECT ZBBH,MBBH,YSLX,YSBH,PXH FROM  T_YDZF_DTBD_MBZB ORDER BY PXH  ");
        NamedQueryHelper query =new NamedQueryHelper(sqlbuilder.toString());
        List<DynaBean> elementList = this.dao.getListValue(null, query);
        if ((null==elementList) || (elementList.isEmpty())) {
         return;
        }
        for (DynaBean bean : elementList) {
            if (null== bean) {
                continue;
            }
            String yslx = BeanUtils.getString(bean, "YSLX");
            String formId = BeanUtils.getString(bean, "MBBH");
            String elementId= BeanUtils.getString(bean, "YSBH");
            Element element = null;
            // Only the exact type "GROUP_ELEMENT" is resolved as a group; any other value,
            // including an empty one, is looked up as a plain element.
            if (StringUtils.isNotEmpty(yslx) && "GROUP_ELEMENT".equals(yslx)) {
                element = ElementFactory.getInstance().getElementGroup(elementId);
            } else {
                element = ElementFactory.getInstance().getElement(elementId);
            }

            if (null!=formsMap.get(formId) && null!=element) {
                formsMap.get(formId).getElements().add(element);
            }

        }
    }




    /**
     * 将业务域表转换为json
     *
     * @param tempaleId
     * @param recordId
     * @return
     */
    public String getFormJsonData(String tempaleId, String recordId) {
        // Returns null when the template is not cached. Without a recordId the template is
        // rendered with no data; with one, a FormData with the id, template id and recorder id all
        // set to recordId is loaded first.
        String formJson = "";
        Form form = FormFactory.getInstance().getForm(tempaleId);
        if (null == form) {
            return null;
        }
        RenderElementJson renderElementjson = new RenderElementJson();
        FormResovlesIntoJson formResovlesJson = new FormResovlesIntoJson();
        formResovlesJson.setForm(form);
        formResovlesJson.setRender(renderElementjson);
        if (!StringUtils.isEmpty(recordId)) {
            FormData formData = new FormData();
            formData.setId(recordId);
            formData.setMbbh(tempaleId);
            formData.setRecorderid(recordId);
            formData.load();
            formResovlesJson.setFormData(formData);
        }
        try {
            formJson = formResovlesJson.render();
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), e.getMessage());
            // Only render errors are turned into PlatformException here; an exception from
            // formData.load() above reaches the caller unchanged.
            throw new PlatformException("转换表单json数据格式失败");
        }
        return formJson;
    }

    /**
     * 向缓存表中 删除后重新插入业务域表单的json 文本
     *
     * @param n          是否启用
     * @param bean       表单的bean
     * @param connection 连接
     * @param dao        dao
     * @return int number from insert
     */
    public int insertHcTable(int n, DynaBean bean, Connection connection, JdbcDAO dao) {
        // Renders the template with an empty, loaded FormData and replaces its T_YDZF_DYNA_MODEL
        // row: the row is deleted by this map and then saved again. The return value is the save
        // count, which formReload treats as failure when it is 0.
        int i = 0;
        // 业务域表单的json数据 转换成json数据格式
        String templateId = BeanUtils.getString(bean, "MBBH");
        Form form = FormFactory.getInstance().getForm(templateId);
        FormData formData = new FormData();
        formData.load();
        RenderElementJson renderElementjson = new RenderElementJson();
        FormResovlesIntoJson formResovlesJson = new FormResovlesIntoJson();
        formResovlesJson.setForm(form);
        formResovlesJson.setFormData(formData);
        formResovlesJson.setRender(renderElementjson);
        String formJson = "";
        try {
            formJson = formResovlesJson.render();
        } catch (Exception e1) {
            LoggerUtil.error(this.getClass(), e1.getMessage());
            throw new PlatformException("转换表单json数据格式失败");
        }
        Map<String, Object> formMap = new HashMap<String, Object>();

        try {
            // Auto-commit is switched off on the caller's connection and commit is left to the
            // caller, so the insert belongs to the caller's transaction.
            connection.setAutoCommit(false);
            formMap.put("TEMPLATEID", BeanUtils.getString(bean, "MBBH"));
            formMap.put("ENABLED", n);
            formMap.put("MODELJSON", formJson);
            formMap.put("TEMPLATENAME", BeanUtils.getString(bean, "MBMC"));
            formMap.put("BDBT", BeanUtils.getString(bean, "BDBT"));
            formMap.put("DATASOURCE", BeanUtils.getString(bean, "DATASOURCE"));
            formMap.put("LX", BeanUtils.getString(bean, "LX"));
            // The document name is the template name followed by BBH, so MBMC "Inspection" and BBH
            // "2" give "Inspection2".
            formMap.put("TEMPLATEDOCNAME", BeanUtils.getString(bean, "MBMC") + BeanUtils.getString(bean, "BBH"));//模板名称加版本号
            formMap.put("BBXH", BeanUtils.getString(bean, "BBXH"));
            formMap.put("PXH", BeanUtils.getString(bean, "PXH"));

            this.formBeanDao.delete(connection, "T_YDZF_DYNA_MODEL", formMap);
            i = i + this.formBeanDao.save(connection, "T_YDZF_DYNA_MODEL", formMap);
        } catch (Exception e) {
            i = 0;
            JdbcDAO.rollback(connection);

            // The rollback also undoes earlier work on the caller's connection; formReload catches
            // this RuntimeException, returns 0 and rolls back again.
            throw new RuntimeException("数据同步插入缓存表报错:" + e.getMessage(), e);
        }

        return i;
    }

    /**
     * 刷新缓存
     *
     * @param mbbh
     * @return 1 刷新成功，0 刷新失败
     */
    public int formReload(String mbbh) {
        // Re-renders one template when mbbh is given, or every template when it is null or empty.
        // Returns 1 on success, which includes the case where no template matches, and 0 on any
        // failure, which is logged and not rethrown.
        int n = 1;
        int m = 0;
        Connection connection = this.dao.getConnection();
        try {
            connection.setAutoCommit(false);
            // 查询业务域表单信息数据
            StringBuffer sqlbuffer = new StringBuffer("SELECT MBBH,MBMC,BDBT,BBXH,BBH,PRIMARYKEY,replace(LX,' ','') AS LX," + "PXH,SFZXBB,SFZSBB,PXH,DATASOURCE FROM T_YDZF_DTBD_MBB WHERE 1=1 ");
            // 根据条件查询出业务域表单信息
            if (StringUtils.isNotEmpty(mbbh)) {
                // For a single template the other templates in its version sequence are disabled
                // first, in the same transaction, before its own row is rewritten.
                sqlbuffer.append(" AND MBBH=#MBBH#");
                //将不是当前固化版本的数据源的 缓存 , 更改为不启用状态，
                updateFormReloadData(connection, mbbh);
            }
            NamedQueryHelper mbQuery = new NamedQueryHelper(sqlbuffer.toString());
            if (StringUtils.isNotEmpty(mbbh)) {
                mbQuery.bindParameter("MBBH", Types.VARCHAR, mbbh);
            }
            List<DynaBean> mbblist = dao.getListValue(connection, mbQuery);

            if (null != mbblist && !mbblist.isEmpty()) {
                for (DynaBean bean : mbblist) {
                    if (null == bean) {
                        continue;
                    }
                    //	判断业务域表单信息 是否含有当前版本 ，
                    //	如果有 增加模板，不启用原来的为除当前版本信息之其他对应的版本
                    //	如果没有 依次增加模板，启用 导入业务域表单的最新版本，不启用原来的为除当前版本信息之其他对应的版本
                    if (StringUtils.isNotEmpty(BeanUtils.getString(bean, "SFZXBB")) && StringUtils.isNotEmpty(BeanUtils.getString(bean, "SFZSBB"))
                            && BeanUtils.getString(bean, "SFZXBB").equals("1") && BeanUtils.getString(bean, "SFZSBB").equals("1")) {
                        // A row is enabled only when both SFZXBB and SFZSBB are "1"; SFZXBB "1"
                        // with SFZSBB "0" stores ENABLED 0.
                        m = 1;
                    } else {
                        m = 0;
                    }
                    int i = this.insertHcTable(m, bean, connection, dao);
                    if (i == 0) {
                        // After a zero count the loop stops, but the cleanup and commit below
                        // still run and the method returns 0.
                        n = 0;
                        break;
                    }

                }
                // 清除冗余的 缓存数据
                deleteFormReloadData(connection);
                // Model rows whose template has been deleted are removed in the same transaction
                // just before this commit.
                connection.commit();
                return n;
            }

        } catch (Exception e) {
            // Any failure rolls back the ENABLED update and every insert together, and the caller
            // only sees the 0.
            n = 0;
            LoggerUtil.error(this.getClass(), e.getMessage());
            JdbcDAO.rollback(connection);
            return n;
        } finally {
            CloseUtils.close(connection);
        }
        return n;

    }

    /*
     * 清除冗余的 缓存数据
     *
     * @return 删除的记录数
     */
    public int deleteFormReloadData(Connection conn) throws Exception {
        // Deletes T_YDZF_DYNA_MODEL rows whose TEMPLATEID no longer matches any template row. It
        // runs on the caller's connection and never commits itself.
        int i = 0;
        // 清除冗余的缓存数据
        String sql = " DELETE FROM T_YDZF_DYNA_MODEL  WHERE   NOT  EXISTS (SELECT 1 FROM T_YDZF_DTBD_MBB MBB WHERE TEMPLATEID = MBB.MBBH)";
        QueryHelper deleteQuery = new QueryHelper(sql);
        i = dao.executeSQL(conn, deleteQuery);

        return i;
    }

    /*
     * 将与该表单同一版本序号的其他表单的缓存数据 更改为不启用
     *
     * @return 更新的记录数
     */
    public int updateFormReloadData(Connection conn, String mbbh) throws Exception {
        // Sets ENABLED to '0' on every model row in mbbh's version sequence except mbbh's own row;
        // both parameters are bound to the same id. With T1, T2 and T3 sharing a BBXH, a call for
        // T2 disables T1 and T3.
        int i = 0;
        // 将不是当前版本的信息表单的缓存数据 更改ENABLED不启用
        String sql = "UPDATE  T_YDZF_DYNA_MODEL SET ENABLED='0' "
                + " WHERE BBXH IN (SELECT BBXH FROM T_YDZF_DTBD_MBB WHERE MBBH=#MBBH#) AND TEMPLATEID !=#TEMPLATEID#";
        NamedQueryHelper updateQuery = new NamedQueryHelper(sql);
        updateQuery.bindParameter("MBBH", Types.VARCHAR, mbbh);
        updateQuery.bindParameter("TEMPLATEID", Types.VARCHAR, mbbh);
        i = dao.executeSQL(conn, updateQuery);

        return i;
    }

    /**
     * 获取form 表单 及其子表单的表名的集合
     *
     * @param formId 表单的id
     * @return
     */
    public List<String> getFormListTables(String formId) {
        // Lists the template's own table first, if one is set, and then for each top-level group
        // that is extendable and has an extend table, that table and its nested tables
        // depth-first. Plain elements add nothing and duplicates are kept.
        LinkedList<String> listTables = new LinkedList<String>();
        Form form = FormFactory.getInstance().getForm(formId);
        if (null != form) {
            if (StringUtils.isNotEmpty(form.getFormTable())) {
                listTables.add(form.getFormTable());
            }
            List<Element> elements = form.getElements();
            if (null != elements && !elements.isEmpty()) {
                for (Element e : elements) {
                    if (null == e || !(e.getElementType().equals(ElementType.GROUP_ELEMENT))) {
                        continue;
                    }
                    // The group definition is taken from ElementFactory's cache by id, not from
                    // the element object held in the form's list.
                    ElementGroup group = ElementFactory.getInstance().getElementGroup(e.getElementId());
                    if (null != group) {
                        if (group.isExtend() && StringUtils.isNotEmpty(group.getExtendTable())) {
                            listTables.addAll(getDynaElementGroupTables(group));
                        }
                    }

                }
            }

        }
        return listTables;
    }

    /**
     * 嵌套获取 元素扩展组的子元素 存在扩展性的标名
     *
     * @param group
     * @return
     */
    public List<String> getDynaElementGroupTables(ElementGroup group) {
        // Adds the group's own extend table without checking it, since both callers check it
        // first, and then recurses only into nested groups that are extendable with a table. For
        // G(T1) containing H(T2) containing a non-extendable K that contains L(T3), the result is
        // [T1, T2].
        List<Element> elements = group.getElements();
        LinkedList<String> listTables = new LinkedList<String>();
        listTables.add(group.getExtendTable());
        if (null != elements && !elements.isEmpty()) {
            for (Element e : elements) {
                if (null == e || !(e.getElementType().equals(ElementType.GROUP_ELEMENT))) {
                    continue;
                }
                ElementGroup groupElement = ElementFactory.getInstance().getElementGroup(e.getElementId());
                if (null != groupElement) {
                    if (groupElement.isExtend() && StringUtils.isNotEmpty(groupElement.getExtendTable())) {
                        listTables.addAll(getDynaElementGroupTables(groupElement));
                    }
                }

            }
        }
        return listTables;
    }

    /**
     * Returns the live map, which reloadAllAttribute clears and refills in place.
     */
    public Map<String, FormAttribute> getFormAttributesMap() {
        return formAttributesMap;
    }

    /**
     * The map set here is the one the next reload clears and refills.
     */
    public void setFormAttributesMap(Map<String, FormAttribute> formAttributesMap) {
        this.formAttributesMap = formAttributesMap;
    }

    /**
     * Returns the live map of attribute code to child rows in PXH order, which
     * reloadAttriButeChild clears and refills in place.
     */
    public Map<String, List<FormAttributeChild>> getFormAttibuteChildMap() {
        return formAttibuteChildMap;
    }

    public void setFormAttibuteChildMap(Map<String, List<FormAttributeChild>> formAttibuteChildMap) {
        this.formAttibuteChildMap = formAttibuteChildMap;
    }
}
