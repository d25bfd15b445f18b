package com.fenrito.dynamicform.viewresolver.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.dynamicform.viewresolver.exception.ViewResolverException;

import java.util.List;
import java.util.Map;

/**
 * getFormDataByRecordId gives one String per record. The business-id lookups return lists because
 * one business id can match several record rows.
 */
public interface IViewResolverService {

    /**
     * 获取表单配置信息
     * @return
     */
    public Map<String, Object> findModelByBBXH(Map<String, Object> modelParams) throws ViewResolverException;

    /**
     * 获取模板主表信息
     * @param bbxh
     * @return
     */
    public Map<String, Object> findMbxxByBBXH(String bbxh) throws ViewResolverException;

    /**
     * 获取所有模板配置信息
     * @return
     */
    public List<Map<String, Object>> getAllModelConfigs();

    /**
     * 保存数据
     * @param params
     * @return
     */
    public int saveForm(Map<String, Object> params) throws ViewResolverException;

    /**
     * 保存数据，并启动流程
     * @param params
     */
    public Map<String, Object> saveFormAndStartWorkflow(Map<String, Object> params) throws ViewResolverException;

    /**
     * 通过记录ID获取表单数据
     * @param recordId
     * @return
     */
    public String getFormDataByRecordId(String recordId);

    /**
     * 通过业务ID获取数据
     * @param businessId
     * @param mbbh
     * @return
     */
    public List<String> getFormDataByBusinessId(String businessId,String mbbh);

    /**
     * 通过业务ID获取数据ID
     * @param businessId
     * @param mbbh
     * @return
     */
    public List<String> getRocordIdBusinessId(String businessId,String mbbh);

    /**
     * pageIndex and pageSize are primitive int here, so callers cannot pass null, unlike the
     * Integer paging methods elsewhere.
     */
    public PageInfo<Map<String, Object>> findListByPage(int pageIndex, int pageSize, Map<String, Object> params, String sort) throws ViewResolverException;

    /**
     * 多版本结构表单是否在有效期内
     * @param modelParams
     * @return
     */
    public Map<String, Object> isHaveVersion(Map<String, Object> modelParams) throws ViewResolverException;

    /**
     * 删除数据
     * @param recordId
     * @return
     */
    public int formDataDelete(String recordId,Map<String, Object> params) throws ViewResolverException;
}
