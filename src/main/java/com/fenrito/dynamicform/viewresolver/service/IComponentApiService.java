/*
 * Service contract that turns a parameter map into one XZQH tree root map.
 */
package com.fenrito.dynamicform.viewresolver.service;

import java.util.Map;

public interface IComponentApiService {
    /**
     * 行政区划
     * @param param
     * @return
     */
    public Map<String, Object> getXzqhTree(Map<String, Object> param);

}
