/*
 * Turns one form element and a record into a small map describing where the element's value is
 * stored: the element's YSDYB, YSDYZD and YSDYBZJ attributes name the table, column and key
 * column, and the record supplies the value and its BH. Only render(Element, DynaBean) does this;
 * the other IRender methods return null.
 */
package com.fenrito.dynamicform.render;

import com.fenrito.dynamicform.entity.Element;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

public class FormRenderDataToWry implements IRender {

	@Override
	public Object render() {
		return null;
	}

	@Override
	public Object render(Element element) {
		return null;
	}

	@Override
	public Object render(Element element, DynaBean bean) throws Exception {
		Map<String, String> jsonMap = new HashMap<String, String>();
		
		//从元素实体中取关联表、字段、主键
		String table=(null!=element.getElementAttributeValueMap()
				 && null!=element.getElementAttributeValueMap().get("YSDYB"))?
				 element.getElementAttributeValueMap().get("YSDYB").getValue():"";
		String colum=(null!=element.getElementAttributeValueMap()
					 && null!=element.getElementAttributeValueMap().get("YSDYZD"))?
					 element.getElementAttributeValueMap().get("YSDYZD").getValue():"";
		String primaryKey=(null!=element.getElementAttributeValueMap()
						 && null!=element.getElementAttributeValueMap().get("YSDYBZJ"))?
						 element.getElementAttributeValueMap().get("YSDYBZJ").getValue():"";
				
		Map<String, String> mapbean = BeanUtils.convertDynaBeanToMap(bean);
		String value = "";  //表单数据
		String zjvalue=""; //表单数据主键
		// The map stays empty unless all three attributes are set and the record holds a non-empty
		// value under the column, e.g. column NAME with value "x" gives TABLE, ClOUM=NAME,
		// VALUE=x, ZJ, and ZJBH from BH, or "" when BH is absent.
		if (StringUtils.isNotEmpty(table) 
				&& StringUtils.isNotEmpty(colum) 
				&& StringUtils.isNotEmpty(primaryKey)) {
			if (mapbean.containsKey(colum)) {
				value = mapbean.get(colum); 
			}
			if (mapbean.containsKey("BH")) {
				zjvalue = mapbean.get("BH");
			}
			if (StringUtils.isNotEmpty(value)) {
				jsonMap.put("TABLE", table);
				jsonMap.put("ClOUM", colum);
				jsonMap.put("VALUE", value);
				jsonMap.put("ZJ", primaryKey);
				jsonMap.put("ZJBH", zjvalue);
			}
		}
		return jsonMap;
	} 

	@Override
	public Object renderadd(int i, Element element, DynaBean bean) {
		return null;
	}
	

}
