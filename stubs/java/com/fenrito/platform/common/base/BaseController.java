/*
 * Stand-in for the platform's controller base: request and response of the current call, the
 * page token kept in the session, paging parameters and the result maps answered as JSON; a call
 * that fails answers the fail map with the error's message.
 */
package com.fenrito.platform.common.base;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.rms.user.mode.UserVO;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class BaseController {
	public static final String TOKEN = "token";

	public HttpServletRequest getRequest() {
		return Toolkit.getRequest();
	}

	public HttpServletResponse getResponse() {
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getResponse();
	}

	public UserVO getCurrUser() {
		return Toolkit.getCurrUser();
	}

	/** Issues a new token into the session and the page's model. */
	public void setToken() {
		String token = Toolkit.getUUID();
		getRequest().getSession().setAttribute(TOKEN, token);
		getRequest().setAttribute(TOKEN, token);
	}

	/** True when the parameters carry the token of this session. */
	public boolean validToken(Map<String, Object> params) {
		Object token = getRequest().getSession().getAttribute(TOKEN);
		return token != null && token.equals(params.get(TOKEN));
	}

	public int getPageNum(Map<String, Object> params) {
		return intParam(params, "pageNum", 1);
	}

	public int getPageSize(Map<String, Object> params) {
		return intParam(params, "pageSize", 10);
	}

	private static int intParam(Map<String, Object> params, String name, int defaultValue) {
		Object value = params.get(name);
		return value == null || value.toString().isEmpty() ? defaultValue : Integer.parseInt(value.toString());
	}

	public Map<String, Object> getSuccessMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("result", "success");
		return map;
	}

	public Map<String, Object> getFailMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("result", "fail");
		return map;
	}

	/** The success map when rows were touched, the fail map otherwise. */
	public Map<String, Object> getResultMap(int num) {
		return num > 0 ? getSuccessMap() : getFailMap();
	}

	@ExceptionHandler(Exception.class)
	@ResponseBody
	public Map<String, Object> handleException(Exception e) {
		LoggerUtil.error(getClass(), e.getMessage(), e);
		Map<String, Object> map = getFailMap();
		map.put("msg", e.getMessage());
		return map;
	}
}
