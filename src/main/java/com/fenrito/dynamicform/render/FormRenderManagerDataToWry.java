/*
 * Turns a form template plus one record's data into a JSON string shaped like {"WRYBH": number,
 * "JSON": "[...]"}. render walks the template's top-level elements in order. Plain elements are
 * rendered through the shared IRender against the main record bean. Group elements are expanded by
 * renderDynaGroupElement (groups with an extend table) or renderGroupElement (layout-only groups);
 * both recurse into nested groups and return flat lists of per-element JSON strings. form and
 * render are read from the fields, so they must be set before render is called.
 */
package com.fenrito.dynamicform.render;

import com.fenrito.dynamicform.entity.Element;
import com.fenrito.dynamicform.entity.ElementFactory;
import com.fenrito.dynamicform.entity.ElementGroup;
import com.fenrito.dynamicform.entity.ElementType;
import com.fenrito.dynamicform.entity.Form;
import com.fenrito.dynamicform.entity.FormData;
import com.fenrito.platform.v3.util.BeanUtils;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringUtils;

/**
 *
 *@ClassName: FormRenderManagerDataToWry
 *<p>Description:  将表单实例数据与表单模板生成json格式字符串输出到页面上</p>
 */
public class FormRenderManagerDataToWry {
	
	/**
	 * Source of the main record bean and of the child-row map used by extend groups; when null,
	 * every element renders against a null bean and extend groups fall back to a single pass.
	 */
	public FormData formData;
	public String  wrybh;
	public Form  form;  //表单模板
	public IRender render;  //元素渲染接口对象

	/**
	 *  表单模板中的非组元素按顺序渲染为json字符串，WRYBH为编号，JSON为各元素json字符串组成的列表；
	 *  组元素先渲染好放到同一集合中，可关联的组元素需要处理关联表数据
	 * @return json格式字符串
	 * @throws Exception
	 */
	public String render() throws Exception{
		
		JSONObject json = new JSONObject();
		DynaBean bean = null;
		if(null!= formData){
			 bean = formData.getRecodeBean();
		}
		
		// Insertion order is kept, so WRYBH is put before JSON.
		Map<String,String> formMap = new LinkedHashMap<String,String>(); //返回给表单的json数据
		formMap.put("WRYBH", getWrybh());
		List<String> formChildList = new LinkedList<String>();
		// One JSONObject is reused for every top-level plain element; the clear before each fill
		// stops keys of the previous element from carrying over.
		JSONObject jsonElement = new JSONObject();
		
		if(null != form.getElements() && !form.getElements().isEmpty()){
			
			for(int i=0;i<form.getElements().size();i++){
				
				Element element = form.getElements().get(i);
				if(null == element){
					continue;
				}
				if(element.getElementType().equals(ElementType.GROUP_ELEMENT)){
					
					ElementGroup group = ElementFactory.getInstance().getElementGroup(element.getElementId());
					// At top level, child rows are looked up by the group's element id. Each row
					// renders the whole group once, so two rows give two copies of the group's
					// element strings. With no map or no rows, the group renders once against the
					// main record.
					if(group.isExtend() && StringUtils.isNotEmpty(group.getExtendTable())){ //组元素具备关联，按子表数据渲染
						
						Map<String, List<DynaBean>> childBeanMap = null!=formData?formData.getChildBeanMap():null;
						if(null != childBeanMap && !childBeanMap.isEmpty()){
							
							List<DynaBean> beans = childBeanMap.get(element.getElementId())   ;
							if(null != beans && !beans.isEmpty()){
							
								for(DynaBean be:beans ){
									formChildList.addAll(renderDynaGroupElement(group,be));
								}
							}else {
								formChildList.addAll(renderDynaGroupElement(group,bean));
							}
						}else {
							formChildList.addAll(renderDynaGroupElement(group,bean));
						}
					}else {   //只是组布局
						formChildList.addAll( renderGroupElement(group,bean));
					}
				}else{
					element.setRender(render); //设置渲染
					@SuppressWarnings("unchecked")
					Map<String,String> map = (Map<String, String>)element.render(element,bean);
					jsonElement.clear();
					jsonElement.putAll(map);
					// An element whose render returns no entries adds nothing to the list.
					if(!jsonElement.isEmpty()){
						formChildList.add(jsonElement.toString());
					}
				}
				// Rewritten on every pass with the list so far, so after the last element it holds
				// everything, e.g. two elements give "[{"a":"1"}, {"b":"2"}]". A form with no
				// elements writes no JSON key at all.
				formMap.put("JSON", formChildList.toString());
			}
		}
		json.putAll(formMap);
		return json.toString();
	}
	
	
	/**
	 * 
	 * <p>Description:  组元素渲染，获取关联表数据，组装好json字符串返回 </p>
	 *
	 * @param group
	 * @param bean
	 * @return List<String>.  每个子元素json字符串
	 * @throws Exception
	 */
	public List<String> renderDynaGroupElement(ElementGroup group,DynaBean bean) throws Exception{
		
		List<String> groupChildList = new LinkedList<String>();   //组元素json字符串数组 ，每个元素的json字符串
		if (null != group) {
			List<Element> elements = group.getElements();
			JSONObject jsonElement = new JSONObject();
			
			if(null != elements && !elements.isEmpty()){
				
				for (Element element : elements) {
					
					if(null == element){
						continue;
					}
					// Cleared at the start of each element, so each plain element's string holds
					// only its own entries.
					jsonElement.clear();
					if(element.getElementType().toString().equals(ElementType.GROUP_ELEMENT.toString())){
						
						ElementGroup elementgroup = ElementFactory.getInstance().getElementGroup(element.getElementId());
						// A group id with no registered group is skipped.
						if(null == elementgroup )continue;
						
						if(elementgroup.isExtend() && StringUtils.isNotEmpty(elementgroup.getExtendTable())){ 
							
							Map<String,List<DynaBean>> childBeanMap = null!=formData?formData.getChildBeanMap():null;
							if(null != childBeanMap && !childBeanMap.isEmpty()){
								
								// Nested extend groups look up child rows by the value of the
								// nested group's primary-key column in the current bean, not by
								// element id. For example, a bean holding "A01" in that column
								// selects childBeanMap.get("A01"). If the column is absent, the
								// key "" is used.
								Map<String,String> mapbean = BeanUtils.convertDynaBeanToMap(bean);
								String bh = null!=mapbean && mapbean.containsKey(elementgroup.getPrimaryKey())?mapbean.get(elementgroup.getPrimaryKey()):"";
								List<DynaBean> beans = childBeanMap.get(bh)   ;
								if(null != beans && !beans.isEmpty()){
								
									for(DynaBean be:beans ){
										groupChildList.addAll(renderDynaGroupElement(elementgroup,be));
									}
									
								}else {
									// If there are no child rows for that key, the nested group
									// renders once against the parent bean.
									groupChildList.addAll(renderDynaGroupElement(elementgroup,bean));
								}
							}else {
								groupChildList.addAll(renderDynaGroupElement(elementgroup,bean));
							}
						}else {   //只是组布局
							groupChildList.addAll( renderGroupElement(elementgroup,bean));
						}
						
					}else {
						 //该组中的每个元素  生成一个json字符串
						
						element.setRender(render); //设置渲染
						@SuppressWarnings("unchecked")
						Map<String,String> map = (Map<String, String>)element.render(element,bean);
						
						// The map returned by the element renderer is merged as-is; an empty map
						// adds no string.
						jsonElement.putAll(map);
						if(!jsonElement.isEmpty()){
							groupChildList.add(jsonElement.toString());
						}
					}
				}
			}
		}
		
		return groupChildList ;
	}
	
	/**
	 * <p>Description:  非可关联组元素渲染 </p>
	 *
	 * @param group
	 * @param bean
	 * @return List<String>  
	 * @throws Exception
	 */
	public List<String> renderGroupElement(ElementGroup group,DynaBean bean) throws Exception{
		
		// Same traversal as renderDynaGroupElement. A layout-only group passes its own bean
		// unchanged to every child, so nested plain elements read from the same record.
		List<String> groupChildList = new LinkedList<String>();   //组元素json字符串数组 ，每个元素的json字符串
		if (null != group) {
			List<Element> elements = group.getElements();
			JSONObject jsonElement = new JSONObject();
			
			if(null != elements && !elements.isEmpty()){
				
				for (Element element : elements) {
					
					if(null == element){
						continue;
					}
					jsonElement.clear();
					if(element.getElementType().equals(ElementType.GROUP_ELEMENT)){
						
						ElementGroup elementgroup = ElementFactory.getInstance().getElementGroup(element.getElementId());
						if(null == elementgroup) continue;
						if(elementgroup.isExtend() && StringUtils.isNotEmpty(elementgroup.getExtendTable())){ 
							
							Map<String,List<DynaBean>> childBeanMap = null!=formData?formData.getChildBeanMap():null;
							if(null != childBeanMap && !childBeanMap.isEmpty()){
								
								Map<String,String> mapbean = BeanUtils.convertDynaBeanToMap(bean);
								// Child rows are keyed by the current bean's value in the nested
								// group's primary-key column, as in renderDynaGroupElement.
								String bh = null!=mapbean && mapbean.containsKey(elementgroup.getPrimaryKey())?mapbean.get(elementgroup.getPrimaryKey()):"";
								List<DynaBean> beans = childBeanMap.get(bh)   ;
								if(null != beans && !beans.isEmpty()){
								
									for(DynaBean be:beans ){
										groupChildList.addAll(renderDynaGroupElement(elementgroup,be));
									}
								}else {
									groupChildList.addAll(renderDynaGroupElement(elementgroup,bean));
								}
								
							}else {
								groupChildList.addAll(renderDynaGroupElement(elementgroup,bean));
							}
						}else {   //只是组布局
							groupChildList.addAll( renderGroupElement(elementgroup,bean));
						}
						
					}else {
						
						element.setRender(render); //设置渲染
						@SuppressWarnings("unchecked")
						Map<String,String> map = (Map<String, String>)element.render(element,bean);
						jsonElement.putAll(map);
						if(!jsonElement.isEmpty()){
							groupChildList.add(jsonElement.toString());
						}
					}
				}
				
				
			}
			
		}
		return groupChildList ;
		
	}
	
	public FormData getFormData() {return formData;}

	public void setFormData(FormData formData) {this.formData = formData;}

	public String getWrybh() {return wrybh;}

	public void setWrybh(String wrybh) {this.wrybh = wrybh;}

	public Form getForm() {return form;}

	public IRender getRender() {return render;}

	public void setRender(IRender render) {this.render = render;}

	public void setForm(Form form) {this.form = form;}

	
}
