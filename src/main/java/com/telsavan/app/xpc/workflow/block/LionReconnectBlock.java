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
import com.telsavan.assess.pojo.Setting;
import com.telsavan.assess.pojo.Settings;
import com.telsavan.common.app.gui.GuiTab;
import com.telsavan.common.cert.CertUtil;
import com.telsavan.common.cert.IssuedCertificate;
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
import com.telsavan.common.os.mac.common.network.airport.AuthenticationListener;
import com.telsavan.common.os.mac.common.network.airport.SsidListener;
import com.telsavan.common.os.mac.leopard.cmd.Maccmd;
import com.telsavan.common.os.mac.leopard.eapol.MacEapCmd;
import com.telsavan.common.os.mac.leopard.network.LeopardWirelessDot1xMonitor;
import com.telsavan.common.os.mac.leopard.network.airport.LeopardAirportNetwork;
import com.telsavan.common.os.mac.leopard.network.airport.LeopardSsidMonitor;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardAuthenticationMonitor;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardEap;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardEapProfile;
import com.telsavan.common.os.mac.lion.MobileConfigProfile;
import com.telsavan.common.os.mac.snowleopard.network.airport.SnowLeopardAirportReader;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.util.Credential;
import com.telsavan.common.util.OsConstants;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.common.util.Util;
import com.telsavan.workflow.common.WorkflowConstants;
import com.telsavan.workflow.common.block.BlockUtil;
import com.telsavan.workflow.common.block.WorkflowBlock;

import java.security.cert.X509Certificate;

import org.apache.log4j.Logger;

/**
 * This is a generic reconnect block that will establish the "desired" network connection.  If it's a wireless connection,
 * it will associate to the desired SSID and then authenticate.  If it's a wired connection, it will start the
 * authenticator module.
 */
public class LionReconnectBlock implements WorkflowBlock, SsidListener, AirportListener,
        AuthenticationListener {

    private static final Logger log = Logger.getLogger(LionReconnectBlock.class);
    
    private static final String STATUS_TITLE="Connecting to the Secure Network";

    private final MacEapCmd eapCmd;
    
    private final SelectionHandler selectionHandler;
    
    private final PersistenceHelper persistence;
    
    private final SnowLeopardAirportReader wirelessProvider;
    
    private final AsyncHandler asyncHandler;
    
    private LeopardSsidMonitor ssidMonitor;
    
    private LeopardWirelessDot1xMonitor wirelessDot1xMonitor;
    
    private LeopardAuthenticationMonitor wiredAuthenticationMonitor;
    
    private AirportMonitor airportMonitor;
    
    private final Maccmd maccmd;
    
    /**
     * True until the first connect attempt. reset() and an authentication timeout set it back to
     * true.
     */
    private boolean firstConnect = true;

    public LionReconnectBlock(SelectionHandler selectionHandler, SnowLeopardAirportReader wirelessProvider,
            AsyncHandler asyncHandler, PersistenceHelper persistence, MacEapCmd eapCmd, Maccmd maccmd) {
        this.selectionHandler = selectionHandler;
        this.wirelessProvider = wirelessProvider;
        this.asyncHandler = asyncHandler;
        this.persistence = persistence;
        this.eapCmd = eapCmd;
        this.maccmd = maccmd;
    }
    
    /**
     * Interface, supplicant profile name and SSID must be selected before this block runs.
     */
    public WorkflowConstants.DataType[] getPrerequisites() {
        return new WorkflowConstants.DataType[] {WorkflowConstants.DataType.SELECTED_INTERFACE,
            WorkflowConstants.DataType.DESIRED_SUPPLICANT_PROFILE_NAME, WorkflowConstants.DataType.DESIRED_SSID_NAME};
    }

    public WorkflowConstants.DataType[] getGuaranteedOutput() {
        return new WorkflowConstants.DataType[] {};
    }

    public GuiTab getWorkflowTab() {
		return isTabEnabled() ? XpcConstants.AUTHENTICATE : null;
    }

    /**
     * Restores first-connect state and forgets the original SSID, so the next run captures them
     * again.
     */
    public boolean reset() {
    	if (isTabEnabled()) {
    	    this.firstConnect = true;
    	    stopMonitors(true);
    	    selectionHandler.setObject(WorkflowConstants.DataType.ORIGINAL_SSID, null);
    	}
    	return true;
    }
    
    public DispatchRequest doProcess(boolean isRevert) {
        return doProcess(isRevert, true, 0);
    }
    
    /**
     * Synchronized because it is re-entered from the listener callbacks and from addSelection.
     * Stopping and replacing the monitor fields must not interleave between two callers.
     */
    public synchronized DispatchRequest doProcess(boolean isRevert, boolean showStatus, int retryCount) {
    	if (!isTabEnabled()) return new DoneRequest("SnowLeopardReconnectBlockA");
    	
	    // Null-checked here because isWired dereferences the interface. A missing interface ends
	    // the block just below.
	    boolean wired = getInterface() != null && isWired();
	    log.debug(showStatus ? "\nStarting reconnect process...\n" : "Executing doProcess again...");
	
	    // Ensure the System Preferences app is closed (if we used the API and it got left open).
	    try {
	        // Failure to close System Preferences never blocks the reconnect.
	        this.wirelessProvider.closeSystemPreferences();
	    } catch (final Exception ignore) {
	    }	
		
		final NetworkInterface nic = getInterface();
		if (nic == null) {
		    log.warn("WARNING:  Received a request to process but the NIC is null.");
		    return new DoneRequest("LionReconnectBlockB");
		}
		
		if (isRevert) {
			
			// Revert button was clicked.
			log.debug("Is revert.");
			stopMonitors(true);
			BlockUtil.sendAsync(this.asyncHandler, new LeopardConnectRequest("Revert", "Reverting Modifications", 
			        "The previous changes are being removed...", "/loading.gif", 0, !isPsk()));
			if (!wired) {
				
				// Stays null if getCurrentAssociation throws. The check below treats null as not
				// on the original SSID, so a reconnect is still attempted.
				WirelessAssociation association = null;
				try {
				    association = this.wirelessProvider.getCurrentAssociation(nic.getLogicalGuid());
					if (association.isAssociatedTo(getSsid())) {
						log.info("We are attahed to the desired ssid.  Will disconnect from ssid since we are reverting.");
						this.wirelessProvider.disconnect(nic.getLogicalGuid());
					} else {
					    this.wirelessProvider.abandon();
					}
				} catch (final Exception ex) {
				    log.error("An error occurred while disconnecting.", ex);
				}

				// Verify that the original SSID is the current SSID.  If not, thread off a request to client association.
				String originalSsid = (String)this.selectionHandler.getObject(WorkflowConstants.DataType.ORIGINAL_SSID);
				// Null or empty means no original SSID was recorded, so there is nothing to
				// restore.
				if (originalSsid != null && originalSsid.length() > 0) {
					
				    log.debug("Original ssid: " + originalSsid + " Current Ssid: "
				            + (association != null ? association.getSsid() : null));
					
				    if (association == null || !(association.isAssociatedTo(originalSsid))) {
						log.info("Will attempt to associate to the original ssid " + originalSsid);

						// Use final so we can reference the value in thread below. 
						// Use a thread to allow the response to be dispatched before we hijack the connection.
			            final String finalSsid = originalSsid;
			            final NetworkInterface finalNic = nic;
			            Util.runThread("RevertConnect", new Runnable() {
			                public void run() {
						        try {
						            // A failed disconnect is ignored so the connect to the open
						            // SSID is still tried.
						            LionReconnectBlock.this.wirelessProvider.disconnect(finalNic.getLogicalGuid());
						        } catch (final Exception ignore) {}
						        LionReconnectBlock.this.wirelessProvider.connectToOpenSsid(finalNic.getLogicalGuid(), finalSsid);
			                }
                        });
					}
				}
			}
			log.warn(this.getClass().getSimpleName() + " is in revert mode, returning done.");
			return new DoneRequest("SnowLeopardReconnectBlockC");
		} else if (isLoginProfile()) {
        	// Login profiles stop here: nothing is connected and no monitor is started. The user
        	// logs out and back in instead.
        	return new LogoutRequest("Your Computer Is Now Configured.",
        	        "Your computer has been configured to automatically log into the network.  To do so, you must logout and then log back into the computer.<br><br>When prompted by a popup, click <b>Log Out</b> or select <b>Log Out...</b> from the Apple menu.");
        }
		
		// Not a revert.
		log.debug("Not a revert.");
		
		if (showStatus) {   // False on subsequent calls, e.g. after an authentication timeout.
    		String statusText;
    		if (wired) {
    			statusText = "Preparing to authenticate to the network...";
    		} else {
    			statusText = "Please wait while we associate to the wireless network '" + getSsid() + "'...";
    		}
			BlockUtil.sendAsync(this.asyncHandler, new LeopardConnectRequest("Preparing", STATUS_TITLE, statusText, 
					"/loading.gif", 0, !isPsk()));
		} else {
	        log.debug("Will not update status because we are on a subsequent call.");
		}
		
		log.debug("Will stop any monitors that are running.");
		// Every branch below assigns a new monitor to these fields. Stopping first keeps an
		// earlier monitor from calling back into this listener.
		stopMonitors(true);
		
		if (!wired) {
			try {
				log.debug("Loading the current association for '" + nic.getLogicalGuid() + "'.");
				WirelessAssociation currentAssociation = this.wirelessProvider.getCurrentAssociation(nic.getLogicalGuid());
				// Polls at most 5 times, 1 s apart, then waits 2 s more: about 7 s at worst. If
				// setPowerState returns false there is no polling and no monitor, and the flow
				// continues with the radio off.
				if (!currentAssociation.isEnabled()) {
					log.debug("Airport is turned off.  Ask the user to turn it on.  Will also start the monitor.");
					// Call the enable airport, wait a few seconds, then poll up to 5 times to ensure wireless is on.
					boolean powerStateSet = this.wirelessProvider.setPowerState(nic.getLogicalGuid(), true);
					if (powerStateSet) {
						int attempts = 0;
						while (! currentAssociation.isEnabled() && attempts < 5) {
							try {
								Thread.sleep(1000);
							} catch (final Exception ignore) { }
							currentAssociation = this.wirelessProvider.getCurrentAssociation(nic.getLogicalGuid());
							attempts++;							
						}
						Thread.sleep(2000); // Give the wireless card extra time to start up.
					}
					
					if (powerStateSet && !currentAssociation.isEnabled()) { 
						// Airport is still off.  Force the user to turn it on before going any further.
						this.airportMonitor = new AirportMonitor(this.wirelessProvider, nic.getLogicalGuid(),
								true, this, 200, 10, 600000);
						return new EnableAirportRequest();
					}
				}
				
				log.debug("Current ssid: " + currentAssociation.getSsid());
				
				if (!currentAssociation.isAssociatedTo(getSsid())) {
				    
				    // Check to see if we previously stored the original ssid. If not, store it and capture the snapshot.
					if (this.firstConnect && currentAssociation.isAssociated()) {
					    
					    // The whole point of this if statement is to store the SSID only on the FIRST connection.
						log.debug("Will set original association to '" + currentAssociation.getSsid() + "' and disconnect.");
						// Recorded only on the first pass and only when associated to another
						// SSID. This is the SSID the revert and change-credentials paths reconnect
						// to. reset() clears it and restores firstConnect.
						this.selectionHandler.setObject(WorkflowConstants.DataType.ORIGINAL_SSID, currentAssociation.getSsid());
						SnapshotUtil.captureSnapshot(this.persistence, this.selectionHandler, "before migration.");
					}
				} else {
					// Make sure it's not the first connect.  We check for SYSTEM profile since we could be doing a reattach after a revert.
					if (!this.firstConnect || "[SYSTEM]".equals(getProfileName())) {
					    
						// Already on the desired SSID on a later pass, or with the [SYSTEM]
						// profile: finish without reconnecting. On a first pass otherwise, the
						// code below disconnects so the association is made again.
						log.warn("Association to " + currentAssociation.getSsid() + " succeeded.");
						this.selectionHandler.setObject(WorkflowConstants.DataType.VERIFIED_RECONNECT_COMPLETED, Boolean.TRUE);
						try {
						    log.debug("Will notify wireless provider that association has completed.");
						    this.wirelessProvider.associationComplete();
						} catch (final Exception ex) {
						    log.error("Ignorable error occurred while notifying wireless provider that association completed.", ex);
						}
						log.debug("LeopardReconnectBlock will return DoneRequest.");
				        return new DoneRequest("SnowLeopardReconnectBlockD");
					}
					
					log.info("User was already associated to the ssid.  Will force a disconnect.");
		            this.wirelessProvider.disconnect(nic.getLogicalGuid());
		            // Short pause between the forced disconnect and the connect below.
		            Thread.sleep(200); // Pause before reconnecting.
				}
			} catch (final Exception ignore) {
			    log.error("An error occurred while checking current association.");
			}
			
			// Cleared even when the association check above failed. From now on, finding the
			// desired SSID already associated counts as a completed reconnect.
			this.firstConnect = false;
			final boolean psk = isPsk();
			final String pskValue = (String)this.selectionHandler.getObject(WorkflowConstants.DataType.DESIRED_PSK);
			if (psk) {
				// For PSK, the SSID monitor's associated() callback completes the block.
				this.wirelessProvider.connectToPskSsid(nic.getLogicalGuid(), getSsid(), pskValue);
				
				this.ssidMonitor = new LeopardSsidMonitor(this.wirelessProvider, nic.getLogicalGuid(), 
						getSsid(), this, 200, 50, 20000);
			} else {
				// 802.1X.
				log.info("Will connect to dot1x SSID....");
				this.wirelessProvider.connectToDot1xSsid(getSsid(), null, nic.getLogicalGuid());
				
			    final LeopardEap eapConfig = getEapConfig();
			    if (eapConfig != null) {
			        final IssuedCertificate issuedCertificate = (IssuedCertificate)this.selectionHandler.getObject(
			                WorkflowConstants.DataType.RUNTIME_ISSUED_CERTIFICATE);
			        
			        // We have an issued certificate.  Store the user name in the
			        // EAP configuration as the username from the issued certificate.
			        if (issuedCertificate != null) {			        
			            log.info("Will use username '" + 
			                    issuedCertificate.getDefaultCommonName() + "' from certificate request.");
			            // The certificate's default common name replaces whatever user name the
			            // EAP configuration carried.
			            eapConfig.setUserName(issuedCertificate.getDefaultCommonName());
			        }
			        
			        String oneTimePassword = null;
			        // The password goes to start8021x only for one-time passwords; otherwise null
			        // is passed.
			        if (eapConfig.getOneTimeUserPassword()) {
			            oneTimePassword = getUserPassword();
			        }
			        
			        log.info("Will connect to the dot1x SSID....");
			        // TLS only: the radio is switched off and on with no pause between, unlike
			        // bounceAirport.
			        if (eapConfig.isTlsOnly()) {
			            // TLS only.  Bounce the radio to force re-authentication.
			            log.info("Will bounce airport state...");
			    		this.wirelessProvider.setPowerState(nic.getLogicalGuid(), false);  
			    		this.wirelessProvider.setPowerState(nic.getLogicalGuid(), true);  
			        } else {
			            // Not TLS only.
			            // Start 802.1x on the NIC so it uses the changed configuration.
		                log.info("Will prod supplicant...");
	                    this.eapCmd.start8021x(false, nic.getLogicalGuid(), 
			                    oneTimePassword, eapConfig);			            
			        }
			    }
				// Created even when eapConfig is null; the monitor also receives the retry count.
				this.wirelessDot1xMonitor = new LeopardWirelessDot1xMonitor(this.wirelessProvider, nic.getLogicalGuid(),
						getSsid(), this, this, eapConfig, getUserPassword(), this.eapCmd, false, retryCount);
				
			}
			log.debug("Informing GUI that we are waiting for association.");
		} else {
			// Wired.
			log.debug("Starting the wired authentication monitor.");
			
			// Stop and restart to ensure updated config is used.
	        this.eapCmd.stop8021x(nic.getLogicalGuid());
	        // Pause between stopping and restarting 802.1X on the wired interface.
	        try { 
	            Thread.sleep(200); 
	        } catch (final Exception ignore) { }
	        
	        final LeopardEap eapConfig = getEapConfig();
	        if (eapConfig != null) {
	            // Without an EAP configuration, 802.1X is not restarted, but the monitor still
	            // starts.
	            this.eapCmd.start8021x(true, nic.getLogicalGuid(), getUserPassword(), eapConfig);
	        }
			
			this.wiredAuthenticationMonitor = new LeopardAuthenticationMonitor("B", nic.getLogicalGuid(), 1000, 50, 45000, this, 
					eapConfig, getUserPassword(), this.eapCmd, getShowPreCredentials(), retryCount);
		}
		
		if (wired) {
	    	return new LeopardConnectRequest("WiredWait", STATUS_TITLE, "", "/loading.gif", 1, true);
    	} else {
	    	return new LeopardConnectRequest("WirelessWait", STATUS_TITLE, "Please wait while we associate to the wireless network '" + 
					getSsid() + "'...", "/loading.gif", 1, !isPsk());
    	}

    }
    
    public DispatchRequest addSelection(DispatchResponse response, boolean isRevert) {
        
        if (isRevert) {
        	// A revert selection reruns the revert path of doProcess.
        	return doProcess(isRevert);
        }

        log.info("Selection is: " + response);
        if (response instanceof SkipSelection) {
        	log.info("User has selected to skip ssid association.");
        	stopMonitors(true);
        	return new DoneRequest("SnowLeopardReconnectBlockE");
        } else if (response instanceof RetrySelection) {
        	log.info("User has selected to retry association.");
        	
        	// Disconnect so that we properly generate state change notification after retry.
	    	try {
	    	    NetworkInterface ni = getInterface();
	    		// An empty GUID is passed when no interface is selected.
	    		this.wirelessProvider.disconnect(ni != null ? ni.getLogicalGuid() : "");
	    	} catch (final Exception ex) {
	    		log.info("Error while retrying association.", ex);
	    		// Ignore exception here.
	    	}
        	// Turn airport off/on if wireless.
			if (!isWired()) { bounceAirport(getInterface()); }
        	return doProcess(isRevert);
        } else if (response instanceof CustomSelection) {
        	// One of many options:  Retry (steer to doProcess) or Change Credentials (back to credential tab).
        	CustomSelection selection = (CustomSelection)response; 
        	// 1200 is handled like Retry and 1201 returns to credentials. Any other id falls back
        	// to processing again.
        	if (selection.getId() == 1200) {
        		// Same as retry.  Steer towards doProcess().
            	return doProcess(isRevert);
        	} else if (selection.getId() == 1201) {
            	log.debug("User selected to change credentials");
        		BlockUtil.sendAsync(this.asyncHandler, 
        				new WaitRequest("Returning to Credentials",
        						"",  
        						"/loading.gif"));
        		stopMonitors(true);
    	    	
        		if (!isWired()) {
        			
        			// Wireless only.  Reconnect back to original SSID - non-secure.
    				String originalSsid = (String)this.selectionHandler.getObject(WorkflowConstants.DataType.ORIGINAL_SSID);
    				// Runs on its own thread so the StartOverRequest is returned before the
    				// connection is switched.
    				if (originalSsid != null) {
    		        	log.debug("Will thread off the reattachment to the original ssid " + originalSsid);
    		        	Util.runThread("ReattachToOpen", new Runnable() {
    		        	    public void run() {
    		        	        NetworkInterface ni = getInterface();
    		        	        LionReconnectBlock.this.wirelessProvider.connectToOpenSsid(
    		        	                ni != null ? ni.getLogicalGuid() : "", originalSsid);
    		        	    }
    		        	});
            		}
        		}
        		
        		// Starts the workflow over at the CONFIGURE point.
        		return new StartOverRequest("LeoaprdReconnectBlock", StartingPoint.CONFIGURE, false);
            } else {
            	log.error("Unknown selection: " + response + " -> " + selection.getId());
            	return doProcess(isRevert);
            }
        } else {
        	log.error("Unknown selection: " + response);
        	
        	// Fall back to processing again.
        	return doProcess(isRevert);
        }
    }

    /**
     * Returns true if the selected profile is a login profile.
     * 
     * @return true if the selected profile is a login profile.
     */
    private boolean isLoginProfile() {
    	final String profileName = (String)this.selectionHandler.getObject(WorkflowConstants.DataType.DESIRED_SUPPLICANT_PROFILE_NAME);
    	log.debug("Checking if profile name '" + profileName + "' is a login profile.");
    	final boolean result = LeopardEapProfile.isLoginProfile(profileName);
    	return result;
    }


    /**
     * Returns true if the selected interface is not wireless.
     * 
     * @return true if the selected interface is not wireless.
     */
    private boolean isWired() {
        // Requires a selected interface. Type 2 counts as wireless; every other type counts as
        // wired.
        return getInterface().getInterfaceType() != 2;
    }
    
    /**
     * Returns the network interface we're configuring.
     * 
     * @return the network interface we're configuring.
     */
    private NetworkInterface getInterface() {
    	return (NetworkInterface)this.selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_INTERFACE);
    }

    /**
     * Returns the selected network item.
     * 
     * @return the selected network item.
     */
    private NetworkItem getNetworkItem() {
        return (NetworkItem)this.selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_NETWORK_ITEM);
    }
    
    /**
     * Returns the selected profile.
     * 
     * @return the selected profile.
     */
    private Profile getProfile() {
    	return (Profile)this.selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_PROFILE);
    }
    
    /**
     * Returns the selected profile name.
     * 
     * @return the selected profile name.
     */
    private String getProfileName() {
    	return (String)this.selectionHandler.getObject(WorkflowConstants.DataType.DESIRED_SUPPLICANT_PROFILE_NAME);
    }
    
    /**
     * Returns the desired SSID.
     * 
     * @return the desired SSID.
     */
    private String getSsid() {
        return (String)this.selectionHandler.getObject(WorkflowConstants.DataType.DESIRED_SSID_NAME);
    }
    
    /**
     * Returns the desired user password if applicable, else an empty string.
     * 
     * @return the desired user password if applicable, else an empty string.
     */
    private String getUserPassword() {
    	final Credential cred = (Credential)this.selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_CREDENTIAL);
    	// Returns an empty string when no credential is selected.
    	return cred != null ? cred.getPassword() : "";
   }
    
    // -- SsidListener implementation:
    
    public void associated(String ssid) {
    	// For PSK, association is the end of the block. For 802.1X this is only a status update,
    	// and completion comes from authenticationSuccessful.
    	final boolean psk = isPsk();
    	
       	final String message = "Association successful." + (psk ? "" : " Please wait for authentication to complete.");
    	
        BlockUtil.sendAsync(this.asyncHandler, new LeopardConnectRequest("Associated", STATUS_TITLE, message, 
                				"/loading.gif", -1, !isPsk()));
    	
    	if (psk) {
    	    stopMonitors(true);
            this.selectionHandler.setObject(WorkflowConstants.DataType.VERIFIED_RECONNECT_COMPLETED, Boolean.TRUE);
            this.asyncHandler.processAsync(new DoneRequest("SnowLeopardReconnectBlockF"));
    	}
    }
    
    public void associationTimedout() {
        log.info("Association timed out.");
        
        BlockUtil.sendAsync(this.asyncHandler, 
        		new LeopardConnectRequest("AssociationTimeout", "Association Timed Out", 
        				"We failed to associate to the wireless network '" +  getSsid() + "' within the allotted time period.  " +
        				"This means the wireless network is not within range.  " +
        				"Please ensure you are physically within range of this wireless network.  <br><br>" +
        				"To try again, click the 'Retry' link below.", "/error.gif", 1, !isPsk()));
    }

    private int previousBars = 0;
    public void associationPending(int bars) {
    	// Fires only when the reading crosses from below 40 to 40 or more. For example, 30 then 45
    	// fires, 45 then 50 does not, and 20 then 40 fires again.
    	if (this.previousBars < 40 && bars >=40) {
    	    NetworkInterface ni = getInterface(); 
    		if (isPsk()) {
    			String pskValue = (String)this.selectionHandler.getObject(WorkflowConstants.DataType.DESIRED_PSK);
    			this.wirelessProvider.connectToPskSsid(ni != null ? ni.getLogicalGuid() : "", getSsid(), pskValue);
    		} else {
    			// 802.1X
    			log.info("Will bounce airport power state to try to help the association along.");
                this.wirelessProvider.setPowerState(ni != null ? ni.getLogicalGuid() : "", false);
                try {
                    Thread.sleep(1000);
                } catch (final Exception ignore) { }
                this.wirelessProvider.setPowerState(ni != null ? ni.getLogicalGuid() : "", true);
    		}
    	}
    	// Starts at 0 and is not cleared by reset().
    	this.previousBars = bars;
    }
    
    public void airportStateChanged(boolean airportPowerIsOn) {
        log.debug("Notified that airport state changed to " + airportPowerIsOn);
        // An EnableAirportRequest is not forwarded. doProcess has already started a new
        // AirportMonitor that will call back again on the next power change.
        DispatchRequest request = doProcess(false);
        if (!(request instanceof EnableAirportRequest)) {            
            log.debug("Due to airport state change, will send request: " + request);
            this.asyncHandler.processAsync(request);
        }
    }
    
    // -- Miscellaneous properties
    private boolean isPsk() {
    	final Boolean psk = (Boolean)this.selectionHandler.getObject(WorkflowConstants.DataType.DESIRED_SSID_IS_PSK);
    	// A missing flag counts as not PSK.
    	return psk != null && Boolean.TRUE.equals(psk);
    }

    /**
     * Returns true if the network item is configured for 802.1X with the WPA Enterprise security type.
     * 
     * @return true if the network item is configured for 802.1X with the WPA Enterprise security type.
     */
    private boolean isConfiguredForWpaEnterprise() {
    	final LeopardAirportNetwork.SecurityType securityType = (LeopardAirportNetwork.SecurityType)this.selectionHandler.getObject(WorkflowConstants.DataType.DESIRED_SECURITY_TYPE);
        return LeopardAirportNetwork.SecurityType.WPA_ENTERPRISE.equals(securityType);
    }
    
    private boolean isConfiguredForNonWep8021X() {
        final LeopardAirportNetwork.SecurityType securityType = (LeopardAirportNetwork.SecurityType)this.selectionHandler.getObject(WorkflowConstants.DataType.DESIRED_SECURITY_TYPE);
        return securityType != null && securityType.Is8021X && !securityType.IsWep;       
    }
    
    /**
     * The fields keep their stopped monitors, so later calls reach the same stopped monitors
     * again.
     */
    private void stopMonitors(boolean force) {
        log.debug("Will stop monitors...");
    	if (this.ssidMonitor != null) { this.ssidMonitor.stop(force); }
    	if (this.wirelessDot1xMonitor != null) { this.wirelessDot1xMonitor.stop(force); }
    	if (this.wiredAuthenticationMonitor != null) { this.wiredAuthenticationMonitor.stop(force); }
    	if (this.airportMonitor != null) { this.airportMonitor.stop(force); }
        log.debug("All monitors stopped.");
    }

    /*
     * The authentication has been successfully authenticated.
     */
    public void authenticationSuccessful() {
        BlockUtil.sendAsync(this.asyncHandler, new WaitRequest("Authentication Successful", "Your authentication to the network succeeded.", "/loading.gif"));
    	
        // Set before branching, so both wired and wireless success mark the reconnect verified.
        this.selectionHandler.setObject(WorkflowConstants.DataType.VERIFIED_RECONNECT_COMPLETED, Boolean.TRUE);
    	
        
    	if (isWired()) {
    		// Wired.  We're done.
    		this.asyncHandler.processAsync(new DoneRequest("SnowLeopardReconnectBlockG"));
    	} else {
    	    // Wireless
    	    log.info("AuthenticationSucceeded: Received notification that we are authenticated to the ssid.");
            // Only on Leopard or earlier with a non-WEP 802.1X SSID; later systems skip the
            // secondary connect.
            if (OsConstants.isMacLeopardOrBefore() && isConfiguredForNonWep8021X()) {
                // On Leopard or before with a non-WEP 802.1X SSID, issue a secondary connect request.
                log.debug("AuthenticationSucceeded: Since we are on a 802.1X SSID, we will issue a secondary connect request.");
                try { Thread.sleep(500); } catch (final Exception ignore) { }
                NetworkInterface ni = getInterface();
                this.wirelessProvider.connectToDot1xSsid(getSsid(), null, ni.getLogicalGuid(), false);
                log.debug("AuthenticationSucceeded: Secondary connect request sent.");
            } 
            
            // With firstConnect already false, this pass normally finds the desired SSID
            // associated and returns a DoneRequest. That request is forwarded unless it is an
            // AssociateToSsidRequest.
            final DispatchRequest request = doProcess(false, false, 0);
            if (!(request instanceof AssociateToSsidRequest)) {
               log.debug("AuthenticationSucceeded: Will request that request '" + request + "' is processed asynchronously.");
               this.asyncHandler.processAsync(request);
            }

  	    }
    }
    
    /*
     * Authentication timed out.
     */
    public void authenticationTimedout(int retryCount) {
        log.info("ReconnectBlock notified that authentication timed out.  (retryCount=" + retryCount + ")");
        
    	// Only the first wireless timeout (retryCount 0) triggers an automatic retry. The retry
    	// passes retryCount+1 to the new monitor, so a second timeout only notifies the GUI. The
    	// GUI notification below is sent in both cases.
    	if (!isWired() && retryCount < 1) {
    	    // Wireless
    		// If wireless, kick Airport to try to get authentication going again.
    		log.info("Will bounce AirPort to try to get authentication going...");
    		bounceAirport(getInterface());
    		
    		// Next, try to kick-off the association phase again.
    		log.info("After bouncing Airport, will try to re-associate.");
    		// Resetting firstConnect makes doProcess disconnect from the desired SSID and
    		// associate again, instead of treating the existing association as success.
    		firstConnect = true;
    		doProcess(false, false, retryCount+1);
    	}

		// Notify GUI.
        Credential credential = (Credential)this.selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_CREDENTIAL);
        LeopardConnectRequest request = new LeopardConnectRequest("AuthenticationTimeout", "Authentication Timed Out", 
        		"The authentication attempt failed to occur within the allotted time period.  " +
        		"Please verify that your user name '" +
        		(credential != null ? credential.getUserName() : "") + 
        		"' and your password are correct.<br><br>To try again, click the 'Retry' link below.<br><br>To change your " +
        		"user name or password, click the 'Change Credentials' link below.", "/error.gif", 1, !isPsk());
        log.info("Authentication timed out.  Will originate connect request " + request.getInstanceId());
        BlockUtil.sendAsync(this.asyncHandler, request);
    }
    
    // -- Computed flags
    private boolean getMigrationBehavior() {
        // Check migration behavior to see if we should migrate to this profile...
        switch (getNetworkItem().getMigrationBehavior()) {
            // 0 never migrates, 1 always migrates, 2 migrates only if the SSID is in the raw scan
            // list. Any other value migrates.
            case 0:
                log.info("Migration behavior is 0.");
                return false;
            case 1:
                log.info("Migration behavior is 1.");
                return true;
            case 2:
                // Uses the raw scan list.
                log.info("Migration behavior is 2.");
                // Uses the interface name rather than the logical GUID, and expects a selected
                // interface.
                if (this.wirelessProvider.ssidIsInScanList(getInterface().getName(), getSsid())) { 
                    log.info("SSID '" + getSsid() + "' is visible.  Will migrate...");
                    return true;
                } else {
                    log.info("SSID '" + getSsid() + "' is not visible.  Will not migrate.");
                    return false;
                }
           default:
               log.info("Migration behavior is unknown value '" + getNetworkItem().getMigrationBehavior() + "'.");
               return true;    // What else can we do?
        }

    }
    
    /**
     * Returns true if this block should participate within the workflow.
     * 
     * @return true if this block should participate within the workflow.
     */
    public boolean isTabEnabled() {
    	
    	// Evaluated on every call. Migration behavior 2 scans for the SSID each time, so the
    	// answer can change between getWorkflowTab, reset and doProcess.
    	if (getNetworkItem() == null || getProfile() == null) {
    		// If no profile has been selected, do not participate in the workflow.
        	return false;
        }
        
        if (getMigrationBehavior()) {
        	return true;
        } else {
        	return false;
        }
    }

    /**
     * Returns whether credentials should be shown first, taken from the profile or else the network item.
     * 
     * @return true if credentials should be shown first.
     */
    private boolean getShowPreCredentials() {
        final Profile profile = getProfile();
        final NetworkItem ni = getNetworkItem();
        // -1 in the profile means unspecified and defers to the network item. 1 means true and any
        // other value false.
        if (profile != null && profile.getShowPreCredentials() != -1) {
            // -1 means unspecified.  Anything else overrides the network item.
            return profile.getShowPreCredentials() == 1;
        } else if (ni != null) {
            // If the profile setting is -1 but the network item is present, then use the network item value.
            return ni.getShowPreCredentials();
        }
        
        // Both the profile and the network item are null, return false.
        return false;
    }
    
    /**
     * Turns airport off then on. This prepares airport for association.
     */
    private void bounceAirport(NetworkInterface ni) {
        
        // No interface means nothing to bounce.
        if (ni == null) { return; }
        
        try {
            // Turn airport off, wait and turn it back on even if setting power state returns false.
        	if (this.wirelessProvider.setPowerState(ni.getLogicalGuid(), false)) {
        		Thread.sleep(2000); // Now, turn it back on.
        	}
    		this.wirelessProvider.setPowerState(ni.getLogicalGuid(), true);
    		Thread.sleep(2000);
        } catch (final Exception ex) {
            log.warn("An error occurred while bouncing airport.");
        }
    }

	/**
	 * Returns the EAP configuration.
	 * 
	 * @return the EAP configuration.
	 */
	private LeopardEap getEapConfig() {
		
		// Expects a selected profile.
		final Setting setting = ((Profile)this.selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_PROFILE)).
			getSettingById(Settings.SettingId.MOBILECONFIG_ID);
		
		// Returns null when there is no mobileconfig setting, the profile does not load, or it
		// yields no reconnect configuration. Callers then skip starting 802.1X.
		if (setting != null) {
			final MobileConfigProfile mobileConfign = 
				MobileConfigProfile.loadMobileConfigProfile(setting.getUnenforcedValue());
			
			if (mobileConfign != null) {
				
			    String identityHandle = null;
				final Credential cred = (Credential)this.selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_CREDENTIAL);
				String userName = "";
				String password = "";
				// Without a credential, the configuration is built with empty user name and
				// password.
				if (cred != null) {
					userName = cred.getUserName();
					password = cred.getPassword();	
				}
				
				final String desiredSsid = (String)this.selectionHandler.getObject(WorkflowConstants.DataType.DESIRED_SSID_NAME);
				log.info("Desired SSID is: " + desiredSsid);
				final IssuedCertificate issuedCertificate = (IssuedCertificate)this.selectionHandler.getObject(
				        WorkflowConstants.DataType.RUNTIME_ISSUED_CERTIFICATE);
				if (issuedCertificate != null) {
				    try {
					    log.info("Will get certificate from session object...");
					    final X509Certificate certificate = issuedCertificate.getCertificate();
					    
					    log.info("Got certificate: " + certificate);
					    final String commonName = CertUtil.getCommonName(certificate);
					    if (commonName != null && commonName.length() > 0) {
					        log.info("Will remove any passwords for user with SSID '" + desiredSsid + "'.");
					        // We might have found the user name.  Remove the keychain item.
					        
					        String shortName;
					        if (commonName.contains("@")) {
					            shortName = commonName.substring(0, commonName.indexOf("@"));
					        } else {
					            shortName = "ANY";
					        }
					        // Deletes EAP passwords saved for this SSID in the login and system
					        // keychains, under the full name, the short name and "ANY". This keeps
					        // a saved password from being used in place of the certificate
					        // identity.
					        this.maccmd.deleteGenericPassword(Maccmd.Keychain.login, commonName, "com.apple.network.eap.user.item.wlan.ssid." + desiredSsid);
					        this.maccmd.deleteGenericPassword(Maccmd.Keychain.login, shortName, "com.apple.network.eap.user.item.wlan.ssid." + desiredSsid);
					        this.maccmd.deleteGenericPassword(Maccmd.Keychain.login, "ANY", "com.apple.network.eap.user.item.wlan.ssid." + desiredSsid);
					        this.maccmd.deleteGenericPassword(Maccmd.Keychain.login, "ANY", "com.apple.network.eap.user.item.wlan.ssid." + desiredSsid);
					        this.maccmd.deleteGenericPassword(Maccmd.Keychain.login, "ANY", "com.apple.network.eap.user.item.wlan.ssid." + desiredSsid);
					        this.maccmd.deleteGenericPassword(Maccmd.Keychain.system, commonName, "com.apple.network.eap.user.item.wlan.ssid." + desiredSsid);
					        this.maccmd.deleteGenericPassword(Maccmd.Keychain.system, shortName, "com.apple.network.eap.user.item.wlan.ssid." + desiredSsid);
					        this.maccmd.deleteGenericPassword(Maccmd.Keychain.system, "ANY", "com.apple.network.eap.user.item.wlan.ssid." + desiredSsid);
					        this.maccmd.deleteGenericPassword(Maccmd.Keychain.system, "ANY", "com.apple.network.eap.user.item.wlan.ssid." + desiredSsid);
					        this.maccmd.deleteGenericPassword(Maccmd.Keychain.system, "ANY", "com.apple.network.eap.user.item.wlan.ssid." + desiredSsid);
					    }
	                    String emailAddress = CertUtil.getEmailAddress(certificate);
	     
					    try {
	                        // Get the identity handle.
					        log.debug("Will find identity handle.");
	                        // If the lookup fails, identityHandle stays null and the configuration
	                        // is returned without an identity handle.
	                        identityHandle = this.maccmd.getIdentityHandle(commonName, emailAddress);
	                        log.info("Identity handle is: " + identityHandle);
	                        this.selectionHandler.setObject(WorkflowConstants.DataType.RUNTIME_IDENTITY_HANDLE, identityHandle);
					    } catch (final Exception e) {
					        e.printStackTrace();
					    }

				    } catch (final Exception ex) {
				        // A failure anywhere in the certificate handling still lets the
				        // configuration be built from the credential.
				        log.error("Error while getting p12.", ex);
				    }
				}

				// Expects a selected interface; its type is passed to the mobileconfig.
				final LeopardEap retVal = mobileConfign.getEapConfigForReconnect(userName, password,
						((NetworkInterface)this.selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_INTERFACE)).getInterfaceType(), desiredSsid);
				
				if (retVal != null) {
	                // The identity handle is attached only when the lookup succeeded, with the
	                // handle type set to an empty string.
	                if (identityHandle != null) {
	                    retVal.setIdentityHandleType("");
	                    retVal.setIdentityHandleData(identityHandle);
	                }					
					
					return retVal;
				}
			}
		}
		return null;
	}
}
