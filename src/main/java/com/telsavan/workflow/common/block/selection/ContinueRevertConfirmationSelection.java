/*
 * Adds nothing to ConfirmationSelection except a distinct class, so an answer can be matched by
 * type. The Confirmation itself is handed to the base constructor.
 */
package com.telsavan.workflow.common.block.selection;

import com.telsavan.workflow.common.WorkflowConstants;
import com.telsavan.workflow.common.block.selection.util.ConfirmationSelection;

public class ContinueRevertConfirmationSelection extends ConfirmationSelection {
    
    public ContinueRevertConfirmationSelection(WorkflowConstants.Confirmation confirmation) {
        super(confirmation);
    }
    
}
