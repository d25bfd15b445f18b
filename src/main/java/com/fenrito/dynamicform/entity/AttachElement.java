/*
 * Builds the designer markup for an attachment field as a single dd fragment. The label comes from
 * the YSMC attribute, or "附件类型" when it is empty. When XSGS is "2", the width switches from WIDTH
 * to DDWIDTH, while the height always comes from HEIGHT. The field itself is the fixed file input
 * returned by getTextElement.
 */
package com.fenrito.dynamicform.entity;

import com.fenrito.dynamicform.render.IRender;
import com.fenrito.platform.v3.util.StringUtils;

public class AttachElement extends Element implements IRender {

	@Override
	public Object render(Element e) { 
	StringBuffer buffer=new StringBuffer();
	String ddwidth=WIDTH;
	String ddheight=HEIGHT;
	String textvalue="附件类型";
	String xsgs="";
	String ysmc="";
    // A missing attribute leaves the empty default, so neither the label nor the width choice
    // changes.
    if(null!=e.getElementAttributeValue("XSGS")){
        xsgs=e.getElementAttributeValue("XSGS").getValue();
    }
    if(null!=e.getElementAttributeValue("YSMC")){
        ysmc=e.getElementAttributeValue("YSMC").getValue();
    }
    // Only the exact value "2" selects the wide layout; any other value, or none, keeps WIDTH.
    if(StringUtils.isNotEmpty(xsgs)&&"2".equals(xsgs)){
        ddwidth=DDWIDTH;
    }
    if(StringUtils.isNotEmpty(ysmc)){
        textvalue=ysmc;
    }
    String elementId = e.getElementId();
	buffer.append("<dd title='"+e.getElementType().getName()+"'  onclick='dynamic.element.click(this)' id='"+getDivId(e)+"' elementId='" + elementId+"'  attribute='"+e.getElementType().toString() + "' ");
	if(StringUtils.isNotEmpty(ddwidth)){
		// ddwidth and ddheight are joined without a separator, so each must carry its own CSS
		// declaration terminator for the style to parse.
		buffer.append(" style='cursor: pointer;"+ddwidth+ddheight+"'");
	}
	buffer.append('>');
	buffer.append(" <div class='col col-1'>");
	buffer.append(" <div class='input-block'>");
	buffer.append(" <table cellpadding='0' cellspacing='0' width='100%'>");
	buffer.append(" <tr>");
	// Only the label goes through escapeHtml; the element type name and ids above are inserted as
	// they are.
	buffer.append(" <td width='20' align='left'><span class='ysmc'>"+escapeHtml(textvalue)+"</span>："+"</td>");
	buffer.append(" <td width='80%' align='left'>"+getTextElement()+"</td>");
	buffer.append(" </tr>");
	buffer.append(" </table>	");
	buffer.append(" </div>");
	buffer.append(" </div>");
	buffer.append(" </dd>");
	return buffer.toString();
	}
	 

    /**
     * Does not depend on any element state; every call returns the same file-input markup.
     */
    public String getTextElement() {
		 StringBuffer buffer=new StringBuffer();
		 buffer.append("<input type='file' class='input-txt' style='width:200px;' placeholder='附件上传组件' />");
		 return buffer.toString();
	 }

    /**
     * Escapes both quote characters because the generated attributes use single quotes and text
     * may also contain double quotes. Example: a<b becomes a&lt;b.
     */
    private static String escapeHtml(String value) {
        // The buffer starts at the input length and grows as entities are added; for example,
        // "O'Neil & Co" becomes "O&#39;Neil &amp; Co".
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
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
