package com.telsavan.assess.os.mac.leopard;

import com.telsavan.assess.buffer.AbstractBuffer;
import com.telsavan.assess.buffer.Buffer;
import com.telsavan.assess.pojo.Setting;
import com.telsavan.assess.pojo.Settings;
import com.telsavan.assess.pojo.util.SettingValue;
import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.os.mac.leopard.cmd.Maccmd;
import com.telsavan.common.os.mac.leopard.security.LeopardSecurity;
import com.telsavan.common.os.mac.leopard.security.LeopardTrustSetting;
import com.telsavan.common.util.FileHandler;
import com.telsavan.common.util.FileUtil;
import com.telsavan.common.util.InvalidValueException;
import com.telsavan.common.util.OsConstants;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.common.util.Util;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/** 
 * This is the buffer for certificate trust and firewall settings on the leopard platform.
 */
public class LeopardUtilityBuffer extends AbstractBuffer implements Buffer {

	//PRIVATES
	private static final Logger log = Logger.getLogger(LeopardUtilityBuffer.class);
	private final FileHandler cls_FileHandler;
	private final LeopardSecurity cls_SecurityManager;
	private final Maccmd cls_Maccmd;
	private static final Settings.SettingId [] INTERESTED_SETTINGS = new Settings.SettingId [] {
		Settings.SettingId.ROOT_CA_CERTIFICATE_MACHINE,
		Settings.SettingId.CERTIFICATE_EAP_USER,
		Settings.SettingId.CERTIFICATE_EAP_SYSTEM,
		Settings.SettingId.CERTIFICATE_CODESIGN,
		Settings.SettingId.CERTIFICATE_CLIENT,
		Settings.SettingId.MAC_FIREWALL
	};
	
	/** Constructor */
	public LeopardUtilityBuffer(FileHandler fileHandler, CommandHandler cmdHandler, LeopardSecurity leopardSecurity, Maccmd macCmd) {
		// Only the settings listed in INTERESTED_SETTINGS are routed to this buffer.
		super(INTERESTED_SETTINGS);
		cls_FileHandler = fileHandler;
		cls_SecurityManager = leopardSecurity;
		cls_Maccmd = macCmd;
	}
	
	/** ***************************************@inheritdoc********************************************* */
	public boolean setSystemValue(final Setting a_setting, final SettingValue a_value) throws InvalidValueException {
		Settings.SettingId cl_key = a_setting.getSettingId();
		log.info(getClass().getSimpleName() + " will set value for " + cl_key + " to " + a_value.getValue() + "/" + a_value.getAdditionalValue());
		// A value of "1" means trusted. Any other value, including null, takes the untrust path.
		// CERTIFICATE_CLIENT and unknown keys match no branch and still return true.
		if (Settings.SettingId.ROOT_CA_CERTIFICATE_MACHINE.equals(cl_key)) {
			// *** Machine-context trusted CA root certificates ***
			// Add or remove, depending on the setValue value.
			String certSubject = a_value.getAdditionalValue();
			String unencodedCert = a_value.getUnenforcedValue();
			boolean setToTrusted = "1".equals(a_value.getValue());
			doSetCertificateTrust(certSubject, unencodedCert, setToTrusted,
									LeopardTrustSetting.SettingType.EAP,
									Maccmd.KeychainType.SYSTEM_ROOT);
			
			//Before returning, make sure the cert was added properly... if not, mark it as intermediate or
			//server cert by going back to add the cert. Login keychain
			if(!cls_SecurityManager.isCaTrustedForDot1x(certSubject)) {
				log.warn("\n\n\n**** CERT '" + certSubject
				 				+ "' DID NOT ADD AS ROOT CA.  WILL TRY AS INTERMEDIARY CA OR SERVER CERT. ******\n\n");
				doSetCertificateTrust(certSubject, unencodedCert, setToTrusted,
						LeopardTrustSetting.SettingType.EAP,
						Maccmd.KeychainType.LOGIN);
				
			}
		} else if (Settings.SettingId.CERTIFICATE_EAP_USER.equals(cl_key)) {
			// *** User-context trusted CA root certificates ***
			// Add or remove, depending on the setValue value.
			doSetCertificateTrust(a_value.getAdditionalValue(),
									a_value.getUnenforcedValue(),
									"1".equals(a_value.getValue()),
									LeopardTrustSetting.SettingType.EAP,
									Maccmd.KeychainType.LOGIN);
		} else if (Settings.SettingId.CERTIFICATE_EAP_SYSTEM.equals(cl_key)) {
			// *** Machine-context trusted SYSTEM certificates ***
			doSetCertificateTrust(a_value.getAdditionalValue(),
									a_value.getUnenforcedValue(),
									"1".equals(a_value.getValue()),
									LeopardTrustSetting.SettingType.EAP,
									Maccmd.KeychainType.SYSTEM);
		} else if (Settings.SettingId.CERTIFICATE_CODESIGN.equals(cl_key)) {
			// *** X509 trusted code-signing certificate ***
			// Add or remove, depending on the setValue value.
			String unencodedCert = "";
			// Any failure reading PublicCert.cer or deriving its thumbprint is only logged. The
			// method still returns true.
			try {
				unencodedCert = FileUtil.read("PublicCert.cer");
				// The code-signing cert is identified by its thumbprint rather than a subject
				// taken from the setting.
				doSetCertificateTrust(Util.getThumbprintFromCert(unencodedCert), unencodedCert,
									"1".equals(a_value.getValue()),
									LeopardTrustSetting.SettingType.X509,
									Maccmd.KeychainType.SYSTEM);
			} catch (Exception e) {
				log.error("Error occurred while loading PublicCert.cer.", e);
			}
		} else if (Settings.SettingId.MAC_FIREWALL.equals(cl_key)) {
			// add firewall setting
			long l = a_value.getValueAsLong();
			// Leopard and earlier take a 0/1/2 value. 0 turns the firewall off. 1 turns it on and
			// keeps the current stealth flag. 2 turns it on with stealth forced true. This mirrors
			// what getSystemValue reports.
			if (OsConstants.isMacLeopardOrBefore()) {
				Maccmd.FirewallState state = (l == 0) ? Maccmd.FirewallState.OFF  : Maccmd.FirewallState.ON_WITH_STEALTH_MODE;
				boolean setStealth = (l ==1) ? cls_Maccmd.getFirewallStealthMode() : true;
				cls_Maccmd.setFirewallState(state, setStealth);
				
			} else {
				
				 // Newer systems map the number straight to a FirewallState. ON_WITH_STEALTH_MODE
				 // is the fallback passed when the number has no match.
				 Maccmd.FirewallState state = Maccmd.FirewallState.getByOsValue((int) l, Maccmd.FirewallState.ON_WITH_STEALTH_MODE);
				 
				 // NOT CHECKING FOR STEALTH.  THIS WILL CLEAN AWAY STEALTH MODE.
				 cls_Maccmd.setFirewallState(state, true);
			}	
		} // end if the setting is the firewall
		return true;
	}

	/** ***************************************@inheritdoc********************************************* */
	public SettingValue getSystemValue(final Setting a_setting, final boolean a_shouldTemporarilyOverride) {
		SettingValue cl_value = new SettingValue();
		Settings.SettingId cl_key = a_setting.getSettingId();
		log.info("Will read value for " + cl_key + ".");
		if (Settings.SettingId.ROOT_CA_CERTIFICATE_MACHINE.equals(cl_key)) {
			// *** Machine-context trusted CA root certificates ***
			String certSubject = a_setting.getAdditionalValue();
			//Don't read from the configuration like we do in Windows, since this setting doesn't change
			//even if the item is unselected (so defaulting to match this method)
			boolean isTrusted = cls_SecurityManager.isCaTrustedForDot1x(certSubject);
			
			//If nothing else, make sure the Basic and SSL purposes are also true
			if(isTrusted) {
				isTrusted = cls_SecurityManager.isCaTrustedForBasic(certSubject); 

				if( isTrusted ) {
					isTrusted = cls_SecurityManager.isCaTrustedForSsl(certSubject);
				}
			}
			
			//Fall back to the login keychain, where intermediary CA or server certs are trusted
			if(!isTrusted) {
				
				isTrusted = cls_SecurityManager.isCertificateTrustedForDot1x(Maccmd.KeychainType.LOGIN, certSubject);
			
				if(isTrusted) {
					log.warn("\n\n\n**** CERT '" + certSubject
							+ "' WAS NOT FOUND TRUSTED AS ROOT CA BUT DID FIND IT AS AN INTERMEDIARY CA OR SERVER CERT.  ******\n\n");
				}
			}
			
			// The root subject and the original certificate text are echoed back unchanged, so
			// only the trust flag can differ from the setting.
			cl_value.setValue(isTrusted?"1":"0");
			cl_value.setAdditionalValue(certSubject);
			cl_value.setUnenforcedValue(a_setting.getUnenforcedValue()); //Don't change the original certificate
		} else if (Settings.SettingId.CERTIFICATE_EAP_USER.equals(cl_key)) {
			// *** User-context trusted CA root certificates ***
			String certSubject = a_setting.getAdditionalValue();
			boolean isTrusted = cls_SecurityManager.isCertificateTrustedForDot1x(Maccmd.KeychainType.LOGIN, certSubject);
			
			//If nothing else, make sure the Basic and SSL purposes are also true
			if(isTrusted) {
				isTrusted = cls_SecurityManager.isCertificateTrustedForBasic(Maccmd.KeychainType.LOGIN, certSubject);
	
				if(isTrusted) {
					isTrusted = cls_SecurityManager.isCertificateTrustedForSsl(Maccmd.KeychainType.LOGIN, certSubject);
				}
			}

			cl_value.setValue(isTrusted?"1":"0");
			cl_value.setAdditionalValue(certSubject);
			cl_value.setUnenforcedValue(a_setting.getUnenforcedValue());
		} else if (Settings.SettingId.CERTIFICATE_EAP_SYSTEM.equals(cl_key)) {
			// *** System-context trusted CA root certificates ***
			// Find whether this cert is installed.
			String certSubject = a_setting.getAdditionalValue();
			// Presence is checked in the SYSTEM keychain. The Basic and SSL checks below query the
			// SYSTEM keychain as well.
			boolean isTrusted = cls_SecurityManager.isCertificateTrustedForDot1x(Maccmd.KeychainType.SYSTEM, certSubject);
			
			//If nothing else, make sure the Basic and SSL purposes are also true
			if(isTrusted) {
				isTrusted = cls_SecurityManager.isCertificateTrustedForBasic(Maccmd.KeychainType.SYSTEM, certSubject);
	
				if(isTrusted) {
					isTrusted = cls_SecurityManager.isCertificateTrustedForSsl(Maccmd.KeychainType.SYSTEM, certSubject);
				}
			}
			
			cl_value.setValue(isTrusted?"1":"0");
			cl_value.setAdditionalValue(certSubject);
			cl_value.setUnenforcedValue(a_setting.getUnenforcedValue());
		} else if (Settings.SettingId.CERTIFICATE_CODESIGN.equals(cl_key)) {
			// *** X509 trusted code-signing certificate ***
			// Find whether this cert is trusted.
			try {
				// If the cert file can't be read, the value is left unset rather than "0".
				String pubCert = Util.getThumbprintFromCert(FileUtil.read("PublicCert.cer"));
				boolean isTrusted = cls_SecurityManager.isCertificateTrustedForX509(Maccmd.KeychainType.SYSTEM, pubCert);
				cl_value.setValue(isTrusted?"1":"0");
			} catch (Exception e) {
				log.error("Error occurred while loading PublicCert.cer.", e);
			}
		} else if (Settings.SettingId.CERTIFICATE_CLIENT.equals(cl_key)) {
			// *** Client certificates ***
			// Always reported with a value of 1.
			cl_value.setValue( "1");
		} else if (Settings.SettingId.MAC_FIREWALL.equals(cl_key)) {
			// Produces the same 0/1/2 encoding that setSystemValue accepts: 0 is off, 1 is on
			// without stealth, 2 is on with stealth.
			Maccmd.FirewallState state = cls_Maccmd.getFirewallState();
			boolean stealth = cls_Maccmd.getFirewallStealthMode();
			if (Maccmd.FirewallState.OFF.equals(state)) {
				cl_value.setValue("0");
			} else {
				cl_value.setValue(stealth? "2":"1");
			}
		} // end if the setting is the firewall
		log.info("Read value for " + cl_key +
				" as '" + cl_value.getValue()
				+ "' and '" + cl_value.getAdditionalValue() + "'.");
		return cl_value;
	}

	/** ***************************************@inheritdoc********************************************* */
	public void refresh(final SelectionHandler a_selHandler, final Setting [] a_settingArray) {
		//No implementations here.
	}
	
	/** ***************************************@inheritdoc********************************************* */
	public void commit(final SelectionHandler a_sh) throws Exception {
		// No implementation
	}
	
	/** ********************************************@inheritdoc******************************************** */
	public String toString() {
		return Util.createToString(getClass());
	}
	
	/** Sets the certificate to either trusted or untrusted */
	private void doSetCertificateTrust(final String certName, final String certText, final boolean setToTrusted,
									final LeopardTrustSetting.SettingType settingType,
									final Maccmd.KeychainType keychainType) {
		// The security manager takes a file rather than cert text, so the cert is written to a
		// temp file first.
		File cls_TempFile = null;
		try {
			cls_TempFile = File.createTempFile("XPC_", ".cer");
			cls_TempFile.deleteOnExit();
			cls_FileHandler.writeFile(cls_TempFile, certText);
			
			if (setToTrusted) {
				log.info("Will set CA certificate " + certName + " to trusted.");
				cls_SecurityManager.setCertificateToTrusted(keychainType, settingType, cls_TempFile);
			} else {
				log.info("Will set CA certificate " + certName + " to untrusted.");
				// Untrusting takes no setting type. The same call serves EAP and X509 certs.
				cls_SecurityManager.setCertificateToUntrusted(keychainType, cls_TempFile);
			}

			// If the immediate delete fails, the deleteOnExit registered above retries it when the
			// JVM exits.
			cls_TempFile.delete();
			
		} catch (IOException e) {
			// Only IOException is caught here. Failures in the trust calls themselves propagate to
			// the caller.
			log.error("Failed to write cert to temp file " + (cls_TempFile != null ? cls_TempFile.getAbsolutePath() : "[NoFile]"));
		} 
	}
}
