/*
 * Caches dynamic-form metadata read from the T_YDZF_DTBD_* tables in one lazily created shared
 * instance, and offers lookups, reloads on a cache miss, seeding of type rows and cascading
 * deletes. reload() runs reloadAllAttribute() and then reloadElement(). The latter fills element
 * children, then elements, then group membership and groups, and membership must come after
 * elements because it resolves each YSBH through elementsMap. Plain lookups only read the maps,
 * while the ...ByReload variants rebuild every cache on a miss. Deletes run on a Connection the
 * caller supplies, leave commit to the caller, and of the caches touch only elementGroupMap.
 */
package com.fenrito.dynamicform.entity;

import com.fenrito.dynamicform.utils.DynamicFormDBUtils;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.dao.FormBeanDAO;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.IDGenerator;
import com.fenrito.platform.v3.util.helper.NamedQueryHelper;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringUtils;

public class ElementFactory {

	/**
	 * Runs every read query and the two group-table deletes; deleteElementById builds its own
	 * JdbcDAO instead.
	 */
	private JdbcDAO dao = new JdbcDAO();
	/**
	 * Used only by the two seeding methods, for their connection and their row inserts.
	 */
	private FormBeanDAO formBeanDao = new DynamicFormDBUtils().getFormBeanDao();
	/**
	 * Built and filled by the first getInstance() call, not at class load, so a database failure
	 * there surfaces as a PlatformException and a later call or reload can still fill the caches.
	 */
	private static ElementFactory instance = null;
	/** 元素类型与元素属性对应关系，key: YSDYLX (元素类型), value : 该元素对应的元素属性 */
	private Map<String, List<ElementAttribute>> elementAttributeMap = new ConcurrentHashMap<>();
	/** 元素属性字典列表，key : 元素属性ID, value : 元素属性字典列表 */
	private Map<String, List<ElementAttributeChild>> elementAttriButeChildMap = new ConcurrentHashMap<>();
	/** key : YSBH (元素编号), value : key : 元素属性类型, value : 元素属性 */
	private Map<String, Map<String, ElementAttributeValue>> elementAttributeValueMap = new ConcurrentHashMap<>();
	/** key : YSBH (元素编号),value : 元素实体 */
	private Map<String, Element> elementsMap = new ConcurrentHashMap<>();
	/** key : YSZBH (元素组编号),value : 元素组实体 */
	private Map<String, ElementGroup> elementGroupMap = new ConcurrentHashMap<>();
	/** key : YSZBH (元素组编号),value : 元素集合 */
	private Map<String, List<Element>> elementGroupElemetsMap = new ConcurrentHashMap<>();
	/** key : YSBH (元素编号),value : 元素字典集合 */
	private Map<String, List<ElementChild>> elementChildMap = new ConcurrentHashMap<>();

	
	
	/**
	 * The whole method is synchronized, so concurrent first callers wait here and only one of them
	 * builds and loads the instance.
	 */
	public static synchronized ElementFactory getInstance() {
		if (null == instance) {
			synchronized (ElementFactory.class) {
				if (null == instance) {
					instance = new ElementFactory();
					try {
						// instance is assigned before reload(), so the catch below can clear it;
						// no other caller can see it in between because they are blocked on the
						// method lock.
						instance.reload();
					} catch (PlatformException e) {
						// a failed first load keeps no empty instance, so the next call loads again
						instance = null;
						throw e;
					}
				}
			}
		}
		return instance;
	}
	
	private void reloadAttriButeChild() throws Exception {
		// A local map shadows the field on purpose, so that only the finished map is published at
		// the end.
		Map<String, List<ElementAttributeChild>> elementAttriButeChildMap = new ConcurrentHashMap<>();
		StringBuilder sqlbuilder = new StringBuilder();
		// ORDER BY PXH means each per-attribute list below ends up in ascending PXH order, because
		// rows are appended as read.
		sqlbuilder.append("SELECT XH,YSSXDYLX,SXZ,XSZ,JXLX,PXH,BZ,MRZ FROM T_YDZF_DTBD_YSSXDYZB ORDER BY  PXH ");
		NamedQueryHelper query = new NamedQueryHelper(sqlbuilder.toString());
		List<DynaBean> elementAttriButeChildList = dao.getListValue(null, query);
		if (CollectionUtils.isNotEmpty(elementAttriButeChildList)) {
			for (DynaBean bean : elementAttriButeChildList) {
				if (null == bean) {
					continue;
				}
				ElementAttributeChild elementAttriButeChild = new ElementAttributeChild(bean);
				// Rows are grouped by getElementAttributeId(); e.g. three rows for attribute A
				// give A -> [r1, r2, r3] in PXH order.
				if (elementAttriButeChildMap.containsKey(elementAttriButeChild.getElementAttributeId())) {
					elementAttriButeChildMap.get(elementAttriButeChild.getElementAttributeId()).add(elementAttriButeChild);
					continue;
				}
				List<ElementAttributeChild> beans = new LinkedList<ElementAttributeChild>();
				beans.add(elementAttriButeChild);
				elementAttriButeChildMap.put(elementAttriButeChild.getElementAttributeId(), beans);
			}
		}
		this.elementAttriButeChildMap = elementAttriButeChildMap;
	}
	
	
	public void reloadAllAttribute() throws Exception  {
		// Runs two other caches first; if either throws, this method stops before the
		// attribute-type map is rebuilt.
		reloadAttriButeChild();
		reloadElementAttributeValue();
		Map<String, List<ElementAttribute>> elementAttributeMap = new ConcurrentHashMap<>();
		StringBuilder buffersql = new StringBuilder();
		// The LEFT JOINs keep every row of the type–attribute link table even when its attribute
		// or type definition is missing, so the selected columns of that side come back null.
		buffersql.append(" SELECT YSLXDYB.YSLXDYMC,YSLXDYB.YSDYLX,YSLXDYB.YSLXDYBH,YSSXDYB.YSSXDYBH,YSSXDYB.ISMUST,YSSXDYB.SXMC,YSSXDYB.YSSXDYLX,YSSXDYB.SXLX,YSSXDYB.PXH,  ")
		 .append("YSSXDYB.ISCOLUMN,YSSXDYB.BZ FROM T_YDZF_DTBD_YSLXSXGXB YSLXSXGXB  ")
		 .append(" LEFT JOIN T_YDZF_DTBD_YSSXDYB YSSXDYB ON YSLXSXGXB.YSSXDYLX = YSSXDYB.YSSXDYLX  ")
		 .append(" LEFT JOIN T_YDZF_DTBD_YSLXDYB YSLXDYB ON YSLXDYB.YSDYLX = YSLXSXGXB.YSDYLX  ");
		buffersql.append(" WHERE 1=1 ORDER BY  YSSXDYB.PXH  ");
		NamedQueryHelper query = new NamedQueryHelper(buffersql.toString());
		List<DynaBean> list = dao.getListValue(null, query);
		if (null != list && !list.isEmpty()) {
			for (DynaBean bean : list) {
				if (null == bean) {
					continue;
				}
				String ysdylx = BeanUtils.getString(bean, "YSDYLX");
				ElementAttribute elementAttribute = ElementAttribute.fetchElementAttribute(bean);
				// Groups attributes by element type YSDYLX; with ConcurrentHashMap a null key
				// makes containsKey throw NullPointerException, which reload() turns into a
				// PlatformException.
				if (elementAttributeMap.containsKey(ysdylx)) {
					elementAttributeMap.get(ysdylx).add(elementAttribute);
				} else {
					List<ElementAttribute> elementAttributeList = new LinkedList<ElementAttribute>();
					elementAttributeList.add(elementAttribute);
					elementAttributeMap.put(ysdylx, elementAttributeList);
				}
			}
		}
		this.elementAttributeMap = elementAttributeMap;
	}

	/**
	 * Goes through the shared instance rather than this, and returns ids in the order of
	 * group.getElements(), skipping null entries; an unknown group id gives an empty list, never
	 * null.
	 */
	public List<String> getGroupElementIds(String groupId) {
		List<String> list = new LinkedList<String>();
		ElementGroup group = ElementFactory.getInstance().getElementGroup(groupId);
		 if (null != group) {
			List<Element> listElements = group.getElements();
			if(null != listElements && !listElements.isEmpty())
			for (Element e : listElements) {
				if(null == e)
					continue;
				list.add(e.getElementId());
			}
		}
		return list;
	}
	private void reloadElement() throws Exception {
		// The new element map is built before any groups, but reloadElementChild() runs first so
		// child lists are refreshed even if the element query then fails.
		Map<String, Element> elementsMap = new ConcurrentHashMap<>();
		reloadElementChild();
		StringBuilder sqlbuilder = new StringBuilder();
		// There is no ORDER BY, so when YSBH repeats, which row is kept by the first-wins check
		// below depends on the order the database returns.
		sqlbuilder.append( "SELECT YSBH,YSLXDYBH,SFZSBB,CJR,CJSJ,XGR,XGSJ,BBH,BBXH,PXH,YSLX,SFZXBB FROM T_YDZF_DTBD_YSB ");
		NamedQueryHelper query = new NamedQueryHelper(sqlbuilder.toString());
		
		List<DynaBean> elementList = dao.getListValue(null, query);
		if (null != elementList && !elementList.isEmpty()) {
			for (DynaBean bean : elementList) {
				if (null == bean) {
					continue;
				}
				Element element = new Element(bean);
				// First row wins for a repeated element id; later duplicates are dropped.
				if (!elementsMap.containsKey(element.getElementId())) {
					elementsMap.put(element.getElementId(), element);
				}
			}
		}
		// Must be published before reloadElementGroup(), since reloadElementGroupElements() looks
		// each YSBH up in this.elementsMap.
		this.elementsMap = elementsMap;
		reloadElementGroup();
	}

	private void reloadElementGroup() throws Exception {
		// Membership is rebuilt before the group rows, so a failure here leaves elementGroupMap
		// unchanged.
		reloadElementGroupElements();
		Map<String, ElementGroup> elementGroupMap = new ConcurrentHashMap<>();
		StringBuilder sqlbuilder = new StringBuilder();
		sqlbuilder.append( "SELECT YSZBH,YSZMC,YSZLX,BBXH,SFZSBB,SFDTKZ,KZTABLE,LX,SFZXBB,CJR,CJSJ,ORGID,ZWSZM,PXH,ZJZD,WJZD FROM T_YDZF_DTBD_YSZB ");
		
		NamedQueryHelper query = new NamedQueryHelper(sqlbuilder.toString());
		List<DynaBean> elementgroupList = dao.getListValue(null, query);

		if (null != elementgroupList && !elementgroupList.isEmpty()) {
			for (DynaBean bean : elementgroupList) {
				if (null == bean) {
					continue;
				}
				ElementGroup element = new ElementGroup(bean);
				// First row wins for a repeated group id, keyed by ElementGroup.getElementId().
				if (!elementGroupMap.containsKey(element.getElementId())) {
					elementGroupMap.put(element.getElementId(), element);
				}
			}
		}
		this.elementGroupMap = elementGroupMap;
	}
	
	private void reloadElementGroupElements() throws Exception {
		Map<String, List<Element>> elementGroupElemetsMap = new ConcurrentHashMap<>();
		// Ordered by PXH, so each group's element list follows PXH.
		NamedQueryHelper query = new NamedQueryHelper("SELECT ZBBH,YSZBH,YSBH,PXH,YSXZBH,YSXZMC FROM T_YDZF_DTBD_YSZZB ORDER BY PXH");
		List<DynaBean> groupList = dao.getListValue(null, query);
		if (null != groupList && !groupList.isEmpty()) {
			for (DynaBean bean : groupList) {
				if (null == bean) {
					continue;
				}
				String groupId = BeanUtils.getString(bean, "YSZBH");
				String elementId = BeanUtils.getString(bean, "YSBH");
				// Membership rows whose YSBH is not in the freshly loaded element map are skipped,
				// so a group list can be shorter than its rows in T_YDZF_DTBD_YSZZB.
				Element element = elementsMap.get(elementId);
				if (null == element) {
					continue;
				}
				if (elementGroupElemetsMap.containsKey(groupId)) {
					// The same cached Element object is shared by every group that lists it and by
					// elementsMap.
					elementGroupElemetsMap.get(groupId).add(element);
				} else {
					List<Element> elementGroupElementsList = new LinkedList<Element>();
					elementGroupElementsList.add(element);
					elementGroupElemetsMap.put(groupId, elementGroupElementsList);
				}
			}
		}
		this.elementGroupElemetsMap = elementGroupElemetsMap;
	}
	
	

	private void reloadElementChild() throws Exception {
		Map<String, List<ElementChild>> elementChildMap = new ConcurrentHashMap<>();
		StringBuilder sqlbuilder = new StringBuilder();
		sqlbuilder.append("SELECT XH,YSBH,DM,DMNR,MRZ,SFKZ,KZNR,PXH,SFYC FROM T_YDZF_DTBD_YSBZB WHERE 1=1  ORDER BY PXH ");
		NamedQueryHelper query = new NamedQueryHelper(sqlbuilder.toString());
		List<DynaBean> elementChildList = dao.getListValue(null, query);

		if (null != elementChildList && !elementChildList.isEmpty()) {
			for (DynaBean bean : elementChildList) {
				if (null == bean) {
					continue;
				}
				ElementChild elementChild = new ElementChild(bean);
				if (elementChildMap.containsKey(elementChild.getElementId())) {
					elementChildMap.get(elementChild.getElementId()).add(elementChild);
				} else {
					// ArrayList here, unlike the LinkedList used for the other grouped caches;
					// entries stay in PXH order.
					List<ElementChild> beans = new ArrayList<ElementChild>();
					beans.add(elementChild);
					elementChildMap.put(elementChild.getElementId(), beans);
				}
			}
		}
		this.elementChildMap = elementChildMap;
	}
	/**
	 * Unlike the other loaders, this one adds into the live elementAttributeValueMap instead of
	 * filling a new map and swapping it in.
	 */
	public void reloadElementAttributeValue() throws Exception {
		StringBuilder sqlbuilder = new StringBuilder();
		sqlbuilder.append(" SELECT YSZ.XH,YSZ.YSSXDYBH,YSZ.SXZ,YSZ.YSBH,YSZ.YSSXDYLX,YS.ISCOLUMN FROM T_YDZF_DTBD_YSSXCZB YSZ INNER JOIN T_YDZF_DTBD_YSSXDYB YS ON YSZ.YSSXDYLX = YS.YSSXDYLX   ");
		
		NamedQueryHelper query = new NamedQueryHelper(sqlbuilder.toString());
		List<DynaBean> elementAttributeValuelist = dao.getListValue(null, query);
		if (null != elementAttributeValuelist && !elementAttributeValuelist.isEmpty()) {
			for (DynaBean bean : elementAttributeValuelist) {
				if (null == bean) {
					continue;
				}
				ElementAttributeValue elementAttributeValue = new ElementAttributeValue(bean);
				if (elementAttributeValueMap.containsKey(elementAttributeValue.getElementId())) {
					// Inner map is keyed by attribute data type, so for one element a later row
					// with the same type replaces the earlier one; with no ORDER BY, which row
					// survives depends on database row order.
					elementAttributeValueMap.get(elementAttributeValue.getElementId()).put(elementAttributeValue.getAttributeDataType(), elementAttributeValue);
				} else {
					Map<String, ElementAttributeValue> map = new ConcurrentHashMap<String, ElementAttributeValue>();
					map.put(elementAttributeValue.getAttributeDataType(), elementAttributeValue);
					elementAttributeValueMap.put(elementAttributeValue.getElementId(), map);
				}
			}
		}
	}
	
	/**
	 * Inserts one T_YDZF_DTBD_YSLXDYB row per ElementType.elementMap key with a fresh generated
	 * id, inside one transaction committed after the last insert; it reads nothing back and leaves
	 * every cache as it is.
	 */
	public void reloadElementType() throws Exception {
		Map<String, String> beanMap = new HashMap<>();
		Connection conn = formBeanDao.getConnection();
		try {
			int i = 0;
			conn.setAutoCommit(false);
			Set<String> keySets = ElementType.elementMap.keySet();
			for (String key : keySets) {
				// valueOf throws IllegalArgumentException when a key is not the name of an
				// ElementType constant, which aborts the loop before commit.
				ElementType c = ElementType.valueOf(key);
				i++;
				// The same beanMap is reused, and each pass overwrites all four keys, so no value
				// leaks from the previous row.
				beanMap.put("YSLXDYBH",IDGenerator.getInstance().generate());
				beanMap.put("YSLXDYMC", c.getName());
				beanMap.put("YSDYLX", c.getEtype().trim());
				// PXH numbers 1, 2, 3, … in key-set iteration order; e.g. the third key iterated
				// gets PXH "3".
				beanMap.put("PXH", Integer.toString(i));
				formBeanDao.save(conn, "T_YDZF_DTBD_YSLXDYB", beanMap);
			}
			conn.commit();
		} catch (Exception e) {
			throw e;
		} finally {
			CloseUtils.close(conn);
		}
		
	}
	
	
	/**
	 * Same pattern as reloadElementType, but writes one T_YDZF_DTBD_YSSXDYB attribute-definition
	 * row per AttributeEnum.attributeMap key.
	 */
	public void reloadAttributeEnum() throws Exception {
		Map<String, String> beanMap = new HashMap<>();
		Connection conn = formBeanDao.getConnection();
		try {
			int i = 0;
			conn.setAutoCommit(false);
			Set<String> keySets = AttributeEnum.attributeMap.keySet();
			for (String key : keySets) {
				AttributeEnum c = AttributeEnum.valueOf(key);
				i++;
				beanMap.put("YSSXDYBH",IDGenerator.getInstance().generate());
				beanMap.put("SXMC", c.getName());
				beanMap.put("SXLX", c.getEtype());
				// toString() of getEnumType() is stored as YSSXDYLX, the column the attribute
				// queries above join on.
				beanMap.put("YSSXDYLX",c.getEnumType().toString());
				beanMap.put("PXH", Integer.toString(i));
				formBeanDao.save(conn, "T_YDZF_DTBD_YSSXDYB", beanMap);
			}
			conn.commit();
		} catch (Exception e) {
			throw e;
		} finally {
			CloseUtils.close(conn);
		}
		
	}
	
	
	
	/**
	 * Full cache rebuild. Each cache is filled aside and then put in place, so readers never see
	 * it half filled. Any failure is logged with its message only and rethrown as a
	 * PlatformException; caches not yet rebuilt keep their earlier content.
	 */
	public synchronized void reload() {
		try {
			reloadAllAttribute();
			reloadElement();
		} catch (Exception e) {
			LoggerUtil.error(getClass(), e.getMessage());
			throw new PlatformException("元素工厂加载缓存失败");
		}
	}

	/**
	 * With the ConcurrentHashMap built by reload(), a null id throws NullPointerException from
	 * containsKey instead of returning null.
	 */
	public Element getElement(String elementId) {
		if (!elementsMap.containsKey(elementId)) {
			return null;
		}
		return elementsMap.get(elementId);
	}
	
	/**
	 * Each miss triggers a full reload of every cache, and null is still returned if the database
	 * has no such element either.
	 */
	public Element getElementByReload(String elementId) {
		if (!elementsMap.containsKey(elementId)) {
			reload();
		}
		return elementsMap.get(elementId);
	}
	
	/**
	 * Same miss-then-reload behaviour as getElementByReload, applied to groups.
	 */
	public ElementGroup getElementGroupByReload(String groupId) {
		if (!elementGroupMap.containsKey(groupId)) {
			 reload();
		} 
		return elementGroupMap.get(groupId);
	}
	
	  
	public ElementGroup getElementGroup(String groupId) {
		if (!elementGroupMap.containsKey(groupId)) {
			return null;
		} 
		return elementGroupMap.get(groupId);
	}

	/**
	 * Binds the group id to the template table's YSBH column; true when at least one template row
	 * matches, and false without any query for a null or empty id.
	 */
	public boolean isExitsForm(String groupId) {
		boolean flag = false;
		if (StringUtils.isNotEmpty(groupId)) {
			String sql = "SELECT MBBH FROM T_YDZF_DTBD_MBZB WHERE YSBH=#YSBH#";
			NamedQueryHelper query = new NamedQueryHelper(sql);
			query.bindParameter("YSBH", Types.VARCHAR, groupId);
			List<DynaBean> beans = dao.getListValue(null, query);
			if (null != beans && !beans.isEmpty()) {
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * Deletes the element row, its child rows and its attribute-value rows on the caller's
	 * connection, and returns the sum of affected rows; e.g. 1 + 3 + 2 = 6. No cache is updated.
	 */
	public int deleteElementById(Connection conn,  String ysbh) throws Exception {
		String deleteElementsql = "DELETE FROM T_YDZF_DTBD_YSB WHERE YSBH=#YSBH# ";
		String deleteElementChildsql = "DELETE FROM T_YDZF_DTBD_YSBZB WHERE YSBH=#YSBH# ";
		String deleteElementAttributeSql = "DELETE  FROM T_YDZF_DTBD_YSSXCZB WHERE  YSBH=#YSBH# ";
		JdbcDAO dao = new JdbcDAO();
		
		NamedQueryHelper querydeleteElementsql = new NamedQueryHelper(deleteElementsql);
		querydeleteElementsql.bindParameter("YSBH", Types.VARCHAR, ysbh);
		
		NamedQueryHelper querydeleteElementChildsql = new NamedQueryHelper(deleteElementChildsql);
		querydeleteElementChildsql.bindParameter("YSBH", Types.VARCHAR, ysbh);
		
		NamedQueryHelper querydeleteElementAttributeSql = new NamedQueryHelper(deleteElementAttributeSql);
		querydeleteElementAttributeSql.bindParameter("YSBH", Types.VARCHAR, ysbh);
		int i = 0 ;
		try {
			
			// The three deletes run in this order on one connection; if a later one fails, the
			// earlier ones are still pending on conn for the caller to commit or roll back.
			i += dao.executeSQL(conn, querydeleteElementsql);
			
		    i +=dao.executeSQL(conn, querydeleteElementChildsql);
			
			i +=dao.executeSQL(conn, querydeleteElementAttributeSql);
			
			return i;
		} catch (Exception e) {
			i = 0 ;
			LoggerUtil.error(getClass(), e.getMessage());
			// The cause is only logged by message; callers receive just this PlatformException.
			throw new PlatformException("删除元素对应的数据信息错误......");
		}
	}
	
	
	/**
	 * Acts only when the group is in the cached group map; an uncached group returns 0 and deletes
	 * nothing, even if it exists in the database.
	 */
	public int deleteElementGroupByGroupId(Connection conn,  String groupId) throws Exception {
		int result = 0;
		boolean isExits = ElementFactory.getInstance().getGroupElementMap().containsKey(groupId);
		if(isExits) {
			String deleteElementSql = "DELETE FROM T_YDZF_DTBD_YSZZB WHERE  YSZBH=#YSZBH# ";
			String deleteElementGroupSql = "DELETE FROM T_YDZF_DTBD_YSZB WHERE YSZBH=#YSZBH# ";
			NamedQueryHelper deleteElementSqlHelper = new NamedQueryHelper(deleteElementSql);
			deleteElementSqlHelper.bindParameter("YSZBH", Types.VARCHAR, groupId);
			NamedQueryHelper deleteElementGroupSqlHelper = new NamedQueryHelper(deleteElementGroupSql);
			deleteElementGroupSqlHelper.bindParameter("YSZBH", Types.VARCHAR, groupId);
			try {
				List<String> lists = ElementFactory.getInstance().getGroupElementIds(groupId);
				if(null != lists && !lists.isEmpty()) {
					// The group id itself is also passed to deleteElementById, but only when the
					// group has at least one member element.
					lists.add(groupId);
					for(String id : lists) {
						if(StringUtils.isNotEmpty(id)) {
							// Row counts from these element deletes are not added to result.
							ElementFactory.getInstance().deleteElementById(conn,id);
						}
					}
				}
				 // result counts only membership rows plus group rows; e.g. 3 membership rows and
				 // 1 group row give 4.
				 result += dao.executeSQL(conn, deleteElementSqlHelper);
				 result += dao.executeSQL(conn, deleteElementGroupSqlHelper);
				 // Only the group entry is evicted; elementsMap and elementGroupElemetsMap keep
				 // the deleted elements until the next reload.
				 elementGroupMap.remove(groupId);
			} catch (Exception e) {
				LoggerUtil.error(getClass(), e.getMessage());
				throw new PlatformException("元素组删除失败......");
			}
		}
		 return result;
	}
	
	/**
	 * Returns the live cache map itself, so changes made by callers show up in lookups until the
	 * next reload replaces it; the other map getters behave the same way.
	 */
	public Map<String, List<ElementAttributeChild>> getElementAttriButeChildMap() {
		return elementAttriButeChildMap;
	}

	/**
	 * Replaces the cache map until the next reload puts a newly filled map in its place. The
	 * other setters behave the same way.
	 */
	public void setElementAttriButeChildMap(Map<String, List<ElementAttributeChild>> elementAttriButeChildMap) {
		this.elementAttriButeChildMap = elementAttriButeChildMap;
	}


	public Map<String, List<ElementAttribute>> getElementAttributeMap() {
		return elementAttributeMap;
	}


	public void setElementAttributeMap(Map<String, List<ElementAttribute>> elementAttributeMap) {
		this.elementAttributeMap = elementAttributeMap;
	}

	public Map<String, List<ElementChild>> getElementChildMap() {
		return elementChildMap;
	}

	public void setElementChildMap(Map<String, List<ElementChild>> elementChildMap) {
		this.elementChildMap = elementChildMap;
	}

	public Map<String, Element> getElementsMap() {
		return elementsMap;
	}

	public void setElementsMap(Map<String, Element> elementsMap) {
		this.elementsMap = elementsMap;
	}

	public FormBeanDAO getFormBeanDao() {
		return formBeanDao;
	}

	public void setFormBeanDao(FormBeanDAO formBeanDao) {
		this.formBeanDao = formBeanDao;
	}

	public Map<String, ElementGroup> getGroupElementMap() {
		return elementGroupMap;
	}

	public void setGroupElementMap(Map<String, ElementGroup> elementGroupMaps) {
		this.elementGroupMap = elementGroupMaps;
	}

	public Map<String, Map<String, ElementAttributeValue>> getElementAttributeValueMap() {
		return elementAttributeValueMap;
	}

	public Map<String, List<Element>> getElementGroupElemetsMap() {
		return elementGroupElemetsMap;
	}

	public void setElementGroupElemetsMap(Map<String, List<Element>> elementGroupElemetsMap) {
		this.elementGroupElemetsMap = elementGroupElemetsMap;
	}

	public void setElementAttributeValueMap(Map<String, Map<String, ElementAttributeValue>> elementAttributeValueMap) {
		this.elementAttributeValueMap = elementAttributeValueMap;
	}
	
	
}
