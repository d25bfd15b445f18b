/*
 * Turns a Form template, optionally paired with a FormData record, into one JSON string for the
 * mobile client. render() builds the root object from form metadata and walks the top-level
 * elements. Plain groups go to renderGroupElement and expandable groups (isExtend with an extend
 * table) go to renderDynaGroupElement; the two call each other for nested groups. Plain elements
 * are given the shared IRender and their map result is serialized. The caller must set form, and
 * may set formData and render, before calling render(); without formData every element renders
 * against a null bean.
 */
package com.fenrito.dynamicform.render;

import com.fenrito.dynamicform.entity.Element;
import com.fenrito.dynamicform.entity.ElementFactory;
import com.fenrito.dynamicform.entity.ElementGroup;
import com.fenrito.dynamicform.entity.ElementType;
import com.fenrito.dynamicform.entity.Form;
import com.fenrito.dynamicform.entity.FormData;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.v3.util.BeanUtils;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringUtils;

public class FormResovlesIntoJson {
	// 表单
	public Form form;
	// form表单对应数据
	public FormData formData;
	// 表单匹配手机端渲染后的对象
	public IRender render;

	/**
	 * Builds the root object from the type "root", form metadata and buttons, then "child" with
	 * the serialized top-level entries; an expandable group can add several entries or none.
	 */
	public String render() throws Exception {

		JSONObject json = new JSONObject();
		DynaBean bean = null;
		if (null != formData) {
			// The main record stays null when no FormData is set, and it is passed to every
			// element and group below.
			bean = formData.getRecodeBean();
		}
		// 表单主信息
		Map<String, String> formMap = new LinkedHashMap<String, String>();
		formMap.put("type", "root");// type
		formMap.put("templateName", form.getFormName());// 表单名称
		formMap.put("BDBT", form.getFormTitle());// 表单表头
		formMap.put("dataSource", form.getDataSource());// 数据源
		formMap.put("primarykey", form.getFormTablePrimaryKey());// 主键
		formMap.put("templateId", form.getFormId());// 表单Id
		formMap.put("templateTable", form.getFormTable());// 表单table
		formMap.put("btns", JsonHelper.parseObject(form.getButtionLists()));// 表单对应按钮集合

		// 表单子信息
		List<String> formChildList = new LinkedList<String>();
		JSONObject jsonElement = new JSONObject();
		if (null != form.getElements() && !form.getElements().isEmpty()) {
			for (int i = 0; i < form.getElements().size(); i++) {
				Element element = form.getElements().get(i);
				// Null entries are skipped, so there can be fewer child entries than elements.
				if (null != element) {
					// 判断是否是分组
					if (element.getElementType().equals(ElementType.GROUP_ELEMENT)) {
						// The group definition comes from the ElementFactory singleton, looked up
						// by the element's id.
						ElementGroup group = ElementFactory.getInstance().getElementGroup(element.getElementId());
						// 动态添加
						if (group.isExtend() && StringUtils.isNotEmpty(group.getExtendTable())) {
							// Child rows are used only when a FormData exists and its child map is
							// non-empty; otherwise the group is rendered once against the main
							// record.
							Map<String, List<DynaBean>> childBeanMap = null != formData ? formData.getChildBeanMap()
									: null;

							if (null != childBeanMap && !childBeanMap.isEmpty()) {
								// At top level, child rows are keyed by the group element's id and
								// each row becomes its own dynagroup entry. For example, three
								// rows under that id give three entries, and an id with no rows
								// adds nothing.
								List<DynaBean> beans = childBeanMap.get(element.getElementId());
								if (null != beans && !beans.isEmpty()) {
									for (DynaBean be : beans) {
										formChildList.add(renderDynaGroupElement(group, be));
									}
								}

							} else {
								formChildList.add(renderDynaGroupElement(group, bean));
							}
							// 普通分组
						} else {
							formChildList.add(renderGroupElement(group, bean));
						}
					} else {
						// The element receives the shared IRender first, and its result is then
						// cast to a String map without a check.
						element.setRender(render);
						Map<String, String> map = (Map<String, String>) element.render(element, bean);
						// A single JSONObject is reused for every element, so it is cleared before
						// each fill; its text is captured before the next reuse, otherwise keys
						// from an earlier element would leak into later entries.
						jsonElement.clear();
						jsonElement.putAll(map);
						formChildList.add(jsonElement.toString());
					}

				}
			}
		}
		// The children are stored as List.toString text, e.g. entries {"a":"1"} and {"b":"2"}
		// become the string [{"a":"1"}, {"b":"2"}].
		formMap.put("child", formChildList.toString());
		// 参数信息

		json.putAll(formMap);
		return json.toString();

	}

	/*
	 * 分组处理
	 */

	public String renderGroupElement(ElementGroup group, DynaBean bean) throws Exception {

		// Renders a non-expandable group as type "group" with name and child. A null group yields
		// "{}", while a group with no elements still gets child "[]".
		JSONObject json = new JSONObject();

		Map<String, String> groupElementMap = new LinkedHashMap<String, String>();

		if (null != group) {

			List<Element> elements = group.getElements();

			JSONObject jsonElement = new JSONObject();

			groupElementMap.put("type", "group");

			groupElementMap.put("name", group.getElementName());

			List<String> groupchildlist = new LinkedList<String>();
			// 遍历分组孩子
			if (null != elements) {
				if (!elements.isEmpty()) {
					for (Element element : elements) {

						if (null != element) {

							// 清空JsonObject里面的信息
							jsonElement.clear();

							// A nested group id that the factory resolves to null is dropped
							// without producing an entry.
							if (element.getElementType().equals(ElementType.GROUP_ELEMENT)) {
								ElementGroup elementgroup = ElementFactory.getInstance()
										.getElementGroup(element.getElementId());

								if (null != elementgroup) {
									// 动态字段
									if (elementgroup.isExtend() && StringUtils.isNotEmpty(elementgroup.getExtendTable())) {
										Map<String, List<DynaBean>> childBeanMap = null != formData ? formData.getChildBeanMap() : null;

										if (null != childBeanMap && !childBeanMap.isEmpty()) {

											Map<String, String> mapbean = BeanUtils.convertDynaBeanToMap(bean);
											// Unlike the top level, nested child rows are keyed by
											// the parent record's value of the nested group's
											// primary-key field. For example, primary key BH with
											// BH = 7 in the parent row reads the rows under "7";
											// if the field is missing, the key is empty.
											String bh = (null != mapbean
													&& mapbean.containsKey(elementgroup.getPrimaryKey()))
															? mapbean.get(elementgroup.getPrimaryKey()) : "";
											List<DynaBean> beans = childBeanMap.get(bh);
											if (null != beans && !beans.isEmpty()) {

												for (DynaBean be : beans) {
													groupchildlist.add(renderDynaGroupElement(elementgroup, be));
												}

											} else {
												// With no matching child rows, the nested expandable
												// group is still rendered once against the parent
												// record, unlike the top level, which adds nothing.
												groupchildlist.add(renderDynaGroupElement(elementgroup, bean));
											}

										} else {
											groupchildlist.add(renderDynaGroupElement(elementgroup, bean));
										}
									} else {
										groupchildlist.add(renderGroupElement(elementgroup, bean));
									}

								}
							} else {
								// 单个元素
								element.setRender(render);
								Map<String, String> map = (Map<String, String>) element.render(element, bean);
								jsonElement.putAll(map);
								groupchildlist.add(jsonElement.toString());
							}

						}

					}
				}
			}
			groupElementMap.put("child", groupchildlist.toString());
		}

		json.putAll(groupElementMap);
		return json.toString();
	}

	/*
	 * 动态元素组分组处理
	 */
	public String renderDynaGroupElement(ElementGroup group, DynaBean bean) throws Exception {

		// Renders one expandable group instance for a single record as type "dynagroup": display
		// settings come from the group's attributes, and the children are rendered against that
		// record.
		JSONObject json = new JSONObject();

		Map<String, String> groupElementDybamMap = new LinkedHashMap<String, String>();

		List<String> smallGroupChildList = new LinkedList<String>();
		if (null != group) {
			List<Element> elements = group.getElements();
			JSONObject jsonElement = new JSONObject();
			// 渲染的内容
			String bzyj = "";
			// BZYJ is read directly from the attribute value map and becomes "dynatype"; it stays
			// empty when absent.
			if (null != group.getElementAttributeValueMap() && group.getElementAttributeValueMap().get("BZYJ")!=null) {
				bzyj = group.getElementAttributeValueMap().get("BZYJ").getValue();
			}

			String resovleType = group.getAttributeValue("dynagroup_resovle_type");
			String yssm = group.getAttributeValue("YSSM");
			String tableHead = group.getAttributeValue("user_defined_table_head");
			String SFDX = group.getAttributeValue("SFDX");
			String BTNR = group.getAttributeValue("BTNR");
			String isshow = group.getAttributeValue("SFXS");
			// Missing attributes get defaults, so these keys are always present: resovletype falls
			// back to "platform4", SFDX to "false" and the rest to empty strings. The table head
			// is written under both user_defined_table_head and tableHead.
			groupElementDybamMap.put("resovletype", resovleType == null ? "platform4" : resovleType);
			groupElementDybamMap.put("YSSM", yssm==null? "":yssm);
			groupElementDybamMap.put("SFDX", SFDX==null? "false":SFDX);
			groupElementDybamMap.put("BTNR", BTNR==null? "":BTNR);
			groupElementDybamMap.put("user_defined_table_head", tableHead ==null?"":tableHead);
			groupElementDybamMap.put("tableHead", tableHead == null ?"":tableHead);
			groupElementDybamMap.put("type", "dynagroup");
			groupElementDybamMap.put("dynatype", bzyj);
			groupElementDybamMap.put("name", group.getElementName());
			groupElementDybamMap.put("dynatable", group.getExtendTable());
			groupElementDybamMap.put("dynamodule", "1");
			// isshow is "false" only when SFXS is exactly "0"; null, empty or any other value
			// gives "true".
			groupElementDybamMap.put("isshow",StringUtils.isEmpty(isshow)? "true": (isshow.equals("0")?"false":"true"));
			groupElementDybamMap.put("id", group.getElementId());
			
			if (null != elements) {
				if (!elements.isEmpty()) {
					for (Element element : elements) {
						if (null != element) {
							// 表里面的内容
							jsonElement.clear();
							// Here the IRender is set before the type check, so group elements
							// receive it as well.
							element.setRender(render);
							if (element.getElementType().toString().equals(ElementType.GROUP_ELEMENT.toString())) {
								ElementGroup elementgroup = ElementFactory.getInstance().getElementGroup(element.getElementId());
								if (null != elementgroup) {

									if (elementgroup.isExtend() && StringUtils.isNotEmpty(elementgroup.getExtendTable())) {
										Map<String, List<DynaBean>> childBeanMap = null != formData ? formData.getChildBeanMap() : null;

										if (null != childBeanMap && !childBeanMap.isEmpty()) {

											Map<String, String> mapbean = BeanUtils.convertDynaBeanToMap(bean);
											String bh = (null != mapbean
													&& mapbean.containsKey(elementgroup.getPrimaryKey()))
															? mapbean.get(elementgroup.getPrimaryKey()) : "";
											// Uses the same primary-key lookup as
											// renderGroupElement, then recurses once per row, so
											// each nesting level renders against its own child
											// record.
											List<DynaBean> beans = childBeanMap.get(bh);
											if (null != beans && !beans.isEmpty()) {

												for (DynaBean be : beans) {
													smallGroupChildList
															.add(renderDynaGroupElement(elementgroup, be));
												}

											} else {
												smallGroupChildList.add(renderDynaGroupElement(elementgroup, bean));
											}

										} else {
											smallGroupChildList.add(renderDynaGroupElement(elementgroup, bean));
										}
									} else {
										smallGroupChildList.add(renderGroupElement(elementgroup, bean));
									}
								}
							} else {
								Map<String, String> map = (Map<String, String>) element.render(element, bean);
								jsonElement.putAll(map);
								smallGroupChildList.add(jsonElement.toString());
							}
						}
					}
					// "child" is written only when the group has at least one element, so an empty
					// dynagroup has no child key at all.
					groupElementDybamMap.put("child", smallGroupChildList.toString());
				}
			}

		}
		json.putAll(groupElementDybamMap);
		return json.toString();
	}

	/**
	 * @return the form
	 */
	public Form getForm() {
		return form;
	}

	/**
	 * @param form
	 *            the form to set
	 */
	public void setForm(Form form) {
		this.form = form;
	}

	/**
	 * @return the formData
	 */
	public FormData getFormData() {
		return formData;
	}

	/**
	 * @param formData
	 *            the formData to set
	 */
	public void setFormData(FormData formData) {
		this.formData = formData;
	}

	/**
	 * @return the render
	 */
	public IRender getRender() {
		return render;
	}

	/**
	 * @param render
	 *            the render to set
	 */
	public void setRender(IRender render) {
		this.render = render;
	}

}
