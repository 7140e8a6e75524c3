/*
 * Sets up the Mac OS X 10_4 variant: it maps dispatch requests to forms, builds assessment buffers
 * tied to the en0 MAC address, and lays out a shorter workflow chain. Unlike the 10_6 variant it
 * keeps no helper fields, and where that variant passes its command helper, this one passes null
 * to CredentialPromptForm and MacSystemBuffer. Its workflow has no location, credential, elevation
 * or TLS blocks. createOsProvider only builds the provider from a new command handler and file
 * handler.
 */
package com.telsavan.app.xpc.launch;

import com.telsavan.app.xpc.gui.form.ConfirmationForm;
import com.telsavan.app.xpc.gui.form.ConnectedForm;
import com.telsavan.app.xpc.gui.form.CredentialPromptForm;
import com.telsavan.app.xpc.gui.form.FixDateForm;
import com.telsavan.app.xpc.gui.form.InstallNoticeForm;
import com.telsavan.app.xpc.gui.form.InterfaceSelectionForm;
import com.telsavan.app.xpc.gui.form.MacEnableAirportForm;
import com.telsavan.app.xpc.gui.form.ManualRepairForm;
import com.telsavan.app.xpc.gui.form.NetworkItemSelectionForm;
import com.telsavan.app.xpc.gui.form.NetworkSelectionForm;
import com.telsavan.app.xpc.gui.form.NotifyBeforeFixForm;
import com.telsavan.app.xpc.gui.form.RevertCompleteForm;
import com.telsavan.app.xpc.gui.form.TigerAuthenticateForm;
import com.telsavan.app.xpc.workflow.block.BootstrapBlock;
import com.telsavan.app.xpc.workflow.block.ConfigureBlock;
import com.telsavan.app.xpc.workflow.block.ConnectedBlock;
import com.telsavan.app.xpc.workflow.block.FindNetworkBlock;
import com.telsavan.app.xpc.workflow.block.FindNetworkItemBlock;
import com.telsavan.app.xpc.workflow.block.FindProfileBlock;
import com.telsavan.app.xpc.workflow.block.PrepareProfileBlock;
import com.telsavan.app.xpc.workflow.block.TigerReconnectBlock;
import com.telsavan.app.xpc.workflow.block.ValidateBlock;
import com.telsavan.app.xpc.workflow.block.request.AssociateToSsidRequest;
import com.telsavan.app.xpc.workflow.block.request.CredentialRequest;
import com.telsavan.app.xpc.workflow.block.request.EnableAirportRequest;
import com.telsavan.app.xpc.workflow.block.request.InstallNoticeRequest;
import com.telsavan.app.xpc.workflow.block.request.InterfaceRequest;
import com.telsavan.app.xpc.workflow.block.request.NetworkItemRequest;
import com.telsavan.app.xpc.workflow.block.request.NetworkRequest;
import com.telsavan.app.xpc.workflow.block.request.NotifyBeforeFixRequest;
import com.telsavan.app.xpc.workflow.block.request.NotifyConnectedRequest;
import com.telsavan.app.xpc.workflow.block.request.RepairSectionRequest;
import com.telsavan.app.xpc.workflow.block.request.RevertCompleteRequest;
import com.telsavan.assess.buffer.Buffer;
import com.telsavan.assess.os.common.ApplicationBuffer;
import com.telsavan.assess.os.common.FileBuffer;
import com.telsavan.assess.os.mac.common.MacPskBuffer;
import com.telsavan.assess.os.mac.common.MacSystemBuffer;
import com.telsavan.assess.os.mac.tiger.TigerSupplicantBuffer;
import com.telsavan.assess.pojo.Setting;
import com.telsavan.assess.pojo.Settings;
import com.telsavan.assess.util.SettingUtil;
import com.telsavan.common.command.CommandHandlerImpl;
import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.os.common.OsProvider;
import com.telsavan.common.os.mac.common.MacOsProvider;
import com.telsavan.common.os.mac.tiger.TigerOsProvider;
import com.telsavan.common.os.mac.tiger.network.airport.TigerAirportReader;
import com.telsavan.common.os.mac.tiger.network.networkconnect.NetworkConnectBuffer;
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

public class TigerXpressConnect extends XpressConnect {
	private static final Logger log = Logger
			.getLogger(TigerXpressConnect.class);

	public TigerXpressConnect(String[] args,
			GuiShutdownListener guiShutdownListener)
			throws InvalidPersistenceException {
		// Same /tmp directory as the 10_6 variant, with the platform string set to Mac OS X 10_4.
		super(args, new File("/tmp"), guiShutdownListener,
				"Macintosh; Intel Mac OS X 10_4");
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
		} else if (request instanceof InstallNoticeRequest) {
			form = new InstallNoticeForm(formListener,
					(InstallNoticeRequest) request, this.getOsProvider(), this
							.getOsProvider().getApplicationProvider(), this
							.getSelectionHandler());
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
		} else if (request instanceof RepairSectionRequest) {
			// The clock-by-URL setting decides which repair form is shown. If it is present among
			// the incorrect settings, the date-fixing form fixes just that setting; if it is
			// absent, the manual repair form gets the whole request.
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
		}  else if (request instanceof CredentialRequest) {
			// This variant has no command helper, so null fills the slot where the 10_6 variant
			// passes cls_Maccmd.
			form = new CredentialPromptForm(formListener,
					(CredentialRequest) request, this.getOsProvider(),
					this.getSelectionHandler(), null);
		} else if (request instanceof EnableAirportRequest) {
			form = new MacEnableAirportForm(formListener,
					(EnableAirportRequest) request);
		} else if (request instanceof AssociateToSsidRequest) {
			form = new TigerAuthenticateForm(formListener,
					(AssociateToSsidRequest) request, this.getOsProvider());
		} else if (request instanceof RevertCompleteRequest) {
			form = new RevertCompleteForm(formListener,
					(RevertCompleteRequest) request);
		} else if (request instanceof NotifyBeforeFixRequest) {
			form = new NotifyBeforeFixForm(formListener,
					(NotifyBeforeFixRequest) request, this.getSelectionHandler());
		} else {
			log.error("No handler for request: " + request);
		}
		return form;
	}
	@Override
	protected Buffer[] createBuffers() {
		// Reads en0's MAC address, removes the colons and lower-cases it, so 00:1A:2B:3C:4D:5E
		// becomes 001a2b3c4d5e. If getInterface returns null, the resulting NullPointerException
		// is caught with any other failure and rethrown as a RuntimeException, so buffer creation
		// stops.
		String macAddress = "";
		try {
			macAddress = this.getOsProvider().getNicProvider()
					.getInterface("en0").getMacAddress().replace(":", "")
					.toLowerCase();
		} catch (Exception e) {
			throw new RuntimeException("Unable to read eth0 mac address.",
					e);
		}
		// The normalized MAC address reaches only NetworkConnectBuffer, which is wrapped by
		// TigerSupplicantBuffer. MacSystemBuffer gets null as its third argument and needs the
		// provider to be a MacOsProvider, or the cast throws ClassCastException.
		return new Buffer[] {
				new MacPskBuffer(), 
				new TigerSupplicantBuffer(
						new NetworkConnectBuffer(this.getOsProvider().getFileHandler(), this
						.getOsProvider().getCommandHandler(), macAddress)),
				new MacSystemBuffer(this.getOsProvider().getCommandHandler(),
						((MacOsProvider) this.getOsProvider())
								.getNetworkSetupReader(), null),
				new FileBuffer(this.getOsProvider().getFileHandler()),
				new ApplicationBuffer(this.getOsProvider()
						.getApplicationProvider()) };
	}

	/**
	 * The order of addBlock calls is the order of the steps, going straight from profile
	 * preparation to configure with no location or elevation steps. ConfigureBlock, the reconnect
	 * block, ValidateBlock and ConnectedBlock receive the chain itself. The reconnect block casts
	 * the wireless provider to TigerAirportReader, so any other reader throws ClassCastException.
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

		// Prepare profile
		chain.addBlock(new PrepareProfileBlock(this.getSelectionHandler(), this
				.getOsProvider()));

		// Configure
		chain.addBlock(new ConfigureBlock(this.getSelectionHandler(),
				this.getBufferManager(), chain, this.getOsProvider(),
				this.getPersistenceHelper()));

		// Reconnect to re-establish authentication
		chain.addBlock(new TigerReconnectBlock(this.getSelectionHandler(), this
				.getOsProvider().getNicProvider(), (TigerAirportReader) this
				.getOsProvider().getWirelessProvider(), chain, this
				.getPersistenceHelper()));

		// Validate
		chain.addBlock(new ValidateBlock(this.getSelectionHandler(), this
				.getOsProvider(), chain));

		// Report results
		chain.addBlock(new ConnectedBlock(this.getSelectionHandler(), chain,
				this.getOsProvider()));
	}
	@Override
	protected OsProvider createOsProvider() {
		// Unlike the 10_6 variant, nothing is stored in fields; the handlers exist only inside the
		// returned provider.
		CommandHandlerImpl commandHandler = new CommandHandlerImpl();
		FileUtil fileHandler = new FileUtil();
		return new TigerOsProvider(fileHandler, commandHandler);
	}
}
