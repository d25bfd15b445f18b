/* Stand-in for the platform's marker of MyBatis mapper interfaces. */
package com.fenrito.platform.common.base;

public interface BaseDAO {
}
