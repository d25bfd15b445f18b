/*
 * Produces designer preview HTML for a drop-down element: a clickable dd holding a label and a
 * select list built from the element's ElementChild entries. The label is the YSMC attribute when
 * non-empty, otherwise a fixed default, and an XSGS value of 2 narrows the item from 99% to 49%
 * width. Option values and texts come from each child's ysz and xsz and pass through
 * escapeHtmlText.
 */
package com.fenrito.dynamicform.entity;

import com.fenrito.dynamicform.render.IRender;
import com.fenrito.platform.v3.util.StringUtils;
import org.apache.commons.lang.StringEscapeUtils;

import java.util.List;

public class SelectElement extends Element implements IRender {

    @Override
    public Object render(Element e) {
        StringBuffer buffer = new StringBuffer();
        String ddwidth = WIDTH;
        String ddheight = HEIGHT;
        String textvalue = "下拉框元素";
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

        if (StringUtils.isNotEmpty(ysmc)) {
            textvalue = ysmc;
        }
        String elementId = e.getElementId();
        // The onclick hook hands this dd to the page's dynamic.element.click handler; title shows
        // the type name and attribute the type's toString.
        buffer.append("<dd title='" + e.getElementType().getName()
                + "' onclick='dynamic.element.click(this)' id='" + getDivId(e) + "' elementId='" + elementId
                + "' attribute='" + e.getElementType().toString() + "' ");
        if (StringUtils.isNotEmpty(ddwidth)) {
            buffer.append(" style='cursor: pointer;" + ddwidth + ddheight + "'");
        }
        buffer.append('>');
        buffer.append(" <div class='col col-1'>");
        buffer.append(" <div class='input-block'>");
        buffer.append(" <table cellpadding='0' cellspacing='0' width='100%'>");
        buffer.append(" <tr>");
        buffer.append(" <td width='20' align='left'><span class='ysmc'>" + escapeHtmlText(textvalue) + "</span>：</td>");
        buffer.append(" <td width='80%' align='left'>" + getSelectElement(e) + "</td>");
        buffer.append(" </tr>");
        buffer.append(" </table>\t");
        buffer.append(" </div>");
        buffer.append(" </div>");
        buffer.append(" </dd>");
        return buffer.toString();
    }

    /**
     * A prompt option without a value attribute always comes first, so a browser submits its text
     * if it stays selected. Each child then adds an option valued ysz and showing xsz; a null
     * child adds an empty option. With no children only the prompt appears.
     */
    public String getSelectElement(Element e) {
        List<ElementChild> elementchilds = e.getElementChilds();
        StringBuffer buffer = new StringBuffer();
        buffer.append("<select id=''>");
        buffer.append("<option>--请选择--</option>");
        if (null != elementchilds && !elementchilds.isEmpty()) {
            for (ElementChild elementchild : elementchilds) {
                String ysz = "";
                String xsz = "";
                if (null != elementchild) {
                    ysz = elementchild.getYsz();
                    xsz = elementchild.getXsz();
                }
                buffer.append("<option value='" + escapeHtmlText(ysz) + "'>" + escapeHtmlText(xsz) + "</option>");
            }

        }
        buffer.append("</select>");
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
