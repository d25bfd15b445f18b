/*
 * Stand-in for the platform's service dispatcher: /service/<Class>/<method> calls
 * com.fenrito.dynamicform.<Class>.<method>(request, response) on a new instance, and no more.
 */
package com.fenrito.platform.v3.mvc;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServiceServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final String PACKAGE = "com.fenrito.dynamicform.";

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String[] path = String.valueOf(request.getPathInfo()).split("/");
		if (path.length != 3) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		request.setCharacterEncoding("UTF-8");
		try {
			Class<?> clazz = Class.forName(PACKAGE + path[1]);
			clazz.getMethod(path[2], HttpServletRequest.class, HttpServletResponse.class)
					.invoke(clazz.newInstance(), request, response);
		} catch (ClassNotFoundException | NoSuchMethodException e) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		} catch (InvocationTargetException e) {
			throw new ServletException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new ServletException(e);
		}
	}
}
