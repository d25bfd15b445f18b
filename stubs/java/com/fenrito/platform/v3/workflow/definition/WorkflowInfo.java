/* Stand-in for the workflow engine's instance description. */
package com.fenrito.platform.v3.workflow.definition;

public class WorkflowInfo {
	private final String workflowId;

	public WorkflowInfo(String workflowId) {
		this.workflowId = workflowId;
	}

	public String getWorkflowId() {
		return workflowId;
	}
}
