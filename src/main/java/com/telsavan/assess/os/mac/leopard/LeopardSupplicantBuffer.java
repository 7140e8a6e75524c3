/*
 * Keeps one 802.1X EAP profile for the selected network interface in memory, so a workflow step
 * can compare its settings with the system and apply them through an EapProfileManager. refresh
 * loads the profile named by the MAC_DOT1X_PROFILE_NAME setting, drops it if it does not fit the
 * desired network, and caches the workflow credentials. getSystemValue reports each setting from
 * that profile, and setSystemValue edits the profile or marks it for deletion. commit then deletes
 * or writes the profile and commits the manager. The fields eapProfile, profileName, credentials
 * and the two flags carry state between these calls, and eapProfile starts null, so refresh must
 * run with a selected interface before any get or set.
 */
package com.telsavan.assess.os.mac.leopard;

import com.telsavan.assess.buffer.AbstractBuffer;
import com.telsavan.assess.buffer.Buffer;
import com.telsavan.assess.pojo.Profile;
import com.telsavan.assess.pojo.Setting;
import com.telsavan.assess.pojo.Settings.SettingId;
import com.telsavan.assess.pojo.util.SettingValue;
import com.telsavan.common.cert.CertUtil;
import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.os.mac.common.network.eap.EapProfileManager;
import com.telsavan.common.os.mac.leopard.cmd.Maccmd.Keychain;
import com.telsavan.common.os.mac.leopard.network.airport.LeopardAirportNetwork.SecurityType;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardEapProfile;
import com.telsavan.common.os.mac.snowleopard.network.eap.SnowLeopardEapProfileManager;
import com.telsavan.common.os.mac.tiger.network.networkconnect.NetworkConnectPlist.EapFastPacFlag;
import com.telsavan.common.os.mac.tiger.network.networkconnect.NetworkConnectPlist.TtlsInnerAuthentication;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.util.Credential;
import com.telsavan.common.util.FileHandler;
import com.telsavan.common.util.InvalidValueException;
import com.telsavan.common.util.OsConstants;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.common.util.Util;
import com.telsavan.common.util.XmlUtil;
import com.telsavan.workflow.common.WorkflowConstants.DataType;

import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * This class is a data buffer with System for the LeopardSupplicant workflow step.
 */
public class LeopardSupplicantBuffer extends AbstractBuffer implements Buffer {

	private static final Logger log = Logger.getLogger(LeopardSupplicantBuffer.class);

	/**
	 * Handed to AbstractBuffer as the settings this buffer answers for; getSystemValue has a
	 * branch for each one, so a new id added here needs matching branches in getSystemValue and
	 * setSystemValue.
	 */
	private static final SettingId[] INTERESTED_SETTINGS = {
		SettingId.MAC_DOT1X_PROFILE_NAME,							
		SettingId.MAC_DOT1X_OUTER_IDENTITY,							
		SettingId.MAC_DOT1X_EAP_TYPES,								
		SettingId.MAC_DOT1X_TTLS_INNER_AUTHENTICATION,				
		SettingId.MAC_DOT1X_EAP_FAST_PAC_FLAG,						
		SettingId.MAC_LEOPARD_DOT1X_CACHE_CREDENTIALS,				
		SettingId.MAC_LEOPARD_DOT1X_AUTO_CONNECT,
		SettingId.MAC_TRUSTED_SERVER_NAMES,
		SettingId.MAC_ONE_TIME_PASSWORD,
		SettingId.MAC_TRUSTED_CA_LIST,
		SettingId.MAC_DOT1X_BAD_PROFILE,
	};
	
	/** The eap profile manager for this object. */
	private final EapProfileManager eapProfileManager;
	/**
	 * Set by refresh to the additional value of the profile-name setting, or "" when absent;
	 * commit uses it when the profile has no name, and isSystemProfile uses it to pick the
	 * keychain.
	 */
	private String profileName;

	/** The credentials selected in the workflow. */
	private Credential credentials = new Credential();
	
	/** The EapProfile. */
	private LeopardEapProfile eapProfile = null;

	/** If this is true, then the eap profile will be deleted. */
	private boolean profileToBeDeleted = false;

	/** If this is true, then the eap profile will be added to the network connect manager.  If this is false, then the write will not happen. */
	private boolean writeProfile = true;
	
	/**
	 * Constructs an instance of this class using the supplied params.
	 * 
	 * @param fileHandler
	 * @param commandHandler
	 * @param eapProfileManager
	 */
	public LeopardSupplicantBuffer(FileHandler fileHandler, CommandHandler commandHandler, EapProfileManager eapProfileManager) {
		// Only the profile manager is kept; all profile reads and writes go through it.
		super(INTERESTED_SETTINGS);
		this.eapProfileManager = eapProfileManager;
	}
	
	// MAC_DOT1X_PROFILE_NAME
	//    If not '1', then delete
	// MAC_DOT1X_OUTER_IDENTITY
	// MAC_DOT1X_EAP_TYPES
	// MAC_DOT1X_TTLS_INNER_AUTHENTICATION
	// MAC_DOT1X_EAP_FAST_PAC_FLAG
	// MAC_LEOPARD_DOT1X_CACHE_CREDENTIALS
	// MAC_LEOPARD_DOT1X_AUTO_CONNECT

	@Override
	public boolean setSystemValue(Setting setting, SettingValue value) throws InvalidValueException {
		
		SettingId settingId = setting.getSettingId();
		log.info(getClass().getSimpleName() + " will set value for " + settingId + " to " + value.getValue() + "/" + value.getAdditionalValue());
		
		// A value of "1" means the profile should exist and be written. Any other value marks it
		// for deletion and swaps in a blank profile that carries only the name, e.g. "0|QuarNet"
		// makes commit delete the profile named QuarNet. If refresh found no profile it set
		// writeProfile to false, and only this "1" branch turns writing back on.
		if (settingId == SettingId.MAC_DOT1X_PROFILE_NAME) {
			if ("1".equals(value.getValue())) {
				writeProfile = true;
			} else {
				this.profileToBeDeleted = true;
				this.eapProfile = new LeopardEapProfile();
			}
			// The name is always taken from the additional value, so with "1" an existing profile
			// takes the requested name before it is written.
			this.eapProfile.setUserDefinedName(value.getAdditionalValue());
		} else if (settingId == SettingId.MAC_DOT1X_EAP_TYPES) {
			this.eapProfile.getEapConfig().setEapTypes(value.getAdditionalValue());
		} else if (settingId == SettingId.MAC_LEOPARD_DOT1X_AUTO_CONNECT) {
			this.eapProfile.setConnectByDefault("1".equals(value.getValue()));
		} else if (settingId == SettingId.MAC_DOT1X_TTLS_INNER_AUTHENTICATION) {
			TtlsInnerAuthentication byDbName = TtlsInnerAuthentication.getByDbName(value.getValue());
			if (byDbName == null) {
				log.debug("TTLS Inner Auth parsed to null.  Will default to NONE.");
				byDbName = TtlsInnerAuthentication.NONE;
			}
			log.debug("Will set TTLS inner auth to " + byDbName);
			this.eapProfile.getEapConfig().setTtlsInnerAuthentication(byDbName);
		} else if (settingId == SettingId.MAC_DOT1X_OUTER_IDENTITY) {
			this.eapProfile.getEapConfig().setOuterIdentity(value.getAdditionalValue());
		} else if (settingId == SettingId.MAC_DOT1X_EAP_FAST_PAC_FLAG) {
			// A value that does not parse as an integer becomes -1 before
			// EapFastPacFlag.getInstance maps it.
			this.eapProfile.getEapConfig().setEapFastPacFlag(EapFastPacFlag.getInstance(XmlUtil.getStringAsInt(value.getValue(), -1)));
		} else if (settingId == SettingId.MAC_LEOPARD_DOT1X_CACHE_CREDENTIALS) {
			// The setting's own value is not read; the username and password that refresh took
			// from the handler are copied into the profile.
			this.eapProfile.setDesiredPassword(credentials.getPassword());
			this.eapProfile.getEapConfig().setUserName(this.credentials.getUserName());
		} else if (settingId == SettingId.MAC_TRUSTED_SERVER_NAMES) {
			// On Leopard or earlier the trusted server list is left alone; getSystemValue then
			// echoes the required value, so the setting always compares as met there.
			if (!OsConstants.isMacLeopardOrBefore()) {
				this.eapProfile.getEapConfig().setTlsTrustedServerNamesList(value.getAdditionalValue());
			}
		} else if (settingId == SettingId.MAC_TRUSTED_CA_LIST) {
			if (!OsConstants.isMacLeopardOrBefore()) {
				String[] certificates = value.getUnenforcedValue().split(";");
				// Splitting an empty string yields one empty element, e.g. "" gives [""], which is
				// turned into an empty array so the list below is simply cleared; "a;b" gives two
				// certificates.
				if ((certificates != null) && (certificates.length == 1) && ((certificates[0] == null) || (certificates[0].length() == 0))) {
					log.debug("Cert data is blank.  Will remove any that exist.");
					certificates = new String[] {};
				}
				// The stored list is cleared first so the result replaces, rather than adds to,
				// the certificates already in the profile.
				this.eapProfile.getEapConfig().removeAllTlsTrustedCertificates();
				for (int i = 0; i < certificates.length; i++) {
					this.eapProfile.getEapConfig().addTlsTrustedCertificate(certificates[i]);
				}
			}
		} else if (settingId == SettingId.MAC_ONE_TIME_PASSWORD) {
			// Anything that does not parse as a boolean is treated as false.
			this.eapProfile.getEapConfig().setOneTimeUserPassword(XmlUtil.getStringAsBoolean(value.getValue(), false));
		} else if ((settingId == SettingId.MAC_DOT1X_BAD_PROFILE) && OsConstants.isMacSnowLeopard() && (this.eapProfileManager instanceof SnowLeopardEapProfileManager)) {
			// If there is a profile that matches the name we are interested in, we should delete it.
			String additionalValue = setting.getAdditionalValue();
			// The match pattern comes from the setting, not from the supplied value. A profile
			// name matches if it equals the pattern exactly or matches it as a regular expression,
			// e.g. "Quar.*" matches "QuarNet".
			SnowLeopardEapProfileManager snowLeopardProfileManager = (SnowLeopardEapProfileManager) this.eapProfileManager;
			// Matching names are collected in a full pass over getProfile before any deleteProfile
			// call, so the indexed loop runs before the manager's profile set changes.
			ArrayList list = new ArrayList();

			// Put the matching ones in the profile arraylist.
			for (int i = 0; i < snowLeopardProfileManager.getProfileCount(); i++) {
				LeopardEapProfile profile = snowLeopardProfileManager.getProfile(i);
				log.debug("PROFILE " + i + " -> " + profile.getUserDefinedName());
				String userDefinedName = profile.getUserDefinedName();
				// When the names are not equal, the pattern is compiled by String.matches, which
				// throws PatternSyntaxException if the pattern is not a valid regular expression.
				if ((userDefinedName != null) && ((userDefinedName.equals(additionalValue) || (userDefinedName.matches(additionalValue))))) {
					list.add(userDefinedName);
				}
			}

			// Now delete the ones we found.
			for (int i = 0; i < list.size(); i++) {
				log.debug("**** DELETING: " + list.get(i));
				snowLeopardProfileManager.deleteProfile((String) list.get(i));
			}
		}
		// Every branch reports success; unknown ids are ignored.
		return true;
	}

	@Override
	public SettingValue getSystemValue(Setting setting, boolean useRequiredValue) {
		SettingValue value = new SettingValue();
		SettingId settingId = setting.getSettingId();
		log.info("Will read value for " + settingId + ".");

		
		if (settingId == SettingId.MAC_DOT1X_PROFILE_NAME) {
			
			log.debug("Will get value for profile name ('" + this.eapProfile.getUserDefinedName() + "')...");
			
			// We must always return the profile name, even if the profile is not configured.  This is because the RequiredValue might be "0|QuarNet", and we need to be able to 
			//   know the profile name so that we can create it if needed.
			String saveValue;
			String saveAdditionalValue;

			// An empty name means no profile was found in refresh; "0" is reported with the
			// setting's own name so the comparison can still see which profile to create.
			if (this.eapProfile.getUserDefinedName().length() == 0) {
				log.debug(" - Profile is unconfigured.");
				saveValue = "0";
				saveAdditionalValue = setting.getAdditionalValue();
			} else {     // Profile is configured
				// A profile marked for deletion by setSystemValue is reported as absent, so a
				// later read agrees with the pending delete.
				if (!profileToBeDeleted) {
					log.debug(" - Profile is configured.");
					saveValue = "1";
					saveAdditionalValue = this.eapProfile.getUserDefinedName();
				} else {
					log.debug(" - Profile is to be deleted. Will treat as unconfigured.");
					saveValue = "0";
					saveAdditionalValue = setting.getAdditionalValue();
				}
			}
			value.setValue(saveValue);
			value.setAdditionalValue(saveAdditionalValue);
		} else if (settingId == SettingId.MAC_DOT1X_EAP_TYPES) {
			// The value is fixed at "1"; the EAP type list travels in the additional value.
			value.setValue("1");
			value.setAdditionalValue(this.eapProfile.getEapConfig().getEapTypesString());
		} else if (settingId == SettingId.MAC_LEOPARD_DOT1X_AUTO_CONNECT) {
			value.setValue("" + XmlUtil.getBooleanAsInt(this.eapProfile.getConnectByDefault()));
		} else if (settingId == SettingId.MAC_DOT1X_TTLS_INNER_AUTHENTICATION) {
			value.setValue(this.eapProfile.getEapConfig().getTtlsInnerAuthentication().dbName);
		} else if (settingId == SettingId.MAC_DOT1X_OUTER_IDENTITY) {
			value.setValue("1");
			value.setAdditionalValue(this.eapProfile.getEapConfig().getOuterIdentity());
		} else if (settingId == SettingId.MAC_DOT1X_EAP_FAST_PAC_FLAG) {
			value.setValue(this.eapProfile.getEapConfig().getEapFastPacFlag().dbName);
		} else if (settingId == SettingId.MAC_ONE_TIME_PASSWORD) {
			// On Leopard or earlier the required value is echoed back, so this setting always
			// compares as met there.
			if (OsConstants.isMacLeopardOrBefore()) {
				value.setValue(setting.getRequiredValue().getValue());
			} else {
				value.setValue("" + XmlUtil.getBooleanAsInt(this.eapProfile.getEapConfig().getOneTimeUserPassword()));
			}
		} else if (settingId == SettingId.MAC_LEOPARD_DOT1X_CACHE_CREDENTIALS) {
			String eapUserName = this.eapProfile.getEapConfig().getUserName();
			
			// The password can only be checked for the user whose name is stored in the profile;
			// any other user reads as "0".
			if (!this.credentials.getUserName().equals(eapUserName)) {
				// If the user names do not match, the password cannot be checked.
				log.debug("User name " + eapUserName + " does not match " + this.credentials.getUserName());
				value.setValue("0");
			} else { // We have credentials that match this user.

				String pid = this.eapProfile.getEapConfig().getUserPasswordKeychainItemId();
				log.debug("PasswordId is " + pid);
				// A missing or empty keychain item id counts as a mismatch. A "[SYSTEM]" profile
				// is checked in the system keychain with an empty account name; any other profile
				// uses the login keychain and the profile's username.
				if ((pid == null) || (pid.length() == 0) || (!this.eapProfileManager.isKeychainPasswordCorrect(
						(isSystemProfile()) ? Keychain.system : Keychain.login, 
						(isSystemProfile()) ? "" : eapUserName,
						pid, 
						this.credentials.getPassword()))) {
					log.debug("Password did not match the keychain.");
					// When the caller asks for the required value, a failed password check reports
					// that value instead of "0".
					if (useRequiredValue) {
						value.setValue(setting.getRequiredValue().getValue());
					} else {
						value.setValue("0");
					}
				} else {  // password matches with keychain.
					log.debug("Password matched the keychain.");
					value.setValue("1");
				} 
			}
		} else if (settingId == SettingId.MAC_TRUSTED_SERVER_NAMES) {
			if (OsConstants.isMacLeopardOrBefore()) {
				value.setValue(setting.getRequiredValue().getValue());
				value.setAdditionalValue(setting.getRequiredValue().getAdditionalValue());
			} else {
				String list = this.eapProfile.getEapConfig().getTlsTrustedServerNamesList();
				value.setValue("1");
				value.setAdditionalValue(list);
			}
		} else if (settingId == SettingId.MAC_TRUSTED_CA_LIST) {
			if (OsConstants.isMacLeopardOrBefore()) {
				value.setValue(setting.getRequiredValue().getValue());
				value.setAdditionalValue(setting.getRequiredValue().getAdditionalValue());
			} else {
				// Each stored certificate body is wrapped in PEM header and footer lines, parsed,
				// and reduced to a thumbprint formatted for the database. Thumbprints are joined
				// with ";", and a certificate that fails to parse is logged and left out, e.g. two
				// stored certificates where the second fails give only the first thumbprint.
				int certCount = this.eapProfile.getEapConfig().getTlsTrustedCertificateCount();
				String certList = "";
				for (int i = 0; i < certCount; i++) {
					String cert = this.eapProfile.getEapConfig().getTlsTrustedCertificate(i);
					try {
						cert = "-----BEGIN CERTIFICATE-----\n" + cert + "\n" + "-----END CERTIFICATE-----";
						cert = CertUtil.formatThumbprintForDb(CertUtil.getThumbprint(CertUtil.getCertificateFromString(cert)));
						// The separator goes only between entries, so one certificate gives no
						// ";".
						if (certList.length() > 0) {
							certList += ";";
						}
						certList += cert;
					} catch (NoSuchAlgorithmException e) {
						log.error("Unable to parse certificate (1): " + cert, e);
					} catch (CertificateEncodingException e) {
						log.error("Unable to parse certificate (2): " + cert, e);
					} catch (CertificateException e) {
						log.error("Unable to parse certificate (3): " + cert, e);
					}
				}
				value.setValue("1");
				value.setAdditionalValue(certList);
			}
		} else if (settingId == SettingId.MAC_DOT1X_BAD_PROFILE) {
			// Uses the same equals-or-regex match as setSystemValue: "1" when no profile matches,
			// so no cleanup is needed, and "0" when any does. On other systems or managers it
			// always reports "1".
			if (OsConstants.isMacSnowLeopard() && (this.eapProfileManager instanceof SnowLeopardEapProfileManager)) {
				String additionalValue = setting.getAdditionalValue();
				SnowLeopardEapProfileManager snowLeopardProfileManager = (SnowLeopardEapProfileManager) this.eapProfileManager;
				ArrayList list = new ArrayList();
				for (int i = 0; i < snowLeopardProfileManager.getProfileCount(); i++) {
					LeopardEapProfile profile = snowLeopardProfileManager.getProfile(i);
					log.debug("MATCH STRING: '" + additionalValue + "'");
					log.debug("PROFILE " + i + " -> '" + profile.getUserDefinedName() + "'");
					String userDefinedName = profile.getUserDefinedName();
					if ((userDefinedName != null) && ((userDefinedName.equals(additionalValue) || (userDefinedName.matches(additionalValue))))) {
						log.debug(" -> MATCHED...");
						list.add(userDefinedName);
					} else {
						log.debug(" -> NO MATCH");
					}
				}
				String ret = (list.size() == 0) ? "1" : "0";
				value.setValue(ret);
				value.setAdditionalValue(setting.getAdditionalValue());
			} else {
				value.setValue("1");
				value.setAdditionalValue(setting.getAdditionalValue());
			}
		}
		
		log.info("Read value for " + settingId + " as '" + value.getValue() + "' and '" + value.getAdditionalValue() + "'.");
		return value;
	}

	@Override
	public void refresh(SelectionHandler handler, Setting[] settings) {
		log.info("Will refresh eap profiles.");
		String desiredProfileName = null;
		
		// With no selected interface nothing is refreshed, and all fields keep their earlier
		// values.
		NetworkInterface networkInterface = (NetworkInterface)handler.getObject(DataType.SELECTED_INTERFACE);
		if (networkInterface != null) {

			// If several settings carry the profile-name id, the last one wins.
			for (int i = 0; i < settings.length; i++) {
				if (SettingId.MAC_DOT1X_PROFILE_NAME.equals(settings[i].getSettingId())) {
					desiredProfileName = settings[i].getAdditionalValue();
					log.info("Desired profile name determined to be '" + desiredProfileName + "'.");
				}
			}
			if (desiredProfileName == null) {
				desiredProfileName = "";
			}
			this.profileName = desiredProfileName;
			log.info("Desired profile name is '" + this.profileName + "'.");
			
			log.debug("Will refresh eap profile information...");
			// The manager is refreshed for this interface before the lookup, so getProfileByName
			// sees its current profiles.
			this.eapProfileManager.refresh(networkInterface.getLogicalGuid());

			log.debug("Will ask eapProfileManager for profile '" + desiredProfileName + "'.");
			this.eapProfile = this.eapProfileManager.getProfileByName(desiredProfileName);
			if (this.eapProfile != null) {
				log.debug(" - A profile was found by name.");
				// On Snow Leopard or later and on wireless, a profile found by name is dropped if
				// it points to a different SSID or security type than the workflow wants. A
				// desired value of null skips that check, e.g. desired SSID "Corp" against a
				// profile for "Guest" drops it.
				if (OsConstants.isMacSnowLeopardOrLater()) {
					log.debug(" - We are on Snow Leopard or later.");
					if (!this.isWired(handler)) {
						log.debug(" - We are on wireless.");
						String desiredSsid = (String)handler.getObject(DataType.DESIRED_SSID_NAME);
						SecurityType desiredSecurityType = (SecurityType)handler.getObject(DataType.DESIRED_SECURITY_TYPE);
						log.debug(" - The desired ssid is '" + desiredSsid + "' and security type is '" + desiredSecurityType + "'.");
						log.debug("  - The profile points to '" + this.eapProfile.getWirelessNetwork() + "' and '" + this.eapProfile.getWirelessSecurity() + "'.");
						if ((desiredSsid != null) && (!desiredSsid.equals(this.eapProfile.getWirelessNetwork()))) {
							log.debug(" - The profile points to a different SSID.  Will not use it.");
							this.eapProfile = null;
						} else if ((desiredSecurityType != null) && !desiredSecurityType.equals(SecurityType.getByOsName(this.eapProfile.getWirelessSecurity(), null))) {
							log.debug(" - The profile points to a different security type.  Will not use it.");
							this.eapProfile = null;
						}
					}
				}
			} else {
				log.debug(" - A profile was not found by name.");
			}
			// An inactive profile is treated as not found.
			if ((this.eapProfile != null) && this.eapProfile.getInactive()) {
				log.info("An EAP Profile exists as '" + desiredProfileName + "' but it is marked inactive.");
				this.eapProfile = null;
			}
			
			log.info("Will cleanup conflicting profiles (during refresh)...");
			// Conflicting profiles are resolved against the chosen profile, which may be null at
			// this point.
			this.eapProfileManager.resolveConflicts(this.eapProfile, networkInterface.getMacAddress(), true, networkInterface.getLogicalGuid());
			log.info("Done cleaning up conflicting profiles (during refresh).");

			log.debug("After refresh, supplicant is " + this.eapProfile);
			
			// Don't mark the profile for deletion yet.
			this.profileToBeDeleted = false;
			
			// When no usable profile remains, a blank one is used so later get and set calls have
			// an object. Writing stays off until setSystemValue receives a profile name of "1".
			if (this.eapProfile == null) {
				this.writeProfile = false;
				this.eapProfile = new LeopardEapProfile();
				log.info("Eap profile is null.  Will create a new one.");
			} else {
				log.info("Eap profile was found.  Name is '" + this.eapProfile.getUserDefinedName() + "'.");
				this.writeProfile = true;
			}
			
			// Grab the username/password from the handler.
			this.credentials = (Credential)handler.getObject(DataType.SELECTED_CREDENTIAL);
			// A missing credential becomes an empty Credential, so the username comparisons in
			// getSystemValue have an object to call.
			if (this.credentials == null) {
				this.credentials = new Credential();
			}
		}
	}

	@Override
	public void commit(SelectionHandler handler) throws Exception {
		log.info(getClass().getSimpleName() + " will commit " + this.eapProfile.getUserDefinedName());
	
		NetworkInterface networkInterface = (NetworkInterface) handler.getObject(DataType.SELECTED_INTERFACE);
		
		// Deletion takes priority over writing when both flags are set.
		if (this.profileToBeDeleted) {
			log.debug("  - Deleting profile " + this.eapProfile.getUserDefinedName());
			this.eapProfileManager.deleteProfile(eapProfile.getUserDefinedName());
		} else if (writeProfile) {
			log.debug("  - Writing profile '" + this.eapProfile.getUserDefinedName() + "'.");
			// A profile created blank in refresh gets the name read from the settings.
			if (this.eapProfile.getUserDefinedName().length() == 0) {
				log.debug("  - Profile name is blank.  Will use '" + this.profileName + "'.");
				this.eapProfile.setUserDefinedName(this.profileName);
			}
			
			// For TLS, a certificate identity handle from the runtime, if present, is stored in
			// the profile with an empty handle type.
			if (this.eapProfile.getEapConfig().isTls()) {
				String certLabel = (String)handler.getObject(DataType.RUNTIME_IDENTITY_HANDLE);
				if ((certLabel != null) && (certLabel.length() > 0)) {
					log.info("Will include identity handle '" + certLabel +  " in TLS eap profile.");
					this.eapProfile.getEapConfig().setIdentityHandleData(certLabel);
					this.eapProfile.getEapConfig().setIdentityHandleType("");
				}
			}

			Credential credential = (Credential)handler.getObject(DataType.SELECTED_CREDENTIAL);
			if (credential != null) {
				// TLS profiles carry blank username and password. Other profiles get the workflow
				// credentials, overriding any copied earlier by setSystemValue.
				if (this.eapProfile.getEapConfig().isTls()) {
					log.info("CREDENTIALS:  For TLS, we will use blank credentials in the profile.");
					this.eapProfile.getEapConfig().setUserName("");
					this.eapProfile.setDesiredPassword("");
				} else {
					log.info("CREDENTIALS:  For non-TLS, we will use the real credentials in the profile (User=" + credential.getUserName() + ").");
					this.eapProfile.getEapConfig().setUserName(credential.getUserName());
					this.eapProfile.setDesiredPassword(credential.getPassword());
				}
			} else {
				log.warn("Credentials are null.");
			}
			
			log.debug("  - Adding/editing profile.");
			log.debug(this.eapProfile.getSummary());

			// SSID and security type are changed only when the handler supplies them, so an
			// existing profile keeps its own values otherwise.
			String ssid = (String)handler.getObject(DataType.DESIRED_SSID_NAME);
			if (ssid != null) {
				this.eapProfile.setWirelessNetwork(ssid);
			}
			
			SecurityType securityType = (SecurityType)handler.getObject(DataType.DESIRED_SECURITY_TYPE);
			if (securityType != null) {
				this.eapProfile.setWirelessSecurity(securityType.OsName);
			}
			
			// The selected interface is dereferenced here and below, so commit needs
			// SELECTED_INTERFACE set in the handler.
			this.eapProfileManager.addProfile(this.eapProfile, networkInterface.getMacAddress());
		}
		
		log.debug("  - Committing changes to network connect.");
		
		// Credentials are committed unless the selected profile's cache-credentials setting was
		// skipped at runtime.
		Profile selectedProfile = (Profile)handler.getObject(DataType.SELECTED_PROFILE);
		boolean commitCredentials = true;
		if (selectedProfile != null) {
			Setting settingById = selectedProfile.getSettingById(SettingId.MAC_LEOPARD_DOT1X_CACHE_CREDENTIALS);
			if ((settingById != null) && settingById.getRuntime().getWasSkipped()) {
				commitCredentials = false;
			}
		}
		
		// The manager commit runs in every case, including when the profile was neither deleted
		// nor written.
		this.eapProfileManager.commit(networkInterface.getLogicalGuid(), commitCredentials);
	}

	@Override
	public String toString() {
		return Util.createToString(getClass());
	}
	
	private boolean isSystemProfile() {
		// Only the exact name "[SYSTEM]" counts as a system profile; it switches the keychain
		// check to the system keychain.
		return "[SYSTEM]".equals(this.profileName);
	}
	
	// Interface type 2 is wireless.
	private boolean isWired(SelectionHandler handler) {
		// Any interface type other than 2 counts as wired. The interface is dereferenced without a
		// null check; refresh only calls this after confirming the interface exists.
		return (getInterface(handler).getInterfaceType() != 2);
	}
	
	private NetworkInterface getInterface(SelectionHandler handler) {
		// Reads the same handler key that refresh and commit use for the selected interface.
		return (NetworkInterface)handler.getObject(DataType.SELECTED_INTERFACE);
	}
}
