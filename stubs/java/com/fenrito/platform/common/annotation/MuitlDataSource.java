/*
 * Stand-in for the platform's mark of a mapper interface that has one bean per data source,
 * named "<interface>/<data source>"; here the one data source's bean gets that name as an alias
 * in applicationContext.xml.
 */
package com.fenrito.platform.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MuitlDataSource {
}
