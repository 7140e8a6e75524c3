/*
 * Workflow step that either prompts the user for credentials or, when no prompt is configured,
 * makes sure a credential exists, optionally posts it to a registration URL and optionally fetches
 * a client certificate. Whether to prompt comes from the profile's setting, falling back to the
 * network item's, and drives both doProcess and reset. When the GUI answers a prompt, addSelection
 * stores the returned credential in the SelectionHandler and finishes. Later blocks read the
 * credential, issued certificate and TLS password from that same handler. Registration and
 * certificate errors become ErrorRequests, except generation exceptions, which re-prompt with the
 * message.
 */
package com.telsavan.app.xpc.workflow.block;

import com.telsavan.app.xpc.util.XpcConstants;
import com.telsavan.app.xpc.util.XpcUtil;
import com.telsavan.app.xpc.workflow.block.request.CredentialRequest;
import com.telsavan.app.xpc.workflow.block.selection.CredentialSelection;
import com.telsavan.assess.pojo.Network;
import com.telsavan.assess.pojo.NetworkItem;
import com.telsavan.assess.pojo.Profile;
import com.telsavan.assess.pojo.Setting;
import com.telsavan.assess.pojo.Settings;
import com.telsavan.assess.util.PojoUtil;
import com.telsavan.common.app.gui.GuiTab;
import com.telsavan.common.cert.IssuedCertificate;
import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.DoneRequest;
import com.telsavan.common.dispatch.ErrorRequest;
import com.telsavan.common.os.common.OsProvider;
import com.telsavan.common.os.mac.leopard.cert.CertificateLoader;
import com.telsavan.common.util.Credential;
import com.telsavan.common.util.HttpResult;
import com.telsavan.common.util.Resources;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.common.util.UrlLoader2;
import com.telsavan.common.util.Util;
import com.telsavan.report.client.ReportHandler;
import com.telsavan.workflow.common.WorkflowConstants;
import com.telsavan.workflow.common.block.WorkflowBlock;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Prompts the user for a username/password (if required) and responds
 * with the response.
 */

public class CredentialBlock implements WorkflowBlock {

    private static final Logger log = Logger.getLogger(CredentialBlock.class);
    private final SelectionHandler selectionHandler;
    /**
     * Taken from the OS provider at construction and used only for client certificate generation.
     */
    private final CommandHandler commandHandler;

    public CredentialBlock(SelectionHandler selectionHandler, OsProvider osProvider) {
        this.selectionHandler = selectionHandler;
        this.commandHandler = osProvider.getCommandHandler();
    }

    /**
     * Only the profile is declared, but the non-prompt path of doProcess also reads the selected
     * network item and network.
     */
    public WorkflowConstants.DataType[] getPrerequisites() {
        return new WorkflowConstants.DataType[] {
                WorkflowConstants.DataType.SELECTED_PROFILE
        };
    }

    public WorkflowConstants.DataType[] getGuaranteedOutput() {
        return new WorkflowConstants.DataType[0];
    }

    public GuiTab getWorkflowTab() {
        // The welcome tab appears only once a profile has been selected.
        return getProfile() != null ? XpcConstants.WELCOME : null;
    }

    /**
     * Returns false when no pre-credential prompt is configured and true otherwise; the block
     * keeps no state of its own to clear.
     */
    public boolean reset() {
        // If we don't prompt, return false.
        if( !getShowPreCredentials() )
            return false;

        return true;
    }

    /**
     * Synchronized on this block, so concurrent calls, including those made through addSelection,
     * run one at a time.
     */
    public synchronized DispatchRequest doProcess(boolean revert)
    {
        if (revert) {
            log.debug("Done due to revert.");
            return new DoneRequest("CredentialBlockRevert");
        }

        // Localize
        NetworkItem item = getNetworkItem();

        // If we're supposed to show a pre-credential window...
        if (getShowPreCredentials()) {

            // On a secondary pass, reuse credentials that were already captured.
            if (canReusePreviousCredentials()) {
                log.info("On a secondary pass and the credentials have already been captured.");
                // On a secondary pass the stored credential is reused without prompting again.
                return new DoneRequest("CredentialBlockB");
            }
            log.info("Will pre-prompt user for credentials.");
            // Prompts with the currently stored credential, possibly null, plus the network, item
            // and profile.
            return new CredentialRequest((Credential) selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_CREDENTIAL), getNetwork(), item, getProfile());
        }

        // Otherwise, skip it.
        else {
            log.info("Will not pre-prompt user for credentials.");
            if( null == selectionHandler.getObject( WorkflowConstants.DataType.SELECTED_CREDENTIAL ) )
            {
                // Ensures a credential object exists for the registration and certificate steps
                // below and for later blocks; an existing one is left untouched.
                selectionHandler.setObject(WorkflowConstants.DataType.SELECTED_CREDENTIAL, new Credential());
            }

            // If there is a registration URL, call it.
            String registrationUrl = this.getNetworkItem().getRegistrationUrl();
            String registrationCookie = this.getNetworkItem().getRegistrationCookie();
            if( null == registrationUrl || registrationUrl.length() < 1 )
            {
                // Nothing to do here...
            }
            else
            {
                log.debug( "Will flush previous http authentication." );
                // The WWW cache is flushed both before and after the POST, so no earlier HTTP
                // authentication is reused and this one is not left behind.
                UrlLoader2.flushWwwCache();

                registrationUrl = XpcUtil.replaceVariables(registrationUrl, selectionHandler, true);
                Credential credential = ( Credential ) selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_CREDENTIAL);
                log.debug( "Will call registration URL: '" + registrationUrl + "'" );
                // Sends the stored user name and password together with the configured
                // registration cookie.
                HttpResult httpResult = UrlLoader2.fetchUrlViaPost(registrationUrl, credential.getUserName(), credential.getPassword(), 8000, registrationCookie);

                // Let's kill the http authentication.
                log.debug( "Will kill http authentication." );
                UrlLoader2.flushWwwCache();

                log.debug( "Will check registration results..." );
                String urlResponse = "";
                if( null != httpResult.getContent() )
                {
                    urlResponse = httpResult.getContent();
                }

                    // The derived status text is the default message; a configured 401 resource
                    // string replaces it only when non-empty.
                    String errorText = httpResult.getDerivedStatusText();

                // Localize any 401 results.
                if( httpResult.getStatusCode() == 401 )
                {
                    String custom401 = PojoUtil.getResourceString(Resources.ResourceString.ERROR_REGISTRATION_URL_401, getNetwork(), getNetworkItem(), getProfile());
                    if( null != custom401 && custom401.length() > 0 )
                    {
                        errorText = custom401;
                    }
                }

                    // Registration behavior 1 fails on any status other than 200, while every
                    // other value fails only on 401. Example: a 500 response fails under behavior
                    // 1 but is only logged otherwise.
                    if( getNetworkItem().getRegistrationBehavior() == 1 )
                    {
                        if( httpResult.getStatusCode() != 200 )
                        {
                            // Endpoint was unreachable..
                            if( httpResult.getStatusCode() == -2 )
                            {
                                // Status -2 replaces the derived text with a fixed connectivity
                                // message.
                                errorText = "Unable to register due to lack of network connectivity.";
                            }

                            log.error( "Registration failed.  Will show message: " + errorText );
                            return new ErrorRequest("Registration Failed", errorText, false, true);
                        }
                        else
                            log.info( "Registration succeeded." );
                    }
                    else
                    {
                        // Fail if we got an HTTP 401
                        if( httpResult.getStatusCode() == 401 )
                        {
                            log.error( "Registration failed.  Will show message: " + errorText );
                            return new ErrorRequest("Registration Failed", errorText, false, true);
                        }
                        else
                            log.info( "Registration did not fail authentication. (" + httpResult.getStatusCode() + ")" );
                    }
            }

            // If there is a certificate URL configured, load it.
            Setting clientCertSetting = getProfile().getSettingById( Settings.SettingId.CERTIFICATE_CLIENT );
            if( null != clientCertSetting )
            {
                // Resets the setting's runtime original value to "0" before its unenforced value
                // is used as the certificate URL.
                clientCertSetting.getRuntime().getOriginalValue().setValue( "0" );
                String certUrl = clientCertSetting.getUnenforcedValue();
                log.debug("TLS Certificate URL (CredentialBlock): " + certUrl);

                Credential credential = (Credential) this.selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_CREDENTIAL);
                // Without a stored credential the certificate request uses the OS user name and an
                // empty password.
                String clientCertUserName = System.getProperty("user.name");
                String clientCertPassword = "";
                if (credential != null) {
                    clientCertUserName = credential.getUserName();
                    clientCertPassword = credential.getPassword();
                }
                // Variables built from the selection data and credential are handed to certificate
                // generation for substitution.
                HashMap<String, String> replacementMap = XpcUtil.createVariableMap(selectionHandler, credential);

                // Retrieve the certificate from the server.
                log.info("Will load certificate in credential block.");
                try {
                    // Make sure to reset this, since it's only set at the end of a successful certificate generation.
                    selectionHandler.setObject(WorkflowConstants.DataType.RUNTIME_CERTIFICATE_RESPONSE, null);

                    // Also make sure to reset any previous issued certificate.
                    selectionHandler.setObject(WorkflowConstants.DataType.RUNTIME_ISSUED_CERTIFICATE, null);

                    // Certificate data containing the text ERROR: is treated as a server-reported
                    // failure and shown to the user as an error.
                    IssuedCertificate certificate = CertificateLoader.generateClientCertificate( this.commandHandler, certUrl, clientCertUserName, clientCertPassword, replacementMap );
                    if( null != certificate && null != certificate.getCertificateData() && certificate.getCertificateData().contains( "ERROR:") )
                    {
                        log.error( "Failed to retrieve certificate.  Error text received: " + certificate.getCertificateData() );
                        return new ErrorRequest( "Error Occurred", certificate.getCertificateData(), false, false );
                    }

                    // Make the certificate and password available to future blocks and steps.
                    selectionHandler.setObject(WorkflowConstants.DataType.RUNTIME_ISSUED_CERTIFICATE, certificate);
                    // The stored password is the one sent for generation, empty when no credential
                    // existed.
                    selectionHandler.setObject(WorkflowConstants.DataType.RUNTIME_TLS_PASSWORD, clientCertPassword);
                } catch (CertificateLoader.CertificateGenerationException exception) {

                    log.error( "Failed to retrieve certificate.", exception );
                    // A generation exception re-opens the credential prompt with the exception's
                    // basic message wrapped in html tags, so the user can enter credentials again.
                    return new CredentialRequest((Credential) selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_CREDENTIAL), getNetwork(), item, getProfile(), "<html>" + exception.getBasicMessage() + "</html>");
                }
            }

            // And we're done...
            log.debug(Util.getShortName(getClass()) + " is done.");
            return new DoneRequest("CredentialBlockC");
        }
    }

    public DispatchRequest addSelection(DispatchResponse response, boolean revert) {
        if (revert) {
            // On revert the response is ignored and doProcess returns Done right away.
            return doProcess(revert);
        }

        log.info("Selection is: " + response);
        if (response instanceof CredentialSelection) {
            // Stores the entered credential for this and later blocks; failures in the optional
            // report update, including a missing report handler, are logged and do not stop
            // completion.
            selectionHandler.setObject(WorkflowConstants.DataType.SELECTED_CREDENTIAL, ((CredentialSelection) response).getCredential());
            try
            {
                if( getNetworkItem().isRemoteUploadEnabledForStateInfo() )
                {
                        ((ReportHandler) selectionHandler.getObject(WorkflowConstants.DataType.RUNTIME_REPORT_HANDLER)).updateSession_CredsRecieved();
                }
            }
            catch( Exception e )
            {
                log.error( "Error occurred while doing reporting.", e );
            }
            return new DoneRequest("CredentialBlockD");
        } else {
            log.error("Unknown selection: " + response);
            // Any other response type reruns doProcess, which prompts again when prompting is
            // configured.
            return doProcess(revert);
        }
    }

    private boolean getShowPreCredentials() {
        Profile profile = getProfile();
        NetworkItem item = getNetworkItem();

        // A profile value of -1 defers to the network item; any other profile value prompts only
        // when it equals 1. Example: profile 0 gives false even if the item would prompt. With no
        // profile override and no item, the answer is false.
        if (profile != null && profile.getShowPreCredentials() != -1) {
            return profile.getShowPreCredentials() == 1;
        } else if (item != null) {
            return item.getShowPreCredentials();
        }
        return false; 
    }

    private NetworkItem getNetworkItem() {
        return (NetworkItem) selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_NETWORK_ITEM);
    }

    private Network getNetwork() {
        return (Network) selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_NETWORK);
    }

    private Profile getProfile() {
        return (Profile) selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_PROFILE);
    }

    /**
     * Returns true if we can reuse the user's last created credentials.
     * @return True if user's last created credentials are available and valid for re-use.
     */
    private boolean canReusePreviousCredentials() {
        // Reuse needs the secondary-pass flag set to true and a stored credential whose user name
        // differs from the item's default user name; any exception, such as a null name or a wrong
        // type, yields false.
        try {
            return selectionHandler.getObject(WorkflowConstants.DataType.IS_SECONDARY_PASS) != null
                    && (Boolean) selectionHandler.getObject(WorkflowConstants.DataType.IS_SECONDARY_PASS)
                    && selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_CREDENTIAL) != null
                    && !((Credential) selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_CREDENTIAL)).getUserName().equals(getNetworkItem().getDefaultUserName());
        } catch (Exception exception) {
            // Consume here.
            log.warn("Unable to determine if we can reuse credentials.", exception);
        }
        return false;
    }
}
