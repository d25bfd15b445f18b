/*
 * Builds the HTML markup for a date field. render takes the width from the passed element's XSGS
 * value and the label from its YSMC value. It places getDateElement's three inputs beside the
 * label in a one-row table inside a clickable dd whose id holds the JSON descriptor from getDivId.
 */
package com.fenrito.dynamicform.entity;

import com.fenrito.dynamicform.render.IRender;
import com.fenrito.platform.v3.util.StringUtils;

/**
 * @类描述：日期元素显示
 */
public class DateElement  extends Element implements IRender {
	@Override
	public Object render(Element e) {
		StringBuffer buffer = new StringBuffer();
		String ddwidth=WIDTH,ddheight=HEIGHT,textvalue="日期元素";
		String xsgs = "";
		String ysmc = "";
		
		
		// Missing attributes leave xsgs and ysmc empty, which later selects WIDTH and keeps the
		// default label.
		if(null!=e.getElementAttributeValue("XSGS")){
			xsgs = e.getElementAttributeValue("XSGS").getValue();
		}
		if(null!=e.getElementAttributeValue("YSMC")){
			ysmc = e.getElementAttributeValue("YSMC").getValue();
		}
		
		// Only XSGS "2" swaps in DDWIDTH.
		if(StringUtils.isNotEmpty(xsgs)&&"2".equals(xsgs)){
			ddwidth =DDWIDTH;
		}
		if(StringUtils.isNotEmpty(ysmc)){
			textvalue = escapeHtml(ysmc);
		}
		String elementId = e.getElementId();
		buffer.append("<dd title='"+e.getElementType().getName()+"' onclick='dynamic.element.click(this)' id='"+getDivId(e)+"' elementId='"+elementId+"' attribute='"+e.getElementType().toString()+"' ");
		// When the chosen width is empty no style is written, so the height is dropped as well.
		if(StringUtils.isNotEmpty(ddwidth)) {
		    buffer.append(" style='cursor: pointer;"+ddwidth+ddheight+"'");
		}
		buffer.append('>');
			buffer.append(" <div class='col col-1'>");
				buffer.append(" <div class='input-block'>");
					buffer.append(" <table cellpadding='0' cellspacing='0' width='100%'>");
						buffer.append(" <tr>");
						    buffer.append(" <td width='20' align='left'><span class='ysmc'>"+textvalue+"</span>：</td>");
							buffer.append(" <td width='80%' align='left'>"+getDateElement()+"</td>");
						buffer.append(" </tr>");
					buffer.append(" </table>	");	
				buffer.append(" </div>");
			buffer.append(" </div>");
		buffer.append(" </dd>"); 
		return buffer.toString();
	}
	
	/**
	 * 
	 * @描述：获取日期元素 
	 * @参数：@return 
	 * @返回值: String
	 */
	public String getDateElement() {
		// Emits year, month and day inputs in that order, labelled YYYY, MM and DD, with a dash
		// after the first two only, giving the layout YYYY - MM - DD.
		StringBuffer buffer = new StringBuffer();
		buffer.append("<div class='spDic'><span  class='dateclass'><input type='text'/><label>YYYY</label></span><i>-</i></div>");
		buffer.append("<div class='spDic'><span  class='dateclass'><input type='text'/><label>MM</label></span><i>-</i></div>");
		buffer.append("<div class='spDic'><span  class='dateclass'><input type='text'/><label>DD</label></span></div>");
		return buffer.toString();
	}

	public DateElement() {
		super();
	}

	/**
	 * Encodes &, <, >, " and ' as entities so a < in the YSMC label shows as text; null stays
	 * null.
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
