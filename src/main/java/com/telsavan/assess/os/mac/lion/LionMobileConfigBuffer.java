package com.telsavan.assess.os.mac.lion;

import com.telsavan.assess.buffer.AbstractBuffer;
import com.telsavan.assess.buffer.Buffer;
import com.telsavan.assess.pojo.NetworkItem;
import com.telsavan.assess.pojo.Setting;
import com.telsavan.assess.pojo.Settings.SettingId;
import com.telsavan.assess.pojo.util.SettingValue;
import com.telsavan.common.cert.IssuedCertificate;
import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.os.common.WirelessAssociation;
import com.telsavan.common.os.common.WirelessProvider;
import com.telsavan.common.os.mac.leopard.cmd.Maccmd;
import com.telsavan.common.os.mac.leopard.cmd.Maccmd.Keychain;
import com.telsavan.common.os.mac.leopard.network.airport.LeopardAirportNetwork.SecurityType;
import com.telsavan.common.os.mac.lion.LionMobileConfigReader;
import com.telsavan.common.os.mac.lion.MobileConfigProfile;
import com.telsavan.common.os.mac.snowleopard.network.networksetup.SnowLeopardNetworkSetupReader;
import com.telsavan.common.parse.InvalidXmlException;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.util.Credential;
import com.telsavan.common.util.FileHandler;
import com.telsavan.common.util.InvalidValueException;
import com.telsavan.common.util.OsConstants;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.common.util.Util;
import com.telsavan.workflow.common.WorkflowConstants;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class LionMobileConfigBuffer extends AbstractBuffer implements Buffer {

	private static final Logger log = Logger.getLogger(LionMobileConfigBuffer.class);
	
	/**
	 * The SSID is appended to this prefix to name the keychain item, e.g. SSID "Corp" gives the
	 * prefix followed by "Corp".
	 */
	public static final String KEYCHAIN_ID_WIRELESS = "com.apple.network.eap.user.item.wlan.ssid.";
	private static final SettingId[] INTERESTED_SETTINGS = new SettingId[] { SettingId.MOBILECONFIG_ID };

	/**
	 * Compared with NetworkItem.getConflictBehavior(). Only SSID_CONFLICT_DO_NOTHING is tested;
	 * any other value removes the conflicting SSIDs from the preferred list.
	 */
	public static final int SSID_CONFLICT_SET_TO_MANUAL = 0;
	public static final int SSID_CONFLICT_DELETE = 1;
	public static final int SSID_CONFLICT_DO_NOTHING = 2;
	
	private final Maccmd maccmd;
	private final LionMobileConfigReader mobileConfigReader;
	/** The selection handler which provides supplementary data.  This should be passed not in the set method, but the constructor. */
	private final SelectionHandler selectionHandler;
	/** True once we have written the profile. */
	private boolean hasWrittenMobileConfig = false;
	/** The wireless provider. */
	private final WirelessProvider wirelessProvider;
	private final SnowLeopardNetworkSetupReader networkSetupReader;
	/** Flag if we are running in guest mode. */
	private final boolean isGuestMode;
	
	public LionMobileConfigBuffer(FileHandler fileHandler, CommandHandler commandHandler, Maccmd maccmd, LionMobileConfigReader reader, SelectionHandler selectionHandler, WirelessProvider wirelessProvider, SnowLeopardNetworkSetupReader networkSetupReader, boolean guestMode) {
		super(INTERESTED_SETTINGS);
		this.maccmd = maccmd;
		this.mobileConfigReader = reader;
		this.selectionHandler = selectionHandler;
		this.wirelessProvider = wirelessProvider;
		this.networkSetupReader = networkSetupReader;
		this.isGuestMode = guestMode;
	}
	
	/**
	 * Sets the system/resource to the desired value.  This is readable by composites which deal with 
	 * attempting enforcement.  This allows the value to be set in a controlled manner and tracking whether 
	 * it has been modified or not.
	 * @param setting The setting to be set.
	 * @param desiredValue The value which is to be set.
	 * @return True if the change has been enforced.  Generally the value, when read back, should equal desired value.
	 * @throws InvalidValueException Thrown if a value is attempted to be set to something blatantly bad.
	 */
	@Override
	public boolean setSystemValue(Setting setting, SettingValue desiredValue) throws InvalidValueException {
		// Always returns true, even when the profile file cannot be loaded. hasWrittenMobileConfig
		// is set for every MOBILECONFIG_ID call, and getSystemValue relies on that flag.
		SettingId settingId = setting.getSettingId();
		log.info(getClass().getSimpleName() + " will set value for " + settingId + " to " + desiredValue.getValue() + "/" + desiredValue.getAdditionalValue());
		if (SettingId.MOBILECONFIG_ID.equals(settingId)) {
			String fileName = desiredValue.getUnenforcedValue();
			// The scope travels as the numeric value. 0, the value a revert restores, removes the
			// profile; 2 is handled as system, and anything else as user.
			long desiredScope = desiredValue.getValueAsLong();
			MobileConfigProfile mobileConfig = MobileConfigProfile.loadMobileConfigProfile(fileName);
			if (mobileConfig != null && desiredScope == 0) {
				mobileConfigReader.removeUserProfileByPayloadIdentifier(mobileConfig.getPayloadPayloadIdentifier());
			}
			else if (mobileConfig != null) {
				String username = "";
				String password = "";
				// First check if a credential exists.
				Credential credential = (Credential) selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_CREDENTIAL);
				if (credential != null) {
					username = credential.getUserName();
					password = credential.getPassword();
				}
				// Falls back to the runtime TLS password when there is no credential or its
				// password is empty. The fallback may itself be null.
				if (password == null || password.length() == 0) {
					log.info("Will retrieve p12 info from runtime tls setting.");
					// Then we check if the password exists in the CertificateBuffer.
					// This is where we will put something if the password is different than the original detected credential.
					password = (String) selectionHandler.getObject(WorkflowConstants.DataType.RUNTIME_TLS_PASSWORD);
				}
				// An issued certificate takes priority. Its bytes are installed, and the username
				// and password are used only to fill the variable or marker.
				IssuedCertificate issuedCertificate = (IssuedCertificate) selectionHandler.getObject(WorkflowConstants.DataType.RUNTIME_ISSUED_CERTIFICATE);
				byte[] bytes;
				if (issuedCertificate != null) {
					log.info("-> Will create config with certificate.");
					bytes = issuedCertificate.getCertificateBytes();
					log.info("-> MobileConfig: " + bytes);
					
					// Check if we need to replace the PLACEHOLDER_P12PASSWORD.
					String p12PasswordPlaceholder = "${P12PASSWORD}";
					// There are two injection forms. The variable is replaced in place by a CDATA
					// value, and the marker by a whole Password key and string pair. Both may be
					// present, and each is replaced on its own.
					String p12PasswordPlaceholderReplacementMarker = "<!-- P12_PASSWORD_PLACEHOLDER -->";
					
					String certificateData = issuedCertificate.getCertificateData();
					// The bytes are rebuilt from the text only when a variable or marker was
					// found. Otherwise the certificate bytes are used unchanged.
					if (certificateData != null && (certificateData.contains(p12PasswordPlaceholder) || certificateData.contains(p12PasswordPlaceholderReplacementMarker))) {
						if (certificateData.contains(p12PasswordPlaceholder)) {
							log.info("Mobileconfig contains variable for password.  Will inject.");
							// Replace the placeholder with CDATA and the actual password.
							certificateData = certificateData.replace(p12PasswordPlaceholder, "<![CDATA[" + password + "]]>");
						}
						else {
							log.info("Mobileconfig does not contain variable for password.  Will not inject.");
						}
						if (certificateData.contains(p12PasswordPlaceholderReplacementMarker)) {
							log.info("Mobileconfig contains marker for password.  Will inject.");
							// Replace the marker with the password entry.
							StringBuffer buffer = new StringBuffer();
							buffer.append("<key>Password</key>");
							buffer.append("\n");
							buffer.append("<string>");
							// CDATA keeps characters such as < and & in the password from being
							// parsed as XML.
							buffer.append("<![CDATA[");
							buffer.append(password);
							buffer.append("]]>");
							buffer.append("</string>");
							certificateData = certificateData.replace(p12PasswordPlaceholderReplacementMarker, buffer.toString());
						}
						else {
							log.info("Mobileconfig does not contain marker for password.  Will not inject.");
						}
						
						log.info("Will replace mobileConfigData with modified string.");
						// getBytes() uses the platform default charset.
						bytes = certificateData.getBytes();
					}
					
					log.info("Final XML: \n" + bytes);
					
					MobileConfigProfile replacementProfile = null;
					try {
						// The parsed copy is stored so that getSystemValue checks the UUIDs of
						// what was actually installed rather than those of the file. If parsing
						// fails, null is stored and getSystemValue falls back to the file.
						replacementProfile = new MobileConfigProfile(new String(bytes));
					}
					catch (InvalidXmlException e) {
						log.error(e);
					}
					log.info("Final MobileConfig:\n" + replacementProfile);
					selectionHandler.setObject(WorkflowConstants.DataType.RUNTIME_REPLACEMENT_MOBILECONFIG, replacementProfile);
				}
				else {
					log.info("Will create config with credentials.");
					// Use the credentials from the passed mobile config.
					String xml = mobileConfig.getXmlWithCredentialsForAdd(username, password);
					bytes = xml.getBytes();
				}
				// If desired scope is system, push to system.
				if (desiredScope == 2L) {
					log.info("Will add system profile...");
					maccmd.addSystemProfile(bytes);
				}
				// If we are running in guest mode, do a fire and forget.
				else if (isGuestMode) {
					log.info("Will add user profile in guest mode...");
					maccmd.addUserProfile(bytes);
				}
				else {
					log.info("Will user profile:\n" + bytes);
					// We will try to add the profile even if one exists.
					try {
						// Removing an installed profile with the same payload identifier first
						// lets the add replace it. Any failure here is logged, and the add still
						// proceeds.
						String payloadIdentifier = mobileConfig.getPayloadPayloadIdentifier();
						log.info("Payload identifier of user profile is '" + payloadIdentifier + "'.");
						// Check if the currently added profile has the payload identifier of the new profile.
						boolean exists = mobileConfigReader.isUserProfileInstalledByPayloadIdentifier(payloadIdentifier);
						if (exists) {
							log.info("Will remove existing user profile with payload identifier '" + payloadIdentifier + "'.");
							mobileConfigReader.removeUserProfileByPayloadIdentifier(payloadIdentifier);
						}
						// The profile with the payload identifier isn't installed.
						log.info("Will add user profile with payload identifier '" + payloadIdentifier + "'.");
					}
					catch (Throwable t) {
						log.log(Level.INFO, "An error occurred while trying to check if existing profile exists.");
					}
					
					mobileConfigReader.addProfile(bytes);
					
					// Prioritize the SSID in the list.
					log.info("Will prioritize SSID...");
					NetworkInterface networkInterface = (NetworkInterface) selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_INTERFACE);
					// Needs a selected interface with a non-empty logical GUID. An empty GUID
					// skips prioritizing.
					if (networkInterface != null && networkInterface.getLogicalGuid().length() > 0) {
						String ssidToPrioritize = mobileConfig.getFirstSsid();
						log.info("SSID to prioritize is: '" + ssidToPrioritize + "'.");
						SecurityType securityType;
						// Here is where we will inject the Security Type.
						boolean isPsk;
						// A missing or false flag means enterprise (802.1X). Only an explicit true
						// gives WPA2 personal.
						if (selectionHandler.getObject(WorkflowConstants.DataType.DESIRED_SSID_IS_PSK) != null && 
								(Boolean) selectionHandler.getObject(WorkflowConstants.DataType.DESIRED_SSID_IS_PSK)) {
							isPsk = true;
						}
						else {
							// We are assuming here 802.1X.
							isPsk = false;
						}
						if (isPsk) securityType = SecurityType.WPA2_PERSONAL;
						else securityType = SecurityType.WPA2_ENTERPRISE;
						if (ssidToPrioritize != null && ssidToPrioritize.length() > 0) {
							// If already preferred, remove and add again.
							boolean isAlreadyPrioritized = networkSetupReader.isSsidPreferred(networkInterface.getLogicalGuid(), ssidToPrioritize);
							// Removal is tried at most twice, rechecking after the first attempt.
							// The SSID is then added at index 0 even if it is still listed.
							if (isAlreadyPrioritized) {
								log.info("SSID '" + ssidToPrioritize + "' is already prioritized.  Will reprioritize...");
								maccmd.removePreferredWirelessNetwork(networkInterface.getLogicalGuid(), ssidToPrioritize);
								isAlreadyPrioritized = networkSetupReader.isSsidPreferred(networkInterface.getLogicalGuid(), ssidToPrioritize);
								if (isAlreadyPrioritized) {
									log.info("SSID '" + ssidToPrioritize + "' is still prioritized.  Will reprioritize again...");
									maccmd.removePreferredWirelessNetwork(networkInterface.getLogicalGuid(), ssidToPrioritize);
								}
							}
							log.info("Prioritizing SSID '" + ssidToPrioritize + "' to first slot.");
							// Use insertAt=0 because we are first.
							maccmd.addPreferredWirelessNetwork(networkInterface.getLogicalGuid(), ssidToPrioritize, 0, securityType.SnowLeopardOsName, null);
							// On Yosemite or later, the network is also added through the API
							// call, in addition to the command above.
							if (OsConstants.isMacYosemiteOrGreater()) {
								maccmd.addPreferredWirelessNetworkWithAPI(networkInterface.getLogicalGuid(), ssidToPrioritize);
							}
						}
					}
					else {
						log.info("-- No selected NIC available.");
					}
					log.info("Done prioritizing SSID.");
				}
			}
			this.hasWrittenMobileConfig = true;
		}
		return true;
	}

	/**
	 * Attempts to read the value on the system based on the passed Setting.  This will set the value in the value of the passed tree node.
	 * @param desiredSetting The setting which is desired.
	 * @param buffered True if the value should be read in a buffered manner.  Volatile settings will ignore this setting as they should be read in buffers.
	 * @return The value found.  If the setting can't be read, return null.  An empty value can be indicate by an empty string.
	 */
	@Override
	public SettingValue getSystemValue(Setting desiredSetting, boolean buffered) {
		// Returns null only when neither a replacement nor a file profile can be found. For other
		// setting IDs, an empty SettingValue is returned.
		SettingValue settingValue = new SettingValue();
		SettingId settingId = desiredSetting.getSettingId();
		log.info("Will read value for " + settingId + ".");
		if (SettingId.MOBILECONFIG_ID.equals(settingId)) {
			log.info("-------- WILL READ IF PROFILE IS INSTALLED -------");
			boolean isPresent = false;
			String fileName = desiredSetting.getUnenforcedValue();
			
			// If we have a replacement - check that one first.
			MobileConfigProfile mobileConfig = (MobileConfigProfile) selectionHandler.getObject(WorkflowConstants.DataType.RUNTIME_REPLACEMENT_MOBILECONFIG);
			
			// A replacement profile stored by setSystemValue takes precedence over the file.
			if (mobileConfig	== null) {
				log.info("File name is " + fileName);
				mobileConfig = MobileConfigProfile.loadMobileConfigProfile(fileName);
				if (mobileConfig == null) {
					log.error("Mobileconfig file wasn't found!");
					return null;
				}
			}
			
			String[] uuidsToCheckFor = mobileConfig.getDot1XPayloadUUIDs(true, true);
			
			// Get the desired scope.
			long desiredScope = desiredSetting.getRequiredValue().getValueAsLong();
			
			// Have we tried to add this yet?
			if (!hasWrittenMobileConfig) {
				// Before any write by this instance, the profile is reported absent without
				// querying the system, so the first enforcement always runs.
				log.info("We have not attempted to write the profile.");
				isPresent = false;
			}
			else {
				log.info("We have previously attempted to write the profile.");
				// If desired scope is system, look only at system.
				if (desiredScope == 2L) {
					isPresent = mobileConfigReader.hasUuidsInstalled(uuidsToCheckFor, false, true);
				}
				// Assume USER for all others.
				else {
					isPresent = mobileConfigReader.hasUuidsInstalled(uuidsToCheckFor, true, false);
				}
				// If this is not PSK, we need to check if the Keychain has been modified.
				if (selectionHandler.getObject(WorkflowConstants.DataType.DESIRED_SSID_IS_PSK) != null && 
						!((Boolean) selectionHandler.getObject(WorkflowConstants.DataType.DESIRED_SSID_IS_PSK))) {
					// If the password has changed, the profile is not present.
					
					// Resolve username/password.
					Credential credential = (Credential) selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_CREDENTIAL);
					// This keychain check runs only when the PSK flag is explicitly false. A
					// missing flag skips it, unlike setSystemValue, where a missing flag means
					// enterprise.
					String username = "";
					String password = "";
					if (credential != null) {
						username = credential.getUserName();
						password = credential.getPassword();
					}
					
					// Use the system keychain when the desired scope is system.
					Keychain keychain = Keychain.login;
					if (desiredScope == 2L) {
						keychain = Keychain.system;
					}
					String ssid = (String) selectionHandler.getObject(WorkflowConstants.DataType.DESIRED_SSID_NAME);
					// Compares the stored keychain password with the current credential. A
					// mismatch marks the profile absent and deletes the keychain item, so the next
					// set writes a fresh one.
					boolean doesGenericPasswordMatch = maccmd.doesGenericPasswordMatch(keychain, username, KEYCHAIN_ID_WIRELESS + ssid, password);
					if (!doesGenericPasswordMatch) {
						// The profile is not present.
						isPresent = false;
						maccmd.deleteGenericPassword(keychain, username, KEYCHAIN_ID_WIRELESS + ssid);
					}
				}
			}
			// Example: a present profile with scope 2 gives "2". An absent profile gives "0"
			// whatever the scope.
			settingValue.setValue(isPresent ? ("" + desiredScope) : "0");
			settingValue.setAdditionalValue(desiredSetting.getRequiredValue().getAdditionalValue());
			settingValue.setUnenforcedValue(fileName);
			log.info("-------- DONE READING IF PROFILE IS INSTALLED -------");
		}
		log.info("Read value for " + settingId + " as '" + settingValue.getValue() + "' and '" + settingValue.getAdditionalValue() + "'.");
		return settingValue;
	}

	/**
	 * Uses the provided selection handler when determining what selected value was made.
	 */
	@Override
	public void refresh(SelectionHandler handler, Setting[] tree) {
		log.info("Will refresh Lion buffer...");
		
		// The interface comes from the handler given to the constructor, while
		// doApplyConflictingSsids reads the item and interface from the handler passed in.
		NetworkInterface nic = getSelectedInterface(selectionHandler);
		// Only apply wireless profiles on wireless interfaces.
		if (nic != null && nic.getInterfaceType() == 2) {
			// Remove conflicting SSIDs from the preferred list.
			log.info("NIC is wireless.  Will apply conflicting SSIDs.");
			doApplyConflictingSsids(handler);
		}
		else {
			log.info("NIC is not wireless.  Will not apply conflicing SSIDs.");	
		}
	}

	/**
	 * Commit any settings.  Any problems verifying or committing should be reported to the user as it is the last time the buffer system can do anything.
	 */
	@Override
	public void commit(SelectionHandler handler) throws Exception {
		
	}

	@Override
	public String toString() {
		return Util.createToString(getClass());
	}

	/**
	 * Does nothing if the behavior is do-nothing.
	 */
	private void doApplyConflictingSsids(SelectionHandler selectionHandler) {
		// An empty or "*" conflict list means the SSID currently associated; if none is found,
		// nothing is removed. Otherwise the list is split on ";", so "A;B" gives A and B. A null
		// list removes nothing.
		log.info("* Will apply conflicting ssids...");
		// Get network item.
		NetworkItem item = (NetworkItem) selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_NETWORK_ITEM);
		log.debug("Will check conflicting ssids.  Network item is: " + item);
		if (item != null) {
			log.debug("  Conflicting SSID Behavior is " + item.getConflictBehavior() + ", SSID is '" + item.getConflictSsids() + "'.");
		}
		
		if (item != null && item.getConflictBehavior() != SSID_CONFLICT_DO_NOTHING) {
			log.debug("  Behavior is not do-nothing.");
			// Requires a selected interface, as refresh checks before calling.
			String guid = getSelectedInterface(selectionHandler).getLogicalGuid();
			log.debug("  Interface is '" + guid + "'.");
			String rawSsids = item.getConflictSsids();
			log.debug("  Conflicting SSIDs are '" + rawSsids + "'.");
			if (rawSsids != null) {
				String[] affectedSsids;
				if (rawSsids.length() == 0 || "*".equals(rawSsids)) {
					// We need to query the OS and understand what's going on.
					log.debug("  Conflicting SSIDs is wildcard.  Will use current SSID.");
					affectedSsids = new String[0];
					if (wirelessProvider != null) {
						try {
							WirelessAssociation details = wirelessProvider.getCurrentAssociation(getSelectedInterface(selectionHandler).getLogicalGuid());
							if (details != null && details.getSsid() != null && details.getSsid().length() > 0) {
								affectedSsids = new String[] { details.getSsid() };
								log.debug("  ConflictingSsids will affect current SSID '" + details.getSsid() + "'");
							}
							else {
								log.debug("  No current SSID found for conflicting behavior.");
							}
						}
						catch (Exception e) {
							log.debug("  Failed to query current ssid while setting conflicting ssids.  Will continue.", e);
						}	
					}

				}
				else {
					affectedSsids = rawSsids.split(";");
				}

				
				// The preferred list is read once before the loop, and every removal is checked
				// against this snapshot.
				String[] orderedPreferredSsids = networkSetupReader.getPreferredWirelessNetworks(guid);
				log.info("  Existing preferred SSIDs are: " + Util.join(orderedPreferredSsids));
				for (int i = 0; i < affectedSsids.length; i++) {
					String ssidToCheck = affectedSsids[i];
					log.debug("  Will check ssid " + i + ": " + ssidToCheck);
					if (doesSsidExistInPreferred(ssidToCheck, orderedPreferredSsids)) {
						log.debug("  SSID '" + ssidToCheck + "' exists in preferred list.  Will remove.");
						networkSetupReader.deletePreferredWirelessNetwork(guid, ssidToCheck);
					}
				}
			}
		}
		log.info("* Done applying conflicting ssids.");
	}
	
	/**
	 * Exact, case-sensitive match. A null ssid never matches, and orderedPreferredSsids must not
	 * be null.
	 */
	public static final boolean doesSsidExistInPreferred(String ssid, String[] orderedPreferredSsids) {
		log.debug("Will check if ssid '" + ssid + "' exists in list '" + Util.join(orderedPreferredSsids) + "'.");
		boolean exists = false;
		if (ssid != null) {
			for (int i = 0; i < orderedPreferredSsids.length; i++) {
				if (ssid.equals(orderedPreferredSsids[i])) {
					exists = true;
					break;
				}
			}
		}
		if (exists) {
			log.debug(" - Ssid '" + ssid + "' exists in preferred list.");
		}
		else {
			log.debug(" - Ssid '" + ssid + "' does not exist in preferred list.");
		}
		return exists;
	}
	
	/**
	 * Returns null when no interface is selected.
	 */
	private NetworkInterface getSelectedInterface(SelectionHandler handler) {
		NetworkInterface cachedNic = (NetworkInterface) handler.getObject(WorkflowConstants.DataType.SELECTED_INTERFACE);
		return cachedNic;
	}

}
