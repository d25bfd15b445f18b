/* Stand-in for the workflow engine's business of a workflow: the form data it runs on. */
package com.fenrito.platform.v3.workflow.definition;

import java.util.Map;

public interface IBusiness {
	Map<String, Object> getData();
}
