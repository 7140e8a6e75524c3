/*
 * Keeps three lists of 802.1X EAP profiles (login, system and user) and converts them to and from
 * a property list whose root dict holds them under the "8021X" key. parse empties all three lists
 * and clears their modified flags, then fills them from the SystemProfiles, LoginProfiles and
 * UserProfiles arrays. generate builds a new plist from the current lists. The add, set and delete
 * methods set a per-list modified flag, which makes generate write that list's key even when the
 * list is empty. The "any profile" methods treat the user, system and login lists as one sequence
 * in that order, wrapping each system entry as a profile named "[SYSTEM]".
 */
package com.telsavan.common.os.mac.snowleopard.network.networksetup;

import com.telsavan.common.os.mac.common.plist.PlistConstants;
import com.telsavan.common.os.mac.common.plist.pojo.Dict;
import com.telsavan.common.os.mac.common.plist.pojo.PairValue;
import com.telsavan.common.os.mac.common.plist.pojo.Plist;
import com.telsavan.common.os.mac.common.plist.pojo.ValueArray;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardEap;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardEapProfile;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;

public class SnowLeopardExportProfile {
	private final static Logger log = Logger.getLogger(SnowLeopardExportProfile.class);

	/**
	 * Name given to wrapped system profiles; deleteAnyProfile and getAnyProfileByName reach the
	 * system list only when passed exactly this string.
	 */
	public final static String SYSTEM_PROFILE = "[SYSTEM]";
	
	/**
	 * Keys of the three arrays inside the "8021X" dict; parse and generate use the same keys.
	 */
	public final static String LOGIN_PROFILES = "LoginProfiles";
	public final static String SYSTEM_PROFILES = "SystemProfiles";
	public final static String USER_PROFILES = "UserProfiles";
	public final static String KEY_8021X = "8021X";

	
	private final Vector<LeopardEapProfile> loginProfiles = new Vector<LeopardEapProfile>();
	/**
	 * The three modified flags are cleared only by parse, so they record changes made since the
	 * last parse.
	 */
	private boolean loginProfilesModified = false;
	
	/**
	 * Holds raw EAP configurations rather than profiles. setSystemProfile leaves at most one
	 * entry, but parse may load several.
	 */
	private final Vector<LeopardEap> systemProfiles = new Vector<LeopardEap>();
	private boolean systemProfilesModified = false;
	
	private final Vector<LeopardEapProfile> userProfiles = new Vector<LeopardEapProfile>();
	private boolean userProfilesModified = false;

	/**
	 * Any exception from reading or parsing the file propagates, and no object is created.
	 */
	public SnowLeopardExportProfile(final String fileName) throws Exception {
		this(PlistConstants.readPlist(fileName));
	}

	public SnowLeopardExportProfile(final Plist data) {
		parse(data);
	}

	/**
	 * With empty lists and cleared flags, generate on this object yields a root dict holding only
	 * an empty "8021X" dict.
	 */
	public SnowLeopardExportProfile() {
	}

	
	/******  LOGIN PROFILES ******/
	public int getLoginProfileCount() {
		return loginProfiles.size();
	}

	public LeopardEapProfile getLoginProfile(final int index) {
		return loginProfiles.get(index);
	}
	
	/**
	 * Appends without checking names, unlike addUserProfile, so login names can repeat; the
	 * lookups by name then return the first match.
	 */
	public void addLoginProfile(final LeopardEapProfile profile) {
		loginProfilesModified = true;
		loginProfiles.add(profile);
	}
	
	/**
	 * Removes only the first login profile with this name. The flag is set only when a match is
	 * found.
	 */
	public void deleteLoginProfile(final String userDefinedName) {
		int index = getLoginProfileIndexByName(userDefinedName);
		
		if (index >= 0) {
			loginProfilesModified = true;
			loginProfiles.remove(index);
		}
	}	
	
	/**
	 * Linear scan from index 0. A null name returns -1 at once, and profiles whose own name is
	 * null never match.
	 */
	public int getLoginProfileIndexByName(final String userDefinedName) {
		if (userDefinedName != null) {
			for (int x=0; x<getLoginProfileCount(); x++) {
				if (userDefinedName.equals(getLoginProfile(x).getUserDefinedName())) {
					return x;
				}
			}
		}
		
		return -1;
	}
	
	public LeopardEapProfile getLoginProfileByName(final String userDefinedName) {
		int index = getLoginProfileIndexByName(userDefinedName);
		return (index >= 0) ? getLoginProfile(index) : null;
	}
	
	public LeopardEapProfile getLoginProfileByUniqueIdentifier(final String uniqueIdentifier) {
		if (uniqueIdentifier != null) {
			for (int x=0; x<getLoginProfileCount(); x++) {
				if (uniqueIdentifier.equals(getLoginProfile(x).getUniqueIdentifier())) {
					return getLoginProfile(x);
				}
			}
		}
		
		return null;		
	}
	
	/**
	 * Returns a new array that is empty for a null ssid or when nothing matches, rather than null.
	 */
	public LeopardEapProfile[] getLoginProfilesBySsid(final String ssid) {
		ArrayList<LeopardEapProfile> matches = new ArrayList<LeopardEapProfile>();
		
		if (ssid != null) {
			for (int x=0; x<getLoginProfileCount(); x++) {
				if (ssid.equals(getLoginProfile(x).getWirelessNetwork())) {
					matches.add(getLoginProfile(x));
				}
			}
		}
		
		LeopardEapProfile[] temp = new LeopardEapProfile[matches.size()];
		matches.toArray(temp);
		
		return temp;
	}	
	
	
	/******  USER PROFILES ******/
	public int getUserProfileCount() {
		return userProfiles.size();
	}
	
	/**
	 * Replaces by name: the first user profile with the same name is removed and the new one is
	 * appended, so it moves to the end. For example, [A,B,C] plus a new B gives [A,C,B]. profile
	 * must not be null, since its name is read before anything else.
	 */
	public void addUserProfile(final LeopardEapProfile profile) {
		userProfilesModified = true;
		
		int index = getUserProfileIndexByName(profile.getUserDefinedName());
		if (index >= 0) {
			userProfiles.remove(index);
		}
		
		userProfiles.add(profile);
	}
	
	public LeopardEapProfile getUserProfile(final int index) {
		return userProfiles.get(index);
	}
	
	/**
	 * Searches again after each removal, so every user profile with this name is removed. The flag
	 * is set only if at least one is found.
	 */
	public void deleteUserProfile(final String userDefinedName) {
		int index = getUserProfileIndexByName(userDefinedName);
		while (index >= 0) {
			log.debug("  - Will delete user profile '" + userDefinedName + "' at index '" + index + "'.");
			userProfilesModified = true;
			userProfiles.remove(index);
			
			index = getUserProfileIndexByName(userDefinedName);
		}
		
		log.debug("  - Done deleting user profiles by name '" + userDefinedName + "'.");
	}	
	
	public int getUserProfileIndexByName(final String userDefinedName) {
		if (userDefinedName != null) {
			for (int x=0; x<getUserProfileCount(); x++) {
				if (userDefinedName.equals(getUserProfile(x).getUserDefinedName())) {
					return x;
				}
			}
		}
		
		return -1;
	}
	
	public LeopardEapProfile getUserProfileByName(final String userDefinedName) {
		int index = getUserProfileIndexByName(userDefinedName);
		return (index >= 0) ? getUserProfile(index) : null;
	}	
	
	public LeopardEapProfile getUserProfileByUniqueIdentifier(final String uniqueIdentifier) {
		if (uniqueIdentifier != null) {
			for (int x=0; x<getUserProfileCount(); x++) {
				if (uniqueIdentifier.equals(getUserProfile(x).getUniqueIdentifier())) {
					return getUserProfile(x);
				}
			}
		}
		
		return null;		
	}
	
	public LeopardEapProfile[] getUserProfilesBySsid(final String ssid) {
		ArrayList<LeopardEapProfile> matches = new ArrayList<LeopardEapProfile>();
		
		if (ssid != null) {
			for (int x=0; x<getUserProfileCount(); x++) {
				if (ssid.equals(getUserProfile(x).getWirelessNetwork())) {
					matches.add(getUserProfile(x));
				}
			}
		}
		
		LeopardEapProfile[] temp = new LeopardEapProfile[matches.size()];
		matches.toArray(temp);
		
		return temp;		
	}
	
	
	
	
	
	
	/******  SYSTEM PROFILE ******/
	public int getSystemProfileCount() {
		return systemProfiles.size();
	}
	
	public LeopardEap getSystemProfile(int index) {
		return systemProfiles.get(index);
	}
	
	/**
	 * Clearing before adding leaves exactly one system entry, even if parse had loaded several.
	 */
	public void setSystemProfile(LeopardEap systemProfile) {
		log.info("Setting system profile.  Previous system profiles: " + systemProfiles.size());
		systemProfilesModified = true;
		systemProfiles.clear();
		systemProfiles.add(systemProfile);
	}
	
	/**
	 * The argument is not used. All system entries are cleared, and the list is marked modified
	 * even if it was already empty.
	 */
	public void deleteSystemProfile(final String uniqueIdentifier) {
		systemProfilesModified = true;
		systemProfiles.clear();
	}	
	
	
	
	
	
	/******  PROFILE ABSTRACT ******/
	public int getAnyProfileCount() {
		int user = getUserProfileCount();
		int system = getSystemProfileCount();
		int login = getLoginProfileCount();
		
		log.info("Getting profile count - User: " + user + " System: " + system + " Login: " + login);
		
		return user + system + login;
	}
	
	/**
	 * Each list is checked on its own, so a name found in both the user and login lists is removed
	 * from both. "[SYSTEM]" clears the system list and is still looked up as a user or login name.
	 */
	public void deleteAnyProfile(final String name) {
		if (name != null) {
			if (name.equals(SYSTEM_PROFILE)) {
				deleteSystemProfile(name);
			}

			if (getUserProfileByName(name) != null) {
				deleteUserProfile(name);
			}
			
			if (getLoginProfileByName(name) != null) {
				deleteLoginProfile(name);
			}
		}
	}
	
	/**
	 * Maps a flat index onto user, then system, then login entries. For example, with 2 user, 1
	 * system and 3 login profiles, index 3 becomes 1 after the users, then 0 after the system
	 * entry, giving login profile 0. An index past the total returns null. A negative index
	 * reaches Vector.get and throws.
	 */
	public LeopardEapProfile getAnyProfile(int index) {
		if (index < getUserProfileCount()) {
			return getUserProfile(index);
		} else {
			index -= getUserProfileCount();
		}
		
		if (index < getSystemProfileCount()) {
			// System entries are stored as LeopardEap, so a new wrapper profile is built on every
			// call.
			return createSystemProfile(getSystemProfile(index));
		} else {
			index -= getSystemProfileCount();
		}
		
		if (index < getLoginProfileCount()) {
			return getLoginProfile(index);
		} else {
			return null;
		}
	}	
	
	/**
	 * Only the first system entry is considered. For other names, user profiles take precedence
	 * over login profiles with the same name.
	 */
	public LeopardEapProfile getAnyProfileByName(final String name) {
		if (name != null) {
			if (name.equals(SYSTEM_PROFILE)) {
				if (getSystemProfileCount() > 0) {
					LeopardEap systemProfile = getSystemProfile(0);
					if (systemProfile != null) {
						return createSystemProfile(systemProfile);
					}
				}
				
				return null;
			}
			
			LeopardEapProfile temp = getUserProfileByName(name);
			if (temp != null) {
				log.debug("     - Profile '" + name + "' found as user profile.");
			} else {
				temp = getLoginProfileByName(name);
				if (temp != null) {
					log.debug("     - Profile '" + name + "' found as login profile.");
				}
			}
			
			return temp;
		}
		
		return null;
	}
	
	/**
	 * System entries are not searched, so their unique identifiers are not found here.
	 */
	public LeopardEapProfile getAnyProfileByUniqueIdentifier(final String uniqueIdentifier) {
		if (uniqueIdentifier != null) {
			LeopardEapProfile temp = getUserProfileByUniqueIdentifier(uniqueIdentifier);
			if (temp == null) {
				temp = getLoginProfileByUniqueIdentifier(uniqueIdentifier);
			}
			
			return temp;
		}
		
		return null;
	}
	
	/**
	 * Wraps the configuration as a profile named "[SYSTEM]" that connects by default and is marked
	 * not inactive. Its unique identifier comes from the keychain item id, and its password and
	 * wireless fields come from the _SPECIAL accessors. eap must not be null.
	 */
	public static LeopardEapProfile createSystemProfile(LeopardEap eap) {
		LeopardEapProfile profile = new LeopardEapProfile();
		profile.setEapConfig(eap);
		profile.setConnectByDefault(true);
		profile.setUserDefinedName(SYSTEM_PROFILE);
		
		profile.getEapConfig().setInactive(false);
		profile.setUniqueIdentifier(eap.getUserPasswordKeychainItemId());
		profile.setDesiredPassword(eap.getDesiredPassword_SPECIAL());
		profile.setWirelessNetwork(eap.getWirelessNetwork_SPECIAL());
		profile.setWirelessSecurity(eap.getWirelessSecurity_SPECIAL());
		
		return profile;
	}
	
	/**
	 * Lists login, then system, then user entries, which differs from the order used by
	 * getAnyProfile. For example, "[Login=a,System=[SYSTEM],User=b]"; with no profiles the result
	 * is "[]". A comma is added before every entry except the first.
	 */
	public String getProfileNames() {
		String ret = "";
		
		for (int x=0; x<loginProfiles.size(); x++) {
			if (ret.length() > 0) {
				ret += ",";
			}
			
			ret += "Login=" + loginProfiles.get(x).getUserDefinedName();
		}
		
		for (int x=0; x<systemProfiles.size(); x++) {
			if (ret.length() > 0) {
				ret += ",";
			}
			
			ret += "System=" + SYSTEM_PROFILE;
		}
		
		for (int x=0; x<userProfiles.size(); x++) {
			if (ret.length() > 0) {
				ret += ",";
			}
			
			ret += "User=" + userProfiles.get(x).getUserDefinedName();
		}
		
		ret = "[" + ret + "]";
		
		return ret;
	}

	
	/******  GENERATE ******/
	public Plist generate() {
		log.debug("Will generate EAP profiles...");
		
		ValueArray userProfiles8021X = new ValueArray();
		
		//User Profiles
		{
			log.debug("  - User Profiles: " + userProfiles.size());
			
			if (userProfiles.size() > 0) {
				for (int x=0; x<userProfiles.size(); x++) {
					// User profiles are generated with (false, false) and login profiles with
					// (true, false). Only the first flag differs between the two lists.
					userProfiles8021X.addValue(userProfiles.get(x).generate(false, false));
				}
			}
		}
		
		ValueArray loginProfiles8021X = new ValueArray();
		
		//Login Profiles
		{
			log.debug("  - Login Profiles: " + loginProfiles.size());
			
			if (loginProfiles.size() > 0) {
				for (int x=0; x<loginProfiles.size(); x++) {
					loginProfiles8021X.addValue(loginProfiles.get(x).generate(true, false));
				}
			}
		}
		
		ValueArray systemProfiles8021X = new ValueArray();
		
		//System Profiles
		{
			log.debug("  - System Profiles: " + systemProfiles.size());
			
			if (systemProfiles.size() > 0) {
				for (int x=0; x<systemProfiles.size(); x++) {
					// Each system configuration is nested under "EAPClientConfiguration"; parse
					// accepts this wrapped form.
					Dict temp = systemProfiles.get(x).generateForPreferences(false, true);
					Dict dict = new Dict();
					dict.addPair("EAPClientConfiguration", temp);
					systemProfiles8021X.addValue(dict);
				}
			}
		}
		
		
		Plist plist = new Plist();
		Dict root = plist.getDict();
		
		// A new Plist may have no root dict, so one is created and attached before keys are added.
		if (root == null) {
			root = new Dict();
			plist.setDict(root);
		}
		
		Dict eap8021X = new Dict();
		root.addPair(KEY_8021X, eap8021X);
		
		// A list's key is written when it holds entries or was changed since parse. An emptied
		// list is then written as an empty array, and a list that is unchanged and empty is left
		// out.
		if (loginProfilesModified || loginProfiles8021X.getValueCount() > 0) {
			//If we are going to write login profiles, then add to key
			eap8021X.addPair(LOGIN_PROFILES, loginProfiles8021X);
		}
		
		if (systemProfilesModified || systemProfiles8021X.getValueCount() > 0) {
			// An empty system list that was modified is written as an array holding one empty
			// dict, not as an empty array.
			if (systemProfiles8021X.getValueCount() == 0) {
				// An empty system profile list is written as a single empty dict
				Dict dict = new Dict();
				systemProfiles8021X = new ValueArray();
				systemProfiles8021X.addValue(dict);
				eap8021X.addPair(SYSTEM_PROFILES, systemProfiles8021X);
			} else {
				eap8021X.addPair(SYSTEM_PROFILES, systemProfiles8021X);
			}
		}
		
		if (userProfilesModified || userProfiles8021X.getValueCount() > 0) {
			//If we are going to write user profiles, then please add to key 
			eap8021X.addPair(USER_PROFILES, userProfiles8021X);
		}

		return plist;
	}

	/**
	 * Clearing the lists and flags first means the object reflects only the given data. A missing
	 * root, "8021X" dict or array is treated as empty.
	 */
	public void parse(final Plist data) {
		log.debug("Will parse profiles.");
		
		systemProfiles.clear();
		loginProfiles.clear();
		userProfiles.clear();
		
		loginProfilesModified = false;
		systemProfilesModified = false;
		userProfilesModified = false;
		
		Dict root = data.getDict();
		if (root == null) {
			root = new Dict();
		}
		
		Dict eap8021X = root.getDict(KEY_8021X, new Dict());
		
		//System Profiles
		{
			ValueArray array = eap8021X.getArray(SYSTEM_PROFILES, new ValueArray());

			for (int x=0; x<array.getValueCount(); x++) {
				PairValue pairValue = array.getValue(x);

				// Array elements that are not dicts are skipped without logging.
				if (pairValue instanceof Dict) {
					LeopardEap eap = new LeopardEap();
					// Accepts both the wrapped form that generate writes and a bare configuration
					// dict.
					Dict temp = ((Dict) pairValue).getDict("EAPClientConfiguration", null);
					if (temp != null) {
						eap.parse(temp);
					} else {
						eap.parse((Dict) pairValue);
					}
					
					systemProfiles.add(eap);
				}
			}
		}
		
		//Login Profiles
		{
			ValueArray array = eap8021X.getArray(LOGIN_PROFILES, new ValueArray());
			
			for (int x=0; x<array.getValueCount(); x++) {
				PairValue pairValue = array.getValue(x);
				
				if (pairValue instanceof Dict) {
					LeopardEapProfile profile = new LeopardEapProfile();
					// Login and user entries are parsed the same way. They differ only in the list
					// they are added to and in the flags generate passes for each.
					profile.parse((Dict) pairValue);
					
					loginProfiles.add(profile);
				}
			}			
		}
		
		//User Profiles
		{
			ValueArray array = eap8021X.getArray(USER_PROFILES, new ValueArray());
			
			for (int x=0; x<array.getValueCount(); x++) {
				PairValue pairValue = array.getValue(x);

				if (pairValue instanceof Dict) {
					LeopardEapProfile profile = new LeopardEapProfile();
					profile.parse((Dict) pairValue);
					
					userProfiles.add(profile);
				}
			}
		}
	}
	
}
