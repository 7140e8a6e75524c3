/*
 * Builds the Leopard-specific parts of the XPC application on top of the XpressConnect base.
 * createOsProvider creates the Leopard OS provider and the Mac helper objects (command wrapper,
 * EAP command, preference and EAP binding plists, SSID and EAP profile managers) and stores them
 * in fields. createBuffers and populateWorkflow pass those fields into the buffers and workflow
 * blocks, and getForm chooses the form that shows each dispatch request. Every method that reads
 * these fields gets null for them if it runs before createOsProvider has set them.
 */
package com.telsavan.app.xpc.launch;

import com.telsavan.app.xpc.gui.form.ConfirmationForm;
import com.telsavan.app.xpc.gui.form.ConnectedForm;
import com.telsavan.app.xpc.gui.form.CredentialPromptForm;
import com.telsavan.app.xpc.gui.form.FixDateForm;
import com.telsavan.app.xpc.gui.form.InstallNoticeForm;
import com.telsavan.app.xpc.gui.form.InterfaceSelectionForm;
import com.telsavan.app.xpc.gui.form.LeopardAuthenticateForm;
import com.telsavan.app.xpc.gui.form.LogoutForm;
import com.telsavan.app.xpc.gui.form.MacEnableAirportForm;
import com.telsavan.app.xpc.gui.form.MacKeychainForm;
import com.telsavan.app.xpc.gui.form.MacSystemCredentialForm;
import com.telsavan.app.xpc.gui.form.ManualRepairForm;
import com.telsavan.app.xpc.gui.form.NetworkItemSelectionForm;
import com.telsavan.app.xpc.gui.form.NetworkSelectionForm;
import com.telsavan.app.xpc.gui.form.NotifyBeforeFixForm;
import com.telsavan.app.xpc.gui.form.RevertCompleteForm;
import com.telsavan.app.xpc.gui.form.TigerAuthenticateForm;
import com.telsavan.app.xpc.workflow.block.BootstrapBlock;
import com.telsavan.app.xpc.workflow.block.ConfigureBlock;
import com.telsavan.app.xpc.workflow.block.ConnectedBlock;
import com.telsavan.app.xpc.workflow.block.CredentialBlock;
import com.telsavan.app.xpc.workflow.block.ElevationBlock;
import com.telsavan.app.xpc.workflow.block.FindNetworkBlock;
import com.telsavan.app.xpc.workflow.block.FindNetworkItemBlock;
import com.telsavan.app.xpc.workflow.block.FindProfileBlock;
import com.telsavan.app.xpc.workflow.block.LeopardReconnectBlock;
import com.telsavan.app.xpc.workflow.block.PrepareProfileBlock;
import com.telsavan.app.xpc.workflow.block.TlsBlock;
import com.telsavan.app.xpc.workflow.block.ValidateBlock;
import com.telsavan.app.xpc.workflow.block.request.AssociateToSsidRequest;
import com.telsavan.app.xpc.workflow.block.request.CredentialRequest;
import com.telsavan.app.xpc.workflow.block.request.EnableAirportRequest;
import com.telsavan.app.xpc.workflow.block.request.InstallNoticeRequest;
import com.telsavan.app.xpc.workflow.block.request.InterfaceRequest;
import com.telsavan.app.xpc.workflow.block.request.KeychainRequest;
import com.telsavan.app.xpc.workflow.block.request.LeopardConnectRequest;
import com.telsavan.app.xpc.workflow.block.request.LogoutRequest;
import com.telsavan.app.xpc.workflow.block.request.NetworkItemRequest;
import com.telsavan.app.xpc.workflow.block.request.NetworkRequest;
import com.telsavan.app.xpc.workflow.block.request.NotifyBeforeFixRequest;
import com.telsavan.app.xpc.workflow.block.request.NotifyConnectedRequest;
import com.telsavan.app.xpc.workflow.block.request.RepairSectionRequest;
import com.telsavan.app.xpc.workflow.block.request.RevertCompleteRequest;
import com.telsavan.app.xpc.workflow.block.request.SystemCredentialRequest;
import com.telsavan.assess.buffer.Buffer;
import com.telsavan.assess.os.common.ApplicationBuffer;
import com.telsavan.assess.os.common.FileBuffer;
import com.telsavan.assess.os.mac.common.MacSystemBuffer;
import com.telsavan.assess.os.mac.leopard.LeopardSupplicantBuffer;
import com.telsavan.assess.os.mac.leopard.LeopardUtilityBuffer;
import com.telsavan.assess.os.mac.leopard.LeopardWirelessBuffer;
import com.telsavan.assess.pojo.Setting;
import com.telsavan.assess.pojo.Settings;
import com.telsavan.assess.util.SettingUtil;
import com.telsavan.common.command.CommandHandlerImpl;
import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.os.common.OsProvider;
import com.telsavan.common.os.mac.common.MacOsProvider;
import com.telsavan.common.os.mac.common.MacUtil;
import com.telsavan.common.os.mac.leopard.LeopardOsProvider;
import com.telsavan.common.os.mac.leopard.cmd.Maccmd;
import com.telsavan.common.os.mac.leopard.eapol.MacEapCmd;
import com.telsavan.common.os.mac.leopard.network.LeopardSsidManager;
import com.telsavan.common.os.mac.leopard.network.airport.LeopardAirportReader;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardEapBindingPlist;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardEapProfileManager;
import com.telsavan.common.os.mac.leopard.network.systemconfig.LeopardPreferencePlist;
import com.telsavan.common.os.mac.leopard.security.LeopardSecurity;
import com.telsavan.common.persistence.InvalidPersistenceException;
import com.telsavan.common.util.FileUtil;
import com.telsavan.common.util.GuiShutdownListener;
import com.telsavan.gui.component.XpcForm;
import com.telsavan.gui.template.XpcPromptForm;
import com.telsavan.gui.util.FormListener;
import com.telsavan.workflow.common.block.request.util.ConfirmationRequest;
import com.telsavan.workflow.common.util.WorkflowChain;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * This class provides the entry point for running the XPC application
 * within Mac OS X Leopard 10.5.x.
 *
 * It is responsible for creating all necessary cls_Maccmd, cls_MacEapCmd, preference objects (plists).
 * It also initialize the XPC workflow (Leopard specific).
 *
 */
public class LeopardXpressConnect extends XpressConnect {

   /**
    * Used by getForm to report unhandled requests and by populateWorkflow to log workflow
    * creation.
    */
   private static final Logger log = Logger.getLogger(LeopardXpressConnect.class);

   /**
    * Taken from the provider in createOsProvider. It is shared by LeopardSecurity, the utility and
    * system buffers, the TlsBlock, and the system-credential, credential and logout forms.
    */
   private Maccmd cls_Maccmd;
   /**
    * Built in createOsProvider. In this class its only consumer is the LeopardReconnectBlock.
    */
   private MacEapCmd cls_MacEapCmd;
   /**
    * Built with the machine's system ID. One instance is shared by the SSID manager and the EAP
    * profile manager.
    */
   private LeopardEapBindingPlist cls_EapBindingPlist;
   /**
    * Handed to both the LeopardSupplicantBuffer and the LeopardReconnectBlock, so both work
    * through the same profile manager.
    */
   private LeopardEapProfileManager cls_EapProfileManager;
   /**
    * Shared by the SSID manager and the EAP profile manager. Nothing else in this class reads it.
    */
   private LeopardPreferencePlist cls_Preferences;
   /**
    * Feeds the LeopardWirelessBuffer.
    */
   private LeopardSsidManager cls_SsidManager;

   /**
    * Only passes /tmp as the download directory and a Leopard user-agent string to the base. The
    * helper fields are not set here.
    */
   public LeopardXpressConnect(String[] args, GuiShutdownListener nl) throws InvalidPersistenceException
   {
       // use /tmp as the download dir
       super(args, new File("/tmp"), nl, "Macintosh; Intel Mac OS X 10_5");  // user agent for leopard
   }


   /**
    * Returns the correct form for the passed in request.
    */
   public XpcForm getForm(final FormListener nl, final DispatchRequest request) {
      // Stays null when no branch matches, so the caller receives null for an unknown request
      // type.
      XpcPromptForm form = null;

      // Checks run top to bottom and the first match wins. A request that is an instance of more
      // than one listed type gets the form of the earliest check.
      if (request instanceof NetworkRequest) {
         form = new NetworkSelectionForm(nl, (NetworkRequest)request, getPersistenceHelper());
      }
      else if (request instanceof ConfirmationRequest) {
         form = new ConfirmationForm(nl, (ConfirmationRequest) request);
      }
      else if (request instanceof LeopardConnectRequest) {
         form = new LeopardAuthenticateForm(nl,(LeopardConnectRequest) request);
      }
      else if (request instanceof NetworkItemRequest) {
         form = new NetworkItemSelectionForm(nl, (NetworkItemRequest)request);
      }
      else if (request instanceof InterfaceRequest) {
         form = new InterfaceSelectionForm(nl, (InterfaceRequest)request, getOsProvider().getNicProvider());
      }
      else if (request instanceof NotifyConnectedRequest) {
         form = new ConnectedForm(nl, (NotifyConnectedRequest)request);
      }
      else if (request instanceof KeychainRequest) {
         form = new MacKeychainForm(nl, (KeychainRequest)request, getOsProvider().getApplicationProvider(), getSelectionHandler());
      }
      else if (request instanceof RepairSectionRequest ) {
         // Picks the form from the incorrect settings. If the system-clock-by-URL setting is among
         // them, FixDateForm is shown, even when other settings are also wrong. Otherwise the
         // request goes to ManualRepairForm.
         Setting date = SettingUtil.getSettingBySettingId(((RepairSectionRequest)request).getIncorrectSettings(), Settings.SettingId.SYSTEM_CLOCK_BY_URL);
         if (date != null) {
            form = new FixDateForm(nl,date, getOsProvider().getCommandHandler());
         }
         else {
            form = new ManualRepairForm(nl, (RepairSectionRequest)request, getOsProvider());
         }
      }
      else if (request instanceof InstallNoticeRequest) {
         form = new InstallNoticeForm(nl, (InstallNoticeRequest)request, getOsProvider(), getOsProvider().getApplicationProvider(), getSelectionHandler());
      }
      else if (request instanceof SystemCredentialRequest) {
         // go straight to the System Credentials form
         form = new MacSystemCredentialForm(nl, (SystemCredentialRequest)request, cls_Maccmd, getSelectionHandler());
      }
      else if (request instanceof CredentialRequest) {
          // The credential prompt receives the OS provider, the selection handler and cls_Maccmd.
          form = new CredentialPromptForm(nl, (CredentialRequest)request, getOsProvider(),getSelectionHandler(), cls_Maccmd);
      }
      else if (request instanceof EnableAirportRequest) {
         form = new MacEnableAirportForm(nl, (EnableAirportRequest)request);
      }
      else if (request instanceof AssociateToSsidRequest) {
         // Association requests are shown with TigerAuthenticateForm, given the OS provider.
         form = new TigerAuthenticateForm(nl, (AssociateToSsidRequest)request, getOsProvider());
      }
      else if (request instanceof LogoutRequest) {
         form = new LogoutForm(nl, (LogoutRequest)request,cls_Maccmd);
      }
      else if (request instanceof RevertCompleteRequest) {
         form = new RevertCompleteForm(nl, (RevertCompleteRequest)request);
      }
      else if (request instanceof NotifyBeforeFixRequest) {
         form = new NotifyBeforeFixForm(nl, (NotifyBeforeFixRequest)request, getSelectionHandler());
      }
      else {
         // The new Exception is logged only to record a stack trace of where the unmatched request
         // came from. Nothing is thrown, and the method returns null.
         String error = "No handler for request: "+request;
         log.error(error, new Exception(error));
      }

      return form;
   }

   /**
    * Returns an array of buffers that this os supports.
    * @return Buffer[] - array of the buffers.
    */
   protected Buffer[] createBuffers() {
      // One LeopardSecurity is built from the provider's file and command handlers plus
      // cls_Maccmd. It is passed only to the utility buffer.
      LeopardSecurity ls = new LeopardSecurity(getOsProvider().getFileHandler(), getOsProvider().getCommandHandler(), cls_Maccmd);

      // Six buffers are returned. The MacSystemBuffer entry casts the OS provider to MacOsProvider
      // to reach its network setup reader, so a provider of any other type would throw
      // ClassCastException here.
      return new Buffer[] {
            new LeopardUtilityBuffer(getOsProvider().getFileHandler(), getOsProvider().getCommandHandler(),ls, cls_Maccmd),
            new LeopardSupplicantBuffer(getOsProvider().getFileHandler(), getOsProvider().getCommandHandler(), cls_EapProfileManager),
            new LeopardWirelessBuffer(cls_SsidManager,getOsProvider().getWirelessProvider()),
            new MacSystemBuffer(getOsProvider().getCommandHandler(), ((MacOsProvider)getOsProvider()).getNetworkSetupReader(), cls_Maccmd),
            new FileBuffer(getOsProvider().getFileHandler()),
            new ApplicationBuffer(getOsProvider().getApplicationProvider())
         };
   }


   /**
    * Adds the Leopard configuration workflow blocks to the chain.
    */
   public void populateWorkflow(final WorkflowChain c) {
      // Blocks are added in order. ElevationBlock appears twice: with false after the credential
      // block, and with true after validation. TlsBlock, ConfigureBlock, LeopardReconnectBlock,
      // ValidateBlock and ConnectedBlock also receive the chain itself.
      log.info("Creating workflow for configuration.");
      c.addBlock(new BootstrapBlock(getSelectionHandler(), getOsProvider(), getPersistenceHelper()));
      c.addBlock(new FindNetworkBlock(getSelectionHandler(), getOsProvider(), getPersistenceHelper()));
      c.addBlock(new FindNetworkItemBlock(getSelectionHandler()));
      c.addBlock(new FindProfileBlock(getSelectionHandler(), getOsProvider().getNicProvider()));
      c.addBlock(new PrepareProfileBlock(getSelectionHandler(), getOsProvider()));
      c.addBlock(new CredentialBlock(getSelectionHandler(), getOsProvider()));
      // First elevation, flag false, placed between credential collection and the TLS block.
      c.addBlock(new ElevationBlock(getSelectionHandler(), false));
      // The TLS block gets cls_Maccmd and the command handler as well as the chain.
      c.addBlock(new TlsBlock(getSelectionHandler(), getOsProvider(), cls_Maccmd, getOsProvider().getCommandHandler(), c));
      // Configuration runs through the buffer manager and persistence helper, after TLS.
      c.addBlock(new ConfigureBlock(getSelectionHandler(), getBufferManager(), c, getOsProvider(), getPersistenceHelper()));
      // Casts the wireless provider to LeopardAirportReader, which throws ClassCastException for
      // any other provider. The block also takes cls_MacEapCmd and cls_EapProfileManager, so
      // createOsProvider must have set them.
      c.addBlock(new LeopardReconnectBlock(getSelectionHandler(), (LeopardAirportReader)getOsProvider().getWirelessProvider(), c, getPersistenceHelper(), cls_MacEapCmd, cls_EapProfileManager));
      // Connection validation is handled by the ValidateBlock.
      c.addBlock(new ValidateBlock(getSelectionHandler(), getOsProvider(), c));

      // For this OS, we will need to elevate privileges again before completing
      c.addBlock(new ElevationBlock(getSelectionHandler(), true));
      // Last block added to the chain.
      c.addBlock(new ConnectedBlock(getSelectionHandler(), c, getOsProvider()));
   }

   /**
    * Creates the Leopard OS provider and the Mac helper objects built on it.
    */
   protected OsProvider createOsProvider() {
       // create the command handler

      CommandHandlerImpl cmdHandler = new CommandHandlerImpl();
      // A single FileUtil and a single CommandHandlerImpl are shared by the provider and every
      // helper built below, so all of them use the same handlers.
      FileUtil fileUtil = new FileUtil();

      // create the leopard provider
      LeopardOsProvider provider = new LeopardOsProvider(fileUtil, cmdHandler);

      // initialize the objects we need
      this.cls_Maccmd = provider.getMaccmd();
      // cls_Maccmd is assigned first because MacEapCmd and the preference plist both take it.
      this.cls_MacEapCmd = new MacEapCmd(fileUtil, cmdHandler, cls_Maccmd);
      this.cls_Preferences = new LeopardPreferencePlist(fileUtil, cmdHandler, cls_Maccmd);

      // This starting value is never read: either the assignment inside the try succeeds or the
      // catch throws.
      String systemId = "";

      try {
          // Any exception while reading the system ID stops provider creation.
          systemId = MacUtil.getSystemId(cmdHandler);
      } catch (Exception e) {
          // The failure is rethrown as an unchecked RuntimeException with the original cause
          // attached, so createOsProvider never returns a partly set-up state.
          throw new RuntimeException("Unable to read system ID.", e);
      }

      // Built only after the system ID was read, since the binding plist takes it.
      this.cls_EapBindingPlist= new LeopardEapBindingPlist(fileUtil, cmdHandler, systemId);
      // Must follow the preference and binding plists, which it takes as arguments along with
      // cls_Maccmd.
      this.cls_SsidManager = new LeopardSsidManager(fileUtil, cmdHandler, cls_Maccmd, cls_Preferences, cls_EapBindingPlist);

      // Built from the same preference and binding plist instances as the SSID manager.
      this.cls_EapProfileManager = new LeopardEapProfileManager(fileUtil, cmdHandler, cls_Maccmd, cls_Preferences, cls_EapBindingPlist);


      // Only the provider is returned. The helper fields are set here as a side effect for
      // createBuffers, populateWorkflow and getForm.
      return provider;
   }
}
