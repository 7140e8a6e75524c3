/*
 * Runs the final connect step of a workflow on a Mac. It reads the selected interface, SSID,
 * supplicant profile name and PSK flag from the shared SelectionHandler. It then starts a PSK
 * join, an 802.1X wireless join or a wired 802.1X session, and hands control to a monitor. The
 * monitors call back into the SsidListener, AirportListener and AuthenticationListener methods
 * here, which push follow-up requests through the AsyncHandler, often by re-entering doProcess.
 * addSelection handles the user's Retry, Skip and credential choices from the GUI. The monitor
 * fields and the two boolean flags are shared by all these paths, so stopMonitors runs before a
 * new monitor is built.
 */
package com.telsavan.app.xpc.workflow.block;

import com.telsavan.app.xpc.util.PersistenceHelper;
import com.telsavan.app.xpc.util.XpcConstants;
import com.telsavan.app.xpc.workflow.SnapshotUtil;
import com.telsavan.app.xpc.workflow.block.request.AssociateToSsidRequest;
import com.telsavan.app.xpc.workflow.block.request.EnableAirportRequest;
import com.telsavan.app.xpc.workflow.block.request.LeopardConnectRequest;
import com.telsavan.app.xpc.workflow.block.request.LogoutRequest;
import com.telsavan.assess.pojo.NetworkItem;
import com.telsavan.assess.pojo.Profile;
import com.telsavan.common.app.gui.GuiTab;
import com.telsavan.common.dispatch.AsyncHandler;
import com.telsavan.common.dispatch.CustomSelection;
import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.DoneRequest;
import com.telsavan.common.dispatch.RetrySelection;
import com.telsavan.common.dispatch.SkipSelection;
import com.telsavan.common.dispatch.StartOverRequest;
import com.telsavan.common.dispatch.StartingPoint;
import com.telsavan.common.dispatch.WaitRequest;
import com.telsavan.common.os.common.WirelessAssociation;
import com.telsavan.common.os.mac.common.network.airport.AirportListener;
import com.telsavan.common.os.mac.common.network.airport.AirportMonitor;
import com.telsavan.common.os.mac.common.network.airport.AirportReader;
import com.telsavan.common.os.mac.common.network.airport.AuthenticationListener;
import com.telsavan.common.os.mac.common.network.airport.SsidListener;
import com.telsavan.common.os.mac.common.network.eap.EapProfileManager;
import com.telsavan.common.os.mac.leopard.eapol.MacEapCmd;
import com.telsavan.common.os.mac.leopard.network.LeopardWirelessDot1xMonitor;
import com.telsavan.common.os.mac.leopard.network.airport.LeopardAirportNetwork;
import com.telsavan.common.os.mac.leopard.network.airport.LeopardSsidMonitor;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardAuthenticationMonitor;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardEapProfile;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.util.Credential;
import com.telsavan.common.util.OsConstants;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.common.util.Util;
import com.telsavan.workflow.common.WorkflowConstants.DataType;
import com.telsavan.workflow.common.block.BlockUtil;
import com.telsavan.workflow.common.block.WorkflowBlock;

import org.apache.log4j.Logger;

/**
 * The block passes itself as the listener into every monitor it builds, so the callback methods
 * below run in response to those monitors.
 */
public class SnowLeopardReconnectBlock implements WorkflowBlock, SsidListener, AirportListener, AuthenticationListener {
    
    private static final Logger log = Logger.getLogger(SnowLeopardReconnectBlock.class);
    
    /**
     * Shared title for the connect-phase GUI requests sent while associating and authenticating.
     */
    private static final String STATUS_TITLE = "Connecting to the Secure Network";
    
    /***** Data Members *****/
    private final EapProfileManager cls_EapManager;
    private final MacEapCmd cls_Eapcmd;
    private final SelectionHandler cls_SelectionHandler;
    private final PersistenceHelper cls_Persistence;
    private final AirportReader cls_WirelessProvider;
    private final AsyncHandler cls_AsyncHandler;
    /**
     * Each monitor reference is overwritten whenever doProcess starts a new one. stopMonitors
     * stops every non-null monitor but never clears these fields, so a monitor that was already
     * stopped can be stopped again on a later call.
     */
    private LeopardSsidMonitor cls_SsidMonitor;
    private LeopardWirelessDot1xMonitor cls_WirelessDot1xMonitor;
    private LeopardAuthenticationMonitor cls_WiredAuthenticationMonitor;
    private AirportMonitor cls_AirportMonitor;
    /**
     * True until the first pass through the wireless branch of doProcess. While it is true, an
     * existing association to the desired SSID is torn down, and a different current SSID is saved
     * as ORIGINAL_SSID. reset sets it back to true, and so does an authentication timeout with
     * retryCount below 1.
     */
    private boolean cls_FirstConnect = true;
    /**
     * Set once the 802.1X connect has been re-issued for a WPA2-versus-WPA-Enterprise mismatch, so
     * the re-issue happens at most once. reset does not clear it.
     */
    private boolean cls_DE447WorkAroundApplied = false;
    
    /**
     * 
     * @param cls_SelectionHandler
     * @param cls_WirelessProvider
     * @param cls_AsyncHandler
     * @param cls_Persistence
     * @param cls_Eapcmd
     * @param cls_EapManager
     */
    public SnowLeopardReconnectBlock(
            SelectionHandler cls_SelectionHandler, 
            AirportReader cls_WirelessProvider,
            AsyncHandler cls_AsyncHandler, 
            PersistenceHelper cls_Persistence, 
            MacEapCmd cls_Eapcmd,
            EapProfileManager cls_EapManager) {
        // The constructor only stores the collaborators. No monitor is created and the network is
        // not touched until doProcess runs.
        super();
        this.cls_SelectionHandler = cls_SelectionHandler;
        this.cls_WirelessProvider = cls_WirelessProvider;
        this.cls_AsyncHandler = cls_AsyncHandler;
        this.cls_Persistence = cls_Persistence;
        this.cls_Eapcmd = cls_Eapcmd;
        this.cls_EapManager = cls_EapManager;
    }

    /**
     * @see com.telsavan.workflow.common.block.WorkflowBlock#getPrerequisites()
     */
    public DataType[] getPrerequisites() {
        // getInterface, getProfileName and getSsid read exactly these three keys from the
        // selection handler.
        return new DataType[] {DataType.SELECTED_INTERFACE, DataType.DESIRED_SUPPLICANT_PROFILE_NAME, DataType.DESIRED_SSID_NAME};
    }
    
    /**
     * @see com.telsavan.workflow.common.block.WorkflowBlock#getGuaranteedOutput()
     */
    public DataType[] getGuaranteedOutput() {
        // No output is promised, because VERIFIED_RECONNECT_COMPLETED is set only on the success
        // paths.
        return new DataType[] {};
    }
    
    /**
     * @see com.telsavan.workflow.common.block.WorkflowBlock#getWorkflowTab()
     */
    public GuiTab getWorkflowTab() {
        // Returns null whenever isTabEnabled is false: when the network item or profile is
        // missing, or when the migration behavior says not to migrate.
        return (isTabEnabled() ? XpcConstants.AUTHENTICATE : null);
    }
    
    /**
     * @see com.telsavan.workflow.common.block.WorkflowBlock#reset()
     */
    public boolean reset() {
        // When the tab is disabled, reset changes nothing and still reports true. When it is
        // enabled, reset rearms the first-connect handling, stops any running monitors and forgets
        // the saved original SSID, so a later revert will not rejoin it.
        if (isTabEnabled()) {
            cls_FirstConnect = true;
            stopMonitors(true);
            cls_SelectionHandler.setObject(DataType.ORIGINAL_SSID, null);
        }
        return true;
    }
    
    /***** Process Methods *****/
    /**
     * @see com.telsavan.workflow.common.block.WorkflowBlock#doProcess(boolean)
     */
    public DispatchRequest doProcess(boolean revert) {
        // Workflow entry point, with status updates on and a retry count of zero. The callbacks
        // call the three-argument form directly, either to suppress the initial status message or
        // to carry a retry count.
        return doProcess(revert, true, 0);
    }

    /**
     * 
     * @param revert
     * @param updateStatus
     * @param retryCount
     * @return
     */
    public synchronized DispatchRequest doProcess(boolean revert, boolean updateStatus, int retryCount) {
        if (!isTabEnabled()) {return new DoneRequest("SnowLeopardReconnectBlockA");}
        
        // The null check comes first so that isWired, which reads the interface type directly, is
        // not called on a missing interface.
        final boolean wired = getInterface() != null && isWired();
        
        log.debug((updateStatus ? "\nStarting reconnect process...\n" : "Executing doProcess again..."));
        
        /* Close System Preferences if it is open. */
        try {cls_WirelessProvider.closeSystemPreferences();}catch(Exception e){/*Ignore errors.*/}
        
        /* Figure out the network interface that we will use. */
        final NetworkInterface nic = getInterface();
        
        /* It is possible that seleciton handler objects were reset.  In that case, return DoneRequest. */
        if (nic == null) {
            // Reached when the selection objects were cleared. The block then completes instead of
            // failing.
            log.warn("WARNING:  Received a requst to process but the NIC is null.");
            return new DoneRequest("SnowLeopardReconnectBlockB");
        }
        
        // The revert path stops the monitors and informs the GUI. For wireless, it leaves the
        // desired SSID: it disconnects if associated to it, otherwise it abandons. It then may
        // rejoin ORIGINAL_SSID in the background. Wired interfaces skip the network steps. Every
        // path through this branch ends in a DoneRequest, because failures are caught and logged.
        if (revert) {
            log.debug("Is revert.");
            stopMonitors(true);
            
            /* Inform the GUI that we are reverting. */
            BlockUtil.sendAsync(cls_AsyncHandler, new LeopardConnectRequest("Revert", "Reverting Modifications", 
                    "The previous changes are being removed...", "/loading.gif", 0, !isPsk()));
                        
            if (!wired) {
                WirelessAssociation association = null;
                
                try {
                    /* Disconnect if associated to the desired ssid... */
                    association = cls_WirelessProvider.getCurrentAssociation(nic.getLogicalGuid());
                    // If getCurrentAssociation throws, association stays null and the catch only
                    // logs it, so the check below treats the original SSID as not joined.
                    if (association.isAssociatedTo(getSsid())) {
                        log.info("We are attahed to the desired ssid.  Will disconnect from ssid since we are reverting.");
                        cls_WirelessProvider.disconnect(nic.getLogicalGuid());
                    } else {
                        cls_WirelessProvider.abandon();
                    }
                } catch (Exception e) {
                    log.error("An error occurred while disconnecting.", e);
                }
                
                // ORIGINAL_SSID is stored only on a first connect while another network was
                // joined. A null or empty value means there is nothing to restore.
                final String originalSsid = (String) cls_SelectionHandler.getObject(DataType.ORIGINAL_SSID);
                if (originalSsid != null && originalSsid.length() > 0) {
                    
                    log.debug("Original ssid: " + originalSsid + " Current Ssid: " + (association != null ? association.getSsid() : null));
                    
                    // The rejoin is skipped when the interface is already on the original network.
                    // A failed lookup, which leaves association null, still triggers the rejoin.
                    if (association == null || !association.isAssociatedTo(originalSsid)) {
                        log.info("Will attempt to associate to the original ssid " + originalSsid);
                        // The join runs on its own thread so the revert can return DoneRequest at
                        // once. The disconnect first clears any partial association, and its
                        // failure is ignored.
                        Util.runThread("RevertConnect", new Runnable(){
                            public void run() {
                                try{cls_WirelessProvider.disconnect(nic.getLogicalGuid());}catch(Exception e){/* Ignorable error. */ }
                                cls_WirelessProvider.connectToOpenSsid(nic.getLogicalGuid(), originalSsid);
                            }
                        });
                    }
                    
                }
            }
            
            log.warn(getClass().getSimpleName() + " is in revert mode, returning done.");
            return new DoneRequest("SnowLeopardReconnectBlockC");
        } else {
            // A login profile only takes effect after a logout and login. The block therefore
            // stops here with a LogoutRequest, and no join is attempted and no monitor started.
            if (isLoginProfile()) {
                return new LogoutRequest("Your Computer Is Now Configured.", "Your computer has been configured to " +
                "automatically log into the network.  To do so, you must logout and then log back into the computer." +
                "<br><br>When prompted by a popup, click <b>Log Out</b> or select <b>Log Out...</b> from the Apple menu.");
            }
        }
        
        log.debug("Not a revert.");
        
        /* Provide GUI Feedback... */
        if (updateStatus) {
            // Only the first call shows this preparing message. Callback re-entries pass
            // updateStatus false so the GUI is not reset mid-connect.
            String status = null;
            if (wired) {
                status = "Preparing to authenticate to the network...";
            } else {
                status = "Please wait while we associate to the wireless network '" +
                    getSsid() + "'...";
            }
            BlockUtil.sendAsync(cls_AsyncHandler, new LeopardConnectRequest("Preparing", (STATUS_TITLE), status, "/loading.gif", 0, !isPsk()));
        } else {
            log.debug("Will not update status because we are on a subsequent call.");
        }
        
        log.debug("Will stop any monitors that are running.");
        // Runs before any monitor field is reassigned, so a monitor from an earlier pass cannot
        // keep sending callbacks alongside the new one.
        stopMonitors(true);
        
        if (!wired) {
            try {
                log.debug("Loading the current association for '" + nic.getLogicalGuid() + "'.");
                WirelessAssociation currentAssociation = cls_WirelessProvider.getCurrentAssociation(nic.getLogicalGuid());
                // When the adapter is powered off, the code tries to power it on and polls up to
                // five times, one second apart, then waits two more seconds. That is at most about
                // 5 s of polling plus 2 s. An interruption of the final sleep falls into the outer
                // catch.
                if (!currentAssociation.isEnabled()) {
                    log.debug("Airport is turned off.  Ask the user to turn it on.  Will also start the monitor.");
                    final boolean powerSet = cls_WirelessProvider.setPowerState(nic.getLogicalGuid(), true);
                    if (powerSet) {
                        // Wait for the airport state to be pushed in.
                        int attempt = 0;
                        while (!currentAssociation.isEnabled() && attempt < 5) {
                            try {Thread.sleep(1000);}catch(Exception e){/*Ignore error.*/}
                            currentAssociation = cls_WirelessProvider.getCurrentAssociation(nic.getLogicalGuid());
                            attempt++;
                        }
                        
                        // additional wait.
                        Thread.sleep(2000);
                    }
                    // If power could not be set, or the adapter came up, execution continues to
                    // the join. Only when power was set but the adapter still reads as off does it
                    // start an AirportMonitor and return EnableAirportRequest. airportStateChanged
                    // later re-enters doProcess.
                    if (!powerSet || currentAssociation.isEnabled()) {
                        // Do nothing, and we will continue below.
                    } else {
                        cls_AirportMonitor = new AirportMonitor(cls_WirelessProvider, nic.getLogicalGuid(),
                                true, this, 200, 10, 600000);
                        return new EnableAirportRequest();
                    }
                }
                log.debug("Current ssid: " + currentAssociation.getSsid());
                // Being on the desired SSID means two things. On the first pass it is a stale
                // association, dropped so the join starts fresh. On later passes it is the success
                // this block waits for.
                if (currentAssociation.isAssociatedTo(getSsid())) {                    
                    /* On the first connect, force a full disconnect. */
                    if (cls_FirstConnect) {
                        log.info("User was already associated to the ssid.  Will force a disconnect.");
                        cls_WirelessProvider.disconnect(nic.getLogicalGuid());
                        // A short pause after the disconnect, after which execution falls through
                        // to the connect code below.
                        Thread.sleep(200);
                    } else {
                        log.warn("Association to " + currentAssociation.getSsid() + " succeeded.");
                        
                        try {
                            log.debug("Will check for DE-447 issue.");
                            log.debug("OS sees WPA2: " + currentAssociation.isWpa2());
                            log.debug("OS is Configured For WPA: " + isConfiguredForWpaEnterprise());
                            // If it is WPA2 and we are configured for WPA, then we need to re-initiate.
                            if (currentAssociation.isWpa2() && isConfiguredForWpaEnterprise()) {
                                log.info("DE-447 issue seems to be happening.");
                                
                                if (cls_DE447WorkAroundApplied) {
                                    log.error("There is still a discrepency (DE-447), but we already applied the work around.  Will continue normally.");
                                } else {
                                    log.warn("There is a discrepency between the SSID's configuration and the security type the " +
                                                "OS thinks it is connecting to.  This is a known issue in certian Leopard situations (DE-447).  " +
                                                "We will attempt to work arround this issue.");
                                    
                                    cls_DE447WorkAroundApplied = true;
                                    
                                    // Re-issue the connect.
                                    final LeopardEapProfile profileByName = cls_EapManager.getProfileByName(getProfileName());
                                    cls_WirelessProvider.connectToDot1xSsid(getSsid(), profileByName, nic.getLogicalGuid(), false);
                                    
                                    log.warn("Issued connect command again to work around Mac Leopard issue DE-447");
                                }
                                
                            } else {
                                log.debug("Mac Leopard DE-447 is not occuring.");
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                            log.error("ERROR OCCURRED while checking for Mac issue related to WPA2 vs WPA.", e);
                        }
                        
                        // Success path: it marks the reconnect verified for later blocks, notifies
                        // the provider (a failure there is only logged) and completes the block.
                        cls_SelectionHandler.setObject(DataType.VERIFIED_RECONNECT_COMPLETED, Boolean.TRUE);
                        try {
                            log.debug("Will notify wireless provider that association has completed.");
                            cls_WirelessProvider.associationComplete();
                        } catch (Exception e) {
                            log.error("Ignorable error occurred while notifying wireless provider that association completed.", e);
                        }
                        log.debug("LeopardReconnectBlock will return DoneRequest.");
                        return new DoneRequest("SnowLeopardReconnectBlockD");
                    }
                } else {
                    // The SSID is saved only on the first pass and only if some network is joined,
                    // so a revert or a credential change can return to it. A snapshot of persisted
                    // state is captured at the same moment.
                    if (cls_FirstConnect) {
                        if (currentAssociation.isAssociated()) {
                            /* Remember the currently associated ssid so it can be restored later. */
                            log.debug("Will set original association to '" + currentAssociation.getSsid() + "' and disconnect.");
                            cls_SelectionHandler.setObject(DataType.ORIGINAL_SSID, currentAssociation.getSsid());
                            SnapshotUtil.captureSnapshot(cls_Persistence, cls_SelectionHandler, "before migration.");
                        }
                    }
                }
                
            } catch (Exception e) {
                // Any failure while inspecting the association, including an interrupted sleep, is
                // logged and the join below still proceeds.
                log.error("An error occurred while checking current association.");
            }
            
            // Cleared after the first inspection. Later passes, whether from callbacks or retries,
            // then treat an association to the desired SSID as success instead of disconnecting.
            cls_FirstConnect = false;
            
            /* Connect. */
            final boolean psk = isPsk();
            final String pskValue = (String) cls_SelectionHandler.getObject(DataType.DESIRED_PSK);
            
            // PSK joins with the stored key and watches with a LeopardSsidMonitor, which reports
            // through associated, associationPending and associationTimedout. 802.1X joins with
            // the named EAP profile and builds a LeopardWirelessDot1xMonitor. That monitor gets
            // this object in both listener positions, the password and the retry count.
            if (psk) {
                cls_WirelessProvider.connectToPskSsid(nic.getLogicalGuid(), getSsid(), pskValue);
                cls_SsidMonitor = new LeopardSsidMonitor(cls_WirelessProvider, nic.getLogicalGuid(), getSsid(), this, 200, 50, 20000);
            } else {
                // An unknown profile name gives null here, and the monitor is then built with a
                // null EAP config.
                final LeopardEapProfile profileByName = cls_EapManager.getProfileByName(getProfileName());
                cls_WirelessProvider.connectToDot1xSsid(getSsid(), profileByName, nic.getLogicalGuid());
                cls_WirelessDot1xMonitor = 
                        new LeopardWirelessDot1xMonitor(cls_WirelessProvider, nic.getLogicalGuid(), getSsid(), 
                                this, this, (profileByName != null ? profileByName.getEapConfig() : null), 
                                getUserPassword(), cls_Eapcmd, false, retryCount);                
            }
            
            log.debug("Informing GUI that we are waiting for association.");
            
        } else {
            log.debug("Starting the wired authentication monitor.");
            
            // Wired 802.1X is restarted by stopping 802.1X on the interface, pausing briefly, then
            // starting it with the password and the profile's EAP config. With no profile it stays
            // stopped, and the monitor below still runs with a null config.
            final LeopardEapProfile profileByName = cls_EapManager.getProfileByName(getProfileName());
            // Stop 8021x.
            cls_Eapcmd.stop8021x(nic.getLogicalGuid());
            try{Thread.sleep(200);}catch(Exception e){/* Ignorable exception */}
            // Set configuration
            if (profileByName != null)
                cls_Eapcmd.start8021x(nic.getLogicalGuid(), getUserPassword(), profileByName.getEapConfig());
            
            // The wired monitor reports through the AuthenticationListener methods here. It
            // receives the retry count and the show-pre-credentials setting from
            // getShowPreCredentials.
            cls_WiredAuthenticationMonitor = 
                new LeopardAuthenticationMonitor("B", nic.getLogicalGuid(), 
                        1000, 50, 45000, this, 
                        (profileByName != null ? profileByName.getEapConfig() : null), 
                        getUserPassword(), cls_Eapcmd, getShowPreCredentials(), retryCount);            
        }                      
        
        // The returned request only keeps the GUI waiting. Completion arrives later from a monitor
        // callback that queues its own request.
        if (wired) {
            return new LeopardConnectRequest("WiredWait", STATUS_TITLE, "", "/loading.gif", 1, true);
        } else {
            return new LeopardConnectRequest("WirelessWait", STATUS_TITLE, 
                    "Please wait while we associate to the wireless network '"+
                    getSsid() + "'...", "/loading.gif", 1, !isPsk());
        }
    }

    /**
     * @see com.telsavan.workflow.common.block.WorkflowBlock#addSelection(com.telsavan.common.dispatch.DispatchResponse, boolean)
     */
    public DispatchRequest addSelection(DispatchResponse response, boolean revert) {
        // On revert the selection is ignored and doProcess goes straight to its revert branch.
        if (revert) {
            return doProcess(revert);
        }
        
        log.info("Selection is: " + response);
        
        /* See if user chose to skip ssid association. */
        if (response instanceof SkipSelection) {
            log.info("User has selected to skip ssid association.");
            stopMonitors(true);
            return new DoneRequest("SnowLeopardReconnectBlockE");
            
        /* See if user chose retry... */
        } else if (response instanceof RetrySelection) {
            // Retry disconnects, using an empty id when no interface is selected, and power-cycles
            // the wireless adapter. It then reruns doProcess with status updates on.
            // cls_FirstConnect is not reset here.
            log.info("User has selected to retry association.");
            try {
                NetworkInterface ni = getInterface();
                cls_WirelessProvider.disconnect((ni != null ? ni.getLogicalGuid() : ""));
            } catch (Exception e) {log.info("Error while retrying association.", e);}
            
            if (!isWired()) bounceAirport(getInterface());
            return doProcess(revert);
            
        } else if (response instanceof CustomSelection) {
            CustomSelection selection = (CustomSelection) response;
            // Id 1200 just reruns doProcess. Id 1201 returns the user to credential entry.
            if (selection.getId() == 1200) {
                return doProcess(revert);
                
            } else if (selection.getId() == 1201) {
                log.debug("User selected to change credentials");
                BlockUtil.sendAsync(cls_AsyncHandler, new WaitRequest("Returning to Credentials", "", "/loading.gif"));
                stopMonitors(true);
                
                if (isWired()) {
                    // Do nothing.
                } else {
                    // For wireless, the saved original SSID is rejoined on a background thread so
                    // the start-over request returns at once. A missing interface falls back to an
                    // empty id.
                    final String originalSsid = (String) cls_SelectionHandler.getObject(DataType.ORIGINAL_SSID);
                    if (originalSsid != null) {
                        log.debug("Will thread off the reattachment to the original ssid " + originalSsid);
                        Util.runThread("ReattachToOpen", new Runnable() {public void run() {
                            NetworkInterface ni = getInterface();
                            cls_WirelessProvider.connectToOpenSsid((ni != null ? ni.getLogicalGuid() : ""), originalSsid);
                        }});
                    }
                }
                
                // Restarts the workflow at the CONFIGURE step so new credentials can be entered.
                // The monitors were already stopped above.
                return new StartOverRequest("LeoaprdReconnectBlock", StartingPoint.CONFIGURE, false);
            } else {
                log.error("Unknown selection: " + response + " -> " + selection.getId());
            }
        } else {
            log.error("Unknown selection: " + response);
        }
        
        // Unrecognised selections, including unknown custom ids, end up rerunning doProcess rather
        // than failing.
        return doProcess(revert);
    }

    /***** HELPER METHODS *****/
    private boolean isLoginProfile() {
        // The selected profile name may be null. The decision is left entirely to
        // LeopardEapProfile.isLoginProfile.
        String profileName = (String) cls_SelectionHandler.getObject(DataType.DESIRED_SUPPLICANT_PROFILE_NAME);
        log.debug("Checking if profile name '" + profileName + "' is a login profile.");
        return LeopardEapProfile.isLoginProfile(profileName);
    }
    
    /**
     * Any type other than 2, including unknown values, is handled as wired. An interface must be
     * selected, since its type is read without a null check.
     */
    private boolean isWired() {
        // Interface type 2 is wireless.
        return (getInterface().getInterfaceType() != 2);
    }
    
    /**
     * These getters read the shared SelectionHandler on every call, so a change made by another
     * block or by reset is seen at once. A stored value of another type would fail the cast.
     */
    private NetworkInterface getInterface() {
        return (NetworkInterface) cls_SelectionHandler.getObject(DataType.SELECTED_INTERFACE);
    }
    
    private NetworkItem getNetworkItem() {
        return (NetworkItem) cls_SelectionHandler.getObject(DataType.SELECTED_NETWORK_ITEM);
    }
    
    private Profile getProfile() {
        return (Profile) cls_SelectionHandler.getObject(DataType.SELECTED_PROFILE);
    }
    
    private String getProfileName() {
        return (String) cls_SelectionHandler.getObject(DataType.DESIRED_SUPPLICANT_PROFILE_NAME);
    }
        
    private String getSsid() {
        return (String) cls_SelectionHandler.getObject(DataType.DESIRED_SSID_NAME);
    }
    
    /**
     * Gets the user's password.
     * @return
     */
    private String getUserPassword() {
        // A missing credential yields an empty password, not null. The monitors and start8021x
        // receive this value.
        Credential credential = (Credential) cls_SelectionHandler.getObject(DataType.SELECTED_CREDENTIAL);
        return (credential != null ? credential.getPassword() : "");
    }
    
    /***** SSID Listener Methods *****/
    /**
     * @see com.telsavan.common.os.mac.common.network.airport.SsidListener#associated(java.lang.String)
     */
    public void associated(String ssid) {
        // For PSK, association is the goal: the monitors stop, the reconnect is marked verified
        // and a DoneRequest is queued. For 802.1X only the status text changes, since success is
        // reported later through authenticationSuccessful.
        boolean psk = isPsk();
        
        final String message = "Association successful." +  (psk ? "" : " Please wait for authentication to complete.");
        
        BlockUtil.sendAsync(cls_AsyncHandler, new LeopardConnectRequest("Associated", STATUS_TITLE, 
                   message, 
                "/loading.gif", -1, !isPsk()));
        
        if (psk) {
            stopMonitors(true);
            
            cls_SelectionHandler.setObject(DataType.VERIFIED_RECONNECT_COMPLETED, Boolean.TRUE);
            cls_AsyncHandler.processAsync(new DoneRequest("SnowLeopardReconnectBlockF"));
        }
    }

    /**
     * @see com.telsavan.common.os.mac.common.network.airport.SsidListener#associationTimedout()
     */
    public void associationTimedout() {
        // Only informs the GUI. Nothing is stopped here, and the user's Retry or Skip choice comes
        // back through addSelection.
        log.info("Association timed out.");
        BlockUtil.sendAsync(cls_AsyncHandler, new LeopardConnectRequest("AssociationTimeout", "Association Timed Out", 
            "We failed to associate to the wireless network '" + getSsid() + 
            "' within the allotted time period.  This means the wireless network is not within range.  " +
            "Please ensure you are physically within range of this wireless network.  <br><br>To try again, click the 'Retry' link below.", 
            "/error.gif", 1, !isPsk()));
    }

    /** Remembers that last amount of progress done. */
    private int cls_LastAssociationPercent = 0;
    
    /**
     * @see com.telsavan.common.os.mac.common.network.airport.SsidListener#associationPending(int)
     */
    public void associationPending(int percent) {
        
        /* On reaching 40%, reissue the PSK connect or bounce the airport power. */
        if (cls_LastAssociationPercent < 40 && percent >= 40) {
            // Fires on crossing 40 percent: the previous value must be below 40 and the current
            // one 40 or more. For example, 35 then 42 triggers, while 42 then 60 does not. PSK
            // re-sends the join, and 802.1X power-cycles the adapter with a one-second gap.
            NetworkInterface ni = getInterface();
            
            if (isPsk()) {
                String psk = (String) cls_SelectionHandler.getObject(DataType.DESIRED_PSK);
                cls_WirelessProvider.connectToPskSsid((ni != null ? ni.getLogicalGuid() : ""), getSsid(), psk);
            } else {
            
                // Turn the airport off and back on.
                log.info("Will bounce airport power state to try to help the association along.");
                cls_WirelessProvider.setPowerState((ni != null ? ni.getLogicalGuid() : ""), false);
                try{Thread.sleep(1000);}catch(Exception e){/*Ignoarble error.*/}
                cls_WirelessProvider.setPowerState((ni != null ? ni.getLogicalGuid() : ""), true);                
            }
        }
        
        // Overwritten on every call, so a drop back below 40 rearms the trigger for the next
        // crossing.
        cls_LastAssociationPercent = percent;
    }

    /***** Airport Listener Code ****/
    /**
     * @see com.telsavan.common.os.mac.common.network.airport.AirportListener#airportStateChanged(boolean)
     */
    public void airportStateChanged(boolean enabled) {
        // Reruns the connect logic when the adapter power changes. If the result is again
        // EnableAirportRequest, it is not sent, and the new AirportMonitor made in that call keeps
        // watching. Any other result is queued.
        log.debug("Notified that airport state changed to " + enabled);
        DispatchRequest request = doProcess(false);
        if (!(request instanceof EnableAirportRequest)) {
            log.debug("Due to airport state change, will send request: " + request);
            cls_AsyncHandler.processAsync(request);
        }
    }
    
    /***** HELPER METHODS *****/
    /**
     * Determines if we should use PSK or 802.1X.
     * @return
     */
    private boolean isPsk() {
        // A missing value means 802.1X. Only an explicit TRUE selects PSK.
        Boolean value = (Boolean) cls_SelectionHandler.getObject(DataType.DESIRED_SSID_IS_PSK);
        return value != null && Boolean.TRUE.equals(value);
    }

    /**
     * For WPA2-Workaround:  checks if the configured security type is WPA_ENTERPRISE.  
     * If this check comes out true, but the OS thinks the security type is different 
     * (such as WPA2), then we will have to do another connect to the ssid.
     * @return
     */
    private boolean isConfiguredForWpaEnterprise() {
        LeopardAirportNetwork.SecurityType securityType = (LeopardAirportNetwork.SecurityType) cls_SelectionHandler.getObject(DataType.DESIRED_SECURITY_TYPE);
        // equals is called on the constant, so a null or absent security type simply gives false.
        return LeopardAirportNetwork.SecurityType.WPA_ENTERPRISE.equals(securityType);
    }
    
    /**
     * Determines if we should send a secondary connect request.
     * @return
     */
    private boolean isConfiguredForNonWep8021X() {
        LeopardAirportNetwork.SecurityType securityType = 
                (LeopardAirportNetwork.SecurityType) cls_SelectionHandler.getObject(DataType.DESIRED_SECURITY_TYPE);
        // True only for a known security type that is 802.1X and not WEP; null gives false.
        // authenticationSuccessful uses it to decide on a second connect.
        return (securityType != null && securityType.Is8021X && !securityType.IsWep);
    }

    /**
     * Stops any monitors that are running.
     */
    private void stopMonitors(boolean force) {
        // The force flag is passed unchanged to each monitor's stop method.
        log.debug("Will stop monitors...");
        if (cls_SsidMonitor != null) {
            cls_SsidMonitor.stop(force);
        }

        if (cls_WirelessDot1xMonitor != null) {
            cls_WirelessDot1xMonitor.stop(force);
        }
        
        if (cls_WiredAuthenticationMonitor != null) {
            cls_WiredAuthenticationMonitor.stop(force);
        }
        
        if (cls_AirportMonitor != null) {
            cls_AirportMonitor.stop(force);
        }
        log.debug("All monitors stopped.");        
    }
    
    /***** AUTHENTICATION MONITOR METHODS *****/
    /**
     * @see com.telsavan.common.os.mac.common.network.airport.AuthenticationListener#authenticationSuccessful()
     */
    public void authenticationSuccessful() {
        // The reconnect is marked verified right away. Wired ends with a queued DoneRequest.
        // Wireless may send a second 802.1X connect first, then reruns doProcess without a status
        // update. Since cls_FirstConnect is false by then, an association to the desired SSID
        // makes that rerun return DoneRequest.
        BlockUtil.sendAsync(cls_AsyncHandler, new WaitRequest("Authentication Successful",
                "Your authentication to the network succeeded.", "/loading.gif"));
        
        cls_SelectionHandler.setObject(DataType.VERIFIED_RECONNECT_COMPLETED, Boolean.TRUE);
        
        if (isWired()) {
            cls_AsyncHandler.processAsync(new DoneRequest("SnowLeopardReconnectBlockG"));
        } else {
            log.info("AuthenticationSucceeded: Received notification that we are authenticated to the ssid.");
            
            // The second connect is sent only on Leopard or earlier and only for non-WEP 802.1X
            // networks, after a half-second pause.
            if (OsConstants.isMacLeopardOrBefore() && isConfiguredForNonWep8021X()) {
                log.debug("AuthenticationSucceeded: Since we are on a 802.1X SSID, we will issue a secondary connect request.");

                // Wait a little before reconnecting.
                try{Thread.sleep(500);}catch(Exception e){}

                NetworkInterface ni = getInterface();
                
                final LeopardEapProfile profileByName = cls_EapManager.getProfileByName(getProfileName());
                cls_WirelessProvider.connectToDot1xSsid(getSsid(), profileByName, ni.getLogicalGuid(), false);

                log.debug("AuthenticationSucceeded: Secondary connect request sent.");
            }

            // Whatever doProcess returns is queued unless it is an AssociateToSsidRequest, so the
            // workflow moves on without waiting for another call.
            DispatchRequest request = doProcess(false, false, 0);
            if (!(request instanceof AssociateToSsidRequest)) {
                log.debug("AuthenticationSucceeded: Will request that request '" + request + "' is processed asynchronously.");
                cls_AsyncHandler.processAsync(request);
            }
        }
    }

    /**
     * @see com.telsavan.common.os.mac.common.network.airport.AuthenticationListener#authenticationTimedout(int)
     */
    public void authenticationTimedout(int retryCount) {
        log.info("ReconnectBlock notified that authentication timed out.  (retryCount=" + retryCount + ")");
        
        // Wireless gets one automatic retry. With retryCount 0, the adapter is power-cycled,
        // first-connect handling is rearmed and doProcess runs with retryCount 1. The timeout
        // message below is sent in either case, and wired timeouts only get the message.
        if (!isWired() && retryCount < 1) {
            log.info("Will bounce AirPort to try to get authentication going...");
            bounceAirport(getInterface());
            log.info("After bouncing Airport, will try to re-associate.");
            cls_FirstConnect = true;
            doProcess(false, false, (retryCount + 1));
        }
        
        // Without a selected credential the user name is shown empty.
        final Credential credential = (Credential) cls_SelectionHandler.getObject(DataType.SELECTED_CREDENTIAL);
        // The user name is included so the user can spot a typo. Both the Retry and the Change
        // Credentials links lead back through addSelection.
        final LeopardConnectRequest request = new LeopardConnectRequest("AuthenticationTimeout", "Authentication Timed Out", 
                        "The authentication attempt failed to occur within the allotted time period.  Please verify that " +
                        "your user name '" + 
                        (credential != null ? credential.getUserName() : "") +
                        "' and your password are correct." +  "<br><br>To try again, click the 'Retry' link below.<br><br>" +
                        "To change your user name or password, click the 'Change Credentials' link below.",
                "/error.gif", 1, !isPsk());
        
        log.info("Authentication timed out.  Will originate connect request " + request.getInstanceId());
            
        BlockUtil.sendAsync(cls_AsyncHandler, request);
    }
    
    private boolean getMigrationBehavior() {
        // Maps the network item's migration code: 0 never migrates, 1 always does, 2 only when the
        // desired SSID is in the selected interface's scan list, and any other value always does.
        // A network item must be present; isTabEnabled checks for it first.
        switch(getNetworkItem().getMigrationBehavior()) {
        case 0 :
            return false;
        case 1 :
            return true;
        case 2 :
            // Only migrate when the ssid is in range.
            if (cls_WirelessProvider.ssidIsInScanList(getInterface().getName(), getSsid())) {
                return true;
            } else {
                return false;
            }
        default :
            return true;
        }
    }

    public boolean isTabEnabled() {
        // The tab is enabled only when a network item and a profile are both selected and
        // migration applies. reset, doProcess and getWorkflowTab all ask this, and code 2 queries
        // the scan list on every call.
        if ((getNetworkItem() != null) && (getProfile() != null)) {
            if (getMigrationBehavior()) {return true;}
        }
        return false;
    }
    
    private boolean getShowPreCredentials() {
        Profile profile = getProfile();
        NetworkItem networkItem = getNetworkItem();
        
        // The profile's value wins unless it is -1: 1 gives true and any other value false.
        // Otherwise the network item decides, and with neither the result is false. For example, a
        // profile value of 0 gives false even when the network item says true.
        if (profile != null && profile.getShowPreCredentials() != -1) {
            return (profile.getShowPreCredentials() == 1); 
        } else if (networkItem != null) {
            return networkItem.getShowPreCredentials();
        } else {
            return false;
        }
    }
    
    /**
     * Bounces the airport for the interface that is passed in.
     * @param ni
     */
    private void bounceAirport(NetworkInterface ni) {
        // A null interface skips everything. The sequence is: power off, wait 2 s only if that
        // call reported success, power on, wait 2 s. Any failure is logged and the method returns
        // normally.
        if (ni != null) {
            try {
                boolean powerSet = cls_WirelessProvider.setPowerState(ni.getLogicalGuid(), false);
                if (powerSet) {
                    Thread.sleep(2000);
                }
                
                cls_WirelessProvider.setPowerState(ni.getLogicalGuid(), true);
                Thread.sleep(2000);
            } catch (Exception e) {
                log.warn("An error occurred while bouncing airport.");
            }
        }
    }
}
