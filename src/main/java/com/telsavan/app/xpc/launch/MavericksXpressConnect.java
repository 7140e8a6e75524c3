/*
 * Supplies the Mac launcher pieces the XpressConnect base works with: an OS provider, the prompt
 * form for each dispatch request, the configuration buffers and the ordered chain of workflow
 * blocks. createOsProvider builds a LionOsProvider around one CommandHandlerImpl and one FileUtil,
 * and stores its Maccmd and a new MacEapCmd in fields. getForm, createBuffers and populateWorkflow
 * read those fields and the provider, so they rely on createOsProvider having run first; until
 * then maccmd and macEapCmd are null. Several steps cast the provider to Mac types, which ties
 * every path to a Mac provider.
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
 * Mac launcher for Mavericks workstations.
 */
public class MavericksXpressConnect extends XpressConnect {
	private static final Logger log = Logger.getLogger(MavericksXpressConnect.class);
	
	/**
	 * Taken from the provider in createOsProvider. The same instance goes to the
	 * system-credential, credential and logout forms, the security, utility, config and system
	 * buffers, and the TLS and reconnect blocks.
	 */
	private Maccmd maccmd;
	/**
	 * Built in createOsProvider over the same command handler, file util and maccmd. Only the
	 * reconnect block in populateWorkflow uses it.
	 */
	private MacEapCmd macEapCmd;
    

	/**
	 * Calls super constructor and sets variables.
	 * @param args command line arguments
	 * @param shutdownListener listener for shutdown events
	 * @throws InvalidPersistenceException passed on from the super constructor
	 */
    public MavericksXpressConnect(String[] args, GuiShutdownListener shutdownListener) throws InvalidPersistenceException {
        // Passes /tmp as the directory argument and a fixed OS X 10_9 platform string. Neither Mac
        // command field is set here; both stay null until createOsProvider assigns them.
        super(args, new File("/tmp"), shutdownListener, "Macintosh; Intel Mac OS X 10_9");
    }

	/**
	 * Picks the prompt form by testing the request's runtime type in a fixed order of branches.
	 * The first matching branch wins, so if one listed request class extends another, moving a
	 * test changes which form appears. Every form gets the form listener and the request; some
	 * also get the provider, the selection handler or maccmd.
	 */
	@Override
    public XpcForm getForm(FormListener formListener, DispatchRequest request) {
		// Stays null when no branch matches, so the caller receives null for a request type not
		// listed.
		XpcPromptForm retForm = null;

        if (request instanceof NetworkRequest) {
			// This is the only form here that receives the persistence helper.
			retForm = new NetworkSelectionForm(formListener, (NetworkRequest) request, getPersistenceHelper());
			
		} else if (request instanceof ConfirmationRequest) {
			retForm = new ConfirmationForm(formListener, (ConfirmationRequest) request);
			
		} else if (request instanceof LeopardConnectRequest) {
			retForm = new LeopardAuthenticateForm(formListener, (LeopardConnectRequest) request);
			
		} else if (request instanceof NetworkItemRequest) {
			retForm = new NetworkItemSelectionForm(formListener, (NetworkItemRequest) request);
			
		} else if (request instanceof InterfaceRequest) {
			retForm = new InterfaceSelectionForm(formListener, (InterfaceRequest) request, getOsProvider().getNicProvider());
			
		} else if (request instanceof NotifyConnectedRequest) {
			retForm = new ConnectedForm(formListener, (NotifyConnectedRequest) request);
		} else if (request instanceof KeychainRequest) {
            retForm = new MacKeychainForm(formListener, (KeychainRequest) request, getOsProvider().getApplicationProvider(),
                                            getSelectionHandler());
        } else if (request instanceof RepairSectionRequest) {
            // Looks for the clock-by-URL setting among the request's incorrect settings. If it is
            // found, only the date form is shown, even when other settings are wrong too. For
            // example, incorrect settings {clock, file} yield FixDateForm, which gets just the
            // clock setting and the command handler, so the file setting is not passed to it.
            Setting clockSetting = SettingUtil.getSettingBySettingId(
                    ((RepairSectionRequest) request).getIncorrectSettings(),
                    Settings.SettingId.SYSTEM_CLOCK_BY_URL);
            if(clockSetting != null) {
                retForm = new FixDateForm(formListener, clockSetting, getOsProvider().getCommandHandler());
            } else {
                // Without a clock problem, the manual repair form gets the whole request and the
                // whole provider.
                retForm = new ManualRepairForm(formListener, (RepairSectionRequest) request, getOsProvider());
            }
        } else if (request instanceof InstallNoticeRequest) {
            retForm = new InstallNoticeForm(formListener, (InstallNoticeRequest) request, getOsProvider(),
                    getOsProvider().getApplicationProvider(), getSelectionHandler());
        } else if (request instanceof SystemCredentialRequest) {
            // Uses the maccmd field, which is still null if createOsProvider has not run.
            retForm = new MacSystemCredentialForm(formListener, (SystemCredentialRequest) request,
                                                            maccmd, getSelectionHandler());
        } else if (request instanceof CredentialRequest) {
            retForm = new CredentialPromptForm(formListener, (CredentialRequest) request, getOsProvider(),
                                        getSelectionHandler(), maccmd);
        } else if (request instanceof EnableAirportRequest) {
            retForm = new MacEnableAirportForm(formListener, (EnableAirportRequest) request);
		} else if (request instanceof AssociateToSsidRequest) {
			retForm = new TigerAuthenticateForm(formListener, (AssociateToSsidRequest) request, getOsProvider());
		} else if (request instanceof LogoutRequest) {
			retForm = new LogoutForm(formListener, (LogoutRequest) request, maccmd);
		} else if (request instanceof RevertCompleteRequest) {
            retForm = new RevertCompleteForm(formListener, (RevertCompleteRequest) request);
        } else if (request instanceof LocationRequest) {
            retForm = new LocationPromptForm(formListener, (LocationRequest) request, getNetworkSetup());
        } else if (request instanceof NotifyBeforeFixRequest) {
            retForm = new NotifyBeforeFixForm(formListener, (NotifyBeforeFixRequest) request, getSelectionHandler());
        } else {
			// The Exception is built only to put a stack trace into the log. It is not thrown, so
			// the method goes on to return null.
			log.error("No handler for request: " + request, new Exception("No handler for request: " + request));
		}

		return retForm;
	}

    /**
     * Builds five new buffers on each call, all over the current provider's file and command
     * handlers. One LeopardSecurity instance is created here and used only by the utility buffer.
     * Guest mode is read once, when the config buffer is built, so that buffer keeps the value
     * seen at this moment. The MacOsProvider cast throws ClassCastException for a non-Mac
     * provider.
     */
    @Override
    protected Buffer[] createBuffers() {
        LeopardSecurity leopardSecurity = new LeopardSecurity(getOsProvider().getFileHandler(), getOsProvider().getCommandHandler(), maccmd);
        return new Buffer[]{
                new LeopardUtilityBuffer(getOsProvider().getFileHandler(), getOsProvider().getCommandHandler(),
                        leopardSecurity, maccmd),
                new LionMobileConfigBuffer(getOsProvider().getFileHandler(), getOsProvider().getCommandHandler(), maccmd,
                        new LionMobileConfigReader(getOsProvider().getCommandHandler(), getOsProvider().getFileHandler(), maccmd),
                        getSelectionHandler(), getOsProvider().getWirelessProvider(), getNetworkSetup(),
                        XpcUtil.isGuestMode()),
                new MacSystemBuffer(getOsProvider().getCommandHandler(),
                        ((MacOsProvider) getOsProvider()).getNetworkSetupReader(), maccmd),
                new FileBuffer(getOsProvider().getFileHandler()),
                new ApplicationBuffer(getOsProvider().getApplicationProvider())};
    }

    /**
     * Appends blocks in the order they are added here: bootstrap, network, network item, profile,
     * location, profile preparation, credentials, elevation, configure, TLS, reconnect, validate,
     * a second elevation, then connected. Each call adds a further set of blocks to the given
     * chain.
     */
    public void populateWorkflow(WorkflowChain workflowChain) {
		log.info("Creating workflow for configuration.");
		workflowChain.addBlock(new BootstrapBlock(getSelectionHandler(), getOsProvider(), getPersistenceHelper()));
		workflowChain.addBlock(new FindNetworkBlock(getSelectionHandler(), getOsProvider(), getPersistenceHelper()));
		workflowChain.addBlock(new FindNetworkItemBlock(getSelectionHandler()));
		workflowChain.addBlock(new FindProfileBlock(getSelectionHandler(), getOsProvider().getNicProvider()));
        workflowChain.addBlock(new LocationBlock(getSelectionHandler(), getOsProvider()));
		workflowChain.addBlock(new PrepareProfileBlock(getSelectionHandler(), getOsProvider()));
        workflowChain.addBlock(new CredentialBlock(getSelectionHandler(), getOsProvider()));
        // ElevationBlock appears twice. This one, built with false, comes before configuration;
        // the one built with true comes after validation.
        workflowChain.addBlock(new ElevationBlock(getSelectionHandler(), false));
        // The configure, TLS, reconnect, validate and connected blocks each receive the chain they
        // are being added to.
        workflowChain.addBlock(new ConfigureBlock(getSelectionHandler(), getBufferManager(), workflowChain, getOsProvider(), getPersistenceHelper()));
        workflowChain.addBlock(new TlsBlock(getSelectionHandler(), getOsProvider(), maccmd, getOsProvider().getCommandHandler(), workflowChain));
		// Casts the wireless provider to SnowLeopardAirportReader. A provider of another type
		// throws ClassCastException while the chain is being built. This block also needs
		// macEapCmd and maccmd to be set already.
		workflowChain.addBlock(new LionReconnectBlock(getSelectionHandler(),
                (SnowLeopardAirportReader) getOsProvider().getWirelessProvider(), workflowChain, getPersistenceHelper(),
                macEapCmd, maccmd));
		workflowChain.addBlock(new ValidateBlock(getSelectionHandler(), getOsProvider(), workflowChain));
        workflowChain.addBlock(new ElevationBlock(getSelectionHandler(), true));
		workflowChain.addBlock(new ConnectedBlock(getSelectionHandler(), workflowChain, getOsProvider()));
	}

    /**
     * Creates one command handler and one file util and shares them between the provider and the
     * EAP command, so both run through the same CommandHandlerImpl. The Mac command fields are
     * assigned here as a side effect. Each call replaces them with instances tied to the newly
     * built provider, which the local holds as a LionOsProvider.
     */
    @Override
    protected OsProvider createOsProvider() {
        CommandHandlerImpl commandHandler = new CommandHandlerImpl();
        FileUtil fileUtil = new FileUtil();
        LionOsProvider snowLeopardOsProvider = new LionOsProvider(fileUtil, commandHandler);
        // maccmd has to be read from the provider before MacEapCmd is built, because the EAP
        // command takes it as a constructor argument.
        maccmd = snowLeopardOsProvider.getMaccmd();
        macEapCmd = new MacEapCmd(fileUtil, commandHandler, maccmd);
        return snowLeopardOsProvider;
    }

    /**
     * Casts twice. Valid only while createOsProvider returns a LionOsProvider. Any other
     * provider throws ClassCastException here and in every caller, including the location form and
     * the mobile config buffer.
     */
    public SnowLeopardNetworkSetupReader getNetworkSetup() {
        return (SnowLeopardNetworkSetupReader) ((MacOsProvider) getOsProvider()).getNetworkSetupReader();
    }
}
