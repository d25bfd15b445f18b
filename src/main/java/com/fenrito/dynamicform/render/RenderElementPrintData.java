/*
 * Extracts the saved values of an element's bound column from a bean for printing. `render` maps
 * the column to its value and, for radio, checkbox and select elements with an extendable child,
 * also adds the `_EXTEND` column. `renderadd` stores the value under a key suffixed with `#add`
 * and the row index. The other overloads return null.
 */
package com.fenrito.dynamicform.render;

import com.fenrito.dynamicform.entity.Element;
import com.fenrito.dynamicform.entity.ElementChild;
import com.fenrito.platform.v3.util.BeanUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * @see 渲染元素:基于元素的渲染工具
 */
public class RenderElementPrintData implements IRender {

	@Override
	public Object render(Element element, DynaBean bean) {
		Map<String,String> map = new HashMap<String,String>();
		String colum = "";
		// The bean is converted before the element is checked, so a null element still goes
		// through this conversion.
		Map<String,String> mapbean = BeanUtils.convertDynaBeanToMap(bean);
		if (null != element && null != element
				.getElementAttributeValueMap() && null != element
				.getElementAttributeValueMap().get("YSDYZD")) {
			colum = element
					.getElementAttributeValueMap().get("YSDYZD").getValue();
		}

		// Without `YSDYZD` the column is "", so only a bean key "" would match.
		if(mapbean.containsKey(colum))
			map.put(colum,BeanUtils.getProperty(bean, colum));

		if(null != element && (element.getElementType().toString()
				.equals("RADIO_ELEMENT")
				|| element.getElementType().toString()
				.equals("CHECKBOX_ELEMENT")
				|| element.getElementType().toString()
				.equals("SELECT_ELEMENT")))
		{
			List<ElementChild> childs = element.getElementChilds();
			if(null != childs && !childs.isEmpty()){
				for (ElementChild child : childs) {
					// The put repeats for each extendable child but always writes the same value
					// under the same key.
					if(child.isExtend() && mapbean.containsKey(colum+"_EXTEND")){
						map.put(colum+"_EXTEND",BeanUtils.getProperty(bean, colum+"_EXTEND"));
					}
				}
			}
		}

		return map;
	}


	@Override
	public Object renderadd(int i, Element element, DynaBean bean) {
		Map<String,String> map = new HashMap<String,String>();
		Map<String,String> mapbean = BeanUtils.convertDynaBeanToMap(bean);
		String colum = "";
		if (null != element
				.getElementAttributeValueMap() && null != element
				.getElementAttributeValueMap().get("YSDYZD")) {
			colum = element
					.getElementAttributeValueMap().get("YSDYZD").getValue();
		}

		// For column `NAME` and i = 2 the key is `NAME#add2`, which keeps repeated rows apart in
		// one map.
		if(mapbean.containsKey(colum))
			map.put(colum+"#add"+i,BeanUtils.getString(bean, colum));

		return map;
	}

	@Override
	public Object render() {
		return null;
	}

	@Override
	public Object render(Element element) {
		return null;
	}

}
