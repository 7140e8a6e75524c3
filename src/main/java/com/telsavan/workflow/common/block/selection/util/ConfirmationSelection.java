/*
 * An abstract dispatch response that carries one WorkflowConstants.Confirmation value, set once in
 * the constructor and read back unchanged through getConfirmation.
 */
package com.telsavan.workflow.common.block.selection.util;

import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.workflow.common.WorkflowConstants;

public abstract class ConfirmationSelection implements DispatchResponse{
	private final WorkflowConstants.Confirmation confirmation;
	
	public ConfirmationSelection(WorkflowConstants.Confirmation confirmation) {
		this.confirmation = confirmation;
		
	}

	public WorkflowConstants.Confirmation getConfirmation() {
		return confirmation;
	}

}
