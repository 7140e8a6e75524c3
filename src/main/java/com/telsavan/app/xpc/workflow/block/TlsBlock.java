/*
 * Installs the runtime-issued client certificate when the selected profile has a
 * client-certificate setting, and otherwise finishes at once. doProcess first shows a wait screen
 * through the async handler. On Snow Leopard or earlier it saves the certificate through
 * CertificateLoader, stores the response, and looks up the identity handle from the certificate's
 * common name and email. When Snow Leopard or later also holds, it binds the TLS identity to the
 * interface service's system profile or to the named user profile. Inputs and outputs pass through
 * the selection handler.
 */
package com.telsavan.app.xpc.workflow.block;

import com.telsavan.app.xpc.util.XpcConstants;
import com.telsavan.assess.pojo.Profile;
import com.telsavan.assess.pojo.Settings;
import com.telsavan.common.app.gui.GuiTab;
import com.telsavan.common.cert.IssuedCertificate;
import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.dispatch.AsyncHandler;
import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.DoneRequest;
import com.telsavan.common.dispatch.ErrorRequest;
import com.telsavan.common.dispatch.WaitRequest;
import com.telsavan.common.os.common.OsProvider;
import com.telsavan.common.os.mac.leopard.cert.CertificateLoader;
import com.telsavan.common.os.mac.leopard.cert.CertificateLoader.CertificateGenerationException;
import com.telsavan.common.os.mac.leopard.cert.CertificateLoader.CertificateResponse;
import com.telsavan.common.os.mac.leopard.cmd.Maccmd;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardEapProfile;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.util.Credential;
import com.telsavan.common.util.OsConstants;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.workflow.common.WorkflowConstants.DataType;
import com.telsavan.workflow.common.block.BlockUtil;
import com.telsavan.workflow.common.block.WorkflowBlock;

import org.apache.log4j.Logger;

public class TlsBlock implements WorkflowBlock {

	private static final Logger log = Logger.getLogger(TlsBlock.class);

	private final SelectionHandler selectionHandler;
	private final Maccmd maccmd;
	private final AsyncHandler asyncHandler;

	public TlsBlock(SelectionHandler selectionHandler,
			OsProvider osProvider, Maccmd maccmd, CommandHandler commandHandler,
			AsyncHandler asyncHandler) {
		this.selectionHandler = selectionHandler;
		this.maccmd = maccmd;
		this.asyncHandler = asyncHandler;
	}

	public DataType[] getPrerequisites() {
		return new DataType[] { DataType.SELECTED_PROFILE };
	}

	public DataType[] getGuaranteedOutput() {
		return new DataType[] {};
	}

	public GuiTab getWorkflowTab() {
		// Shown under the configure tab only while a profile is selected.
		return (getProfile() != null) ? XpcConstants.CONFIGURE : null;
	}

	public boolean reset() {
		return true;
	}

	public synchronized DispatchRequest doProcess(boolean revert) {
		// Revert finishes at once. Each exit returns a DoneRequest with its own tag.
		if (revert == true) {
			log.debug("Done due to revert.");
			return new DoneRequest("TlsBlockRevert");
		}

		log.debug("Will check for client certificate setting...");
		if (getProfile().getSettingById(
				Settings.SettingId.CERTIFICATE_CLIENT) != null) {
			log.debug("Client certificate setting found.");
			BlockUtil.sendAsync(asyncHandler, new WaitRequest(
					"Loading Certificate...",
					"We are processing the authentication and loading the "
							+ "certificate...", "/loading.gif"));
			try {
				String profileName = (String) selectionHandler
						.getObject(DataType.DESIRED_SUPPLICANT_PROFILE_NAME);
				log.debug("Dot1x Profile Name: " + profileName);
				// A null profile name counts as a user profile and later skips the identity
				// binding.
				boolean systemProfile = profileName != null && LeopardEapProfile
						.isSystemProfile(profileName);
				log.debug("System Profile: " + systemProfile);
				IssuedCertificate cert = (IssuedCertificate) selectionHandler
						.getObject(DataType.RUNTIME_ISSUED_CERTIFICATE);
				log.debug("Issued Cert: " + cert);

				CertificateResponse certResponse = null;

				// On later systems certResponse stays null, so the handle lookup and binding are
				// both skipped. Binding therefore happens only where both version checks hold.
				if (OsConstants.isMacSnowLeopardOrBefore()) {
					certResponse = CertificateLoader.saveClientCertificate(
							maccmd, cert, systemProfile);
					log.debug("Cert Response: " + certResponse);
				} else {
					log
							.debug("Will not attempt to get certificate response vis save() due to OS version.");
				}
				Credential credential = (Credential) selectionHandler
						.getObject(DataType.SELECTED_CREDENTIAL);

				if (certResponse != null) {
					selectionHandler.setObject(
							DataType.RUNTIME_CERTIFICATE_RESPONSE,
							certResponse);
					String commonName = certResponse.getCommonName();
					String email = certResponse.getEmailAddress();
					// If the handle cannot be found, the error is logged and the flow continues
					// without RUNTIME_IDENTITY_HANDLE.
					try {
						log.debug("Will find identity handle.");
						String identityHandle = maccmd.getIdentityHandle(
								commonName, email);
						log.info("Identity handle is: " + identityHandle);
						selectionHandler.setObject(
								DataType.RUNTIME_IDENTITY_HANDLE, identityHandle);
					} catch (Exception e) {
						log.error("Unable to determine identity handle.", e);
					}
				}

				if (OsConstants.isMacSnowLeopardOrLater()
						&& certResponse != null && profileName != null) {
					if (systemProfile) {
						String servName = getInterface().getServiceName();
						log.debug("Will set TLS identity for system profile "
								+ "on '" + servName + "'.");
						maccmd.setTlsIdentityOnSystemProfile(servName,
								certResponse);
					} else {
						log.debug("Will set TLS identity for user profile "
								+ "'" + profileName + "'.");
						maccmd.setTlsIdentityOnUserProfile(profileName,
								certResponse);
					}
				}

			} catch (CertificateGenerationException e) {
				// Only CertificateGenerationException becomes an ErrorRequest, with the basic
				// message and error code in the HTML text. Any other exception propagates to the
				// caller.
				log.error("Failed to retrieve certificate.", e);
				return new ErrorRequest(null, "Failed to load certificate.<br>"
						+ "<br>" + e.getBasicMessage() + "<br><br>" + "(Error: "
						+ e.getErrorCode() + ")", false, true);
			}
			return new DoneRequest("TlsBlockB");
		} else {
			return new DoneRequest("TlsBlockC");
		}
	}

	public DispatchRequest addSelection(DispatchResponse response, boolean revert) {
		// Every response, in either mode, simply reruns doProcess.
		return doProcess(revert);
	}

	private Profile getProfile() {
		return (Profile) selectionHandler.getObject(DataType.SELECTED_PROFILE);
	}

	private NetworkInterface getInterface() {
		return (NetworkInterface) selectionHandler
				.getObject(DataType.SELECTED_INTERFACE);
	}

}
