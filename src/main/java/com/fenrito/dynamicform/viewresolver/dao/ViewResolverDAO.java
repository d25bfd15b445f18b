package com.fenrito.dynamicform.viewresolver.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * Only findDataBySQL runs caller-built SQL. In that method, the text parameter maps to ${sql} and
 * the business id is exposed to the statement as #{businessId}. Single-Map methods such as
 * findMbxxByBBXH and getXzjc return null when nothing matches. MyBatis fails if more than one row
 * comes back.
 */
@AutoLoadDAO
public interface ViewResolverDAO extends BaseDAO {
    /**
     * 获取模板配置
     * @param bbxh
     * @return
     */
    public Map<String, Object> findModelByBBXH(@Param("bbxh") String bbxh);

    /**
     * 通过模板编号获取模板配置信息
     * @return
     */
    public Map<String, Object> findMbxxByBBXH(@Param("bbxh") String bbxh);

    /**
     * 获取所有模板配置信息
     * @return
     */
    public List<Map<String, Object>> getAllModelConfigs();

    /**
     * 获取表单数据
     * @param recordId
     * @return
     */
    public String getFormDataByRecordId(@Param("recordId") String recordId);

    /**
     * 获取表单数据
     * @param businessId
     * @return
     */
    public List<String> getFormDataByBusinessId(@Param("businessId")String businessId,@Param("mbbh") String mbbh);

    /**
     * 通过YWXTBH获取业务数据编号
     * @param businessId
     * @param mbbh
     * @return
     */
    public List<String> getRocordIdBusinessId(@Param("businessId") String businessId,@Param("mbbh") String mbbh);

    /**
     * 判断数据是否存在
     * @param XH
     * @return
     */
    @Select("select count(1) from T_YDZF_DTBD_SXJCJG WHERE XH=#{XH}")
    public int isExisitRecord(@Param("XH") String XH);
    
    /**
     * 通过SQL获得数据
     * @param whereStr
     * @param businessId SQL中#{businessId}处绑定的参数值
     * @return
     */
    @Select("${sql}")
    public List<Map<String, Object>> findDataBySQL(@Param("sql") String whereStr, @Param("businessId") String businessId);

    /**
     * 查询当前流程节点
     * @param businessId
     * @return
     */
    public Map<String, Object> findDqbz(@Param("WORKFLOWID") String businessId,@Param("CLR") String clr);

    /**
     * 通过模板编号获取表单主表
     * @param bbxh
     * @return
     */
    public Map<String, Object> findMainTableByBBXH(@Param("bbxh") String bbxh);

    /**
     * 通过行政区划代码获取简称
     * @param orgId
     * @return
     */
    @Select("SELECT XZQHDM,XZQH,JC FROM T_PLATFORM_XZQHDM WHERE XZQHDM = #{ORGID}")
    public Map<String, Object>  getXzjc(@Param("ORGID") String orgId);

    /**
     * Both values reach the mapped statement under the names tableName and id.
     */
    public List<Map<String, Object>> getColumnPower(@Param("tableName") String tableName,@Param("id") String id);
}
