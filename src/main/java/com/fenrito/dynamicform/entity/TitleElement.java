/*
 * Renders a form title block. The caption comes from YSMC or a default, is escaped, and is wrapped
 * in strong text inside a dd that uses the same click handler, id and attribute markup as the
 * input elements. Unlike those elements it has no table and no control, and its only style is the
 * width chosen from XSGS.
 */
package com.fenrito.dynamicform.entity;

import com.fenrito.dynamicform.render.IRender;
import com.fenrito.platform.v3.util.StringUtils;

/**
 * 标题元素
 * 
 */
public class TitleElement extends Element implements IRender
{
	@Override
	public Object render(Element e)
	{
		StringBuffer buffer = new StringBuffer();
		String ddwidth = WIDTH;
		String textvalue = "标题元素";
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

		// Only an XSGS equal to "2" selects DDWIDTH.
		if(StringUtils.isNotEmpty(xsgs) && "2".equals(xsgs))
		{
			ddwidth = DDWIDTH;
		}
		if(StringUtils.isNotEmpty(ysmc))
		{
			textvalue = ysmc;
		}

		String elementId = e.getElementId();
		buffer.append("<dd title='" + e.getElementType().getName() + "' onclick='dynamic.element.click(this)' id='" + this.getDivId(e) + "' elementId='" + elementId + "' attribute='"
				+ e.getElementType().toString() + "' ");

		// 显示公式处理
		if(StringUtils.isNotEmpty(ddwidth))
		{
			buffer.append(" style='cursor: pointer;" + ddwidth + "'");
		}
		buffer.append('>');
		// The caption goes straight into a col-1 mod-hd div, with no input cell.
		buffer.append(" <div class=' col-1 mod-hd'>");
		buffer.append("<strong><span class='ysmc'>");
		buffer.append(escapeHtml(textvalue));
		buffer.append("</span></strong>");
		buffer.append(" </div>");
		buffer.append(" </dd>");
		return buffer.toString();
	}

	/**
	 * Uses the same entity mapping as the other renderers; for example, an apostrophe becomes
	 * &#39;, so O'Neil is written as O&#39;Neil.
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
