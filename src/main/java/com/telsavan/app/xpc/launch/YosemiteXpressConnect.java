/*
 * Runs the connection client on a Mac: it builds the OS provider, the settings buffers, the
 * ordered workflow chain and the form for each dispatch request the workflow raises.
 * createOsProvider is the only place that assigns the shared maccmd and macEapCmd fields.
 * createBuffers, populateWorkflow and getForm all pass those fields on, so they rely on
 * createOsProvider having run first, or they hand null to the objects they build. Every buffer,
 * block and form gets its command, file, wireless and network-setup access from the one provider
 * returned by getOsProvider.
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
import com.telsavan.assess.pojo.Settings.SettingId;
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
 * Extends XpressConnect and overrides the factory hooks for forms, buffers, workflow and OS
 * provider with Mac-specific objects.
 */
public class YosemiteXpressConnect extends XpressConnect {
	private static final Logger log = Logger.getLogger(YosemiteXpressConnect.class);
	/**
	 * Taken from the LionOsProvider, so the provider, buffers, forms, TLS and reconnect blocks all
	 * share one instance.
	 */
	private Maccmd maccmd;
	/**
	 * Built next to the provider from the same command handler, file utility and maccmd; only
	 * LionReconnectBlock uses it.
	 */
	private MacEapCmd macEapCmd;

	public YosemiteXpressConnect(String[] args, GuiShutdownListener guiShutdownListener) throws InvalidPersistenceException {
		// Passes the arguments, a /tmp directory and the shutdown listener to the superclass,
		// along with a Mac OS X platform string.
		super(args, new File("/tmp"), guiShutdownListener, "Macintosh; Intel Mac OS X 10_10");
	}
	
	/**
	 * Picks a form by testing the request against one class after another; the first matching
	 * branch wins. If one request class extends another, reordering the branches changes which
	 * form appears.
	 */
	@Override
	public XpcForm getForm(FormListener formLoadedListener, DispatchRequest request) {
		// Stays null when no branch matches, so callers can get a null form back.
		XpcPromptForm retForm = null;
		if (request instanceof NetworkRequest){
			retForm = new NetworkSelectionForm(formLoadedListener, (NetworkRequest)request, getPersistenceHelper());
		} else if (request instanceof ConfirmationRequest) {
			retForm = new ConfirmationForm(formLoadedListener, (ConfirmationRequest)request);
		} else if (request instanceof LeopardConnectRequest) {
			retForm = new LeopardAuthenticateForm(formLoadedListener, (LeopardConnectRequest)request);
		} else if (request instanceof NetworkItemRequest) {
			retForm = new NetworkItemSelectionForm(formLoadedListener, (NetworkItemRequest) request);
		} else if (request instanceof InterfaceRequest) {
			// The interface form lists network cards through the provider's NIC provider.
			retForm = new InterfaceSelectionForm(formLoadedListener, (InterfaceRequest) request, getOsProvider().getNicProvider());
		} else if (request instanceof NotifyConnectedRequest) {
			retForm = new ConnectedForm(formLoadedListener, (NotifyConnectedRequest)request);
		} else if (request instanceof KeychainRequest) {
			retForm = new MacKeychainForm(formLoadedListener, (KeychainRequest)request, getOsProvider().getApplicationProvider(), getSelectionHandler());
		} else if (request instanceof RepairSectionRequest) {
			// A repair request does not map to one fixed form: its list of incorrect settings
			// decides the form.
			RepairSectionRequest repairRequest = (RepairSectionRequest)request;
			// If the incorrect settings include the clock setting, only the date-fix form is
			// shown, for that one setting. For example, a list holding the clock setting and two
			// others still yields FixDateForm, and the other two are not shown in this form.
			Setting setting = SettingUtil.getSettingBySettingId(repairRequest.getIncorrectSettings(), SettingId.SYSTEM_CLOCK_BY_URL);
			if (setting != null){
				retForm = new FixDateForm(formLoadedListener, setting, getOsProvider().getCommandHandler());
			}else{
				// Used for any repair request whose incorrect settings do not contain the clock
				// setting.
				retForm = new ManualRepairForm(formLoadedListener, (RepairSectionRequest)request, getOsProvider());
			}
		} else if (request instanceof InstallNoticeRequest) {
			retForm = new InstallNoticeForm(formLoadedListener, (InstallNoticeRequest)request, getOsProvider(), 
				getOsProvider().getApplicationProvider(), getSelectionHandler());
		} else if (request instanceof SystemCredentialRequest) {
			// System credential requests are tested before general credential requests, so they
			// get the Mac system form when they are matched first.
			retForm = new MacSystemCredentialForm(formLoadedListener, (SystemCredentialRequest)request, maccmd, getSelectionHandler());
		} else if(request instanceof CredentialRequest) {
			// The credential prompt also receives maccmd, so it needs the provider to have been
			// created.
			retForm = new CredentialPromptForm(formLoadedListener, (CredentialRequest)request, getOsProvider(), getSelectionHandler(), maccmd);
		} else if(request instanceof EnableAirportRequest) {
			retForm = new MacEnableAirportForm(formLoadedListener, (EnableAirportRequest)request);
		} else if(request instanceof AssociateToSsidRequest) {
			retForm = new TigerAuthenticateForm(formLoadedListener, (AssociateToSsidRequest)request, getOsProvider());
		} else if(request instanceof LogoutRequest) {
			retForm = new LogoutForm(formLoadedListener, (LogoutRequest)request, maccmd);
		} else if(request instanceof RevertCompleteRequest) {
			retForm = new RevertCompleteForm(formLoadedListener, (RevertCompleteRequest)request);
		} else if(request instanceof LocationRequest) {
			// getNetworkSetup casts the provider's network setup reader, so this branch needs a
			// MacOsProvider.
			retForm = new LocationPromptForm(formLoadedListener, (LocationRequest)request, getNetworkSetup());
		} else if(request instanceof NotifyBeforeFixRequest) {
			retForm = new NotifyBeforeFixForm(formLoadedListener, (NotifyBeforeFixRequest)request, getSelectionHandler());
		} else {
			// Logging a fresh Exception records the stack trace at the point where no form was
			// found; the method still returns null.
			log.error("No handler for request: "+request, new Exception("No handler for request: "+request));
		}
		
		return retForm;
	}
	
	@Override
	protected Buffer[] createBuffers() {
		// One security object is built here and used only by the utility buffer.
		LeopardSecurity security = new LeopardSecurity(getOsProvider().getFileHandler(), getOsProvider().getCommandHandler(), maccmd);
		// Every buffer gets its handlers from the same provider. The two casts throw
		// ClassCastException unless the provider is a MacOsProvider whose network setup reader is
		// a SnowLeopardNetworkSetupReader.
		Buffer[] retBuf = new Buffer[] {
				new LeopardUtilityBuffer(getOsProvider().getFileHandler(), getOsProvider().getCommandHandler(), security, maccmd),
				new LionMobileConfigBuffer(getOsProvider().getFileHandler(), getOsProvider().getCommandHandler(), maccmd,
						new LionMobileConfigReader(getOsProvider().getCommandHandler(), getOsProvider().getFileHandler(), maccmd),
						getSelectionHandler(), getOsProvider().getWirelessProvider(), 
						(SnowLeopardNetworkSetupReader)((MacOsProvider)getOsProvider()).getNetworkSetupReader(),XpcUtil.isGuestMode()),
				new MacSystemBuffer(getOsProvider().getCommandHandler(), ((MacOsProvider)getOsProvider()).getNetworkSetupReader(),maccmd),
				new FileBuffer(getOsProvider().getFileHandler()),
				new ApplicationBuffer(getOsProvider().getApplicationProvider())
			};
		// The array order is the order in which the buffers are handed to the superclass.
		return retBuf;
	}
	
	@Override
	public void populateWorkflow(WorkflowChain chain) {
		// Blocks are appended in order, and the chain runs them in the order added: discovery,
		// location, profile and credentials first, then configuration, TLS, reconnect and
		// validation, then the connected step.
		log.info("Creating workflow for configuration.");
		chain.addBlock(new BootstrapBlock(getSelectionHandler(), getOsProvider(), getPersistenceHelper()));
		chain.addBlock(new FindNetworkBlock(getSelectionHandler(), getOsProvider(), getPersistenceHelper()));
		chain.addBlock(new FindNetworkItemBlock(getSelectionHandler()));
		chain.addBlock(new FindProfileBlock(getSelectionHandler(), getOsProvider().getNicProvider()));
		chain.addBlock(new LocationBlock(getSelectionHandler(), getOsProvider()));
		chain.addBlock(new PrepareProfileBlock(getSelectionHandler(), getOsProvider()));
		chain.addBlock(new CredentialBlock(getSelectionHandler(), getOsProvider()));
		// ElevationBlock is added twice, with false here and true after validation, so
		// configuration, TLS setup, reconnect and validation fall between the two.
		chain.addBlock(new ElevationBlock(getSelectionHandler(), false));
		// Configuration gets the buffer manager, which works with the buffers from createBuffers,
		// and a reference to the chain it belongs to.
		chain.addBlock(new ConfigureBlock(getSelectionHandler(), getBufferManager(), chain, getOsProvider(), getPersistenceHelper()));
		chain.addBlock(new TlsBlock(getSelectionHandler(), getOsProvider(), maccmd, getOsProvider().getCommandHandler(),chain));
		// Casts the wireless provider to the airport reader type; any other provider type throws
		// ClassCastException here. This block is the only user of macEapCmd.
		chain.addBlock(new LionReconnectBlock(getSelectionHandler(), (SnowLeopardAirportReader)getOsProvider().getWirelessProvider(), chain, getPersistenceHelper(), macEapCmd, maccmd));
		chain.addBlock(new ValidateBlock(getSelectionHandler(), getOsProvider(),chain));
	    chain.addBlock(new ElevationBlock(getSelectionHandler(),true));
		chain.addBlock(new ConnectedBlock(getSelectionHandler(), chain, getOsProvider()));
	}

	@Override
	protected OsProvider createOsProvider() {
		// One command handler and one file utility are shared by the provider and by MacEapCmd.
		CommandHandlerImpl commandHandle = new CommandHandlerImpl();
		FileUtil fileUtility = new FileUtil();
		LionOsProvider provider = new LionOsProvider(fileUtility, commandHandle);
		// maccmd must be assigned before MacEapCmd is built on the next line, because that
		// constructor takes it.
		maccmd = provider.getMaccmd();
		macEapCmd = new MacEapCmd(fileUtility, commandHandle, maccmd);
		
		// Returned as the general OsProvider; the casts elsewhere depend on its concrete Lion
		// type.
		return provider;
	}
	
	/**
	 * Returns the provider's network setup reader with the same two casts used in createBuffers,
	 * so it throws ClassCastException if either type does not match.
	 */
	public SnowLeopardNetworkSetupReader getNetworkSetup() {
		return (SnowLeopardNetworkSetupReader)((MacOsProvider)(this.getOsProvider())).getNetworkSetupReader();
	}
}
