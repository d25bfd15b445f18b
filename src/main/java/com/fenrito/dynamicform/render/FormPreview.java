/*
 * Builds the HTML preview of one dynamic form as a single string. render() walks the form's
 * top-level elements. For each one it decides between a full row and half a row from its XSGS
 * attribute and the next element's. Plain elements go to renderElementString. Group elements go to
 * elementGroupRender or, when backed by an extension table, to one of the two elementAddGroup
 * methods, and all the group renderers recurse into nested groups the same way. Row state lives in
 * the index field, which renderElementString reads and rewrites on every call, so elements must be
 * rendered strictly in order.
 */
package com.fenrito.dynamicform.render;

import com.fenrito.dynamicform.entity.Element;
import com.fenrito.dynamicform.entity.ElementFactory;
import com.fenrito.dynamicform.entity.ElementGroup;
import com.fenrito.dynamicform.entity.ElementType;
import com.fenrito.dynamicform.entity.Form;
import com.fenrito.dynamicform.entity.FormData;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * 表单预览<br>
 * 它是对单个表单的预览实现
 * @see com.fenrito.dynamicform.entity.Form
 */
public class FormPreview{
	
	/**
	 * Supplies the top-level element list, plus the name and version number shown in the title
	 * row.
	 */
	public Form form;
	/**
	 * 布局是第几列【一行两列布局判断值】
	 */
	public String index = "0"; 
	//是否为只读查看，查看时不显示增删按钮
	public boolean view = false;
	
	/**
	 * Holds the main record (getRecodeBean) and, keyed by extension group id, that group's list of
	 * child rows. It is used without a null check, so it must be set before render() or
	 * getChildBeans is called.
	 */
	public FormData formData;
	
	/**
	 * Passed to each plain element through setRender just before that element renders; FormPreview
	 * never calls it directly.
	 */
	public IRender render;
	
	//是否显示标记
	public boolean showBookMark = false;
	  
	/**
	 * 是否显示标记
	 * @return
	 */
	public boolean isShowBookMark() {
		return showBookMark;
	}

	public void setShowBookMark(boolean showBookMark) {
		this.showBookMark = showBookMark;
	}

	public String getIndex() {
		return index;
	}

	/**
	 * renderElementString, the only caller here, uses two values: "0" means no table row is open,
	 * and "1" means a row is open with its left half filled. render() expects it to be "0" when it
	 * starts.
	 */
	public void setIndex(String index) {
		this.index = index;
	}
	
	/**
	 *根据元素id 和 主键值获取 扩展元素下的子表数据beanlist
	 * @param groupId 扩展元素id
	 * @param bh 主表主键
	 * @return
	 */
	public List<DynaBean> getChildBeans(String groupId,String bh){
		// A fresh list is returned, so the result is empty rather than null when the group has no
		// rows or none of them match.
		List<DynaBean> beans = new LinkedList<DynaBean>();
		
		List<DynaBean> childBeans =  formData.getChildBeanMap().get(groupId);
			
		if(null != childBeans && !childBeans.isEmpty()){
			for(DynaBean bean : childBeans){
				// Keeps rows whose XH column, read as a string, equals bh. For example, bh "7"
				// with rows whose XH values are 7, 8, 7 returns the first and third rows, in
				// stored order.
				if(null != bean && BeanUtils.getString(bean, "XH").equals(bh)){
					beans.add(bean);
				}
			}
		}
		return beans;
	}
	
	/**
	 * 获取渲染后的html字符串
	 * @return
	 */
	public String render() throws Exception{
		// Every element and group at this level renders against the main record. An extension
		// group with no stored rows also builds its blank block from it.
		DynaBean bean = formData.getRecodeBean();//主表数据
		Map<String,List<DynaBean>> childBeanMap = formData.getChildBeanMap();//扩展元素下的子表数据beanlist
		
		StringBuffer buffer = new StringBuffer();
		// Four 20% columns; the padding cells in renderElementString span two of them, which is
		// half a row.
		buffer.append("<table width='98%' align='center' cellspacing='0' render='form-table'>");
		buffer.append("<col width='20%'  heigh='30'></col><col width='20%'  heigh='30'></col>");
		buffer.append("<col width='20%'  heigh='30'></col><col width='20%'  heigh='30'></col>");
		
		//表单名称
		buffer.append("<tr><td colspan='4' align='center' norender='true' style='font-weight:bold;border-bottom: 1px solid #fff;background-color:#DBE8F8'>"+getForm().getFormName()+"<span class='yspzzd' style='display:none'>"+getForm().getFormVersionNum()+"</span></td></tr>");
		buffer.append("<tr  class='yspzzd' style='display:none'><td colspan='4' align='center' norender='true' style='border-bottom: 1px solid #fff;color:red;background-color:#DBE8F8;'>红色字段表示该表单对应的打印模板word没有配置该元素书签</td></tr>");
		if( null != form.getElements()  ){
			if(!form.getElements().isEmpty()){
				Element nextelement = null;
				// nextelement is taken by position, so it may be a group, title or null entry;
				// only the last position gives null.
				for(int i =0; i < form.getElements().size(); i++){
					Element element =  form.getElements().get(i);
					if(null != element){
						//获取下一个元素是对那个元素进行布局【一行二列布局】的值
						if( i !=  form.getElements().size() - 1 ){
							nextelement = form.getElements().get(i + 1);
						}else{
							nextelement = null;
						}
						// Empty only when the element has no type, and that case is kept out of
						// the group branch below.
						String elementtype = null != element.getElementType() ? element.getElementType().toString() : "";
						element.setRender(render); //将rander 注入到对象中
						
						//判断当前元素是否是一行两列布局
						String xsgs = "1" ;	//"1" 表示等于1 默认一列布局  "2"表示等于2 默认两列布局
						String nextxsgs = "1";
						// Titles and descriptions always take a full row, whatever XSGS value they
						// carry.
						if(element.getElementType().equals(ElementType.TITLE_ELEMENT) || element.getElementType().equals(ElementType.DESCRIPTION_ELEMENT) ){
							xsgs = "1";   //标题和描述元素固定一列布局
						}else{
							//判断当前元素是一行两列布局
							if(null != element && null != element.getElementAttributeValueMap() && null != element.getElementAttributeValueMap().get("XSGS")){
								// A missing XSGS attribute and an empty value both mean "1". Any
								// other string passes through as it is, but renderElementString
								// only acts on "1" and "2".
								xsgs = element.getElementAttributeValueMap().get("XSGS").getValue().equals("") ? "1" : element.getElementAttributeValueMap().get("XSGS").getValue();
							}
						}
						//判断下一个元素是否是一行两列布局
						if(null != nextelement && null != nextelement.getElementAttributeValueMap() && null != nextelement.getElementAttributeValueMap().get("XSGS")){
							nextxsgs = nextelement.getElementAttributeValueMap().get("XSGS").getValue().equals("") ? "1" : nextelement.getElementAttributeValueMap().get("XSGS").getValue();
							// A following group opens its own full-width rows. Treating it as "1"
							// makes a half-width current element pad and close its row.
							if(nextelement.getElementType().toString().equals(ElementType.GROUP_ELEMENT.toString())) nextxsgs = "1" ;  //下一个元素为分组元素时按一列布局处理
						}
						
						//对元素进行分流操作
						if(StringUtils.isNotEmpty(elementtype) && ElementType.GROUP_ELEMENT.equals(element.getElementType()) ){
								// Group contents come from the ElementFactory singleton's map,
								// keyed by element id. A group with no entry there produces no
								// output.
								ElementGroup group = ElementFactory.getInstance().getGroupElementMap().get(element.getElementId());//分组元素对象
								if(null != group){
									if(group.isExtend() && StringUtils.isNotEmpty(group.getExtendTable())){
										// An extension group with stored rows renders one table
										// per row. With no rows, or no child map at all, a single
										// blank block built from the main record is shown instead.
										if(null != childBeanMap && !childBeanMap.isEmpty() ){
											//获取该表对应子表数据
											List<DynaBean> beans = childBeanMap.get(group.getElementId());
											if(null != beans && !beans.isEmpty()){
												 buffer.append(elementAddGroupBeansRender(beans, group,xsgs,nextxsgs));
											}else{
												buffer.append(elementAddGroupRender(bean, group,xsgs,nextxsgs));
											}
										}else{
											buffer.append(elementAddGroupRender(bean, group,xsgs,nextxsgs));
										}
									}else{
										
										// A group without an extension table just lays its
										// children into the current table.
										buffer.append(elementGroupRender(bean, group,xsgs,nextxsgs));
									}
								}
						}else{
							// Non-group elements share the row logic and the index state with the
							// elements around them.
							buffer.append(renderElementString(xsgs, nextxsgs, element, bean));
						}
					}
				}
				buffer.append("</table>");
			}
		}
		return buffer.toString();
		
	}
	/**
	 * 分组元素渲染【递归分组元素渲染】
	 * @param bean
	 * @param group
	 * @param xsgs 当前元素是一行几列布局
	 * @param nextxsgs 下一个元素是一行几列布局
	 * @return
	 * @throws Exception
	 */
	public String elementGroupRender(DynaBean bean,ElementGroup group,String xsgs,String nextxsgs) throws Exception{

		StringBuffer buffer = new StringBuffer();
		if(null != group &&  null != group.getElements() ){
			if(!group.getElements().isEmpty()){
				//分组标题行
				buffer.append(ElementGroupRenderTitle(group));
				Element nextelement = null;
				for(int i = 0 ; i < group.getElements().size() ; i++){
					Element e = group.getElements().get(i);
					if(null != e){
						// Nested groups render before xsgs and nextxsgs are recomputed for them.
						// The nested call therefore receives the values worked out for the
						// previous sibling, or the caller's values for the first child.
						if(e.getElementType().equals(ElementType.GROUP_ELEMENT) ){
							ElementGroup elementGroup =  ElementFactory.getInstance().getGroupElementMap().get(e.getElementId());
							// Skipping here also skips the layout update and setRender for this
							// child.
							if(null == elementGroup) continue;
							if(elementGroup.isExtend() && StringUtils.isNotEmpty(elementGroup.getExtendTable()) ){//判断是否是扩展子表
								// Rows are looked up by group id across the whole child map, not
								// narrowed by a parent key the way getChildBeans does.
								Map<String,List<DynaBean>> childBeanMap = formData.getChildBeanMap();
								if(null != childBeanMap && !childBeanMap.isEmpty() ){
									List<DynaBean> beans = childBeanMap.get(elementGroup.getElementId());
									// Without rows for this group a blank template is built from
									// the main record, as at the top level.
									if(null != beans && !beans.isEmpty()){
										buffer.append(elementAddGroupBeansRender(beans,elementGroup,xsgs,nextxsgs));
									}else{
										buffer.append(elementAddGroupRender(bean, elementGroup,xsgs,nextxsgs));
									}
								}else {
									buffer.append(elementAddGroupRender(bean, elementGroup,xsgs,nextxsgs));
								}
								
							}else {
								buffer.append(elementGroupRender(bean, elementGroup,xsgs,nextxsgs));
							}
						}
						//获取下一个元素是对那个元素进行布局【一行两列布局】的值
						if( i !=  group.getElements().size() - 1 ){
							nextelement = group.getElements().get(i + 1);
						}else{
							nextelement = null;
							// After the last child the group ends, so a trailing half-width
							// element is padded and its row closed inside the group.
							nextxsgs = "1";
						}
						//判断当前元素是否是一行两列布局
						if(null != e && null != e.getElementAttributeValueMap() ){
							// Unlike render(), titles and descriptions here follow their own XSGS
							// value. If the element has no attribute map, xsgs keeps the previous
							// value.
							xsgs = ( null != e.getElementAttributeValueMap().get("XSGS") && !StringUtils.isEmpty(e.getElementAttributeValueMap().get("XSGS").getValue())) ? e.getElementAttributeValueMap().get("XSGS").getValue() : "1";
						}
						//判断下一个元素是否是一行两列布局
						if(null != nextelement && null != nextelement.getElementAttributeValueMap() ){
							nextxsgs = ( null !=nextelement.getElementAttributeValueMap().get("XSGS") && !StringUtils.isEmpty(nextelement.getElementAttributeValueMap().get("XSGS").getValue())) ? nextelement.getElementAttributeValueMap().get("XSGS").getValue() : "1";
						}
						e.setRender(render); //注入
						// Groups were already rendered above, so this call only adds plain
						// elements.
						if(!e.getElementType().equals(ElementType.GROUP_ELEMENT) ){
							//渲染元素除去分组元素
							buffer.append(renderElementString(xsgs, nextxsgs, e, bean));
						}
						
					}
				}
			}
		}
		return buffer.toString();
	}
	
	/**
	 * 二列布局分析
	 * @param xsgs
	 * @param nextxsgs
	 * @param e
	 * @param bean
	 * @return
	 * @throws Exception
	 */
	public String renderElementString(String xsgs,String nextxsgs,Element e ,DynaBean bean) throws Exception{
		StringBuffer buffer = new StringBuffer();
		// Example with A(2), B(2), C(1). A opens <tr> and renders; index becomes "1", and because
		// the next value is "2" the row stays open. B takes the else branch, renders and closes
		// the row. C opens, renders and closes its own row. An xsgs other than "1" or "2" writes
		// only the <tr> here, or nothing in the else branch, and leaves index unchanged.
		if("0".equals(index)){//当前处于行首，新开一行
			buffer.append("<tr>");
			if(StringUtils.isNotEmpty(xsgs) && "2".equals(xsgs)){
				//当前元素是二列布局
				buffer.append(e.render(e, bean));
				setIndex("1");//本行还剩一半，由下一个元素填充
				
				// Example with A(2), C(1): after A the empty two-column cell fills the right half,
				// so C starts on a fresh row.
				if(StringUtils.isNotEmpty(nextxsgs) && "1".equals(nextxsgs) ){//下一个元素是一列布局，用空单元格补齐本行
					buffer.append("<td  class='td-lable' colspan='2'>&nbsp;</td>");
					buffer.append("</tr>");
					setIndex("0");//本行结束
				}
				
			}else if(StringUtils.isNotEmpty(xsgs) && "1".equals(xsgs) ){
				//当前元素是一列布局
				buffer.append(e.render(e, bean));
				buffer.append("</tr>");
				setIndex("0");//本行结束
			}
		}else{
			// A row is half filled, so a half-width element completes it.
			if(StringUtils.isNotEmpty(xsgs) && "2".equals(xsgs) ){
				//当前元素是二列布局
				buffer.append(e.render(e, bean));
				buffer.append("</tr>");
				setIndex("0");//本行结束
			}else if(StringUtils.isNotEmpty(xsgs) && "1".equals(xsgs) ){
				//当前元素是一列布局
				buffer.append("<td  class='td-lable' colspan='2'>&nbsp;</td></tr>");
				buffer.append("<tr>");
				buffer.append(e.render(e, bean));
				buffer.append("</tr>");
				setIndex("0");//本行结束
			} 
		}
		return buffer.toString();
	}
	
	/**
	 * 渲染分组元素表头
	 * @param element
	 * @return
	 */
	public String ElementGroupRenderTitle(ElementGroup element){
		StringBuffer buffer = new StringBuffer();
		String elementName= "";
		
		// The label comes from the YSMC attribute; without it the header shows an empty label.
		if(null != element.getElementAttributeValueMap() && null != element.getElementAttributeValueMap().get("YSMC") ){
			elementName =  element.getElementAttributeValueMap().get("YSMC").getValue();
		}
		buffer.append("<tr>");
		buffer.append("<td align='left' norender='true' colspan='4'");
		buffer.append(" height='40' style='font-weight:bold;background-color:#DBE8F8 ");
		// Only extension-table groups get relative positioning, which the icon toolbar below sits
		// inside.
		if(null != element && element.isExtend() && StringUtils.isNotEmpty(element.getExtendTable())){
			buffer.append(" ;position: relative;");
		}
		buffer.append("'>");
		buffer.append("<font style='font-size:12px;' >");
		buffer.append(elementName);
		buffer.append("</font>") ;
		
		// Add and remove icons appear only for extension groups when view is false. The minus icon
		// carries the group id for the client-side handler under formData.form.
		if(null != element && element.isExtend() & !view && StringUtils.isNotEmpty(element.getExtendTable())){
			buffer.append("<div class='input-toolsprew'>");					
			buffer.append("\t<i class='icon iconprew-add' onclick='formData.form.addicon(this)'></i>");
			buffer.append("\t<i class='icon iconprew-minus' groupid='"+element.getElementId()+"' onclick='formData.form.minusicon(this)'></i>");
			buffer.append("</div>");
		}
		buffer.append("</td>");
		buffer.append("</tr>");
		return buffer.toString();
	}
	  
	   /**
	 * 扩展表格渲染
	 * @param listBeans
	 * @param group
	 * @param xsgs
	 * @param nextxsgs
	 */
	public String elementAddGroupBeansRender(List<DynaBean> listBeans, ElementGroup group,String xsgs,String nextxsgs) throws Exception{
			// All rows share one wrapper div. Its id is "group" plus the group id, and its
			// groupTable attribute names the extension table.
			StringBuffer buffer = new StringBuffer();
			buffer.append("<tr>");
			buffer.append(" <td colspan='4' norender='true' style='padding:5px 0px;'>");
			buffer.append(" <div  id = group"+group.getElementId()+" groupTable ='"+group.getExtendTable()+"' >");
			if(null != listBeans && !listBeans.isEmpty()){
			// Each row gets its own table and header, so every record shows its own add and remove
			// icons.
			for (DynaBean bean : listBeans) {
				buffer.append(" <table width='100%' align='center' cellspacing='0' render='form-table'   style='width: 100%;'> ");
				buffer.append("   <colgroup>") ;
				buffer.append("     <col width='20%' heigh='30'>") ;
				buffer.append("     <col width='20%' heigh='30'>") ;
				buffer.append("     <col width='20%' heigh='30'>") ;
				buffer.append("     <col width='20%' heigh='30'>") ;
				buffer.append("  </colgroup>") ;
				
					buffer.append(ElementGroupRenderTitle(group));
					 
					Element nextelement = null;
							for(int i =0 ; i < group.getElements().size(); i++){
								Element e = group.getElements().get(i);
								if(null != e){
									if(e.getElementType().toString().equals(ElementType.GROUP_ELEMENT.toString())  ){
										ElementGroup elementgroup =  ElementFactory.getInstance().getGroupElementMap().get(e.getElementId());
										if(null == elementgroup) continue;
										if(elementgroup.isExtend() && StringUtils.isNotEmpty(elementgroup.getExtendTable()) ){
										    // Nested rows are those whose XH equals this row's
										    // value in the nested group's primary key column. A
										    // null row matches against an empty string.
										    List<DynaBean> beans = getChildBeans(elementgroup.getElementId(),bean == null ? "":BeanUtils.getString(bean, elementgroup.getPrimaryKey()) );
											if(null != beans && !beans.isEmpty() ){
												buffer.append(elementAddGroupBeansRender(beans,elementgroup,xsgs,nextxsgs));
											}else{
												// Without matching nested rows, one blank nested
												// block is built against the current row.
												buffer.append(elementAddGroupRender(bean, elementgroup,xsgs,nextxsgs));
											}
										}else {
											buffer.append(elementGroupRender(bean, elementgroup,xsgs,nextxsgs));
										}
										
									}
									//获取下一个元素是对那个元素进行布局【一行两列布局】的值
									if( i !=  group.getElements().size() - 1 ){
										nextelement = group.getElements().get(i + 1);
									}else{
										nextelement = null;
										nextxsgs = "1";
									}
									//判断当前元素是否是一行两列布局
									if(null != e && null != e.getElementAttributeValueMap() && null !=e.getElementAttributeValueMap().get("XSGS")){
										xsgs = e.getElementAttributeValueMap().get("XSGS").getValue().equals("") ? "1" : e.getElementAttributeValueMap().get("XSGS").getValue();
									}
									//判断下一个元素是否是一行两列布局
									if(null != nextelement && null != nextelement.getElementAttributeValueMap() && null != nextelement.getElementAttributeValueMap().get("XSGS")){
										nextxsgs = nextelement.getElementAttributeValueMap().get("XSGS").getValue().equals("") ? "1" : nextelement.getElementAttributeValueMap().get("XSGS").getValue();
									}
									e.setRender(render); //注入
									if(!e.getElementType().equals(ElementType.GROUP_ELEMENT) ){
										// Plain elements render against the current row bean, not
										// the main record.
										buffer.append(renderElementString(xsgs, nextxsgs, e, bean));
									}
								}
							}
					
					buffer.append("    </table>");
			}
			}
			buffer.append("    </div>");
			buffer.append(" </td>");
		  
		
		buffer.append("</tr>");
		return buffer.toString();
	}
	
   /**
	 * 扩展表格渲染
	 * @param bean
	 * @param group
	 * @param xsgs
	 * @param nextxsgs
	 */
	public String elementAddGroupRender(DynaBean bean, ElementGroup group,String xsgs,String nextxsgs) throws Exception{
		// Builds one block against a single record. That record is the main record or the parent
		// row when used as a blank template, or one child row when called from the loop below.
		StringBuffer buffer = new StringBuffer();
		buffer.append("<tr>");
		buffer.append(" <td colspan='4' norender='true' style='padding:5px 0px;'>");
		buffer.append(" <div  id = group"+group.getElementId()+" groupTable ='"+group.getExtendTable()+"' >");
		
				buffer.append(" <table width='100%' align='center' cellspacing='0' render='form-table'   style='width: 100%;'> ");
				buffer.append("   <colgroup>") ;
				buffer.append("     <col width='20%' heigh='30'>") ;
				buffer.append("     <col width='20%' heigh='30'>") ;
				buffer.append("     <col width='20%' heigh='30'>") ;
				buffer.append("     <col width='20%' heigh='30'>") ;
				buffer.append("  </colgroup>") ;
				
					buffer.append(ElementGroupRenderTitle(group));
					 
					Element nextelement = null;
							for(int i =0 ; i < group.getElements().size(); i++){
								Element e = group.getElements().get(i);
								if(null != e){
									if(e.getElementType().toString().equals(ElementType.GROUP_ELEMENT.toString())  ){
										ElementGroup elementgroup =  ElementFactory.getInstance().getGroupElementMap().get(e.getElementId());
										if(null == elementgroup) continue;
										if(elementgroup.isExtend() && StringUtils.isNotEmpty(elementgroup.getExtendTable()) ){
										    List<DynaBean> beans = getChildBeans(elementgroup.getElementId(), bean == null ? "":BeanUtils.getString(bean, elementgroup.getPrimaryKey()) );
											if(null != beans && !beans.isEmpty() ){
												// Unlike elementAddGroupBeansRender, each matching
												// nested row gets its own wrapper div and table
												// through a separate call.
												for (DynaBean be : beans) {
													buffer.append(elementAddGroupRender(be, elementgroup,xsgs,nextxsgs));
												}
											}else{
												buffer.append(elementAddGroupRender(bean, elementgroup,xsgs,nextxsgs));
											}
										}else {
											buffer.append(elementGroupRender(bean, elementgroup,xsgs,nextxsgs));
										}
										
									}
									//获取下一个元素是对那个元素进行布局【一行两列布局】的值
									if( i !=  group.getElements().size() - 1 ){
										nextelement = group.getElements().get(i + 1);
									}else{
										nextelement = null;
										nextxsgs = "1";
									}
									//判断当前元素是否是一行两列布局
									if(null != e && null != e.getElementAttributeValueMap() && null !=e.getElementAttributeValueMap().get("XSGS")){
										xsgs = e.getElementAttributeValueMap().get("XSGS").getValue().equals("") ? "1" : e.getElementAttributeValueMap().get("XSGS").getValue();
									}
									//判断下一个元素是否是一行两列布局
									if(null != nextelement && null != nextelement.getElementAttributeValueMap() && null != nextelement.getElementAttributeValueMap().get("XSGS")){
										nextxsgs = nextelement.getElementAttributeValueMap().get("XSGS").getValue().equals("") ? "1" : nextelement.getElementAttributeValueMap().get("XSGS").getValue();
									}
									e.setRender(render); //注入
									if(!e.getElementType().equals(ElementType.GROUP_ELEMENT) ){
										// Elements read their values from the record this block
										// was built for.
										buffer.append(renderElementString(xsgs, nextxsgs, e, bean));
									}
								}
							}
					
					buffer.append("    </table>");
					
			buffer.append("    </div>");
			buffer.append(" </td>");
		
		buffer.append("</tr>");
		return buffer.toString();
	}
	
	
	public Form getForm() {
		return form;
	}

	public void setForm(Form form) {
		this.form = form;
	}

	public FormData getFormData() {
		return formData;
	}

	public void setFormData(FormData formData) {
		this.formData = formData;
	}
	public IRender getRender() {
		return render;
	}
	public boolean isView() {
		return view;
	}

	/**
	 * true hides the add and remove icons on extension group headers.
	 */
	public void setView(boolean view) {
		this.view = view;
	}

	/**
	 * Set this before render(); each element receives whatever instance is held here when it is
	 * reached.
	 */
	public void setRender(IRender render) {
		this.render = render;
	}

}
