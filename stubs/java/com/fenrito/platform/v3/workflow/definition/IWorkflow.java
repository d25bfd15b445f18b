/* Stand-in for the workflow engine's workflow instance. */
package com.fenrito.platform.v3.workflow.definition;

import java.sql.Connection;
import java.util.Map;

public interface IWorkflow {
	IBusiness buildBusiness(Map<String, Object> data);

	void init(IBusiness business);

	/** Starts the workflow for the user: its first step becomes the user's current step. */
	void start(Connection conn, String userId);

	WorkflowInfo getWorkflowInfo();
}
