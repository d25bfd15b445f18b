/*
 * Serves form field authority records, held as column-name maps, to the dynamic form view layer.
 * Most CRUD and lookup methods hand their map straight to FormAuthorityDAO. saveOrUpdate and
 * changePower first stamp audit fields through createBaseInfo, which reads the current user from
 * BaseService. getColumns joins table column metadata with the stored per-role flags SFYC, SFZD,
 * SFBJ and SFBT, folding roles into comma-separated lists via getPowerMap. changePower works the
 * other way: it deletes every record for one table and column, then rebuilds one record per role
 * through assambleData.
 */
package com.fenrito.dynamicform.viewresolver.service.impl;

import com.github.pagehelper.PageInfo;
import com.fenrito.dynamicform.viewresolver.dao.FormAuthorityDAO;
import com.fenrito.dynamicform.viewresolver.exception.FormAuthorityException;
import com.fenrito.dynamicform.viewresolver.service.IFormAuthorityService;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.component.dbmanage.config.DatabaseConfig;
import com.fenrito.platform.common.component.dbmanage.utils.DBManageHelper;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.rms.user.mode.UserVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("formAuthorityService")
public class FormAuthorityServiceImpl extends BaseService implements IFormAuthorityService {
	@Autowired
	private FormAuthorityDAO dao;

	@Override
	public Map<String, Object> get(Map<String, Object> entity)
			throws FormAuthorityException {
		return dao.get(entity);
	}

	@Override
	public List<Map<String, Object>> findList(Map<String, Object> entity)
			throws FormAuthorityException {
		return dao.findList(entity);
	}

	@Override
	public PageInfo<Map<String, Object>> findListByPage(Integer pageNum,
			Integer pageSize, Map<String, Object> entity)
			throws FormAuthorityException {
		// The paging set here is meant for the dao.findList call that follows, so no other query
		// should run between the two lines; the result is wrapped with its page totals in
		// PlatformPageInfo.
		DataHelper.startPage(pageNum, pageSize);
		return new PlatformPageInfo<Map<String, Object>>(dao.findList(entity));
	}

	@Override
	public PageInfo<Map<String, Object>> findListByPage(Integer pageNum,
			Integer pageSize, Map<String, Object> entity, String orderByStr)
			throws FormAuthorityException {
		DataHelper.startPage(pageNum, pageSize);
		// Ordering is registered after paging and before the query; orderByStr is passed on as
		// given.
		DataHelper.orderBy(orderByStr);
		return new PlatformPageInfo<Map<String, Object>>(dao.findList(entity));
	}

	@Override
	public int add(Map<String, Object> entity) throws FormAuthorityException {
		return dao.insert(entity);
	}

	@Override
	public int update(Map<String, Object> entity) throws FormAuthorityException {
		return dao.update(entity);
	}

	@Override
	public int delete(Map<String, Object> entity) throws FormAuthorityException {
		return dao.delete(entity);
	}

	@Override
	public int saveOrUpdate(Map<String, Object> entity, String pkName)
			throws FormAuthorityException {
		// Audit fields are stamped before the branch, so an update also overwrites CJR and CJSJ
		// with the current user and time. The key is cast to String, so a non-String key throws
		// ClassCastException. When a key is present, dao.get decides between update and insert; a
		// blank key gets a fresh UUID before the insert.
		createBaseInfo(entity);
		if (StringUtils.isNotEmpty((String) entity.get(pkName))){
			Map<String,Object> data = dao.get(entity);
			if(data != null){
				return dao.update(entity);
			}
			return dao.insert(entity);
		} else {
			entity.put(pkName, Toolkit.getUUID());
			return dao.insert(entity);
		}
	}
	
	@Override
	public boolean isExsitByPk(String table, String pkName,String pk) throws FormAuthorityException {
		int count = dao.getCountByPk(table, pkName, pk);
		if (count > 0) {
			return true;
		}
		return false;
	}

	@Override
	public Map<String, Object> findObjectByUniqueKey(String table,
			String pkName, String pk) throws FormAuthorityException {
		return dao.findObjectByUniqueKey(table, pkName, pk);
	}

	@Override
	public Map<String, Object> findUniqueObjectByCdt(String table, String cdt)
			throws FormAuthorityException {
		return dao.findUniqueObjectByCdt(table, cdt);
	}

	@Override
	public List<Map<String, Object>> findTableByCdt(String table, String cdt)
			throws FormAuthorityException {
		return dao.findTableByCdt(table, cdt);
	}

	@Override
	public void createBaseInfo(Map<String, Object> data) {
		Date currDate = new Date();
		UserVO user = null;
		try {
			user = this.getCurrUser();
		} catch (Exception ex) {
			LoggerUtil.error(getClass(), "无法获取到当前用户信息");
		}
		if (null != user) {
			data.put("CJR", user.getYhid());
			data.put("XGR", user.getYhid());
			data.put("CJSJ", currDate);
			data.put("XGSJ", currDate);
			data.put("ORGID", user.getOrgid());
		}
	}

	@Override
	public List<Map<String, Object>> getColumns(String name) {
		// The database type picks which column-metadata query the DAO runs and, further down,
		// which key holds the column name.
		String dbType = DBManageHelper.getDatabaseType((DatabaseConfig) Toolkit.getSpringBean("DatabaseConfig"));
		List<Map<String, Object>> result = dao.getColumns(dbType,name);
		List<Map<String, Object>> confingList = dao.getColumnsPower(name);
		// Keyed by form field (BDZD), each value maps a flag name to a comma-separated role list;
		// records missing BDZD or YHJS are skipped.
		Map<String,Map<String,String>> columnsPowerMap = new HashMap<String,Map<String,String>>();
		if(CollectionUtils.isNotEmpty(confingList)) {
			for(Map<String, Object> map :confingList) {
				String key = map.get("BDZD") == null ? "" : map.get("BDZD").toString();
				String js = map.get("YHJS") == null ? "" : map.get("YHJS").toString();
				if(com.fenrito.platform.v3.util.StringUtils.isEmpty(key) || com.fenrito.platform.v3.util.StringUtils.isEmpty(js)) {
					continue;
				}
				Map<String,String> pwoerMap = getPowerMap(map,columnsPowerMap.get(key));
				columnsPowerMap.put(key, pwoerMap);
			}
		}
		if(CollectionUtils.isNotEmpty(columnsPowerMap) && CollectionUtils.isNotEmpty(result)) {
			for(Map<String, Object> map : result) {
				String column = null == map.get("name") ? "" : map.get("name").toString();
				// Column names are read from the key "name", or from "NAME" when the type is
				// "oracle".
				if("oracle".equals(dbType)) {
					column = null == map.get("NAME") ? "" : map.get("NAME").toString();
				}
				// Example: for field A, records for role r1 with SFYC=1 and role r2 with SFYC=1
				// and SFBJ=1 give {SFYC:"r1,r2", SFBJ:"r2"}, and putAll copies that over the
				// matching keys in A's row; columns with no flags set stay as returned.
				if(com.fenrito.platform.v3.util.StringUtils.isNotEmpty(column) && CollectionUtils.isNotEmpty(columnsPowerMap.get(column))) {
					map.putAll(columnsPowerMap.get(column));
				}
			} 
		}
		return result;
	}
	
	/**
	 * 将一条权限配置中标记为1的权限项合并到字段权限中，值为逗号分隔的角色
	 */
	private Map<String,String> getPowerMap(Map<String, Object>  map,Map<String,String>pwoerMap) {
		// Only flags whose value prints as "1" are taken, so the string "1" and the number 1 both
		// count. YHJS is non-empty here because getColumns skips records without it.
		String[] keys = "SFYC,SFZD,SFBJ,SFBT".split(",");
		String js = map.get("YHJS").toString();
		// A field's first record builds a new map; later records for the same field add to the map
		// already stored.
		if(CollectionUtils.isEmpty(pwoerMap)) {
			pwoerMap = new HashMap<String,String>();
			for(String key : keys) {
				String value = null == map.get(key) ? "" : map.get(key).toString();
				if("1".equals(value)) {
					pwoerMap.put(key,js);
				}
			}
		}else {
			for(String key : keys) {
				String value = null == map.get(key) ? "" : map.get(key).toString();
				if("1".equals(value)) {
					// A role is appended only when the flag already has a non-empty value that
					// does not list it. For example, "r1" plus "r2" gives "r1,r2", and adding
					// "r1" again leaves it as it is.
					if(com.fenrito.platform.v3.util.StringUtils.isNotEmpty(pwoerMap.get(key)) && !("," + pwoerMap.get(key) + ",").contains("," + js + ",") ) {
						pwoerMap.put(key, pwoerMap.get(key) + "," +js);
					}else if(com.fenrito.platform.v3.util.StringUtils.isEmpty(pwoerMap.get(key))) {
						pwoerMap.put(key, js);
					}
				}
			}
		}
		return pwoerMap;
	}

	@Override
	public List<Map<String, Object>> getRoles() {
		// Each role row becomes a label/value pair from JSMC and XH; no roles give an empty list.
		List<Map<String, Object>> list = dao.getRoles();
		List<Map<String, Object>> rsList = new ArrayList<Map<String, Object>>();
		if(CollectionUtils.isNotEmpty(list)) {
			for(Map<String, Object> map : list) {
				Map<String, Object> m = new HashMap<String, Object>();
				m.put("label", map.get("JSMC"));
				m.put("value", map.get("XH"));
				rsList.add(m);
			}
		}
		return rsList;
	}

	@Override
	public Map<String, Object> changePower(Map<String, Object> params) {
		Map<String, Object> result = new HashMap<String, Object>();
		// result stays false unless the whole rebuild below runs; the two early returns give false
		// with a message asking for the table or the column.
		result.put("result", false);
		// Each list holds maps whose "value" entry is a role id; assambleData treats a missing
		// list as empty.
		List<Map<String, Object>> ycRolesList = (List<Map<String, Object>>)params.get("ycRoles");
		List<Map<String, Object>> zdRolesList = (List<Map<String, Object>>)params.get("zdRoles");
		List<Map<String, Object>> bjRolesList = (List<Map<String, Object>>)params.get("bjRoles");
		List<Map<String, Object>> btRolesList = (List<Map<String, Object>>)params.get("btRoles");
		String tableName = null == params.get("tableName") ? "" : params.get("tableName").toString();
		String table = null == params.get("table") ? "" : params.get("table").toString();
		String column = null == params.get("column") ? "" : params.get("column").toString();
		if(com.fenrito.platform.v3.util.StringUtils.isEmpty(table)) {
			result.put("msg", "表名未传入，请确认！");
			return result;
		}else if(com.fenrito.platform.v3.util.StringUtils.isEmpty(column)) {
			result.put("msg", "字段名未传入，请确认！");
			return result;
		}
		Map<String, Object> defaultData = new HashMap<String, Object>();
		defaultData.put("BDBZ", table);
		defaultData.put("BDSM", tableName);
		defaultData.put("BDZD", column);
		// Existing records for this table and column are deleted before the new ones are inserted,
		// so a role left out of all four lists loses its permissions on the column.
		dao.deleteByNameAndColumn(table,column);
		Map<String,Map<String,Object>> rolesData = new HashMap<String,Map<String,Object>>();
		assambleData(rolesData,ycRolesList,"SFYC",defaultData);
		assambleData(rolesData,zdRolesList,"SFZD",defaultData);
		assambleData(rolesData,bjRolesList,"SFBJ",defaultData);
		assambleData(rolesData,btRolesList,"SFBT",defaultData);
		if(CollectionUtils.isNotEmpty(rolesData)) {
			// There is one insert per role: rolesData is keyed by role, so a role named in several
			// lists still yields a single record.
			for(String key : rolesData.keySet()) {
				Map<String, Object> data = rolesData.get(key);
				createBaseInfo(data); 
				dao.insert(data);
			}
		}
		result.put("result", true);
		result.put("msg", "权限已修改！");
		return result;
	}
	
	/**
	 * 按角色汇总权限记录，同一角色的多项权限合并为一条
	 */
	private void assambleData(Map<String,Map<String, Object>> rolesData,List<Map<String, Object>> rolesList,String type, Map<String, Object> defaultData) {
		// Roles with an empty value are skipped. Example: role r1 in both ycRoles and bjRoles
		// gives one record with a new UUID as XH, YHJS r1, the table, description and field from
		// defaultData, and SFYC=1 and SFBJ=1; flags for lists it is not in stay absent.
		if(CollectionUtils.isEmpty(rolesList) || com.fenrito.platform.v3.util.StringUtils.isEmpty(type)) {
			return;
		}
		for(Map<String, Object> role : rolesList) {
			String value = null == role.get("value") ? "" : role.get("value").toString();
			if(com.fenrito.platform.v3.util.StringUtils.isEmpty(value)) {
				continue;
			}
			Map<String, Object> rolesMap = rolesData.get(value);
			if(CollectionUtils.isEmpty(rolesMap)) {
				rolesMap = new HashMap<String, Object>();
				rolesMap.putAll(defaultData);
				rolesMap.put("XH", Toolkit.getUUID());
				rolesMap.put("YHJS", value);
				createBaseInfo(rolesMap);
			}
			rolesMap.put(type,1);
			rolesData.put(value, rolesMap);
		}
	}
}
