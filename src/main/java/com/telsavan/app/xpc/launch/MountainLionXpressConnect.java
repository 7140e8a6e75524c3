/*
 * Sets up the Mac OS X 10.8 client on top of XpressConnect by supplying its OS provider, the
 * buffers used during configuration, the ordered workflow of blocks, and the form shown for each
 * dispatch request. createOsProvider builds a LionOsProvider and, as a side effect, fills the
 * maccmd and macEapCmd fields. Those fields are then handed to buffers, blocks and several forms,
 * so they hold null until createOsProvider has run. Several methods cast the provider and its
 * readers down to Mac-specific types, which only holds while createOsProvider keeps returning a
 * LionOsProvider.
 */
package com.telsavan.app.xpc.launch;

import com.telsavan.app.xpc.gui.form.ConfirmationForm;
import com.telsavan.app.xpc.gui.form.ConnectedForm;
import com.telsavan.app.xpc.gui.form.CredentialPromptForm;
import com.telsavan.app.xpc.gui.form.FixDateForm;
import com.telsavan.app.xpc.gui.form.InstallNoticeForm;
import com.telsavan.app.xpc.gui.form.InterfaceSelectionForm;
import com.telsavan.app.xpc.gui.form.LeopardAuthenticateForm;
import com.telsavan.app.xpc.gui.form.LocationPromptForm;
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
import com.telsavan.app.xpc.util.XpcUtil;
import com.telsavan.app.xpc.workflow.block.BootstrapBlock;
import com.telsavan.app.xpc.workflow.block.ConfigureBlock;
import com.telsavan.app.xpc.workflow.block.ConnectedBlock;
import com.telsavan.app.xpc.workflow.block.CredentialBlock;
import com.telsavan.app.xpc.workflow.block.ElevationBlock;
import com.telsavan.app.xpc.workflow.block.FindNetworkBlock;
import com.telsavan.app.xpc.workflow.block.FindNetworkItemBlock;
import com.telsavan.app.xpc.workflow.block.FindProfileBlock;
import com.telsavan.app.xpc.workflow.block.LionReconnectBlock;
import com.telsavan.app.xpc.workflow.block.LocationBlock;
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
import com.telsavan.app.xpc.workflow.block.request.LocationRequest;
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
import com.telsavan.assess.os.mac.leopard.LeopardUtilityBuffer;
import com.telsavan.assess.os.mac.lion.LionMobileConfigBuffer;
import com.telsavan.assess.pojo.Setting;
import com.telsavan.assess.pojo.Settings;
import com.telsavan.assess.util.SettingUtil;
import com.telsavan.common.command.CommandHandlerImpl;
import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.os.common.OsProvider;
import com.telsavan.common.os.mac.common.MacOsProvider;
import com.telsavan.common.os.mac.leopard.cmd.Maccmd;
import com.telsavan.common.os.mac.leopard.eapol.MacEapCmd;
import com.telsavan.common.os.mac.leopard.security.LeopardSecurity;
import com.telsavan.common.os.mac.lion.LionMobileConfigReader;
import com.telsavan.common.os.mac.lion.LionOsProvider;
import com.telsavan.common.os.mac.snowleopard.network.airport.SnowLeopardAirportReader;
import com.telsavan.common.os.mac.snowleopard.network.networksetup.SnowLeopardNetworkSetupReader;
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
 * Frontend logic for Mac OS X 10.8: maps requests to forms, creates the buffers and builds the workflow.
 */
public class MountainLionXpressConnect extends XpressConnect {
	/** Logger. */
	private static final Logger log = Logger.getLogger(MountainLionXpressConnect.class);
	
	/**
	 * Taken from the LionOsProvider in createOsProvider and shared by the security helper, three
	 * of the buffers, the TLS and reconnect blocks and the credential, system credential and
	 * logout forms.
	 */
	private Maccmd maccmd;
	/**
	 * Built in createOsProvider from the same file and command handlers as the provider; only
	 * LionReconnectBlock receives it.
	 */
	private MacEapCmd macEapCmd;
	
	/**
	 * Constructor.
	 *
	 * @param args An array of Strings containing the command-line arguments passed to the program.
	 * @param stopListener A listener class that will receive notifications when the program should be terminated.
	 * @throws com.telsavan.common.persistence.InvalidPersistenceException If the program is unable to load the
	 * persistence settings.
	 */
	public MountainLionXpressConnect(String[] args, GuiShutdownListener stopListener) 
			throws InvalidPersistenceException {
		// Passes /tmp as the directory and a fixed 10.8 platform string to the base class; the
		// provider and the two command fields are not created here.
		super(args, new File("/tmp"), stopListener, "Macintosh; Intel Mac OS X 10_8");
	}
	
	/*** Map each request type to the corresponding form. ***/
	@Override
	public XpcForm getForm(FormListener formListener, DispatchRequest dispatchRequest) {
		// Stays null when no branch below matches, so callers must expect a null form for an
		// unmapped request.
		XpcPromptForm form = null;
		
		// The first matching instanceof test wins, so if one request class extends another, the
		// subclass must be tested before its parent or the parent's form will be built instead.
		if(dispatchRequest instanceof NetworkRequest) {
			form = new NetworkSelectionForm(formListener, (NetworkRequest)dispatchRequest, getPersistenceHelper());
		} else if(dispatchRequest instanceof ConfirmationRequest) {
			form = new ConfirmationForm(formListener, (ConfirmationRequest)dispatchRequest);
		} else if(dispatchRequest instanceof LeopardConnectRequest) {
			form = new LeopardAuthenticateForm(formListener, (LeopardConnectRequest)dispatchRequest);
		} else if(dispatchRequest instanceof NetworkItemRequest) {
			form = new NetworkItemSelectionForm(formListener, (NetworkItemRequest)dispatchRequest);
		} else if(dispatchRequest instanceof InterfaceRequest) {
			form = new InterfaceSelectionForm(formListener, (InterfaceRequest)dispatchRequest, getOsProvider().getNicProvider());
		} else if(dispatchRequest instanceof NotifyConnectedRequest) {
			form = new ConnectedForm(formListener, (NotifyConnectedRequest)dispatchRequest);
		} else if(dispatchRequest instanceof KeychainRequest) {
			form = new MacKeychainForm(formListener, (KeychainRequest)dispatchRequest,
					getOsProvider().getApplicationProvider(), getSelectionHandler());
		} else if(dispatchRequest instanceof RepairSectionRequest) {
			// Looks for the clock-by-URL setting among the incorrect settings; if it is there the
			// date form is shown, even when other settings are also wrong, and only otherwise does
			// the manual repair form get the whole request.
			Setting dateSetting = SettingUtil.getSettingBySettingId(((RepairSectionRequest)dispatchRequest).getIncorrectSettings(), 
					Settings.SettingId.SYSTEM_CLOCK_BY_URL);
			
			if(dateSetting != null) {
				form = new FixDateForm(formListener, dateSetting, getOsProvider().getCommandHandler());
			} else {
				form = new ManualRepairForm(formListener, ((RepairSectionRequest)dispatchRequest), getOsProvider());
			}
		} else if(dispatchRequest instanceof InstallNoticeRequest) {
			form = new InstallNoticeForm(formListener, (InstallNoticeRequest)dispatchRequest,
					getOsProvider(), getOsProvider().getApplicationProvider(), getSelectionHandler());
		} else if(dispatchRequest instanceof SystemCredentialRequest) {
			// Receives maccmd directly, so this form, the credential prompt and the logout form
			// depend on createOsProvider having run first.
			form = new MacSystemCredentialForm(formListener, (SystemCredentialRequest)dispatchRequest, maccmd,
					getSelectionHandler());
		} else if(dispatchRequest instanceof CredentialRequest) {
			form = new CredentialPromptForm(formListener, (CredentialRequest)dispatchRequest, 
					getOsProvider(), getSelectionHandler(), maccmd);
		} else if(dispatchRequest instanceof EnableAirportRequest) {
			form = new MacEnableAirportForm(formListener, (EnableAirportRequest)dispatchRequest);
		} else if (dispatchRequest instanceof AssociateToSsidRequest) {
			// Association requests reuse the authenticate form, which gets the whole OS provider
			// rather than a single reader.
			form = new TigerAuthenticateForm(formListener, (AssociateToSsidRequest)dispatchRequest, getOsProvider());
		} else if(dispatchRequest instanceof LogoutRequest) {
			form = new LogoutForm(formListener, (LogoutRequest)dispatchRequest, maccmd);
		} else if (dispatchRequest instanceof RevertCompleteRequest) {
			form = new RevertCompleteForm(formListener, (RevertCompleteRequest)dispatchRequest);
		} else if (dispatchRequest instanceof LocationRequest) {
			// Uses getNetworkSetup, whose cast only holds for a Mac provider with a network setup
			// reader of the expected type.
			form = new LocationPromptForm(formListener, (LocationRequest)dispatchRequest, getNetworkSetup());
		} else if(dispatchRequest instanceof NotifyBeforeFixRequest) {
			form = new NotifyBeforeFixForm(formListener, (NotifyBeforeFixRequest)dispatchRequest, getSelectionHandler());
		} else {
			// A fresh exception is attached only so the log carries a stack trace of the caller;
			// nothing is thrown, and null is returned.
			log.error("No handler for request: " + dispatchRequest, 
					new Exception("No handler for request: " + dispatchRequest));
		}
		
		return form;
	}

	
	/**
	 * Builds five buffers over the shared file and command handlers; each call creates new
	 * instances, including a new security helper.
	 */
	@Override
	protected Buffer[] createBuffers() {
		// One security helper built from the provider's file and command handlers plus maccmd;
		// only the utility buffer receives it.
		LeopardSecurity security = new LeopardSecurity(getOsProvider().getFileHandler(), 
				getOsProvider().getCommandHandler(), this.maccmd);
		
		// The mobile config buffer gets the network setup reader cast to
		// SnowLeopardNetworkSetupReader while the system buffer gets it uncast; the guest mode
		// flag is read once, when the buffers are created.
		Buffer[] buffers = {
				new LeopardUtilityBuffer(
						getOsProvider().getFileHandler(), 
						getOsProvider().getCommandHandler(), 
						security,
						maccmd),
				new LionMobileConfigBuffer(
						getOsProvider().getFileHandler(), 
						getOsProvider().getCommandHandler(),
						maccmd,
						new LionMobileConfigReader(
								getOsProvider().getCommandHandler(), 
								getOsProvider().getFileHandler(),
								maccmd),
						getSelectionHandler(),
						getOsProvider().getWirelessProvider(),
						(SnowLeopardNetworkSetupReader)((MacOsProvider)getOsProvider()).getNetworkSetupReader(),
						XpcUtil.isGuestMode()
				),
				new MacSystemBuffer(
						getOsProvider().getCommandHandler(),
						((MacOsProvider)getOsProvider()).getNetworkSetupReader(),
						maccmd),
				new FileBuffer(getOsProvider().getFileHandler()),
				new ApplicationBuffer(getOsProvider().getApplicationProvider())
			};
		
		return buffers;
	}


	/**
	 * Adds the blocks in a fixed sequence; ConfigureBlock, TlsBlock, LionReconnectBlock,
	 * ValidateBlock and ConnectedBlock also receive the chain itself, and the persistence helper
	 * is shared by bootstrap, network discovery, configure and reconnect.
	 */
	public void populateWorkflow(WorkflowChain workflowChain) {
		log.info("Creating workflow for configuration.");
		
		workflowChain.addBlock(new BootstrapBlock(
				getSelectionHandler(), 
				getOsProvider(),
				getPersistenceHelper()));
		
		workflowChain.addBlock(new FindNetworkBlock(
				getSelectionHandler(), 
				getOsProvider(),
				getPersistenceHelper()));
		
		workflowChain.addBlock(new FindNetworkItemBlock(getSelectionHandler()));
		
		workflowChain.addBlock(new FindProfileBlock(getSelectionHandler(), getOsProvider().getNicProvider()));
		
		workflowChain.addBlock(new LocationBlock(getSelectionHandler(), getOsProvider()));
		workflowChain.addBlock(new PrepareProfileBlock(getSelectionHandler(), getOsProvider()));
		workflowChain.addBlock(new CredentialBlock(getSelectionHandler(), getOsProvider()));
		// The first elevation block, built with false, sits after credentials and before
		// configuration; the second, built with true, follows validation, so both flags appear
		// once in the chain.
		workflowChain.addBlock(new ElevationBlock(getSelectionHandler(), false));
		workflowChain.addBlock(new ConfigureBlock(
				getSelectionHandler(),
				getBufferManager(),
				workflowChain,
				getOsProvider(),
				getPersistenceHelper()));
		
		// The TLS block gets maccmd and the command handler separately, alongside the full
		// provider.
		workflowChain.addBlock(new TlsBlock(getSelectionHandler(), getOsProvider(), maccmd, 
				getOsProvider().getCommandHandler(), workflowChain));
		
		// Casts the wireless provider to SnowLeopardAirportReader, which throws ClassCastException
		// if the provider returns any other type; this is the only block given macEapCmd.
		workflowChain.addBlock(new LionReconnectBlock(getSelectionHandler(),
				(SnowLeopardAirportReader)getOsProvider().getWirelessProvider(), workflowChain, 
				getPersistenceHelper(), macEapCmd, maccmd));
		
		// Validation runs after reconnecting and before the second elevation block and the final
		// connected block.
		workflowChain.addBlock(new ValidateBlock(getSelectionHandler(), getOsProvider(), workflowChain));
		workflowChain.addBlock(new ElevationBlock(getSelectionHandler(), true));
		
		workflowChain.addBlock(new ConnectedBlock(getSelectionHandler(), workflowChain, getOsProvider()));
	}


	@Override
	protected OsProvider createOsProvider() {
		// One command handler and one file handler are shared by the provider and by macEapCmd, so
		// both issue commands through the same instances.
		CommandHandlerImpl commandHandler = new CommandHandlerImpl();
		FileUtil fileHandler = new FileUtil();
		// The LionOsProvider built here is the value returned, whatever the local variable is
		// named.
		LionOsProvider snowLeopardOsProvider = new LionOsProvider(fileHandler, commandHandler);
		
		// Side effect that the rest of the class depends on: until this line runs, maccmd and
		// macEapCmd are null for buffers, blocks and forms.
		this.maccmd = snowLeopardOsProvider.getMaccmd();
		// Built from maccmd just assigned above, so the two assignments must stay in this order.
		this.macEapCmd = new MacEapCmd(fileHandler, commandHandler, maccmd);
		
		return snowLeopardOsProvider;
	}
	
	/**
	 * The cast holds because createOsProvider always returns a LionOsProvider; any other
	 * provider would throw ClassCastException here and in createBuffers.
	 */
	public SnowLeopardNetworkSetupReader getNetworkSetup() {
		// Same lookup that createBuffers inlines for the mobile config buffer; the location prompt
		// form gets its reader through this method.
		return (SnowLeopardNetworkSetupReader)((MacOsProvider)getOsProvider()).getNetworkSetupReader();
	}
}
