/*
 * Builds a JSON string for a form instance whose values are fetched by SQL from tables configured
 * on each element and matched against the param value. render walks the top-level elements. Plain
 * elements get one row via getBeanData and are rendered through the shared IRender. Layout groups
 * are flattened into the same object by renderElementGroup. Groups with an extend table become one
 * key holding a list of per-row JSON objects, built by renderElementExtendGroup with rows from
 * getListBeansData. Column lists read from the database are cached per table in mapCloums for the
 * life of the instance.
 */
package com.fenrito.dynamicform.render;

import com.fenrito.dynamicform.entity.Element;
import com.fenrito.dynamicform.entity.ElementFactory;
import com.fenrito.dynamicform.entity.ElementGroup;
import com.fenrito.dynamicform.entity.ElementType;
import com.fenrito.dynamicform.entity.Form;
import com.fenrito.dynamicform.entity.FormFactory;
import com.fenrito.dynamicform.helper.IFormPhysicalTableHelper;
import com.fenrito.dynamicform.utils.DynamicFormDBUtils;
import com.fenrito.dynamicform.utils.DynamicHelperBuilder;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.helper.NamedQueryHelper;

import java.sql.Connection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;

/**
 *
 *@ClassName: FormRenderManagerDefault
 *<p>Description: 表单实例生成类</p>
 */
public class FormRenderManagerDefault {
	
	public Form  form;  //表单模板
	public IRender render;  //元素渲染接口对象
	
	/**
	 * Value compared with the key or match column in every lookup query built here.
	 */
	public String param;  //查询关联数据所用的主键值

	/**
	 * Keyed by table name, filled on first use and never refreshed, so columns added to a table
	 * later are not seen by this instance.
	 */
	public Map<String,List<String>> mapCloums = new HashMap<String, List<String>>();   //缓存表的columns
	
	private Logger log = Logger.getLogger(getClass());
	
	/**
	 * <p>Description:  表单实例渲染</p>
	 *
	 * @return String 表单样式以json格式输出
	 * @throws Exception
	 */
	public String render() throws Exception {
		JSONObject json = new JSONObject();
		DynaBean bean = null;
		// A missing form or empty element list yields "{}".
		if (null != form && null != form.getElements() && !form.getElements().isEmpty()) {

			for (Element element : form.getElements()) {

				if (null == element) {
					continue;
				}
				if (element.getElementType().equals(ElementType.GROUP_ELEMENT)) {
					
					ElementGroup group = ElementFactory.getInstance().getElementGroup(element.getElementId());
					if (StringUtils.isNotEmpty(group.getExtendTable()) && group.isExtend()) { // 该组配置了关联表
						
						json.putAll(renderElementExtendGroup(element ,param));
					} 
					else { // 该组非关联组元素
						
						json.putAll(renderElementGroup(element));
					}
				} else { // 非组元素，直接渲染

					element.setRender(render);
					bean = getBeanData(element);
					// An element with no matching row adds no key at all.
					if (null != bean) {
						
						// Keys from all elements merge into one flat object; a later element with
						// the same key overwrites an earlier one.
						json.putAll((Map<?, ?>)element.getRender().render(element, bean));
					}
				}
			}
		}
		return json.toString();
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSqlValue(String value) {
		// Doubles every single quote so the value stays inside the quoted literal, e.g. a'b
		// becomes a''b.
		return null == value ? null : value.replace("'", "''");
	}

	/**
	 * @Title: getBeanData
	 * @Description: 元素设置了关联数据表、关联字段、关联主键字段，要在关联表中查到字段的显示值
	 * @param e
	 * @return 查询到的数据，未查到为null
	 */
	public DynaBean getBeanData(Element e) {

		DynaBean bean = null;
		// The three attributes give the display column, the table and its key column; a missing
		// attribute map or entry yields "".
		String colum = null!=e.getElementAttributeValueMap() && null!= e.getElementAttributeValueMap().get("YSDYZD")?e.getElementAttributeValueMap().get("YSDYZD").getValue():"" ;
		String table = null!=e.getElementAttributeValueMap() && null!= e.getElementAttributeValueMap().get("YSDYB")?e.getElementAttributeValueMap().get("YSDYB").getValue():"" ;
		String primaryKey = null!=e.getElementAttributeValueMap() && null!= e.getElementAttributeValueMap().get("YSDYBZJ")?e.getElementAttributeValueMap().get("YSDYBZJ").getValue():"" ;
		
		StringBuffer bufferSql = new StringBuffer();
		// Returns null before any database work when the table is unknown or either column is
		// unconfigured.
		if (!FormFactory.getInstance().isExistTable(table,form,null) || StringUtils.isEmpty(colum) ||StringUtils.isEmpty(primaryKey)) {  //未定义字段、或者表不存在，退出不执行下面的查询sql
			return bean;
		}
		
		// The first lookup of a table reads its columns over a fresh connection, which is closed
		// in finally; a failure is logged and rethrown.
		if(!mapCloums.containsKey(table)){
			
			IFormPhysicalTableHelper helper = DynamicHelperBuilder.getHelper(form.getDataSource());
			Connection conn = null;
			try {
				conn = form.getConnection();
				List<String> cloumStr = helper.getTableCloums(table, conn);
				mapCloums.put(table, cloumStr);
			} catch (Exception ex) {
				LoggerUtil.error(getClass(), "动态表单获取getTableCloums异常", ex);
				throw ex;
			} finally {
				CloseUtils.close(conn);
			}
		}
		
		// Both configured columns must appear in the cached list. contains is an exact string
		// match, so the configured names must match the case returned by the helper.
		if(!mapCloums.get(table).contains(colum) || ! mapCloums.get(table).contains(primaryKey)){   //字段不在表中，不执行下面的查询
			
			log.info("配置字段 ："+colum+"  在表  "+table+" 不存在");
			return null;
			
		}else {
			
			// E.g. key ID, column NAME, table T and param 7 give "SELECT ID, NAME FROM T  WHERE
			// ID  ='7' ".
			bufferSql.append("SELECT ").append(primaryKey).append(", ").append(colum).append(" FROM ").append(table).append("  WHERE  ").append(primaryKey).append("  ='").append(escapeSqlValue(param)).append("' ");
			NamedQueryHelper queryHelper = new NamedQueryHelper(bufferSql.toString());
			List<DynaBean> listBean = new DynamicFormDBUtils().getJdbcdao().getListValue(null, queryHelper);
			if (null != listBean && !listBean.isEmpty()) {
				
				// When several rows match, only the first is used.
				bean = listBean.get(0);
			}
			return bean;
		}
	}
	
	/**
	 * <p>Description:  获取配置的关联表中与参数关联的数据</p>
	 *
	 * @param element
	 * @param param
	 * @return List<DynaBean>  
	 */
	public List<DynaBean> getListBeansData(Element element ,String param) {
		// The two attributes give the related table and the column matched against param; a
		// missing entry yields "".
		String glTable =  null!=element.getElementAttributeValueMap() && null!= element.getElementAttributeValueMap().get("DYGLB")?element.getElementAttributeValueMap().get("DYGLB").getValue():"" ;
		String glCloum =  null!=element.getElementAttributeValueMap() && null!= element.getElementAttributeValueMap().get("DYGLZD")?element.getElementAttributeValueMap().get("DYGLZD").getValue():"" ;
		if (!FormFactory.getInstance().isExistTable(glTable,form,null) || StringUtils.isEmpty(glCloum) ) {  //未定义字段、或者表不存在，退出不执行下面的查询sql
			return null;
		}
		
		if(!mapCloums.containsKey(glTable)){
			
			 IFormPhysicalTableHelper helper = DynamicHelperBuilder.getHelper(form.getDataSource());
				Connection conn = null;
				try {
					conn = form.getConnection();
					List<String> cloumStr = helper.getTableCloums(glTable, conn);
					mapCloums.put(glTable, cloumStr);
				} catch (Exception e) {
					LoggerUtil.error(getClass(), "动态表单获取getTableCloums异常", e);
					throw e;
					
				} finally {
					CloseUtils.close(conn);
				}
		}
		// Only the match column is checked, since the query selects all columns.
		if(!mapCloums.get(glTable).contains(glCloum)  ){   //字段不在表中，不执行下面的查询
			
			log.info("配置关联字段 ："+glCloum+"  在关联表  "+glTable+" 不存在");
			return null;
			
		}else {
			
			StringBuffer bufferSql = new StringBuffer();
			bufferSql.append(" SELECT * FROM ").append(glTable).append("  WHERE  ").append(glCloum).append("  ='").append(escapeSqlValue(param)).append("' ");
			NamedQueryHelper queryHelper = new NamedQueryHelper(bufferSql.toString());
			// May return an empty list; callers treat that the same as null.
			return new DynamicFormDBUtils().getJdbcdao().getListValue(null, queryHelper);
		}
	}
	
	/**
	 * <p> Description: 非关联组元素渲染 </p>
	 *
	 * @param element
	 * @return Map<String,String>  
	 * @throws Exception
	 */
	public Map<String,String> renderElementGroup(Element element) throws Exception{
		
		Map<String,String> map = new HashMap<String, String>();
		ElementGroup group = ElementFactory.getInstance().getElementGroup(element.getElementId());
		// Each plain child looks up its own row with getBeanData using the instance param, not a
		// row from any enclosing group.
		for (Element e :group.getElements()) {
		
			if(null == e) continue;
			
			if(e.getElementType().equals(ElementType.GROUP_ELEMENT)){//组元素,还需要遍历循环
				
				ElementGroup groupChild = ElementFactory.getInstance().getElementGroup(e.getElementId());
				if (StringUtils.isNotEmpty(groupChild.getExtendTable()) && groupChild.isExtend()) { // 该组配置了关联表
					
					// A nested extend group inside a layout group is matched against the instance
					// param.
					map.putAll(renderElementExtendGroup(e,param));
				} 
				else { 
					
					map.putAll(renderElementGroup(e));
				}
				
			}else { //非组元素
				
				DynaBean bean = getBeanData(e);     //设置了关联数据,还要去查询 配置的字段显示值
				e.setRender(render);
				if (null != bean) {
					map.putAll((Map<String, String>)e.getRender().render(e, bean));
				}
			}
		
		}
		return map;
		
	}


	/**
	 * <p> Description: 组元素对应关联表渲染 </p>
	 *
	 * @param element
	 * @param param
	 * @return Map<String,String>  
	 * @throws Exception
	 */
	public Map<String, String> renderElementExtendGroup(Element element,String param) throws Exception {
		// mapGroup holds the single result key; map collects one row's entries and is reused
		// across rows.
		Map<String, String> mapGroup = new HashMap<String, String>();
		Map<String, String> map = new HashMap<String, String>();
		List<String> groupList = new LinkedList<String>();
		ElementGroup group = ElementFactory.getInstance().getElementGroup(element.getElementId());
		
		// Unless the group has elements and a configured extend table, an empty map is returned.
		if (null != group && !group.getElements().isEmpty() && group.isExtend() && StringUtils.isNotEmpty(group.getExtendTable())) {
			
			List<DynaBean> beans = getListBeansData(element,param);
			if (null != beans && !beans.isEmpty()) {

				JSONObject jsonObject = new JSONObject();
				for (int i = 0; i < beans.size(); i++) {

					DynaBean bean = beans.get(i);
					Map<String, String> mapbean = BeanUtils.convertDynaBeanToMap(bean);
					if (null != bean) {
						// Both holders are cleared per row so rows do not share entries.
						jsonObject.clear();
						map.clear();
						for (Element e : group.getElements()) {

							if(null == e) continue;
							if (e.getElementType().equals(ElementType.GROUP_ELEMENT)) { // 组元素:还需要遍历
								
								ElementGroup groupExtend = ElementFactory.getInstance().getElementGroup(e.getElementId());
								if (StringUtils.isNotEmpty(groupExtend.getExtendTable()) && groupExtend.isExtend()) {
									
									// Nested extend groups match against the current row's XH
									// value, e.g. a row with XH "3" queries the nested group's
									// table with param "3"; a row without XH uses "".
									String keyChild = mapbean.containsKey("XH")?mapbean.get("XH"):"";    //子表数据的可关联字段获取，默认序号
									map.putAll(renderElementExtendGroup(e,keyChild));
								} else { // 非关联组元素
									map.putAll(renderElementGroup(e));
								}

							} else { // 非组元素
								
								e.setRender(render);
								// Plain children render directly from the current row, with no
								// getBeanData lookup.
								map.putAll((Map<String, String>)e.getRender().render(e, bean));
							}

						}
						jsonObject.putAll(map);
						groupList.add(jsonObject.toString());
					}
				}
			}
			
			// E.g. two rows give {EXT: "[{...}, {...}]"}, where EXT is the group's extend table
			// name; with no rows, the key still appears with "[]".
			mapGroup.put(group.getExtendTable(), groupList.toString());
		}

		return mapGroup;
	}

	public Form getForm() {return form;}

	public void setForm(Form form) {this.form = form;}

	public IRender getRender() {return render;}

	public void setRender(IRender render) {this.render = render;}



}
