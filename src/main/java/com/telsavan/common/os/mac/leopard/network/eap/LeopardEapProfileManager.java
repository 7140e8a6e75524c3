package com.telsavan.common.os.mac.leopard.network.eap;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.os.mac.common.network.eap.EapProfileManager;
import com.telsavan.common.os.mac.common.plist.PlistUtil;
import com.telsavan.common.os.mac.common.util.KeychainException;
import com.telsavan.common.os.mac.leopard.cmd.Maccmd;
import com.telsavan.common.os.mac.leopard.cmd.Maccmd.Keychain;
import com.telsavan.common.os.mac.leopard.network.systemconfig.LeopardLocationEapolLoginProfile;
import com.telsavan.common.os.mac.leopard.network.systemconfig.LeopardLocationEapolLoginProfiles;
import com.telsavan.common.os.mac.leopard.network.systemconfig.LeopardPreferencePlist;
import com.telsavan.common.util.FileHandler;
import com.telsavan.common.util.SpecializedException;
import com.telsavan.common.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This class is responsible for managing the interaction between our EAP
 * profiles and the associated bindings and the preferences.plist entries.
 *
 */
public class LeopardEapProfileManager implements EapProfileManager {
	///Variables---------------------------------------------------------------
	
	/**
	 * Logger
	 */
	private static final Logger log = Logger.getLogger(LeopardEapProfileManager.class);
		
	/**
	 * This is used to track the count of instances created of the class so we
	 * can detect invalid duplicant instantiation.
	 */
	private static int INSTANCE_COUNT = 0;
	
	/**
	 * The profile name string which means that the profile is for the system.
	 */
	public static final String SYSTEM_PROFILE = "[SYSTEM]";
	
	/**
	 * If a profile entry starts with this prefix, then we recognize it as
	 * being a login profile.
	 */
	public static final String LOGIN_PROFILE = "LOGIN:";
	
	/**
	 * Hold all of the system and user profiles.
	 */
	private final LeopardEapProfilePlist cls_EapProfilePlist;
	
	/**
	 * When profiles are removed, they go into this collection so we can clean
	 * up the associated data (i.e. keychain) later.
	 */
	private final Vector<LeopardEapProfile> cls_DeletedProfiles = new Vector<LeopardEapProfile>(); 
	
	/**
	 * The network prefereces plist to work with.
	 */
	private final LeopardPreferencePlist cls_Preferences;
	/**
	 * Binding plist consulted by resolveConflicts to find profiles already bound to an SSID. When
	 * it is null, conflict resolution deletes nothing.
	 */
	private final LeopardEapBindingPlist cls_EapBindingPlist;
	
	/**
	 * Our mechanism to store passwords on the mac.
	 */
	private final Maccmd cls_Maccmd;
	
	///Constructors------------------------------------------------------------
	/**
	 * Constructor.
	 */
	public LeopardEapProfileManager(FileHandler fileHandler, CommandHandler commandHandler, Maccmd maccmd, LeopardPreferencePlist pref, LeopardEapBindingPlist bindPlist) {
		cls_Preferences = pref;
		// The profile plist is built here from the handlers rather than passed in, so this manager
		// is its only owner and the only path that writes it.
		cls_EapProfilePlist = new LeopardEapProfilePlist(fileHandler, commandHandler);
		cls_EapBindingPlist = bindPlist;
		cls_Maccmd = maccmd;

		//There should only be one instance of the class in operation.
		if (INSTANCE_COUNT++ > 0)
			log.error("Invalid duplicant instantiation.", new Exception("Duplicate instantiation of " + this.getClass().getName()));
	}
	
	///Interface methods-------------------------------------------------------
	public int getProfileCount() {
		return cls_EapProfilePlist.getProfileCount();
	}

	public LeopardEapProfile getProfile(int index) {
		return cls_EapProfilePlist.getProfile(index);
	}

	public LeopardEapProfile getProfileByName(String userDefinedName) {
		return cls_EapProfilePlist.getProfileByName(userDefinedName);
	}
	
	public LeopardEapProfile getProfileByUniqueIdentifier(String uniqueIdentifier) {
		return cls_EapProfilePlist.getProfileByUniqueIdentifier(uniqueIdentifier);
	}

	/**
	 * Conflicts are resolved before the new profile is stored. If it were stored first, a profile
	 * with a null unique identifier would match its own SSID in the scan and delete itself.
	 * Deletions stay in memory, and their keychain items are queued, until commit.
	 */
	public void addProfile(LeopardEapProfile profile, String macAddress) {
		resolveConflicts(profile, macAddress, false, null);
		cls_EapProfilePlist.setProfile(profile);
	}

	/**
	 * Unknown names are a no-op. A found profile is queued so commit can remove its login keychain
	 * password.
	 */
	public void deleteProfile(String userDefinedName) {
		log.debug("Will delete profile '" + userDefinedName + "'.");
		LeopardEapProfile toDelete = cls_EapProfilePlist.getProfileByName(userDefinedName);
		if (toDelete != null) {
			cls_EapProfilePlist.removeProfile(userDefinedName);
			cls_DeletedProfiles.add(toDelete);
		}
	}

	/**
	 * Clearing the pending deletions here means keychain items of profiles deleted since the last
	 * commit are never removed.
	 */
	public void refresh(String interfaceName) {
		log.debug("Will refresh eap profile information.");
		//Reset collections
		cls_DeletedProfiles.clear();
		
		//First, reload the profiles into memory.
		cls_EapProfilePlist.refresh();
		
		//Second, reload the preferences into memory since we will be interacting with it for managing profiles.
		if (cls_Preferences != null)
			cls_Preferences.refresh();
		
		//Lastly, pull the associated systemconfig information.
		LeopardEap systemEapConfig = cls_Preferences.getCurrentLocation().getInterface(interfaceName).getEapolSystemProfile();
		// The interface's system EAP config is exposed as a profile under the reserved name
		// SYSTEM_PROFILE. setProfile replaces any profile of that name already loaded from disk.
		if (systemEapConfig != null) {
			log.debug("- System eap profile exists.");
			LeopardEapProfile profile = new LeopardEapProfile();
			profile.setEapConfig(systemEapConfig);
			profile.setConnectByDefault(true);
			profile.setUserDefinedName(SYSTEM_PROFILE);
			profile.getEapConfig().setInactive(false);
			cls_EapProfilePlist.setProfile(profile);
		} else 
			log.debug("- System eap profile does not exist.");

		//Then pull the login-based eap configurations.
		LeopardLocationEapolLoginProfiles loginConfig = cls_Preferences.getCurrentLocation().getInterface(interfaceName).getEapolLoginProfiles();
		if (loginConfig != null && loginConfig.getCount() > 0) {
			for (int i = 0; i < loginConfig.getCount(); i++) {
				LeopardLocationEapolLoginProfile loginProfile = loginConfig.getProfile(i);
				log.debug("- Read login profile '" + loginProfile.getUserDefinedName() + "'.");
				LeopardEapProfile profile = new LeopardEapProfile();
				profile.setEapConfig(loginProfile.getEapConfig());
				profile.setConnectByDefault(true);
				// Login profiles get the LOGIN_PROFILE prefix, for example "Corp" becomes
				// "LOGIN:Corp". commit uses the prefix to route them back to preferences and
				// strips it again.
				profile.setUserDefinedName(LOGIN_PROFILE + loginProfile.getUserDefinedName());
				profile.getEapConfig().setInactive(false);

				cls_EapProfilePlist.setProfile(profile);
			}
		} else 
			log.debug("- Login eap profile does not exist.");
	}

	/**
	 * The order matters. Deleted keychain items go first, then the system and login profiles are
	 * pulled out so only user profiles reach the EAP profile plist. Their passwords are stored,
	 * that plist is written, and only then is the preferences plist updated and written.
	 */
	public void commit(String interfaceName, boolean throwExceptionOnKeychainFailure) throws IOException, SpecializedException {
		log.debug("Will commit profiles.");
		
		//Reload preferences since information on screen may have changed since last refresh.
		cls_Preferences.refresh();
		
		//First, clean up the keychain for deleted profiles.
		log.debug("Will clean up keychain for deleted profiles...");
		for (int i = 0; i < cls_DeletedProfiles.size(); i++) {
			LeopardEapProfile deletedProfile = cls_DeletedProfiles.get(i);
			if (deletedProfile != null) {
				String accountName = deletedProfile.getEapConfig().getUserName();
				String serviceName = deletedProfile.getEapConfig().getUserPasswordKeychainItemId();
				
				//Remove from the keychain only if a valid guid exists
				if (serviceName != null && serviceName.length() > 0) {
					log.info("Will remove password from keychain for account '" + accountName + "' and service '" + serviceName + "'.");
					// Deleted profiles are always looked up in the login keychain under their user
					// name. Profiles without a keychain item id have nothing to remove.
					cls_Maccmd.deleteGenericPassword(Keychain.login, accountName, serviceName);
				}
			}
		}
		cls_DeletedProfiles.clear();
		log.debug("Done cleaning up keychain for deleted profiles.");
		
		//First, pull the system profile (if it exists)
		LeopardEapProfile systemProfile = this.getProfileByName(SYSTEM_PROFILE);
		if (systemProfile != null)
		{
			// A copy is kept and the entry removed, so the EAP profile plist written below never
			// contains the system profile; it lives only in preferences.
			systemProfile = (LeopardEapProfile) systemProfile.clone();
			cls_EapProfilePlist.removeProfile(SYSTEM_PROFILE);
		}
		
		//**First, get login-based profiles.  We'll postpone the commitment of these information because
		//we need to rebuild them with new UUIDs.
		ArrayList<LeopardEapProfile> loginProfiles = new ArrayList<LeopardEapProfile>();
		for (int i=0; i< cls_EapProfilePlist.getProfileCount(); i++) {
			LeopardEapProfile p = cls_EapProfilePlist.getProfile(i);
			if (p.getUserDefinedName().startsWith(LOGIN_PROFILE)) {
				log.debug("Will commit login profile " + p.getUserDefinedName());
				loginProfiles.add(p);
				
				//Delete the plist from the configuration, and adjust the loop.
				cls_EapProfilePlist.removeProfile(p.getUserDefinedName());
				// Removing shifts later entries down one index. Without the decrement, the profile
				// right after each removed one would be skipped.
				i--;
			}
		}

		//**Second, process profiles to ensure the passwords exist as expected in the keychain
		for (int i=0; i< cls_EapProfilePlist.getProfileCount(); i++) {
			LeopardEapProfile p = cls_EapProfilePlist.getProfile(i);
			// Only the remaining user profiles get keychain passwords here. Login profiles pulled
			// out above never do.
			processProfilePassword(cls_Maccmd, p, false, throwExceptionOnKeychainFailure);
		}
				
		//**Third, commit the profiles back to the plist (where the password guids are standing in)
		log.debug("Will write profiles...");
		cls_EapProfilePlist.write();	//Commits changes to disk
		log.debug("Profiles written.");
		// After the reload, the in-memory list matches exactly what was written, including the new
		// keychain guids.
		cls_EapProfilePlist.refresh();	//Reloads the profiles from disk.

		//**Fourth, commit the system profile into system config.
		if (systemProfile == null)
		{
			log.debug("No system profile found for interface.  Will delete from preferences.");
			LeopardEap currSystemEapConfig = cls_Preferences.getCurrentLocation().getInterface(interfaceName).getEapolSystemProfile();
			if (currSystemEapConfig != null) {
				log.debug("Will delete old password for system profile.");
				// The system password lives in the system keychain with an empty account name,
				// matching how processProfilePassword stores it for the system profile.
				cls_Maccmd.deleteGenericPassword(Keychain.system, "", currSystemEapConfig.getUserPasswordKeychainItemId());
				cls_Preferences.getCurrentLocation().getInterface(interfaceName).setEapolSystemProfile(null);
			}
		} else {
			log.debug("System profile found.  Will add to preferences.");
			// A missing item id is blanked, so processProfilePassword treats the profile as new. It
			// stores the desired password, or an empty one unless the profile is TLS-only, under a
			// fresh guid.
			if (systemProfile.getEapConfig().getUserPasswordKeychainItemId() == null)
				systemProfile.getEapConfig().setUserPasswordKeychainItemId("");	//Blank the password guid because it was not stored in preferences.
			processProfilePassword(cls_Maccmd, systemProfile, true, throwExceptionOnKeychainFailure);
			cls_Preferences.getCurrentLocation().getInterface(interfaceName).setEapolSystemProfile(systemProfile.getEapConfig());
		}
		
		//**Fifth, commit all of the login profiles into the preferences.
		if (loginProfiles.size() == 0) {
			log.debug("No login profiles found for interface.  Will delete from preferences.");
			LeopardLocationEapolLoginProfiles profileSet = cls_Preferences.getCurrentLocation().getInterface(interfaceName).getEapolLoginProfiles();
			profileSet.clear();
		} else {
			log.debug("Login profiles found to commit.  Will add to preferences.");
			for (int i=0; i < loginProfiles.size(); i++) {

				//Prepare other information about the login profile
				String loginProfileName = loginProfiles.get(i).getUserDefinedName().substring(LOGIN_PROFILE.length());
				String loginProfileGuid = loginProfiles.get(i).getUniqueIdentifier();
				// An existing unique identifier is kept so the preferences key stays stable. A
				// guid is generated only when none exists.
				if (loginProfileGuid == null || loginProfileGuid.length()==0) loginProfileGuid = Util.generateGuid();
				
				log.info("Will commit login profile name is '" + loginProfileName + "'.  UUID is '" + loginProfileGuid + "'.");
				
				//Blank the password guid because from preferences' point of view, we don't care.
				((LeopardEapProfile) loginProfiles.get(i)).getEapConfig().setUserPasswordKeychainItemId("");
				
				//Transform the eap profile into a login profile
				LeopardEapProfile srcProfile = ((LeopardEapProfile) loginProfiles.get(i));
				LeopardLocationEapolLoginProfile dstProfile = new LeopardLocationEapolLoginProfile();
				dstProfile.setInactive(srcProfile.getEapConfig().getInactive());
				dstProfile.setUniqueIdentifier(loginProfileGuid);
				dstProfile.setUserDefinedName(loginProfileName);
				// The login profile name doubles as its wireless network name.
				dstProfile.setWirelessNetwork(loginProfileName);
				dstProfile.getEapConfig().populateFrom(srcProfile.getEapConfig());
				log.debug("Eap config to be committed: " + dstProfile.getEapConfig().getSummary());
				
				// Entries are keyed by the login profile guid, so reusing the same identifier
				// replaces rather than duplicates.
				cls_Preferences.getCurrentLocation().getInterface(interfaceName).getEapolLoginProfiles().addKey(loginProfileGuid, dstProfile);
			}			
		}
				
		//**Lastly, commit the preferences plist to disk.
		log.debug("Will write preferences...");
		cls_Preferences.write();	//Commits changes to disk
		// Reloading makes the in-memory preferences reflect the file just written.
		cls_Preferences.refresh();	//Reloads the preferences from disk
	}
	
	/**
	 * Processes a profile's password in the following steps
	 *	1. Decide whether the profile needs a password stored.
	 *  2. Generate a new guid.
	 *  3. Store the desired password in the keychain under the guid.
	 */
	private static void processProfilePassword(
			Maccmd maccmd,
			LeopardEapProfile profile,
			boolean isSystemProfile,
			boolean throwExceptionOnKeychainFailure) throws SpecializedException {
		
		// A null profile is ignored. Three cases follow. A non-empty desired password is always
		// stored. A profile with no keychain item id counts as new: it gets an empty password, or
		// none if TLS-only. Otherwise the existing keychain item is left alone.
		if (profile != null) {
			log.debug("Will prepare profile '" + profile.getUserDefinedName() + "'...");
			
			String newPassword = null;
			if (profile.getDesiredPassword().length() > 0) {
				//This profile has a new password.
				//Process this kind of profile logic first because there are circumstances
				//where a profile could have a keychain item id but also a new password.
				log.debug("  - Profile has new password.");
				newPassword = profile.getDesiredPassword();
			} else if (profile.getEapConfig().getUserPasswordKeychainItemId().length() == 0) {
				//The profile has no keychain item.  This profile is new and needs password blanked out
				//if merited.
				log.debug("  - Profile is new but does not have password.");
				if (profile.getEapConfig().isTlsOnly()) {
					newPassword = null;
				} else {
					newPassword = "";			
				}
			}  else {
				//The profile has a keychain item.  This profile has not been updated so it isn't
				//getting a new password.
				log.debug("  - Profile is existing and does not have a password change.");
			}
			
			//Proceed only with new profiles or profiles having new passwords.
			if (newPassword != null) {
				String oldGuid = null;
				//If there is a password guid, then we need to generate a new guid because most likely, the
				//old guid refers to an old password.
				if (profile.getEapConfig().getUserPasswordKeychainItemId() != null && profile.getEapConfig().getUserPasswordKeychainItemId().length() != 0) {
					log.debug("  - Profile has existing guid " + profile.getEapConfig().getUserPasswordKeychainItemId());
					oldGuid = profile.getEapConfig().getUserPasswordKeychainItemId();
					String guid = PlistUtil.generateGuid();
					profile.getEapConfig().setUserPasswordKeychainItemId(guid);
					profile.setUniqueIdentifier(guid);
				} else {
					//This is the first time assigning a guid.
					String guid = PlistUtil.generateGuid();
					log.debug("  - Profile is being assigned guid " + guid);
					profile.getEapConfig().setUserPasswordKeychainItemId(guid);
					profile.setUniqueIdentifier(guid);
				}
		
				//Create the keychain item.
				String displayName = null;
				String accountName = null;
				// The system profile goes to the system keychain with an empty account and a fixed
				// label. User profiles go to the login keychain under their user name.
				if (isSystemProfile) {
					displayName = "802.1X Password";
					accountName = "";
				} else {
					displayName = "Network password for " + profile.getUserDefinedName();
					accountName = profile.getEapConfig().getUserName();
				}
				
				String serviceName = profile.getEapConfig().getUserPasswordKeychainItemId();
				String creator = "Internet Connect";
				String description = "This password is for network access.  At the time of creation, it "
										+ "was used by the 802.1X profile named '"
										+ profile.getUserDefinedName()
										+ "'.  If you delete this password, you will be prompted "
										+ "to enter your password when accessing the network.";
				log.debug("Will create keychain entry for account '" + accountName + "' and service '" + serviceName + "' with display label '" + displayName + "'.");
				
				int errorCode = maccmd.setGenericPassword(
						(isSystemProfile ? Keychain.system : Keychain.login
						),
						displayName,
						accountName,
						serviceName,
						creator,
						description,
						newPassword);
				
				// On a non-zero code, unless the caller asked for the exception, a new profile keeps
				// its new guid and an existing one gets its old guid back.
				if (errorCode != 0) {
					log.warn("The attempt to set the password into the keychain failed.  Error code was " + errorCode + ".");
					if (throwExceptionOnKeychainFailure)
						throw new KeychainException(errorCode);
					if (oldGuid != null) {
						profile.getEapConfig().setUserPasswordKeychainItemId(oldGuid);
						profile.setUniqueIdentifier(oldGuid);
					}
				}
			}

			//Fix profile for UUID requirements
			profile.setUniqueIdentifier(profile.getEapConfig().getUserPasswordKeychainItemId());
			
			//Fix Profile name if necessary
			if (profile.getUserDefinedName().length() == 0)
				profile.setUserDefinedName(PlistUtil.generateGuid());
			
			log.debug("Done with profile " + profile.getUserDefinedName());
		}
	}

	public boolean isKeychainPasswordCorrect(Keychain keychain, String accountName, String serviceName, String password) {
		return cls_Maccmd.doesGenericPasswordMatch(keychain, accountName, serviceName, password);
	}
	
	/**
	 * Deletes other EAP profiles that point at the same ssid as the given
	 * profile, and optionally commits the changes if any were made.
	 */
	public void resolveConflicts(LeopardEapProfile newAddedProfile, String macAddress, boolean commitOnChanges, String interfaceName) {
		// Any exception during the search is logged and swallowed, and deletions made before it
		// remain. Commit happens only when asked for and something was deleted, with keychain
		// failures not thrown.
		boolean conflictsFound = false;
		try {
			log.info("Will resolve conflicts...");
					
			//Prepare id of new profile, if we're working with a new profile
			String newAddedProfileSsid = (newAddedProfile != null ? newAddedProfile.getWirelessNetwork() : "");
			log.info("  - Will look for other EAP profiles using this SSID '" + newAddedProfileSsid + "' on mac address '" + macAddress + "'.");
				
			//Look for collisions with the ssid's UUID.  Bindings are tellers
			//regarding whether the collisions really exist.  If someone changes
			//a profile and it isn't actually used by a connected network, then
			//as far as the mac is concerned, it isn't bound.  This is the key
			//to the conflict resolution logic.
			String newAddedProfileUniqueId = newAddedProfile != null ? newAddedProfile.getUniqueIdentifier() : null;
	
			// Without bindings or a MAC address, no conflict search is done at all.
			if (cls_EapBindingPlist != null && macAddress != null && newAddedProfileSsid != null) {
				log.info("  - Will process bindings.");
				LeopardEapBinding[] existingBindings = cls_EapBindingPlist.getBindingsBySsid(macAddress, newAddedProfileSsid);
				if (existingBindings != null) log.info(existingBindings.length + " EAP Bindings exist.");
				for (int i = 0; existingBindings != null && (i < existingBindings.length); i++) {
					if (existingBindings[i] != null && existingBindings[i].getUniqueIdentifier() != null)
					{
						log.info("  - Unique ID is " + existingBindings[i].getUniqueIdentifier());
						// A new profile without a unique identifier conflicts with every bound
						// profile on this SSID.
						if (newAddedProfileUniqueId == null
							|| !newAddedProfileUniqueId.equals(existingBindings[i].getUniqueIdentifier()))
						{
							log.info("   - New profile unique identifier is: " + newAddedProfileUniqueId);
							log.info("   - The EAP profile with uniqueId '" + existingBindings[i].getUniqueIdentifier() + "' is pointing at '" + newAddedProfileSsid + "'.");
							
							//This profile currently exists and is not the same profile as the new
							//profile.  Delete this profile.
							LeopardEapProfile profile = getProfileByUniqueIdentifier(existingBindings[i].getUniqueIdentifier());
							if (profile != null) {
								log.warn("   - Will delete EAP profile '" + profile.getUserDefinedName() + "' because it points at the ssid '" + newAddedProfileSsid + "'.");
								deleteProfile(profile.getUserDefinedName());
								conflictsFound = true;
							} else {
								log.info("   - Other profile not found.");
							}
						}
					}
				}
			
				//Look for other profiles in the list using the same ssid.  Any
				//of them that isn't the new profile should be deleted.
				log.info("Will process profiles...");
				for (int i = 0; i < getProfileCount(); i++) {
					LeopardEapProfile scanProfile = getProfile(i);
					String scanProfileWireless = scanProfile.getWirelessNetwork();
					log.info("Looking for ssid '" + newAddedProfileSsid + "'.");
					// When newAddedProfile is null, this scan never deletes anything.
					if (newAddedProfile != null && scanProfileWireless != null && scanProfileWireless.equals(newAddedProfileSsid)) {
						log.info("  - Found ssid profile with unique ID " + (scanProfile != null ? scanProfile.getUniqueIdentifier() : "Null"));
						if (newAddedProfile.getUniqueIdentifier() == null || !newAddedProfile.getUniqueIdentifier().equals(scanProfile.getUniqueIdentifier())) {
							log.info("   - Found unique id '" + newAddedProfile.getUniqueIdentifier() + "'... (" + scanProfile.getUserDefinedName() + ").  Will delete '" + scanProfile.getUserDefinedName() + "'.");
							
							//Perform the delete, and adjust the loop.
							deleteProfile(scanProfile.getUserDefinedName());
							// deleteProfile shifts later entries down, so the index is stepped
							// back to revisit this position.
							i--;
							conflictsFound = true;
						}
					}
				}
					
				//Clean up old profiles which use the default naming for the ssid.
				log.info("Will look by default profile name 'WPA: " + newAddedProfileSsid + "'...");
				// Profiles named by the default pattern for this SSID, for example "WPA: Corp" and
				// "WPA2: Corp", are removed too unless they are the new profile.
				LeopardEapProfile defaultWpaProfile = getProfileByName("WPA: " + newAddedProfileSsid);
				if (defaultWpaProfile != null) {
					log.info("  - Found profile by default name at " + defaultWpaProfile.getUniqueIdentifier());
					if (newAddedProfileUniqueId == null || !newAddedProfileUniqueId.equals(defaultWpaProfile.getUniqueIdentifier())) {
						log.info("An EAP profile still exists with the default WPA name for the ssid.  Will delete it.");
						deleteProfile("WPA: " + newAddedProfileSsid);
						conflictsFound = true;
					} else {
						log.info("Profile found by name 'WPA: " + newAddedProfileSsid + "' but either (a) our profile is new or (b) the unique IDs are different.");
					}
				}

				log.info("Will look by default profile name 'WPA2: " + newAddedProfileSsid + "'...");
				LeopardEapProfile defaultWpa2Profile = getProfileByName("WPA2: " + newAddedProfileSsid);
				if (defaultWpa2Profile != null) {
					log.info("  - Found profile by default name at " + defaultWpa2Profile.getUniqueIdentifier());
					if (newAddedProfileUniqueId == null || !newAddedProfileUniqueId.equals(defaultWpa2Profile.getUniqueIdentifier())) {
						log.info("An EAP profile still exists with the default WPA2 name for the ssid.  Will delete it.");
						deleteProfile("WPA2: " + newAddedProfileSsid);
						conflictsFound = true;
					} else {
						log.info("Profile found by name 'WPA2: " + newAddedProfileSsid + "' but either (a) our profile is new or (b) the unique IDs are different.");
					}
				}
			}
			
		} catch (Exception e) {
			log.error("An exception occurred while resolving conflicts.", e);
		}
		
		log.info("Done resolving conflicts.  CommitOnChanges: " + commitOnChanges + ", ChangesOccurred: " + conflictsFound);
		
		//Commit changes back to disk if we resolved any profiles
		if (commitOnChanges && conflictsFound) {
			try {
				log.info("Will commit changes...");
				commit(interfaceName, false);
			} catch (Exception exception2) {
				log.error("Failed to commit changes after cleaning up conflicts.", exception2);
			}
		}
		
		log.info("Done resolving conflicts.");
	}
}
