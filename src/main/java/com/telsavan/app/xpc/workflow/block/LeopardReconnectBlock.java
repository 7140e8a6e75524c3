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
import com.telsavan.common.os.mac.leopard.network.airport.LeopardAirportNetwork.SecurityType;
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
 * A workflow block that connects the selected interface to the desired SSID or wired 802.1X
 * network. It is also the listener for the monitors it starts, and those callbacks re-enter
 * doProcess or push requests through the async handler.
 */
public class LeopardReconnectBlock implements WorkflowBlock, SsidListener, AirportListener, AuthenticationListener
{
   private static final Logger log = Logger.getLogger(LeopardReconnectBlock.class);
   
   private static final String STATUS_TITLE = "Connecting to the Secure Network";
   
   
   private final EapProfileManager cls_EapManager;
   private final MacEapCmd cls_Eapcmd;
   private final SelectionHandler cls_SelectionHandler;
   private final PersistenceHelper cls_Persistence;
   private final AirportReader cls_WirelessProvider;
   private final AsyncHandler cls_AsyncHandler;
   
   private LeopardSsidMonitor cls_SsidMonitor;
   private LeopardWirelessDot1xMonitor cls_WirelessDot1xMonitor;
   private LeopardAuthenticationMonitor cls_WiredAuthenticationMonitor;
   private AirportMonitor cls_AirportMonitor;
   
   private boolean cls_FirstConnect = true;
   private boolean cls_De451WorkAroundApplied = false;
   private boolean cls_DE447WorkAroundApplied = false;
   
   public LeopardReconnectBlock(SelectionHandler cls_SelectionHandler, AirportReader cls_WirelessProvider, AsyncHandler cls_AsyncHandler, PersistenceHelper cls_Persistence, MacEapCmd cls_Eapcmd, EapProfileManager cls_EapManager)
   {
      super();

      this.cls_SelectionHandler = cls_SelectionHandler;
      this.cls_WirelessProvider = cls_WirelessProvider;
      this.cls_AsyncHandler     = cls_AsyncHandler;
      this.cls_Persistence      = cls_Persistence;
      this.cls_Eapcmd           = cls_Eapcmd;
      this.cls_EapManager       = cls_EapManager;
   }
   
   public DataType[] getPrerequisites()
   {
      return new DataType[] { DataType.SELECTED_INTERFACE, DataType.DESIRED_SUPPLICANT_PROFILE_NAME, DataType.DESIRED_SSID_NAME };
   }

   public DataType[] getGuaranteedOutput()
   {
      return new DataType[] { };
   }
   
   public GuiTab getWorkflowTab()
   {
      return isTabEnabled() ? XpcConstants.AUTHENTICATE : null;
   }

   /**
    * Reset has an effect only while the tab is enabled. It clears the first-connect state, the
    * De451 flag and ORIGINAL_SSID, and it always reports success.
    */
   public boolean reset()
   {
      if (isTabEnabled())
      {
         cls_FirstConnect = true;
         cls_De451WorkAroundApplied = false;
         stopMonitors(true);
         cls_SelectionHandler.setObject(DataType.ORIGINAL_SSID, null);
      }
      return true;
   }

   public DispatchRequest doProcess(boolean revert)
   {
      return doProcess(revert, true);
   }
   
   //New for Leopard
   public synchronized DispatchRequest doProcess(boolean revert, boolean initial)
   {
      // With the tab disabled, the block does nothing and reports done at once.
      if (!isTabEnabled())
         return new DoneRequest("LeopardReconnectBlockA");
      
      log.debug(initial ? "\nStarting reconnect process...\n" : "Executing doProcess again...");
      try
      {
         //close the system preferences pane.
         cls_WirelessProvider.closeSystemPreferences();
      }
      catch(Exception ex){}
      
      // isWired() dereferences the selected interface, so this null check must stay ahead of every
      // isWired() call.
      final NetworkInterface nic = getInterface();
      
      if (nic == null)
      {
         log.warn("WARNING:  Received a requst to process but the NIC is null.");
         return new DoneRequest("LeopardReconnectBlockB");
      }
      
      if (revert) 
      {
         log.debug("Is revert.");
         stopMonitors(true);
         BlockUtil.sendAsync(cls_AsyncHandler, new LeopardConnectRequest("Revert", "Reverting Modifications", "The previous changes are being removed...", "/loading.gif", 0, !isPsk()));
         
         //Leave the wireless adapter connected to it's current ssid only after migration if one occured.
         if (!isWired())
         {
            WirelessAssociation association = null;
            
            //Disconnect from our current ssid.
            try
            {
               // If this throws, association stays null. The original-SSID restore below still
               // runs and treats it as not associated.
               association = cls_WirelessProvider.getCurrentAssociation(nic.getLogicalGuid());
               
               if (association.isAssociatedTo(getSsid()))
               {
                  log.info("We are attahed to the desired ssid.  Will disconnect from ssid since we are reverting.");
                  cls_WirelessProvider.disconnect(nic.getLogicalGuid());
               }
               else
               {
                  cls_WirelessProvider.abandon();
               }
            }
            catch (Exception e)
            {
               log.error("An error occurred while disconnecting.", e);
            }
            
            final String originalSsid = (String)cls_SelectionHandler.getObject(DataType.ORIGINAL_SSID);
            // Only a non-empty original SSID is restored. With null or empty, the adapter is left
            // as the disconnect/abandon step above left it.
            if (originalSsid != null && originalSsid.length() > 0)
            {
               
               //Try to connect to original ssid
               //BUT FIRST, disconnect from current ssid.
               
               log.debug("Original ssid: " + originalSsid + " Current Ssid: " + (association != null ? association.getSsid() : null));
      
               if (association == null || !association.isAssociatedTo(originalSsid))
               {
                  log.info("Will attempt to associate to the original ssid " + originalSsid);
                  // This runs on its own thread so the revert returns DoneRequest without waiting
                  // for association. A failed disconnect is ignored so the connect is always
                  // attempted.
                  Util.runThread("RevertConnect", new Runnable(){
                     public void run()
                     {
                        try {cls_WirelessProvider.disconnect(nic.getLogicalGuid());}catch(Exception ex){}
                        cls_WirelessProvider.connectToOpenSsid(nic.getLogicalGuid(), originalSsid);
                     }});
               }
            }
         }
         //should we remove the original SSID?  because if was in NetworkItem.Skip mode, then it would be removed.
         
         log.warn(getClass().getSimpleName() + " is in revert mode, returning done.");
         return new DoneRequest("LeopardReconnectBlockC");
      }
      else if (isLoginProfile()) //new for leopard to support login
      {
         return new LogoutRequest("Your Computer Is Now Configured.", "Your computer has been configured to automatically log into the network.  To do so, you must logout and then log back into the computer.<br><br>When prompted by a popup, click <b>Log Out</b> or select <b>Log Out...</b> from the Apple menu.");
      }
      else
      {
         
         log.debug("Not a revert.");   
         
         // The callbacks that re-enter with initial=false (authentication success) do not reset
         // the status shown in the GUI.
         if (initial)
         {
            String statusText;
            
            if (isWired())
               statusText = "Preparing to authenticate to the network...";
            else
               statusText = "Please wait while we associate to the wireless network '" + getSsid() + "'...";
            
            BlockUtil.sendAsync(cls_AsyncHandler, new LeopardConnectRequest("Preparing", "Connecting to the Secure Network", statusText, "/loading.gif", 0, !isPsk()));
         }
         else
         {
            log.debug("Will not update status because we are on a subsequent call.");
         }
         
         //TODO While still scanning for my SSID (SSID is not in the scan list), is their a problem with using my SSID for associating??
               
         //first stop any monitors...
         log.debug("Will stop any monitors that are running.");
         // Monitors from an earlier attempt are stopped before new ones are created below.
         // Otherwise they could keep firing callbacks into this block.
         stopMonitors(true);
         
         //Then check to see if we are already associated to this network
         if (!isWired())
         {
            //Ensure that we are associated to this network.
            //Some users have their WEP keys stored in their keychains...
            //so skipping this step would not work at the moment.
            
            try
            {
               log.debug("Loading the current association for '" + nic.getLogicalGuid() + "'.");
               WirelessAssociation currentAssociation = cls_WirelessProvider.getCurrentAssociation(nic.getLogicalGuid());
               
               
               if (!currentAssociation.isEnabled()) //if wireless is turned off.
               {
                  log.debug("Airport is turned off.  Ask the user to turn it on.  Will also start the monitor.");
                  boolean setPowerState = cls_WirelessProvider.setPowerState(nic.getLogicalGuid(), true);
                  if (setPowerState) //didn't return false.
                  {
                     //Wait for a few sec
                     int counter = 0;
                     // This polls at most 5 times, 1 s apart, followed by a fixed 2 s pause. That
                     // is up to about 7 s of blocking while the method lock is held.
                     while (!currentAssociation.isEnabled() && counter < 5)
                     {
                        //There is a delay between the call to setPowerState and actual activation of the device, so give it up to 5 sec to enable itself.
                        try{Thread.sleep(1000);}catch(Exception ex){}
                        currentAssociation = cls_WirelessProvider.getCurrentAssociation(nic.getLogicalGuid());
                        counter++;
                     }
                     //get current association again... this would determine whether the adapter is now enabled or not.
                     
                     //TODO do we need to wait a few more seconds before asking the user to allow communication again because it could take a bit of time?
                     //Could we forcefully ask them to allow before turning it on in some way?
                     
                     Thread.sleep(2000);
                  }
                  
                  // The block waits for the user only when setPowerState returned true and the
                  // adapter is still off. The AirportMonitor reports back through
                  // airportStateChanged, which re-runs doProcess. If setPowerState returned false,
                  // the flow continues to the connect step.
                  if (setPowerState && !currentAssociation.isEnabled()) //is setPowerState fails, then is means we got a "trusted" request.
                  {
                     //start the airport monitor
                     cls_AirportMonitor = new AirportMonitor(cls_WirelessProvider, nic.getLogicalGuid(), true, this, 200, 10, 600000);
                     
                     //return notice that we are waiting for the user to turn on the airport.
                     return new EnableAirportRequest();
                  }
               }
               
               log.debug("Current ssid: " + currentAssociation.getSsid());
               
               if (currentAssociation.isAssociatedTo(getSsid()))
               {
                  // Being on the desired SSID on the first pass is not counted as success. The
                  // association is forced off and rebuilt with this block's settings. Only on a
                  // later pass, after cls_FirstConnect has been cleared at the connect step, does
                  // the same check end the block.
                  if (!cls_FirstConnect) //if we were associated on fist call, then don't consider as done!  we were not associated so it's a problem.
                  {
                     //should we check to see if our IP address is still the same or not?
                     log.warn("Association to " + currentAssociation.getSsid() + " succeeded.");
                     
                     //Check for DE-447
                     
                     //We are attached to the ssid, but now we will
                     //verify whether we need to do the Leopard.DE-447 work arround.
                     //The problem is that Leopard thinks that we are associated with WPA
                     //when in reality we are WPA2.  If we are connect to a WPA Enterprise
                     //OR 802.1X SSID, or the OS is forcing WPA, we need to call connect
                     //again using the correct config.  We might have to do this.
                     //Note that once this issue occurs the user would have to manually 
                     //disconnect from the adapter and then reconnect.
                     //To test, fake out the call to WirelessUtil.isWpa2ModeForAdapterInfo()
                     //or change the security type of the network from WPA Enterprise or 802.1X to WPA
                     
                     try
                     {
                        log.debug("Will check for DE-447 issue.");
                        log.debug("OS sees WPA2: " + currentAssociation.isWpa2());
                        log.debug("OS is Configured For WPA: " + isConfiguredForWpaEnterprise());
                           
                        //Leopard DE-447 issue occurs only when we are attached to a WPA 802.1X ssid.
                        if (currentAssociation.isWpa2()
                              && isConfiguredForWpaEnterprise())
                        {
                           log.info("DE-447 issue seems to be happening.");
         
                           //we have already applied the workarround, there is a problem.
                           if (cls_DE447WorkAroundApplied)
                           {
                              log.error("There is still a discrepency (DE-447), but we already applied the work around.  Will continue normally.");
                           }
                           else
                           {
                              log.warn("There is a discrepency between the SSID's configuration and the security type the OS thinks it is connecting to.  This is a known issue in certian Leopard situations (DE-447).  We will attempt to work arround this issue.");
                              cls_DE447WorkAroundApplied  = true;
                              LeopardEapProfile profileByName = cls_EapManager.getProfileByName(getProfileName());
                              
                              //now reissue the call to connect with the wpa 802.1x ssid again.
                              //note that we dont make it "preferred".  
                              //This would be a "secondary" connection.
                              cls_WirelessProvider.connectToDot1xSsid(getSsid(), profileByName, nic.getLogicalGuid(), false);
                              
                              log.warn("Issued connect command again to work around Mac Leopard issue DE-447");
                           }
                        }
                        else
                        {
                           log.debug("Mac Leopard DE-447 is not occuring.");
                        }
                     }
                     catch(Exception e)
                     {
                        // A failure in the DE-447 check is logged and does not stop the block from
                        // completing.
                        e.printStackTrace();
                        log.error("ERROR OCCURRED while checking for Mac issue related to WPA2 vs WPA.",e);
                     }
                     
                     //mark this association as completed.
                     cls_SelectionHandler.setObject(DataType.VERIFIED_RECONNECT_COMPLETED, Boolean.TRUE);
                     
                     //notify provider that we are online
                     //this must happen after we set the boolean above to do the leopard check again.
                     try
                     {
                        log.debug("Will notify wireless provider that association has completed.");
                        cls_WirelessProvider.associationComplete();
                     }
                     catch(Exception ex)
                     {
                        log.error("Ignorable error occurred while notifying wireless provider that association completed.",ex);
                     }
                     
                     log.debug("LeopardReconnectBlock will return DoneRequest.");
                     return new DoneRequest("LeopardReconnectBlockD");
                  }
                  else
                  {
                     //force a disconnect
                     log.info("User was already associated to the ssid.  Will force a disconnect.");
                     // After the 200 ms pause, control falls through to the connect step, which
                     // now runs with cls_FirstConnect false.
                     cls_WirelessProvider.disconnect(nic.getLogicalGuid());
                     Thread.sleep(200);
                     //continue to allow this code to flow.
                  }
               }
               else
               {
                  //not attach to desired ssid...
                  //check if we are attached to some open ssid... if so, store as original...
                  //IF this is the first connect
                  
                  if (cls_FirstConnect && currentAssociation.isAssociated())
                  {
                     log.debug("Will set original association to '" + currentAssociation.getSsid() + "' and disconnect.");
                     
                     //I'm not sure we need to check time... this makes leopard units not work like XP units though...
                     
                     //in this case we are attached to a different open ssid.  Store in case conditions require reverting.
                     cls_SelectionHandler.setObject(DataType.ORIGINAL_SSID, currentAssociation.getSsid());   
                      
                     SnapshotUtil.captureSnapshot(cls_Persistence, cls_SelectionHandler, "before migration.");
                  }
                  else
                  {
                     //it's open, but this is NOT the first time through... 
                     //we should NOT store it over the original if it has been set at all.
                     //else we will overwrite the original
                     
                     //if it's secure, we definitely don't care about it,
                     //and if we have already associated, it doesn't matter
                     
                     //continue to let flow
                  }
               }
            }
            catch(Exception ex)
            {
               // The failure is logged without its exception. The flow still goes on to issue the
               // connect below.
               log.error("An error occurred while checking current association.");
            }

            //SHOULD REACH THIS CODE
            //
            //we are not yet verified as associated to the ssid.
            cls_FirstConnect = false;
            
            //We are now connecting to the ssid 
                        
            boolean psk = isPsk(); 
            
            // DESIRED_PSK is passed on unchecked and may be null.
            String pskValue = (String)cls_SelectionHandler.getObject(DataType.DESIRED_PSK);
            
            if (psk)
            {
               cls_WirelessProvider.connectToPskSsid(nic.getLogicalGuid(), getSsid(), pskValue);
               
               //Update to monitor for psk
               //PSK should take less time to associate.! perhaps 10-20 seconds...
               cls_SsidMonitor = new LeopardSsidMonitor(cls_WirelessProvider, nic.getLogicalGuid(), getSsid(), this, 200, 50, 20000);
            }
            else
            {
               LeopardEapProfile profileByName = cls_EapManager.getProfileByName(getProfileName());
               //this method makes the wpa-2 brodcast ssid preferred
               cls_WirelessProvider.connectToDot1xSsid(getSsid(), profileByName, nic.getLogicalGuid());
               
               // Any 802.1X run from an earlier pass is stopped before a new one is started with
               // the current password and EAP config.
               cls_Eapcmd.stop8021x(nic.getLogicalGuid());
               //now start 8021x monitoring.
               if (profileByName != null)
                  cls_Eapcmd.start8021x(nic.getLogicalGuid(), getUserPassword(), profileByName.getEapConfig());
               
               //this is only really needed for non-psk networks.
               cls_WirelessDot1xMonitor = new LeopardWirelessDot1xMonitor(cls_WirelessProvider, nic.getLogicalGuid(), getSsid(), this, this, profileByName != null ? profileByName.getEapConfig() : null, getUserPassword(), cls_Eapcmd, getShowPreCredentials(), 0);
            }
            log.debug("Informing GUI that we are waiting for association.");
         }
         else
         {
            log.debug("Starting the wired authentication monitor.");
            //must start monitor.
            LeopardEapProfile profileByName = cls_EapManager.getProfileByName(getProfileName());
            //stop 8021x monitors if they are running.
            cls_Eapcmd.stop8021x(nic.getLogicalGuid());
            // This 200 ms gap separates stopping and restarting 802.1X on the wired path.
            try{Thread.sleep(200);}catch(Exception ex){}
            //now start 8021x monitoring.
            if (profileByName != null)
               cls_Eapcmd.start8021x(nic.getLogicalGuid(), getUserPassword(), profileByName.getEapConfig());
            cls_WiredAuthenticationMonitor = new LeopardAuthenticationMonitor("A", nic.getLogicalGuid(), 1000, 50, 45000, this, profileByName != null ? profileByName.getEapConfig() : null, getUserPassword(), cls_Eapcmd, getShowPreCredentials(), 0);
         }
         
         // From here the GUI waits; the outcome arrives through the monitor callbacks, not through
         // a return value.
         if (isWired())   
            return new LeopardConnectRequest("WiredWait", STATUS_TITLE, "", "/loading.gif", 1, true);
         else
            return new LeopardConnectRequest("WirelessWait", STATUS_TITLE, "Please wait while we associate to the wireless network '" + getSsid() + "'...", "/loading.gif", 1, !isPsk());
      }
   }

   /**
    * In revert mode the response is ignored and the revert path is re-run. Unrecognized response
    * types fall through to doProcess below.
    */
   public DispatchRequest addSelection(DispatchResponse response, boolean revert)
   {
      if (revert)
      {
         return doProcess(revert);
      }
      else
      {
         log.info("Selection is: " + response);
         
         if (response instanceof SkipSelection)
         {
            log.info("User has selected to skip ssid association.");
            stopMonitors(true);
            return new DoneRequest("LeopardReconnectBlockE");
         }
         else if (response instanceof RetrySelection)
         {
            log.info("User has selected to retry association.");
            
            //must disconnect from the wireless ssid IF needed.
            try
            {
               NetworkInterface ni = getInterface();
               
               //Api DOES handle cases where the disconnect is not necessary.
               cls_WirelessProvider.disconnect(ni != null ? ni.getLogicalGuid() : "");
            }
            catch(Exception ex)
            {
               log.info("Error while retrying association.",ex);
            }

            return doProcess(revert);
         }
         else if (response instanceof CustomSelection)
         {
            CustomSelection selection = (CustomSelection)response;
            if (selection.getId() == 1200) //retry connect
            {
               return doProcess(revert);
            }
            else if (selection.getId() == 1201) //change credentials
            {
               log.debug("User selected to change credentials");
               
               BlockUtil.sendAsync(cls_AsyncHandler, new WaitRequest("Returning to Credentials", "", "/loading.gif"));
               
               stopMonitors(true);
               
               if (!isWired())
               {
                  //Used to disconnect from ssid... but now we are to leave the client associated.
                  //now handle migration.
                  //in this case it never gets disabled because this only occurs if the network item is NEVER.
                  
                  //Replace this code .. we are not connected.
                  //restore original ssid if it is set.
                  final String originalSsid = (String)cls_SelectionHandler.getObject(DataType.ORIGINAL_SSID);
                  // Unlike the revert path, a non-null original SSID is enough here; an empty
                  // string is still passed on.
                  if (originalSsid != null)
                  {
                     log.debug("Will thread off the reattachment to the original ssid " + originalSsid);
      
                     Util.runThread("ReattachToOpen", new Runnable(){
                        public void run()
                        {
                           NetworkInterface ni = getInterface();
                           cls_WirelessProvider.connectToOpenSsid(ni != null ? ni.getLogicalGuid() : "", originalSsid);
                        }});
                  }
               }
               
               // Monitors were already stopped above, and the flow restarts at the configure step.
               return new StartOverRequest("LeoaprdReconnectBlock", StartingPoint.CONFIGURE, false);
            }
            else
            {
               // An unknown custom id is logged and treated like a retry.
               log.error("Unknown selection: " + response + " -> " + selection.getId());
               
               //continue the flow
               return doProcess(revert);
            }
         }
         else
         {
            log.error("Unknown selection: " + response);
         }
      }
      
      //user choose to turn on the airport.
      //try to enable it again.
      return doProcess(revert);   
      //TODO we could check to verify that the wireless adapter is on if here.
      //TODO try to make the return type be a callback about the results of the action.
   }
   
   private boolean isLoginProfile() //added for leopard to support login scenario.
   {
      String profileName = (String)cls_SelectionHandler.getObject(DataType.DESIRED_SUPPLICANT_PROFILE_NAME);
      log.debug("Checking if profile name '" + profileName + "' is a login profile.");
      
      return LeopardEapProfile.isLoginProfile(profileName);
   }
   
   private boolean isWired() //TODO CLEAN THIS UP... instead of checking for the type of network interface we might want to check the same condition as when the network profile was chosen!
   {
      // Any interface type other than 2 is handled as wired. This throws if no interface is
      // selected.
      return getInterface().getInterfaceType() != 2;
   }
   
   private NetworkInterface getInterface()
   {
      return (NetworkInterface)cls_SelectionHandler.getObject(DataType.SELECTED_INTERFACE);
   }
   
   private NetworkItem getNetworkItem()
   {
      return (NetworkItem)cls_SelectionHandler.getObject(DataType.SELECTED_NETWORK_ITEM);
   }
   
   private Profile getProfile()
   {
      return (Profile)cls_SelectionHandler.getObject(DataType.SELECTED_PROFILE);
   }
   
   private String getProfileName()
   {
      return (String)cls_SelectionHandler.getObject(DataType.DESIRED_SUPPLICANT_PROFILE_NAME);
   }
   
   //TODO do we need to check whether this event should even matter???? otherwise it is gonna trigger...
   private String getSsid()
   {
      return (String)cls_SelectionHandler.getObject(DataType.DESIRED_SSID_NAME);
   }
   
   private String getUserPassword()
   {
      Credential credential = (Credential)cls_SelectionHandler.getObject(DataType.SELECTED_CREDENTIAL);
      // A missing credential yields an empty password.
      return credential != null ? credential.getPassword() : "";
   }

   ////////////////////////////////////////////
   ////////////////////////////////////////////
   ///// SSID Monitor handlers ////////////////
   ////////////////////////////////////////////
   ////////////////////////////////////////////

   public void associated(String ssid)
   {
      //if successful, then do the following:
      // 1.  stop the ssid monitor.
      // 2.  Inform GUI that ssid is connected! Wireless mode.  wired mode is NOT yet completed!
      // 3.  SPAWN SETUP strategy for the selected profile!
      
      boolean psk = isPsk();
      // For PSK, association completes the block. For 802.1X, only the status is updated, and
      // completion waits for authenticationSuccessful.
      String msg = "Association successful." + (psk ? "" : " Please wait for authentication to complete.");
      
      BlockUtil.sendAsync(cls_AsyncHandler, new LeopardConnectRequest("Associated", STATUS_TITLE, msg, "/loading.gif", -1, !isPsk()));

      
      if (psk)
      {
         //we are done!!!!
         stopMonitors(true);
         cls_SelectionHandler.setObject(DataType.VERIFIED_RECONNECT_COMPLETED, Boolean.TRUE);
         // The DoneRequest is pushed through processAsync because this runs as a monitor callback,
         // with no caller to return it to.
         cls_AsyncHandler.processAsync(new DoneRequest("LeopardReconnectBlockF"));
         
      }
      //else we are not done yet... we must await for the 802.1x authentication to succeed
   }
   
   /**
    * Monitors are not stopped here. Retry goes through addSelection and doProcess, which stops
    * them.
    */
   public void associationTimedout()
   {
      //if timed out...  stop the monitor and inform the gui. that we will retry on their behalf
      log.info("Association timed out.");
      
      String message = "We failed to associate to the wireless network '" + getSsid() + "' within the allotted time period.  This means the wireless network is not within range.  Please ensure you are physically within range of this wireless network.  <br><br>To try again, click the 'Retry' link below.";
      LeopardConnectRequest response = new LeopardConnectRequest("AssociationTimeout", "Association Timed Out", message, "/error.gif", 1, !isPsk());
      
      BlockUtil.sendAsync(cls_AsyncHandler, response);

   }
   
   private int cls_LastAssociationPercent = 0;
   
   public void associationPending(int associationPercent)
   {
      // This fires only when the percentage crosses 40 from below. cls_LastAssociationPercent is
      // never reset, so a new firing needs a value under 40 first. For example, 20 then 45 fires,
      // a following 60 does not, and 30 then 50 fires again.
      if (cls_LastAssociationPercent < 40 && associationPercent >= 40)
      {
         NetworkInterface ni = getInterface();
         
         if (isPsk())
         {
            //try to kick it off again....
            String pskValue = (String)cls_SelectionHandler.getObject(DataType.DESIRED_PSK);
            cls_WirelessProvider.connectToPskSsid(ni != null ? ni.getLogicalGuid() : "", getSsid(), pskValue);
         }
         else
         {
            //bounce the airport.
            log.info("Will bounce airport power state to try to help the association along.");
            cls_WirelessProvider.setPowerState(ni != null ? ni.getLogicalGuid() : "", false);
            try{Thread.sleep(1000);}catch(Exception ex){}
            cls_WirelessProvider.setPowerState(ni != null ? ni.getLogicalGuid() : "", true);
         }
      }
      
      cls_LastAssociationPercent = associationPercent;
   }
   
   //called when the relationship between the device and ssid changes. 
   public void airportStateChanged(boolean isAttached)
   {
      log.debug("Notified that airport state changed to " + isAttached);
      
      //this event only triggers the offline to online an onto offline states
      //FOR irp the event is triggered if the connection state changes (i.e. doProcess)
      DispatchRequest request = doProcess(false); //pass init or retry
      
      //if the new request is not an EnableAirportRequest, then continue flow.
      if (!(request instanceof EnableAirportRequest))
      {
         log.debug("Due to airport state change, will send request: " + request);
         cls_AsyncHandler.processAsync(request);
      }
   }
   
   //////////////////////////////////////////
   //////////////////////////////////////////
   //// PRIVATE METHODS /////////////////////
   //////////////////////////////////////////
   //////////////////////////////////////////
   
   private boolean isPsk()
   {
      Boolean isPsk = (Boolean)cls_SelectionHandler.getObject(DataType.DESIRED_SSID_IS_PSK);
      // Null or FALSE both give false.
      return isPsk != null && Boolean.TRUE.equals(isPsk);
   }
   
   private boolean isConfiguredForWpaEnterprise()
   {
      SecurityType securityType = (SecurityType)cls_SelectionHandler.getObject(DataType.DESIRED_SECURITY_TYPE);
      // A null security type gives false.
      return SecurityType.WPA_ENTERPRISE.equals(securityType);
   }
   
   private boolean isConfiguredForNonWep8021X()
   {
      SecurityType securityType = (SecurityType)cls_SelectionHandler.getObject(DataType.DESIRED_SECURITY_TYPE);
      // A null security type gives false.
      return securityType != null && securityType.Is8021X && !securityType.IsWep;
   }
   
   
   
   /**
    * Each non-null monitor is stopped. The fields are not cleared, so later calls stop the same
    * monitors again.
    */
   private void stopMonitors(boolean async)
   {
      log.debug("Will stop monitors...");
      
      if (cls_SsidMonitor != null)
         cls_SsidMonitor.stop(async);
      
      if (cls_WirelessDot1xMonitor != null)
         cls_WirelessDot1xMonitor.stop(async);
      
      if (cls_WiredAuthenticationMonitor != null)
         cls_WiredAuthenticationMonitor.stop(async);
      
      if (cls_AirportMonitor != null)
         cls_AirportMonitor.stop(async);
      
      log.debug("All monitors stopped.");
   }
   
   
   ////////////////////////////////////////////
   ////////////////////////////////////////////
   ////// 802.1X Authentication Handlers //////
   ////////////////////////////////////////////
   ////////////////////////////////////////////
   
   public void authenticationSuccessful()
   {
      // The completion flag is set for both wired and wireless before branching.
      BlockUtil.sendAsync(cls_AsyncHandler, new WaitRequest("Authentication Successful", "Your authentication to the network succeeded.", "/loading.gif"));
      cls_SelectionHandler.setObject(DataType.VERIFIED_RECONNECT_COMPLETED, Boolean.TRUE);
      //OK here we are done for wired.

      if (isWired())
      {
         cls_AsyncHandler.processAsync(new DoneRequest("LeopardReconnectBlockG"));  //make asynch incase we get called from the wireless case below.
      }
      else //wireless case...
      {
         log.info("AuthenticationSucceeded: Received notification that we are authenticated to the ssid.");
         
         //If we have not applied the work around and we are on a 802.1X SSID and on Leopard, then we will re-issue the connect call.
         //Why?  For some odd reason if we are connecting to a non-broadcast SSID (like in this case), entering our credentials
         //causes the SSID to broadcast, which again causes the scan list to be updated, which again causes the OS to associate to the
         //SSID implicitly, and since the OS does NOT give implicit association preference for our Preferred network setting, 
         //the OS goes and after associates (possibly) to a preferred network.  Since this call does not come until we have
         //been authenticated to the 802.1X SSID, we will issue a secondary connect request and whatever is left to authenticate on
         //will get authenticated and at this point the SSID is still preferred and not made so.
         if (!cls_De451WorkAroundApplied && isConfiguredForNonWep8021X() && OsConstants.isMacLeopard())
         {
            log.debug("AuthenticationSucceeded: Since we are on a 802.1X SSID, we will issue a secondary connect request.");
            
            //sending a connect request before this message returns causes problems...  We will put a sleep before doing anything to make sure we are good.
            try{Thread.sleep(500);}catch(Exception ex){}
            
            //prevent this from occuring again!
            cls_De451WorkAroundApplied = true;
            
            NetworkInterface ni = getInterface();
            LeopardEapProfile profileByName = cls_EapManager.getProfileByName(getProfileName());
            
            //Note that we do NOT make it the preffered network.  If we do, it might end up connecting again right away (if enough time has passed) letting a copy occur.
            cls_WirelessProvider.connectToDot1xSsid(getSsid(), profileByName, ni.getLogicalGuid(), false);
            
            log.debug("AuthenticationSucceeded: Secondary connect request sent.");
         }
         
         // This re-runs the block with initial=false, which first stops every monitor, including
         // the one that delivered this callback. If still associated, it takes the DoneRequest
         // path. Otherwise it starts a new connect attempt.
         DispatchRequest request = doProcess(false, false);
         if (!(request instanceof AssociateToSsidRequest))
         {
            log.debug("AuthenticationSucceeded: Will request that request '" + request + "' is processed asynchronously.");
            cls_AsyncHandler.processAsync(request);
         }
      }
   }
   
   /**
    * Monitors are left running. Both Retry and Change Credentials arrive through addSelection.
    */
   public void authenticationTimedout(int eapPropMode)
   {
      //inform gui that auth timed out of course, let them know that the credenditials might be invalid or they should click 'Retry' to try again
      Credential credential = (Credential)cls_SelectionHandler.getObject(DataType.SELECTED_CREDENTIAL);
      String message = "The authentication attempt failed to occur within the allotted time period.  Please verify that your user name '" + (credential != null ? credential.getUserName() : "") + "' and your password are correct.<br><br>To try again, click the 'Retry' link below.<br><br>To change your user name or password, click the 'Change Credentials' link below.";
      LeopardConnectRequest response = new LeopardConnectRequest("AuthenticationTimeout", "Authentication Timed Out", message, "/error.gif", 1, !isPsk());
      
      log.info("Authentication timed out.  Will originate connect request " + response.getInstanceId());
      BlockUtil.sendAsync(cls_AsyncHandler, response);
   }
   
   
   //If the network item migration is NEVER then we should not capture snapshot because we will use the changes!
   //If the network item migration is IF NECESSARY, then we will migrate if we see the SSID in the scan list.
   private boolean getMigrationBehavior()
   {
      NetworkItem networkItem = getNetworkItem();
      // For case 2, the scan list is consulted on every call. Since isTabEnabled calls this,
      // whether the block is enabled can change between calls. Values outside 0–2 are treated as
      // migrate.
      switch (networkItem.getMigrationBehavior())
      {
         case 0: //never migrate... so don't migrate
            return false;
         case 1: //always migrate... migrate
            return true;
         case 2: //migrate if required
            if (cls_WirelessProvider.ssidIsInScanList(getInterface().getName(), getSsid()))
               return true;
            
            return false;
         default:
            return true;
      }
   }
   
   public boolean isTabEnabled()
   {
      // Both a selected network item and a selected profile are required; either missing disables
      // the block.
      if ((getNetworkItem() == null) || (getProfile() == null))
         return false;
      else {
         if (getMigrationBehavior()) 
         {
            return true;
         }
         else 
         {
            return false;
         } 
      }
   }
   
   private boolean getShowPreCredentials()
   {
      Profile profile = getProfile();
      NetworkItem networkItem = getNetworkItem();
         
      // A profile value of -1 defers to the network item. Otherwise only 1 means show, so a
      // profile value of 0 gives false even if the network item says true.
      if (profile == null || profile.getShowPreCredentials() == -1)
      {
         if (networkItem != null)
         {
            return networkItem.getShowPreCredentials();
         }
         else
         {
            return false;
         }
      }
      else
      {
         return profile.getShowPreCredentials() == 1;   
      }
   }
}
