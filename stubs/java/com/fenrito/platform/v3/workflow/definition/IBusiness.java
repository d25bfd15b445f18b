/* Stand-in for the workflow engine's business of a workflow, built from the form data it runs on. */
package com.fenrito.platform.v3.workflow.definition;

public interface IBusiness {
}
