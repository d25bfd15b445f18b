/* Stand-in for the platform change log's kinds of operation. */
package com.fenrito.platform.common.component.datarecord.model;

public enum OperationType {
	ADD, UPDATE
}
