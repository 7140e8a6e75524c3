/*
 * Sets up the El Capitan variant of the application. It builds a Lion-based OS provider, creates
 * the configuration buffers, lays out the ordered workflow blocks and maps each dispatch request
 * type to a prompt form. createOsProvider fills cls_Maccmd and cls_MacEapCmd, which createBuffers,
 * populateWorkflow and getForm later pass into buffers, blocks and forms, so it must run before
 * them or they receive null. Several calls cast the OS provider to MacOsProvider and its wireless
 * provider to SnowLeopardAirportReader, so they rely on it being the LionOsProvider built here.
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
 * Provides the application startup for El Capitan.
 */
public class ElCapitanXpressConnect extends XpressConnect
{
	/* log */
	private static final Logger log = Logger.getLogger(ElCapitanXpressConnect.class);
	
	/* data */
	private Maccmd			    cls_Maccmd;
	/**
	 * Built in createOsProvider from the same file and command handlers and the same Maccmd as the
	 * provider. Within this class only LionReconnectBlock uses it.
	 */
	private MacEapCmd 			cls_MacEapCmd;
	
	/**
	 * Constructs the xpressconnect application.
	 * @param params
	 * 		The startup params.
	 * @param listener
	 * 		Call back to handle application shutdown.
	 */
	public ElCapitanXpressConnect(String[] params, GuiShutdownListener listener) throws InvalidPersistenceException
	{
		// Passes the base class a fixed /tmp directory and a platform string naming Mac OS X
		// 10_11, along with the startup params and shutdown listener. Any
		// InvalidPersistenceException from that constructor passes straight to the caller.
		super(params, new File("/tmp"), listener, "Macintosh; Intel Mac OS X 10_11");
	}
	
	/**
	 * Gets the form used for the specified request.	
	 * @param listener
	 * 		The listener.
	 * @param request
	 * 		The request.
	 * @return
	 * 		The form.
	 */
	public XpcForm getForm(FormListener listener, DispatchRequest request)
	{
		// Only the first matching instanceof test in the chain below picks the form. If one
		// request type extends another, the subtype's test must stay above its parent's, as
		// SystemCredentialRequest sits above CredentialRequest. A repair-section request gets
		// FixDateForm whenever its incorrect settings include SYSTEM_CLOCK_BY_URL. Otherwise it
		// gets ManualRepairForm, so a clock problem takes priority over every other incorrect
		// setting in the same request.
		XpcPromptForm form = null;
		
		// network selection
		if(request instanceof NetworkRequest)
			form = new NetworkSelectionForm(listener, (NetworkRequest) request, getPersistenceHelper());
		
		// confirmation request
		else if(request instanceof ConfirmationRequest)
			form = new ConfirmationForm(listener, (ConfirmationRequest) request);
		
		// leopard connect
		else if(request instanceof LeopardConnectRequest)
			form = new LeopardAuthenticateForm(listener, (LeopardConnectRequest) request);
		
		// network item selection
		else if(request instanceof NetworkItemRequest)
			form = new NetworkItemSelectionForm(listener, (NetworkItemRequest) request);
		
		// interface selection
		else if(request instanceof InterfaceRequest)
			form = new InterfaceSelectionForm(listener, (InterfaceRequest) request, getOsProvider().getNicProvider());
		
		// notify connected request
		else if(request instanceof NotifyConnectedRequest)
			form = new ConnectedForm(listener, (NotifyConnectedRequest) request);
		
		// keychain request
		else if(request instanceof KeychainRequest)
			form = new MacKeychainForm(listener, (KeychainRequest) request, getOsProvider().getApplicationProvider(), getSelectionHandler());
			
		// repair section
		else if(request instanceof RepairSectionRequest)
		{
			// See if the date and time don't match
			Setting cpmClock = SettingUtil.getSettingBySettingId(((RepairSectionRequest) request).getIncorrectSettings(), Settings.SettingId.SYSTEM_CLOCK_BY_URL);
			
			// fix date
			if(cpmClock != null)
				form = new FixDateForm(listener, cpmClock, getOsProvider().getCommandHandler());
			
			// manual repair
			else
				form = new ManualRepairForm(listener, (RepairSectionRequest) request, getOsProvider());
		}
		
		// install notice
		else if(request instanceof InstallNoticeRequest)
			form = new InstallNoticeForm(listener, (InstallNoticeRequest) request, getOsProvider(), getOsProvider().getApplicationProvider(), getSelectionHandler());
		
		else if(request instanceof SystemCredentialRequest)
			form = new MacSystemCredentialForm(listener, (SystemCredentialRequest) request, cls_Maccmd, getSelectionHandler());
		
		// credential request
		else if(request instanceof CredentialRequest)
			form = new CredentialPromptForm(listener, (CredentialRequest) request, getOsProvider(), getSelectionHandler(), cls_Maccmd);
		
		// enable airport
		else if(request instanceof EnableAirportRequest)
			form = new MacEnableAirportForm(listener, (EnableAirportRequest) request);
		
		// associate to ssid
		else if(request instanceof AssociateToSsidRequest)
			form = new TigerAuthenticateForm(listener, (AssociateToSsidRequest) request, getOsProvider());
		
		// logout request
		else if(request instanceof LogoutRequest)
			form = new LogoutForm(listener, (LogoutRequest) request, cls_Maccmd);
		
		// revert settings request
		else if(request instanceof RevertCompleteRequest)
			form = new RevertCompleteForm(listener, (RevertCompleteRequest) request);
		
		// location request
		else if(request instanceof LocationRequest)
			form = new LocationPromptForm(listener, (LocationRequest) request, getNetworkSetup());
		
		else if(request instanceof NotifyBeforeFixRequest)
			form = new NotifyBeforeFixForm(listener, (NotifyBeforeFixRequest) request, getSelectionHandler());
		
		// form not found
		else
			log.error("No handler for request: " + request, new Exception("No handler for request: " + request));
		
		// Stays null when no branch matched. That case is logged with a fresh Exception for its
		// stack trace, and callers must cope with a null form.
		return form;
	}
	
	
	/**
	 * Creates the buffers associated with this xpressconnect implementation.
	 * @return
	 * 		The buffers.
	 */
	protected Buffer[] createBuffers()
	{
		// Built from the provider's file and command handlers plus cls_Maccmd. Only the
		// LeopardUtilityBuffer below receives it.
		LeopardSecurity security = new LeopardSecurity(getOsProvider().getFileHandler(), getOsProvider().getCommandHandler(), cls_Maccmd);
		
		// Returns five buffers in a fixed order. The guest-mode flag is read once here, so the
		// mobile-config buffer keeps the value it had when the buffers were created. The
		// MacSystemBuffer line casts the OS provider to MacOsProvider to reach its network-setup
		// reader.
		return new Buffer[]{
			new LeopardUtilityBuffer(getOsProvider().getFileHandler(), getOsProvider().getCommandHandler(), security, cls_Maccmd),
			new LionMobileConfigBuffer(getOsProvider().getFileHandler(), getOsProvider().getCommandHandler(), cls_Maccmd,
					new LionMobileConfigReader(getOsProvider().getCommandHandler(), getOsProvider().getFileHandler(), cls_Maccmd), getSelectionHandler(),
							getOsProvider().getWirelessProvider(), getNetworkSetup(), XpcUtil.isGuestMode()),
			new MacSystemBuffer(getOsProvider().getCommandHandler(), ((MacOsProvider) getOsProvider()).getNetworkSetupReader(), cls_Maccmd),
			new FileBuffer(getOsProvider().getFileHandler()),
			new ApplicationBuffer(getOsProvider().getApplicationProvider())	
		};
	}
			
	/**
	 * Populates the workflow.
	 * @param chain
	 * 		The workflow chain.
	 */
	public void populateWorkflow(WorkflowChain chain)
	{
		// Blocks are appended in the order written, so moving a line changes the position of that
		// step in the chain.
		log.info("Creating workflow for configuration.");
		
		// find the profile and configure the interface if needed
		chain.addBlock(new BootstrapBlock(getSelectionHandler(), getOsProvider(), getPersistenceHelper()));
		// Built with the same selection handler, OS provider and persistence helper as the
		// bootstrap block.
		chain.addBlock(new FindNetworkBlock(getSelectionHandler(), getOsProvider(), getPersistenceHelper())); // mac
		// Needs only the selection handler.
		chain.addBlock(new FindNetworkItemBlock(getSelectionHandler())); // mac
		// Gets just the NIC provider rather than the whole OS provider.
		chain.addBlock(new FindProfileBlock(getSelectionHandler(), getOsProvider().getNicProvider()));
		// Added after the profile lookup and before profile preparation.
		chain.addBlock(new LocationBlock(getSelectionHandler(), getOsProvider()));
		// Precedes the credential block, so any credential step comes after profile preparation.
		chain.addBlock(new PrepareProfileBlock(getSelectionHandler(), getOsProvider()));
		// Comes before the first elevation block.
		chain.addBlock(new CredentialBlock(getSelectionHandler(), getOsProvider()));
		// The first of two ElevationBlock instances, constructed with false. The second, after
		// validation, is constructed with true.
		chain.addBlock(new ElevationBlock(getSelectionHandler(), false));

		// configure
		chain.addBlock(new ConfigureBlock(getSelectionHandler(), getBufferManager(), chain, getOsProvider(), getPersistenceHelper()));
		// Like ConfigureBlock, ValidateBlock, LionReconnectBlock and ConnectedBlock, it receives
		// the chain it is being added to. TlsBlock also gets both cls_Maccmd and the provider's
		// command handler.
		chain.addBlock(new TlsBlock(getSelectionHandler(), getOsProvider(), cls_Maccmd, getOsProvider().getCommandHandler(), chain));
				
		// reconnect
		chain.addBlock(new LionReconnectBlock(getSelectionHandler(), ((SnowLeopardAirportReader) getOsProvider().getWirelessProvider()), chain, getPersistenceHelper(), cls_MacEapCmd, cls_Maccmd));
		// Placed after the reconnect block, so validation follows the reconnect step.
		chain.addBlock(new ValidateBlock(getSelectionHandler(), getOsProvider(), chain));
		// The second elevation block, with true, placed after validation and just before the
		// connected block.
		chain.addBlock(new ElevationBlock(getSelectionHandler(), true));
		
		// if we are online, show the connected form
		chain.addBlock(new ConnectedBlock(getSelectionHandler(), chain, getOsProvider()));
	}

	/**
	 * Return the operating system provider for this OS.
	 * @return
	 * 		The OS Provider.
	 */
	protected OsProvider createOsProvider()
	{
		// One command handler and one file handler serve both the provider and the MacEapCmd built
		// below, so every OS helper here goes through the same pair.
		CommandHandlerImpl commandHandler = new CommandHandlerImpl();
		// Created here and handed to both the provider and MacEapCmd, alongside the command
		// handler above.
		FileUtil fileHandler = new FileUtil();
		
		// The returned provider is the object that other methods later cast to MacOsProvider and
		// whose wireless provider they cast to SnowLeopardAirportReader.
		LionOsProvider provider = new LionOsProvider(fileHandler, commandHandler);
		// Takes the provider's own Maccmd instead of making a new one, so buffers, blocks and
		// forms share the instance the provider holds.
		this.cls_Maccmd 			   = provider.getMaccmd();
		// Needs cls_Maccmd, so it must be built after the assignment above.
		this.cls_MacEapCmd 		   	   = new MacEapCmd(fileHandler, commandHandler, cls_Maccmd);
		
		// The caller receives the provider, while the two command helpers stay in this object's
		// fields for later use by buffers, blocks and forms.
		return provider;
	}
	
	/* Get the network setup provider. */
	public SnowLeopardNetworkSetupReader getNetworkSetup()
	{ return (SnowLeopardNetworkSetupReader) ((MacOsProvider) getOsProvider()).getNetworkSetupReader(); }

}
