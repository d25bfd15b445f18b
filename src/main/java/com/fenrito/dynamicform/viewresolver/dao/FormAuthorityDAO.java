/*
 * MyBatis mapper for form authority settings. It offers map-driven get, list, insert, update and
 * delete, plus annotated queries that paste a table, key column or condition into the SQL text and
 * bind only the key value. It also looks up table columns, roles and column powers.
 */
package com.fenrito.dynamicform.viewresolver.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * 表单权限设置
 */
@AutoLoadDAO
public interface FormAuthorityDAO extends BaseDAO {
    /**
     * 查询
     * @param conditons
     * @return
     */
    public Map<String, Object> get(Map<String, Object> conditons);
    /**
     * 查询
     * @param conditons
     * @return
     */
    public List<Map<String, Object>> findList(Map<String, Object> conditons);
    /**
     * 增加
     * @param conditons
     * @return
     */
    public int insert(Map<String, Object> conditons);
    /**
     * 修改
     * @param conditons
     * @return
     */
    public int update(Map<String, Object> conditons);
    /**
     * 删除
     * @param conditons
     * @return
     */
    public int delete(Map<String, Object> conditons);

    /**
     * ${table} and ${pkName} become part of the SQL text, while #{pk} is a bound parameter; a
     * count above zero means the key exists.
     */
    @Select("select count(1) from ${table} where ${pkName}=#{pk}")
    public int getCountByPk(@Param("table") String table,@Param("pkName") String pkName,@Param("pk") String pk);
    
    @Select("select * from ${table} where ${pkName}=#{pk}")
    public Map<String, Object> findObjectByUniqueKey(@Param("table") String table, @Param("pkName") String pkName, @Param("pk") String pk);
    
    /**
     * The result is a single map, so a condition matching several rows makes MyBatis fail rather
     * than pick one.
     */
    @Select("select * from ${table} where ${cdt}")
    public Map<String, Object> findUniqueObjectByCdt(@Param("table") String table, @Param("cdt") String cdt);

    /**
     * cdt is placed after "1=1 and", so it must be one complete boolean expression.
     */
    @Select("select * from ${table} where 1=1 and ${cdt}")
    public List<Map<String, Object>> findTableByCdt(@Param("table") String table, @Param("cdt") String cdt);

    /**
     * The given string is run as the whole statement, and each row comes back as a column-name
     * map.
     */
    @Select("${sql}")
    public List<Map<String, Object>> selectBySQL(@Param("sql") String sql);
  
    public List<Map<String, Object>> getColumns(@Param("dbType") String dbType, @Param("name") String name);

    public List<Map<String, Object>> getRoles();

    public List<Map<String, Object>> getColumnsPower(@Param("name") String name);

    public int deleteByNameAndColumn(@Param("table") String table,@Param("column") String column);
}
