/*
 * MyBatis mapper, picked up through @AutoLoadDAO, whose one query returns the flat XZQH rows that
 * ComponentApiImpl nests into a tree.
 */
package com.fenrito.dynamicform.viewresolver.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

@AutoLoadDAO
public interface ComponentApiDao extends BaseDAO {
    /**
     * 获取行政区划树
     * @param conditons
     * @return
     */
    public List<Map<String, Object>> getXzqh(Map<String, Object> conditons);

    
}
