/*
 * Builds the HTML markup for a text-only description block with no input control. render picks the
 * width from the passed element's XSGS value. It shows that element's escaped YSMC value, or a
 * default caption, inside a clickable dd carrying getDivId's JSON descriptor.
 */
package com.fenrito.dynamicform.entity;

import com.fenrito.dynamicform.render.IRender;
import com.fenrito.platform.v3.util.StringUtils;

/**
 * @类描述：描述元素显示
 */
public class DescriptionElement  extends Element implements IRender {
	@Override
	public Object render(Element e) {
		StringBuffer buffer = new StringBuffer();
		// Unlike the field renderers, no height is used, so the style carries only the width.
		String ddwidth=WIDTH,textvalue="描述元素";
		String xsgs = "";
		String ysmc = "";
		if(null!=e.getElementAttributeValue("XSGS")){
			xsgs = e.getElementAttributeValue("XSGS").getValue();
		}
		if(null!=e.getElementAttributeValue("YSMC")){
			ysmc = e.getElementAttributeValue("YSMC").getValue();
		}
		
		// Only XSGS "2" swaps in DDWIDTH; empty or other values keep WIDTH.
		if(StringUtils.isNotEmpty(xsgs)&&"2".equals(xsgs)){
			ddwidth =DDWIDTH;
		}
		// An empty YSMC keeps the default caption; otherwise the text is escaped before display.
		if(StringUtils.isNotEmpty(ysmc)){
			textvalue = escapeHtml(ysmc);
		}
		String elementId = e.getElementId();
		buffer.append("<dd title='"+e.getElementType().getName()+"' onclick='dynamic.element.click(this)' id='"+getDivId(e)+"' elementId='"+elementId+"' attribute='"+e.getElementType().toString()+"' ") ;
		if(StringUtils.isNotEmpty(ddwidth)) {
		    buffer.append(" style='cursor: pointer;"+ddwidth+"'");
		}
		buffer.append('>');
		    buffer.append(" <div class=' col col-1'><div class='input-block'> ");
		    buffer.append("<span class='txt'><span class='ysmc'>");
		    buffer.append(textvalue);
		    buffer.append("</span></span>");
		    buffer.append(" </div></div>");
		buffer.append(" </dd>");
		return buffer.toString();
	}

	public  DescriptionElement() {
		super();
	}

	/**
	 * "<b>" becomes "&lt;b&gt;", so markup in YSMC is shown as text; null stays null.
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
}
