/* Stand-in for Microsoft Word reached over COM through the Jacob API, working on .docx files with
 * Apache POI: an ActiveXComponent is a Dispatch with instance shortcuts; the work is in Dispatch. */
package com.jacob.activeX;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

public class ActiveXComponent extends Dispatch {

	/** Starts the application named by progId ("Word.Application"). */
	public ActiveXComponent(String progId) {
		// Any progId other than Word.Application or KWps.Application throws
		// IllegalArgumentException here, where Jacob throws ComFailException.
		super(progId);
	}

	private ActiveXComponent(Dispatch object) {
		super(object);
	}

	public Variant getProperty(String name) {
		return Dispatch.get(this, name);
	}

	public ActiveXComponent getPropertyAsComponent(String name) {
		return new ActiveXComponent(getProperty(name).toDispatch());
	}

	public void setProperty(String name, Variant value) {
		Dispatch.put(this, name, value);
	}

	public void setProperty(String name, String value) {
		Dispatch.put(this, name, value);
	}

	public void setProperty(String name, int value) {
		Dispatch.put(this, name, value);
	}

	public ActiveXComponent invokeGetComponent(String name) {
		return new ActiveXComponent(invoke(name).toDispatch());
	}

	public ActiveXComponent invokeGetComponent(String name, Variant... args) {
		return new ActiveXComponent(invoke(name, args).toDispatch());
	}

	public Variant invoke(String name) {
		return Dispatch.call(this, name);
	}

	public Variant invoke(String name, String arg) {
		return Dispatch.call(this, name, arg);
	}

	public Variant invoke(String name, int arg) {
		return Dispatch.call(this, name, arg);
	}

	public Variant invoke(String name, Variant... args) {
		return Dispatch.call(this, name, (Object[]) args);
	}
}
