/*
 * Describes one workflow step: it reports its prerequisite and guaranteed-output DataType arrays,
 * can reset, and returns a DispatchRequest from doProcess or addSelection. addSelection takes a
 * DispatchResponse, both methods take a revert flag, and the step supplies its own GuiTab.
 */
package com.telsavan.workflow.common.block;

import com.telsavan.common.app.gui.GuiTab;
import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.workflow.common.WorkflowConstants;

public interface WorkflowBlock {
    
    public WorkflowConstants.DataType[] getPrerequisites();
    
    public WorkflowConstants.DataType[] getGuaranteedOutput();
    
    public boolean reset();
    
    public DispatchRequest doProcess(boolean revertModifications);
    
    public DispatchRequest addSelection(DispatchResponse dispatchResponse, boolean revertModifications);
    
    public GuiTab getWorkflowTab();
    
}
