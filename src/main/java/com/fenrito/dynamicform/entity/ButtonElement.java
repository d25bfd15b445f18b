/*
 * Builds the designer markup for a button element as a single dd fragment. The button text comes
 * from the YSMC attribute, or "按钮" when it is empty, and is HTML-escaped. When XSGS is "2", the
 * width switches from WIDTH to DDWIDTH; unlike the attachment element, no height is added to the
 * style.
 */
package com.fenrito.dynamicform.entity;

import com.fenrito.dynamicform.render.IRender;
import com.fenrito.platform.v3.util.StringUtils;

public class ButtonElement extends Element implements IRender {
		
@Override
public Object render(Element e) { 
	StringBuffer buffer=new StringBuffer();
	String ddwidth=WIDTH;
	String textvalue="按钮";
	String xsgs="";
	String ysmc="";
    if(null!=e.getElementAttributeValue("XSGS")){
        xsgs=e.getElementAttributeValue("XSGS").getValue();
    }
    if(null!=e.getElementAttributeValue("YSMC")){
        ysmc=e.getElementAttributeValue("YSMC").getValue();
    }
    // Only the exact value "2" selects DDWIDTH; any other value, or a missing XSGS attribute,
    // keeps WIDTH.
    if(StringUtils.isNotEmpty(xsgs)&&"2".equals(xsgs)){
        ddwidth=DDWIDTH;
    }
    if(StringUtils.isNotEmpty(ysmc)){
        textvalue=ysmc;
    }
    String elementId = e.getElementId();
	buffer.append("<dd title='"+e.getElementType().getName()+"' onclick='dynamic.element.click(this)' id='"+getDivId(e)+"' elementId='"+ elementId+"' attribute='"+e.getElementType().toString() + "' ");
	// The style attribute is written only when a width is present, and the width text is appended
	// directly after the cursor declaration.
	if(StringUtils.isNotEmpty(ddwidth)){
		buffer.append(" style='cursor: pointer;"+ddwidth+"'");
	}
	buffer.append('>');
	buffer.append(" <div class=' col col-12'>");
	buffer.append("<div class='input-block'>");
    buffer.append("<button type='button' class='btn btn-default save btn-sm'>");
    buffer.append(escapeHtml(textvalue));
    buffer.append("</button>");
	buffer.append(" </div>");
	buffer.append("</div>");
	buffer.append(" </dd>");
	return buffer.toString();
	}

    /**
     * Gives the same mapping as AttachElement's private copy: &, <, >, " and ' become entities, so
     * a label such as Save & "Exit" is shown literally rather than breaking the markup.
     */
    private static String escapeHtml(String value) {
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
