/*
 * IRender that copies a whole record into a map, formatting Date values as "yyyy-MM-dd HH:mm:ss"
 * text, and builds indexed entries for repeated rows.
 */
package com.fenrito.dynamicform.render;

import com.fenrito.dynamicform.entity.Element;
import com.fenrito.platform.v3.util.BeanUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.DynaBean;

public class RenderElementHistoryData implements IRender{


	@Override
	public Object render(Element element, DynaBean bean) {
		Map<String,Object> temp = new HashMap<String,Object>();
		// The element is ignored; every bean property is copied and only Date values are
		// converted.
		Map<String, Object> mapbean = BeanUtils.convertDynaBeanToMap(bean);
		Set<String> keys =mapbean.keySet();
		for(String key : keys){
			Object data = mapbean.get(key);
			if(data instanceof Date){
				temp.put(key, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(data));
			}else{
				temp.put(key, data);
			}
		}
		return temp;
	}

	@Override
	public Object renderadd(int itemIndex, Element element, DynaBean bean) {
		Map<String,String> map = new HashMap<String,String>();
		// The key is the element id plus "#add" and the row index, e.g. id NAME at index 2 gives
		// "NAME#add2", so repeated rows don't collide.
		map.put(element.getElementId()+"#add"+itemIndex, element.getStrValue(bean));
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
