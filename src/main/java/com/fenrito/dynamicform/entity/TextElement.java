/*
 * Builds the design-time HTML for a single-line text input element. render takes the label from
 * YSMC and the width style from XSGS, then lays out a clickable dd holding a two-cell table: the
 * escaped label and the fixed input from getTextElement. Unlike the text-area renderer, its style
 * attribute also includes HEIGHT right after the width.
 */
package com.fenrito.dynamicform.entity;

import com.fenrito.dynamicform.render.IRender;
import com.fenrito.platform.v3.util.StringUtils;

/**
 * 文本框元素
 * 
 */
public class TextElement extends Element implements IRender
{
	@Override
	public Object render(Element e)
	{
		StringBuffer buffer = new StringBuffer();
		String ddwidth = WIDTH;
		String ddheight = HEIGHT;
		String textvalue = "文本框元素";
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

		// XSGS must equal "2" exactly to get DDWIDTH; any other value, whether empty or missing,
		// keeps WIDTH.
		if(StringUtils.isNotEmpty(xsgs) && "2".equals(xsgs))
		{
			ddwidth = DDWIDTH;
		}
		if(StringUtils.isNotEmpty(ysmc))
		{
			textvalue = ysmc;
		}
		String elementId = e.getElementId();
		buffer.append("<dd title='" + e.getElementType().getName() + "' onclick='dynamic.element.click(this)' id='" + this.getDivId(e) + "' elementId='" + elementId + "'" + "  attribute='"
				+ e.getElementType().toString() + "' ");
		// 显示公式处理
		if(StringUtils.isNotEmpty(ddwidth))
		{
			// The width and height constants are joined directly, so any separator between them
			// has to be part of the constants' own text.
			buffer.append(" style='cursor: pointer;" + ddwidth + ddheight + "'");
		}
		buffer.append('>');
		buffer.append(" <div class='col col-1'>");
		buffer.append(" <div class='input-block'>");
		buffer.append(" <table cellpadding='0' cellspacing='0' width='100%'>");
		buffer.append(" <tr>");
		// escapeHtml turns the label's markup characters into entities; a label such as A&B is
		// written as A&amp;B.
		buffer.append(" <td width='20' align='left'><span class='ysmc'>" + escapeHtml(textvalue) + "</span>：</td>");
		buffer.append(" <td width='80%' align='left'>" + this.getTextElement() + "</td>");
		buffer.append(" </tr>");
		buffer.append(" </table>\t");
		buffer.append(" </div>");
		buffer.append(" </div>");
		buffer.append(" </dd>");
		return buffer.toString();
	}

	/**
	 * Always returns the same 200px-wide text input; the element's attributes do not affect it.
	 */
	public String getTextElement()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("<input type='text' class='input-txt' style='width:200px;' />");
		return buffer.toString();
	}

	/**
	 * Encodes &, <, >, double quotes and single quotes as entities and copies every other char
	 * unchanged. Null input throws, because s.length() is read first.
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
