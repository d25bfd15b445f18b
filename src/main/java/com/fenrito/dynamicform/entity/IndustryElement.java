/*
 * Produces designer preview HTML for one element: a clickable dd holding a one-row table with a
 * label and a plain text input. The label is the element's YSMC attribute when non-empty,
 * otherwise a fixed default; an XSGS value of 2 narrows the item from 99% to 49% width, while
 * height stays 48px.
 */
package com.fenrito.dynamicform.entity;

import com.fenrito.dynamicform.render.IRender;
import com.fenrito.platform.v3.util.StringUtils;
import org.apache.commons.lang.StringEscapeUtils;

public class IndustryElement extends Element implements IRender {

    @Override
    public Object render(Element e) {
        StringBuffer buffer = new StringBuffer();
        String ddwidth = WIDTH;
        String ddheight = HEIGHT;
        String textvalue = "行业类型下拉树方式";
        String xsgs = "";
        String ysmc = "";
        // Missing attributes leave the empty defaults, so the fixed label and full width apply.
        if (null != e.getElementAttributeValue("XSGS")) {
            xsgs = e.getElementAttributeValue("XSGS").getValue();
        }
        if (null != e.getElementAttributeValue("YSMC")) {
            ysmc = e.getElementAttributeValue("YSMC").getValue();
        }
        if (StringUtils.isNotEmpty(xsgs) && "2".equals(xsgs)) {
            ddwidth = DDWIDTH;
        }

        if(StringUtils.isNotEmpty(ysmc)){
            textvalue = ysmc;
        }
        String elementId = e.getElementId();
        // The onclick hook hands this dd to the page's dynamic.element.click handler; title shows
        // the type name and attribute the type's toString.
        buffer.append("<dd title='" + e.getElementType().getName()
                + "' onclick='dynamic.element.click(this)' id='" + getDivId(e) + "' elementId='" + elementId
                + "'  attribute='" + e.getElementType().toString() + "' ");
        if (StringUtils.isNotEmpty(ddwidth)) {
            buffer.append(" style='cursor: pointer;" + ddwidth + ddheight + "'");
        }
        buffer.append('>');
        buffer.append(" <div class='col col-1'>");
        buffer.append(" <div class='input-block'>");
        buffer.append(" <table cellpadding='0' cellspacing='0' width='100%'>");
        buffer.append(" <tr>");
        buffer.append(" <td width='20' align='left'><span class='ysmc'>" + escapeHtmlText(textvalue) + "</span>：</td>");
        buffer.append(" <td width='80%' align='left'>" + getTextElement() + "</td>");
        buffer.append(" </tr>");
        buffer.append(" </table>\t");
        buffer.append(" </div>");
        buffer.append(" </div>");
        buffer.append(" </dd>");
        return buffer.toString();
    }

    /**
     * Returns a fixed 200px input; nothing from the element feeds into it.
     */
    public String getTextElement() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<input type='text' class='input-txt' style='width:200px;' placeholder='行业类型' />");
        return buffer.toString();

    }

    /**
     * Escapes HTML special characters, then replaces apostrophes with &#39; so the text cannot end
     * a single-quoted attribute. Example: Tom's <b> becomes Tom&#39;s &lt;b&gt;. Null comes back
     * as null.
     */
    private static String escapeHtmlText(String s) {
        if (s == null) {
            return null;
        }
        return StringEscapeUtils.escapeHtml(s).replace("'", "&#39;");
    }
}
