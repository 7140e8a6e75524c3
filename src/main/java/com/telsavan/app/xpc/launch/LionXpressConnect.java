/*
 * Provides the Mac OS X Lion variant of the XpressConnect launcher by filling in the platform
 * hooks: it builds a LionOsProvider, the system buffers, the prompt form for each workflow request
 * and the ordered chain of workflow blocks. createOsProvider creates the shared command and file
 * handlers and sets the Maccmd and MacEapCmd fields. createBuffers, getForm and populateWorkflow
 * later pass those fields to buffers, forms and blocks. Several members cast the OS provider or
 * its readers to Mac and Snow Leopard types, so they depend on the LionOsProvider from
 * createOsProvider. getForm maps each DispatchRequest to one form by its runtime type and returns
 * null for types it does not know.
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
 * Handles the Mac OS X Lion specific parts of the install
 */
public class LionXpressConnect extends XpressConnect {

    /**
     * Logger for this class; getForm uses it to record requests that no form matches.
     */
    private static final Logger log = Logger
            .getLogger(LionXpressConnect.class);

    /**
     * Maccmd taken from the LionOsProvider; it is null until createOsProvider runs, and is then
     * handed to forms, buffers and blocks.
     */
    private Maccmd cls_Maccmd;

    /**
     * Built in createOsProvider from the same file and command handlers as the provider;
     * LionReconnectBlock is the only block that receives it.
     */
    private MacEapCmd cls_MacEapCmd;

    public LionXpressConnect(String[] parameters,
            GuiShutdownListener shutdownListener) throws InvalidPersistenceException {
        // Hands the parent a File for /tmp and a fixed Mac OS X 10_7 platform string;
        // InvalidPersistenceException comes from the parent constructor.
        super(parameters, new File("/tmp"), shutdownListener,
                "Macintosh; Intel Mac OS X 10_7");
    }

    /**
     * Chooses the form by testing the request's runtime type in a fixed order. The first matching
     * branch wins, so a request whose class extends a type tested later still gets the earlier
     * form. The result is null when no branch matches.
     */
    @Override
    public XpcForm getForm(FormListener formListener, DispatchRequest request) {
        XpcPromptForm pcmForm = null;

        if (request instanceof NetworkRequest) {
            pcmForm = new NetworkSelectionForm(formListener,
                    (NetworkRequest) request, getPersistenceHelper());
        } else if (request instanceof ConfirmationRequest) {
            pcmForm = new ConfirmationForm(formListener,
                    (ConfirmationRequest) request);
        } else if (request instanceof LeopardConnectRequest) {
            pcmForm = new LeopardAuthenticateForm(formListener,
                    (LeopardConnectRequest) request);
        } else if (request instanceof NetworkItemRequest) {
            pcmForm = new NetworkItemSelectionForm(formListener,
                    (NetworkItemRequest) request);
        } else if (request instanceof InterfaceRequest) {
            pcmForm = new InterfaceSelectionForm(formListener,
                    (InterfaceRequest) request, getOsProvider()
                            .getNicProvider());
        } else if (request instanceof NotifyConnectedRequest) {
            pcmForm = new ConnectedForm(formListener,
                    (NotifyConnectedRequest) request);
        } else if (request instanceof KeychainRequest) {
            pcmForm = new MacKeychainForm(formListener,
                    (KeychainRequest) request,
                    getOsProvider().getApplicationProvider(),
                    getSelectionHandler());
        } else if (request instanceof RepairSectionRequest) {
            // Looks for the clock setting only among the incorrect settings. If it is there, the
            // date-fixing form handles the request; otherwise the general manual repair form does.
            // Example: incorrect settings holding SYSTEM_CLOCK_BY_URL plus one other setting yield
            // a FixDateForm built from the clock setting alone.
            Setting clockSetting = SettingUtil.getSettingBySettingId(
                    ((RepairSectionRequest) request).getIncorrectSettings(),
                    Settings.SettingId.SYSTEM_CLOCK_BY_URL);

            if (clockSetting != null) {
                pcmForm = new FixDateForm(formListener, clockSetting,
                        getOsProvider().getCommandHandler());
            } else {
                pcmForm = new ManualRepairForm(formListener,
                        (RepairSectionRequest) request, getOsProvider());
            }
        } else if (request instanceof InstallNoticeRequest) {
            pcmForm = new InstallNoticeForm(formListener,
                    (InstallNoticeRequest) request, getOsProvider(),
                    getOsProvider().getApplicationProvider(),
                    getSelectionHandler());
        } else if (request instanceof SystemCredentialRequest) {
            // SystemCredentialRequest is tested before CredentialRequest. Both forms receive
            // cls_Maccmd, so createOsProvider must already have run.
            pcmForm = new MacSystemCredentialForm(formListener,
                    (SystemCredentialRequest) request, cls_Maccmd,
                    getSelectionHandler());
        } else if (request instanceof CredentialRequest) {
            pcmForm = new CredentialPromptForm(formListener,
                    (CredentialRequest) request, getOsProvider(),
                    getSelectionHandler(), cls_Maccmd);
        } else if (request instanceof EnableAirportRequest) {
            pcmForm = new MacEnableAirportForm(formListener,
                    (EnableAirportRequest) request);
        } else if (request instanceof AssociateToSsidRequest) {
            // An AssociateToSsidRequest is shown with TigerAuthenticateForm, which is given the
            // whole OS provider.
            pcmForm = new TigerAuthenticateForm(formListener,
                    (AssociateToSsidRequest) request, getOsProvider());
        } else if (request instanceof LogoutRequest) {
            pcmForm = new LogoutForm(formListener, (LogoutRequest) request,
                    cls_Maccmd);
        } else if (request instanceof RevertCompleteRequest) {
            pcmForm = new RevertCompleteForm(formListener,
                    (RevertCompleteRequest) request);
        } else if (request instanceof LocationRequest) {
            // getNetworkSetup casts the provider's network setup reader, so this branch relies on
            // the Lion provider.
            pcmForm = new LocationPromptForm(formListener,
                    (LocationRequest) request, getNetworkSetup());
        } else if (request instanceof NotifyBeforeFixRequest) {
            pcmForm = new NotifyBeforeFixForm(formListener,
                    (NotifyBeforeFixRequest) request, getSelectionHandler());
        } else {
            // Passing a new Exception puts a stack trace of this call in the log; pcmForm stays
            // null, and the caller receives that null.
            log.error("No handler for request: " + request, new Exception(
                    "No handler for request: " + request));
        }

        return pcmForm;
    }

    /**
     * Builds the buffers that read and write the Mac system state. This casts the OS provider to
     * MacOsProvider and its network setup reader to SnowLeopardNetworkSetupReader, so it depends
     * on createOsProvider returning a LionOsProvider. Anything else fails here with a
     * ClassCastException.
     */
    @Override
    protected Buffer[] createBuffers() {
        // A single LeopardSecurity is built here and is passed only into the LeopardUtilityBuffer.
        LeopardSecurity leopardSecurity = new LeopardSecurity(
                getOsProvider().getFileHandler(), getOsProvider()
                        .getCommandHandler(), cls_Maccmd);
        Buffer leopardUtilityBuffer = new LeopardUtilityBuffer(getOsProvider()
                .getFileHandler(), getOsProvider().getCommandHandler(),
                leopardSecurity, cls_Maccmd);
        // The mac uses a snow leopard provider for network information
        MacOsProvider osProvider = (MacOsProvider) getOsProvider();
        // The Lion buffer gets its own LionMobileConfigReader, built from the same command and
        // file handlers. It also receives the wireless provider, the cast network setup reader and
        // the guest-mode flag as read when the buffers are created.
        Buffer lionBuffer = new LionMobileConfigBuffer(getOsProvider()
                .getFileHandler(), getOsProvider().getCommandHandler(),
                cls_Maccmd,
                new LionMobileConfigReader(getOsProvider().getCommandHandler(),
                        getOsProvider().getFileHandler(), cls_Maccmd),
                getSelectionHandler(), osProvider.getWirelessProvider(),
                (SnowLeopardNetworkSetupReader) osProvider
                        .getNetworkSetupReader(), XpcUtil.isGuestMode());
        // MacSystemBuffer takes the same network setup reader, but without the Snow Leopard cast.
        Buffer macSystemBuffer = new MacSystemBuffer(getOsProvider()
                .getCommandHandler(), osProvider.getNetworkSetupReader(),
                cls_Maccmd);
        Buffer fileBuffer = new FileBuffer(getOsProvider().getFileHandler());

        Buffer appBuffer = new ApplicationBuffer(getOsProvider()
                .getApplicationProvider());

        // Returns five buffers in this fixed order, all built on the handlers of the one OS
        // provider.
        return new Buffer[] { leopardUtilityBuffer, lionBuffer,
                macSystemBuffer, fileBuffer, appBuffer };
    }

    /**
     * Calls addBlock in the order shown: bootstrap, then network, item and profile lookup,
     * location, profile preparation, credentials, elevation, configuration, TLS, reconnect,
     * validation, a second elevation and finally connected.
     */
    public void populateWorkflow(WorkflowChain workflow) {
        log.info("Creating workflow for configuration.");
        // Every block is given the same selection handler from the parent.
        workflow.addBlock(new BootstrapBlock(getSelectionHandler(),
                getOsProvider(), getPersistenceHelper()));
        workflow.addBlock(new FindNetworkBlock(getSelectionHandler(),
                getOsProvider(), getPersistenceHelper()));
        workflow.addBlock(new FindNetworkItemBlock(getSelectionHandler()));
        workflow.addBlock(new FindProfileBlock(getSelectionHandler(),
                getOsProvider().getNicProvider()));
        workflow.addBlock(new LocationBlock(getSelectionHandler(),
                getOsProvider()));
        workflow.addBlock(new PrepareProfileBlock(getSelectionHandler(),
                getOsProvider()));
        workflow.addBlock(new CredentialBlock(getSelectionHandler(),
                getOsProvider()));
        // Two ElevationBlocks are added that differ only in the flag. The one with false sits
        // before ConfigureBlock, and the one with true sits after ValidateBlock.
        workflow.addBlock(new ElevationBlock(getSelectionHandler(), false));
        // ConfigureBlock is the only block that gets the buffer manager. It also gets the chain it
        // is being added to, as do TlsBlock, LionReconnectBlock, ValidateBlock and ConnectedBlock.
        workflow.addBlock(new ConfigureBlock(getSelectionHandler(),
                getBufferManager(), workflow, getOsProvider(),
                getPersistenceHelper()));
        // TlsBlock gets both cls_Maccmd and the provider's command handler, so it needs
        // createOsProvider to have run first.
        workflow.addBlock(new TlsBlock(getSelectionHandler(), getOsProvider(),
                cls_Maccmd, getOsProvider().getCommandHandler(), workflow));
        // This cast needs the wireless provider of the LionOsProvider built in
        // createOsProvider to be a SnowLeopardAirportReader.
        workflow.addBlock(new LionReconnectBlock(getSelectionHandler(),
                (SnowLeopardAirportReader) getOsProvider()
                        .getWirelessProvider(), workflow,
                getPersistenceHelper(), cls_MacEapCmd, cls_Maccmd));
        workflow.addBlock(new ValidateBlock(getSelectionHandler(),
                getOsProvider(), workflow));
        workflow.addBlock(new ElevationBlock(getSelectionHandler(), true));
        workflow.addBlock(new ConnectedBlock(getSelectionHandler(), workflow,
                getOsProvider()));
    }

    @Override
    protected OsProvider createOsProvider() {
        // One command handler and one file util are created here. Both the provider and the
        // MacEapCmd use these same objects for their commands and file access.
        CommandHandlerImpl commandHandler = new CommandHandlerImpl();
        FileUtil fileHandler = new FileUtil();
        LionOsProvider osProvider = new LionOsProvider(
                fileHandler, commandHandler);
        // Sets the fields as a side effect. Until this method runs, getForm, createBuffers and
        // populateWorkflow would pass null for cls_Maccmd and cls_MacEapCmd.
        cls_Maccmd = osProvider.getMaccmd();
        // Reads cls_Maccmd set on the line above, so these two lines must keep their order.
        cls_MacEapCmd = new MacEapCmd(fileHandler, commandHandler, this.cls_Maccmd);
        return osProvider;
    }

    /**
     * Passed to LocationPromptForm. The cast holds only while createOsProvider returns a
     * LionOsProvider.
     */
    public SnowLeopardNetworkSetupReader getNetworkSetup() {
        // Casts twice, first the provider to MacOsProvider and then its reader to the Snow Leopard
        // type. Either cast throws ClassCastException for a different provider.
        return (SnowLeopardNetworkSetupReader) ((MacOsProvider) getOsProvider())
                .getNetworkSetupReader();
    }

}
