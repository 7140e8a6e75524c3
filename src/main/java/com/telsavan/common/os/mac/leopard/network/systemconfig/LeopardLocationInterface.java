/*
 * Models one network interface entry of a location and converts it between a plist Dict and
 * objects. parse walks the Dict's keys: AirPort becomes a LeopardLocationAirport, EAPOL becomes a
 * LeopardEap system profile, and EAPOL.LoginWindow fills the login profile collection. Every other
 * dictionary-valued key is kept as-is so it can be written back. generate rebuilds a Dict from
 * this state in a fixed order: AirPort, the preserved sections in their parsed order, EAPOL, then
 * EAPOL.LoginWindow.
 */
package com.telsavan.common.os.mac.leopard.network.systemconfig;

import com.telsavan.common.os.mac.common.plist.pojo.Dict;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardEap;
import com.telsavan.common.util.OsConstants;

import java.util.Vector;

import org.apache.log4j.Logger;

public class LeopardLocationInterface {
	private static final Logger log = Logger.getLogger(LeopardLocationInterface.class);
	
	public static final String AIRPORT = "AirPort";
	public static final String EAPOL = "EAPOL";
	public static final String EAPOL_LOGIN_WINDOW = "EAPOL.LoginWindow";

	private String interfaceName;
	private LeopardLocationAirport airport;
	/**
	 * otherDictNames and otherDicts are parallel lists: the name at index i belongs to the Dict at
	 * index i. parse adds to both together, and generate reads them by the same index.
	 */
	private final Vector<String> otherDictNames = new Vector<String>();
	private final Vector<Dict> otherDicts = new Vector<Dict>();
	private LeopardEap eapolSystemProfile = null;
	private final LeopardLocationEapolLoginProfiles eapolLoginProfiles = new LeopardLocationEapolLoginProfiles();
	
	public LeopardLocationInterface() {
	}
	
	/**
	 * @param interfaceName the interfaceName to set
	 */
	public void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}
	/**
	 * @return the interfaceName
	 */
	public String getInterfaceName() {
		return interfaceName;
	}
	public void setAirport(LeopardLocationAirport value) {
		this.airport = value;
	}

	/**
	 * Creates an empty airport on first access, so callers never get null. After this runs,
	 * generate will emit an AirPort entry even if the parsed Dict had none.
	 */
	public LeopardLocationAirport getAirport() {
		if (airport==null) {
			airport=new LeopardLocationAirport();
		}
		return airport;
	}

	public void setEapolSystemProfile(LeopardEap eapolSystemProfile) {
		this.eapolSystemProfile = eapolSystemProfile;
	}
	
	public LeopardEap getEapolSystemProfile() {
		return eapolSystemProfile;
	}
	
	public LeopardLocationEapolLoginProfiles getEapolLoginProfiles() {
		return eapolLoginProfiles;
	}
	
	/**
	 * Clears the preserved sections first so repeated parses don't duplicate them. The airport is
	 * replaced only when an AirPort key is present. Otherwise the airport from an earlier parse or
	 * setter stays.
	 */
	public synchronized void parse(String interfaceName, Dict dict) {
		log.debug("   - Parsing interface " + interfaceName);
		this.otherDictNames.clear();
		this.otherDicts.clear();
		this.setInterfaceName(interfaceName);
		for (int i=0; i<dict.getPairCount(); i++) {
			String key = dict.getPair(i).getKey();
			if (AIRPORT.equals(key)) {
				Dict subDict = dict.getDict(AIRPORT, new Dict());
				this.airport = new LeopardLocationAirport();
				this.airport.parse(subDict);
			} else if (EAPOL.equals(key) || EAPOL_LOGIN_WINDOW.equals(key)) {
				// do nothing
			} else {
				// Unknown keys whose value is not a Dict get null here and are dropped, so
				// generate does not reproduce them.
				Dict subDict = dict.getDict(key, null);
				if (subDict!=null) {
					this.otherDictNames.add(key);
					this.otherDicts.add(subDict);
				}
			}
		}
		
		Dict eapolSystemProfileDict = dict.getDict(EAPOL, null);
		if (eapolSystemProfileDict==null) {
			log.debug("     - No system configuration.");
			// Reset to null when the key is absent, so a profile left from an earlier parse is not
			// written back by generate.
			this.eapolSystemProfile=null;
		} else {
			log.debug("     - System configuration exists.");
			this.eapolSystemProfile=new LeopardEap();
			this.eapolSystemProfile.parse(eapolSystemProfileDict);
		}
		
		Dict eapolLoginProfileDict = dict.getDict(EAPOL_LOGIN_WINDOW, null);
		if (eapolLoginProfileDict==null) {
			log.debug("     - No login (sso) configuration.");
			// The login profile collection is final and reused, so it is cleared rather than
			// replaced. This holds whether or not the key exists.
			this.eapolLoginProfiles.clear();
		} else {
			log.debug("     - Login (sso) configuration exists.");
			this.eapolLoginProfiles.clear();
			this.eapolLoginProfiles.parse(eapolLoginProfileDict);
		}
	}
	
	/**
	 * Each section is added only when it has content: a non-null airport, preserved sections, a
	 * non-null system profile, or at least one login profile.
	 */
	public Dict generate(boolean fixedKeyProfileOnly) {
		Dict dict = new Dict();
		
		if (airport!=null) {
			dict.addPair(AIRPORT, airport.generate());
		}
		
		if (otherDicts.size()>0) {
			for (int i=0; i<otherDicts.size(); i++) {
				dict.addPair(otherDictNames.get(i), otherDicts.get(i));
			}
		}
		
		if (eapolSystemProfile!=null) {
			dict.addPair(EAPOL, this.eapolSystemProfile.generateForPreferences(false,true));
		}
		if (this.eapolLoginProfiles.getCount()>0) {
			// In this branch EAPOL.LoginWindow holds just the single profile stored under one
			// fixed key, not the whole collection. If no profile has that key, the entry is left
			// out entirely.
			if (fixedKeyProfileOnly || OsConstants.isMacLeopardBeforeUpdate4()) {
				LeopardLocationEapolLoginProfile loginProfile = this.eapolLoginProfiles.getProfileForKey("AD231044-DF43-4AA1-91F8-9ED61141BAD2");
				if (loginProfile!=null) {
					dict.addPair(EAPOL_LOGIN_WINDOW, loginProfile.generate());
				}
			} else {
				dict.addPair(EAPOL_LOGIN_WINDOW, this.eapolLoginProfiles.generate());
			}
		}
		
		return dict;
	}
}
