package com.telsavan.workflow.common.util;

import com.telsavan.common.app.gui.GuiTab;
import com.telsavan.common.dispatch.AsyncHandler;
import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.workflow.common.block.WorkflowBlock;

public interface WorkflowChain extends AsyncHandler{

	public void restart();
	public void clear();
	public int getBlockCount();
	public void addBlock(WorkflowBlock pBlock);
	public boolean isValid();
	
	/**
	 * This method will loop through all the blocks within the workflow to determine the tabs that should be used.
	 */
	public GuiTab[] getWorkflowTabs();
	/**
	 * Both methods act on the current block and return the next request to dispatch.
	 */
	public DispatchRequest doProcess();
	public DispatchRequest addSelection(DispatchResponse pSelection);
}
