/*
 * Implements every IRender method as a stub that returns null, so rendering through this handler
 * produces no output at all.
 */
package com.fenrito.dynamicform.render;

import com.fenrito.dynamicform.entity.Element;

import org.apache.commons.beanutils.DynaBean;

/**
 * 表单处理
 *
 */
public class RenderFormHandler implements IRender{

    @Override
    public Object render() {
        return null;
    }

    @Override
    public Object render(Element element) {
        return null;
    }

    @Override
    public Object render(Element element, DynaBean bean) {
        return null;
    }

    @Override
    public Object renderadd(int index, Element element, DynaBean bean) {
        return null;
    }
}
