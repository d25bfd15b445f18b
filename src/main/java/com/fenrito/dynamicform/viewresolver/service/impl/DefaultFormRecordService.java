/*
 * Default record lookup for dynamic forms. Both methods read the template row for the bbxh through
 * findMbxxByBBXH. They take the physical table from GTB and the business link column from GLCLOUM,
 * using YWXTBH when GLCLOUM is empty. They then build SQL text for findDataBySQL, binding
 * businessId as #{businessId} instead of splicing it in. getRecordIds returns the primary-key
 * values of the rows linked to the request's businessId; getGridRecords returns a page of whole
 * rows.
 */
package com.fenrito.dynamicform.viewresolver.service.impl;

import com.github.pagehelper.PageInfo;
import com.fenrito.dynamicform.utils.DBTypeUtil;
import com.fenrito.dynamicform.viewresolver.dao.ViewResolverDAO;
import com.fenrito.dynamicform.viewresolver.service.IDynamicFormRecordService;
import com.fenrito.dynamicform.viewresolver.service.IViewResolverService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("com.fenrito.dynamicform.viewresolver.service.impl.DefaultFormRecordService")
public class DefaultFormRecordService implements IDynamicFormRecordService {

    @Autowired
    private ViewResolverDAO viewResolverDAO;
    
    @Autowired
    public IViewResolverService viewResolverService;

    @Override
    public List<String> getRecordIds(String bbxh, HttpServletRequest req){
        String businessId = req.getParameter("businessId");
        // Without a businessId parameter the method returns null, not an empty list.
        if (StringUtils.isNotEmpty(businessId)) {
            Map<String, Object> mbxxInfo = viewResolverDAO.findMbxxByBBXH(bbxh);
            String wlTable = MapUtils.getString(mbxxInfo, "GTB");// 数据存储的物理表
            String ywxtbhColumn = MapUtils.getString(mbxxInfo, "GLCLOUM");// 业务系统编号对应的字段名
            // 默认对应的字段是YWXTBH
            ywxtbhColumn=StringUtils.isEmpty(ywxtbhColumn)?"YWXTBH":ywxtbhColumn;
            // 业务主键字段名，默认是XH
            String primarykey = MapUtils.getString(mbxxInfo, "PRIMARYKEY");
            // Example: with PRIMARYKEY and GLCLOUM empty and GTB set to T_A, the query becomes
            // SELECT XH FROM T_A WHERE YWXTBH=#{businessId}.
            primarykey =StringUtils.isEmpty(primarykey)?"XH":primarykey;
            // 业务ID以绑定参数方式传入，防止SQL注入
            String exculSql = "SELECT "+primarykey+" FROM " + wlTable+" WHERE "+ywxtbhColumn+"=#{businessId}";
            LoggerUtil.info(this.getClass(), "执行查询recordIds的SQL" + exculSql);
            List<Map<String, Object>> businessInfos = viewResolverDAO.findDataBySQL(exculSql, businessId);
            List<String> recordIds = new ArrayList<String>();
            for (Map<String, Object> businessInfo : businessInfos) {
                // Each value is read back under the same primarykey name that the SELECT used.
                recordIds.add(MapUtils.getString(businessInfo, primarykey));
            }
            return recordIds;
        }
        return null;
    }

    @Override
    public PageInfo<Map<String, Object>> getGridRecords(String bbxh, Integer pageIndex, Integer pageSize, String sort,
            Map<String, Object> queryDataMap){
        Map<String, Object> mmxx = viewResolverDAO.findMbxxByBBXH(bbxh);
        String table = MapUtils.getString(mmxx, "GTB");
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT * FROM ");
        sql.append(table);
        String businessId = MapUtils.getString(queryDataMap, "businessId");
        // With no businessId no WHERE is added, so the page covers every row of the table, and the
        // null businessId passed below goes unused.
        if (StringUtils.isNotEmpty(businessId)) {
            String ywxtbh = MapUtils.getString(mmxx, "GLCLOUM");
            ywxtbh = StringUtils.isEmpty(ywxtbh)?"YWXTBH":ywxtbh;
            sql.append(" WHERE "+ywxtbh+"=#{businessId}");
        }
        // Paging and ordering are set up right before findDataBySQL, the query they are meant to
        // shape.
        DataHelper.startPage(pageIndex, pageSize);
        DataHelper.orderBy(sort);
        List<Map<String,Object>> datas= viewResolverDAO.findDataBySQL(sql.toString(), businessId);

        // CLOB column values in the rows are turned into strings before the list is wrapped.
        DBTypeUtil.oracleClobToString((List) datas);

        // PlatformPageInfo wraps the page using the given date-time pattern.
        return new PlatformPageInfo(datas, "yyyy-MM-dd HH:mm:ss");
    }
}
