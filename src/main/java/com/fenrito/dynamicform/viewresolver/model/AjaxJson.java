/*
 * Plain bean for an ajax response: code carries the status, while msg and result are untyped
 * Objects, so callers may put any message or payload in them.
 */
package com.fenrito.dynamicform.viewresolver.model;

/**
 * ajax请求的返回结果：code 为 0 表示成功，-1 表示失败
 */
public class AjaxJson {

	private int code;

	private Object msg;

	private Object result;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public Object getMsg() {
		return msg;
	}

	public void setMsg(Object msg) {
		this.msg = msg;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}
}
