/*
 * Contract for a renderer that takes form data together with a permission map and returns nothing.
 */
package com.fenrito.dynamicform.render;

import java.util.Map;

public interface IDynamicFormAuthorityRender {
	public void render(Map<String, Object> data, Map<String,Object> permisionMap);
}
