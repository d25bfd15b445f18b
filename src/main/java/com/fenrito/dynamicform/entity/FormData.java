/*
 * Loads one saved dynamic-form record and can delete it again. The constructor splits the id, then
 * load() clears cached state, looks up the Form for mbbh through FormFactory, reads the main-table
 * row by recorderid, walks the form's groups to fetch rows from each extended group table, and
 * finally reads the stored JSON and rwbh from T_YDZF_DTBD_SXJCJG. Each form table it reads is
 * appended to tableLists, and the deleteFormData methods walk that list, so deletion reaches only
 * tables a prior load recorded.
 */
package com.fenrito.dynamicform.entity;

import com.fenrito.dynamicform.utils.DynamicFormDBUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.helper.NamedQueryHelper;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.lang.StringUtils;

public class FormData {

	/**
	 * ID
	 */
	private String id;
	/**
	 * 模版编号
	 */
	private String mbbh;

	/**
	 * 任务编号
	 */
	private String rwbh;

	/**
	 * 对应数据库信息 记录编号
	 */
	private String recorderid;

	/**
	 * 记录类型
	 */
	private String recodeType;

	/**
	 * 表单
	 */
	private Form form;

	/**
	 * 表单主表库里对应主数据
	 */
	private DynaBean recordBean;

    /**
     * 表单的子表信息
     */
	private Map<String,List<DynaBean>> childBeanMap = new HashMap<String,List<DynaBean>>();

	/**
	 * 表单关联的数据库表名
	 */
	  private List<String> tableLists = new LinkedList<String>();

	/**
	 * 是否有数据
	 */
	private boolean hasData;

	/**
	 * 表单数据的json
	 */
	private String formDataStr;

	public List<String> getTableLists() {
		return tableLists;
	}
	public void setTableLists(List<String> tableLists) {
		this.tableLists = tableLists;
	}
	/**
	 * Returns the same field as getRecodeBean; it stays null until a load finds a main-table row.
	 */
	public DynaBean getRecordData(){
	   return  recordBean;
	}
	public FormData() {

	}

	/**
	 * Example: id R001@M01 gives recorderid R001 and mbbh M01; only the first @ splits, so a@b@c
	 * gives mbbh b@c. An id with no @, or one starting with @, becomes recorderid whole and leaves
	 * mbbh null, so no form is found. A null id throws before load runs.
	 */
	public FormData(String id) {
		this.id = id;
		if (id.indexOf("@") > 0) {
			String recorderid = id.substring(0, id.indexOf("@"));
			String mbbh = id
					.substring(id.indexOf("@") + 1, id.length());
			this.recorderid = recorderid;
			this.mbbh = mbbh;
		} else {
			this.recorderid = id;
		}
		load();
	}

	public void load() {
           loadData();
	}

	/**
	 * Clearing childBeanMap, recordBean and tableLists first makes load() repeatable; otherwise a
	 * second load would list the same tables again and keep stale child rows.
	 */
	private void loadData() {
		//清除数据
		childBeanMap.clear();
		recordBean=null;
		tableLists.clear();
		Form form = null;
		try {

			if (StringUtils.isNotEmpty(mbbh))
				form = FormFactory.getInstance().getForm(mbbh);
		} catch (Exception e) {
			// A failed lookup is only logged; the local form stays null and the record is treated
			// as having no data.
			LoggerUtil.error(getClass(), "数据缓存加载失败",
							new Object[] { e
									.getMessage() });
		}
		// hasData reports only whether a form definition was found, not whether any row exists for
		// recorderid.
		if (null != form) {
			setHasData(true);
			setForm(form);
		} else {
			setHasData(false);
		}
	    // Runs even without a form: reloadBeanData then does nothing, while loadFormDataStr still
	    // queries by id.
	    reloadBeanData();
	    loadFormDataStr();
	}

	/*
	 * 查询记录保存的表单数据json及任务编号
	 */
	private void loadFormDataStr() {
		// Keyed by the full id, including any @ part, not by recorderid; with no matching row
		// formDataStr and rwbh keep their earlier values.
		NamedQueryHelper query = new NamedQueryHelper("SELECT FORMDATA, JCJLXH FROM T_YDZF_DTBD_SXJCJG WHERE XH = #XH#");
		query.bindParameter("XH", Types.VARCHAR, id);
		DynaBean bean = new DynamicFormDBUtils().getJdbcdao().getSingleRow(null, query);
		if (bean != null) {
			setFormDataStr(BeanUtils.getString(bean, "FORMDATA"));
			setRwbh(BeanUtils.getString(bean, "JCJLXH"));
		}
	}

	/**
	 * Works inside the caller's transaction: conn is neither committed nor closed here. The result
	 * sums the record-table delete and the rows deleted from each tableLists entry, so a prior
	 * load must fill tableLists. Any exception rolls back conn and yields 0.
	 */
	public int deleteFormData(Connection conn) {
		int i = 0;
		JdbcDAO dao=new JdbcDAO();
		NamedQueryHelper helper = new NamedQueryHelper("DELETE FROM T_YDZF_DTBD_SXJCJG WHERE XH = #XH#");
		helper.bindParameter("XH", Types.VARCHAR, id);
		try {
			i = dao.executeSQL(null, helper);
			if(null!=tableLists && !tableLists.isEmpty()){
				for (String s : tableLists) {
					if(null==s)
						continue;
					i +=deleteBean(conn, s,recorderid);
				}
			}
		} catch (Exception e) {
			i=0;
			JdbcDAO.rollback(conn);
			LoggerUtil.error(this.getClass(),e.getMessage());
		}
		return i;
	}
	/**
	 * Same deletions, but on a connection taken from form, so form must be set; auto-commit is
	 * turned off, one commit follows all deletes, and the connection is always closed.
	 */
	public int deleteFormData() {
		int i = 0;
		JdbcDAO dao=new JdbcDAO();
		NamedQueryHelper helper = new NamedQueryHelper("DELETE FROM T_YDZF_DTBD_SXJCJG WHERE XH = #XH#");
		helper.bindParameter("XH", Types.VARCHAR, id);
		Connection conn = form.getConnection();
		try {
			conn.setAutoCommit(false);
			i = dao.executeSQL(null, helper);
			if(null!=tableLists && !tableLists.isEmpty()){
				for (String s : tableLists) {
					if(null==s)
						continue;
					i +=deleteBean(conn, s,recorderid);
				}
			}
			conn.commit();
		} catch (Exception e) {
			i=0;
			JdbcDAO.rollback(conn);
			LoggerUtil.error(this.getClass(),e.getMessage());
		}finally {
			CloseUtils.close(conn);
		}
		return i;
	}
	/**
	 *
	 * 根据记录编号从数据库查询主表的数据
	 */
	public void reloadBeanData(){
		Connection conn = null;
		try {
			// This connection serves only the table-existence check; queryBean opens and closes
			// its own.
			if (form != null) {
				conn = form.getConnection();
			}
			if (null != form && StringUtils.isNotEmpty(form.getFormTable())
					&&FormFactory.getInstance().isExistTable(form.getFormTable(),form,conn) ) {
				// The main table is listed only after it is confirmed to exist.
				tableLists.add(form.getFormTable());
				List<DynaBean> beans = queryBean(form.getFormTable(), form.getFormTablePrimaryKey(), recorderid);
				if(null!=beans && !beans.isEmpty()){
					// Only the first matching row is kept; recordBean stays null when none match.
					recordBean=beans.get(0);
				}
				// Child groups load only after the main table passes the check, so a form whose
				// main table is missing gets no child data.
				reloadChildBeanData();
			}
		}catch (Exception e){
			LoggerUtil.error(getClass(), "加载数据异常", e);
		}finally {
			CloseUtils.close(conn);
		}

	}

	/**
	 * 返回表单的json
	 * @return
	 */
	public String getFormDataStr() {
		return formDataStr;
	}
	/**
	 * 设置表单的json
	 */
	public void setFormDataStr(String formDataStr) {
		this.formDataStr = formDataStr;
	}

	/**
	 *
	 * 根据外键和表名加载数据
	 *
	 * @param table
	 * @param foreignerKey
	 * @param foreingerValue
	 */

	public List<DynaBean> queryBean(String table, String foreignerKey,
							String foreingerValue) {
		// Returns copies of the matching rows with upper-cased property names, e.g. column xh
		// becomes XH, so callers read columns by upper-case name. The value is bound as VARCHAR.
		// On any exception the rows copied so far are returned; the list is never null.
		Connection conn = null;
		StringBuffer buffersql = new StringBuffer();
		List<DynaBean> datas = null;
		List<DynaBean> results = new ArrayList<DynaBean>();
		buffersql.append("SELECT * FROM " + table + " WHERE "
				+ foreignerKey + "=#" + foreignerKey + "#");
		NamedQueryHelper query = new NamedQueryHelper(
				buffersql.toString());
		try {
			conn = form.getConnection();
			query.bindParameter(foreignerKey, Types.VARCHAR, foreingerValue);
			datas = new DynamicFormDBUtils().getJdbcdao().getListValue(conn, query);
			for (DynaBean bean : datas) {
				if (bean != null) {
					DynaProperty[] properties = bean.getDynaClass()
							.getDynaProperties();
					if (properties != null)
					{
						DynaProperty[] newProperties = new DynaProperty[properties.length];
						for (int i = 0; i < properties.length; i++) {
							DynaProperty propertie = properties[i];
							DynaProperty newPropertie = new DynaProperty(
									propertie.getName().toUpperCase(),
									propertie.getType(), propertie.getContentType());
							newProperties[i] = newPropertie;
						}
						BasicDynaClass dynaClass = new BasicDynaClass("data",
								BasicDynaBean.class, newProperties);
						DynaBean data = dynaClass.newInstance();
						for(DynaProperty property:properties){
							data.set(property.getName().toUpperCase(), bean.get(property.getName()));
						}
						results.add(data);
					}
				}
			}
		} catch (Exception e) {
			LoggerUtil.error(getClass(),
					"动态变动查询数据异常", e);
			return results;
		} finally {
			CloseUtils.close(conn);
		}
		return results;
	}
	
	/*
	 * 查询记录的BWBH
	 */
	public String queryBwbh() {
		// Returns an empty string both when no row has this id and when the query fails.
		String bwbh = "";	
		StringBuffer buffersql = new StringBuffer();
		buffersql.append("SELECT BWBH FROM T_YDZF_DTBD_SXJCJG WHERE XH = #XH#");
		NamedQueryHelper query = new NamedQueryHelper(buffersql.toString());
		query.bindParameter("XH", Types.VARCHAR, id);
		try {
			DynaBean bean = new DynamicFormDBUtils().getJdbcdao()
					.getSingleRow(null, query);
			if (bean != null) {
				
				bwbh = BeanUtils.getString(bean, "BWBH");
					
			}
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "动态变动查询数据异常", e);			
		}
		return bwbh;
	}


	/**
	 * Uses the child-table foreign key form registers for table when there is one, otherwise the
	 * form's primary key, and deletes every row whose key column equals recodeId; for a foreign
	 * key FK the statement reads DELETE FROM table WHERE FK=#FK#. Returns the affected-row count
	 * on conn.
	 */
	public int deleteBean(Connection conn,String table, String recodeId) {
		StringBuffer buffersql = new StringBuffer();
		String primaryKey = form.getFormTablePrimaryKey();
		String foreignerKey=form.getChildTableForeignKey(table);
		if(StringUtils.isNotEmpty(foreignerKey)){
			primaryKey = form.getChildTableForeignKey(table);
		}
		buffersql.append("DELETE ").append(" FROM ").append(table)
				.append("  WHERE ").append(primaryKey).append("=#")
				.append(primaryKey).append("#");
		NamedQueryHelper helper = new NamedQueryHelper(buffersql.toString());
		helper.bindParameter(primaryKey, Types.VARCHAR, recodeId);
		return new DynamicFormDBUtils().getJdbcdao().executeSQL(conn, helper);
	}
	/**
	 * 获取子表及手工编写的Groupd 中的数据
	 */
	public void reloadChildBeanData(){
		// Only top-level GROUP_ELEMENT entries are visited. Groups with an extend table load
		// directly; plain groups are searched recursively for nested extended groups. Both paths
		// pass type dynagroup.
		if(null!=form && StringUtils.isNotEmpty(form.getFormTable())){
			List<Element> elements = form.getElements();
			if(null!=elements && !elements.isEmpty()){
				ElementGroup group;
				for(Element element:elements){
					if(null==element || null==element.getElementType()){
						continue;
					}
					if(element.getElementType().equals(ElementType.GROUP_ELEMENT)){
						group = ElementFactory.getInstance().getElementGroup(
								element.getElementId());
						if(null==group){
							continue;
						}
						if(group.isExtend() && StringUtils.isNotEmpty(group.getExtendTable())){
                            //加载并关联动态表单组
							reloadDynaGroupElementBeanData(group,"dynagroup");
							continue;
						}
						//取出组中的所有子元素
						reloadGroupElementBeanData(group,"dynagroup");
					}
				}
			}
		}
	}

	/**
	 * 获取手工编写的Group 中的数据
	 * @param group
	 */
	public void reloadGroupElementBeanData(ElementGroup group,String type){
		// Loads each extended nested group and searches each plain nested group the same way, so
		// extended groups at any depth are found; type passes through unchanged.
		if(null==group || BeanUtils.emptyCollection(group.getElements())){
			return;
		}
		List<Element> elements = group.getElements();
		for(Element e:elements){
			if(null==e || !e.getElementType().equals(ElementType.GROUP_ELEMENT)){
				continue;
			}
			ElementGroup dynaGroup = ElementFactory.getInstance().getElementGroup(
					e.getElementId());
			if(dynaGroup.isExtend() && StringUtils.isNotEmpty(dynaGroup.getExtendTable())){
				//加载并关联动态表单组
				reloadDynaGroupElementBeanData(dynaGroup,type);
				continue;
			}
			reloadGroupElementBeanData(dynaGroup,type);
		}
	}

	/**
	 * 获取动态表中的数据
	 * 放到 map 和 List 中
	 * @param group
	 */
	public void reloadDynaGroupElementBeanData(ElementGroup group,String type){
		// Queries the group's extend table where its foreign key equals recorderid and files the
		// rows under the group's element id. With type dynagroup the list is also stored under
		// recorderid, so the last top-level group loaded holds that key. Each call appends the
		// table to tableLists, so a table shared by two groups is listed twice.
		if(null== group || !group.isExtend()|| StringUtils.isEmpty(group.getExtendTable())){
			return;
		}
		List<DynaBean> beans = queryBean(group.getExtendTable(),
				group.getForeignKey(),recorderid);
		if("dynagroup".equals(type)){
			childBeanMap.put(recorderid, beans);
		}
		tableLists.add(group.getExtendTable());
		childBeanMap.put(group.getElementId(), beans);
		// For nested groups each row with an XH entry is also filed under that value: rows with XH
		// A, A and B give key A with two rows and key B with one.
		if(null!=beans && !beans.isEmpty() && StringUtils.isNotEmpty(type) && type.equals("dynagroupChild")){
            for(DynaBean bean:beans){
				Map<String,String> mapbean = BeanUtils.convertDynaBeanToMap(bean);
				if(mapbean.containsKey("XH")){
					String xh = mapbean.get("XH");
					if(!childBeanMap.containsKey(xh)){
						List<DynaBean> listbeans = new LinkedList<DynaBean>();
						listbeans.add(bean);
						childBeanMap.put(xh,listbeans);
					} else{
						childBeanMap.get(xh).add(bean);
					}
				}
			}
		}

		// Nested groups are always loaded with type dynagroupChild, whatever type this call
		// received.
		if(!BeanUtils.emptyCollection(group.getElements())){
			for(Element e:group.getElements()){
				if(null==e || !e.getElementType().equals(ElementType.GROUP_ELEMENT)){
					continue;
				}
				ElementGroup elementGroup = ElementFactory.getInstance().getElementGroup(
						e.getElementId());
				if(elementGroup.isExtend() && StringUtils.isNotEmpty(elementGroup.getExtendTable())){
					//加载并关联动态表单组
					reloadDynaGroupElementBeanData(elementGroup,"dynagroupChild");
					continue;
				}
				reloadGroupElementBeanData(elementGroup,"dynagroupChild");
			}
		}
	}

	public String getId() {
		return id;
	}

	public Map<String, List<DynaBean>> getChildBeanMap() {
		return childBeanMap;
	}

	public void setChildBeanMap(Map<String, List<DynaBean>> childBeanMap) {
		this.childBeanMap = childBeanMap;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRwbh() {
		return rwbh;
	}

	public void setRwbh(String rwbh) {
		this.rwbh = rwbh;
	}

	public boolean isHasData() {
		return hasData;
	}

	public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}

	public String getRecodeType() {
		return recodeType;
	}

	public void setRecodeType(String recodeType) {
		this.recodeType = recodeType;
	}

	public Form getForm() {
		return form;
	}

	public void setForm(Form form) {
		this.form = form;
	}

	public DynaBean getRecodeBean() {
		return recordBean;
	}

	public void setRecodeBean(DynaBean recodeBean) {
		this.recordBean = recodeBean;
	}

	public String getMbbh() {
		return mbbh;
	}

	public void setMbbh(String mbbh) {
		this.mbbh = mbbh;
	}

	public String getRecorderid() {
		return recorderid;
	}

	public void setRecorderid(String recorderid) {
		this.recorderid = recorderid;
	}




}
