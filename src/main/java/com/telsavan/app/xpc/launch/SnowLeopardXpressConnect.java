/*
 * Sets up the Mac OS X 10_6 variant of the connection application. createOsProvider builds the OS
 * provider and the five cls_ helper fields. getForm maps each dispatch request to the form that
 * shows it, createBuffers supplies the assessment buffers, and populateWorkflow lays out the
 * ordered chain of workflow blocks. Forms, buffers and blocks all receive the same helper
 * instances: the command object, the EAP profile manager and the SSID manager. They therefore
 * share one set of objects for reading and changing the system's network configuration. Those
 * fields stay null until createOsProvider has run, so getForm, createBuffers and populateWorkflow
 * depend on it having run first.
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
import com.telsavan.app.xpc.workflow.block.BootstrapBlock;
import com.telsavan.app.xpc.workflow.block.ConfigureBlock;
import com.telsavan.app.xpc.workflow.block.ConnectedBlock;
import com.telsavan.app.xpc.workflow.block.CredentialBlock;
import com.telsavan.app.xpc.workflow.block.ElevationBlock;
import com.telsavan.app.xpc.workflow.block.FindNetworkBlock;
import com.telsavan.app.xpc.workflow.block.FindNetworkItemBlock;
import com.telsavan.app.xpc.workflow.block.FindProfileBlock;
import com.telsavan.app.xpc.workflow.block.LocationBlock;
import com.telsavan.app.xpc.workflow.block.PrepareProfileBlock;
import com.telsavan.app.xpc.workflow.block.SnowLeopardReconnectBlock;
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
import com.telsavan.common.os.mac.leopard.cmd.Maccmd;
import com.telsavan.common.os.mac.leopard.eapol.MacEapCmd;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardEapBindingPlist;
import com.telsavan.common.os.mac.leopard.security.LeopardSecurity;
import com.telsavan.common.os.mac.snowleopard.SnowLeopardOsProvider;
import com.telsavan.common.os.mac.snowleopard.network.SnowLeopardSsidManager;
import com.telsavan.common.os.mac.snowleopard.network.airport.SnowLeopardAirportReader;
import com.telsavan.common.os.mac.snowleopard.network.eap.SnowLeopardEapProfileManager;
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

public class SnowLeopardXpressConnect extends XpressConnect {
	private static final Logger log = Logger
			.getLogger(SnowLeopardXpressConnect.class);

	/**
	 * Command helper taken from the provider in createOsProvider. It is handed to forms, buffers
	 * and several other helpers, and it stays null until that method runs.
	 */
	private Maccmd cls_Maccmd;
	private MacEapCmd cls_MacEapCmd;
	/**
	 * Built from the system ID and shared by the EAP profile manager and the SSID manager, so both
	 * work against the same binding object.
	 */
	private LeopardEapBindingPlist cls_EapBindingPlist;
	private SnowLeopardEapProfileManager cls_EapProfileManager;
	private SnowLeopardSsidManager cls_SsidManager;

	public SnowLeopardXpressConnect(String[] args,
			GuiShutdownListener guiShutdownListener)
			throws InvalidPersistenceException {
		// Fixes the directory to /tmp and the platform string to Mac OS X 10_6; the Tiger variant
		// passes the same directory and differs only in the 10_4 string.
		super(args, new File("/tmp"), guiShutdownListener,
				"Macintosh; Intel Mac OS X 10_6");
	}

	@Override
	public XpcForm getForm(FormListener formListener, DispatchRequest request) {
		XpcPromptForm form = null;
		if (request instanceof NetworkRequest) {
			form = new NetworkSelectionForm(formListener,
					(NetworkRequest) request, this.getPersistenceHelper());
		} else if (request instanceof ConfirmationRequest) {
			form = new ConfirmationForm(formListener,
					(ConfirmationRequest) request);
		} else if (request instanceof LeopardConnectRequest) {
			form = new LeopardAuthenticateForm(formListener,
					(LeopardConnectRequest) request);
		} else if (request instanceof NetworkItemRequest) {
			form = new NetworkItemSelectionForm(formListener,
					(NetworkItemRequest) request);
		} else if (request instanceof InterfaceRequest) {
			form = new InterfaceSelectionForm(formListener,
					(InterfaceRequest) request, this.getOsProvider()
							.getNicProvider());
		} else if (request instanceof NotifyConnectedRequest) {
			form = new ConnectedForm(formListener,
					(NotifyConnectedRequest) request);
		} else if (request instanceof KeychainRequest) {
			form = new MacKeychainForm(formListener,
					(KeychainRequest) request, this.getOsProvider()
							.getApplicationProvider(),
					this.getSelectionHandler());
		} else if (request instanceof RepairSectionRequest) {
			// The clock-by-URL setting decides which repair form is shown. If it is among the
			// incorrect settings, the date-fixing form gets that one setting; otherwise, for
			// example when only non-clock settings are wrong, setting is null and the manual
			// repair form gets the whole request.
			Setting setting = SettingUtil.getSettingBySettingId(
					((RepairSectionRequest) request).getIncorrectSettings(),
					Settings.SettingId.SYSTEM_CLOCK_BY_URL);
			if (setting != null) {
				form = new FixDateForm(formListener, setting,
						this.getOsProvider().getCommandHandler());
			} else {
				form = new ManualRepairForm(formListener,
						(RepairSectionRequest) request, this.getOsProvider());
			}
		} else if (request instanceof InstallNoticeRequest) {
			form = new InstallNoticeForm(formListener,
					(InstallNoticeRequest) request, this.getOsProvider(), this
							.getOsProvider().getApplicationProvider(), this
							.getSelectionHandler());
		} else if (request instanceof SystemCredentialRequest) {
			// System-credential and logout forms get cls_Maccmd, so they rely on createOsProvider
			// having already filled it.
			form = new MacSystemCredentialForm(formListener,
					(SystemCredentialRequest) request, cls_Maccmd,
					this.getSelectionHandler());
		} else if (request instanceof CredentialRequest) {
			form = new CredentialPromptForm(formListener,
					(CredentialRequest) request, this.getOsProvider(),
					this.getSelectionHandler(), cls_Maccmd);
		} else if (request instanceof EnableAirportRequest) {
			form = new MacEnableAirportForm(formListener,
					(EnableAirportRequest) request);
		} else if (request instanceof AssociateToSsidRequest) {
			// Uses the same authenticate form that the Tiger variant maps to this request.
			form = new TigerAuthenticateForm(formListener,
					(AssociateToSsidRequest) request, this.getOsProvider());
		} else if (request instanceof LogoutRequest) {
			form = new LogoutForm(formListener, (LogoutRequest) request,
					cls_Maccmd);
		} else if (request instanceof RevertCompleteRequest) {
			form = new RevertCompleteForm(formListener,
					(RevertCompleteRequest) request);
		} else if (request instanceof LocationRequest) {
			// getNetworkSetup casts the provider's reader to the 10_6 type, which is what this
			// form is given.
			form = new LocationPromptForm(formListener,
					(LocationRequest) request, this.getNetworkSetup());
		} else if (request instanceof NotifyBeforeFixRequest) {
			form = new NotifyBeforeFixForm(formListener,
					(NotifyBeforeFixRequest) request, this.getSelectionHandler());
		} else {
			// A fresh Exception is passed only so the log entry carries the stack trace of this
			// call; form stays null.
			log.error("No handler for request: " + request, new Exception(
					"No handler for request: " + request));
		}
		return form;
	}

	@Override
	protected Buffer[] createBuffers() {
		// One LeopardSecurity object is built per call and given only to the utility buffer. The
		// supplicant and wireless buffers take cls_EapProfileManager and cls_SsidManager, so those
		// fields must already be set by createOsProvider.
		LeopardSecurity leopardSecurity = new LeopardSecurity(this
				.getOsProvider().getFileHandler(), this.getOsProvider()
				.getCommandHandler(), cls_Maccmd);
		return new Buffer[] {
				new LeopardUtilityBuffer(this.getOsProvider().getFileHandler(),
						this.getOsProvider().getCommandHandler(),
						leopardSecurity, cls_Maccmd),
				new LeopardSupplicantBuffer(this.getOsProvider()
						.getFileHandler(), this.getOsProvider()
						.getCommandHandler(), cls_EapProfileManager),
				new LeopardWirelessBuffer(cls_SsidManager, this.getOsProvider()
						.getWirelessProvider()),
				new MacSystemBuffer(this.getOsProvider().getCommandHandler(),
						((MacOsProvider) this.getOsProvider())
								.getNetworkSetupReader(), cls_Maccmd),
				new FileBuffer(this.getOsProvider().getFileHandler()),
				new ApplicationBuffer(this.getOsProvider()
						.getApplicationProvider()) };
	}

	/**
	 * The order of addBlock calls is the order of the steps. The location change comes before
	 * profile preparation and configuration, and the pair of ElevationBlocks (false, then true)
	 * brackets configure, TLS, reconnect and validate. ConfigureBlock, TlsBlock, the reconnect
	 * block, ValidateBlock and ConnectedBlock also receive the chain itself. The reconnect block
	 * casts the wireless provider to SnowLeopardAirportReader and would throw ClassCastException
	 * for any other reader.
	 */
	public void populateWorkflow(WorkflowChain chain) {
		log.info("Creating workflow for configuration.");

		// First block is the bootstrap block.
		chain.addBlock(new BootstrapBlock(this.getSelectionHandler(), this
				.getOsProvider(), this.getPersistenceHelper()));

		// Select network
		chain.addBlock(new FindNetworkBlock(this.getSelectionHandler(), this
				.getOsProvider(), this.getPersistenceHelper()));

		// If needed, select network item
		chain.addBlock(new FindNetworkItemBlock(this.getSelectionHandler()));

		// Find Configuration Profile
		chain.addBlock(new FindProfileBlock(this.getSelectionHandler(), this
				.getOsProvider().getNicProvider()));

		// Before we start actually altering anything on the system we're going
		// to change the location.
		chain.addBlock(new LocationBlock(this.getSelectionHandler(),
				this.getOsProvider()));

		// Prepare profile
		chain.addBlock(new PrepareProfileBlock(this.getSelectionHandler(), this
				.getOsProvider()));

		// Determine what kind of authentication this requires and get the
		// correct credential form.
		chain.addBlock(new CredentialBlock(this.getSelectionHandler(), this
				.getOsProvider()));

		// Need elevation from here out.
		chain.addBlock(new ElevationBlock(this.getSelectionHandler(), false));

		// Configure
		chain.addBlock(new ConfigureBlock(this.getSelectionHandler(),
				this.getBufferManager(), chain, this.getOsProvider(),
				this.getPersistenceHelper()));

		// For TLS networks, get the personal certificate
		chain.addBlock(new TlsBlock(this.getSelectionHandler(),
				this.getOsProvider(), cls_Maccmd, this.getOsProvider()
						.getCommandHandler(), chain));

		// Reconnect to re-establish authentication
		chain.addBlock(new SnowLeopardReconnectBlock(this
				.getSelectionHandler(), (SnowLeopardAirportReader) this
				.getOsProvider().getWirelessProvider(), chain, this
				.getPersistenceHelper(), cls_MacEapCmd, cls_EapProfileManager));

		// Validate
		chain.addBlock(new ValidateBlock(this.getSelectionHandler(), this
				.getOsProvider(), chain));

		// Don't need elevation anymore
		chain.addBlock(new ElevationBlock(this.getSelectionHandler(), true));

		// Report results
		chain.addBlock(new ConnectedBlock(this.getSelectionHandler(), chain,
				this.getOsProvider()));
	}

	@Override
	protected OsProvider createOsProvider() {
		// One command handler and one file handler are shared by the provider and every helper
		// built here. The fields are filled in dependency order: Maccmd, then MacEapCmd, then the
		// binding plist (needs the system ID), then the EAP profile manager (needs the plist and
		// reader), then the SSID manager (needs all of them).
		CommandHandlerImpl commandHandler = new CommandHandlerImpl();
		FileUtil fileHandler = new FileUtil();
		SnowLeopardOsProvider provider = new SnowLeopardOsProvider(fileHandler,
				commandHandler);
		cls_Maccmd = provider.getMaccmd();
		cls_MacEapCmd = new MacEapCmd(fileHandler, commandHandler, cls_Maccmd);
		// The initial value never reaches the plist, because any failure to read the ID is
		// rethrown unchecked and stops provider creation.
		String systemId = "";
		try {
			systemId = MacUtil.getSystemId(commandHandler);
		} catch (Exception e) {
			throw new RuntimeException("Unable to read system ID.", e);
		}
		// This reader is shared by the EAP profile manager and the SSID manager built below.
		SnowLeopardNetworkSetupReader reader = new SnowLeopardNetworkSetupReader(
				commandHandler, cls_Maccmd);
		cls_EapBindingPlist = new LeopardEapBindingPlist(fileHandler,
				commandHandler, systemId);
		cls_EapProfileManager = new SnowLeopardEapProfileManager(fileHandler,
				commandHandler, cls_Maccmd, cls_EapBindingPlist, reader);
		cls_SsidManager = new SnowLeopardSsidManager(fileHandler,
				commandHandler, cls_Maccmd, cls_EapBindingPlist, reader,
				cls_EapProfileManager);
		return provider;
	}
	
	/**
	 * Used by getForm for the location prompt. The double cast throws ClassCastException if the
	 * provider or its reader is not the Mac or 10_6 type.
	 */
	public SnowLeopardNetworkSetupReader getNetworkSetup() {
		return (SnowLeopardNetworkSetupReader)((MacOsProvider)this.getOsProvider()).getNetworkSetupReader();
	}
	
}
