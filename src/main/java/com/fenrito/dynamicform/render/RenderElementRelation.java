/*
 * Builds the HTML rows of a form template's element-relation editor. Single elements, and every
 * non-group member of an element group found by recursion, each become a row with a selection
 * checkbox, a yes/no radio pair and a hidden formula input. Relations already stored for a
 * template are read from the relation table and rendered as read-only rows showing the element,
 * its formula and the related element. A request handler runs a paged, filtered template query and
 * writes the result to the response. The remaining IRender methods return null or an empty string.
 */
package com.fenrito.dynamicform.render;

import com.fenrito.dynamicform.entity.Element;
import com.fenrito.dynamicform.entity.ElementFactory;
import com.fenrito.dynamicform.entity.ElementGroup;
import com.fenrito.dynamicform.entity.ElementType;
import com.fenrito.platform.v3.mvc.ServiceHelper;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.LogicSymbol;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.helper.NamedQueryHelper;

import java.sql.Types;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 关系处理
 *
 */
public class RenderElementRelation implements IRender {

    /**
     * Not used for relations; yields null.
     */
    @Override
    public Object render() {
        return null;
    }

    /**
     * Returns an empty string for a null element; a group element is expanded through
     * renderElementGroupString, any other element becomes one row.
     */
    @Override
    public Object render(Element element) {
        StringBuffer buffer = new StringBuffer();
        if (null != element) {
            if (element.getElementType().equals(ElementType.GROUP_ELEMENT)) {
                // 渲染元素组

                buffer.append(renderElementGroupString(element));
            } else {
            	 buffer.append(renderElementString(element));// 渲染元素
            }
        }
        return buffer.toString();
    }

    public String renderElementString(Element e) {
    	// The column name comes from attribute YSDYZD and the display name from YSMC; a missing
    	// attribute map or key gives an empty string, so the label cell then shows only "()".
    	String cloum = (e.getElementAttributeValueMap()!=null&&null != e.getElementAttributeValueMap().get("YSDYZD"))?e.getElementAttributeValueMap().get("YSDYZD").getValue():""; // 元素字段名称
        String ysmc = (e.getElementAttributeValueMap()!=null&&null != e.getElementAttributeValueMap().get("YSMC"))?e.getElementAttributeValueMap().get("YSMC").getValue():"";  // 元素名称
        StringBuffer buffer = new StringBuffer();
        // The formula span is emitted hidden through its inline style.
        String style = "display:none";
        // Both radios share the name sfzglsx plus the element id, so at most one of 是 (value 1)
        // and 否 (value 0) can be chosen per element; the formula span's id is jsgs plus the same
        // element id.
        buffer.append("	<tr>	<td class='ows-ctn'>").append(
                " <input type='checkbox' name='elementCheck'  Id='"+e.getElementId()+"'  value='" + e.getElementId() + "'>").append(
                " </td>").append(
           		" <td>&nbsp;&nbsp;<input type='radio'  Id='"+e.getElementId()+"' name='sfzglsx" + e.getElementId()+ "' value='1' > &nbsp;是").append(
           		" <input type='radio'  name='sfzglsx" + e.getElementId() + "' Id='"+e.getElementId()+"'  value='0' > &nbsp;否").append(
                " <span id='jsgs"+e.getElementId()+"'  style='"+style+"'>&nbsp;&nbsp;&nbsp;计算公式:<input type='text'  value=''/></span>").append(
                " </td>").append(
                " <td class='ows-hd'>  "+StringEscapeUtils.escapeHtml(ysmc) +"  ("+StringEscapeUtils.escapeHtml(cloum)+")</td>").append(
                " </tr>");
       
        return buffer.toString();
    }
    
    
    /**
     * 渲染TR
     *
     * @param bean
     * @return
     */
    public String renderElementTr(DynaBean bean) {
        // Reads one relation row: EID is the element, GLID the related element and JSGS the
        // formula; both ids are resolved through ElementFactory, and if either is unknown the
        // method returns null instead of a row.
        String eid = BeanUtils.getProperty(bean, "EID"); // 元素ID
        String glid = BeanUtils.getProperty(bean, "GLID"); // 关联ID
        String jsgs = BeanUtils.getProperty(bean, "JSGS");//计算公式
        Element e = ElementFactory.getInstance().getElement(eid);
        Element ge = ElementFactory.getInstance().getElement(glid);
        if (null != e && null != ge) {
            StringBuffer buffer = new StringBuffer();
            // When the YSMC attribute is missing, the literal text YSMC is shown; the related name
            // gets two leading non-breaking spaces only when it is found.
            String elementName = (e.getElementAttributeValueMap()!=null&&null != e.getElementAttributeValueMap().get("YSMC")) ? StringEscapeUtils.escapeHtml(e.getElementAttributeValueMap().get("YSMC").getValue()) : "YSMC"; // 元素名称
            String glelementName = (ge.getElementAttributeValueMap()!=null&&null != ge.getElementAttributeValueMap().get("YSMC")) ? "&nbsp;&nbsp;"+StringEscapeUtils.escapeHtml(ge.getElementAttributeValueMap().get("YSMC").getValue()) : "YSMC"; // 元素名称
            // Three cells: element name followed by the escaped formula only when the formula is
            // non-empty, then the related element's name, then an empty cell.
            buffer.append("	<tr>").append(
                    "	<td class='ows-ctn'>").append(elementName).append(StringUtils.isNotEmpty(jsgs)?" &nbsp;&nbsp;&nbsp;公式:"+StringEscapeUtils.escapeHtml(jsgs):"").append(
                    " </td>").append(
                    " <td class='ows-ctn'>").append( glelementName).append(
                    " </td>").append(
                    " <td class='ows-ctn'>").append(
                    " </td>").append(
                    "</tr>");
            return buffer.toString();
        }
        return null;
    }

    /**
     * No row rendering from a bean here; always null.
     */
    @Override
    public Object render(Element element, DynaBean bean) throws Exception {
        return null;
    }

    /**
     * Appending rows by index is not supported; always null.
     */
    @Override
    public Object renderadd(int index, Element element, DynaBean bean) {
        return null;
    }

    public String reload() {
        return "";
    }
    
    /**
     * 构建元素关系基础数据框
     * @param templateId 模版ID
     */
    public String ListGxData(String templateId){
    	StringBuffer buffer = new StringBuffer();
    	// MBBH is a named parameter bound below as VARCHAR to templateId, so the id is not
    	// concatenated into the SQL.
    	String sql = "SELECT BH,EID,GLID,JSGS  FROM T_YDZF_DTBD_BDYSGXB WHERE MBBH=#MBBH#";
    	NamedQueryHelper querygxbHelper = new NamedQueryHelper(sql);
    	querygxbHelper.bindParameter("MBBH", Types.VARCHAR, templateId);
    	JdbcDAO dao = new JdbcDAO();
    	// A null or empty result yields an empty string.
    	List<DynaBean> beans = dao.getListValue(null, querygxbHelper);
    	if(null!=beans&&!beans.isEmpty()){
    		for(DynaBean bean : beans){
    			// renderElementTr returns null for a relation whose elements are unknown; it adds no row.
    			buffer.append(StringUtils.defaultString(renderElementTr(bean)));
    		}
    	}
    	return buffer.toString();
     }
    
     /**
      * 模版管理-字典表绑定
      * @param request
      * @param response
      */
     public void listZfbdList(HttpServletRequest request,HttpServletResponse response){
    	 StringBuilder sqlBuilder = new StringBuilder();
    	 // The SQL comes from the query key QUERY_ZFBDLIST, which must hold the #WHERESTRING#
    	 // placeholder replaced below.
    	 ServiceHelper serviceHelper = new ServiceHelper(request, response, getClass(),"QUERY_ZFBDLIST");
    	 String mbmc = request.getParameter("MBMC");
     	 String lx = request.getParameter("LX");
     	 String sfzsbb = request.getParameter("SFZSBB");
     	 String sfzxbb = request.getParameter("SFZXBB"); // 是否最新版
    	 // 默认只查询最有效,最新版本数据
    	 if(StringUtils.isEmpty(sfzsbb)&&StringUtils.isEmpty(sfzxbb)) {
    		 // The defaults apply only when both flags are absent; if only SFZSBB=0 is sent,
    		 // SFZXBB stays empty and gets no condition.
    		 sfzsbb = "1";
    		 sfzxbb = "1";
    	 }
    	 if(StringUtils.isNotEmpty(mbmc)){
    		 // The template name matches with Like, while type and the two version flags must
    		 // match exactly; each condition is appended in this order.
    		 sqlBuilder.append(serviceHelper.bindWhereValue("MBB.MBMC",mbmc,LogicSymbol.Like));
    	 }
    	 if(StringUtils.isNotEmpty(lx)){
    		 sqlBuilder.append(serviceHelper.bindWhereValue("MBB.LX",lx,LogicSymbol.Equals));
    	 }
    	 if(StringUtils.isNotEmpty(sfzsbb)){
    		 sqlBuilder.append(serviceHelper.bindWhereValue("MBB.SFZSBB",sfzsbb,LogicSymbol.Equals));
    	 }
    	 if(StringUtils.isNotEmpty(sfzxbb)){
    		 sqlBuilder.append(serviceHelper.bindWhereValue("MBB.SFZXBB",sfzxbb,LogicSymbol.Equals));
    	 }
    	 // With no conditions the placeholder is replaced by an empty string, so the query runs
    	 // unfiltered.
    	 serviceHelper.replaceSql("#WHERESTRING#", sqlBuilder.toString());
         String result = serviceHelper.executePagedSQL(null, "MBBH");
         // The paged result string is written to the response as returned.
         serviceHelper.write(result);
     }
     
     /**
      * 渲染元素组
      *
      * @param e
      * @return
      */
     public String renderElementGroupString(Element e) {
         StringBuffer buffer = new StringBuffer();
         // An unknown group, or one with no members, renders as an empty string.
         ElementGroup elementGroup = ElementFactory.getInstance().getElementGroup(e.getElementId());
         if (null != elementGroup) {
             List<Element> elements = elementGroup.getElements();
             if (null != elements && !elements.isEmpty()) {
                 for (Element element : elements) {
                     // A nested group is expanded recursively only when its group exists and has
                     // members; a non-group member becomes one row.
                     if (element.getElementType().equals(ElementType.GROUP_ELEMENT)) { // 判断是否为元素组
                         ElementGroup group = ElementFactory.getInstance().getElementGroup(element.getElementId());
                         if (null != group) {
                             if (!group.getElements().isEmpty()) {
                                 buffer.append(renderElementGroupString(element));
                             }
                         }
                     } else {
                         buffer.append(renderElementString(element));// 渲染元素
                     }
                 }
             }
         }
         return buffer.toString();
     }
    

}
