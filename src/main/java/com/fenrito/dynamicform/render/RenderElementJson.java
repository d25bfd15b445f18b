/*
 * Turns one form element, plus an optional bean of saved row values, into an ordered string map
 * that the caller serialises as JSON. `render(Element, DynaBean)` first copies every raw attribute
 * under its own code, then reads fixed attribute codes into named keys. It also reads three
 * template columns from `T_YDZF_DTBD_YSLXDYB` for the element's type code. It then calls the
 * select or date helper, chosen by the possibly replaced type, and always calls the checkbox
 * helper last. The other `render` overloads and `renderadd` return null.
 */
package com.fenrito.dynamicform.render;

import com.fenrito.dynamicform.entity.Element;
import com.fenrito.dynamicform.entity.ElementAttributeChild;
import com.fenrito.dynamicform.entity.ElementAttributeValue;
import com.fenrito.dynamicform.entity.ElementChild;
import com.fenrito.dynamicform.entity.ElementFactory;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.helper.QueryHelper;

import java.sql.Types;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;

/**
 * @see 元素渲染--josn格式
 */
public class RenderElementJson implements IRender {

	/**
	 * Returns null; only the overload taking an element and a bean builds a map.
	 */
	@Override
	public Object render() {
		return null;
	}

	@Override
	public Object render(Element element) {
		return null;
	}

	/**
	 * @see JSON格式渲染元素，返回Map格式的键值对对象
	 */
	@Override
	public Object render(Element element, DynaBean bean) throws Exception {

		// A null element gives null, not an empty map, so callers must handle both.
		if (null == element) {
			return null;
		}
		// `LinkedHashMap` keeps first-insertion order, so a later `put` of an existing key changes
		// the value but not the key's position.
		Map<String, String> elementMap = new LinkedHashMap<String, String>(); // 返回元素Map
		String id = element.getElementId(); // 元素Id
		// The starting type is the enum's `toString`; it can be replaced by the `ANLX` mapping
		// below before the helpers are chosen.
		String type = element.getElementType().toString();
		
		// Every attribute is copied under its raw attribute code before the named keys are added,
		// and entries whose value object is null are skipped.
		Map<String, ElementAttributeValue> elementAttributeValueMap=element.getElementAttributeValueMap();
		if(elementAttributeValueMap!=null){
			Set<String> keySet=elementAttributeValueMap.keySet();
			for (String key : keySet) {
				ElementAttributeValue elementAttributeValue=elementAttributeValueMap.get(key);
				if(elementAttributeValue!=null){
					String value=elementAttributeValue.getValue();
					elementMap.put(key, value);
				}
			}
		}
		
	    // Each read below returns "" when the map or that code's entry is absent, but it passes
	    // through whatever `getValue` returns, including null.
	    String label = (null != element.getElementAttributeValueMap() && null != element
				.getElementAttributeValueMap().get("YSMC")) ? element
				.getElementAttributeValueMap().get("YSMC").getValue() : "";// 元素名称
		String xsbl = (null != element.getElementAttributeValueMap() && null != element
				.getElementAttributeValueMap().get("XSBL")) ? element
				.getElementAttributeValueMap().get("XSBL").getValue() : "";// 显示标列
		String dbcloum = (null != element.getElementAttributeValueMap() && null != element
				.getElementAttributeValueMap().get("YSDYZD")) ? element
				.getElementAttributeValueMap().get("YSDYZD").getValue() : "";// 元素关联字段
		// Trimming lets the bean lookup below match the column even if the attribute value carries
		// surrounding spaces.
		dbcloum = StringUtils.isNotEmpty(dbcloum) ? StringUtils.trim(dbcloum) : "";
		String maxlength = (null != element.getElementAttributeValueMap() && null != element
				.getElementAttributeValueMap().get("ZDCD")) ? element
				.getElementAttributeValueMap().get("ZDCD").getValue() : "";// 最大长度
		String must = (null != element.getElementAttributeValueMap() && null != element
				.getElementAttributeValueMap().get("SFBT")) ? element
				.getElementAttributeValueMap().get("SFBT").getValue() : "";// 是否必填
		// The row value is used only when a bean is given and it really has that column; otherwise
		// the value is "".
		String value = (null != bean && StringUtils.isNotEmpty(dbcloum) && BeanUtils
				.convertDynaBeanToMap(bean).containsKey(dbcloum)) ? BeanUtils
				.getString(bean, dbcloum) : "";// 元素值
		
		String defaultvalue = (null != element.getElementAttributeValueMap() && null != element
				.getElementAttributeValueMap().get("MRZ")) ? element
				.getElementAttributeValueMap().get("MRZ").getValue() : "";// 元素默认值
				
		String xsgs = (null != element.getElementAttributeValueMap() && null != element
				.getElementAttributeValueMap().get("XSGS")) ? element
				.getElementAttributeValueMap().get("XSGS").getValue() : "";// 显示格式
		String history = (null != element.getElementAttributeValueMap() && null != element
				.getElementAttributeValueMap().get("SFTQLSJL")) ? element
				.getElementAttributeValueMap().get("SFTQLSJL").getValue() : "";// 是否提取历史记录
		String inputtype = (null != element.getElementAttributeValueMap() && null != element
				.getElementAttributeValueMap().get("ANLX")) ? element
				.getElementAttributeValueMap().get("ANLX").getValue() : "";// 输入类型
				
		String dw = (null != element.getElementAttributeValueMap() && null != element
				.getElementAttributeValueMap().get("DW")) ? element
				.getElementAttributeValueMap().get("DW").getValue() : "";// 单位
				
		String isjcr = (null != element.getElementAttributeValueMap() && null != element
				.getElementAttributeValueMap().get("SFJCR")) ? element
				.getElementAttributeValueMap().get("SFJCR").getValue() : "";// 是否提取机采结果
		String dbtable = (null != element.getElementAttributeValueMap() && null != element
				.getElementAttributeValueMap().get("YSDYB")) ? element
				.getElementAttributeValueMap().get("YSDYB").getValue() : "";// 元素关联表
		String sjlx = (null != element.getElementAttributeValueMap() && null != element
				.getElementAttributeValueMap().get("YSSJLX")) ? element
				.getElementAttributeValueMap().get("YSSJLX").getValue() : "";// 元素数据类型
		String mbyj = (null != element.getElementAttributeValueMap() && null != element
				.getElementAttributeValueMap().get("BZYJ")) ? element
				.getElementAttributeValueMap().get("BZYJ").getValue() : "";// 备注依据，用来赋予动态模板
		String sfxs = (null != element.getElementAttributeValueMap() && null != element
				.getElementAttributeValueMap().get("SFXS")) ? element
				.getElementAttributeValueMap().get("SFXS").getValue() : "";// 是否显示
		String sflbl = (null != element.getElementAttributeValueMap() && null != element
				.getElementAttributeValueMap().get("SFLBL")) ? element
				.getElementAttributeValueMap().get("SFLBL").getValue() : "";// 是否列表列
		String yssm = (null != element.getElementAttributeValueMap() && null != element
				.getElementAttributeValueMap().get("YSSM")) ? element
				.getElementAttributeValueMap().get("YSSM").getValue() : "";// 元素说明
		String sjly = (null != element.getElementAttributeValueMap() && null != element
				.getElementAttributeValueMap().get("SJLY")) ? element
				.getElementAttributeValueMap().get("SJLY").getValue() : "";// 数据来源
				
		// The data source is overridden from the type as it stands here, before any `ANLX`
		// replacement, so a remapped type does not change it.
		sjly = getSjly(type, sjly);
		
		String lyz = (null != element.getElementAttributeValueMap() && null != element
				.getElementAttributeValueMap().get("LYZ")) ? element
				.getElementAttributeValueMap().get("LYZ").getValue() : "";// 来源值
		String yssjjylx = (null != element.getElementAttributeValueMap() && null != element
				.getElementAttributeValueMap().get("YSSJJYLX")) ? element
				.getElementAttributeValueMap().get("YSSJJYLX").getValue() : "";// 元素数据校验类型
		String dmjkjlx = (null != element.getElementAttributeValueMap() && null != element
				.getElementAttributeValueMap().get("DMJKJLX")) ? element
				.getElementAttributeValueMap().get("DMJKJLX").getValue() : "";// 代码查询类型
		String readonly = (null != element.getElementAttributeValueMap() && null != element
				.getElementAttributeValueMap().get("SFZD")) ? element
				.getElementAttributeValueMap().get("SFZD").getValue() : "";// 是否只读
		String defaultAssociatedCloum = (null != element.getElementAttributeValueMap() && null != element
				.getElementAttributeValueMap().get("DYGLZD")) ? element
				.getElementAttributeValueMap().get("DYGLZD").getValue() : "";// 对应关联字段
		String defaultAssociatedTable = (null != element.getElementAttributeValueMap() && null != element
				.getElementAttributeValueMap().get("DYGLB")) ? element
				.getElementAttributeValueMap().get("DYGLB").getValue() : "";// 对应关联表
		String defaultSearchCloum = (null != element.getElementAttributeValueMap() && null != element
				.getElementAttributeValueMap().get("DYCXZD")) ? element
				.getElementAttributeValueMap().get("DYCXZD").getValue() : "";// 查询的字段
				
		String bootstrap_col = (null != element.getElementAttributeValueMap() && null != element
				.getElementAttributeValueMap().get("bootstrap_col")) ? element
				.getElementAttributeValueMap().get("bootstrap_col").getValue() : "";// bootstrap的网格栅格

		String table_head_width = (null != element.getElementAttributeValueMap() && null != element
				.getElementAttributeValueMap().get("table_head_width")) ? element
				.getElementAttributeValueMap().get("table_head_width").getValue() : "";// table_head_width表单表头宽度
				
		// Defaults to "1" when empty.
		String rowspans = element.getAttributeValue("ZYHS");
		
		// A non-empty input type is looked up among the `ANLX` attribute children, and a match
		// replaces `type`. For example, a child whose attribute value equals `inputtype` and whose
		// analytic type is `SELECT_ELEMENT` makes the select helper run and becomes the final
		// "type".
		if (StringUtils.isNotEmpty(inputtype) && null != element.getElementAttributeValueMap() && null != element
									.getElementAttributeValueMap().get("ANLX")) {
			String analyticType = getAnalyticType("ANLX", inputtype);
			if (StringUtils.isNotEmpty(analyticType)) {
				type = analyticType;
			}
		}
		// Runs one query per rendered element, keyed by the type's `etype` code; when no row is
		// found, the three template keys are simply absent.
		JdbcDAO dao = new JdbcDAO();
		String sql = " SELECT * FROM T_YDZF_DTBD_YSLXDYB WHERE YSDYLX = ?";
		QueryHelper query = new QueryHelper(sql);
		query.addParameter(Types.VARCHAR, element.getElementType().getEtype());
		DynaBean dynaBean = dao.getSingleRow(null, query);
		if (null != dynaBean) {
			String ysdymb = null;
			String yddysdymb = null;
			String pbdysdymb = null;
			ysdymb = BeanUtils.getString(dynaBean, "YSDYMB");
			yddysdymb = BeanUtils.getString(dynaBean, "YDDYSDYMB");
			pbdysdymb = BeanUtils.getString(dynaBean, "PBDYSDYMB");
			elementMap.put("ysdymb", ysdymb);
			elementMap.put("yddysdymb", yddysdymb);
			elementMap.put("pbdysdymb", pbdysdymb);
		}
		// `bootstrap_col` and `table_head_width` share their raw attribute codes, so these puts
		// replace the raw copies with the same value, or "" where the entry was null. "label" is
		// written twice with the same value.
		elementMap.put("id", id);
		elementMap.put("label", label);
		elementMap.put("xsbl", xsbl);
		elementMap.put("xsgs", xsgs);
		elementMap.put("sjlx", sjlx);
		elementMap.put("yssjjylx", yssjjylx);
		elementMap.put("dmjkjlx", dmjkjlx);
		elementMap.put("isshow", sfxs);
		elementMap.put("readonly", readonly);
		elementMap.put("defaultSearchCloum", defaultSearchCloum);
		elementMap.put("defaultAssociatedTable", defaultAssociatedTable);
		elementMap.put("defaultAssociatedCloum", defaultAssociatedCloum);
		elementMap.put("must", must);
		elementMap.put("dbcolum", dbcloum);
		elementMap.put("dbtable", dbtable);
		elementMap.put("explain", yssm);
		elementMap.put("maxlength", maxlength);
		elementMap.put("history", history);
		elementMap.put("isjcr", isjcr);
		elementMap.put("datasource", sjly);
		elementMap.put("sourcevalue", lyz);
		elementMap.put("isListCloum", sflbl);
		elementMap.put("label", label);
		elementMap.put("value", value);
		elementMap.put("dw", dw);
		elementMap.put("defaultvalue",defaultvalue);
		elementMap.put("rowspans", StringUtils.isEmpty(rowspans)?"1":rowspans);
		elementMap.put("bootstrap_col", bootstrap_col);
		elementMap.put("table_head_width", table_head_width);
		// Unlike the keys above, `inputtype` and `dynatype` are present only when non-empty.
		if (!StringUtils.isEmpty(inputtype)) {
			elementMap.put("inputtype", inputtype);
		}
		if(StringUtils.isNotEmpty(mbyj)){
			elementMap.put("dynatype", mbyj);
		}
		
		
		// The two checks are independent, but a type can match at most one of them.
		if ("SELECT_ELEMENT".equals(type)) {
			renderSelectElementJson(elementMap, element, bean);
		}
		if ("DATE_ELEMENT".equals(type)) {
			renderDateElementJson(elementMap, element, bean);
		}
		// Runs for every element, whatever its type. It always rewrites "defaultvalue", replacing
		// both the `MRZ` value and any default set by the select helper; without children it
		// becomes "".
		renderCheckBoxElementJson(elementMap, element, bean);
		// Put last so it carries the type after any `ANLX` replacement.
		elementMap.put("type", type);

		return elementMap;
	}
	
	/**
	 * Scans the `ANLX` children held by the `ElementFactory` singleton. It returns the analytic
	 * type of the first child whose attribute value equals `value`, or null when there is no list
	 * or no match.
	 */
	public String getAnalyticType(String type, String value) {
		List<ElementAttributeChild> attributeChilds = ElementFactory
				.getInstance().getElementAttriButeChildMap().get("ANLX");
		if (null != attributeChilds && !attributeChilds.isEmpty()) {
			for (ElementAttributeChild child : attributeChilds) {
				if (null != child
						&& child.getAttributeValue().equals(value)) {
					return child.getAnalyticType();
				}
			}
		}
		return null;
	}
	
	/**
	 * @param elementMap
	 *            构造下来框Json对象(map格式)
	 * @param element
	 *            元素
	 * @param bean
	 *            动态对象
	 * @throws Exception
	 */
	public void renderSelectElementJson(Map<String, String> elementMap,Element element, DynaBean bean)
			throws Exception {
		// Reads the bound column as `render` does but without trimming, so a padded column name
		// yields an empty `selectItemValue`.
		String dbcloum = "";
		String value = "";
		
		if (null != element.getElementAttributeValueMap() && null != element.getElementAttributeValueMap().get("YSDYZD")) {
			dbcloum = element.getElementAttributeValueMap().get("YSDYZD").getValue();
		}
		if (null != bean && StringUtils.isNotEmpty(dbcloum) && BeanUtils.convertDynaBeanToMap(bean).containsKey(dbcloum)) {
			value = BeanUtils.getString(bean, dbcloum);
		}
		elementMap.put("selectItemValue", value);
		List<ElementChild> elementChilds = element.getElementChilds();
		List<String> selectelementChildList = new LinkedList<String>();
		if (null != elementChilds && !elementChilds.isEmpty()) {
			// A single map is reused for all children. This works because each entry is copied
			// into a fresh `JSONObject` and stored as a string before the next iteration
			// overwrites it.
			Map<String, String> elementChildMap = new LinkedHashMap<String, String>();
			for (ElementChild elementChild : elementChilds) {
				JSONObject selectJson = new JSONObject();
				elementChildMap.put("text", elementChild.getXsz());
				elementChildMap.put("value", elementChild.getYsz());
				
				// When several children are defaults, the last one wins.
				if(elementChild.isDefaultValue()){
					elementMap.put("defaultvalue", elementChild.getYsz());
				}
				
				selectJson.putAll(elementChildMap);
				boolean isAdd = true;
				// Duplicates are found by comparing serialised strings, so two children with the
				// same text and value yield one entry. Each check scans the whole list, so the
				// work grows with the square of the child count.
				for (String json : selectelementChildList) {
					if (json.equals(selectJson.toString())) {
						
						isAdd = false;
						break;
					}
				}
				if (isAdd)
					selectelementChildList.add(selectJson.toString());
			}
		}

		// The list's `toString` wraps the JSON strings in brackets, separated by a comma and a
		// space.
		elementMap.put("item", selectelementChildList.toString());

	}

	/**
	 * @param elementMap
	 *            构造时间Json对象(map格式)
	 * @param element
	 *            元素
	 * @param bean
	 *            动态对象
	 * @throws Exception
	 */
	public void renderDateElementJson(Map<String, String> elementMap,Element element, DynaBean bean)
			throws Exception {
		// The date format comes from `SJGS` and is "" when absent.
		String sjlx = "";
        if(null != element.getElementAttributeValueMap() && null != element.getElementAttributeValueMap().get("SJGS")){
        	sjlx = element.getElementAttributeValueMap().get("SJGS").getValue();
        }
        elementMap.put("SJGS", sjlx);
	}
	
	/**
	 * @param elementMap
	 *            构造JSON对象(map格式)
	 * @param element
	 *            元素
	 * @param bean
	 *            动态对象
	 * @throws Exception
	 */
	public void renderCheckBoxElementJson(Map<String, String> elementMap,Element element, DynaBean bean)
			throws Exception {
		String dbcloum = "";
		String kzdbcloum = "";
		String ysz = "";
		String xsz = "";
		String kzvalue = "";
		String mrzval = "";
		StringBuffer bufferysz = new StringBuffer();
        StringBuffer bufferxsz = new StringBuffer();
        StringBuffer buffermrz = new StringBuffer();
        
		if (null != element.getElementAttributeValueMap() && null != element.getElementAttributeValueMap().get("YSDYZD")) {
			dbcloum = element.getElementAttributeValueMap().get("YSDYZD").getValue();
			// The extension column is always the bound column name plus `_EXTEND`; with no bound
			// column it stays "".
			kzdbcloum = dbcloum+"_EXTEND";
		}
		// The extension value is taken only when the bean has the `_EXTEND` column.
		if (null != bean && StringUtils.isNotEmpty(kzdbcloum) && BeanUtils.convertDynaBeanToMap(bean).containsKey(kzdbcloum)) {
			kzvalue = BeanUtils.getString(bean, kzdbcloum);
		}
		List<ElementChild> elementChilds = element.getElementChilds();
		boolean isextend = true;
		boolean isException = true;
		if (null != elementChilds && !elementChilds.isEmpty()) {
			for (ElementChild elementChild : elementChilds) {
				if(null==elementChild)
					continue;
				// Each non-null child adds its stored and display values with a trailing comma,
				// which is stripped after the loop.
				bufferysz.append(elementChild.getYsz()+",");
                bufferxsz.append(elementChild.getXsz()+",");
				// Only the first extendable child writes the `KZ` keys. `KZID` is string
				// concatenation, so element id "E01" gives "E011".
				if(elementChild.isExtend()&&isextend){
					elementMap.put("KZID", element.getElementId()+1);
					elementMap.put("SFKZ", elementChild.getYsz());
					elementMap.put("kzdbcolum", kzdbcloum);
					elementMap.put("KZVALUE", kzvalue);
					elementMap.put("KZMS", elementChild.getExtendDescription());
					//父元素对象仅包含一个拓展控件
					isextend = false;
				}
				// All default children are collected, so a checkbox can have several defaults
				// joined by commas.
				if(elementChild.isDefaultValue()){
					buffermrz.append(elementChild.getYsz()+",");
				}
				// `SFYC` is set to "1" once if any child is flagged as an exception; otherwise the
				// key is absent.
				if(elementChild.isException()&&isException){
					elementMap.put("SFYC", "1");
					isException = false;
				}
			}
		}
		// Drops the trailing comma, so "1,2," becomes "1,2".
		if(StringUtils.isNotEmpty(bufferysz.toString()))
    		ysz = bufferysz.toString().substring(0, bufferysz.length()-1);
    	
    	if(StringUtils.isNotEmpty(bufferxsz.toString()))
    		xsz = bufferxsz.toString().substring(0, bufferxsz.length()-1);
    	
    	if(StringUtils.isNotEmpty(buffermrz.toString()))
    		mrzval = buffermrz.toString().substring(0, buffermrz.length()-1);
    	// Always written, even as "", which replaces any earlier "defaultvalue" in the map.
    	elementMap.put("defaultvalue", mrzval);
    	elementMap.put("YSZ", ysz);
    	elementMap.put("XSZ", xsz);
        // `datas` is built only when both joined strings are non-empty, and is otherwise absent.
        if(StringUtils.isNotEmpty(ysz)
            		&&StringUtils.isNotEmpty(xsz)){
            // The values are deduplicated, each keeping the text of its first occurrence.
            // For ysz "1,2,1" and xsz "A,B,A" this gives
            // [{value:'1',text:'A'},{value:'2',text:'B'}].
            String[] yszs = ysz.split(",");
            // The index pairing relies on both strings having been built from the same children in
            // the same order.
            String[] xszs  = xsz.split(",");
            StringBuffer dataBuff = new StringBuffer("[");
            Set<String> yszSets = new LinkedHashSet<String>();
            List<String> xszList = new LinkedList<String>();
            //利用SET集合，去掉重复值
            for(int i=0;i<yszs.length;i++){
            	if(yszSets.add(yszs[i]))
            		xszList.add(xszs[i]);
            }
            //遍历所有的控件，构建多选数据集合，例：[{value:'1',text:'1'},{value:'2',text:'2'}]
            Iterator<String> yszIterator = yszSets.iterator();
            // `xszList` gets one entry per value newly added to the set, so both iterators hold
            // the same count and advance in step.
            Iterator<String> xszIterator = xszList.iterator();
			while (yszIterator.hasNext()) {
				dataBuff.append("{value:'").append(yszIterator.next());
				dataBuff.append("',text:'").append(xszIterator.next())
						.append("'},");
			}
			// Removes the comma after the last object before the closing bracket is added.
			dataBuff.deleteCharAt(dataBuff.lastIndexOf(","));
			dataBuff.append(']');
			elementMap.put("datas", dataBuff.toString());
		}
	}

	@Override
	public Object renderadd(int i, Element element, DynaBean bean) {
		return null;
	}
	
	/**
	 * `CODESET_ELEMENT` forces `COMMON_CODE`, the two tree types force `Tree`, and
	 * `ATTACH_ELEMENT` forces `FILE_UPLOAD`; every other type keeps the attribute's own value.
	 */
	private String getSjly(String type,String sjly){
		if ("CODESET_ELEMENT".equals(type)) {
			sjly = "COMMON_CODE";
		} else if ("DIVISION_TREE_ELEMENT".equals(type) || "INDUSTRY_ELEMENT".equals(type)) {
			sjly = "Tree";
		}else if("ATTACH_ELEMENT".equals(type)){
			sjly = "FILE_UPLOAD";
		}
		return sjly;
	}
}
