/*
 * Builds the HTML markup for a labelled text input. render takes the width choice from the passed
 * element's XSGS value and the label text from its YSMC value. It then wraps a one-row table
 * holding getTextElement's fixed input in a clickable dd whose id carries the JSON descriptor from
 * getDivId.
 */
package com.fenrito.dynamicform.entity;

import com.fenrito.dynamicform.render.IRender;
import com.fenrito.platform.v3.util.StringUtils;

/**
 * @类描述：公共代码集元素显示
 */
public class CodeSetElement extends Element implements IRender{
	
	@Override
	public Object render(Element e) {
		StringBuffer buffer = new StringBuffer();
		String ddwidth=WIDTH,ddheight=HEIGHT,textvalue="公共代码集";
		String xsgs = "";
		String ysmc = "";
		
		if(null!=e.getElementAttributeValue("XSGS")){
			xsgs = e.getElementAttributeValue("XSGS").getValue();
		}
		if(null!=e.getElementAttributeValue("YSMC")){
			ysmc = e.getElementAttributeValue("YSMC").getValue();
		}
		
		// XSGS of exactly "2" selects DDWIDTH; anything else, including a missing attribute, keeps
		// WIDTH.
		if(StringUtils.isNotEmpty(xsgs)&&"2".equals(xsgs)){
			ddwidth =DDWIDTH;
		}
		if(StringUtils.isNotEmpty(ysmc)){
			textvalue = escapeHtml(ysmc);
		}
		String elementId = e.getElementId();
		// The markup reads e's id and type rather than this instance's, so this method can render
		// whatever element is passed in.
		buffer.append("<dd title='"+e.getElementType().getName()+"' onclick='dynamic.element.click(this)' id='"+getDivId(e)+"' elementId='"+elementId+"'  attribute='"+e.getElementType().toString()+"' ");
		if(StringUtils.isNotEmpty(ddwidth)) {
		    buffer.append(" style='cursor: pointer;"+ddwidth+ddheight+"'");
		}
		buffer.append('>');
			buffer.append(" <div class='col col-1'>");
				buffer.append(" <div class='input-block'>");
					buffer.append(" <table cellpadding='0' cellspacing='0' width='100%'>");
						buffer.append(" <tr>");
						    buffer.append(" <td width='20' align='left'><span class='ysmc'>"+textvalue+"</span>：</td>");
							buffer.append(" <td width='80%' align='left'>"+getTextElement()+"</td>");
						buffer.append(" </tr>");
					buffer.append(" </table>	");	
				buffer.append(" </div>");
			buffer.append(" </div>");
		buffer.append(" </dd>"); 
		return buffer.toString();
	}

	
	/**
	 * Returns the same fixed input markup on every call; no element data feeds into it.
	 */
	public String getTextElement() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<input type='text' class='input-txt' style='width:200px;' placeholder='公共代码集'/>");
        return buffer.toString();
	}
	
	public CodeSetElement() {
		super();
	}

	/**
	 * Entity-encodes &, <, >, double quotes and single quotes, and returns null for null. For
	 * example, a YSMC of Tom & "Jo" becomes Tom &amp; &quot;Jo&quot;.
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
