/*
 * Works out where an XPC workflow run begins and asks the user to confirm when the arguments call
 * for it. doProcess first stores the OS name and version from the OsProvider in the
 * SelectionHandler, then resolves a StartingPoint. A usable STARTING_POINT already in the
 * selection handler wins; otherwise a chain of private checks reads the Arguments: the continue
 * flag first, then the revert flag, and CONFIGURE by default. A prompt starting point returns a
 * confirmation request. The user's answer comes back through addSelection, which stores it in
 * revertConfirmation or continueConfirmation and runs doProcess again, so the same chain now
 * yields CANCEL, CONFIGURE or REVERT. reset clears both answers.
 */
package com.telsavan.app.xpc.workflow.block;

import com.telsavan.app.xpc.util.PersistenceHelper;
import com.telsavan.app.xpc.util.XpcConstants;
import com.telsavan.app.xpc.workflow.block.request.RevertCompleteRequest;
import com.telsavan.assess.pojo.Snapshot;
import com.telsavan.common.app.gui.GuiTab;
import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.DoneRequest;
import com.telsavan.common.dispatch.StartingPoint;
import com.telsavan.common.dispatch.TerminateRequest;
import com.telsavan.common.os.common.OsProvider;
import com.telsavan.common.pojo.Content;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.util.Arguments;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.workflow.common.WorkflowConstants;
import com.telsavan.workflow.common.WorkflowConstants.Confirmation;
import com.telsavan.workflow.common.WorkflowConstants.DataType;
import com.telsavan.workflow.common.WorkflowConstants.WorkflowBehavior;
import com.telsavan.workflow.common.block.WorkflowBlock;
import com.telsavan.workflow.common.block.request.ContinueConfigurationConfirmationRequest;
import com.telsavan.workflow.common.block.request.ContinueRevertConfirmationRequest;
import com.telsavan.workflow.common.block.request.RevertConfirmationRequest;
import com.telsavan.workflow.common.block.request.StartRevertRequest;
import com.telsavan.workflow.common.block.selection.ContinueConfigurationConfirmationSelection;
import com.telsavan.workflow.common.block.selection.ContinueRevertConfirmationSelection;
import com.telsavan.workflow.common.block.selection.RevertConfirmationSelection;

import org.apache.log4j.Logger;

/**
 * <p>The BootstrapBlock is the first block within a group of XPC workflow blocks.
 * The block should contain all relevant logic for evaluating an end-user request.
 * In many cases, an end-user may wish to "continue installing" a specific EPS. In
 * this case, the "continue installing" or "uninstall" argument will exist.</p>
 */
public class BootstrapBlock implements WorkflowBlock {

	private static final Logger log = Logger.getLogger(BootstrapBlock.class);
	
	private final SelectionHandler selectionHandler;
	private final PersistenceHelper persistence;
	
	/**
	 * These hold the user's answers to the revert and continue prompts. NONE means the prompt has
	 * not been answered, which makes the check chain return a prompt starting point. addSelection
	 * sets them and reset clears them.
	 */
	private WorkflowConstants.Confirmation revertConfirmation = WorkflowConstants.Confirmation.NONE;
	private WorkflowConstants.Confirmation continueConfirmation = WorkflowConstants.Confirmation.NONE;
	
	private final OsProvider osProvider;
	
	/**
	 * After construction, the workflow block is ready to process.
	 * At this point, any workflow related objects should be stored
	 * in the SelectionHandler.
	 * @param selectionHandler The SelectionHandler containing all arguments.
	 * @param osProvider The OS provider.
	 * @param persistence the persistence helper.
	 */
	public BootstrapBlock(SelectionHandler selectionHandler, OsProvider osProvider, PersistenceHelper persistence) {
		this.selectionHandler = selectionHandler;
		this.osProvider = osProvider;
		this.persistence = persistence;
	}
	
	@Override
	public DataType[] getPrerequisites() {
		return new DataType[0];
	}

	@Override
	public DataType[] getGuaranteedOutput() {
		// These are the two values doProcess stores from the OsProvider's OsInfo. SnapshotHandler
		// later reads them back into each snapshot.
		return new DataType[] { DataType.CURRENT_OS, DataType.CURRENT_OS_VERSION };
	}

	@Override
	public GuiTab getWorkflowTab() {
		return XpcConstants.WELCOME;
	}

	@Override
	public boolean reset() {
		// With both answers back at NONE, the next doProcess prompts again for any continue or
		// revert that the arguments request.
		this.revertConfirmation = Confirmation.NONE;
		this.continueConfirmation = Confirmation.NONE;
		return true;
	}

	@Override
	public DispatchRequest doProcess(boolean reverting) {
		// In revert mode no starting point is worked out. The selected snapshot is handed back in
		// a RevertCompleteRequest.
		if (reverting) {
			Snapshot snapshot = (Snapshot) selectionHandler.getObject(DataType.SELECTED_SNAPSHOT);
			return new RevertCompleteRequest(snapshot);
		}
		if (osProvider != null && osProvider.getOsInfo() != null) {
			selectionHandler.setObject(DataType.CURRENT_OS, osProvider.getOsInfo().getOsName());
			selectionHandler.setObject(DataType.CURRENT_OS_VERSION, osProvider.getOsInfo().getOsVersion());
		} else {
			log.warn("Either the osProvider or the osInfo is null.");
		}
		StartingPoint startingPoint = getStartingPoint();
		// Each prompt branch returns a confirmation request. The answer returns through
		// addSelection, which records it and calls doProcess again, so this chain then takes one
		// of the later branches.
		if (startingPoint == StartingPoint.REVERT_PROMPT) {
			// REVERT_PROMPT is only produced after wasRevertSpecified found a non-null last
			// snapshot. The prompt names that snapshot's network.
			Content content = persistence.getLastSnapshot();
			Snapshot snapshot = (Snapshot) content.getContent();
			return new RevertConfirmationRequest(snapshot.getNetwork().getName());
		} else if (startingPoint == StartingPoint.CONTINUE_CONFIGURE_PROMPT) {
			return new ContinueConfigurationConfirmationRequest(getArguments().getNetworkName());
		} else if (startingPoint == StartingPoint.CONTINUE_REVERT_PROMPT) {
			// CONTINUE_REVERT_PROMPT comes from the continue flag set without continue-install,
			// which wasContinueSpecified allows only when a last snapshot exists.
			Content content = persistence.getLastSnapshot();
			Snapshot snapshot = (Snapshot) content.getContent();
			return new ContinueRevertConfirmationRequest(snapshot.getNetwork().getName());
		} else if (StartingPoint.CANCEL.equals(startingPoint)) {
			log.warn("User selected to cancel.  Will request application to close.");
			return new TerminateRequest();
		} else if (StartingPoint.CONFIGURE.equals(startingPoint)) {
			// SELECTED_BEHAVIOR tells later blocks which mode the workflow runs in.
			selectionHandler.setObject(DataType.SELECTED_BEHAVIOR, WorkflowBehavior.CONFIGURE);
			return new DoneRequest("BootstrapBlockA");
		} else if (StartingPoint.REVERT.equals(startingPoint)) {
			// A revert asked for by the arguments has not loaded the last snapshot yet.
			if (selectionHandler.getObject(DataType.SELECTED_SNAPSHOT) == null) {
				Content content = persistence.getLastSnapshot();
				// FindNetworkBlock.handleRevert receives both the stored Content and its Snapshot,
				// and its request is returned unchanged.
				return FindNetworkBlock.handleRevert(selectionHandler, osProvider, content, (Snapshot) content.getContent());
			}
			// This is reached when the stored REVERT path in getStartingPoint has already loaded
			// the snapshot, network, profile and interface.
			selectionHandler.setObject(DataType.SELECTED_BEHAVIOR, WorkflowBehavior.REVERT);
			return new StartRevertRequest();
		} else {
			// This guards against a StartingPoint value that has no branch above.
			throw new RuntimeException("Unknown starting point " + startingPoint); 
		}
	}

	@Override
	public DispatchRequest addSelection(DispatchResponse selection, boolean reverting) {
		// In revert mode any selection ends this block.
		if (reverting) {
			return new DoneRequest("BootstrapBlockRevert");
		}
		// A selection of any other type leaves both answers unchanged and only re-runs doProcess.
		// For example, an answer to the continue-revert prompt other than NONE or CANCEL, with
		// continue-install off, makes doProcess take the REVERT branch.
		if (selection instanceof ContinueConfigurationConfirmationSelection) {
			ContinueConfigurationConfirmationSelection continueSelection = (ContinueConfigurationConfirmationSelection) selection;
			this.continueConfirmation = continueSelection.getConfirmation();
		} else if (selection instanceof ContinueRevertConfirmationSelection) {
			ContinueRevertConfirmationSelection continueSelection = (ContinueRevertConfirmationSelection) selection;
			this.continueConfirmation = continueSelection.getConfirmation();
		} else if (selection instanceof RevertConfirmationSelection) {
			RevertConfirmationSelection revertSelection = (RevertConfirmationSelection) selection;
			this.revertConfirmation = revertSelection.getConfirmation();
		}
		return doProcess(reverting);
	}

	/**
	 * A STARTING_POINT already in the selection handler is kept only when it is CONFIGURE, or
	 * REVERT whose snapshot interface can be looked up. Any other value, a failed lookup, or no
	 * value falls back to the argument chain.
	 */
	private StartingPoint getStartingPoint() {
		// A cached starting point is only kept if it is REVERT (with a loadable interface) or CONFIGURE.
		StartingPoint startingPoint = (StartingPoint) selectionHandler.getObject(DataType.STARTING_POINT);
		log.warn("Starting point from cache is " + startingPoint);
		if (startingPoint != null) {
			if (StartingPoint.REVERT.equals(startingPoint)) {
				// This loads the last snapshot and fills the selection with what a revert needs.
				// SELECTED_NETWORK_ITEM takes item 0 of the snapshot's network.
				Content content = persistence.getLastSnapshot();
				Snapshot snapshot = (Snapshot) content.getContent();
				NetworkInterface ni = null;
				try {
					ni = osProvider.getNicProvider().getInterface(snapshot.getInterfaceGuid());
					selectionHandler.setObject(DataType.SELECTED_CONTENT, content);
					selectionHandler.setObject(DataType.SELECTED_NETWORK, snapshot.getNetwork());
					selectionHandler.setObject(DataType.SELECTED_NETWORK_ITEM, snapshot.getNetwork().getNetworkItem(0));
					selectionHandler.setObject(DataType.SELECTED_PROFILE, snapshot.getProfile());
					selectionHandler.setObject(DataType.SELECTED_INTERFACE, ni);
					selectionHandler.setObject(DataType.SELECTED_BEHAVIOR, WorkflowBehavior.REVERT);
					selectionHandler.setObject(DataType.SELECTED_SNAPSHOT, snapshot);
					selectionHandler.setObject(DataType.ORIGINAL_SSID, snapshot.getOriginalSsid());
				} catch (Exception e) {
					log.error("Unable to load interface '" + snapshot.getInterfaceGuid() + "' for snapshot.", e);
					startingPoint = null;
				}
			} else if (!StartingPoint.CONFIGURE.equals(startingPoint)) {
				startingPoint = null;
			}
		}
		
		// Else, figure the starting point out...
		if (startingPoint == null) {
			startingPoint = wasUninstallSpecified();
		}
		return startingPoint;
	}
	
	/**
	 * This passes straight on to the continue check.
	 */
	private StartingPoint wasUninstallSpecified() {
		log.debug(" - Was Uninstall Specified?");
		return wasContinueSpecified();
	}
	
	private StartingPoint wasContinueSpecified() {
		log.debug(" - Was Continue Specified? " + getArguments().isContinue());
		// Continuing needs either the continue-install flag or a saved snapshot. For example, with
		// the continue flag on, continue-install off and no snapshot, control moves on to the
		// revert check.
		if (getArguments().isContinue() && (getArguments().isContinueInstall() || persistence.getLastSnapshot() != null)) {
			return wasContinueConfirmed();
		}
		return wasRevertSpecified();
	}
	
	private StartingPoint wasRevertSpecified() {
		log.debug(" - Was Revert Specified: " + getArguments().isRevert());
		// With no revert flag or no saved snapshot, the run starts as a fresh CONFIGURE.
		if (getArguments().isRevert() && persistence.getLastSnapshot() != null) {
			return wasRevertConfirmed();
		}
		return StartingPoint.CONFIGURE;
	}
	
	private StartingPoint wasContinueConfirmed() {
		log.debug(" - Was Continue Confirmed? " + this.continueConfirmation);
		// NONE asks the matching prompt and CANCEL ends the run. Any other answer gives CONFIGURE
		// when continue-install is set, else REVERT.
		if (this.continueConfirmation == Confirmation.NONE) {
			if (getArguments().isContinueInstall()) {
				return StartingPoint.CONTINUE_CONFIGURE_PROMPT;
			} else {
				return StartingPoint.CONTINUE_REVERT_PROMPT;
			}
		} else if (this.continueConfirmation == Confirmation.CANCEL) {
			return StartingPoint.CANCEL;
		}
		if (getArguments().isContinueInstall()) {
			return StartingPoint.CONFIGURE;
		} else {
			return StartingPoint.REVERT;
		}
	}
	
	private StartingPoint wasRevertConfirmed() {
		log.debug(" - Was Revert Confirmed? " + this.revertConfirmation);
		// This follows the same pattern as the continue answer: NONE prompts, CANCEL ends the run,
		// and any other answer gives REVERT.
		if (this.revertConfirmation == Confirmation.NONE) {
			return StartingPoint.REVERT_PROMPT;
		} else if (this.revertConfirmation == Confirmation.CANCEL) {
			return StartingPoint.CANCEL;
		}
		return StartingPoint.REVERT;
	}
	
	private Arguments getArguments() {
		// This returns null when there is no selection handler. The check methods call it without
		// a null test.
		return (selectionHandler != null) ? (Arguments) selectionHandler.getObject(DataType.ARGUMENTS) : null;
	}

}
