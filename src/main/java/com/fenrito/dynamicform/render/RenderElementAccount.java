/*
 * Turns a form Element and a DynaBean of stored values into HTML table cells: plain read-only text
 * when the view flag is true, editable controls when it is false. render(Element, DynaBean) reads
 * the element's attribute map and emits either one full-width title or description cell, or a
 * label cell followed by a content cell. The content cell comes from renderElementText, which
 * picks a render*ElementText method by element type. The view and books fields are set on the
 * instance before rendering and every field render reads them. For signature values, getDzqmImage
 * and CreateDzqm write PNG files to disk and return URLs to them.
 */
package com.fenrito.dynamicform.render;

import com.fenrito.dynamicform.entity.Element;
import com.fenrito.dynamicform.entity.ElementChild;
import com.fenrito.dynamicform.entity.ElementType;
import com.fenrito.dynamicform.entity.FormFactory;
import com.fenrito.dynamicform.utils.ImageCut;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.helper.IDGenerator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.DynaBean;

public class RenderElementAccount implements IRender
{
    /**
     * Read by render, which passes it to renderElementText; true gives text only and false gives
     * input controls. Defaults to false.
     */
    public boolean view = false;
    /**
     * Only stored and returned by its accessors; no rendering method reads it.
     */
    public boolean showBookMark = false;
    /**
     * Column keys used to colour the hidden marker spans; null or empty is treated as containing
     * nothing.
     */
    public List<String> books;

    /**
     * True only when books is non-null and non-empty, cloum is non-empty, and books contains
     * cloum. A null or empty cloum therefore always gives false.
     */
    public boolean ExitsBooks(String cloum){
        boolean flag=false;
        if(null!=books && !books.isEmpty() && StringUtils.isNotEmpty(cloum) && books.contains(cloum)){
            flag=true;
        }
        return flag;
    }


    /**
     * Produces nothing; only the Element and DynaBean overload builds markup.
     */
    @Override
    public Object render()
    {
        return null;
    }


    /**
     * Also returns null; without a bean nothing is rendered here.
     */
    @Override
    public Object render(Element element)
    {
        return null;
    }


    /**
     * Returns null for a null element, otherwise the cells as a string. Each attribute defaults to
     * the empty string when the attribute map or its entry is missing.
     */
    @Override
    public Object render(Element element, DynaBean bean)
    {
        if (null == element)
        {
            return null;
        }

        StringBuffer buffer = new StringBuffer();
        // Value of YSDYZD: the bean property this element is bound to. It is also printed in the
        // marker span and copied into each control's cloum attribute.
        String cloum = "";
        String must = "";
        String elementName = "";
        String xsgs = "";//显示方式：1占整行，

        //元素类型
        String elementType = "";
        if (null != element.getElementAttributeValueMap() && null != element.getElementAttributeValueMap().get("YSDYZD"))
        {
            cloum = element.getElementAttributeValueMap().get("YSDYZD").getValue();
        }

        if (null != element.getElementAttributeValueMap() && null != element.getElementAttributeValueMap().get("SFBT"))
        {
            must = element.getElementAttributeValueMap().get("SFBT").getValue();
        }

        if (null != element.getElementAttributeValueMap() && null != element.getElementAttributeValueMap().get("YSMC"))
        {
            elementName = element.getElementAttributeValueMap().get("YSMC").getValue();
        }

        if (null != element.getElementAttributeValueMap() && null != element.getElementAttributeValueMap().get("XSGS"))
        {
            xsgs = element.getElementAttributeValueMap().get("XSGS").getValue();
        }


        // getElementType() must not be null here; its string form picks the title, description or
        // field layout.
        elementType = element.getElementType().toString();

        if (StringUtils.isNotEmpty(elementType) && "TITLE_ELEMENT".equals(elementType))
        {
            // A title is one bold cell spanning all four columns; the bean is not used and the
            // name is appended as it is.
            buffer.append("<td align='left' norender='true' colspan='4'");

            buffer.append(" height='40' style='font-weight:bold;background-color:#DBE8F8' ");

            buffer.append('>');
            buffer.append("<font style='font-size:12px;' >");
            buffer.append(elementName);
            buffer.append("</font>");
            buffer.append("</td>");

        } else if (StringUtils.isNotEmpty(elementType) && "DESCRIPTION_ELEMENT".equals(elementType))
        {
            // A description also spans four columns, but #NAME# tokens in its text are first
            // replaced from the bean by replaceYsMc.
            buffer.append("<td align='left' norender='true' colspan='4'");
            buffer.append('>');
            buffer.append("<font style='font-size:12px;' > &nbsp;&nbsp;&nbsp;&nbsp;");
            buffer.append(replaceYsMc(elementName, bean));
            buffer.append("&nbsp;&nbsp;&nbsp;&nbsp;</font>");
            buffer.append("</td>");
        } else
        {
            // Every other type gets a 20% label cell and then a content cell.
            buffer.append("<td class='td-lable' width='20%' >");
            // The star appears only when SFBT is exactly "1"; any other value, including "0" or
            // empty, shows no star.
            if (StringUtils.isNotEmpty(must) && "1".equals(must))
            {
                buffer.append("<span class='star'>*</span>&nbsp;");
            }
            buffer.append(elementName + " ：");


            // The marker span is always hidden and only its colour varies. Red is added when cloum
            // is not in books and the type is not radio, checkbox or select. Example: with books
            // ["NAME"], a text element bound to "AGE" gets red and one bound to "NAME" does not.
            String style = "style='display:none'";
            if (!ExitsBooks(cloum) && !element.getElementType().equals(ElementType.RADIO_ELEMENT) && !element.getElementType().equals(ElementType.CHECKBOX_ELEMENT) && !element.getElementType().equals(ElementType.SELECT_ELEMENT)) {
                style = "style='display:none;color:red;'";
            }
            buffer.append("<span class='yspzzd' " + style + " >"+cloum+"</span>");
            buffer.append("</td>");


            // Radio and checkbox cells get their own classes so their icon spans are styled; every
            // other type uses td-text.
            String tdclass="td-text";
            if(element.getElementType().equals(ElementType.RADIO_ELEMENT)){
                tdclass="radio-box";
            }else if(element.getElementType().equals(ElementType.CHECKBOX_ELEMENT)){
                tdclass="check-box";
            }

            buffer.append("<td class='"+tdclass+"' width='30%' ");
            // An empty XSGS or "1" adds colspan 3, so the content fills the rest of the
            // four-column row. Any other value leaves a single 30% cell.
            if (StringUtils.isEmpty(xsgs) || (StringUtils.isNotEmpty(xsgs) && "1".equals(xsgs)))
            {
                buffer.append("colspan='3'");
            }
            buffer.append('>');
            // The mode comes from the instance view field, not from a parameter of this method.
            buffer.append(renderElementText(element, bean, view));
            buffer.append("</td>");

        }

        return buffer.toString();
    }

    public List<String> getBooks() {
        return books;
    }

    public void setBooks(List<String> books) {
        this.books = books;
    }

    /**
     * 生成SELECT控件显示内容
     *
     * @return
     */
    public String renderSelectElementText(Element e, DynaBean bean, boolean view)
    {
        StringBuffer buffer = new StringBuffer();
        String cloum = "";
        String value = "";
        String value4EXTEND = "";

        if (null != e.getElementAttributeValueMap() && null != e.getElementAttributeValueMap().get("YSDYZD"))
        {
            cloum = e.getElementAttributeValueMap().get("YSDYZD").getValue();
        }

        // The map check avoids reading a property the bean lacks; in that case value stays "".
        if (null != bean && BeanUtils.convertDynaBeanToMap(bean).containsKey(cloum))
        {
            value =BeanUtils.getProperty(bean, cloum);
        }

        if (null != bean && BeanUtils.convertDynaBeanToMap(bean).containsKey(cloum+"_EXTEND"))
        {
            value4EXTEND =BeanUtils.getProperty(bean, cloum+"_EXTEND");
        }

        List<ElementChild> elemntchids = e.getElementChilds();

        if (view)
        {
            // View output is empty when the bean lacks the property, there are no children, or the
            // stored value is empty.
            if (null != bean && BeanUtils.convertDynaBeanToMap(bean).containsKey(cloum)
                    && null != elemntchids && !elemntchids.isEmpty() && StringUtils.isNotEmpty(value))
            {
                for (ElementChild child : elemntchids)
                {
                    // Only the first child whose ysz equals the stored code is used. Example:
                    // value "2" with children (1, Yes) and (2, No) shows "No"; with no match
                    // nothing is shown for the value.
                    if (value.equals(child.getYsz()))
                    {
                        value = child.getXsz();
                        buffer.append(value);
                        break;
                    }
                }
                // Only the first child flagged extend is used, and the loop stops there whether or
                // not extra text exists. The extra text is escaped before it is appended.
                for (ElementChild child : elemntchids)
                {
                    if (child.isExtend())
                    {
                        if (StringUtils.isNotEmpty(value4EXTEND))
                        {
                            buffer.append("  " + child.getExtendDescription() + "  : " + escapeHtml(value4EXTEND));
                        }
                        break;
                    }
                }
            }
        } else
        {
            // The control name is built from the element id; the cloum attribute carries the bound
            // column.
            buffer.append("<select name='" + e.getElementId() + "'  cloum='"+cloum+"' width='60%'>");
            buffer.append("<option value=''>---请选择---</option>");
            if (null != elemntchids && !elemntchids.isEmpty())
            {
                for (ElementChild child : elemntchids)
                {
                    // Each option's value is the child's stored code ysz, and its label is xsz.
                    buffer.append("<option value=" + child.getYsz());
                    // A child is selected when the stored value equals either its code or its
                    // label. This lets a value saved as the label still select the right option.
                    if (StringUtils.isNotEmpty(value)
                            && (value.equals(child.getYsz()) || value.equals(child.getXsz())))
                    {
                        buffer.append(" selected = 'selected'");
                    }
                    buffer.append('>');
                    buffer.append(child.getXsz());
                    buffer.append("</option>");
                }
            }
            buffer.append("</select>");
        }

        return buffer.toString();
    }


    /**
     * 生成单选控件显示内容
     *
     * @return
     */
    public String renderRadioElementText(Element e, DynaBean bean, boolean view)
    {
        StringBuffer buffer = new StringBuffer();
        String cloum = "";
        String value = "";
        String value4EXTEND = "";
        String name = "";
        if (null != e.getElementAttributeValueMap() && null != e.getElementAttributeValueMap().get("YSDYZD"))
        {
            cloum = e.getElementAttributeValueMap().get("YSDYZD").getValue();
        }

        List<ElementChild> elemntchids = e.getElementChilds();
        // Uses getString here, where the select renderer uses getProperty.
        if(null != bean && BeanUtils.convertDynaBeanToMap(bean).containsKey(cloum))
        {
            value =BeanUtils.getString(bean, cloum);
        }

        if(null != bean && BeanUtils.convertDynaBeanToMap(bean).containsKey(cloum+"_EXTEND"))
        {
            value4EXTEND =BeanUtils.getString(bean, cloum+"_EXTEND");
        }

        // A freshly generated name is shared by all radios of this element so they form one group.
        // Because the name is not the column, binding relies on the cloum attribute.
        name = IDGenerator.getInstance().generate();

        if (view) {
            if (null != bean && BeanUtils.convertDynaBeanToMap(bean).containsKey(cloum)
                    && null != elemntchids && !elemntchids.isEmpty() && StringUtils.isNotEmpty(value))
            {
                for (ElementChild child : elemntchids)
                {
                    if (value.equals(child.getYsz()))
                    {
                        value = child.getXsz();
                        buffer.append(value);
                        break;
                    }
                }
                for (ElementChild child : elemntchids)
                {
                    if (child.isExtend())
                    {
                        if (StringUtils.isNotEmpty(value4EXTEND)) {
                            buffer.append("  " + child.getExtendDescription() + "  : " + escapeHtml(value4EXTEND));
                        }
                        break;
                    }
                }
            }
        } else {

            // Each child gets a marker span keyed cloum + "_RADIO_" + ysz, red when that key is
            // not in books. Example: cloum "SEX" and ysz "1" give "SEX_RADIO_1".
            if (null != elemntchids && !elemntchids.isEmpty()) {
                for (ElementChild elementChild : elemntchids) {
                    String style = "style='display:none'";
                    if (!ExitsBooks(cloum+"_RADIO_"+elementChild.getYsz())) {
                        style = "style='display:none;color:red;'";
                    }
                    buffer.append("<span class='yspzzd' "+style+">&nbsp;&nbsp;"+cloum+"_RADIO_"+elementChild.getYsz()+" &nbsp;&nbsp;</span>");

                    // The checked state follows the select rule, matching code or label. It also
                    // switches the visible icon to "radio-icon on", because the real input is
                    // hidden.
                    boolean checked=false;
                    String radioicon="radio-icon";
                    if (StringUtils.isNotEmpty(value) && (value.equals(elementChild.getYsz())||value.equals(elementChild.getXsz()))) {
                        checked=true;
                        radioicon="radio-icon on";
                    }
                    buffer.append("<span class='radioBox'>");
                    buffer.append("<span class='"+radioicon+"'></span>");
                    buffer.append("<input type='radio' norender='true'  name='" + name + "' value='" + elementChild.getYsz() + "' ");

                        if (checked)
                        {
                            buffer.append(" checked='checked' ");
                        }

                    buffer.append(" style='display: none;' cloum='" + cloum + "'/>");
                    buffer.append("<span>" + elementChild.getXsz() + "</span>");
                    buffer.append("</span> ");
                    // An extend child adds a text input bound to cloum + "_EXTEND", prefilled with
                    // the escaped extra text. Its marker span reuses the style computed for this
                    // radio's key, not for the _EXTEND key.
                    if (elementChild.isExtend()) {
                        buffer.append("&nbsp;&nbsp;&nbsp;&nbsp;" + elementChild.getExtendDescription() + "&nbsp;&nbsp;");

                        buffer.append("<input type='text' width='200' cloum='" + cloum + "_EXTEND' style='border:1px solid  #e3e9ee !important;' name='' value='" + escapeHtml(value4EXTEND) + "' />");
                        if(StringUtils.isNotEmpty(cloum)){
                            buffer.append("<span class='yspzzd' "+style+">&nbsp;&nbsp;"+cloum+"_EXTEND &nbsp;&nbsp;</span>");
                        }

                    }
                }
            }
        }
        return buffer.toString();
    }


    /**
     * 生成复选框控件显示内容
     *
     * @return
     */
    public String renderCheckBoxElementText(Element e, DynaBean bean, boolean view)
    {
        StringBuffer buffer = new StringBuffer();
        List<ElementChild> elemntchids = e.getElementChilds();
        String cloum = "";
        String value = "";
        String value4EXTEND = "";

        if (null != e.getElementAttributeValueMap() && null != e.getElementAttributeValueMap().get("YSDYZD"))
        {
            cloum = e.getElementAttributeValueMap().get("YSDYZD").getValue();
        }

        if (null != bean && BeanUtils.convertDynaBeanToMap(bean).containsKey(cloum))
        {
            value = BeanUtils.getString(bean, cloum);
        }

        // Extra text is read from cloum + "_EXTEND" only when at least one child is flagged
        // extend.
        if (null != elemntchids && !elemntchids.isEmpty())
        {
            for (ElementChild child : elemntchids)
            {
                if (child.isExtend())
                {
                    value4EXTEND = BeanUtils.getString(bean, cloum + "_EXTEND");
                    break;
                }
            }
        }

        if (view)
        {
            // In view mode with a null bean, this block is skipped and the empty buffer is
            // returned.
            if (null != bean)
            {

                //值数组
                String[] values = new String[0];
                StringBuffer buffervalue = new StringBuffer();
                if (!StringUtils.isEmpty(value))
                {
                    // Example: "1,3" becomes ["1","3"]; an empty value leaves a zero-length array,
                    // so no labels match.
                    values = value.split(",");
                }
                // Children are walked in their own order, so labels come out in child order, not
                // in the stored order.
                for (ElementChild child : elemntchids)
                {


                    if (null == child || values == null)
                    {
                        continue;
                    }

                    for (int i = 0; i < values.length; i++)
                    {

                        // Each match adds "," + label. Example: children 1→A, 2→B, 3→C with value
                        // "1,3" give ",A,C".
                        if (!StringUtils.isEmpty(values[i]) && values[i].equals(child.getYsz()))
                        {
                            buffer.append("," + child.getXsz());
                        }
                    }


                }

                // Drops the leading comma, so ",A,C" becomes "A,C". buffer is only scratch space
                // here; the result is built in buffervalue.
                if (StringUtils.isNotEmpty(buffer.toString()))
                {
                    buffervalue.append(buffer.toString().substring(1, buffer.toString().length()));
                }

                // As in the other renderers, only the first extend child adds its description and
                // the escaped extra text.
                for (ElementChild child : elemntchids)
                {
                    if (null == child)
                    {
                        continue;
                    }
                    if (child.isExtend())
                    {
                        if (StringUtils.isNotEmpty(value4EXTEND))
                        {
                            buffervalue.append("  " + child.getExtendDescription() + "  : " + escapeHtml(value4EXTEND));
                        }
                        break;
                    }
                }
                return buffervalue.toString();
            }
        } else
        {

            if (null != elemntchids && !elemntchids.isEmpty())
            {

                for (ElementChild child : elemntchids)
                {
                    if (null == child)
                    {
                        continue;
                    }
                    String style = "style='display:none'";
                    // The marker key here is cloum + "_CHECK_" + ysz; it is red when absent from
                    // books.
                    if (!ExitsBooks(cloum+"_CHECK_"+child.getYsz())) {
                        style = "style='display:none;color:red;'";
                    }
                    buffer.append("<span class='yspzzd' "+style+">&nbsp;&nbsp;"+cloum+"_CHECK_"+child.getYsz()+" &nbsp;&nbsp;</span>");
                    String checkBox="checkBox-icon";
                    boolean checked = false;
                    // A box is checked when the split list contains its code or its label.
                    // Example: value "1,3" checks the children with codes 1 and 3.
                    if (StringUtils.isNotEmpty(value)
                            && (Arrays.asList(value.split(",")).contains(child.getYsz()) || Arrays.asList(value.split(",")).contains(child.getXsz())))
                    {
                        checked = true;
                        checkBox="checkBox-icon on";
                    }
                    buffer.append("<span class='checkBox'><span class='"+checkBox+"'></span>");
                    // The input name is "name" plus the child's getElementId; the cloum attribute
                    // carries the column.
                    buffer.append("<input type='checkbox' norender='true' cloum='" + cloum + "' name='name" + child.getElementId());
                    buffer.append("' value='" + child.getYsz() + "' style='display:none;'");
                    if (checked)
                    {
                        buffer.append(" checked=checked ");
                    }
                    buffer.append("/>");

                    buffer.append("<span>");

                    buffer.append(child.getXsz());
                    buffer.append("</span>");

                    buffer.append("</span>");
                }
            }
        }

        return buffer.toString();
    }


    /**
     * 生成单行字符串控件和签名控件显示内容
     *
     * @param e
     * @param view
     * @return
     */
    public String renderTextElementText(Element e, DynaBean bean, boolean view)
    {
        StringBuffer buffer = new StringBuffer();
        String value = "";
        String inputType =  null != e.getElementAttributeValueMap() && null != e.getElementAttributeValueMap().get("ANLX")?e.getElementAttributeValueMap().get("ANLX").getValue():"";
        String cloum =   null != e.getElementAttributeValueMap() && null != e.getElementAttributeValueMap().get("YSDYZD")?e.getElementAttributeValueMap().get("YSDYZD").getValue():"";
        // A null property value becomes "" so later escaping and appending see a string.
        if(null!=bean && BeanUtils.convertDynaBeanToMap(bean).containsKey(cloum)) {
            value = null==BeanUtils.getProperty(bean, cloum)?"":BeanUtils.getProperty(bean, cloum);
        }


        if (view)
        {
            //如果是签名元素
                if (StringUtils.isNotEmpty( inputType) && inputType.equalsIgnoreCase("SIGN_ELEMENT") )
                {
                    buffer.append(getDzqmImage(e,value));
                }else
                {
                    buffer.append(escapeHtml(value));
                }
        } else
        {

            String must= null != e.getElementAttributeValueMap() && null != e.getElementAttributeValueMap().get("SFBT")? e.getElementAttributeValueMap().get("SFBT").getValue():"";
            String type = null != e.getElementAttributeValueMap() && null != e.getElementAttributeValueMap().get("YSSJLX")? e.getElementAttributeValueMap().get("YSSJLX").getValue():"";
            String anlx = null != e.getElementAttributeValueMap() && null != e.getElementAttributeValueMap().get("ANLX")? e.getElementAttributeValueMap().get("ANLX").getValue():"";

            boolean ismust=false;
            // Example: SFBT "1" and YSSJLX "EMAIL" give
            // data-options="required:true,validType:'email'"; neither gives data-options="". The
            // comma is added only when both parts are present.
            StringBuffer bufferValidType=new StringBuffer("data-options=\"");

            String dataType=validType(type);
            if(StringUtils.isNotEmpty(must) && StringUtils.trim(must).equals("1")){
                bufferValidType.append("required:true");
                ismust=true;
            }
            if(StringUtils.isNotEmpty(dataType)){
                if(ismust){
                    bufferValidType.append(',');
                }
                bufferValidType.append("validType:'").append(dataType).append("'");
            }
            bufferValidType.append("\"");

            buffer.append("<input type='text'  class='easyui-validatebox' name='name" + e.getElementId() + "' cloum='"+cloum+"'");

            buffer.append(bufferValidType.toString());

            //增加签名控件
            if (StringUtils.isNotEmpty(inputType) && inputType.equalsIgnoreCase("SIGN_ELEMENT") )
            {
                // A signature input is readonly and starts empty, whatever value is stored.
                buffer.append(" readonly=\"readonly\" ");
                buffer.append(" attribute=\"SIGN_ELEMENT\"");
                value="";
            }
            // ANLX "wry" turns the input into an input-button whose click calls
            // Layer.singleSelectWry, and sets its name and id to WRYMC.
            if(StringUtils.isNotEmpty(anlx) && anlx.equalsIgnoreCase("wry")){
                buffer.append(" options=\"text:'…',ableInput:true,position:'right', btnClass:'btn btn-select btn-blue', ");
                buffer.append(" bindEvent:[{event:'click', fun: function(){Layer.singleSelectWry(selectWry)}}]\" ");
                buffer.append(" render=\"input-button\" name=\"WRYMC\" id=\"WRYMC\" ");
            }
            // ANLX "person" or "personzfzh" attaches a user tree picker for this column; name and
            // id become cloum.
            if(StringUtils.isNotEmpty(anlx) && (anlx.equalsIgnoreCase("person") || anlx.equalsIgnoreCase("personzfzh"))){
                buffer.append(" text=\"…\" btnClass=\"btn btn-select btn-blue\" onclick=\" $ztree.userTree('"+cloum+"',getUsersValue,'checkbox','JCRBH')\" ");
                buffer.append(" bindEvent=\"[{event:'click', fun: function(){$ztree.userTree('"+cloum+"',getUsersValue,'checkbox','JCRBH');}}]\" ");
                buffer.append(" render=\"input-button\" position='right' name='"+cloum+"' id='"+cloum+"'  ");
            }
            // ANLX "department" attaches a department tree picker in the same way.
            if(StringUtils.isNotEmpty(anlx) && anlx.equalsIgnoreCase("department")){
                buffer.append(" text=\"…\" btnClass=\"btn btn-select btn-blue\" onclick=\"$ztree.deptTree('"+cloum+"',getDepartValue,'checkbox')\" ");
                buffer.append(" bindEvent=\"[{event:'click', fun: function(){$ztree.deptTree('"+cloum+"',getDepartValue,'checkbox');}}]\" ");
                buffer.append(" render=\"input-button\" position='right' name='"+cloum+"' id='"+cloum+"'  ");
            }

            // The value is escaped so quotes and angle brackets cannot end the attribute early.
            buffer.append("  value='"+escapeHtml(value)+"'");

            buffer.append(" >");
        }

        return buffer.toString();
    }


    /**
     * Maps YSSJLX to an easyui validType name. CARDID and unknown types give "", which means no
     * rule. A switch on a null String throws; renderTextElementText always passes a non-null
     * value.
     */
    public String validType(String type){
        String valdate="";
        switch (type) {
            //数字类型
            case "FLOAT":
                valdate = "number";
                break;
            //电话号码
            case "PHONENUM":
                valdate = "phoneOrMobile";
                break;
            //电子邮箱
            case "EMAIL":
                valdate = "email";
                break;
            //身份证
            case "CARDID":
                valdate = "";
                break;
            default:
                valdate = "";
        }
        return valdate;
    }


    /**
     * 生成时间控件显示内容
     *
     * @return
     */
    public String renderDateElementText(Element e, DynaBean bean, boolean view)
    {
        StringBuffer buffer = new StringBuffer();
        String value = "";
        String cloum = "";
        String format = "yyyy-MM-dd";

        if (null != e.getElementAttributeValueMap() && null != e.getElementAttributeValueMap().get("YSDYZD"))
        {
            cloum = e.getElementAttributeValueMap().get("YSDYZD").getValue();
        }

        if (null != e.getElementAttributeValueMap() && null != e.getElementAttributeValueMap().get("SJGS") && StringUtils.isNotEmpty(e.getElementAttributeValueMap().get("SJGS").getValue()))
        {
            format = e.getElementAttributeValueMap().get("SJGS").getValue();
        }

        // The map check and the non-empty cloum guard avoid reading an unbound or absent property.
        // A null date gives "".
        if (null != bean && StringUtils.isNotEmpty(cloum)&& BeanUtils.convertDynaBeanToMap(bean).containsKey(cloum))
        {
            // An invalid SJGS pattern makes SimpleDateFormat throw IllegalArgumentException.
            value =null==BeanUtils.getDateValue(bean, cloum)?"": new SimpleDateFormat(format).format(BeanUtils.getDateValue(bean, cloum));
        }
        if (view)
        {
            buffer.append(value);
        } else
        {
            // The picker gets the same format, so dates it produces match those the server prints.
            buffer.append("<input type='text' class='Wdate' name='name" + e.getElementId() + "' ");
            buffer.append("onclick=\"");
            buffer.append("WdatePicker({ readOnly:true,");
            buffer.append("dateFmt:'" + format + "'}); \"");
            buffer.append("value='" + value + "'  cloum='"+cloum+"'/>");
        }

        return buffer.toString();
    }


    /**
     * 生成多行文本框元素显示内容
     *
     * @param e
     * @return
     */
    public String renderTextAreaElementText(Element e, DynaBean bean, boolean view)
    {
        StringBuffer buffer = new StringBuffer();
        String value = "";
        String cloum = "";
        if (null != e.getElementAttributeValueMap() && null != e.getElementAttributeValueMap().get("YSDYZD"))
        {
            cloum = e.getElementAttributeValueMap().get("YSDYZD").getValue();
        }
        if (null != bean && StringUtils.isNotEmpty(cloum) && BeanUtils.convertDynaBeanToMap(bean).containsKey(cloum))
        {
            value = BeanUtils.getProperty(bean, cloum);
        }

        if (view)
        {
            buffer.append(escapeHtml(value));
        } else
        {
            buffer.append("<textarea  rows='3'  name='name" + e.getElementId() + "' cloum='"+cloum+"'");
            buffer.append("   style='width: 96%' />");
            buffer.append(escapeHtml(value));
            buffer.append("</textarea>");
        }
        return buffer.toString();
    }


    /**
     * 生成元素显示内容
     *
     * @param e
     * @param view
     * @return
     */
    public String renderElementText(Element e, DynaBean bean, boolean view)
    {
        // A null element or type gives null, and a type not listed here gives "". The codeset,
        // person, department, division tree and industry types all go to the text renderer; their
        // pickers depend on ANLX, not on the type.
        if (null != e && null != e.getElementType())
        {

            StringBuffer buffer = new StringBuffer();
            //如果是下拉框元素
            if (e.getElementType().equals(ElementType.SELECT_ELEMENT))
            {
                buffer.append(renderSelectElementText(e, bean, view));
            } else if (e.getElementType().equals(ElementType.RADIO_ELEMENT))//如果是单选元素
            {
                buffer.append(renderRadioElementText(e, bean, view));
            } else if (e.getElementType().equals(ElementType.CHECKBOX_ELEMENT))//如果是复选元素
            {
                buffer.append(renderCheckBoxElementText(e, bean, view));
            } else if (e.getElementType().equals(ElementType.TEXT_ELEMENT))//如果是单行字符串元素
            {
                buffer.append(renderTextElementText(e, bean, view));
            } else if (e.getElementType().equals(ElementType.DATE_ELEMENT))//如果是日期元素
            {
                buffer.append(renderDateElementText(e, bean, view));
            } else if (e.getElementType().equals(ElementType.TEXT_AREA_ELEMENT))//如果是多行字符串元素
            {
                buffer.append(renderTextAreaElementText(e, bean, view));
            }else if (e.getElementType().equals(ElementType.CODESET_ELEMENT))//如果是代码集元素
            {
                buffer.append(renderTextElementText(e, bean, view));
            } else if (e.getElementType().equals(ElementType.PERSON_ELEMENT))//如果是人员元素
            {
                buffer.append(renderTextElementText(e, bean, view));
            } else if (e.getElementType().equals(ElementType.DEPARTMENT_ELEMENT))//如果是部门元素
            {
                buffer.append(renderTextElementText(e, bean, view));
            } else if (e.getElementType().equals(ElementType.DIVISION_TREE_ELEMENT))//如果是行政区划元素
            {
                buffer.append(renderTextElementText(e, bean, view));
            } else if (e.getElementType().equals(ElementType.INDUSTRY_ELEMENT))//如果是行业分类元素
            {
                buffer.append(renderTextElementText(e, bean, view));
            }
            return buffer.toString();
        }
        return null;
    }

    /**
     * @return the view
     */
    public boolean isView()
    {
        return view;
    }


    /**
     * @param view the view to set
     */
    public void setView(boolean view)
    {
        this.view = view;
    }

    /**
     * Replaces each #NAME# token (letters, digits, underscore) with the escaped bean value of
     * NAME. Example: "Total #CNT#" with CNT=5 gives "Total 5". With a null bean every token is
     * removed. Tokens whose property is missing or empty are left in place. ysmc must not be null.
     */
    public String replaceYsMc(String ysmc,DynaBean bean)
    {
        Pattern p = Pattern.compile("#[a-zA-Z0-9_]+#");
        // The matcher stays bound to the original text, so reassigning ysmc below does not disturb
        // the remaining finds.
        Matcher matcher = p.matcher(ysmc);
        while (matcher.find())
        {
            if(StringUtils.isEmpty(matcher.group()))
            {
                continue;
            }
            String groupId = matcher.group().substring(1, matcher.group().length() - 1);
            if (null != bean && StringUtils.isNotEmpty(groupId)) {

                Map<String,String> mapbean=BeanUtils.convertDynaBeanToMap(bean);
                if(null!=mapbean && !mapbean.isEmpty() && mapbean.containsKey(groupId)){
                    Map<String, String> maps = BeanUtils.convertDynaBeanToMap(bean);
                    String value = maps.containsKey(groupId) ? maps.get(groupId) : "";
                    // replaceAll treats the token as a regex, but '#' and word characters have no
                    // special meaning, so it matches literally. It replaces every occurrence at
                    // once, so later finds of the same token change nothing. quoteReplacement
                    // stops '$' or '\' in values being read as group references.
                    ysmc = StringUtils.isNotEmpty(value) ? ysmc.replaceAll(matcher.group(), Matcher.quoteReplacement(escapeHtml(value))) : ysmc;
                }

            }else
            {
                ysmc = ysmc.replaceAll(matcher.group(), "");
            }
        }
        return ysmc;

    }

    /**
     * Builds the file path from elementId, index i, and a name-based UUID of the value's bytes, so
     * the same value always gives the same file name. Any existing file is deleted first, then an
     * image is generated from the value by ImageCut. An empty value instead points to the fixed
     * dzqm.png. Returns a URL to imgOutStream.jsp with the relative path.
     */
    public String CreateDzqm(String elementId,String value,int i){
        String realpath = getWebRootPath();
        String contextpath = FormFactory.getInstance().getContextPath();
        String path = "/WEB-INF/dzqm/" + elementId +i+ "_" + UUID.nameUUIDFromBytes(String.valueOf(value).getBytes()) + ".png";
        File file = new File(realpath + path);
        if (file.isFile() && file.exists()) {
            file.delete();
        }
        String readpath="";
        if (!StringUtils.isEmpty(value))
        {
            ImageCut.GenerateImage(value, realpath + path);
            readpath = contextpath + "/pages/platform/dynamicform/imgOutStream.jsp?path=" + path;
        }else
        {
            readpath = contextpath + "/pages/platform/dynamicform/imgOutStream.jsp?path=" + "/WEB-INF/dzqm/dzqm.png";
        }
        return readpath;
    }


    public String getDzqmImage (Element e,String value)
    {
        StringBuffer buffer =new StringBuffer();
        // Only a comma after the first character splits the value. Example: "a,b" gives two images
        // with indices 0 and 1, while ",a" is kept as one value.
        if(StringUtils.isNotEmpty(value) && value.indexOf(',') >0  )
        {
            String [] values = value.split(",");

            for (int i=0;i<values.length;i++)
            {
                // The index becomes part of the file name, so identical parts at different
                // positions write separate files.
                buffer.append("<img src='"+CreateDzqm(e.getElementId(),values[i],i)+"'></img>");
            }
        }else
        {
            buffer.append("<img src='"+CreateDzqm(e.getElementId(),value,0)+"'></img>");
        }
       return buffer.toString();
    }

    /**
     * Replaces the five HTML-special characters with entities. Example: "a<b" gives "a&lt;b". Null
     * input returns null.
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

    /**
     * Goes two directory levels up from the classpath root; CreateDzqm appends its /WEB-INF/dzqm
     * path to this.
     */
    public String getWebRootPath() {
        return getClass().getResource("/").getPath() +
                "../../";
    }
    /**
     * The indexed variant produces nothing and returns null.
     */
    @Override
    public Object renderadd(int i, Element element, DynaBean bean) {
        return null;
    }

    public boolean isShowBookMark() {
        return showBookMark;
    }

    public void setShowBookMark(boolean showBookMark) {
        this.showBookMark = showBookMark;
    }
}
