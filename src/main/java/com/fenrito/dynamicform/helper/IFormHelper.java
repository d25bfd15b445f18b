/*
 * Declares one method that returns the helper's tag name.
 */
package com.fenrito.dynamicform.helper;

public interface IFormHelper {
	
	/**
	 * 获取助手对象标签名
	 * @return
	 */
	public String getHelper();
}
