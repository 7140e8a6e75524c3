/*
 * A single-method hook that is handed a WorkflowChain to populate.
 */
package com.telsavan.workflow.common.util;

public interface WorkflowBuilder {
	public void populateWorkflow(WorkflowChain pChain);
}
