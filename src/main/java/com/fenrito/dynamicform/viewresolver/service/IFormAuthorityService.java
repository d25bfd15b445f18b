package com.fenrito.dynamicform.viewresolver.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.dynamicform.viewresolver.exception.FormAuthorityException;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * findUniqueObjectByCdt and findTableByCdt pass the condition string into the WHERE clause as raw
 * SQL. The caller must build it from trusted column names. findUniqueObjectByCdt fails if several
 * rows match. For saveOrUpdate, Where_key names the map entry holding the primary key.
 * isExsitByPk, getColumns, getRoles and changePower declare no FormAuthorityException, so callers
 * get no checked error from them. The two findListByPage overloads differ only by the sort string.
 * pageNum and pageSize are boxed, so null can reach the implementation.
 */
public interface IFormAuthorityService {
    /**
     * 查询
     * @param queryDataMap
     * @return
     * @throws FormAuthorityException
     */
    public Map<String, Object> get(Map<String, Object> queryDataMap) throws FormAuthorityException;
    /**
     * 查询
     * @param queryDataMap
     * @return
     * @throws FormAuthorityException
     */
    public List<Map<String, Object>> findList(Map<String, Object> queryDataMap) throws FormAuthorityException;

    /**
     * 分页查询
     * @param pageNum 查询页数
     * @param pageSize 当前页条数
     * @param queryDataMap 查询内容
     * @return
     * @throws FormAuthorityException
     */
    public PageInfo<Map<String, Object>> findListByPage(Integer pageNum, Integer pageSize, Map<String, Object> queryDataMap)
            throws FormAuthorityException;

    /**
     * 分页查询
     * @param pageNum 查询页数
     * @param pageSize 当前页条数
     * @param queryDataMap 查询条件
     * @param sortStr 排序内容
     * @return
     * @throws FormAuthorityException
     */
    public PageInfo<Map<String, Object>> findListByPage(Integer pageNum, Integer pageSize, Map<String, Object> queryDataMap,
            String sortStr) throws FormAuthorityException;

    /**
     * 增加
     * @param queryDataMap
     * @return
     * @throws FormAuthorityException
     */
    public int add(Map<String, Object> queryDataMap) throws FormAuthorityException;

    /**
     * 修改
     * @param queryDataMap
     * @return
     * @throws FormAuthorityException
     */
    public int update(Map<String, Object> queryDataMap) throws FormAuthorityException;

    /**
     * 删除
     * @param queryDataMap
     * @return
     * @throws FormAuthorityException
     */
    public int delete(Map<String, Object> queryDataMap) throws FormAuthorityException;
    /**
     * 保存
     * @param queryDataMap 待保存属性
     * @param Where_key 主键信息 key
     * @return
     */
    public int saveOrUpdate(Map<String, Object> queryDataMap, String Where_key) throws FormAuthorityException;

    
    /**
     * 根据ID判断数据是否已存在
     * @param table 数据库表
     * @param key 主字段
     * @param value 主字段值
     * @return
     */
    public boolean isExsitByPk(String table, String key, String value);

    /**
     * 根据ID查询数据
     * @param table 数据库表
     * @param key 主字段
     * @param value 主字段值
     * @return
     */
    public Map<String, Object> findObjectByUniqueKey(String table, String key, String value) throws FormAuthorityException;

    /**
     * 查询唯一数据
     * @param table 数据表名
     * @param conditon 条件
     * @return
     * @throws FormAuthorityException
     */
    public Map<String, Object> findUniqueObjectByCdt(String table, String conditon) throws FormAuthorityException;

    /**
     * 获取列表
     * @param table
     * @param conditon
     * @return
     * @throws FormAuthorityException
     */
    public List<Map<String, Object>> findTableByCdt(String table, String conditon) throws FormAuthorityException;
    
    /**
     * 创建基本信息
     * @param queryDataMap
     * @return
     */
    public void createBaseInfo(Map<String, Object> queryDataMap);

    /**
     * 获取表字段信息
     * @param tableName 表名或字段名
     * @return
     */
    public List<Map<String, Object>> getColumns(@Param("name")String tableName);

    /**
     * 获取角色列表
     * @return
     */
    public List<Map<String, Object>> getRoles();
    /**
     * 根据 角色代码 获取 该角色对应的字段权限
     * @param queryDataMap
     * @return
     */
    public Map<String, Object> changePower(Map<String, Object> queryDataMap);
}
