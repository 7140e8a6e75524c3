/*
 * Gets a selected profile ready to run, in a fixed order. It records the SSID the wireless NIC is
 * joined to, fills default credentials from the network item with placeholders replaced, shows any
 * startup message, and opens a remote reporting session when the item allows hardware uploads. All
 * input and output goes through the shared selectionHandler: the interface, network item, network
 * and credential are read from it, and ORIGINAL_SSID, SELECTED_CREDENTIAL and
 * RUNTIME_REPORT_HANDLER are written to it. A startup message ends doProcess with a WaitRequest,
 * and the user's reply is handled in addSelection. Lookup failures for the SSID, host name, client
 * id and reporting are logged and then skipped, so they do not stop the block.
 */
package com.telsavan.app.xpc.workflow.block;

import com.telsavan.app.xpc.util.XpcConstants;
import com.telsavan.app.xpc.util.XpcUtil;
import com.telsavan.assess.pojo.Network;
import com.telsavan.assess.pojo.NetworkItem;
import com.telsavan.common.app.gui.GuiTab;
import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.DoneRequest;
import com.telsavan.common.dispatch.WaitRequest;
import com.telsavan.common.os.common.OsProvider;
import com.telsavan.common.os.common.WirelessAssociation;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.util.BanishedWords;
import com.telsavan.common.util.Credential;
import com.telsavan.common.util.Md5;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.common.util.Util;
import com.telsavan.gui.util.GuiConstants;
import com.telsavan.report.client.ReportHandler;
import com.telsavan.workflow.common.WorkflowConstants.DataType;
import com.telsavan.workflow.common.block.WorkflowBlock;
import com.telsavan.workflow.common.block.selection.ContinueSelection;

import java.net.InetAddress;
import java.util.UUID;

import org.apache.log4j.Logger;

public class PrepareProfileBlock implements WorkflowBlock
{
   private static final Logger log = Logger.getLogger(PrepareProfileBlock.class);
   private final SelectionHandler selectionHandler;
   private final OsProvider osProvider;


   public PrepareProfileBlock(SelectionHandler selectionHandler, OsProvider osProvider)
   {
      this.selectionHandler = selectionHandler;
      this.osProvider = osProvider;
   }

   @Override
   public DataType[] getPrerequisites()
   {
      return new DataType[] {DataType.SELECTED_PROFILE};
   }

   @Override
   public DataType[] getGuaranteedOutput()
   {
      // No output is guaranteed, because each value this block stores depends on the profile and
      // the machine.
      return new DataType[0];
   }

   @Override
   public GuiTab getWorkflowTab()
   {
      return XpcConstants.WELCOME;
   }

   @Override
   public boolean reset()
   {
      return false;
   }
   
   @Override
   public DispatchRequest doProcess(boolean revert)
   {
      if (revert)
      {
         log.info("PrepareProfileBlock will skip doProcess since we are reverting.");
         // Reverting returns a named DoneRequest instead of the shared INSTANCE, and none of the
         // steps below run.
         return new DoneRequest("PrepareProfileBlockRevert");
      }
      else
      {
         log.info("PrepareProfileBlock will run doProcess for non-revert.");
      }
      
      // Determine current association
      log.info("Will check NIC.");
      // The interface may be null. Both the wireless check and the MAC substitution below allow
      // for that.
      NetworkInterface nic = (NetworkInterface)selectionHandler.getObject(DataType.SELECTED_INTERFACE);
      // Interface type 2 denotes a wireless NIC
      if (nic != null && nic.getInterfaceType() == 2)
      {
         log.info("NIC is a wireless nic.  Will check current association.");
         // Any failure is logged and not rethrown. ORIGINAL_SSID is then left unset, the same as
         // when the NIC is not associated.
         try
         {
            WirelessAssociation currentAssociation = osProvider.getWirelessProvider().getCurrentAssociation(nic.getLogicalGuid());
            if (currentAssociation != null && currentAssociation.isAssociated())
            {
               log.debug("Original ssid is " + currentAssociation.getSsid());
               selectionHandler.setObject(DataType.ORIGINAL_SSID, currentAssociation.getSsid());
            }
         }
         catch (Exception e)
         {
            log.error("Unable to determine original ssid.", e);
         }
      }
      else
      {
         log.info("NIC is not a wireless nic.");
      }
      
      // Check if default credentials exist
      log.info("Will check default credentials.");
      NetworkItem item = (NetworkItem)selectionHandler.getObject(DataType.SELECTED_NETWORK_ITEM);
      // A credential that is already stored wins. Defaults only fill an empty slot, so a rerun
      // never overwrites what the user chose.
      if (selectionHandler.getObject(DataType.SELECTED_CREDENTIAL) != null)
      {
         log.info("Credentials have been previously selected.");
      }
      else
      {
         log.info("Credentials have not been previously selected.");
         // A non-empty user name or a non-empty password is enough to build a credential.
         if (item.getDefaultUserName().length() > 0 || item.getDefaultPassword().length() > 0)
         {
            log.debug("Default credentials exist.  Will populate.");

            String userName = item.getDefaultUserName();
            String password = item.getDefaultPassword();
            
            String macAddress = "";
            if (nic != null && nic.getMacAddress() != null)
               macAddress = nic.getMacAddress().toUpperCase().replace(":", "");

            String computerName = "";
            try
            {
               computerName = InetAddress.getLocalHost().getHostName();
               // 6 is the length of ".local", so "lab-mac.local" becomes "lab-mac". If the lookup
               // throws, the name stays empty.
               if (computerName.endsWith(".local"))
                  computerName = computerName.substring(0, computerName.length() - 6);
            }
            catch (Exception e)
            {
               log.error("Unable to determine host name.", e);
            }
            
            // Placeholders are replaced as literal text. For example, "user-${COMPUTER_NAME}"
            // becomes "user-lab-mac", and a template with no placeholders passes through
            // unchanged.
            userName = userName.replace("${MAC_ADDRESS}", macAddress);
            userName = userName.replace("${COMPUTER_NAME}", computerName);
            password = password.replace("${MAC_ADDRESS}", macAddress);
            password = password.replace("${COMPUTER_NAME}", computerName);

            if (password != null && password.length() > 0)
            {
               // The password is registered after substitution, so the value passed to
               // BanishedWords is the one actually placed in the credential.
               BanishedWords.add(password, "[password]");
            }
            
            log.debug("User name is '" + userName + "'");
            log.debug("Computer name is '" + computerName + "'");

            Credential credential = new Credential();
            credential.setUserName(userName);
            credential.setPassword(password);

            selectionHandler.setObject(DataType.SELECTED_CREDENTIAL, credential);
         }
      }

      // Check if startup message exists
      final NetworkItem startupItem = (NetworkItem)selectionHandler.getObject(DataType.SELECTED_NETWORK_ITEM);
      if (startupItem.getMessage().length() > 0)
      {
         log.info("NetworkItem contains a startup message.  Will show.");
         // The block stops here, and the reply returns through addSelection, where a
         // ContinueSelection ends the block.
         return new WaitRequest(
               "Network Information",       // title 
               GuiConstants.createMessage(startupItem.getMessage()),
               null,
               null,
               "Continue",
               new ContinueSelection(),
               "/info.gif");               // icon
      }
      else
      {
         log.info("NetworkItem does not contain a startup message.");
      }
      
      // Initialize reporting session
      log.info("Will check if remote uploading is enabled for hardware information.");
      if (startupItem.isRemoteUploadEnabledForHardwareInfo())
      {
         log.info("Remote uploading is enabled on the networkItem for hardware information.");
         try
         {
            Network network = (Network)selectionHandler.getObject(DataType.SELECTED_NETWORK);
            if (network != null && network.getServerAddress() != null && network.getServerAddress().length() > 0)
            {
               log.info("Network is configured to publish to '" + network.getServerAddress() + "'.");

               // The random GUID is only a fallback. It is replaced by the MD5 of the system id
               // unless getting or hashing that id throws.
               String clientId = "GUID_" + UUID.randomUUID().toString();
               try
               {
                  clientId = osProvider.getSystemId();
                  clientId = Md5.md5(clientId);
                  log.info("Will use client id '" + clientId + "' for reporting purposes. (CLIENT_ID=" + clientId + ")");
               }
               catch (Exception e)
               {
                  log.error("Unable to get client ID for reporting purposes.  Will use '" + clientId + "'.", e);
               }

               log.info("Client ID for reporting is " + clientId);

               // The user name comes from the stored credential, whether a default filled above or
               // one chosen earlier, and is empty when there is none.
               ReportHandler reportHandler = new ReportHandler(clientId, selectionHandler.getObject(DataType.SELECTED_CREDENTIAL) != null ? ((Credential)selectionHandler.getObject(DataType.SELECTED_CREDENTIAL)).getUserName() : "");
               reportHandler.setUrl(network.getServerAddress());
               // The handler is stored before startSession, so it stays available even if starting
               // the session throws.
               selectionHandler.setObject(DataType.RUNTIME_REPORT_HANDLER, reportHandler);
               ReportHandler.SendResponse response = reportHandler.startSession(osProvider, nic.getNicId(), item.isRemoteUploadEnabledForStateInfo(), network.getLicensee(), null, null, false, XpcUtil.getComputerName());
               log.info("Reporting response: " + response.getResult());
               log.info("Reporting content: " + response.getXml());
            }
            else
            {
               log.warn("Cannot upload reporting information since network is null or server address is blank.  Network: " + network);
            }
         }
         catch (Throwable t)
         {
            log.error("An error occurred while attempting to initialize the reporting session.", t);
         }
      }
      else
      {
         log.info("Remote uploading of hardware information is not enabled for NetworkItem.");
      }

      log.debug(Util.getShortName(getClass()) + " is done.");
      
      return DoneRequest.INSTANCE;
   }

   @Override
   public DispatchRequest addSelection(DispatchResponse selection, boolean revert)
   {
      // On a forward pass, a ContinueSelection from the message dialog ends the block. Any other
      // response, and any revert, reruns doProcess, which on revert returns at once.
      if (!revert)
      {
         log.debug("Received selection '" + selection + "'");
         if (selection instanceof ContinueSelection)
            return DoneRequest.INSTANCE;
      }
      
      return doProcess(revert);
   }
}
