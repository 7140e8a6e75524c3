/*
 * Manages certificate trust and authorization rights on macOS through Maccmd and the security
 * command-line tool. Every trust setter ends in Maccmd add or remove; the Ca* variants fix the
 * keychain type to SYSTEM_ROOT and the For* variants fix the SettingType. Every trust check goes
 * through isCertificateTrusted. It exports trust settings to a temp file with security
 * trust-settings-export, parses them into a LeopardTrustSettingPlist, and asks whether the
 * thumbprint is trusted for the given SettingTypes. Authorization queries run security
 * authorizationdb read and treat any standard output as the rule text.
 */
package com.telsavan.common.os.mac.leopard.security;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.command.CommandResponse;
import com.telsavan.common.os.mac.common.plist.PlistUtil;
import com.telsavan.common.os.mac.common.plist.pojo.Plist;
import com.telsavan.common.os.mac.leopard.cmd.Maccmd;
import com.telsavan.common.os.mac.leopard.cmd.Maccmd.KeychainType;
import com.telsavan.common.os.mac.leopard.security.LeopardTrustSetting.SettingType;
import com.telsavan.common.util.FileHandler;
import com.telsavan.common.util.Util;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class LeopardSecurity {
	private static final Logger log = Logger.getLogger(LeopardSecurity.class);
	
	private final FileHandler fileHandler;
	private final CommandHandler commandHandler;
	private final Maccmd maccmd;
	
	public LeopardSecurity(FileHandler fileHandler, CommandHandler commandHandler, Maccmd maccmd) {
		this.fileHandler = fileHandler;
		this.commandHandler = commandHandler;
		this.maccmd = maccmd;
	}
	
	/*
	 * System Root convenience methods
	 */
	
	public boolean isCaTrustedForDot1x(String thumbprint) {
		return isCertificateTrustedForDot1x(KeychainType.SYSTEM_ROOT, thumbprint);
	}
	
	public boolean isCaTrustedForBasic(String thumbprint) {
		return isCertificateTrustedForBasic(KeychainType.SYSTEM_ROOT, thumbprint);
	}
	
	public boolean isCaTrustedForSsl(String thumbprint) {
		return isCertificateTrustedForSsl(KeychainType.SYSTEM_ROOT, thumbprint);
	}
	
	public boolean isCaTrustedForIchat(String thumbprint) {
		return isCertificateTrustedForIchat(KeychainType.SYSTEM_ROOT, thumbprint);
	}
	
	public void setCaToTrustedFor8021X(File trustFile) {
		setCertificateToTrustedFor8021X(KeychainType.SYSTEM_ROOT, trustFile);
	}
	
	public void setCaToTrustedForIchat(File trustFile) {
		setCertificateToTrustedForIchat(KeychainType.SYSTEM_ROOT, trustFile);
	}
	
	public void setCaToTrustedForEverything(File trustFile) {
		setCertificateToTrustedForEverything(KeychainType.SYSTEM_ROOT, trustFile);
	}

	public void setCaToTrusted(File trustFile, SettingType type) {
		setCertificateToTrusted(KeychainType.SYSTEM_ROOT, type, trustFile);
	}
	
	public void setCaToUntrusted(File trustFile) {
		setCertificateToUntrusted(KeychainType.SYSTEM_ROOT, trustFile);
	}

	/*
	 * Overloaded trust methods
	 */
	
	public void setCertificateToTrustedFor8021X(KeychainType keychainType, File trustFile) {
		setCertificateToTrusted(keychainType, SettingType.EAP, trustFile);
	}
	
	public void setCertificateToTrustedForIchat(KeychainType keychainType, File trustFile) {
		setCertificateToTrusted(keychainType, SettingType.ICHAT, trustFile);
	}
	
	/**
	 * Passes a null SettingType for the everything case; how null is handled is up to
	 * Maccmd.addTrustedCertificate.
	 */
	public void setCertificateToTrustedForEverything(KeychainType keychainType, File trustFile) {
		setCertificateToTrusted(keychainType, null, trustFile);
	}
	
	public void setCertificateToTrusted(KeychainType keychainType, SettingType type, File trustFile) {
		maccmd.addTrustedCertificate(keychainType, type, trustFile);
	}
	
	public void setCertificateToUntrusted(KeychainType keychainType, File trustFile) {
		maccmd.removeTrustedCertificate(keychainType, trustFile);
	}
	
	public boolean isCertificateTrustedForDot1x(KeychainType keychainType, String thumbprint) {
		// Each For* check wraps exactly one SettingType in an array, so the shared check receives
		// a single requested type.
		return isCertificateTrusted(keychainType, thumbprint, new SettingType[] {SettingType.EAP});
	}
	
	public boolean isCertificateTrustedForIchat(KeychainType keychainType, String thumbprint) {
		return isCertificateTrusted(keychainType, thumbprint, new SettingType[] {SettingType.ICHAT});
	}
	
	public boolean isCertificateTrustedForCodeSigning(KeychainType keychainType, String thumbprint) {
		return isCertificateTrusted(keychainType, thumbprint, new SettingType[] {SettingType.CODE_SIGNING});
	}

	public boolean isCertificateTrustedForX509(KeychainType keychainType, String thumbprint) {
		return isCertificateTrusted(keychainType, thumbprint, new SettingType[] {SettingType.X509});
	}

	public boolean isCertificateTrustedForBasic(KeychainType keychainType, String thumbprint) {
		return isCertificateTrusted(keychainType, thumbprint, new SettingType[] {SettingType.X509});
	}

	public boolean isCertificateTrustedForSsl(KeychainType keychainType, String thumbprint) {
		return isCertificateTrusted(keychainType, thumbprint, new SettingType[] {SettingType.SSL});
	}

	/**
	 * Exports all trust settings with trust-settings-export, parses them into a LeopardTrustSettingPlist
	 * and checks whether the certificate is trusted for the requested setting types.
	 * @param thumbprint certificate thumbprint, formatted with Util.formatCertificateThumbprint before lookup
	 * @param trustSettingTypes requested trust to validate
	 * @return true if the settings give the trust, false otherwise.
	 */
	private boolean isCertificateTrusted(KeychainType keychainType, String thumbprint, SettingType[] trustSettingTypes) {
		thumbprint = Util.formatCertificateThumbprint(thumbprint);
		
		File exportedTrustSettings = null;
		try {
			// If a temp file cannot be created, it falls back to a fixed relative name in the
			// working directory.
			exportedTrustSettings = File.createTempFile("XPC_CERT_", ".tmp");
		} catch (IOException e1) {
			exportedTrustSettings = new File("XPC_CaTrust.tmp");
		}
		// deleteOnExit is only a backstop; each path through the method also deletes the export
		// explicitly.
		exportedTrustSettings.deleteOnExit();
		String[] cmd = null;
		// A login keychain type exports the default user trust settings. Otherwise -d is added,
		// which selects the admin trust-settings domain.
		if (keychainType.IsLogin) {
			cmd = new String[] {"security", "trust-settings-export", exportedTrustSettings.getAbsolutePath()};
		} else {
			cmd = new String[] {"security", "trust-settings-export", "-d", exportedTrustSettings.getAbsolutePath()};
		}
		try {
			CommandResponse response = this.commandHandler.executeCommand(cmd);
			response.waitFor();
			// Any text on standard error is taken as failure, and the method returns false without
			// parsing. Only a silent export is read back through PlistUtil and checked.
			if (Util.join(response.getError()).length()==0) {
				Plist exportedPlist = PlistUtil.getCurrentPlist(this.fileHandler, this.commandHandler, exportedTrustSettings, new Plist());
				LeopardTrustSettingPlist trustSettingPlist = new LeopardTrustSettingPlist();
				trustSettingPlist.parse(exportedPlist);
				exportedTrustSettings.delete();
				return trustSettingPlist.isCertificateTrusted(thumbprint, trustSettingTypes);
			}
			
		} catch (Exception e) {
			log.error("An error occurred while querying security-trust-settings-export.", e);
		}
		exportedTrustSettings.delete();
		return false;
	}

	/**
	 * Returns the joined standard output of security authorizationdb read for the right. If
	 * running the command throws IOException, the method logs it and returns "".
	 */
	public String getAuthorizationRules(String right) {
		String[] cmd = new String[] {"security", "authorizationdb", "read", right};
		try {
			CommandResponse response = this.commandHandler.executeCommand(cmd);
			response.waitFor();
			return Util.join(response.getOutput());
		} catch (IOException e) {
			log.warn("An exception occurred while checking auth right " + right + ".", e);
		}
		return "";
	}
	
	/**
	 * A right counts as defined when the read produced any standard output at all. An IOException
	 * yields "" and so false.
	 */
	public boolean isAuthorizationRightDefined(String right) {
		return getAuthorizationRules(right).length()>0;
	}
	
}
