/*
 * Converts a form's record into one JSON object string: render() walks the form's elements, asks
 * the IRender of each plain element for a map of entries and merges every map into the result.
 * Plain groups are flattened into the same object by renderElementGroup, while extension-table
 * groups go through renderElementExtendGroup, which yields one entry whose value lists one JSON
 * object per child record; both recurse into nested groups. Entries merged later replace earlier
 * ones with the same key.
 */
package com.fenrito.dynamicform.render;

import com.fenrito.dynamicform.entity.Element;
import com.fenrito.dynamicform.entity.ElementFactory;
import com.fenrito.dynamicform.entity.ElementGroup;
import com.fenrito.dynamicform.entity.ElementType;
import com.fenrito.dynamicform.entity.Form;
import com.fenrito.dynamicform.entity.FormData;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;

public class FormRenderManager {
	
	public Form 		form;		  //表单
	public FormData formData=null;	  //表单记录实体
	public IRender render; //渲染接口实现类
	
	public FormRenderManager(){}
	
	public FormRenderManager(IRender render){
		this.render=render;
	}
	
	public FormRenderManager(IRender render,Form form,FormData formData){
		this.render=render;
		this.form=form;
		this.formData=formData;
	}
	
	/**
	 * @Title: render 
	 * @Description: 将表单数据渲染为JSON字符串
	 * @return String
	 * @throws Exception
	 */
	public String render() throws Exception{
		JSONObject json=new JSONObject();
		DynaBean bean=null;
		if(null!=formData){
			formData.setForm(form);
			bean=formData.getRecodeBean();  //获取表单数据
		}
		// Without a form, elements or record bean the result is the empty object {}.
		if(null!=form && null!=form.getElements() &&!form.getElements().isEmpty() && null!=bean){
			for(Element element:form.getElements()){
				if(null==element){
					continue;
				}
				if(element.getElementType().equals(ElementType.GROUP_ELEMENT)){
					ElementGroup group=ElementFactory.getInstance().getElementGroup(element.getElementId());
					if(StringUtils.isNotEmpty(group.getExtendTable()) && group.isExtend()){//拓展表元素组
						// At the top level an extension group's child records are looked up by the
						// group's element id.
						json.putAll(renderElementExtendGroup(element, element.getElementId()));
					}else{//元素组
						json.putAll(renderElementGroup(element, formData.getRecodeBean())); 
					}
				}else{
					// The element takes this manager's IRender before rendering, replacing
					// whatever it held.
					element.setRender(render);
					json.putAll((Map<String, String>)element.getRender().render(element, bean));
				}
			}
		}
		return json.toString();
	}
	
	/**
	 * 
	 * @Title: renderElementGroup 
	 * @Description: 元素组渲染
	 * @param element
	 * @param bean
	 * @return Map<String,String>
	 * @throws Exception
	 */
	public Map<String,String> renderElementGroup(Element element,DynaBean bean) throws Exception{
		// A null bean gives an empty map; otherwise each child is rendered against the same
		// record, with nested groups recursing.
		Map<String,String> map=new HashMap<String, String>();
		ElementGroup group=ElementFactory.getInstance().getElementGroup(element.getElementId());
		if(null!=bean){
			Map<String ,String> mapbean=BeanUtils.convertDynaBeanToMap(bean);
			for(Element e:group.getElements()){
				if(null==e){
					continue;
				}
				if(e.getElementType().equals(ElementType.GROUP_ELEMENT)){
					ElementGroup groupChild=ElementFactory.getInstance().getElementGroup(e.getElementId());
					if(StringUtils.isNotEmpty(groupChild.getExtendTable()) && groupChild.isExtend()){//拓展表元素组
						// A nested extension group's records are looked up by the value this
						// record holds under the nested group's primary key name, or by "" when
						// that name is absent.
						String keyChild=mapbean.containsKey(groupChild.getPrimaryKey())?mapbean.get(groupChild.getPrimaryKey()):"";
						map.putAll(renderElementExtendGroup(e, keyChild));
					}else{
						map.putAll(renderElementGroup(e, bean));
					}
				}else{
					e.setRender(render);
					map.putAll((Map<String, String>)e.getRender().render(e, bean));
				}
			}
		}
		return map;
	}
	
	/**
	 * 
	 * @Title: renderElementExtendGroup 
	 * @Description: 拓展表元素组渲染
	 * @param element
	 * @param key 子表记录在childBeanMap中的键
	 * @return Map<String,String>
	 * @throws Exception
	 */
	public Map<String,String> renderElementExtendGroup(Element element,String key) throws Exception{
		// Returns an empty map unless the group exists, has children, is an extension group and
		// formData is set.
		Map<String,String> mapGroup=new HashMap<String, String>();
		Map<String,String> map=new HashMap<String, String>();
		List<String> groupList=new LinkedList<String>();
		ElementGroup group=ElementFactory.getInstance().getElementGroup(element.getElementId());
		if(null!=group &&!group.getElements().isEmpty() && null!=formData
				&& group.isExtend() && StringUtils.isNotEmpty(group.getExtendTable())){
			List<DynaBean> beans=formData.getChildBeanMap().get(key);
			if(null!=beans&&!beans.isEmpty()){
				JSONObject jsonObject=new JSONObject();
				for(int i=0;i<beans.size();i++){
					DynaBean bean=beans.get(i);
					Map<String ,String> mapbean=BeanUtils.convertDynaBeanToMap(bean);
					if(null==bean){
						continue;
					}
					// map and jsonObject are reused for each record, so clearing them keeps one
					// record's entries out of the next.
					jsonObject.clear();
					map.clear();
					for(Element e:group.getElements()){
						if(null==e){
							continue;
						}
						if(e.getElementType().equals(ElementType.GROUP_ELEMENT)){
							ElementGroup groupExtend=ElementFactory.getInstance().getElementGroup(e.getElementId());
							if(StringUtils.isNotEmpty(groupExtend.getExtendTable()) && groupExtend.isExtend()){//拓展表元素组
								String keyChild=mapbean.containsKey(groupExtend.getPrimaryKey())?mapbean.get(groupExtend.getPrimaryKey()):"";
								map.putAll(renderElementExtendGroup(e, keyChild));
							}else{
								map.putAll(renderElementGroup(e, bean));
							}
						}else{
							e.setRender(render);
							map.putAll((Map<String, String>)e.getRender().render(e, bean));
						}
					}
					jsonObject.putAll(map);
					groupList.add(jsonObject.toString());
				}
			}
			// The entry is keyed by the extension table name and holds List.toString() of the
			// per-record JSON strings, e.g. two records give "[{...}, {...}]" and none give "[]".
			mapGroup.put(group.getExtendTable(), groupList.toString());
		}
		return mapGroup;
	}

	/**
	 * @return the form
	 */
	public Form getForm() {
		return form;
	}
	
	/**
	 * @param form the form to set
	 */
	public void setForm(Form form) {
		this.form = form;
	}

	/**
	 * @return the render
	 */
	public IRender getRender() {
		return render;
	}

	/**
	 * @return the formData
	 */
	public FormData getFormData() {
		return formData;
	}

	/**
	 * @param formData the formData to set
	 */
	public void setFormData(FormData formData) {
		this.formData = formData;
	}

	/**
	 * @param render the render to set
	 */
	public void setRender(IRender render) {
		this.render = render;
	}

	
}
