/*
 * Holds one dynamic form definition read from a DynaBean row and answers questions about the
 * tables behind it. The constructor calls fetchForm, which copies each column into a field and
 * turns the CZAN button value into FormAttributeChild entries through the FormFactory singleton's
 * attribute map. Elements are attached later through setElements. The table helpers then walk
 * those elements, resolve group elements through ElementFactory and recurse into nested extended
 * groups to collect the main table, the child tables and their keys. Copy, delete and connection
 * lookup hand off to FormFactory and DataSourceHelper, keyed by the form id and the data source
 * name.
 */
package com.fenrito.dynamicform.entity;

import com.fenrito.platform.common.framext.mybatits.DataSourceHelper;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringUtils;

public class Form {

	private String formId;

	private String formName;
	
	private String formTitle;
	
	private String dataSource;

	private String type;

	/**
	 * menuLevel and parentBbxh are not read by fetchForm, so they stay null unless a caller sets
	 * them.
	 */
	private String menuLevel;

	private String parentBbxh;

	private String dyanCode;

	private String associatedCloum;

	private String formTable;

	private String formVersionId;
	// 是否是副本
	private boolean isCopy;

	private Integer formVersionNum;

	private Integer pxh;
	// 是否是最新版本
	private boolean isNewVersion;
	// 是否是有效版本
	private boolean isEnabledVersion;

	/**
	 * Starts as an empty list and fetchForm never fills it, so getFormChildTables, getAllTables
	 * and the key lookups find nothing until setElements supplies the form's elements.
	 */
	private List<Element> elements = new LinkedList<Element>();

	/**
	 * fetchForm replaces this default with the result of findButtonList. That result is null when
	 * CZAN is empty or the CZAN attribute is not loaded.
	 */
	private List<FormAttributeChild> buttionLists = new LinkedList<FormAttributeChild>();

	/**
	 * Raw CZAN text as stored; buttionLists holds the entries matched from this same value.
	 */
	private String operateButton;
	
	private String remarks;
	
	private String formTablePrimaryKey;
	
	/**
	 * 外部表单唯一标识
	 */
	private String externalFile;
	

	
	public String getMenuLevel() {
		return menuLevel;
	}

	public void setMenuLevel(String menuLevel) {
		this.menuLevel = menuLevel;
	}

	public String getParentBbxh() {
		return parentBbxh;
	}

	public void setParentBbxh(String parentBbxh) {
		this.parentBbxh = parentBbxh;
	}

	public String getDyanCode() {
		return dyanCode;
	}

	public void setDyanCode(String dyanCode) {
		this.dyanCode = dyanCode;
	}

	public String getAssociatedCloum() {
		return associatedCloum;
	}

	public void setAssociatedCloum(String associatedCloum) {
		this.associatedCloum = associatedCloum;
	}

	public boolean isEnabledVersion() {
		return isEnabledVersion;
	}

	public void setEnabledVersion(boolean isEnabledVersion) {
		this.isEnabledVersion = isEnabledVersion;
	}



	public List<Element> getElements() {
		return elements;
	}

	public void setElements(List<Element> elements) {
		this.elements = elements;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getFormTablePrimaryKey() {
		return formTablePrimaryKey;
	}

	public void setFormTablePrimaryKey(String formTablePrimaryKey) {
		this.formTablePrimaryKey = formTablePrimaryKey;
	}

	/**
	 * Delegates all field loading to fetchForm, so the FormFactory attribute map needs to be
	 * loaded first for the button list to resolve.
	 */
	public Form(DynaBean bean) {
		this.fetchForm(bean);
	}

	/**
	 * 提取表单信息
	 * 
	 * @param bean
	 */
	public void fetchForm(DynaBean bean) {
		this.setFormId(BeanUtils.getString(bean, "MBBH"));
		this.setFormName(BeanUtils.getString(bean, "MBMC"));
		this.setFormTitle(BeanUtils.getString(bean, "BDBT"));
		this.setDataSource(BeanUtils.getString(bean, "DATASOURCE"));
		this.setFormVersionNum(BeanUtils.getInteger(bean, "BBH"));
		this.setFormVersionId(BeanUtils.getString(bean, "BBXH"));
		this.setFormTable(BeanUtils.getString(bean, "GTB"));
		this.setRemarks(BeanUtils.getString(bean, "BZ"));
		this.setFormTablePrimaryKey(BeanUtils.getString(bean, "PRIMARYKEY"));
		this.setAssociatedCloum(BeanUtils.getString(bean, "GLCLOUM"));
		this.setPxh(BeanUtils.getInteger(bean, "PXH"));
		this.setType(BeanUtils.getString(bean, "LX"));
		// Each flag is true only when its column reads exactly "1"; null, "0" or any other text
		// gives false.
		this.setNewVersion("1".equals(BeanUtils.getString(bean, "SFZXBB")));
		/*
		 * 是否是副本
		 */
		this.setCopy("1".equals(BeanUtils.getString(bean, "ISFB")));

		this.setIsEnabledVersion("1".equals(BeanUtils.getString(bean, "SFZSBB")));
		this.setDyanCode(BeanUtils.getString(bean, "DYNACODE"));
		// CZAN is read twice: once kept raw as operateButton, and once resolved into
		// FormAttributeChild objects.
		this.setOperateButton(BeanUtils.getString(bean, "CZAN"));
		this.setButtionLists(findButtonList(BeanUtils.getString(bean, "CZAN")));
		this.setExternalFile(BeanUtils.getString(bean, "WBWJ"));
	}

	/**
	 * 表单复制方法
	 */
	public void copy() {
		try {
			// The copy is done by FormFactory using the form id. Any exception is logged by its
			// message only and replaced by a PlatformException, so callers see only that exception
			// type.
			FormFactory.getInstance().copyForm(this.getFormId());
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
			throw new PlatformException("表单复制失败....");
		}
	}

	/**
	 * 根据按钮值获取对应的表单属性
	 * 
	 * @param button
	 * @return
	 */
	public List<FormAttributeChild> findButtonList(String button) {
		// Looks up the CZAN attribute and its children. Returns null when the button value is null
		// or empty or the attribute is missing, and an empty list when no child value matches.
		FormAttribute formAttribute = FormFactory.getInstance().getFormAttributesMap().get("CZAN");
		if (StringUtils.isEmpty(button) || null == formAttribute)
			return null;
		List<FormAttributeChild> lists = new LinkedList<FormAttributeChild>();
		
		List<FormAttributeChild> formAttributeChilds=formAttribute.getFormAttributeChilds();
		
		// In the comma case each token is compared with every child value, so a token matching
		// several children adds all of them, and a repeated token adds its children again.
		// Example: "A,B" with child values A, B, C yields the A and B children in token order.
		// Tokens are not trimmed, so " B" in "A, B" matches nothing, and String.split drops the
		// trailing empty token from "A,".
		if(button.contains(",")){
			String[] buttons = button.split(",");
			if (null != buttons && buttons.length > 0) {
				if (null != formAttribute) {
					for (String b : buttons) {
						if (null != formAttributeChilds && !formAttributeChilds.isEmpty()) {

							for (FormAttributeChild fa : formAttributeChilds) {
								if (b.equals(fa.getAttributeChildValue())) {
									lists.add(fa);
								}
							}
						}
					}
				}

			}
		}else{
			// A single value with no comma keeps only the first child whose value equals it.
			if (null != formAttributeChilds && !formAttributeChilds.isEmpty()) {

				for (FormAttributeChild fa : formAttributeChilds) {
					
					if (button.equals(fa.getAttributeChildValue())) {
						lists.add(fa);
						break;
					}
				}
			}
		}

		return lists;
	}

	/**
	 * 表单删除方法
	 */
	public int delete() {
		// Returns whatever count FormFactory.deleteForm reports for this form id.
		return FormFactory.getInstance().deleteForm(this.getFormId());
	}

	/**
	 * 获取当前表单下的分组表
	 * 
	 * @return
	 */
	public List<String> getFormChildTables() {
		// Collects the extend-table names of top-level group elements whose group is marked extend
		// and has a non-empty extend table. Each group's nested tables follow right after it,
		// through getElementGroupTables. The main form table is not included.
		LinkedList<String> list = new LinkedList<String>();
		List<Element> elements = getElements();
		if (null != elements && !elements.isEmpty()) {
			for (Element e : elements) {
				if (e.getElementType().equals(ElementType.GROUP_ELEMENT)) {
					ElementGroup group = ElementFactory.getInstance().getElementGroup(e.getElementId());
					if (null != group && group.isExtend() && StringUtils.isNotEmpty(group.getExtendTable()))
						list.addAll(this.getElementGroupTables(group));
				}
			}
		}
		return list;
	}
	
	/**
	 * 
	 * @Title: getAllTables   
	 * @Description: 获取表单中的所有表全部信息
	 * @return: List<Map<String,Object>>   
	 */
	public List<Map<String, Object>> getAllTables(){
		// Each entry is a map with the keys table and tableName. The first entry is always the
		// main form table with the form name, followed by the extended group tables in element
		// order.
		List<Map<String, Object>> allTables = new ArrayList<Map<String, Object>>();
		Map<String, Object> mainTable = new HashMap<String, Object>();
		mainTable.put("table", getFormTable());
		mainTable.put("tableName", getFormName());
		allTables.add(mainTable);
		List<Element> elements = getElements();
		if (null != elements && !elements.isEmpty()) {
			for (Element e : elements) {
				// Elements without a type are skipped here before the group check.
				if (e.getElementType() != null) {
					if(e.getElementType().equals(ElementType.GROUP_ELEMENT)){
						ElementGroup group = ElementFactory.getInstance().getElementGroup(e.getElementId());
						if (null != group && group.isExtend() && StringUtils.isNotEmpty(group.getExtendTable())){
							allTables.addAll(this.getElementGroupTablesInfo(group));
						}
					}
				}
			}
		}
		return allTables;
	}
	
	/**
	 * 
	 * @Title: getElementGroupTablesInfo   
	 * @Description: 获取元素组中的子表的全部信息
	 * @param group
	 * @return: List<Map<String,Object>>   
	 */
	public List<Map<String, Object>> getElementGroupTablesInfo(ElementGroup group) {
		// Depth-first walk: the group's own table comes first, then the tables of each nested
		// extended group in element order. Example: group G1 with table T1 holding group G2 with
		// table T2 gives [{table T1}, {table T2}], with tableName taken from each group's element
		// name. A group that is null, not extended or has an empty extend table yields an empty
		// list.
		List<Map<String, Object>> childTables = new LinkedList<Map<String, Object>>();
		if (null != group && group.isExtend() && StringUtils.isNotEmpty(group.getExtendTable())) {
			Map<String, Object> childTable = new HashMap<String, Object>();
			childTable.put("table", group.getExtendTable());
			childTable.put("tableName", group.getElementName());
			childTables.add(childTable);
			List<Element> elements = group.getElements();
			if (null != elements && !elements.isEmpty()) {
				for (Element el : elements) {
					if (el.getElementType().equals(ElementType.GROUP_ELEMENT)) {
						ElementGroup groupElement = ElementFactory.getInstance().getElementGroup(el.getElementId());
						if (null != groupElement && groupElement.isExtend() && StringUtils.isNotEmpty(groupElement.getExtendTable()))
							childTables.addAll(this.getElementGroupTablesInfo(groupElement));
					}
				}
			}
		}
		return childTables;
	}
	

	/**
	 * 获取元素组的扩展表(递归调用)
	 * 
	 * @param group
	 * @return
	 */
	public List<String> getElementGroupTables(ElementGroup group) {
		// Same depth-first walk as getElementGroupTablesInfo but returning only table names, for
		// example [T1, T2] for T1 containing T2. The checks before each recursive call repeat the
		// ones at the top, so an ineligible nested group adds nothing.
		List<String> childTables = new LinkedList<String>();
		if (null != group && group.isExtend() && StringUtils.isNotEmpty(group.getExtendTable())) {
			childTables.add(group.getExtendTable());
			List<Element> elements = group.getElements();
			if (null != elements && !elements.isEmpty()) {
				for (Element el : elements) {
					if (el.getElementType().equals(ElementType.GROUP_ELEMENT)) {
						ElementGroup groupElement = ElementFactory.getInstance().getElementGroup(el.getElementId());
						if (null != groupElement && groupElement.isExtend()
								&& StringUtils.isNotEmpty(groupElement.getExtendTable()))
							childTables.addAll(this.getElementGroupTables(groupElement));
					}
				}
			}
		}
		return childTables;
	}

	public boolean isNewVersion() {
		return isNewVersion;
	}

	public void setNewVersion(boolean newVersion) {
		isNewVersion = newVersion;
	}

	/**
	 * 是否是有效表单
	 * 
	 * @return
	 */
	public boolean IsEnabledVersion() {
		// Returns the same field as isEnabledVersion().
		return isEnabledVersion;
	}

	public boolean isCopy() {
		return isCopy;
	}

	public void setCopy(boolean isCopy) {
		this.isCopy = isCopy;
	}

	public void setIsEnabledVersion(boolean enabledVersion) {
		isEnabledVersion = enabledVersion;
	}

	public List<FormAttributeChild> getButtionLists() {
		return buttionLists;
	}

	public void setButtionLists(List<FormAttributeChild> buttionLists) {
		this.buttionLists = buttionLists;
	}

	public String getOperateButton() {
		return operateButton;
	}

	public void setOperateButton(String operateButton) {
		this.operateButton = operateButton;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public String getFormTable() {
		return formTable;
	}

	public void setFormTable(String formTable) {
		this.formTable = formTable;
	}

	public String getFormVersionId() {
		return formVersionId;
	}

	public void setFormVersionId(String formVersionId) {
		this.formVersionId = formVersionId;
	}

	public Integer getFormVersionNum() {
		return formVersionNum;
	}

	public void setFormVersionNum(Integer formVersionNum) {
		this.formVersionNum = formVersionNum;
	}

	public Integer getPxh() {
		return pxh;
	}

	public void setPxh(Integer pxh) {
		this.pxh = pxh;
	}

	public String getExternalFile() {
		return externalFile;
	}

	public void setExternalFile(String externalFile) {
		this.externalFile = externalFile;
	}
	public String setExternalFile() {
		return formTitle;
	}
	public void setFormTitle(String formTitle) {
		this.formTitle = formTitle;
	}

	public String getFormTitle() {
		return formTitle;
	}

	public String getDataSource() {
		// A null or empty data source name falls back to jdbc/default. The fallback is written
		// into the field, so later reads return it too.
		if(StringUtils.isEmpty(dataSource)){
			dataSource="jdbc/default";
		}
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}
	
	
	
	public Connection getConnection(){
		// Returns null when DataSourceHelper throws, after logging the error, so callers must
		// check for null. This method does not close the returned connection; that is left to the
		// caller.
		Connection connection=null;
		try {
			connection=DataSourceHelper.getConnection(this.getDataSource());
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "动态表单数据链接获取异常", e);
		}
		return connection;
    	
    }
	
	
	/**
	 * 获取主从表的主键
	 * @param tableName		表名
	 * @return
	 */
	public String getChildTablePriMaryKey(String tableName){
		// Returns "" when nothing matches. Only top-level elements are searched, so tables of
		// nested groups are not found here. Groups come straight from ElementFactory's group
		// element map, and the table name is compared case-sensitively. If several groups share
		// the table, the primary key of the last one wins.
		String primaryKey = "";
		for (Element element : this.getElements()) {
			if(null!=element && element.getElementType()!=null){
				if(element.getElementType().equals(ElementType.GROUP_ELEMENT)){
					ElementGroup group = ElementFactory.getInstance().getGroupElementMap().get(element.getElementId());
					if (null != group){
						if(group.isExtend() && StringUtils.isNotEmpty(group.getExtendTable())){
							if(group.getExtendTable().equals(tableName)){
								primaryKey = group.getPrimaryKey();
							}
						}
					}
				}
			}
		}
		return primaryKey;
	}
	
	
	/**
	 * 获取主从表的外键
	 * @param tableName		表名
	 * @return
	 */
	public String getChildTableForeignKey(String tableName){
		// Same search as getChildTablePriMaryKey, but the table name is compared ignoring case.
		// Returns "" when no top-level extended group uses the table.
		String foreignerKey="";
		for (Element element : this.getElements()) {
			if(null!=element && element.getElementType()!=null){
				if(element.getElementType().equals(ElementType.GROUP_ELEMENT)){
					ElementGroup group = ElementFactory.getInstance().getGroupElementMap().get(element.getElementId());
					if (null != group){
						if(group.isExtend() && StringUtils.isNotEmpty(group.getExtendTable())){
							if(group.getExtendTable().equalsIgnoreCase(tableName)){
								foreignerKey = group.getForeignKey();
							}
						}
					}
				}
			}
		}
		return foreignerKey;
	}

}
