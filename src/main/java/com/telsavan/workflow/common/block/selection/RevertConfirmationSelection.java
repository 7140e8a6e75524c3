/*
 * Only forwards the given Confirmation to the ConfirmationSelection constructor, which gives
 * revert answers a type of their own.
 */
package com.telsavan.workflow.common.block.selection;

import com.telsavan.workflow.common.WorkflowConstants;
import com.telsavan.workflow.common.block.selection.util.ConfirmationSelection;

public class RevertConfirmationSelection extends ConfirmationSelection {
    
    public RevertConfirmationSelection(WorkflowConstants.Confirmation confirmation) {
        super(confirmation);
    }

}
