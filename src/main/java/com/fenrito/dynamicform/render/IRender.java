/*
 * Strategy that produces client rendering data from a form template, an element, or an element
 * with a record; renderadd handles indexed repeated rows.
 */
package com.fenrito.dynamicform.render;

import com.fenrito.dynamicform.entity.Element;

import org.apache.commons.beanutils.DynaBean;

public interface IRender {
	/*
	 * 表单模板对应手机渲染数据对象 渲染
	 */
	public Object render();
	
	/*
	 * 表单模板元素对应手机渲染数据对象 渲染
	 */
	public Object render(Element element);

	/*
	 * 表单数据对应手机渲染数据对象 渲染
	 */
	public Object render(Element element,DynaBean bean) throws Exception;

	//用于递归渲染所有数据对象
	public Object renderadd(int itemIndex,Element element,DynaBean bean);	
}
