/*
 * Hands form authority rendering to an optional IDynamicFormAuthorityRender bean, or logs an error
 * when none is registered.
 */
package com.fenrito.dynamicform.render;

import com.fenrito.platform.common.utils.LoggerUtil;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 动态表单权限渲染入口
 */
@Component
public class DynamicFormAuthorityRenderContext {
	
	/**
	 * Optional injection lets the context start without an implementation; render then only logs
	 * and leaves the model unchanged.
	 */
	@Autowired(required=false)
	private IDynamicFormAuthorityRender authorityRender;

	/**
	 * 渲染动态表单权限
	 *
	 * @param param
	 *            参数Map
	 * @param model
	 *            模型Map
	 */
	public void render(Map<String, Object> param, Map<String, Object> model) {
		if (authorityRender != null) {
			authorityRender.render(param, model);
		} else {
			LoggerUtil.error(this.getClass(), "动态表单权限渲染实现类未实现，请实现IDynamicFormAuthorityRender接口，并注册到spring中。一个系统只能有一个实现");
		}
	}

}
