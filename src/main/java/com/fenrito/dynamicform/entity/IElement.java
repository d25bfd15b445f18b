/*
 * Declares inline CSS width and height fragments, in percent and pixels, and the value, save and
 * query operations a form element provides.
 */
package com.fenrito.dynamicform.entity;

import java.sql.Connection;
import java.util.List;

public interface IElement {
    public final String WIDTH = "width:99%;";
    public final String DDWIDTH = "width:49%;";
    public final String HEIGHT = "height:48px;";

    public String getStrValue();

    public int saveData(Connection conn);

    public int saveOrUpdate(Connection connection);

    public List<ElementAttribute> queryAllAttribute();

    public List<Element> queryAllElement();

}
