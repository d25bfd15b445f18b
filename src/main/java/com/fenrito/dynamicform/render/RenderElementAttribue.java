/*
 * Builds the hidden HTML property panels that a dynamic form designer shows for an element, one
 * panel per element, with controls for each configured attribute. render sends group elements
 * through renderElementGroupAttribute, which renders the group's panel and then its members'
 * panels, and sends other elements straight to getElementAttributeHtml. That method stores the
 * element and its id in fields. It then asks getAttributesHtml to pick a text, textarea, radio,
 * checkbox or select builder for each attribute, and those builders read the stored element to
 * prefill saved values. Because the current element lives in instance fields, an instance renders
 * one element at a time, and the builders prefill correctly only after getElementAttributeHtml has
 * set that element.
 */
package com.fenrito.dynamicform.render;

import com.fenrito.dynamicform.entity.Element;
import com.fenrito.dynamicform.entity.ElementAttribute;
import com.fenrito.dynamicform.entity.ElementAttributeChild;
import com.fenrito.dynamicform.entity.ElementAttributeValue;
import com.fenrito.dynamicform.entity.ElementChild;
import com.fenrito.dynamicform.entity.ElementFactory;
import com.fenrito.dynamicform.entity.ElementGroup;
import com.fenrito.dynamicform.entity.ElementType;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.system.commoncode.service.ICommonCodeService;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.helper.QueryHelper;

import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringEscapeUtils;

/**
 * 元素属性的Html获取
 */
public class RenderElementAttribue implements IRender {

	/**
	 * Element whose panel is being built. getElementAttributeHtml overwrites this field, and the
	 * public elementId below, for every element it renders. The text, textarea, radio, select and
	 * option builders read this field to look up saved attribute values, so calling those builders
	 * directly reuses whichever element was rendered last.
	 */
	private  Element  element;
	/**就是elementid**/
	public String elementId;
	
	public String getElementId() {
		return elementId;
	}
	public void setElementId(String elementId) {
		this.elementId = elementId;
	}
	@Override
	public Object render(Element element) {
		StringBuffer buffer = new StringBuffer();
		// A null element returns null rather than an empty string, so callers get no output at all
		// instead of an empty panel.
		if(null == element){
			return null;
		}
		/**如果是  组的属性 遍历所有的下面的元素 */
		if(ElementType.GROUP_ELEMENT.equals(element.getElementType())){
			buffer.append(renderElementGroupAttribute(element));
		}else{
			/**如果是 个别元素渲染属性  */
			buffer.append(getElementAttributeHtml(element));
		}
		return buffer.toString();
	}
	
	/**
	 * Looks the group up in ElementFactory by the element's id. When a group with members is
	 * found, the group's own attribute panel comes first, followed by the panel of each non-null
	 * member in list order. When no group or an empty group is found, the element is rendered as a
	 * plain single panel instead.
	 */
	public String renderElementGroupAttribute(Element element){
		StringBuffer buffer = new StringBuffer();
		ElementGroup group = ElementFactory.getInstance().getElementGroup(element.getElementId());
		if( null != group && !group.getElements().isEmpty() ){
			List<Element> elements = group.getElements();
			buffer.append(getElementAttributeHtml(group));
			if(null != elements && !elements.isEmpty()){
				for(Element e : elements) {
					if(null == e){
						continue;
					}
					/**如果是  组的属性 遍历所有的下面的元素 */  
					if(ElementType.GROUP_ELEMENT.equals(element.getElementType())){
						buffer.append(renderElementGroupAttribute(e));
					}else{
						buffer.append(getElementAttributeHtml(e));
					}
				}
			}
		}else{
			buffer.append(getElementAttributeHtml(element));
		}
		return buffer.toString();
	}
	
	/**
	 * Builds one hidden div per element, using the attribute list stored in ElementFactory's
	 * attribute map under the element type's etype. An element with no type uses the empty key. If
	 * the map has no entry or holds an empty list, the result is the empty string and no panel
	 * appears.
	 */
	public String getElementAttributeHtml(Element element){
		// Stored before any builder runs, because the per-attribute builders read the element from
		// this field rather than from a parameter.
		this.element =  element;
		StringBuffer buffer = new StringBuffer();
		
		String  elementType = "";
		String elementName = "";
		if(null != element.getElementType()){
			elementType = element.getElementType().getEtype();
			elementName = element.getElementType().getName();
		}
		List<ElementAttribute> elementAttributes = ElementFactory.getInstance().getElementAttributeMap().get(elementType);
		
		if(null != elementAttributes && !elementAttributes.isEmpty()){
			// Also kept in the field, since the text builder uses this.elementId for its keyup and
			// onchange handlers.
			elementId =  element.getElementId();
			// The div's id is the element id, so client script can find this element's panel.
			// elementName and elementType come from the element type.
			buffer.append("<div style='display:none;'  elementName='"+elementName+"' elementType='"+elementType+"' id='"+elementId+"'>");
			String attributeId = null;
			// Attributes whose enum type is ElementChild are not rendered in place; the loop only
			// records that one was seen. A single options editor is appended after all other
			// attributes, so it always ends the panel no matter where that attribute sits in the
			// list.
			for(ElementAttribute elementAttribute : elementAttributes){
				if(null != elementAttribute.getAttributeEnumType() && "ElementChild".equals(elementAttribute.getAttributeEnumType().getEnumType())){
					attributeId = elementAttribute.getAttributeEnumType().getEnumType();
				}else{
					buffer.append(getAttributesHtml(elementAttribute, elementId));
				}
			}
			// Even if several attributes carry the ElementChild enum type, only one options block
			// is appended.
			if("ElementChild".equals(attributeId)){
				/**子集的渲染**/ 
				buffer.append(getElementChildHtml(null));
			}
			
			buffer.append("</div>");
		}
		
		return buffer.toString();
	}
	
	
	/**
	 * 根据Attribute 返回正确的html
	 * @param elementAttribute
	 * @return
	 */
	public String getAttributesHtml(ElementAttribute elementAttribute ,String elementId) {
		String html =  "";
		// Dispatch is case-insensitive on the attribute data type, so TEXT and text pick the same
		// builder. The type must be non-null because equalsIgnoreCase is called on it, and any
		// other type yields an empty string, which leaves that attribute out of the panel.
		String type = elementAttribute.getAttributeDataType();
		if(type.equalsIgnoreCase("radio")){
			html = getRadioAttributHtml( elementAttribute,elementId);
		}else if(type.equalsIgnoreCase("checkbox")){
			html = getCheckBoxAttributHtml( elementAttribute,elementId);
		}else if(type.equalsIgnoreCase("select")){
			html = getSelectAttributHtml( elementAttribute,elementId);
		}else if(type.equalsIgnoreCase("text")){
			html = getTextAttributHtml( elementAttribute,elementId);
		}else  if(type.equalsIgnoreCase("textarea")){
			html = getTextareaAttributHtml( elementAttribute,elementId);
		}
		return html;
	}
	
	
	/**
	 * Renders a labelled single-line input prefilled with the saved value from the stored
	 * element's attribute value map, keyed by the attribute's enum type. Without a saved value the
	 * input starts empty.
	 */
	public String getTextAttributHtml(ElementAttribute attribute,String elementId){
		String value = "";
		String ismust = "0";
		String iclass = "set-dyc-i";
		StringBuffer buffer = new StringBuffer();
		if(null != getElement() && null != element.getElementAttributeValueMap() ){
			ElementAttributeValue eav =  element.getElementAttributeValueMap().get( attribute.getAttributeEnumType().getEnumType() );
			if( null != eav ){
				value = eav.getValue();
			}
		}
		//如果是属于系统标识,且为空,则取配置文件中的值
		if("belongedTosys".equals(attribute.getAttributeEnumType().getEnumType())){
			if(StringUtils.isEmpty(value)){
				value= Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.systemId");
			}
		}
		// Required attributes get ismust='1' and the set-dyc-imust marker class; optional ones
		// keep ismust='0' and set-dyc-i.
		if(attribute.isMust()){
			ismust = "1";
			iclass = "set-dyc-imust";
		}
		buffer.append("<div class='set-dyc'><h1>").append("<i class='"+iclass+"' >*</i><strong >"+attribute.getAttributesName()+"</strong>");
		
		// A fresh UUID per tip icon keeps icon ids unique even when the same attribute appears in
		// several panels on one page. The remark is JavaScript-escaped for the single-quoted
		// showTips argument, then HTML-escaped because that call sits inside a double-quoted
		// onMouseenter attribute. For example, it's becomes it\'s and then it\&#39;s.
		String tipsId = Toolkit.getUUID();
		buffer.append("<i class='icon icon-tips'  onMouseleave='dynamic.attribute.closeTips()' onMouseenter=\"dynamic.attribute.showTips('").append(tipsId).append("','")
		.append(escapeHtml(StringEscapeUtils.escapeJavaScript(attribute.getRemark()))).append("') \" id='").append(tipsId).append("'>").append("</i>");
		buffer.append("</h1>")
		.append("<p><input type='text' ismust='"+ismust+"' class='input-txt' value='"+escapeHtml(value)+"' ");
		
		// Only the YSMC attribute gets a keyup handler, which passes the id of the element this
		// panel belongs to.
		if("YSMC".equals(attribute.getAttributeEnumType().getEnumType())){
			buffer.append("onkeyup='dynamic.attribute.keyup(\""+this.elementId+"\")' ");
		}
		// isColumn is written only when true, so an input without it means false.
		if(attribute.isColumn()){
			buffer.append(" isColumn='").append(attribute.isColumn()).append("' ");
		}
		buffer.append(" attribute='"+attribute.getAttributeEnumType().getEnumType()+"' />");
		// YSDYZD and KZZB attributes each get an extra select that is rendered with no options;
		// its onchange handler receives the element id.
		if("YSDYZD".equals(attribute.getAttributeEnumType().getEnumType())){
			buffer.append("选择已经存在的字段<br>" +
					"<select class='columnName'  onchange='setCloumnName(\""+this.elementId+"\")'></select> ");
		}
		//关联子表
		if("KZZB".equals(attribute.getAttributeEnumType().getEnumType())){
			buffer.append("选择已经存在的表<br>" +
					"<select class='groupTableName'  onchange='setGroupTableName(\""+this.elementId+"\")'></select> ");
		}
		buffer.append("</p></div>");
		return buffer.toString();
	}
	
	/**
	 * Uses the same value lookup, required marker and tip icon as the text builder, but has no
	 * belongedTosys fallback and no per-attribute extras. The escaped saved value becomes the
	 * textarea content.
	 */
	public String getTextareaAttributHtml(ElementAttribute attribute,String elementId){
		
		String value = "";
		String ismust = "0";
		String iclass = "set-dyc-i";
		StringBuffer buffer = new StringBuffer();
		if(null != getElement() && null != element.getElementAttributeValueMap() ){
			ElementAttributeValue eav =  element.getElementAttributeValueMap().get( attribute.getAttributeEnumType().getEnumType() );
			if( null != eav ){
				value = eav.getValue();
			}
		}
		
		if(attribute.isMust()){
			ismust = "1";
			iclass = "set-dyc-imust";
		}
		buffer.append("<div class='set-dyc'><h1>").append("<i class='"+iclass+"'>*</i><strong>"+
				attribute.getAttributesName()+"</strong>");
		
		String tipsId = Toolkit.getUUID();
		buffer.append("<i class='icon icon-tips'  onMouseleave='dynamic.attribute.closeTips()' onMouseenter=\"dynamic.attribute.showTips('").append(tipsId).append("','")
		.append(escapeHtml(StringEscapeUtils.escapeJavaScript(attribute.getRemark()))).append("') \" id='").append(tipsId).append("'>").append("</i>");
		
		buffer.append("</h1>")
		.append("<p><textarea cols='20' style='margin: 0px; width: 245px; height: 130px;'  ismust='"+ismust+"'  ");
		buffer.append(" attribute='"+attribute.getAttributeEnumType().getEnumType()+"' >"+escapeHtml(value)+" </textarea>");
		buffer.append("</p></div>");
		
		return buffer.toString();
	}
	
	/**
	 * Writes one hidden checkbox per child option of the attribute, each tagged with the
	 * attribute's enum type. No box is pre-checked from a saved value, and an attribute without
	 * children yields an empty cell.
	 */
	public String getCheckBoxAttributHtml(ElementAttribute attribute ,String elementId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<div>");
		buffer.append("<table cellpadding='0' cellspacing='0' width='100%'>");
		buffer.append("<tr>");
		buffer.append("<th>"+attribute.getAttributesName()+"：</th>");
		buffer.append("<td class='check-box'>");
		if( attribute.hasChild() ){
			List<ElementAttributeChild> childs  = attribute.getElementAttriButeChild();
			if( null != childs && ! childs.isEmpty() ){
				for( ElementAttributeChild attributechild : childs  ){
					buffer.append("<span class='checkBox'>");
					buffer.append("<span class='checkBox-icon'></span>");
					buffer.append("<input type='checkbox' vaule='"+attributechild.getAttributeValue()+"' style='display: none;' attribute='"+attribute.getAttributeEnumType().getEnumType()+"'/>");
					buffer.append("<span>"+attributechild.getDisplayedValue()+"</span>");
					buffer.append("</span> ");
				}
			}
		}
		buffer.append("</td>");
		
		buffer.append("</tr>");
		
		buffer.append("</table>");
		buffer.append("</div>");
		return buffer.toString();
	}
	/**
	 * Renders the attribute's child options as hidden radio inputs, each paired with a radio-icon
	 * span that the page uses as the visible control. Required attributes use the red dot marker.
	 */
	public String getRadioAttributHtml(ElementAttribute attribute ,String elementId) {
		String  value = "";
		String ismust = "0";
		String iclass = "pod-dot";
 		StringBuffer buffer = new StringBuffer();
		
 		if(attribute.isMust()){
 			ismust = "1";
			iclass = "pod-dot red";
		}
 		
		// Unlike the text builder, this lookup checks the enum type for null first, so an
		// attribute without one leaves the value empty.
		if(null != getElement() && null != element.getElementAttributeValueMap() && null != attribute.getAttributeEnumType()  ){
			ElementAttributeValue eav =  element.getElementAttributeValueMap().get( attribute.getAttributeEnumType().getEnumType() );
			if( null != eav ){
				value = eav.getValue();
			}
		}
		
		buffer.append("<div>");
		buffer.append("<table cellpadding='0' cellspacing='0' width='100%'>");
		buffer.append("<tr>");
		buffer.append("<th style='display: flex;'>");
		buffer.append("<i class='"+iclass+"'></i>");
		buffer.append(attribute.getAttributesName());
		
		String tipsId = Toolkit.getUUID();
		buffer.append("<i class='icon icon-tips'  onMouseleave='dynamic.attribute.closeTips()' onMouseenter=\"dynamic.attribute.showTips('").append(tipsId).append("','")
		.append(escapeHtml(StringEscapeUtils.escapeJavaScript(attribute.getRemark()))).append("') \" id='").append(tipsId).append("'>").append("</i>");
		buffer.append("：</th>");
		buffer.append("<td class='radio-box'>");
		if( attribute.hasChild() ){
			List<ElementAttributeChild> childs  = attribute.getElementAttriButeChild();
			if( null != childs && ! childs.isEmpty() ){
				for( ElementAttributeChild attributechild : childs  ){
					boolean checked = false;
					String radioicon = "radio-icon";
					//  value 为该属性的其中一个值
					if( StringUtils.isNotEmpty( value ) && value.equals( attributechild.getAttributeValue())   || StringUtils.isEmpty( value ) && attributechild.isDefaultValue()){
						checked =  true;
						radioicon = "radio-icon on";
					}
					
					buffer.append("<span class='radioBox'>");
					buffer.append("<span class='"+radioicon+"'></span>");
					// The radio name is the element id followed by the option's element attribute
					// id, so radios share a group only when both parts match.
					buffer.append("<input type='radio' ismust='"+ismust+"' name='"+element.getElementId()+attributechild.getElementAttributeId()+"'" +
							" value='"+attributechild.getAttributeValue()+"' ");
					// radioClick receives the clicked input and the option's element attribute id.
					buffer.append(" onClick=\"dynamic.attribute.radioClick(this")
					.append(",'").append( attributechild.getElementAttributeId() ).append("')\" ");
					if(checked){
						buffer.append(" checked='checked' ");
					}
					buffer.append(" style='display: none;' ");
					buffer.append("attribute='"+attribute.getAttributeEnumType().getEnumType()+"'/>");
					buffer.append("<span>"+attributechild.getDisplayedValue()+"</span>");
					buffer.append("</span> ");
				}
			}
		}
		buffer.append("</td>");
		
		buffer.append("</tr>");
		
		buffer.append("</table>");
		buffer.append("</div>");
		return buffer.toString();
	}
	/**
	 * Builds a select of the attribute's child options. Two special enum types add rows loaded
	 * from elsewhere: LYZ adds common code types from ICommonCodeService, and uploadFileBigClass
	 * adds file types read from a database table.
	 */
	public String getSelectAttributHtml(ElementAttribute attribute ,String elementId) {
		String value = "";
		String ismust = "0";
		String iclass = "set-dyc-i";
		
		String textvalue ="-请选择-";
		StringBuffer buffer = new StringBuffer();
		
		if(attribute.isMust()){
			ismust = "1";
			iclass = "set-dyc-imust";
		}
		if(null != getElement() && null != element.getElementAttributeValueMap() && null != attribute.getAttributeEnumType() ){
			ElementAttributeValue eav =  element.getElementAttributeValueMap().get( attribute.getAttributeEnumType().getEnumType() );
			if( null != eav ){
				value = eav.getValue();
			}
		}
		if( attribute.hasChild() ){
			List<ElementAttributeChild> childs  = attribute.getElementAttriButeChild();
			if( null != childs && ! childs.isEmpty() ){
				for( ElementAttributeChild attributechild : childs  ){
					if( StringUtils.isNotEmpty( value ) && value.equals( attributechild.getAttributeValue())   || StringUtils.isEmpty( value ) && attributechild.isDefaultValue()){
						textvalue = attributechild.getDisplayedValue();
					}
				}
			}
		}
		//公共代码按照系统设置选择，显示默认值
		List<Map<String, Object>> datas = null;
		// The common code types are fetched once here through the service taken from the Spring
		// context, and the same list is reused when the options are written below.
		if(attribute.getAttributeEnumType().getEnumType().equals("LYZ")){
			ICommonCodeService commonCodeService = (ICommonCodeService) Toolkit.getSpringBean(ICommonCodeService.class);
			datas = commonCodeService.getCommonCodeTypes(null);
			if(datas!=null && CollectionUtils.isNotEmpty(datas)){
				for (Map<String, Object> data : datas) {
					String dmjmc = MapUtils.getString(data, "DMJMC");
					String dmjbm = MapUtils.getString(data, "DMJBH");
					if(StringUtils.isNotEmpty(value)&&value.equals(dmjbm)){
						textvalue=dmjmc;
					}
				}
			}
		}
		List<DynaBean> beans = null;
		// File types are read with a plain query ordered by PXH. If the query throws, the error is
		// logged, beans stays null and the later null check adds no file type options, so the
		// select still renders.
		if(attribute.getAttributeEnumType().getEnumType().equals("uploadFileBigClass")){//获取附件类型
			try {
				JdbcDAO dao = new JdbcDAO();
				String sql = "SELECT * FROM T_PLATFORM_WJ_WJLX ORDER BY PXH";
				
				QueryHelper query = new QueryHelper(sql);
				beans =  dao.getListValue(null, query);
				for (DynaBean bean : beans) {
					String lxmc = BeanUtils.getString(bean, "LXMC");
					String lxdm = BeanUtils.getString(bean, "LXDM");
					if(StringUtils.isNotEmpty(value)&&value.equals(lxdm)){
						textvalue=lxmc;
					}
				}
			} catch (Exception e) {
				LoggerUtil.error(this.getClass(), "获取附件类型失败，请检查是否引入文件模块", e);
			}
			
		}
		
		
		buffer.append("<div class='set-dyc'>");
		buffer.append("<h1><i class='"+iclass+"'>*</i><strong>"+attribute.getAttributesName()+"</strong>");
		
		String tipsId = Toolkit.getUUID();
		buffer.append("<i class='icon icon-tips'  onMouseleave='dynamic.attribute.closeTips()' onMouseenter=\"dynamic.attribute.showTips('").append(tipsId).append("','")
		.append(escapeHtml(StringEscapeUtils.escapeJavaScript(attribute.getRemark()))).append("') \" id='").append(tipsId).append("'>").append("</i>");
		buffer.append("</h1>");
		
		// The class and attribute both carry the enum type. The change handler receives the
		// element id passed in as the parameter.
		buffer.append("<select "+
				"  ismust='"+ismust+"' class='select-"+attribute.getAttributeEnumType().getEnumType()+"' attribute='"+attribute.getAttributeEnumType().getEnumType()+"'"+
				" onchange=\"dynamic.attribute.changeSelect(this,'"+elementId+"')\">");
		
		// An empty placeholder option always comes first, so a select with no child options still
		// has one entry.
		buffer.append("<option value=''>-请选择-</option>");
		if( attribute.hasChild() ){
			List<ElementAttributeChild> childs  = attribute.getElementAttriButeChild();
			if( null != childs && ! childs.isEmpty() ){
				for( ElementAttributeChild attributechild : childs  ){
					
					boolean selected = false;
					//  value 为该属性的其中一个值
					if( StringUtils.isNotEmpty( value ) && value.equals( attributechild.getAttributeValue())   || StringUtils.isEmpty( value ) && attributechild.isDefaultValue()){
						selected = true;
					}
					buffer.append("<option value='"+ attributechild.getAttributeValue()+"'");
					if(selected){
						buffer.append("selected='selected'"); 
					}
					buffer.append("\t>");
					buffer.append(attributechild.getDisplayedValue()+"</option>");
				}
			}
		}
		//公共代码按照系统设置选择，显示option
		if(attribute.getAttributeEnumType().getEnumType().equals("LYZ")){
		if(datas!=null && CollectionUtils.isNotEmpty(datas)){
			for (Map<String, Object> data : datas) {
				String dmjmc = MapUtils.getString(data, "DMJMC");
				String dmjbm = MapUtils.getString(data, "DMJBH");
				boolean selected = false;
				if(StringUtils.isNotEmpty(value)&&value.equals(dmjbm)){
					selected = true;
				}
				buffer.append("<option value='").append(escapeHtml(dmjbm)).append("'");
				if(selected){
					buffer.append("selected='selected'"); 
				}
				buffer.append(" >");
				buffer.append(escapeHtml(dmjmc)).append("(").append(escapeHtml(dmjbm)).append(")").append("</option>");
			}
		}
		}
		//附件类型
		if(attribute.getAttributeEnumType().getEnumType().equals("uploadFileBigClass")){
			if(beans!=null){
				for (DynaBean bean : beans) {
					String lxmc = BeanUtils.getString(bean, "LXMC");
					String lxdm = BeanUtils.getString(bean, "LXDM");
					boolean selected = false;
					if(StringUtils.isNotEmpty(value)&&value.equals(lxdm)){
						selected = true;
					}
					buffer.append("<option value='").append(escapeHtml(lxdm)).append("'");
					if(selected){
						buffer.append("selected='selected'"); 
					}
					buffer.append(" >");
					buffer.append(escapeHtml(lxmc)).append("(").append(escapeHtml(lxdm)).append(")").append("</option>");
				}
			}
		}
		
		buffer.append("</select>");

		//公共代码按照系统设置选择，显示弹层代码集管理
		if(attribute.getAttributeEnumType().getEnumType().equals("LYZ")){
		buffer.append("<button type=\"button\" class=\"js-btn\" onclick=\"dynamic.attribute.openDailog(this,'ggdmj')\">公共代码集管理</button>");
		}
		//附件类型
		if(attribute.getAttributeEnumType().getEnumType().equals("uploadFileBigClass")){
			buffer.append("<button type=\"button\" class=\"js-btn\" onclick=\"dynamic.attribute.openDailog(this,'fileType')\">附件类型管理</button>");
		}
		
		buffer.append("</div>");
		
		
		return buffer.toString();
	}
	
	/**
	 * Builds the options editor from the stored element's child list, not from the argument. A
	 * null or empty list shows one blank row, so a new element starts with a single editable
	 * option; otherwise there is one row per child, in list order.
	 */
	public String getElementChildHtml(ElementAttribute attribute) {
		List<ElementChild> elementchilds = element.getElementChilds();
		StringBuffer buffer = new StringBuffer();
		buffer.append("\t<div class='set-dyc'  >");
		buffer.append("<h1><i>*</i><strong>选择项</strong></h1>");
		if( null == elementchilds || null != elementchilds && elementchilds.isEmpty() ){
			buffer.append(getchilds(null));
		}
		if( null != elementchilds && !elementchilds.isEmpty() ){
			for(ElementChild elementchild : elementchilds){
				buffer.append(getchilds(elementchild));
			}
		}
		buffer.append("</div>");
		return buffer.toString();
	}
	
	/**
	 * 子集是属性 目前都是非公共的
	 * @param elementChild
	 * @return
	 */
	public String getchilds(ElementChild elementChild){
		// With a null child, every field shows a placeholder label and the order defaults to 1.
		// With a real child, its stored code, display text, flags, extension text and order are
		// used, and the three flag labels read 是 or 否.
		StringBuffer buffer = new StringBuffer();
		
		String dm = "选项";
		String dmnr = "选项";
		String pxh = "1";
		String extend = "";
		String isextend = "扩展";
		String isdefault = "默认值";
		String isquestion = "异常";
		boolean sfkz = false;
		boolean sfmrz= false;
		boolean sfyc = false;
		
		if(null != elementChild){
			dm = elementChild.getYsz();
			dmnr = elementChild.getXsz();
			sfkz = elementChild.isExtend();
			extend=elementChild.getExtendDescription();
			sfmrz = elementChild.isDefaultValue();
			sfyc = elementChild.isException();
			// The int order becomes the text of the PXH input; for example, order 3 gives value 3.
			pxh = Integer.toString(elementChild.getOrder());
			
			isextend = sfkz ? "是":"否";
			isdefault = sfmrz ? "是":"否";
			isquestion=sfyc ? "是":"否";
		}
		
        buffer.append("<div class='option-mod'>");
        buffer.append("<div class='radio-mod'>");

        buffer.append("<span class='rdoBox'>");
        buffer.append("<span class='radio-icon'></span>");
        buffer.append("<input type='radio' name='option' value='yes' style='display:none;' />");
        buffer.append("</span>");
       
        // The display text goes into the DMNR input and the code goes into DM further down; both
        // are HTML-escaped.
        buffer.append("<div class='inputBox'><input type='text' class='input-txt' onkeyup='dynamic.attribute.elementchildkeyup(this)' attribute='DMNR' value='"+escapeHtml(dmnr)+"' /></div>");
        buffer.append("<div class='input-tools'>");
        buffer.append("<i class='icon icon-add'></i>");
        buffer.append("<i class='icon icon-minus'></i>");
        buffer.append("\t<i class='icon icon-arwDown'></i>");
        buffer.append("\t</div>");
        buffer.append("\t</div>");
        buffer.append("\t<div class='sublevel-mod'>");
        buffer.append("\t<div class='selectBox'>");
        buffer.append("\t<span>"+isdefault+"</span>");
        buffer.append("\t<select attribute='MRZ' onchange='dynamic.attribute.changeSelect(this)'>");
        buffer.append("\t<option value=''>默认值</option>");
        // For each flag select, 是 is selected when the flag is true, but 否 is selected only for an
        // existing child. A blank row selects neither, so the empty option named after the flag
        // shows instead.
        buffer.append("\t<option value='1'");
        if(sfmrz){
        	buffer.append("\tselected='selected' ");
		}
        buffer.append("\t >是</option>");
        buffer.append("\t<option value='0'");
        if(!sfmrz && null != elementChild){
        	buffer.append("\tselected='selected' ");
		}
        buffer.append(">否</option>");
        buffer.append("\t</select>");
        buffer.append("\t</div>");
        buffer.append("\t<div  class='selectBox'>");
        buffer.append("\t   <span>"+isextend+"</span>");
        buffer.append("\t   <select attribute='SFKZ' onchange='dynamic.attribute.changeSelect(this)'>");
        buffer.append("\t    \t<option value=''>扩展</option>");
        buffer.append("\t   \t\t<option value='1' ");
        if(sfkz){
        	buffer.append("\tselected='selected' ");
		}
        buffer.append("\t\t     >是</option>");
        buffer.append("\t   <option value='0'");
        if(!sfkz&& null != elementChild){
        	buffer.append("\tselected='selected' ");
		}
        buffer.append("\t>否</option>");
        buffer.append("\t  </select>");
        buffer.append("\t  </div>");
        buffer.append("\t  <div  class='selectBox'>");
        buffer.append("\t  <span>"+isquestion+"</span>");
        buffer.append("\t<select attribute='SFYC' onchange='dynamic.attribute.changeSelect(this)'>");
        buffer.append("\t<option value=''>异常</option>");
        buffer.append("\t<option value='1'");
        if(sfyc){
        	buffer.append("\tselected='selected' ");
		}
        buffer.append("");
        buffer.append("\t >是</option>");
        buffer.append("\t<option value='0'");
        if(!sfyc&& null != elementChild){
        	buffer.append("\tselected='selected' ");
		}
        buffer.append("\t\t>否</option>");
        buffer.append("</select>");
        buffer.append("</div>");
        buffer.append("<div class='selectBox-extend' >");
        buffer.append("  <em>元素值：&nbsp;</em>");
        // Only an existing child gets the hidden XH input carrying its id, so rows without it
        // stand for new options.
        if(null != elementChild){
        	buffer.append(" <input attribute='XH' type='hidden'  value='"+elementChild.getId()+"'/>");
		}
        buffer.append(" <input attribute='DM' type='text' class='input-txt-extend' value='"+escapeHtml(dm)+"'/>");
        buffer.append("\t</div>");
        buffer.append("<div class='selectBox-extend' >");
        buffer.append("  <em>排序号：&nbsp;</em>");
        buffer.append(" <input attribute='PXH' type='text' class='input-txt-extend' value='"+pxh+"'/>");
        buffer.append("\t</div>");
        
        buffer.append("\t<div class='selectBox-extend' >");
        buffer.append("\t  <em>扩展值：&nbsp;</em>");
        buffer.append("\t<input attribute='KZNR' type='text' class='input-txt-extend' value='"+escapeHtml(extend)+"'/>");
        buffer.append("</div>");
        buffer.append("</div>");
        buffer.append("</div>");
		return buffer.toString();
	}
	
	/**
	 * Replaces the five HTML-special characters with entities in one pass, so a<b & 'c' becomes
	 * a&lt;b &amp; &#39;c&#39;. A null input returns null, which string concatenation and
	 * StringBuffer.append write as the text null.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Only render(Element) produces a panel; this IRender entry point and the other two below
	 * return null.
	 */
	@Override
	public Object render(Element element, DynaBean bean) {
		return null;
	}

	@Override
	public Object renderadd(int number, Element element, DynaBean bean) {
		return null;
	}
	/**
	 * getElement exposes the field the builders read, and setElement lets a caller choose the
	 * element before calling a builder directly.
	 */
	public Element getElement() {
		return element;
	}
	public void setElement(Element element) {
		this.element = element;
	}
	@Override
	public Object render() {
		return null;
	}

}
