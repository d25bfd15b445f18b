/*
 * Renders an editable sub-table group as an HTML block, and builds a group from a DynaBean row.
 * render hands off to renderElementGroup, which writes a clickable header and a bordered container
 * and fills it through renderElements. renderElements looks the group up again in the
 * ElementFactory group map by id, gives each child a fresh renderer from its ElementType, and
 * recurses for nested groups. fetchElement copies row columns into the fields and pulls
 * attributes, attribute values and child elements from ElementFactory maps keyed by the group id.
 */
package com.fenrito.dynamicform.entity;

import com.fenrito.dynamicform.helper.Constants;
import com.fenrito.dynamicform.render.IRender;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

public class ElementGroup extends Element implements IRender{
	/**
	 * Starts as an empty list, but fetchElement replaces it with whatever the factory map holds
	 * for the group id, which may be null.
	 */
	private List<Element> elements=new LinkedList<Element>();
	/**内容*/
	private String elementName;
	/** 是否扩展表*/
	private boolean isExtend;
	/** 版本Id*/
	private String elementVersionId;
	/** 版本号*/
	private Integer elementVersionNum;

	/** 类型(判断行表还是列表)*/
	private String lx;
	/**排序号*/
	private Integer pxh;
	/**是否新版本*/
	private boolean isNewVersion;
	
	/**是否为启用版本*/
	private boolean isEnabledVersion;


	/**扩展表*/
	private String extendTable;

	/**主键字段*/
	private String primaryKey;

	/**外键字段:即关联主表字段*/
	private String foreignKey;
	
	@Override
	public Object render(Element e) {
	// Returns the HTML string from renderElementGroup; the passed element supplies the id, type
	// and attributes, not this instance.
	return	renderElementGroup(e);
    }
	
	public String renderElementGroup(Element e){
		String width="99%";
		String height="200px;";
		String textvalue="可编辑子表信息";
		
		String ysmc="";
		// A present, non-empty YSMC attribute value replaces the default header text; otherwise
		// the default label stays.
		if(null!=e.getElementAttributeValue("YSMC")){
			ysmc=e.getElementAttributeValue("YSMC").getValue();
		}
		if(StringUtils.isNotEmpty(ysmc)){
			textvalue=ysmc;
		}
		String elementId=e.getElementId();
    	StringBuffer buffer=new StringBuffer();
		// The dl id comes from getDivId, and groupId carries the raw element id that
		// renderElements uses to find the children.
		buffer.append("<dl  id='"+getDivId(e)+"'  groupId='"+elementId+"'>");
		// The tooltip (the type's display name) and the visible label both pass through
		// escapeHtml; the attribute value is the type's etype string via toString.
		buffer.append("<h1 title='"+escapeHtml(e.getElementType().getName())+"' onclick='dynamic.element.click(this)'" +
				" elementId='"+elementId+"' attribute='"+e.getElementType().toString()+"' style='cursor: pointer;" +
				"width:"+width+";" +
				"background:#e0ebf8;" +
				"padding: 3px 1px;clear: both;'>" +
				"<span class='ysmc'>"+escapeHtml(textvalue)+"</span>" +
				"</h1>");
		buffer.append("<div  style='margin-top: 1px;width:"+width+";min-height:"+height+";border:1px solid #ddd;clear:both;'" +
				" attribute='"+e.getElementType().toString()+"' id='"+"group"+elementId+"'  elementgroupId='"+elementId+"'>");
		buffer.append(renderElements(e));
		buffer.append("</div>");
		buffer.append("</dl>");
		return buffer.toString();
	}

	/**
	 * Replaces the five HTML-special characters with entities, e.g. "a<b'c" becomes
	 * "a&lt;b&#39;c"; null input gives null, which string concatenation prints as "null".
	 */
	private static String escapeHtml(String value){
		if(value==null){
			return null;
		}
		StringBuilder sb=new StringBuilder(value.length());
		for(char c:value.toCharArray()){
			switch(c){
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
     * 渲染子元素
     * @return
     */
    public String renderElements(Element element){
    	// Children come from the factory's group map for this id, not from the passed element's
    	// own list; an id missing from the map yields empty output.
    	ElementGroup group=ElementFactory.getInstance().getGroupElementMap().get(element.getElementId());
    	StringBuffer buffer=new StringBuffer();
    	if(null!=group && null!=group.getElements() && !group.getElements().isEmpty()){
    		
    		for(int i=0;i<group.getElements().size();i++){
    			 Element e=group.getElements().get(i);
    			 if(null!=e){
    				
    				 ElementType et=e.getElementType();
    				 // Each child gets a new renderer from its type by reflection;
    				 // newIRenderInstance returns null if the class can't be created.
    				 IRender render=et.newIRenderInstance();
    				 e.setRender(render);

    				 // Nested groups are detected by the etype string and rendered through this
    				 // instance's renderElementGroup, so a group inside a group recurses with the
    				 // same markup.
    				 if(e.getElementType().toString().equals("GROUP_ELEMENT")){
    					 buffer.append(renderElementGroup(e));
    				 }else{
    					 buffer.append(e.render(e));
    				 }
    				 // The clearing div is written only at the last position, and only when that
    				 // last entry is non-null.
    				 if(i==group.getElements().size()-1){
    					 buffer.append("<div style='clear:both'></div>");
    				 }
    			 }

    		}
    		
    	}
    	return buffer.toString();
    }
	/**
	 * 构造函数
	 */
	public ElementGroup(){}
	/**
	 * Builds a group straight from a row; attributes, attribute values and children come from
	 * ElementFactory maps, so they are null when those maps hold nothing for this id.
	 */
	public ElementGroup(DynaBean bean){
		fetchElement(bean);
	}
	private void fetchElement(DynaBean bean) {
		// The id is set first because the attribute-value and child-element lookups below key on
		// getElementId().
		this.setElementId(BeanUtils.getString(bean, "YSZBH"));
		this.setElementName(BeanUtils.getString(bean, "YSZMC"));
		// Flag columns count as true only when they hold exactly "1"; null or any other value
		// gives false.
		this.setIsEnabledVersion("1".equals(BeanUtils.getString(bean, "SFZSBB")));
		this.setIsNewVersion("1".equals(BeanUtils.getString(bean,"SFZXBB")));//组是否为新版本
		this.setElementVersionId(BeanUtils.getString(bean, "BBXH"));
        // The version number is read from the PXH column; the pxh field itself is not filled here.
        this.setElementVersionNum(BeanUtils.getInteger(bean, "PXH"));
		this.setLX(BeanUtils.getString(bean,"YSZLX"));
		this.setExtend("1".equals(BeanUtils.getString(bean,"SFDTKZ")));
		this.setExtendTable(BeanUtils.getString(bean, "KZTABLE"));
		// valueOf may trigger the lazy registry load in ElementType, which queries the database on
		// first use.
		this.setElementType(ElementType.valueOf("GROUP_ELEMENT"));
        this.setElementAttributes(ElementFactory.getInstance().getElementAttributeMap().get("GROUP_ELEMENT"));//属性
        this.setElementAttributeValueMap(ElementFactory.getInstance().getElementAttributeValueMap().get(this.getElementId()));//属性值
        this.setElements(ElementFactory.getInstance().getElementGroupElemetsMap().get(this.getElementId()));//组内所有元素
        this.setForeignKey(BeanUtils.getString(bean, "WJZD"));
		this.setPrimaryKey(BeanUtils.getString(bean, "ZJZD"));
	}
	public String getElementName() {
		return elementName;
	}
	public void setElementName(String elementName) {
		this.elementName = elementName;
	}
	public boolean isExtend() {
		return isExtend;
	}
	public void setExtend(boolean isExtend) {
		this.isExtend = isExtend;
	}
	public String getElementVersionId() {
		return elementVersionId;
	}
	public String getLX() {
		return lx;
	}
	public void setLX(String lX) {
		lx = lX;
	}
	public String getExtendTable() {
		return extendTable;
	}
	public void setExtendTable(String extendTable) {
		this.extendTable = extendTable;
	}

	public List<Element> getElements() {
		return elements;
	}

	public void setElements(List<Element> e) {
		this.elements = e;
	}
	public void setElementVersionId(String elementVersionId) {
		this.elementVersionId = elementVersionId;
	}
	@Override
	public int getElementVersionNum() {
		return elementVersionNum;
	}
	public void setElementVersionNum(Integer elementVersionNum) {
		this.elementVersionNum = elementVersionNum;
	}
	public Integer getPxh() {
		return pxh;
	}
	public void setPxh(Integer pxh) {
		this.pxh = pxh;
	}
	public boolean isIsNewVersion() {
		return isNewVersion;
	}
	public void setIsNewVersion(boolean isNewVersion) {
		this.isNewVersion = isNewVersion;
	}
	public boolean isIsEnabledVersion() {
		return isEnabledVersion;
	}
	@Override
	public void setIsEnabledVersion(boolean isEnabledVersion) {
		this.isEnabledVersion = isEnabledVersion;
	}
	public String getPrimaryKey() {
		// A null or empty key is replaced by Constants.PRIMARY_KEY and stored back, so later calls
		// return that default even without a setter call.
		if(StringUtils.isEmpty(primaryKey)){
			primaryKey=Constants.PRIMARY_KEY;
		}
		return primaryKey;
	}
	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}
	public String getForeignKey() {

		// Falls back to the column name RECORDERID when no foreign key was loaded, and writes that
		// default into the field.
		if (StringUtils.isEmpty(foreignKey)) {
			foreignKey = "RECORDERID";
		}
		return foreignKey;
	}
	public void setForeignKey(String foreignKey) {
		this.foreignKey = foreignKey;
	}
	
}
