/*
 * IRender that supports only the element-plus-record call: it extracts the element's mapped column
 * value and its primary-key value from a record, and the other methods return null.
 */
package com.fenrito.dynamicform.render;

import com.fenrito.dynamicform.entity.Element;
import com.fenrito.platform.v3.util.BeanUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

public class RenderElementDefaultValue implements IRender{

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
		Map<String,String> map = new HashMap<String,String>();
		// YSDYZD names the column and YSDYBZJ the primary-key field, and each falls back to an
		// empty name when the attribute is absent.
		String colum = (null!=element.getElementAttributeValueMap() && null!= element.getElementAttributeValueMap().get("YSDYZD"))? element.getElementAttributeValueMap().get("YSDYZD").getValue():"";
		String primaryKey = ( null!=element.getElementAttributeValueMap() && null!=element.getElementAttributeValueMap().get("YSDYBZJ"))? element.getElementAttributeValueMap().get("YSDYBZJ").getValue():"";
		if(null==bean){
			return null;
		}
		Map<String, String> mapbean = BeanUtils.convertDynaBeanToMap(bean);
		// A key is emitted only if the record has it, so the map holds zero, one or two entries.
		// The column value comes from element.getStrValue, while the key value is copied from the
		// bean map.
		if(mapbean.containsKey(colum)){
			map.put(colum, element.getStrValue(bean));
		}
		if(mapbean.containsKey(primaryKey)){
			map.put(primaryKey, mapbean.get(primaryKey));
		}
		return map;
	}

	@Override
	public Object renderadd(int itemIndex, Element element, DynaBean bean) {
		return null;
	}

}
