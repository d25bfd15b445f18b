/*
 * Builds the HTML preview of a form as one string: render() writes a four-column table with a
 * title row, then walks the form's elements in order. Plain elements go through
 * renderElementString, which uses the shared index field to decide whether a row is opened, left
 * half-filled or closed. Element groups go through elementGroupRender or, when backed by an
 * extension table, elementAddGroupRender; both recurse into nested groups and feed their other
 * children back into renderElementString. Each element is given the render field before it draws
 * its cells, and form and formData must be set before render() runs. render() never resets index,
 * so it relies on that field being "0" when it starts.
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

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

public class FormPreviewAngular {

	public Form 		form;		  //表单
	public FormData formData=null;	  //表单记录实体
	/**
	 * Row cursor shared by every renderElementString call: "0" means the next element starts a new
	 * row, "1" means a row holds one half-width element and is still open.
	 */
	public String index = "0";	 //判断原素单行
	/**
	 * When true, extension-group title rows are drawn without their add and remove icons.
	 */
	public boolean view=false;	//是否只读
	/**
	 * Assigned to each element just before it renders, so elements draw through whichever IRender
	 * this instance holds.
	 */
	public IRender render;
	public boolean showBookMark=false;
	
	/**
	 * @return the showBookMark
	 */
	public boolean isShowBookMark() {
		return showBookMark;
	}

	/**
	 * @param showBookMark the showBookMark to set
	 */
	public void setShowBookMark(boolean showBookMark) {
		this.showBookMark = showBookMark;
	}

	/**
	 * @return the index
	 */
	public String getIndex() {
		return index;
	}

	/**
	 * @param index the index to set
	 */
	public void setIndex(String index) {
		this.index = index;
	}
	
	/**
	 * 
	 * @Title: getChildBeans 
	 * @Description: 获取拓展表下多条数据
	 * @param groupId
	 * @param bh
	 * @return List<DynaBean>
	 */
	public List<DynaBean> getChildBeans(String groupId,String bh){
		// Keeps, from the records stored under groupId in the child bean map, those whose XH
		// string equals bh, skipping null records; the result is an empty list, not null, when
		// nothing matches or no records exist. elementAddGroupRender uses this to tie nested
		// extension records to the XH of their parent record.
		List<DynaBean> beans=new LinkedList<DynaBean>();
		List<DynaBean> childBeans=formData.getChildBeanMap().get(groupId);
		if(null!=childBeans&& !childBeans.isEmpty()){
			for(DynaBean bean:childBeans){
				if(null!=bean){
					if(BeanUtils.getString(bean,"XH").equals(bh)){
						beans.add(bean);
					}
				}
			}
		}
		return beans;
	}
	
	/**
	 * 
	 * @Title: render 
	 * @Description: 表单渲染
	 * @return String
	 * @throws Exception
	 */
	public String render() throws Exception{
		// formData must be set before this call; its record bean supplies the values for plain
		// elements, plain groups and extension groups that have no records of their own.
		DynaBean bean=formData.getRecodeBean();  //获取表单数据
		Map<String, List<DynaBean>> childBeanMap=formData.getChildBeanMap();
		StringBuffer buffer=new StringBuffer();
		// Four 20% columns; the padding cells written by renderElementString span two of them,
		// half a row.
		buffer.append("<table width='98%' align='center' cellspacing='0' render='form-table'>");
		buffer.append("<col width='20%'  heigh='30'></col><col width='20%'  heigh='30'></col>");
		buffer.append("<col width='20%'  heigh='30'></col><col width='20%'  heigh='30'></col>");
		// The form version span and the next row are written with display:none under class yspzzd,
		// so they stay hidden unless the page changes that style.
		buffer.append("<tr><td colspan='4' align='center' norender='true' style='font-weight:bold;border-bottom: 1px solid #fff;background-color:#DBE8F8'>"+getForm().getFormName()+"<span class='yspzzd' style='display:none'>"+getForm().getFormVersionNum()+"</span></td></tr>");
		buffer.append("<tr  class='yspzzd' style='display:none'><td colspan='4' align='center' norender='true' style='border-bottom: 1px solid #fff;color:red;background-color:#DBE8F8;'>红色字段表示该表单对应的打印模板word没有配置该元素书签</td></tr>");
		if(null!=form.getElements()&&!form.getElements().isEmpty()){
			Element nextelement=null;
			for(int i=0;i<form.getElements().size();i++){
				Element element=form.getElements().get(i);
				// The last element has no successor, so nextxsgs stays "1" and a half-width last
				// element gets its row padded and closed, e.g. index "0", xsgs "2" writes the
				// element, a blank two-column cell and </tr>.
				if(i!=form.getElements().size()-1){
					nextelement=form.getElements().get(i+1);
				}else{
					nextelement=null;
				}
				String elementtype=null!=element.getElementType()?element.getElementType().toString():"";
				element.setRender(render);
				
				// Title and description elements always take a full row whatever their XSGS says;
				// for other elements an empty XSGS counts as "1" and a missing one keeps the
				// default "1".
				String xsgs="1";
				String nextxsgs="1";
				if(element.getElementType().equals(ElementType.TITLE_ELEMENT)
						|| element.getElementType().equals(ElementType.DESCRIPTION_ELEMENT)){
					xsgs="1";
				}else{
					if(null!=element&&null!=element.getElementAttributeValueMap()&&null!=element.getElementAttributeValueMap().get("XSGS")){
						xsgs=element.getElementAttributeValueMap().get("XSGS").getValue().equals("")?"1":element.getElementAttributeValueMap().get("XSGS").getValue();
					}
				}
				if(null!=nextelement&&null!=nextelement.getElementAttributeValueMap()&&null!=nextelement.getElementAttributeValueMap().get("XSGS")){
					nextxsgs=nextelement.getElementAttributeValueMap().get("XSGS").getValue().equals("")?"1":nextelement.getElementAttributeValueMap().get("XSGS").getValue();
					// A following group is treated as full-width, so a half-filled row before it
					// is padded and closed instead of staying open across the group's own rows.
					if (nextelement.getElementType()
							.toString()
							.equals(ElementType.GROUP_ELEMENT.toString())) { //元素组不参与展示格式
						nextxsgs = "1";
					}
				}
				// Groups are looked up by element id in the ElementFactory map; an id with no
				// registered group writes nothing.
				if(StringUtils.isNotEmpty(elementtype) && (ElementType.GROUP_ELEMENT.equals(element.getElementType()))){
					ElementGroup group=ElementFactory.getInstance().getGroupElementMap().get(element.getElementId());
					if(null!=group){
						// Extension-table groups repeat once per child record stored under the
						// group's element id, each copy bound to that record; with no records one
						// copy bound to the main record is written so the group still appears.
						if(group.isExtend() && StringUtils.isNotEmpty(group.getExtendTable())){ //拓展表元素组
							if(null!=childBeanMap&&!childBeanMap.isEmpty()){
								List<DynaBean> beans=childBeanMap.get(group.getElementId());
								if(null!=beans&&!beans.isEmpty()){
									for(DynaBean b:beans){
										buffer.append(elementAddGroupRender(b, group, xsgs, nextxsgs));
									}
								}else{
									buffer.append(elementAddGroupRender(bean, group, xsgs, nextxsgs));
								}
							}else{
								buffer.append(elementAddGroupRender(bean, group, xsgs, nextxsgs)); //没有拓展表记录时输出一个空的拓展表
							}	
						}else{ //原生元素组
							// Plain groups share the main record and lay their children out in
							// rows of this same table.
							buffer.append(elementGroupRender(bean, group, xsgs, nextxsgs));
						}
					}
				}else{
					buffer.append(renderElementString(xsgs, nextxsgs, element, bean));
				}
			}
			buffer.append("</table>");
		}
		return buffer.toString();
	}
	/**
	 * 
	 * @Title: elementGroupRender 
	 * @Description: 渲染元素组
	 * @param bean
	 * @param group
	 * @param xsgs
	 * @param nextxsgs
	 * @return String
	 * @throws Exception
	 */
	public String elementGroupRender(DynaBean bean,ElementGroup group,String xsgs,String nextxsgs) throws Exception{
		// Writes the group's title row, then its children in order: nested groups take the same
		// extension-or-plain choice as render(), and every other child goes through
		// renderElementString with the same index as the surrounding rows. A null or empty group
		// yields an empty string.
		StringBuffer buffer=new StringBuffer();
		if(null!=group&&null!=group.getElements()&&!group.getElements().isEmpty()){
			buffer.append(ElementGroupRenderTitle(group));
			Element nextelement=null;
			for(int i=0;i<group.getElements().size();i++){
				Element e=group.getElements().get(i);
				if(null==e){
					continue;
				}
				if(e.getElementType().equals(ElementType.GROUP_ELEMENT)){ //子元素里面是元素组
					ElementGroup elementGroup=ElementFactory.getInstance().getGroupElementMap().get(e.getElementId());
					if(null==elementGroup){
						continue;
					}
					if(elementGroup.isExtend() && StringUtils.isNotEmpty(elementGroup.getExtendTable())){ //拓展表元素组
						Map<String, List<DynaBean>> childBeanMap=formData.getChildBeanMap();
						// As in render(), a nested extension group without records gets one empty table.
						if(null!=childBeanMap&&!childBeanMap.isEmpty()){
							List<DynaBean> beans=childBeanMap.get(elementGroup.getElementId());
							if(null!=beans&&!beans.isEmpty()){
								for(DynaBean b:beans){
									buffer.append(elementAddGroupRender(b, elementGroup, xsgs, nextxsgs));
								}
							}else{
								buffer.append(elementAddGroupRender(bean, elementGroup, xsgs, nextxsgs));
							}
						}else{
							buffer.append(elementAddGroupRender(bean, elementGroup, xsgs, nextxsgs)); //没有拓展表记录时输出一个空的拓展表
						}
					}else{
						buffer.append(elementGroupRender(bean, elementGroup, xsgs, nextxsgs));
					}
				}
				
				if(i!=group.getElements().size()-1){
					nextelement=group.getElements().get(i+1);
				}
				// xsgs and nextxsgs are reassigned only when the child or its successor carries
				// XSGS, so a child without it inherits the values last used in this group,
				// starting from the caller's arguments.
				if(null!=e&&null!=e.getElementAttributeValueMap()&&null!=e.getElementAttributeValueMap().get("XSGS")){
					xsgs=e.getElementAttributeValueMap().get("XSGS").getValue().equals("")?"1":e.getElementAttributeValueMap().get("XSGS").getValue();
				}
				if(null!=nextelement&&null!=nextelement.getElementAttributeValueMap()&&null!=nextelement.getElementAttributeValueMap().get("XSGS")){
					nextxsgs=nextelement.getElementAttributeValueMap().get("XSGS").getValue().equals("")?"1":nextelement.getElementAttributeValueMap().get("XSGS").getValue();
				}
				e.setRender(render);
				// Group children were already appended above, so only plain children are laid out
				// here.
				if(!e.getElementType().equals(ElementType.GROUP_ELEMENT)){
					buffer.append(renderElementString(xsgs, nextxsgs, e, bean));
				}
			}
		}
		return buffer.toString();
	}
	
	/**
	 * 
	 * @Title: renderElementString 
	 * @Description: 根据元素格式展示行列
	 * @param xsgs
	 * @param nextxsgs
	 * @param element
	 * @param bean
	 * @return String
	 * @throws Exception 
	 */
	public String renderElementString(String xsgs,String nextxsgs,Element element,DynaBean bean) throws Exception{
		// Trace from index "0": xsgs "2" with nextxsgs "2" opens a row, writes the element and
		// leaves the row open with index "1"; the next call with xsgs "2" writes its element and
		// closes the row. The element is written only for xsgs "1" or "2".
		StringBuffer buffer=new StringBuffer();
		if("0".equals(index)){ //处在第一单元格
			buffer.append("<tr>");
			if (StringUtils.isNotEmpty(xsgs) && "2".equals(xsgs)) { //当前元素一行展示两个
				buffer.append( element.render(element,bean));
				setIndex("1");
				// No half-width partner follows, so the empty half is padded and the row closed at
				// once.
				if (StringUtils.isNotEmpty(nextxsgs) && "1".equals(nextxsgs)) {
					buffer.append("<td  class='td-lable' colspan='2'>&nbsp;</td></tr>");
					setIndex("0");
				}
			}else if(StringUtils.isNotEmpty(xsgs) && "1".equals(xsgs)){ //当前元素一行展示一个
				buffer.append( element.render(element,bean));
				buffer.append("</tr>");
				setIndex("0");
			}
		}else{
			if(StringUtils.isNotEmpty(xsgs) && "2".equals(xsgs)){  //当前元素一行展示两个，补在本行后半并结束该行
				buffer.append( element.render(element,bean));
				buffer.append("</tr>");
				setIndex("0");
			}else if(StringUtils.isNotEmpty(xsgs) && "1".equals(xsgs)){
				// A full-width element cannot share the open row, so that row is padded and closed
				// and the element gets its own row, e.g. index "1", xsgs "1" writes pad, </tr>,
				// <tr>, element, </tr>.
				buffer.append("<td  class='td-lable' colspan='2'>&nbsp;</td></tr>");
				buffer.append("<tr>");
				buffer.append( element.render(element,bean));
				buffer.append("</tr>");
				setIndex("0");
			}
		}
		return buffer.toString();
	}
	/**
	 * 元素组渲染标题行
	 */
	public String ElementGroupRenderTitle(ElementGroup element){
		// Produces one full-width title row showing the group's YSMC attribute, or nothing when it
		// is missing; extension groups also get relative positioning and, unless view is set, add
		// and remove icons whose minus icon carries the group id in a groupid attribute for the
		// minusicon handler.
		StringBuffer buffer=new StringBuffer();
		String elementName="";
		if (null != element.getElementAttributeValueMap()
					&& null != element.getElementAttributeValueMap().get("YSMC")){
					elementName = element.getElementAttributeValueMap().get("YSMC").getValue();
		}
		buffer.append("<tr>");
		buffer.append("<td align='left' norender='true' colspan='4'");
		buffer.append(" height='40' style='font-weight:bold;background-color:#DBE8F8 ");
		if(null!=element && element.isExtend() && StringUtils.isNotEmpty(element.getExtendTable())){
			buffer.append(" ;position: relative;");
		}
		buffer.append("'>");
		buffer.append("<font style='font-size:12px;' >");
		buffer.append(elementName);
		buffer.append("</font>");
		if(null!=element && element.isExtend() &!view && StringUtils.isNotEmpty(element.getExtendTable())){ //非只读时才显示增删按钮
			buffer.append("<div class='input-toolsprew'>");
			buffer.append("	<i class='icon iconprew-add' onclick='addicon(this)'></i>");
			buffer.append("	<i class='icon iconprew-minus' groupid='"+element.getElementId()+"' onclick='minusicon(this)'></i>");
			buffer.append("</div>");
		}
		buffer.append("</td>");
		buffer.append("</tr>");
		return buffer.toString();
	}
	/**
	 * @Title: elementAddGroupRender 
	 * @Description: 渲染拓展表元素组
	 * @param bean
	 * @param group
	 * @param xsgs
	 * @param nextxsgs
	 * @return String
	 * @throws Exception
	 */
	public String elementAddGroupRender(DynaBean bean,ElementGroup group,String xsgs,String nextxsgs) throws Exception {
		// Wraps one copy of an extension group in its own four-column table inside a full-width
		// cell, with a div whose id is the group's element id, and fills it from bean, the record
		// this copy shows.
		StringBuffer buffer=new StringBuffer();
		buffer.append("<tr>");
		buffer.append(" <td colspan='4' norender='true' style='padding:5px 0px;'>");
		buffer.append(" <div  id="+group.getElementId()+"  >");
		buffer.append(" <table width='100%' align='center' cellspacing='0' render='form-table'   style='width: 100%;'> ");
		buffer.append("   <colgroup>");
		buffer.append("     <col width='20%' heigh='30'>");
		buffer.append("     <col width='20%' heigh='30'>");
		buffer.append("     <col width='20%' heigh='30'>");
		buffer.append("     <col width='20%' heigh='30'>");
		buffer.append(" </colgroup>");
		buffer.append(ElementGroupRenderTitle(group));
		Element nextelement=null;
		for(int i=0;i<group.getElements().size();i++){
			Element e=group.getElements().get(i);
			if(null==e){
				continue;
			}
			if(e.getElementType().toString().equals(ElementType.GROUP_ELEMENT.toString())){
				ElementGroup elementgroup=ElementFactory.getInstance().getGroupElementMap().get(e.getElementId());
				if(null==elementgroup){
					continue;
				}
				if(elementgroup.isExtend() && StringUtils.isNotEmpty(elementgroup.getExtendTable())){ //拓展表元素组
					// Nested extension groups are limited to child records whose XH equals this
					// record's XH; with a null bean the match is against the empty string.
					List<DynaBean> beans=getChildBeans(elementgroup.getElementId(), bean==null?"":BeanUtils.getString(bean, "XH"));
					if(null!=beans && !beans.isEmpty()){  //有拓展表数据
						for(DynaBean be:beans){ //有多少条拓展表数据就输出多少个拓展表
							buffer.append(elementAddGroupRender(be, elementgroup, xsgs, nextxsgs));
						}
					}else{
						buffer.append(elementAddGroupRender(bean, elementgroup, xsgs, nextxsgs)); //没有拓展表数据输出一个空的拓展表
					}
				}else{ //原生元素组
					buffer.append(elementGroupRender(bean, elementgroup, xsgs, nextxsgs));
				}
			}
			if(i!=group.getElements().size()-1){
				nextelement=group.getElements().get(i+1);
			}
			if(null!=e&&null!=e.getElementAttributeValueMap()&&null!=e.getElementAttributeValueMap().get("XSGS")){
				xsgs=e.getElementAttributeValueMap().get("XSGS").getValue().equals("")?"1":e.getElementAttributeValueMap().get("XSGS").getValue();
			}
			if(null!=nextelement&&null!=nextelement.getElementAttributeValueMap()&&null!=nextelement.getElementAttributeValueMap().get("XSGS")){
				nextxsgs=nextelement.getElementAttributeValueMap().get("XSGS").getValue().equals("")?"1":nextelement.getElementAttributeValueMap().get("XSGS").getValue();
			}
			e.setRender(render);
			if(!e.getElementType().equals(ElementType.GROUP_ELEMENT)){
				// Rows inside the nested table still advance the shared index field.
				buffer.append(renderElementString(xsgs, nextxsgs, e, bean));
			}
		}
		
		buffer.append("    </table>");
		buffer.append("    </div>");
		buffer.append(" </td>");
		buffer.append("</tr>");
	
		return buffer.toString();
	}
	
	/**
	 * 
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
	 * @return the render
	 */
	public IRender getRender() {
		return render;
	}
	
	public boolean isView() {
		return view;
	}

	public void setView(boolean view) {
		this.view = view;
	}

	/**
	 * @param render the render to set
	 */
	public void setRender(IRender render) {
		this.render = render;
	}

}
