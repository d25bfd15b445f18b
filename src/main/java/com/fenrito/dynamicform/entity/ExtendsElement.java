/*
 * Renders a placeholder text input for element types that are defined in the database rather than
 * built in. render takes the label from the element type's name, lets a YSMC attribute override
 * it, and writes a dd block whose input getTextElement rebuilds from the current label. The label
 * is kept in a field, so each render call changes state that getTextValue and later calls see.
 */
package com.fenrito.dynamicform.entity;

import com.fenrito.dynamicform.render.IRender;
import com.fenrito.platform.v3.util.StringUtils;

/**
 * 扩展组件元素，用于数据库中追加的元素类型
 */
public  class ExtendsElement extends Element implements IRender{
	
	private String textValue="扩展组件元素";

	private String textHtml="<input type='text' class='input-txt' style='width:200px;' placeholder='扩展组件元素'/>";//拼接的文本框
	public ExtendsElement(String textValue){
		if(StringUtils.isNotEmpty(textValue)){
			this.textValue=textValue;
			// The label goes into the placeholder escaped; a null or empty argument keeps both
			// defaults.
			this.textHtml="<input type='text' class='input-txt' style='width:200px;' placeholder='"+escapeHtml(textValue)+"'/>";
		}
	}
	public ExtendsElement(){}
	
	@Override
	public Object render(Element e) {
		StringBuffer buffer=new StringBuffer();
		String ddwidth=WIDTH;
		String ddheight=HEIGHT;
		// This reads the type of this instance, while the attributes below come from the passed
		// element; when the two differ, the label comes from this one.
		if(this.getElementType()!=null){//扩展元素
			this.setTextValue(this.getElementType().getName());
		}
		String xsgs="";
		String ysmc="";
		if(null!=e.getElementAttributeValue("XSGS")){
			xsgs=e.getElementAttributeValue("XSGS").getValue();
		}
		if(null!=e.getElementAttributeValue("YSMC")){
			ysmc=e.getElementAttributeValue("YSMC").getValue();
		}
		// Display mode "2" swaps the width for DDWIDTH; any other value keeps WIDTH.
		if(StringUtils.isNotEmpty(xsgs)&&"2".equals(xsgs)){
			ddwidth=DDWIDTH;
		}
		// Applied after the type name, so a non-empty YSMC wins.
		if(StringUtils.isNotEmpty(ysmc)){
			this.textValue=ysmc;
		}
		String  elementId=e.getElementId();
		buffer.append("<dd title='"+escapeHtml(e.getElementType().getName())+"' onclick='dynamic.element.click(this)' id='"+getDivId(e)+"' elementId='"+elementId+"'  attribute='"+escapeHtml(e.getElementType().getEtype())+"' ");
		// The style attribute is written only when the chosen width is non-empty.
		if(StringUtils.isNotEmpty(ddwidth)){
			buffer.append(" style='cursor: pointer;"+ddwidth+ddheight+"'");
		}
		buffer.append('>');
		buffer.append(" <div class='col col-1'>");
		buffer.append(" <div class='input-block'>");
		buffer.append(" <table cellpadding='0' cellspacing='0' width='100%'>");
		buffer.append(" <tr>");
		buffer.append(" <td width='20' align='left'><span class='ysmc'>"+escapeHtml(this.textValue)+"</span>：</td>");
		buffer.append(" <td width='80%' align='left'>"+getTextElement()+"</td>");
		buffer.append(" </tr>");
		buffer.append(" </table>	");
		buffer.append(" </div>");
		buffer.append(" </div>");
		buffer.append(" </dd>");
		return buffer.toString();
	}
	/**
	 * 元素
	 * @return
	 */
	public String getTextElement(){
		StringBuffer buffer=new StringBuffer();
		// textHtml is rebuilt from textValue on every call, so a value set through setTextHtml or
		// the constructor doesn't survive a render.
		this.textHtml="<input type='text' class='input-txt' style='width:200px;' placeholder='"+escapeHtml(this.textValue)+"'/>";
		buffer.append(this.textHtml);
		return buffer.toString();
	}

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
	public String getTextValue() {
		return textValue;
	}
	public void setTextValue(String textValue) {
		this.textValue = textValue;
	}
	public String getTextHtml() {
		return textHtml;
	}
	public void setTextHtml(String textHtml) {
		this.textHtml = textHtml;
	}
}
