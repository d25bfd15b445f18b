/*
 * Reuses every document operation of MSWordManager and changes only how the COM application is
 * started.
 */
package com.fenrito.dynamicform.print;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Variant;

/**
 * @desc 供WPS的实现
 *
 */
public class WPSWordManager extends MSWordManager {

	public WPSWordManager(boolean visible) {
		super(visible);
	}
	
	/**
	 * @desc 启动WORD应用
	 */
	@Override
	protected void startWordApplication() {
		// Starts the application only once; later calls keep the existing instance and its
		// Documents collection.
		if (this.wordApplication == null) {
			this.wordApplication = new ActiveXComponent("KWps.Application");
			this.wordApplication.setProperty("Visible", new Variant(this.visible));
			this.wordApplication.setProperty("DisplayAlerts", new Variant(false));
			this.documents = this.wordApplication.getPropertyAsComponent("Documents");
		}
	}
}
