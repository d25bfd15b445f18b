/*
 * Single-method contract that renders the authority editing page from the request and response,
 * filling a Spring ModelMap and returning a String.
 */
package com.fenrito.dynamicform.viewresolver.service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.ui.ModelMap;

/**
 * @ClassName IFormRenderAuthority.java
 * @Description 权限编辑渲染接口
 */
public interface IFormRenderAuthority {
    public String renderAuthority(ModelMap model,HttpServletRequest req, HttpServletResponse rsp);
}
