/*
 * Reloads the form factory cache once the Spring context has finished refreshing.
 */
package com.fenrito.dynamicform.helper;

import com.fenrito.dynamicform.entity.FormFactory;
import com.fenrito.platform.common.utils.LoggerUtil;

import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

@Component
public class FormFactoryInit implements ApplicationListener<ContextRefreshedEvent> {

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		// Child contexts also publish refresh events, and checking for the root context avoids
		// reloading once per context.
		if (event.getApplicationContext().getParent() == null) {
			// 初始化缓存信息
			try {
				FormFactory.getInstance().reload();
			} catch (Exception e) {
				// A failed reload is only logged, so startup continues.
				LoggerUtil.error(this.getClass(), "\u52a8\u6001\u8868\u5355\u7f13\u5b58\u52a0\u8f7d\u5f02\u5e38", e);
			}
		}
	}
}
