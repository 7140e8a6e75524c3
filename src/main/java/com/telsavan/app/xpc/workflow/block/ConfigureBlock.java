/*
 * Checks the selected Profile's settings through a SectionController and drives their repair. The
 * public doProcess runs the profile's optional pre-transition script, then hands off to the
 * private doProcess, which addSelection also uses. That private pass keeps one SectionController
 * per mode and saves a snapshot before each non-revert pass. It then lets the controller process
 * the settings. No failed settings stores MODIFICATIONS and ends the block; a keychain exception
 * returns a KeychainRequest. Otherwise the failures lead to an install notice, a notify-before-fix
 * request, an automatic repair pass or a RepairSectionRequest for the user. User answers come back
 * through addSelection: REPAIR reprocesses with fixing on, and anything else reprocesses without
 * fixing.
 */
package com.telsavan.app.xpc.workflow.block;

import com.telsavan.app.xpc.util.PersistenceHelper;
import com.telsavan.app.xpc.util.XpcConstants;
import com.telsavan.app.xpc.util.XpcUtil;
import com.telsavan.app.xpc.workflow.SnapshotUtil;
import com.telsavan.app.xpc.workflow.block.request.InstallNoticeRequest;
import com.telsavan.app.xpc.workflow.block.request.KeychainRequest;
import com.telsavan.app.xpc.workflow.block.request.NotifyBeforeFixRequest;
import com.telsavan.app.xpc.workflow.block.request.RepairSectionRequest;
import com.telsavan.app.xpc.workflow.block.selection.InstallNoticeSelection;
import com.telsavan.app.xpc.workflow.block.selection.RepairSectionSelection;
import com.telsavan.app.xpc.workflow.block.selection.RepairSectionSelection.Action;
import com.telsavan.assess.SectionController;
import com.telsavan.assess.buffer.BufferManager;
import com.telsavan.assess.pojo.Network;
import com.telsavan.assess.pojo.NetworkItem;
import com.telsavan.assess.pojo.Profile;
import com.telsavan.assess.pojo.Setting;
import com.telsavan.assess.pojo.Settings;
import com.telsavan.assess.util.Modifications;
import com.telsavan.common.app.gui.GuiTab;
import com.telsavan.common.dispatch.AsyncHandler;
import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.DoneRequest;
import com.telsavan.common.dispatch.WaitRequest;
import com.telsavan.common.os.common.OsProvider;
import com.telsavan.common.os.mac.common.util.KeychainException;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.common.util.SpecializedException;
import com.telsavan.report.client.ReportHandler;
import com.telsavan.workflow.common.WorkflowConstants.DataType;
import com.telsavan.workflow.common.block.BlockUtil;
import com.telsavan.workflow.common.block.WorkflowBlock;

import org.apache.log4j.Logger;

/**
 * <p>The ConfigureBlock is used to configure the CPE pursuant to a {@link Profile}.
 * Specifically, the logic within this block tries to evaluate the CPE for compliance
 * towards a {@link Profile} that is part of the workflow.</p>
 */
public class ConfigureBlock implements WorkflowBlock {
	
	private static final Logger log = Logger.getLogger(ConfigureBlock.class.getName());
	
	private final SelectionHandler selectionHandler;
	private final PersistenceHelper persistence;
	/**
	 * This is created in the private doProcess when missing or when built for the other mode.
	 * reset sets it to null, so the next pass builds a new one.
	 */
	private SectionController sectionController;
	private final BufferManager bufferManager;
	private final AsyncHandler asyncHandler;
	private final OsProvider osProvider;
	
	/**
	 * After construction, the block will be ready to execute (some services may
	 * not be initially available).
	 * @param selectionHandler The selection handler.
	 * @param bufferManager The buffer manager.
	 * @param asyncHandler The async handler.
	 * @param osProvider The OS provider.
	 * @param persistence The persistence helper.
	 */
	public ConfigureBlock(SelectionHandler selectionHandler, BufferManager bufferManager, AsyncHandler asyncHandler, OsProvider osProvider, PersistenceHelper persistence) {
		this.selectionHandler = selectionHandler;
		this.bufferManager = bufferManager;
		this.asyncHandler = asyncHandler;
		this.osProvider = osProvider;
		this.persistence = persistence;
	}

	@Override
	public DataType[] getPrerequisites() {
		return new DataType[] { DataType.SELECTED_CONTENT, DataType.SELECTED_NETWORK, DataType.SELECTED_NETWORK_ITEM, DataType.SELECTED_PROFILE, DataType.SELECTED_INTERFACE };
	}

	@Override
	public DataType[] getGuaranteedOutput() {
		return new DataType[] { DataType.MODIFICATIONS };
	}

	@Override
	public GuiTab getWorkflowTab() {
		// No tab is shown when no profile is selected.
		return (getProfile() != null) ? XpcConstants.CONFIGURE : null;
	}

	@Override
	public boolean reset() {
		log.info(getClass().getSimpleName() + " reset.");
		this.sectionController = null;
		return true;
	}

	@Override
	public DispatchRequest doProcess(boolean revert) {
		log.info("Starting ConfigureBLock.doProcess...");
		log.info("Selections at configuration: " + selectionHandler.print());
		// The wait message goes out before the script and settings processing, so the GUI shows
		// progress during both.
		BlockUtil.sendAsync(this.asyncHandler, new WaitRequest("Inspecting configuration...", "", "/loading.gif"));
		if (revert) {
			log.debug("\n\n\n" + "At " + getClass().getSimpleName() + ": " + '\n' + selectionHandler.print() + "\n\n");
		}
		log.info(getClass().getSimpleName() + " do process - " + revert);
		if (getProfile() != null) {
			log.debug("Will check for pre-transition script...");
			String preTransitionScript = getProfile().getPreTransitionScript();
			// A null or empty script is skipped.
			if (preTransitionScript != null && preTransitionScript.length() > 0) {
				log.debug("Will execute pre-transition script.");
				try {
					// Variables are filled in from the selection handler before the run, and the
					// script runs with the flag set only when preRunas equals 1. A failure is only
					// logged, and processing continues.
					preTransitionScript = XpcUtil.replaceVariables(preTransitionScript, this.selectionHandler);
					osProvider.runScript(preTransitionScript, getProfile().getPreRunas() == 1);
					log.debug("Pre-transition script executed.");
				} catch (Exception e) {
					log.warn("Unable to execute pre-transition script.", e);
				}
			}
		}
		return doProcess(false, null, revert);
	}

	@Override
	public DispatchRequest addSelection(DispatchResponse selection, boolean revert) {
		BlockUtil.sendAsync(this.asyncHandler, new WaitRequest("Inspecting configuration...", "", "/loading.gif"));
		log.info(getClass().getSimpleName() + " add selection: " + selection);
		if (selection instanceof RepairSectionSelection) {
			Action action = ((RepairSectionSelection) selection).getAction();
			if (Action.REPAIR == action) {
				log.debug("Action is repair...");
				// The settings carried by the selection are passed to the controller with autoFix
				// on.
				return doProcess(true, ((RepairSectionSelection) selection).getSettings(), revert); 
			} else if (Action.REVERT == action || Action.EXIT == action) {
				// REVERT and EXIT both reprocess without fixing. Other actions,
				// InstallNoticeSelection and other selections reach the same call below.
				return doProcess(false, null, revert);
			}
		} else if (selection instanceof InstallNoticeSelection) {
			log.info("Install notice complete.");
		}
		return doProcess(false, null, revert);
	}
	
	private DispatchRequest doProcess(boolean autoFix, Setting[] settings, boolean revert) {
		// (Re-)initialize the section controller when missing or created for the other mode.
		if (this.sectionController != null && this.sectionController.isForRevert() == revert) {
			log.debug("Will not initialize section controller.");
		} else {
			log.debug("Will initialize section controller.");
			// The controller is built with the current revert flag, so the isForRevert check above
			// matches on later passes. init runs before any process call.
			this.sectionController = new SectionController(selectionHandler, bufferManager, getProfile(), revert);
			this.sectionController.init();
		}
		if (!revert) {
			// captureSnapshot stores CURRENT_SNAPSHOT and saves it on every non-revert pass,
			// including repair passes that come through addSelection.
			SnapshotUtil.captureSnapshot(persistence, selectionHandler, "before configuration.");
		}
		// This stays null when a SpecializedException is caught and logged, so such a pass takes
		// the success branch below.
		Setting[] failedSettings = null;
		try {
			log.debug("Will process settings within SectionController.  AutoFix = " + autoFix);
			failedSettings = this.sectionController.process(autoFix, settings);
		} catch (KeychainException e) {
			log.info("A keychain exception was raised.");
			// The request carries the exception and the profile's dot1x cached-credentials
			// setting.
			Setting setting = getProfile().getSettingById(Settings.SettingId.MAC_LEOPARD_DOT1X_CACHE_CREDENTIALS);
			return new KeychainRequest(e, setting);
		} catch (SpecializedException e) {
			log.error("An untrapped specializedException was raised.", e);
		}
		if (failedSettings == null) {
			Modifications modifications = this.sectionController.getModifications();
			selectionHandler.setObject(DataType.MODIFICATIONS, modifications);
			try {
				// A reporting failure is only logged, and the DoneRequest is still returned.
				if (getNetworkItem().isRemoteUploadEnabledForStateInfo()) {
					ReportHandler reportHandler = (ReportHandler) selectionHandler.getObject(DataType.RUNTIME_REPORT_HANDLER);
					reportHandler.updateSession_ConfigComplete();
				}
			} catch (Exception e) {
				log.error("Error occurred while doing reporting.", e);
			}
			return new DoneRequest("ConfigureBlockA");
		} else {
			// An install-based setting that was not skipped interrupts with an install notice.
			for (int i = 0; i < failedSettings.length; i++) {
				if (failedSettings[i].getInstall().getIsInstall() && !failedSettings[i].getRuntime().getWasSkipped()) {
					log.debug("Found install-based setting.  Will display install notice...");
					// A required value of 0 sets the notice's last argument to true. Before the
					// notice is shown, the notification count of every failed setting is reset.
					long duration = failedSettings[i].getRequiredValue().getValueAsLong();
					for (int j = 0; j < failedSettings.length; j++) {
						failedSettings[j].getRuntime().resetNotificationCount();
					}
					return new InstallNoticeRequest(failedSettings[i], getNetwork(), getNetworkItem(), (duration == 0L));
				}
			}
				
			RepairSectionRequest request = new RepairSectionRequest(failedSettings);
			if (request.isFirstNotification()) {
				log.info("Item needs repaired and this is the first notification.");
				// With fix-automatically set, the first failed setting that can auto-fix, was not
				// notified, and has a help link beginning with "NOTIFY:" stops the pass with a
				// NotifyBeforeFixRequest.
				if (getNetworkItem().getFixAutomatically()) {
					
					// After the first notification, if a failed setting must be notified about, we will interrupt!!!
					if (failedSettings != null) {
						for (int i = 0; i < failedSettings.length; i++) {
							if (failedSettings[i].getCanAutoFix()) {
								if (!failedSettings[i].getRuntime().getWasNotified()) {
									if (failedSettings[i].getHelpLink() != null && failedSettings[i].getHelpLink().startsWith("NOTIFY:")) {
										return new NotifyBeforeFixRequest(failedSettings[i]);
									}
								}
							}
						}
					}
					
					log.info("Network item is set to fix automatically.  Will request settings to be fixed.");
					// This recurses through addSelection with REPAIR. That sends another wait
					// message and reprocesses with autoFix on.
					return addSelection(new RepairSectionSelection(Action.REPAIR), revert);
				}
				log.info("Item needs repaired but it is not fix-automatically.");
			} else {
				log.info("Item needs repaired but is not first notification.");
			}
			log.debug("Will return " + request);
			// When this is not the first notification, or the item does not fix automatically, the
			// user chooses from the returned request.
			return request;
		}
	}
	
	private Network getNetwork() {
		// These getters read the SELECTED_* entries straight from the selection handler, so they
		// return null when an entry is unset.
		return (Network) this.selectionHandler.getObject(DataType.SELECTED_NETWORK);
	}
	
	private NetworkItem getNetworkItem() {
		return (NetworkItem) this.selectionHandler.getObject(DataType.SELECTED_NETWORK_ITEM);
	}
	
	private Profile getProfile() {
		return (Profile) this.selectionHandler.getObject(DataType.SELECTED_PROFILE);
	}
	
}
