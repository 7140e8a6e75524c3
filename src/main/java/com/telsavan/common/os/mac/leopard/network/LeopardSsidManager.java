/*
 * Builds an in-memory map of preferred wireless networks, keyed by SSID, and writes edits to that
 * map back to the plists and login keychain. The map is filled from four plists: airport known
 * networks, the current location's preferred networks, EAP bindings and EAP profiles. setSsid and
 * removeSsid change the map and queue the change in the added or deleted list. commit replays
 * deletions, then additions, against the plist objects and the keychain, then writes three plists.
 * refresh empties both queues, so call it before editing; edits made earlier and not yet committed
 * are lost.
 */
package com.telsavan.common.os.mac.leopard.network;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.os.mac.common.network.airport.SsidManager;
import com.telsavan.common.os.mac.common.plist.PlistUtil;
import com.telsavan.common.os.mac.leopard.cmd.Maccmd;
import com.telsavan.common.os.mac.leopard.network.airport.LeopardAirportNetwork;
import com.telsavan.common.os.mac.leopard.network.airport.LeopardAirportPreferencePlist;
import com.telsavan.common.os.mac.leopard.network.airport.LeopardSsid;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardEapBinding;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardEapBindingPlist;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardEapProfile;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardEapProfilePlist;
import com.telsavan.common.os.mac.leopard.network.systemconfig.LeopardPreferencePlist;
import com.telsavan.common.util.FileHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

public class LeopardSsidManager implements SsidManager {
	
	private static final Logger log = Logger.getLogger(LeopardSsidManager.class);
	
	private static final String PSK_SERVICE_NAME = "AirPort Network";
	private static final String PSK_KIND = "AirPort network password";

	/**
	 * Holds only networks that are both known and preferred on the interface passed to refresh.
	 */
	private final HashMap<String, LeopardSsid> ssids = new HashMap<String, LeopardSsid>();
	
	/**
	 * Queued changes that commit replays; refresh empties them, and commit empties them once every
	 * write has returned.
	 */
	private final Vector<LeopardSsid> deletedSsids = new Vector<LeopardSsid>();
	private final Vector<LeopardSsid> addedSsids = new Vector<LeopardSsid>();
	
	private final Maccmd maccmd;
	private final LeopardPreferencePlist preferences;
	private final LeopardAirportPreferencePlist airportPreferences;
	private final LeopardEapBindingPlist eapBindings;
	private final LeopardEapProfilePlist eapProfiles;
	
	public LeopardSsidManager(FileHandler fileHandler, CommandHandler commandHandler, 
			Maccmd maccmd, LeopardPreferencePlist preferences, 
			LeopardEapBindingPlist eapBindings) {
		this.maccmd = maccmd;
		this.preferences = preferences;
		// The airport and EAP profile plists are built here, while the preferences and bindings
		// plists come from the caller and may be shared with other code.
		this.airportPreferences = new LeopardAirportPreferencePlist(fileHandler, commandHandler, maccmd);
		this.eapBindings = eapBindings;
		eapProfiles = new LeopardEapProfilePlist(fileHandler, commandHandler);
	}
	
	public void refresh(String interfaceName, String eapBindingName) {
		preferences.refresh();
		airportPreferences.refresh();
		eapProfiles.refresh();
		eapBindings.refresh();
		// Clearing the queues here throws away edits that were never committed.
		ssids.clear();
		deletedSsids.clear();
		addedSsids.clear();
		for (int i=0; i<airportPreferences.getKnownNetworkCount(); i++) {
			LeopardAirportNetwork knownNetwork = airportPreferences.getKnownNetwork(i);
			if (knownNetwork == null) continue;
			LeopardSsid ssid = new LeopardSsid();
			ssid.setUniqueNetworkId(knownNetwork.getUniqueNetworkId());
			ssid.setSsid(knownNetwork.getSsid());
			ssid.setRememberedChannels(knownNetwork.getRememberedChannels());
			ssid.setScanDirected(knownNetwork.getScanDirected());
			ssid.setSecurityType(knownNetwork.getSecurityType());
			ssid.setTimestamp(knownNetwork.getTimestamp());
			ssid.setPskUniquePasswordId(knownNetwork.getUniquePasswordId());
			// A negative index means the network is known but absent from this interface's
			// preferred list, so it is left out of the map.
			int index = preferences.getCurrentLocation().getInterface(interfaceName).getAirport().getPreferredNetworkIndexBySsid(knownNetwork.getSsid());
			if (index >= 0) {
				ssid.setIndex(index);
				// The profile is found in two steps, SSID to binding and then the binding's unique
				// id to profile; if either lookup returns null, the profile fields stay at their
				// LeopardSsid defaults.
				if (ssid.getSecurityType().Is8021X) {
					LeopardEapBinding eapBinding = eapBindings.getBindingBySsid(eapBindingName, knownNetwork.getSsid());
					if (eapBinding != null) {
						LeopardEapProfile eapProfile = eapProfiles.getProfileByUniqueIdentifier(eapBinding.getUniqueIdentifier());
						if (eapProfile != null) {
							ssid.setDot1xProfile(eapProfile.getUserDefinedName());
							ssid.setDot1xUniqueProfileId(eapProfile.getUniqueIdentifier());
						}
					}
				}
				ssids.put(knownNetwork.getSsid(), ssid);
			} else {
				log.debug("Network is known but not preferred.");
			}
		}
	}
	
	public int getSsidCount() {
		return ssids.size();
	}
	
	public LeopardSsid getSsid(String name) {
		LeopardSsid ssid = ssids.get(name);
		if (ssid != null) {
			// A clone is returned, so changes the caller makes do not reach the map until the
			// object is passed back through setSsid.
			ssid = (LeopardSsid)ssid.clone();
		}
		return ssid;
	}
	
	public void setSsid(LeopardSsid ssid) {
		// Replacing an existing name first queues the old entry for deletion, so commit removes
		// its keychain item, binding and preferred entry before adding the new one.
		if (ssids.containsKey(ssid.getSsid())) {
			removeSsid(ssid.getSsid());
		}
		ssids.put(ssid.getSsid(), ssid);
		// The caller's own object is stored and queued, so later changes to it before commit are
		// also committed.
		addedSsids.add(ssid);
	}
	
	public void removeSsid(String ssidName) {
		LeopardSsid old = ssids.remove(ssidName);
		if (old != null) {
			// A snapshot of the old entry is queued, so doDeleteSsid sees its network id and
			// security type as they were at removal time.
			deletedSsids.add((LeopardSsid)old.clone());
		}
		// Removing pending additions for this name means a set followed by a remove before commit
		// adds nothing.
		for (int i=0; i<addedSsids.size(); i++) {
			if (ssidName.equals(addedSsids.get(i).getSsid())) {
				addedSsids.remove(i);
			}
		}
	}

	public void commit(String interfaceName, String eapBindingName) throws IOException {
		log.info("Will commit wireless configuration...");

		// Refresh the profiles so the unique ids are known.  Nothing has been
		// written to the plist files yet; all changes so far are in memory.
		eapProfiles.refresh();
		
		// First, delete all the ones that are to be deleted.
		for (int i=0; i<deletedSsids.size(); i++) {
			// Deletions run before additions, so a replaced SSID is removed and then re-added, not
			// re-added and then removed.
			doDeleteSsid(deletedSsids.get(i), interfaceName, eapBindingName);
		}
		
		// Second, add all the SSIDs to the profile.
		for (int i=0; i<addedSsids.size(); i++) {
			doAddSsid(addedSsids.get(i), interfaceName, eapBindingName);
		}
		
		// Third, write the config files.
		airportPreferences.write();
		eapBindings.write();
		preferences.write();
		
		// If a write throws IOException, this is not reached and the queues keep their entries.
		deletedSsids.clear();
		addedSsids.clear();
	}
	
	private void doDeleteSsid(LeopardSsid ssid, String interfaceName, String eapBindingName) {
		// The entry is removed both by name and by network id, so it goes whichever key the stored
		// entry matches.
		preferences.getCurrentLocation().getInterface(interfaceName).getAirport().removePreferredNetworkBySsid(ssid.getSsid());
		preferences.getCurrentLocation().getInterface(interfaceName).getAirport().removePreferredNetworkByNetworkId(ssid.getUniqueNetworkId());
		if (ssid.getSecurityType().IsPsk) {
			// The keychain item is looked up by the SSID and PSK_SERVICE_NAME, the same pair
			// passed when doAddSsid stores the password.
			maccmd.deleteGenericPassword(Maccmd.Keychain.login, ssid.getSsid(), PSK_SERVICE_NAME);
		}
		// The binding is removed whatever the security type.
		eapBindings.removeEapBinding(eapBindingName, ssid.getSsid());
		airportPreferences.removeKnownNetwork(ssid.getSsid());
		airportPreferences.removeRecentNetwork(interfaceName, ssid.getSsid());
	}
	
	private void doAddSsid(LeopardSsid ssid, String interfaceName, String eapBindingName) throws IOException {
		log.info("Adding ssid " + ssid.getSsid() + " to interface " + interfaceName + " (" + eapBindingName + ")");
		
		// First, if we don't have a network id, make one up and save it.
		if (ssid.getUniqueNetworkId() == null || ssid.getUniqueNetworkId().length() == 0) {
			log.debug(" - Ssid does not contain a network id.  Will generate guid.");
			// The generated id is set on the queued object, which is also the object held in the
			// map, so the map sees it too.
			ssid.setUniqueNetworkId(PlistUtil.generateGuid());
		}
		log.debug(" - Network id is " + ssid.getUniqueNetworkId());
		
		// Do we need to add anything to the keychain?
		if (ssid.getSecurityType().IsPsk) {
			log.debug(" - Ssid is PSK.  Will cache the psk.");
			String servicename = ssid.getSsid() + " Wireless Network";
			String comment = "This password is for the " + ssid.getSsid() + " wireless network.  This network utilizes this password as a pre-shared key for encryption.";
			if (ssid.getPskUniquePasswordId().length() == 0) {
				ssid.setPskUniquePasswordId(PlistUtil.generateGuid());
			}
			int result = maccmd.setGenericPassword(Maccmd.Keychain.login, servicename, ssid.getSsid(), PSK_SERVICE_NAME, PSK_KIND, comment, ssid.getPsk());
			// A non-zero result is only logged; the network is still added, with no cached
			// password.
			if (result != 0) {
				log.error(" - Failed to add the generic psk password for the Leopard SSID " + ssid.getSsid() + ".  Will continue without cached password.  Error code was " + result + ".");
			}
		} else if (ssid.getSecurityType().Is8021X) {
			
		}
		
		// Now, if this is an 802.1X SSID, we should bind it to an EAP profile.  
		// So, check to see if we have an attached profile.
		log.debug(" - Will check for consistency.");
		if (ssid.getSecurityType().Is8021X) {
			log.debug(" - Checking eap profile of 802.1X ssid...");
			LeopardEapProfile eapProfile = null;
			// The profile name is tried first; whichever of name or unique id resolves fills in
			// the other field.
			if (ssid.getDot1xProfile().length() > 0) {
				log.debug(" - We have the profile name " + ssid.getDot1xProfile());
				eapProfile = eapProfiles.getProfileByName(ssid.getDot1xProfile());
				if (eapProfile != null) {
					ssid.setDot1xUniqueProfileId(eapProfile.getUniqueIdentifier());
				}
			} else if (ssid.getDot1xUniqueProfileId().length() > 0) {
				log.debug(" - We have the link id " + ssid.getDot1xUniqueProfileId());
				eapProfile = eapProfiles.getProfileByUniqueIdentifier(ssid.getDot1xUniqueProfileId());
				if (eapProfile != null) {
					ssid.setDot1xProfile(eapProfile.getUserDefinedName());
				}
			}
			// When no profile is found, the binding below is still written using whatever unique
			// id the ssid already holds.
			if (eapProfile == null) {
				log.warn(" - We were unable to find a profile for the ssid.");
			}
		}

		// Now, create the network.
		log.debug(" - Will translate into network object.");
		LeopardAirportNetwork network = new LeopardAirportNetwork();
		network.setRememberedChannels(ssid.getRememberedChannels());
		network.setScanDirected(ssid.getScanDirected());
		network.setSecurityType(ssid.getSecurityType());
		network.setUniqueNetworkId(ssid.getUniqueNetworkId());
		network.setSsid(ssid.getSsid());
		network.setTimestamp(ssid.getTimestamp());
		network.setUniquePasswordId(ssid.getPskUniquePasswordId());

		// Add the network to the list of known networks.
		log.debug(" - Will add the known network " + network.getSsid() + ".");
		airportPreferences.setKnownNetwork(network);
		
		// Add the network to the list of the most recent connections for this 
		// interface.
		log.debug(" - Will add the recent network...");
		airportPreferences.setRecentNetwork(interfaceName, network);
		
		// Add the profile binding if necessary.
		if (ssid.getSecurityType().Is8021X) {				
			log.debug(" - Will add the eap binding for " + ssid.getSsid() + " to " + ssid.getDot1xProfile() + " (" + ssid.getDot1xUniqueProfileId() + ").");
			eapBindings.setEapBinding(eapBindingName, ssid.getSsid(), ssid.getDot1xUniqueProfileId());
		}
		
		// Finally, add the preferred network.
		log.debug(" - Will add the preferred network " + network.getSsid() + ".");
		// The network goes in at ssid.getIndex(), which is either the index loaded by refresh or
		// the one the caller set.
		preferences.getCurrentLocation().getInterface(interfaceName).getAirport().setPreferredNetwork(ssid.getIndex(), network);
		
		log.debug("Done adding ssid " + ssid.getSsid());
	}
	
	public boolean isKeychainPskCorrect(String ssid, String psk) {
		// Checks psk against the login keychain item stored for this SSID and PSK_SERVICE_NAME.
		return maccmd.doesGenericPasswordMatch(Maccmd.Keychain.login, ssid, PSK_SERVICE_NAME, psk);
	}

}
