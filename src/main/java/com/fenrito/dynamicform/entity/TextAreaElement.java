/*
 * Builds the design-time HTML for a text-area form element. render reads the element's XSGS and
 * YSMC attribute values, picks the width style and the label text from them, and wraps a fixed
 * three-row textarea in a clickable dd block. getTextAreaElement supplies the control markup and
 * escapeHtml encodes the label. This class keeps no state between calls, so render can be called
 * with any element.
 */
package com.fenrito.dynamicform.entity;

import com.fenrito.dynamicform.render.IRender;
import com.fenrito.platform.v3.util.StringUtils;

/**
 * 文本域元素
 * 
 */
public class TextAreaElement extends Element implements IRender
{

	@Override
	public Object render(Element e)
	{
		// The whole fragment is appended into one buffer and returned as a String, even though the
		// declared return type is Object.
		StringBuffer buffer = new StringBuffer();
		String ddwidth = WIDTH;
		String textvalue = "文本域元素";
		String xsgs = "";
		String ysmc = "";
		// 处理文本框宽度公式
		if(null != e.getElementAttributeValue("XSGS"))
		{
			xsgs = e.getElementAttributeValue("XSGS").getValue();
		}
		if(null != e.getElementAttributeValue("YSMC"))
		{
			ysmc = e.getElementAttributeValue("YSMC").getValue();
		}

		// Only the exact value "2" switches to the DDWIDTH style, and "2".equals already rejects
		// null and empty values. For example, an XSGS of "1" or no XSGS at all keeps WIDTH.
		if(StringUtils.isNotEmpty(xsgs) && "2".equals(xsgs))
		{
			ddwidth = DDWIDTH;
		}
		// A non-empty YSMC replaces the default label; otherwise the built-in caption is shown.
		if(StringUtils.isNotEmpty(ysmc))
		{
			textvalue = ysmc;
		}
		String elementId = e.getElementId();
		// The dd carries the element id and the type's toString value as attributes, and calls
		// dynamic.element.click when clicked. Its id comes from getDivId for this element.
		buffer.append("<dd title='" + e.getElementType().getName() + "' onclick='dynamic.element.click(this)' id='" + this.getDivId(e) + "' elementId='" + elementId + "'" + "  attribute='"
				+ e.getElementType().toString() + "' ");
		// 显示公式处理
		if(StringUtils.isNotEmpty(ddwidth))
		{
			// ddwidth is always one of two non-empty constants, so the style attribute is always
			// written.
			buffer.append(" style='cursor: pointer;" + ddwidth + "'");
		}
		buffer.append('>');
		buffer.append(" <div class='col col-1'>");
		buffer.append(" <div class='input-block'>");
		buffer.append(" <table cellpadding='0' cellspacing='0' width='100%'>");
		buffer.append(" <tr>");
		// The label is escaped here, so a YSMC of a<b is shown as text instead of opening a tag.
		buffer.append(" <td width='20' align='left'><span class='ysmc'>" + escapeHtml(textvalue) + "</span>：</td>");
		buffer.append(" <td width='80%' align='left'>" + this.getTextAreaElement() + "</td>");
		buffer.append(" </tr>");
		buffer.append(" </table>\t");
		buffer.append(" </div>");
		buffer.append(" </div>");
		buffer.append(" </dd>");
		return buffer.toString();
	}

	/**
	 * Returns the same empty three-row textarea every time; no element data is used.
	 */
	public String getTextAreaElement()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("<textarea rows='3'></textarea>");
		return buffer.toString();
	}

	/**
	 * Escapes the five HTML-significant characters. For example, a<b becomes a&lt;b. Throws on
	 * null input.
	 */
	private static String escapeHtml(String s)
	{
		StringBuilder sb = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch(c)
			{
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
