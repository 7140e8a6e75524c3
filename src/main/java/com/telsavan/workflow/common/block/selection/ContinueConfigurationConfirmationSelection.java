/*
 * Passes one WorkflowConstants.Confirmation value to the ConfirmationSelection constructor. Its
 * own class marks which confirmation this answer belongs to.
 */
package com.telsavan.workflow.common.block.selection;

import com.telsavan.workflow.common.WorkflowConstants;
import com.telsavan.workflow.common.block.selection.util.ConfirmationSelection;

public class ContinueConfigurationConfirmationSelection extends ConfirmationSelection {
    
    public ContinueConfigurationConfirmationSelection(WorkflowConstants.Confirmation confirmation) {
        super(confirmation);
    }
    
}
