/*
 * Builds a nested tree from the flat rows that ComponentApiDao.getXzqh returns. The first row
 * becomes the root. fmtXzqhTree then gathers every row whose FDM equals a given XZQHDM, and
 * addXzqhChildren turns each of those rows into a name/value node and recurses on that row's own
 * XZQHDM. The two private methods alternate this way until a code has no matching rows. Nodes
 * without children get no children key.
 */
package com.fenrito.dynamicform.viewresolver.service.impl;

import com.fenrito.dynamicform.viewresolver.dao.ComponentApiDao;
import com.fenrito.dynamicform.viewresolver.service.IComponentApiService;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 通用组件获取数据
 */
@Service
public class ComponentApiImpl extends BaseService implements IComponentApiService {

    @Autowired
    private ComponentApiDao componentApiDao;

    /**
     * 行政区划
     * @param param
     * @return
     */
    @Override
    public Map<String, Object> getXzqhTree(Map<String, Object> param){
        Map<String, Object> map = null;
        List<Map<String, Object>> xzqhList = componentApiDao.getXzqh(param);
        map = new HashMap<String, Object>();
        if (CollectionUtils.isNotEmpty(xzqhList)) {
            // The root is just the first row returned, so the DAO's row order decides which code
            // the tree starts from.
            Map<String, Object> objmap = xzqhList.get(0);
            map.put("name", objmap.get("XZQH"));
            map.put("value", objmap.get("XZQHDM"));
            map.put("open", true);
            // Example: root XZQHDM 100 gathers the rows with FDM 100, and each of those rows then
            // gathers the rows whose FDM is its own code.
            List<Map<String, Object>> item = fmtXzqhTree(xzqhList, MapUtils.getString(objmap, "XZQHDM"));
            if (CollectionUtils.isNotEmpty(item))
                map.put("children", item);
        }

        // With no rows the result is an empty map, not null.
        return map;
    }

    private List<Map<String, Object>> fmtXzqhTree(List<Map<String, Object>> xzqhList, String xzqhdm){
        List<Map<String, Object>> list = null;
        // A row with no code yields null instead of a list; callers treat null and empty alike as
        // no children.
        if (StringUtils.isEmpty(xzqhdm))
            return null;
        list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> mapi : xzqhList) {
            if (CollectionUtils.isNotEmpty(mapi) && StringUtils.isNotEmpty(MapUtils.getString(mapi, "FDM")))
                if (xzqhdm.equals(mapi.get("FDM").toString()))
                    addXzqhChildren(xzqhList, mapi, list);
        }

        return list;
    }

    private void addXzqhChildren(List<Map<String, Object>> xzqhList, Map<String, Object> xzqh,
            List<Map<String, Object>> children){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", xzqh.get("XZQH"));
        map.put("value", xzqh.get("XZQHDM"));
        List<Map<String, Object>> list = fmtXzqhTree(xzqhList, MapUtils.getString(xzqh, "XZQHDM"));
        if (CollectionUtils.isNotEmpty(list)) {
            map.put("children", list);
        }
        children.add(map);
    }

    
}
