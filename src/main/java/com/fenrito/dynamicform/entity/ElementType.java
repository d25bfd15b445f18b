/*
 * Maps element type keys to a display name, an index and an implementing class, and creates
 * elements and renderers from that class by reflection. Built-in types are public static
 * instances. valueOf fills the shared elementMap on first use, first with these and then with
 * extension types read from a database table, each bound to ExtendsElement. A lookup through
 * valueOf reloads the registry once when its key is missing. Renderers such as ElementGroup call
 * newIRenderInstance on a type to get a fresh renderer for each element.
 */
package com.fenrito.dynamicform.entity;

import com.fenrito.dynamicform.render.IRender;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.helper.QueryHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * 表单元素类型
 */
public class ElementType {

	/**
	 * 文本框
	 */
	public static ElementType TEXT_ELEMENT = new ElementType(0,"TEXT_ELEMENT",TextElement.class,"文本框");
	/**
	 * 下拉框
	 */
	public static ElementType SELECT_ELEMENT = new ElementType(1,"SELECT_ELEMENT",SelectElement.class,"下拉框");
	/**
	 * 单选
	 */
	public static ElementType RADIO_ELEMENT = new ElementType(2,"RADIO_ELEMENT",RadioElement.class,"单选");
	/**
	 * 多选
	 */
	public static ElementType CHECKBOX_ELEMENT = new ElementType(3,"CHECKBOX_ELEMENT",CheckboxElement.class,"多选");

	/**
	 * 文本域
	 */
	public static ElementType TEXT_AREA_ELEMENT = new ElementType(4,"TEXT_AREA_ELEMENT",TextAreaElement.class,"文本域");
	/**
	 * 日期元素
	 */
	public static ElementType DATE_ELEMENT = new ElementType(5,"DATE_ELEMENT",DateElement.class,"日期元素");
	/**
	 * 标题
	 */
	public static ElementType TITLE_ELEMENT = new ElementType(6,"TITLE_ELEMENT",TitleElement.class,"标题");
	/**
	 * 描述
	 */
	public static ElementType DESCRIPTION_ELEMENT = new ElementType(7,"DESCRIPTION_ELEMENT",DescriptionElement.class,"描述");

	/**
	 * 公共代码集
	 */
	public static ElementType CODESET_ELEMENT = new ElementType(9,"CODESET_ELEMENT",CodeSetElement.class,"公共代码集");

	/**
	 *行业类型下拉树
	 */
	public static ElementType INDUSTRY_ELEMENT = new ElementType(10,"INDUSTRY_ELEMENT",IndustryElement.class,"行业类型下拉树");

	/**
	 *地址类型（区划行政区划）
	 */
	public static ElementType DIVISION_TREE_ELEMENT = new ElementType(10,"DIVISION_TREE_ELEMENT",DivisionTreeElement.class,"行政区划下拉树方式");
	

	/**
	 * 人员选择
	 */
	public static ElementType PERSON_ELEMENT = new ElementType(13,"PERSON_ELEMENT",PersonElement.class,"用户人员");
   
	/**
	 * 部门选择
	 */
	public static ElementType DEPARTMENT_ELEMENT = new ElementType(13,"DEPARTMENT_ELEMENT",DepartmentElement.class,"部门选择");
   
	/**
	 * 附件选择
	 */
	public static ElementType ATTACH_ELEMENT = new ElementType(14,"ATTACH_ELEMENT",AttachElement.class,"附件类型");
	
	/**
	 * 可编辑子表
	 */
	public static ElementType GROUP_ELEMENT = new ElementType(15,"GROUP_ELEMENT",ElementGroup.class,"可编辑子表");
	
	/**
	 * 按钮
	 */
	public static ElementType BUTTON = new ElementType(20,"BUTTON",ButtonElement.class,"按钮");
	
	/**
	 * 弹出选择框
	 */
	public static ElementType OPENDATASELECT = new ElementType(16,"OPENDATASELECT",ExtendsElement.class,"弹出选择框");

	/**
	 * A shared mutable registry filled lazily by valueOf, which holds the class lock while it
	 * reads and fills it.
	 */
	public static Map<String,ElementType> elementMap=new HashMap<String, ElementType>(16);
	
	
	/**
	 * Called only from valueOf, which holds the class lock; each call re-puts every built-in type
	 * and re-reads the database table.
	 */
	private  static void init(){
		elementMap.put(TEXT_ELEMENT.getEtype(), ElementType.TEXT_ELEMENT);
		elementMap.put(TITLE_ELEMENT.getEtype(), ElementType.TITLE_ELEMENT);
		elementMap.put(SELECT_ELEMENT.getEtype(), ElementType.SELECT_ELEMENT);
		elementMap.put(RADIO_ELEMENT.getEtype(), ElementType.RADIO_ELEMENT);
		elementMap.put(CHECKBOX_ELEMENT.getEtype(), ElementType.CHECKBOX_ELEMENT);
		elementMap.put(TEXT_AREA_ELEMENT.getEtype(), ElementType.TEXT_AREA_ELEMENT);
		elementMap.put(DATE_ELEMENT.getEtype(), ElementType.DATE_ELEMENT);
		elementMap.put(DESCRIPTION_ELEMENT.getEtype(), ElementType.DESCRIPTION_ELEMENT);
		elementMap.put(CODESET_ELEMENT.getEtype(), ElementType.CODESET_ELEMENT);
		elementMap.put(INDUSTRY_ELEMENT.getEtype(), ElementType.INDUSTRY_ELEMENT);
		elementMap.put(DIVISION_TREE_ELEMENT.getEtype(), ElementType.DIVISION_TREE_ELEMENT);
		elementMap.put(PERSON_ELEMENT.getEtype(), ElementType.PERSON_ELEMENT);
		elementMap.put(DEPARTMENT_ELEMENT.getEtype(), ElementType.DEPARTMENT_ELEMENT);
		elementMap.put(ATTACH_ELEMENT.getEtype(), ElementType.ATTACH_ELEMENT);
		elementMap.put(GROUP_ELEMENT.getEtype(), ElementType.GROUP_ELEMENT);
		elementMap.put(BUTTON.getEtype(), ElementType.BUTTON);
		elementMap.put(OPENDATASELECT.getEtype(), ElementType.OPENDATASELECT);
		
		//追加数据库中定义的扩展组件元素类型
		JdbcDAO dao=new JdbcDAO();
		// Rows come back in PXH order, so when two rows share a YSDYLX key, the one with the lower
		// PXH is registered.
		String sql="SELECT * FROM T_YDZF_DTBD_YSLXDYB ORDER BY PXH";
		QueryHelper query=new QueryHelper(sql);
		List<DynaBean> beans = dao.getListValue(null, query);
		for (DynaBean bean : beans) {
			String ysdylx=BeanUtils.getString(bean, "YSDYLX");
			String yslxdymc=BeanUtils.getString(bean, "YSLXDYMC");
			// Every database-defined type gets index 30 and is backed by ExtendsElement, with
			// YSDYLX as the lookup key and YSLXDYMC as the display name.
			ElementType objElementType=new ElementType(30, ysdylx, ExtendsElement.class,yslxdymc);
			//只注册尚未存在的类型
			if(elementMap.get(objElementType.getEtype())==null){
				// Keys already present, built-in ones included, are left alone, so a table row
				// can't replace a built-in type.
				ElementType.addtoElementMap(objElementType);
			}

		}
	}
	
	/**
	 * The class that newInstance and newIRenderInstance create; it needs a public no-argument
	 * constructor.
	 */
	private Class<?> clazz;
	
	public Class<?> getClazz() {
		return clazz;
	}
   
	public Element newInstance(){
		try {
			// Any failure, including a ClassCastException when the class is not an Element, is
			// logged and turns into a null result.
			return (Element)clazz.newInstance();
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
			return null;
		}
	}

	public IRender newIRenderInstance(){
		try {
			// Returns null instead of throwing when the class can't be created or does not
			// implement IRender; ElementGroup and ExtendsElement both implement it.
			return (IRender)clazz.newInstance();
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
			return null;
		}
	}
	
	
	
	public void setClazz(Class<?> clazz) {
		this.clazz = clazz;
	}
	public ElementType(int index,String etype,Class<?> clazz,String name) {
		this.index = index;
		this.etype = etype;
		this.clazz=clazz;
		this.name=name;
	}
	public String getEtype() {
		return etype;
	}
	public void setEtype(String etype) {
		this.etype = etype;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	private int index;
	private String etype;
	private String name;
	/**
	 * 解析类型
	 * @param etype
	 * @return
	 */
	public static synchronized ElementType valueOf(String etype){
		// An empty map means nothing is loaded yet, so the first lookup runs init.
		if(CollectionUtils.isEmpty(elementMap)){
			init();
		}
		ElementType elementType=elementMap.get(etype);
		// A miss reloads once, which picks up table rows added since the last load; a key still
		// absent returns null, and every such unknown lookup costs a database query.
		if(null==elementType){
			init();
			elementType=elementMap.get(etype);
		}
		return elementType;
	}
	
	/**
	 * 增加元素类型到集合中
	 * @param elementType
	 */
	public static void addtoElementMap(ElementType elementType){
		// Overwrites any existing entry with the same key, and unlike valueOf it takes no lock.
		elementMap.put(elementType.getEtype(), elementType);	
	}

	//重写hashcode方法
	@Override
	public int hashCode() {

		final int prime = 31;
		int result = 1;
		// Combines class, key, index and name with the usual 31 multiplier, so two types that
		// differ only in display name hash differently.
		result = prime * result + ((clazz == null) ? 0 : clazz.hashCode());
		result = prime * result + ((etype == null) ? 0 : etype.hashCode());
		result = prime * result + index;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}
	//重写equals方法
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Past the identity and null checks, the result is true only when the argument equals the
		// etype string itself: two separate ElementType objects with the same key compare unequal,
		// while ElementType.GROUP_ELEMENT.equals("GROUP_ELEMENT") is true.
		if (obj == null)
			return false;
		//将etype与传入对象比较
		if(etype.equals(obj)){
			return true;
		}else{
			return false;
		}
	}
	@Override
	public String toString() {
		// This key string is what ElementGroup compares against "GROUP_ELEMENT" and writes into
		// HTML attributes.
		return etype;
	}


}
