/*
 * Drives an ordered list of workflow blocks one at a time, tracking the current block by index and
 * a direction flag. Each block result passes through handleRequest, where a DoneRequest moves to
 * the next block and processes it, repeating until a block returns something else or none remain.
 * A StartRevertRequest switches to revert mode, which runs blocks from last to first, while a
 * step-backward selection rewinds past blocks whose reset reports them inactive. Tab changes go to
 * an optional listener, and async requests get the same handling before being forwarded.
 */
package com.telsavan.workflow.common.util;

import com.telsavan.common.app.gui.GuiTab;
import com.telsavan.common.app.gui.GuiTabChangeListener;
import com.telsavan.common.dispatch.AsyncHandler;
import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.DoneRequest;
import com.telsavan.common.dispatch.StepBackwardSelection;
import com.telsavan.common.util.Util;
import com.telsavan.workflow.common.WorkflowConstants;
import com.telsavan.workflow.common.block.WorkflowBlock;
import com.telsavan.workflow.common.block.request.StartRevertRequest;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class WorkflowChainImpl implements WorkflowChain, AsyncHandler{

	private static final Logger log = Logger.getLogger(WorkflowChainImpl.class);
	private final ArrayList<WorkflowBlock> blocks = new ArrayList<WorkflowBlock>();
	private final GuiTabChangeListener tabListener;
	private final AsyncHandler asyncHandler;
	/**
	 * -1 marks a chain with no blocks; addBlock sets it to 0 with the first block and leaves it
	 * alone after that. In revert mode it briefly equals blocks.size().
	 */
	private int currentIndex = -1;
	/**
	 * When true, "next" means a lower index, and every block's doProcess and addSelection receive
	 * true.
	 */
	private boolean isRevert = false;

	
	public WorkflowChainImpl(GuiTabChangeListener pTabListener, AsyncHandler pAsyncHandler){
		tabListener = pTabListener;
		asyncHandler = pAsyncHandler;
	}
	
	public int getCurrentIndex(){
		return currentIndex;
	}
	
	public int getBlockCount(){
		return blocks.size();
	}

	public void addBlock(WorkflowBlock pBlock) {
		blocks.add(pBlock);
		currentIndex = currentIndex < 0 ? 0 : currentIndex;
	}
	
	public boolean isValid(){
		if (blocks.size() == 0){
			return false;
		}
		
		// Outputs guaranteed by blocks already checked, so a block may only require what earlier
		// blocks guarantee and the first block must require nothing. If block 0 outputs X and
		// block 1 needs X, the chain is valid; with the two swapped, the check fails.
		ArrayList<WorkflowConstants.DataType> satisfied = new ArrayList<WorkflowConstants.DataType>();
		for (int i=0; i<blocks.size(); i++){
			WorkflowConstants.DataType[] blockPrerequisites = blocks.get(i).getPrerequisites();
			for (int ii=0; ii<blockPrerequisites.length; ii++){
				if (!satisfied.contains(blockPrerequisites[ii])){
					log.error("Requirement '" + blockPrerequisites[ii] + "' not met for block " + blocks.get(i).getClass().getSimpleName() + ".");
					return false;
				}
			}
			WorkflowConstants.DataType[] guaranteedOutput = blocks.get(i).getGuaranteedOutput();
			for (int ii=0; ii<guaranteedOutput.length; ii++){
				satisfied.add(guaranteedOutput[ii]);
			}
		}
		
		log.info("Block stack verification succeeded.");
		return true;
	}

	public DispatchRequest doProcess() {
		log.debug("WorkflowChainImpl.doProcess...");
		WorkflowBlock block = getCurrentBlock();
		// The listener sees the full tab list and the current block's tab before the block runs.
		if (tabListener != null){
			tabListener.tabsChanged(getWorkflowTabs(), block.getWorkflowTab());
		}
		log.debug("Chain will process.  Current block is " + block + ".");
		DispatchRequest response = getCurrentBlock().doProcess(isRevert);
		log.debug("Chain received: " + response + ".  Will process.");
		response = handleRequest(response);
		log.debug("Chain will return: " + response);
		return response;
	}

	public DispatchRequest addSelection(DispatchResponse pSelection) {
		log.debug("Chain adding selection " + pSelection);
		
		if (pSelection instanceof StepBackwardSelection){
			log.debug("Selection is to step backward.");
			getCurrentBlock().reset();
			gotoPreviousBlock();
			
			boolean pass = getCurrentBlock().reset();
			
			// Reset returning false marks a block as inactive, so stepping back continues until an
			// active block is reached or the direction's starting end is hit: index 0 going
			// forward, the last index in revert.
			while(!pass && currentIndex != (isRevert ? blocks.size() - 1 : 0)){
				log.debug("Current block " + getCurrentBlock() + " was not active.  Will step back another step.");
				gotoPreviousBlock();
				pass = getCurrentBlock().reset();
			}
			
			log.debug("While stepping backwards, will stop at " + getCurrentBlock());
			DispatchRequest response = getCurrentBlock().doProcess(isRevert);
			
			
			
			// The block that was reached may finish at once, and each DoneRequest here moves
			// forward one block directly rather than through handleRequest.
			while (response instanceof DoneRequest && hasNextBlock()){
				log.debug("The block " + getCurrentBlock() + " returned a DoneRequest.  Will move forward again.");
				gotoNextBlock();
				response = getCurrentBlock().doProcess(isRevert);
			}
			
			log.debug("Step backwards function returning request " + response);
			return response;
		}else {
			
			log.info("WorkflowChainImpl.addSelection will call handleRequest...");
			// Ordinary selections go to the current block, and a DoneRequest result moves the
			// chain on.
			DispatchRequest response = handleRequest(getCurrentBlock().addSelection(pSelection, isRevert));
			log.info("WorkflowChainImpl.addSelection is returning response: " + response);
			return response;
		}
		
	}
	
	public GuiTab[] getWorkflowTabs(){
		ArrayList<GuiTab> tabs = new ArrayList<GuiTab>();
		for (int i=0; i<blocks.size(); i++){
			if (tabs.size() == 0) {
				GuiTab tab = blocks.get(i).getWorkflowTab();
				if (tab != null) {
					tabs.add(tab);
				}

			}else if (tabs.get(tabs.size()-1) != blocks.get(i).getWorkflowTab()){
				GuiTab tab = blocks.get(i).getWorkflowTab();
				if (tab != null) {
					tabs.add(tab);
				}
			}
		}
		GuiTab[] tabArray = new GuiTab[tabs.size()];
		tabs.toArray(tabArray);
		
		return tabArray;
	}
	
	private WorkflowBlock getCurrentBlock(){
		// Null when there are no blocks or the index is out of range, for example -1 after clear.
		return currentIndex >= 0 && currentIndex < blocks.size() ? blocks.get(currentIndex) : null;
	}
	
	/**
	 * Returns to forward mode at the first block and resets every block, ignoring what reset
	 * returns.
	 */
	public void restart(){
		isRevert = false;
		currentIndex = 0;
		for (int i=0; i<blocks.size(); i++){
			blocks.get(i).reset();
		}
	}
	
	private boolean hasNextBlock(){
		log.debug("Currently on block " + currentIndex + " of " + (blocks.size() - 1));
		if (isRevert){
			return currentIndex > 0;
		}
		return currentIndex < blocks.size() - 1 ? true : false;
	}
	
	private void gotoNextBlock() {
		// At the end of the current direction, hasNextBlock is false and the index stays where it
		// is.
		if (isRevert) {
			currentIndex = hasNextBlock() ? currentIndex - 1 : currentIndex;
		} else {
			currentIndex = hasNextBlock() ? currentIndex + 1 : currentIndex;
		}
		WorkflowBlock block = getCurrentBlock(); 
		log.info("*** Moving to block " + Util.getClassName(block) + " ***");
		if (tabListener != null) {
			log.info(" - Will notify tab listener.\n - Block is : " + Util.getClassName(block) + "\n - Block's tab is: " + block.getWorkflowTab());
			tabListener.tabsChanged(getWorkflowTabs(), block.getWorkflowTab());
		}
	}
	
	private void gotoPreviousBlock() {
		if (isRevert) {
			// "Previous" runs opposite to the current direction. The index never passes the last block.
			currentIndex = currentIndex < blocks.size() - 1 ? currentIndex + 1 : currentIndex;
		} else {
			currentIndex = currentIndex > 0 ? currentIndex - 1 : 0;
		}
	}
	
	private DispatchRequest handleRequest(DispatchRequest pRequest){
		log.debug("Handling request: " + pRequest);
		
		//If requested, go into revert mode.
		if (pRequest instanceof StartRevertRequest) {
			isRevert = true;
			// One past the last block, so that the DoneRequest branch below steps onto the last
			// block: with 4 blocks, index 4 becomes 3.
			currentIndex = blocks.size();
			pRequest = new DoneRequest("WorkflowChainImpl");
		}
		//If done, go to next block and call 'doProcess'.
		if (pRequest instanceof DoneRequest){
			log.debug(" - Is Done Request.");
			if (hasNextBlock()){
				log.debug(" - Has next block.");
				gotoNextBlock();
				log.debug("New block is " + getCurrentBlock() + ".  Will call doProcess...");
				DispatchRequest response = getCurrentBlock().doProcess(isRevert);
				log.debug("Response from block is " + response);
				// Recursion repeats this for each block that finishes at once, so the result is
				// the first request that is not a DoneRequest, or the final DoneRequest when no
				// block is left.
				response = handleRequest(response);
				log.debug("WorkflowChainImpl.HandleRequest will return response: " + response);
				return response;
			}else{
				log.debug(" - Done with blocks.");
			}
		}else{
			log.debug(" - Not a done request.");
		}
		return pRequest;
	}

	
	public void clear() {
		blocks.clear();
		// Direction is left unchanged here; only restart resets it.
		currentIndex = -1;
	}

	public void processAsync(DispatchRequest request) {
		log.debug("Received async request: " + request);
		// An async request is treated like a block result, so a DoneRequest moves the chain
		// forward before the outcome is passed on.
		DispatchRequest newRequest = handleRequest(request);
		log.debug("WorkflowChainImpl.processAsync will request async processing of: " + newRequest);
		asyncHandler.processAsync(newRequest);
	}

	public void processAsync(DispatchResponse response) {
		log.debug("Received async selection: " + response);
		// Selections are passed on unchanged and never reach a block.
		asyncHandler.processAsync(response);
	}

}
