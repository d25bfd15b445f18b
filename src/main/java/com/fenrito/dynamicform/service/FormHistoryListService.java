/*
 * Lists inspection result records, joined with basic inspection info and templates, one page at a
 * time, newest first. Callers set the filter fields and currentPage through the setters before
 * calling listHistory, which runs listNewHistory and returns the rows as a JSON array. Each filter
 * is added only when non-empty and is embedded as a quoted SQL literal after escapeSql doubles its
 * single quotes. A separate lookup returns the template number flagged as both effective and
 * latest, optionally for one version number.
 */
package com.fenrito.dynamicform.service;

import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.helper.QueryHelper;

import java.util.List;

import net.sf.json.JSONArray;

import org.apache.commons.beanutils.DynaBean;

/**
 * 巡查记录历史记录列表服务
 */
public class FormHistoryListService {

    public String bbxh; // 版本序号

    public String wrybh; // 污染源编号

    public String wrymc; // 污染源名称

    public String templateId; // 模版ID
    
    public String jcr; // 检查人

    /**
     * Rows per page; defaults to 20.
     */
    public int pageSize = 20; // 分页尺寸

    /**
     * One-based page number; left at 0 the offset is 20 × (0 − 1) = −20, so RN > −20 still returns
     * the first page.
     */
    public int currentPage;  // 当前页

    public int getPageSize() {
        return pageSize;
    }

    public String getJCR() {
        return jcr;
    }

    public void setJCR(String jcr) {
        this.jcr = jcr;
    }



    /**
     * 根据查询条件，查询TOP N
     *
     * @return
     */
    public List<DynaBean> listNewHistory() {
        JdbcDAO dao = new JdbcDAO();
        StringBuffer buffer = new StringBuffer();
        // Paging by row number: the rows are numbered newest-first, and the outer query takes the
        // pageSize rows after the earlier pages. For example pageSize 20, currentPage 3 takes rows
        // 41 to 60, and the last page only the rows left.
        buffer.append(" SELECT top ").append(pageSize).append(" * FROM   (").
                append(" SELECT ROW_NUMBER() OVER (ORDER BY T.JCSJ DESC) AS RN, T.* FROM (").
                append(" SELECT  SXJCJG.MBBH AS TEMPLATE_ID,SXJCJG.XH AS RECORDID ,JBXX.WRYBH,").
                append(" JBXX.JCRBH,JBXX.JCR,JBXX.WRYMC ,Convert(VARCHAR(100),SXJCJG.CJSJ,120) AS JCSJ ").
                append(" FROM  T_YDZF_DTBD_SXJCJG SXJCJG  ").append(" LEFT JOIN  T_YDZF_XCZF_JBXX  JBXX ON SXJCJG.JCJLXH = JBXX.XCZFBH  ").
                append(" LEFT JOIN T_YDZF_DTBD_MBB MBB ON  MBB.MBBH = SXJCJG.MBBH  ").
                append(" WHERE  1=1  ");
       
        // escapeSql is reached only after the emptiness check, since it cannot take null; for
        // example a'b is embedded as 'a''b'.
        if (!StringUtils.isEmpty(getWRYBH())) {
            buffer.append(" AND JBXX.WRYBH='").append(escapeSql(getWRYBH())).append("'");
        }
        if(! StringUtils.isEmpty(getBBXH())){
        	  buffer.append(" AND MBB.BBXH='" + escapeSql(getBBXH())+ "'");
        }
        if (!StringUtils.isEmpty(getWRYMC())) {
            // Pollution source name matches as a substring.
            buffer.append(" AND JBXX.WRYMC like '%").append(escapeSql(getWRYMC())).append("%'");
        }
        // 根据巡检人兼容查询
        if(StringUtils.isNotEmpty(getJCR())){
        	 // The inspector value matches as a substring of the inspector number or name, in
        	 // either the basic-info table or the result table.
        	 String jcrValue = escapeSql(getJCR());
        	 buffer.append(" AND ( JBXX.JCRBH like '%").append(jcrValue).append("%'").
        	 		append(" OR SXJCJG.JCRBH like '%").append(jcrValue).append("%'").
        	 		append(" OR JBXX.JCR like '%").append(jcrValue).append("%'").
        	 		append(" OR SXJCJG.JCR like '%").append(jcrValue).append("%' )");
        }
        // The outer ORDER BY on RN keeps the newest-first order in the returned page.
        buffer.append(") T ) T2 WHERE T2.RN > ").append(pageSize * (currentPage - 1)).append(" ORDER BY T2.RN "); // 分页SQL
        QueryHelper query = new QueryHelper(buffer.toString());
        List<DynaBean> beans = dao.getListValue(null, query);
        return beans;
    }

    /**
     * 构建JSON
     *
     * @return
     */
    public String listHistory() {
        String result = "";
        List<DynaBean> newbeans = listNewHistory();
        // An empty result gives an empty string, not an empty JSON array.
        if (!BeanUtils.emptyCollection(newbeans)) {
            result = JSONArray.fromObject(newbeans).toString();
        }
        return result;
    }

    public String getTemplateId() {
        // Takes the single MBBH row whose SFZSBB and SFZXBB are both '1', narrowed by BBXH when
        // one is set; this is independent of the templateId field, which getTEMPLATEID returns.
        JdbcDAO dao = new JdbcDAO();  // 获取模版最新编号
        StringBuffer buffer = new StringBuffer();
        buffer.append("SELECT MBBH FROM T_YDZF_DTBD_MBB  WHERE SFZSBB='1' AND SFZXBB='1'  ");
        if(StringUtils.isNotEmpty(getBBXH())){
        	buffer.append("AND BBXH='"+escapeSql(getBBXH())+"'");
        }
        QueryHelper query = new QueryHelper(buffer.toString());
        DynaBean bean = dao.getSingleRow(null, query);
        return BeanUtils.getString(bean, "MBBH");
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String escapeSql(String value) {
        // Only single quotes are doubled; a null value would throw, so every caller checks for
        // emptiness first.
        return value.replace("'", "''");
    }

    /**
     * 获取版本序号
     * @return
     */
    public String getBBXH(){
    	return this.bbxh;
    }

    /**
     * 设置版本序号
     * @param bbxh 版本序号
     */
    public void setBBXH(String bbxh){
    	this.bbxh=bbxh;
    }

    public String getWRYBH() {
        return wrybh;
    }

    public void setWRYBH(String wrybh) {
        this.wrybh = wrybh;
    }

    public String getWRYMC() {
        return wrymc;
    }

    public void setWRYMC(String wrymc) {
        this.wrymc = wrymc;
    }

    public String getTEMPLATEID() {
        return templateId;
    }

    public void setTEMPLATEID(String templateId) {
        this.templateId = templateId;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
