package com.telsavan.common.os.mac.snowleopard.network.eap;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.os.mac.common.network.eap.EapProfileManager;
import com.telsavan.common.os.mac.common.plist.PlistUtil;
import com.telsavan.common.os.mac.common.util.KeychainException;
import com.telsavan.common.os.mac.leopard.cmd.Maccmd;
import com.telsavan.common.os.mac.leopard.cmd.Maccmd.Keychain;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardEap;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardEapBinding;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardEapBindingPlist;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardEapProfile;
import com.telsavan.common.os.mac.snowleopard.network.networksetup.SnowLeopardExportProfile;
import com.telsavan.common.os.mac.snowleopard.network.networksetup.SnowLeopardNetworkSetupReader;
import com.telsavan.common.util.FileHandler;
import com.telsavan.common.util.SpecializedException;
import com.telsavan.common.util.Util;

import java.io.IOException;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Specific 802.1X profile manager for Snow Leopard.
 */
public class SnowLeopardEapProfileManager implements EapProfileManager {
	/**
	 * The logger.
	 */
	private static final Logger log = Logger.getLogger(SnowLeopardEapProfileManager.class);

	/**
	 * Counter for instantiations.
	 */
	private static int INSTANCE_COUNT = 0;

	/**
	 * The EAP profiles.
	 */
	private SnowLeopardExportProfile eapProfiles;

	/**
	 * The Maccmd.
	 */
	private final Maccmd maccmd;

	/**
	 * The EAP binding plist.
	 */
	private final LeopardEapBindingPlist eapBindingPlist;

	/**
	 * The network setup command.
	 */
	private final SnowLeopardNetworkSetupReader networkSetup;

	/**
	 * The interface name we're networking on.
	 */
	private String interfaceName;

	/**
	 * The Mac address, used for EAP binding.
	 */
	private String macAddress;

	/**
	 * The service name, which is used for Airport SSID manipulation.
	 */
	private String serviceName;

	/**
	 * These SSIDs are new profiles whose bindings will be set during the commit operation.
	 */
	private HashMap<String, String> newProfileNameToSsid;

	/**
	 * Main constructor.
	 * 
	 * @param eapBindingPlist
	 */
	public SnowLeopardEapProfileManager(FileHandler fileHandler, CommandHandler commandHandler, Maccmd maccmd, LeopardEapBindingPlist eapBindingPlist,
			SnowLeopardNetworkSetupReader networkSetup) {

		// Starts with an empty profile set. interfaceName, macAddress and serviceName stay null
		// until refresh() loads the real state.
		this.eapProfiles = new SnowLeopardExportProfile();
		this.newProfileNameToSsid = new HashMap<String, String>();

		// Instantiate, but don't use right away.
		this.eapBindingPlist = eapBindingPlist;
		this.maccmd = maccmd;
		this.networkSetup = networkSetup;

		// The static count is checked before incrementing. Every instance after the first is only
		// logged with a stack trace, never rejected.
		if (INSTANCE_COUNT++ > 0) {
			log.error("Invalid duplicant instantiation.", new Exception("Duplicate instantiation of " + this.getClass().getName()));
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.telsavan.common.os.mac.common.network.eap.EapProfileManager#
	 * getProfileCount()
	 */
	public int getProfileCount() {
		return this.eapProfiles.getAnyProfileCount();
	}

	/*
	 * (non-Javadoc)
	 * @see com.telsavan.common.os.mac.common.network.eap.EapProfileManager#getProfile
	 * (int)
	 */
	public LeopardEapProfile getProfile(int idx) {
		return this.eapProfiles.getAnyProfile(idx);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.telsavan.common.os.mac.common.network.eap.EapProfileManager#getProfileByName
	 * (java.lang.String)
	 */
	public LeopardEapProfile getProfileByName(String name) {
		return this.eapProfiles.getAnyProfileByName(name);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.telsavan.common.os.mac.common.network.eap.EapProfileManager#getProfileByUniqueIdentifier
	 * (java.lang.String)
	 */
	public LeopardEapProfile getProfileByUniqueIdentifier(String uniqueIdentifier) {
		return this.eapProfiles.getAnyProfileByUniqueIdentifier(uniqueIdentifier);
	}

	/*
	 * (non-Javadoc)
	 * @see com.telsavan.common.os.mac.common.network.eap.EapProfileManager#
	 * getProfileNames()
	 */
	public String getProfileNames() {
		return this.eapProfiles.getProfileNames();
	}

	/*
	 * (non-Javadoc)
	 * @see com.telsavan.common.os.mac.common.network.eap.EapProfileManager#
	 * addProfile(com.telsavan.common.os.mac.leopard.network.eap.LeopardEapProfile, java.lang.String)
	 */
	public void addProfile(LeopardEapProfile profile, String ssid) {
		String foundSsid = (profile != null) ? profile.getWirelessNetwork() : "";

		// Runs with the current macAddress and no commit, so any deletions stay in memory until
		// commit(). Before refresh() the MAC and service are null, and conflict resolution is
		// skipped.
		this.resolveConflicts(profile, this.macAddress, false, null);

		// What kind of profile do we have? A system profile,
		// a login profile, or a regular user profile?
		if (profile.isSystemProfile()) {
			log.info("Adding System Profile...");
			profile.getEapConfig().setDesiredPassword_SPECIAL(profile.getDesiredPassword());
			profile.getEapConfig().setWirelessNetwork_SPECIAL(profile.getWirelessNetwork());
			profile.getEapConfig().setWirelessSecurity_SPECIAL(profile.getWirelessSecurity());
			this.eapProfiles.setSystemProfile(profile.getEapConfig());
		} else if (profile.isLoginProfile()) {
			log.info("Adding Login Profile...");
			this.eapProfiles.addLoginProfile(profile);
		} else {
			log.info("Adding User Profile...");
			// Only user profiles are queued for SSID bindings; system and login profiles never
			// are.
			this.eapProfiles.addUserProfile(profile);

			// These bindings will be set at the time of commit().
			if (foundSsid != null) {
				// The binding is deferred because commit() may give the profile a new GUID. The
				// queue is keyed by name, so re-adding a name keeps only the last SSID.
				this.newProfileNameToSsid.put(profile.getUserDefinedName(), foundSsid);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.telsavan.common.os.mac.common.network.eap.EapProfileManager#deleteProfile
	 * (java.lang.String)
	 */
	public void deleteProfile(String name) {
		log.debug("Will delete EAP profile by name '" + name + "'.");

		// The same profile can exist several times in the EAP profile for
		// different scenarios, and we want to clear them all out.
		LeopardEapProfile profile = this.eapProfiles.getAnyProfileByName(name);
		if (profile == null) {
			// Be explicit
			log.warn("  - EAP Profile '" + name + "' was not found.");
		} else {
			// One name can appear as a system, login and user entry at once. Each pass removes one
			// kind and then looks the name up again, until nothing is found.
			while (profile != null) {
				LeopardEapProfile loginProfile = this.eapProfiles.getLoginProfileByName(profile.getUserDefinedName());

				// What kind of profile are we dealing with?
				if (profile.isSystemProfile()) {
					this.eapProfiles.deleteSystemProfile(name);
				} else if (loginProfile != null) {
					this.eapProfiles.deleteLoginProfile(name);
				} else {
					log.debug(" - Will delete user profile '" + name + "'...");
					this.eapProfiles.deleteUserProfile(name);
				}

				// Delete from keychain.
				this.removePasswordFromKeychain(profile);

				// Delete the binding from the EAP binding plist.
				String profileUniqueID = profile.getUniqueIdentifier();
				// Bindings are removed only for a non-empty unique id, and only under the current
				// macAddress.
				if ((profileUniqueID != null && profileUniqueID.length() > 0)) {
					this.eapBindingPlist.removeEapBindingByUniqueId(this.macAddress, profileUniqueID);
				}

				// Now, get any other name.
				profile = this.eapProfiles.getAnyProfileByName(name);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.telsavan.common.os.mac.common.network.eap.EapProfileManager#
	 * refresh(java.lang.String)
	 */
	public void refresh(String interfaceName) {
		log.debug(" - Will refresh eap profile information for '" + interfaceName + "'.");

		// A blank interface name fails here, before any state is touched.
		Util.assertNotBlank(this, "InterfaceName", interfaceName);

		// Pending bindings are dropped, because the profiles they refer to are about to be
		// reloaded from disk.
		this.newProfileNameToSsid.clear();

		this.interfaceName = interfaceName;
		this.macAddress = this.networkSetup.getMacAddress(this.interfaceName);
		this.serviceName = this.networkSetup.getNetworkServiceByInterfaceName(interfaceName);

		log.debug(" - The service name is '" + this.serviceName + "' for '" + interfaceName + ".");
		// Replaces the in-memory profiles, which discards any adds or deletes not yet committed.
		this.eapProfiles = this.networkSetup.get8021XProfiles(this.serviceName, false);
		this.eapBindingPlist.refresh();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.telsavan.common.os.mac.common.network.eap.EapProfileManager#commit(java.lang
	 * .String, boolean)
	 */
	public void commit(String savePassword, boolean throwOnPasswordFailure) throws IOException, SpecializedException {
		log.debug("Will commit EAP profiles.");

		// Copy the profile and clean the password for entry into the keychain
		for (int i = 0; i < this.eapProfiles.getUserProfileCount(); ++i) {
			LeopardEapProfile profile = this.eapProfiles.getUserProfile(i);
			processProfilePassword(this.maccmd, profile, false, throwOnPasswordFailure);
		}

		// Not mutually exclusive, we can have both a user and a login profile.
		for (int i = 0; i < this.eapProfiles.getSystemProfileCount(); ++i) {
			LeopardEapProfile profile = SnowLeopardExportProfile.createSystemProfile(this.eapProfiles.getSystemProfile(i));
			// isSystem true selects the system keychain with an empty account.
			processProfilePassword(this.maccmd, profile, true, throwOnPasswordFailure);
		}

		this.networkSetup.set8021XProfiles(this.serviceName, this.eapProfiles); // Apply the removals.
		log.debug("  - EAP Profiles written.");
		// Re-read the profiles so we are completely in-sync with
		// what's on disk.
		this.eapProfiles = this.networkSetup.get8021XProfiles(this.serviceName, false);

		// Now, the final piece. Processing EAP bindings. We need to go
		// through the changes here and match up the old
		// profile entries with the new profile entries.
		Object[] profiles = null;
		synchronized (this.newProfileNameToSsid) {
			profiles = this.newProfileNameToSsid.keySet().toArray();
		}

		// Without a MAC address no bindings are set, but the binding plist is still written below.
		if (this.macAddress != null) {
			for (int i = 0; i < profiles.length; ++i) {
				String ssid = this.newProfileNameToSsid.get(profiles[i]);
				if (ssid == null) {
					log.warn("SSID is null.");
				} else {
					// Get the guid for the profile name in question...
					LeopardEapProfile profile = this.eapProfiles.getUserProfileByName((String) profiles[i]);

					if (profile != null) {
						// And now map the SSID to the guid...
						String uniqueId = profile.getUniqueIdentifier();
						if (uniqueId == null) {
							log.warn("Unique id is null.");
						} else {
							// Remove the binding for the ssid and unique id,
							// (We don't know what might have wrecked
							// this binding in another profile!) then add it
							// again.
							this.eapBindingPlist.removeEapBinding(this.macAddress, ssid);
							// Clearing both by SSID and by unique id leaves exactly one binding
							// per SSID and per id for this MAC.
							this.eapBindingPlist.removeEapBindingByUniqueId(this.macAddress, uniqueId);
							this.eapBindingPlist.setEapBinding(this.macAddress, ssid, uniqueId);
						}
					}
				}
			}
		} else {
			log.warn("Mac address is null.  Will skip eap binding.");
		}

		// Write the changes.
		this.eapBindingPlist.write();
	}

	/**
	 * Modifies the profile as we write.
	 * 
	 * @param profile
	 * @throws SpecializedException
	 */
	private static void processProfilePassword(Maccmd maccmd, LeopardEapProfile profile, boolean isSystem, boolean throwOnPasswordFailure) throws SpecializedException {
		// Password choice: a non-empty desired password is used as given. An empty ("" but not
		// null) keychain item id marks a new profile, which gets "" unless it is TLS-only.
		// Anything else leaves the password null, and the keychain is not touched.
		if (profile != null) {
			log.debug("Will prepare profile '" + profile.getUserDefinedName() + "'...");

			// Take care of the password and entry into the plist file.
			// If we're creating NEW profile or updating a profile that doesn't
			// have a
			// password, we need to be sure to update the guid (unique id) in
			// the plist
			// entry after we add it to the keychain.

			// Any password is ONLY valid if it's being entered at this point.
			String password = null;
			if (profile.getDesiredPassword() != null && profile.getDesiredPassword().length() > 0) {
				log.debug("  - Profile has new/updated password.");
				password = profile.getDesiredPassword();
			} else {
				if (profile.getEapConfig() != null && profile.getEapConfig().getUserPasswordKeychainItemId() != null
						&& profile.getEapConfig().getUserPasswordKeychainItemId().length() == 0) {
					// This is a new profile which has no password.
					log.debug("  - Profile is new but does not have password.");
					if (!profile.getEapConfig().isTlsOnly()) {
						password = ""; // An empty password.
					}
				} else {
					// Leave the password as null so the keychain update
					// is skipped. (Empty string prompts
					// setting empty password)
					log.debug("  - Profile is existing and does not have a password change.");
				}
			}

			if (password != null) {
				String oldGuid = null;
				// A new guid/password must be created
				if (profile.getEapConfig() != null && profile.getEapConfig().getUserPasswordKeychainItemId() != null
						&& profile.getEapConfig().getUserPasswordKeychainItemId().length() != 0) {
					// This profile has a GUID, which means that maybe other
					// applications are
					// referencing this GUID for the keychain entry. To be safe,
					// delete
					// the old GUID from the keychain.
					oldGuid = profile.getEapConfig().getUserPasswordKeychainItemId();
					log.info("Old keychain item id was " + oldGuid + ".  Will delete it.");

					// Generate a new GUID to use with the new password.
					String newGuid = PlistUtil.generateGuid();
					log.info("Updating keychain item id to " + newGuid);
					profile.getEapConfig().setUserPasswordKeychainItemId(newGuid);
					profile.setUniqueIdentifier(newGuid);
				} else {
					// Since this profile has no GUID, we need to set one.
					String newGuid = PlistUtil.generateGuid();
					log.debug("  - Profile is being assigned guid " + newGuid);
					if (profile.getEapConfig() == null) {
						// An empty EAP config is created so there is somewhere to store the GUID.
						profile.setEapConfig(new LeopardEap());
					}

					profile.getEapConfig().setUserPasswordKeychainItemId(newGuid);
					profile.setUniqueIdentifier(newGuid);
				}

				// Write to the keychain and save results (possibly, throw an
				// exception
				// depending on the parameters to this method)
				String accountLabel = "";
				String account = "";

				if (isSystem) {
					accountLabel = "802.1X Password";
					account = "";
				} else {
					accountLabel = "Network password for " + profile.getUserDefinedName();
					account = profile.getEapConfig().getUserName();
				}

				String serviceLabel = profile.getEapConfig().getUserPasswordKeychainItemId();
				String kind = "Internet Connect";
				String description = "This password is for network access.  At the time of creation, it was used " + "by the 802.1X profile named '"
						+ profile.getUserDefinedName() + "'.  If you delete this password, you will "
						+ "be prompted to enter your password when accessing the network.";

				log.debug("Will create keychain entry for account '" + account + "' and service '" + serviceLabel + "' with display label '" + accountLabel
						+ "'.");
				int result = maccmd.setGenericPassword((isSystem) ? Keychain.system : Keychain.login, accountLabel, account, serviceLabel, kind, description,
						password);
				// Non-zero means failure. An exception is thrown only when throwOnPasswordFailure
				// is set; otherwise a new profile keeps its new GUID and an existing one keeps its old GUID.
				if (result != 0) {
					log.warn("The attempt to set the password into the keychain failed.  Error code was " + result + ".");
					if (throwOnPasswordFailure) {
						throw new KeychainException(result);
					}
					if (oldGuid != null) {
						profile.getEapConfig().setUserPasswordKeychainItemId(oldGuid);
						profile.setUniqueIdentifier(oldGuid);
					}
				} else if (oldGuid != null) {
					// The system keychain uses an empty account; the login keychain uses the
					// profile's user name.
					maccmd.deleteGenericPassword((isSystem) ? Keychain.system : Keychain.login, (isSystem) ? "" : profile.getEapConfig().getUserName(),
							oldGuid);
				}
			}

			// If there wasn't a previous GUID and we updated it, reflect that
			// in the profile's unique id.
			if (profile.getEapConfig() != null && profile.getEapConfig().getUserPasswordKeychainItemId() != null) {
				profile.setUniqueIdentifier(profile.getEapConfig().getUserPasswordKeychainItemId());
			}

			// Now, we know that some profiles have blank ids -- especially
			// legacy ones.
			if (profile.getUniqueIdentifier() == null || profile.getUniqueIdentifier().length() == 0) {
				// For example, a new TLS-only profile with keychain id "" gets no password, ends
				// up with an empty unique id, and receives a random GUID here that matches no
				// keychain item.
				log.debug("** EAP profile contains a blank unique ID.  Will populate.");
				profile.setUniqueIdentifier(PlistUtil.generateGuid());
			}

			// A blank name is replaced with a random GUID.
			if (profile.getUserDefinedName().length() == 0) {
				log.debug("** EAP profile contains a blank name.  Will populate.");
				profile.setUserDefinedName(PlistUtil.generateGuid());
			}

			log.debug("Done with profile " + profile.getUserDefinedName() + " (" + profile.getUniqueIdentifier() + ")");
		}
	}

	/**
	 * @param keychain The keychain to use (system or login)
	 * @param account The keychain account.
	 * @param serviceLabel The keychain service.
	 * @param password The password to check.
	 * @return True if the password matches.
	 */
	public boolean isKeychainPasswordCorrect(Keychain keychain, String account, String serviceLabel, String password) {
		return this.maccmd.doesGenericPasswordMatch(keychain, account, serviceLabel, password);
	}

	/**
	 * Removes a password from the keychain for a given profile.
	 * 
	 * @param profile The EAP profile to remove the password from
	 */
	public void removePasswordFromKeychain(LeopardEapProfile profile) {
		// A null profile is a no-op. System profiles use the system keychain with an empty
		// account; others use the login keychain.
		if (profile == null) {
			// No action needed.
		} else {
			log.debug("  - Will clean up keychain for deleted profile " + profile.getUserDefinedName() + "...");
			boolean isSystem = profile.isSystemProfile();
			String username = (isSystem) ? "" : profile.getEapConfig().getUserName();
			String keychainId = profile.getEapConfig().getUserPasswordKeychainItemId();
			if (keychainId != null && keychainId.length() > 0) {
				log.info("  - Will remove password from keychain for account '" + username + "' and service '" + keychainId + "'.");
				this.maccmd.deleteGenericPassword((isSystem) ? Keychain.system : Keychain.login, username, keychainId);
			}
		}
	}

	/**
	 * Deletes other profiles claiming the new profile's SSID. These are bindings under macAddress
	 * with a different unique id, profiles whose wireless network equals the SSID, and profiles
	 * named "WPA: ssid" or "WPA2: ssid" with a different id. Exceptions are logged and swallowed.
	 * A commit, with password failures not thrown, runs only when refreshAndCommit is set and
	 * something was deleted.
	 */
	public void resolveConflicts(LeopardEapProfile newProfile, String macAddress, boolean refreshAndCommit, String savePassword) {
		boolean commitRequired = false;

		try {
			log.info("Will resolve conflicts...");

			String ssid = (newProfile != null) ? newProfile.getWirelessNetwork() : "";
			log.info("  - Will look for other EAP profiles using this SSID '" + ssid + "' on service name '" + this.serviceName + "'.");

			// Our unique ID, the id that we come across with in EAP bindings.
			String uniqueId = (newProfile != null) ? newProfile.getUniqueIdentifier() : null;

			// Any missing input skips resolution silently. serviceName is null until refresh().
			if (this.eapBindingPlist == null || this.serviceName == null || ssid == null || macAddress == null) {
				// Skip it.
			} else {
				// First, verify/clean EAP bindings.
				log.info("  - Will process bindings.");
				LeopardEapBinding[] bindings = this.eapBindingPlist.getBindingsBySsid(macAddress, ssid);
				if (bindings != null) {
					log.info(bindings.length + " EAP Bindings exist.");
				}
				for (int i = 0; bindings != null && i < bindings.length; ++i) {
					// Does the unique ID match?
					if (bindings[i] != null && bindings[i].getUniqueIdentifier() != null) {
						log.info("  - Unique ID is " + bindings[i].getUniqueIdentifier());
						boolean delete = false;
						// A null unique id matches nothing, so every binding for the SSID counts
						// as a conflict.
						if (uniqueId == null || !uniqueId.equals(bindings[i].getUniqueIdentifier())) {
							log.info("   - New profile unique identifier is: " + uniqueId);
							log.info("   - The EAP profile with uniqueId '" + bindings[i].getUniqueIdentifier() + "' is pointing at '" + ssid + "'.");
							delete = true;
						}

						if (delete) {
							// Get the name of the profile so the profile can be deleted.
							LeopardEapProfile deleteProfile = this.getProfileByUniqueIdentifier(bindings[i].getUniqueIdentifier());
							if (deleteProfile != null) {
								log.warn("   - Will delete EAP profile '" + deleteProfile.getUserDefinedName() + "' because it points at the ssid '" + ssid
										+ "'.");
								this.deleteProfile(deleteProfile.getUserDefinedName());
								commitRequired = true;
							} else {
								log.info("   - Other profile not found.");
							}
						}
					}
				}

				log.info("Will process profiles...");

				// Now, process the wireless networks that point at the SSID.
				LeopardEapProfile profile = null;
				// The count is re-read each pass because deletions shrink the list.
				for (int i = 0; i < this.getProfileCount(); ++i) {
					profile = this.getProfile(i);
					String wirelessNetwork = profile.getWirelessNetwork();

					if (newProfile != null && wirelessNetwork != null && wirelessNetwork.equals(ssid)) {
						log.info("  - Found ssid profile with unique ID " + ((profile != null) ? profile.getUniqueIdentifier() : "Null"));

						// Only delete the profile if our profile is not an
						// exact match.
						if (newProfile.getUniqueIdentifier() == null || !newProfile.getUniqueIdentifier().equals(profile.getUniqueIdentifier())) {
							log.info("   - Found '" + ssid + "'... (" + profile.getUserDefinedName() + ")  Will delete '" + profile.getUserDefinedName()
									+ "'.");
							this.deleteProfile(profile.getUserDefinedName());
							// The deleted entry's successors shift down, so stepping back keeps
							// the entry now at i from being skipped.
							--i;

							commitRequired = true;
						}
					}
				}

				// Finally, resolve the top-level names associated with each of
				// the original profiles.

				log.info("Will look by default profile name 'WPA: " + ssid + "'...");
				profile = this.getProfileByName("WPA: " + ssid);
				if (profile != null) {
					log.info("  - Found profile by default name at " + profile.getUniqueIdentifier());
					// As with bindings, a null unique id makes any default-named profile a
					// conflict.
					if (uniqueId == null || !uniqueId.equals(profile.getUniqueIdentifier())) {
						log.info("An EAP profile still exists with the default WPA name for the ssid.  Will delete it.");
						this.deleteProfile("WPA: " + ssid);

						commitRequired = true;
					} else {
						log.info("Profile found by name 'WPA: " + ssid + "' but either (a) our profile is new or (b) the unique IDs are different.");
					}
				}

				log.info("Will look by default profile name 'WPA2: " + ssid + "'...");
				profile = this.getProfileByName("WPA2: " + ssid);
				if (profile != null) {
					log.info("  - Found profile by default name at " + profile.getUniqueIdentifier());
					if (uniqueId == null || !uniqueId.equals(profile.getUniqueIdentifier())) {
						log.info("An EAP profile still exists with the default WPA2 name for the ssid.  Will delete it.");
						this.deleteProfile("WPA2: " + ssid);

						commitRequired = true;
					} else {
						log.info("Profile found by name 'WPA2: " + ssid + "' but either (a) our profile is new or (b) the unique IDs are different.");
					}
				}
			}
		} catch (Exception e) {
			// If this fails somehow, recover swiftly!
			log.error("An exception occurred while resolving conflicts.", e);
		}

		// Are we supposed to save? Save the EAP profile information.
		log.info("Done resolving conflicts.  CommitOnChanges: " + refreshAndCommit + ", ChangesOccurred: " + commitRequired);
		if (refreshAndCommit && commitRequired) {
			try {
				log.info("Will commit changes...");
				this.commit(savePassword, false);
			} catch (Exception e) {
				log.error("Failed to commit changes after cleaning up conflicts.", e);
			}
		}
		log.info("Done resolving conflicts.");
	}
}
