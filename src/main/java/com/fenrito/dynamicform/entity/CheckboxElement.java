/*
 * Builds the HTML markup for a checkbox field. render reads the XSGS and YSMC attribute values of
 * the element passed to it, not those of this instance, and uses them to choose the width and the
 * label text. It then wraps a one-row table in a clickable dd whose id carries the JSON descriptor
 * from getDivId, and getCheckBoxElement supplies the boxes from the element's child items.
 */
package com.fenrito.dynamicform.entity;

import com.fenrito.dynamicform.render.IRender;
import com.fenrito.platform.v3.util.StringUtils;

import java.util.List;

/**
 * @类描述：多选框元素显示
 */
public class CheckboxElement  extends Element implements IRender {

	@Override
	public Object render(Element e) {
		StringBuffer buffer = new StringBuffer();
		String ddwidth=WIDTH,ddheight=HEIGHT,textvalue="多选框元素";
		String xsgs = "";
		String ysmc = "";
		
		// Each attribute is looked up twice. A missing key leaves the empty default, so the later
		// checks fall back to WIDTH and the default label.
		if(null!=e.getElementAttributeValue("XSGS")){
			xsgs = e.getElementAttributeValue("XSGS").getValue();
		}
		if(null!=e.getElementAttributeValue("YSMC")){
			ysmc = e.getElementAttributeValue("YSMC").getValue();
		}
		
		// Only the exact value "2" switches to DDWIDTH; any other or empty XSGS keeps WIDTH.
		if(StringUtils.isNotEmpty(xsgs)&&"2".equals(xsgs)){
			ddwidth =DDWIDTH;
		}
		// The label is escaped before it goes into the span, so a YSMC of A<B shows as A&lt;B.
		if(StringUtils.isNotEmpty(ysmc)){
			textvalue = escapeHtml(ysmc);
		}
		String elementId = e.getElementId();
		buffer.append("<dd title='"+e.getElementType().getName()+"' onclick='dynamic.element.click(this)' id='"+getDivId(e)+"' elementId='"+elementId+"' attribute='"+e.getElementType().toString()+"'") ;
		// The style attribute, height included, is written only when the chosen width is
		// non-empty.
		if(StringUtils.isNotEmpty(ddwidth)) {
		    buffer.append(" style='cursor: pointer;"+ddwidth+ddheight+"'");
		}
		buffer.append('>');
			buffer.append(" <div class='col col-1'>");
				buffer.append(" <div class='input-block'>");
					buffer.append(" <table cellpadding='0' cellspacing='0' width='100%'>");
						buffer.append(" <tr>");
						    buffer.append(" <td width='20' align='left'><span class='ysmc'>"+textvalue+"</span>：</td>");
							buffer.append(" <td width='80%' align='left'>"+getCheckBoxElement(e)+"</td>");
						buffer.append(" </tr>");
					buffer.append(" </table>	");	
				buffer.append(" </div>");
			buffer.append(" </div>");
		buffer.append(" </dd>"); 
		return buffer.toString();
	}

	public CheckboxElement() {
		super();
	}

	/**
	 * Replaces the five HTML-special characters with entities and copies every other character
	 * unchanged. Null gives null, and an empty string gives an empty string.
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
     * @描述：组装正确格式的多选框元素
     * @参数：@param e
     * @参数：@return
     * @返回值: String
     */
	public String getCheckBoxElement(Element e) {
		List<ElementChild> elementChilds =e.getElementChilds();
		StringBuffer buffer = new StringBuffer();
		// With children (1,Yes) and (0,No), two labelled boxes are emitted with values 1 and 0. A
		// null or empty list gives two sample boxes instead.
		if(null!=elementChilds&&!elementChilds.isEmpty()){
			for(ElementChild elementchild :elementChilds){
				String ysz="",xsz="";
				// A null child leaves ysz and xsz as empty strings, so it still produces an empty
				// box.
				if(null!=elementchild){
					ysz =elementchild.getYsz();
					xsz = elementchild.getXsz();
				}
				buffer.append("<label><input type='checkbox' value='"+escapeHtml(ysz)+"'/>"+escapeHtml(xsz)+"</label> &nbsp;&nbsp;&nbsp;");
			}
		}else{
			buffer.append("<label><input type='checkbox'/>多选一</label> &nbsp;&nbsp;&nbsp;");
			buffer.append("<label><input type='checkbox'/>多选二</label>");
		}
		return buffer.toString();
	}
}
