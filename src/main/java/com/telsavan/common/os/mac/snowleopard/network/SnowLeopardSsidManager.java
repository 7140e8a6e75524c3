/*
 * Keeps an in-memory view of the preferred wireless networks for one interface. refresh builds it
 * from networksetup, EAP bindings, EAP profiles and the AirPort preferences. setSsid and
 * removeSsid only change the map and record pending additions and deletions. commit then applies
 * the deletions before the additions to networksetup, the login keychain and the EAP bindings, and
 * writes the bindings. refresh has to run first because it sets the interface name, and it
 * discards any pending changes.
 */
package com.telsavan.common.os.mac.snowleopard.network;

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
import com.telsavan.common.os.mac.snowleopard.network.eap.SnowLeopardEapProfileManager;
import com.telsavan.common.os.mac.snowleopard.network.networksetup.SnowLeopardNetworkSetupReader;
import com.telsavan.common.util.FileHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

public class SnowLeopardSsidManager implements SsidManager
{
	private static final Logger log = Logger.getLogger(SnowLeopardSsidManager.class);
	/**
	 * Service name and kind strings stored with each keychain PSK entry; isKeychainPskCorrect
	 * looks entries up with the same service name.
	 */
	private static final String PSK_SERVICE_NAME = "AirPort Network";
	private static final String PSK_KIND = "AirPort network password";

	/**
	 * Keyed by SSID name, so there is at most one entry per name.
	 */
	private final HashMap<String, LeopardSsid> ssids = new HashMap<String, LeopardSsid>();
	/**
	 * Copies of removed entries, waiting for commit to delete them from the system.
	 */
	private final Vector<LeopardSsid> deletedSsids = new Vector<LeopardSsid>();
	/**
	 * Entries set since the last refresh or commit, applied in commit after the deletions.
	 */
	private final Vector<LeopardSsid> addedSsids = new Vector<LeopardSsid>();
	private final Maccmd maccmd;
	private final LeopardEapBindingPlist eapBindings;
	private final SnowLeopardEapProfileManager eapProfileManager;
	private final SnowLeopardNetworkSetupReader networkSetup;
	/**
	 * Empty until refresh sets it; doDeleteSsid and doAddSsid use this field rather than their
	 * interface argument.
	 */
	private String interfaceName = "";
	private final LeopardAirportPreferencePlist airportPreferences;
	
	public SnowLeopardSsidManager(FileHandler fileHandler, CommandHandler commandHandler, Maccmd maccmd, LeopardEapBindingPlist eapBindings, SnowLeopardNetworkSetupReader networkSetup, SnowLeopardEapProfileManager eapProfileManager)
	{
		this.maccmd = maccmd;
		
		// The AirPort preferences reader is created and owned here, while the other collaborators
		// are passed in by the caller.
		this.airportPreferences = new LeopardAirportPreferencePlist(fileHandler, commandHandler, maccmd);
		this.eapBindings = eapBindings;
		this.eapProfileManager = eapProfileManager;
		this.networkSetup = networkSetup;
	}
	
	/**
	 * The dependencies are refreshed before the lookups in the loop so those lookups read current
	 * data; each SSID's index is its position in the networksetup list.
	 */
	public void refresh(String networkInterfaceName, String macAddress)
	{
		log.info("Refreshing SSID manager with interface '" + networkInterfaceName + "' and mac address '" + macAddress + "'.");
		
		this.interfaceName = networkInterfaceName;
		
		// refresh dependencies
		this.airportPreferences.refresh();
		this.eapBindings.refresh();
		this.eapProfileManager.refresh(this.interfaceName);
		
		// now clear all data
		this.ssids.clear();
		this.deletedSsids.clear();
		this.addedSsids.clear();
		
		log.debug(" - Will load preferred wireless networks for interface '" + this.interfaceName + "'.");
		String[] ssidArray = this.networkSetup.getPreferredWirelessNetworks(this.interfaceName);
		for (int i = 0; i < ssidArray.length; i++)
		{
			log.debug("   - Loading ssid " + i + " with ssid '" + ssidArray[i] + "'.");

			LeopardSsid ssid = new LeopardSsid();

			ssid.setSsid(ssidArray[i]);
			ssid.setIndex(i);

			// Default profile name used when no binding resolves to a named profile; SSID "Lab"
			// gives "WPA: Lab".
			ssid.setDot1xProfile("WPA: " + ssidArray[i]);
			boolean foundSsid = false;
			LeopardEapBinding[] bindings = this.eapBindings.getBindingsBySsid(macAddress, ssidArray[i]);
			if (bindings != null && bindings.length > 0)
			{
				log.debug("   - Loading " + bindings.length + " bindings for ssid.");
				// Stops at the first binding whose profile exists and has a non-empty name; null
				// bindings and unknown profile IDs are skipped.
				for (int x = 0; !foundSsid && x < bindings.length; x++)
				{
					if (bindings[x] != null)
					{
						String profileId = bindings[x].getUniqueIdentifier();
						LeopardEapProfile profile = this.eapProfileManager.getProfileByUniqueIdentifier(profileId);
						if (profile != null)
						{
							String profileName = profile.getUserDefinedName();
							log.debug("   - Profile name is '" + profileName + "' for '" + profileId + "'.");
							if (profileName != null && profileName.length() > 0)
							{
								ssid.setDot1xProfile(profileName);
								ssid.setDot1xUniqueProfileId(profile.getUniqueIdentifier());
								foundSsid = true;
							}
						}
						else
							log.debug("   - ID " + profileId + " found in binding but profile doesn't exist.");
					}
				}
			}

			// copy the known network settings from the airport preferences.
			try
			{
				LeopardAirportNetwork knownNetwork = this.airportPreferences.getKnownNetworkBySsid(ssidArray[i]);
				if (knownNetwork != null)
				{
					ssid.setSecurityType(knownNetwork.getSecurityType());
					ssid.setUniqueNetworkId(knownNetwork.getUniqueNetworkId());
					ssid.setRememberedChannels(knownNetwork.getRememberedChannels());
					ssid.setScanDirected(knownNetwork.getScanDirected());
				}
			}
			catch (Exception e)
			{
				log.warn("An error occurred while loading airport preferences information.", e);
			}
			log.debug("   - Done loading ssid " + i + " with ssid '" + ssidArray[i] + "'.");
			
			// A name that appears twice in the networksetup list replaces its earlier entry.
			this.ssids.put(ssid.getSsid(), ssid);
		}
	}

	public int getSsidCount()
	{
		return this.ssids.size();
	}
	
	public LeopardSsid getSsid(String ssid)
	{
		// Returns a clone, so changes the caller makes take effect only when the copy is passed
		// back through setSsid.
		LeopardSsid c = this.ssids.get(ssid);
		if (c != null)
			c = (LeopardSsid)c.clone();
		return c;
	}

	/**
	 * Replacing an existing name goes through removeSsid, which queues the old entry for deletion
	 * and drops any earlier pending add before the new one is queued. The object itself is stored,
	 * not a copy, and null is ignored.
	 */
	public void setSsid(LeopardSsid ssid)
	{
		log.debug("Setting ssid: " + ssid);
		if (ssid != null)
		{
			if (this.ssids.containsKey(ssid.getSsid()))
			{
				log.debug("  - SSID already exists.  Will remove existing one.");
				this.removeSsid(ssid.getSsid());
			}
			
			this.ssids.put(ssid.getSsid(), ssid);
			this.addedSsids.add(ssid);
		}
	}
	
	public void removeSsid(String ssidName)
	{
		log.debug("Will remove ssid '" + ssidName + "'.");
		if (ssidName != null)
		{
			// Only names present in the map get a deletion copy; pending adds for the name are
			// purged either way.
			LeopardSsid ssid = this.ssids.remove(ssidName);
			
			if (ssid != null)
			{
				// a copy of the removed ssid is put into the list of deleted ssids
				log.debug("  - Adding ssid '" + ssidName + "' to list to be deleted.");
				this.deletedSsids.add((LeopardSsid)ssid.clone());
			}
			
			// drop any pending addition of this ssid
			for (int i = 0; i < this.addedSsids.size(); i++)
				if (ssidName.equals(this.addedSsids.get(i).getSsid()))
				{
					log.debug("  - SSID '" + ssidName + "' was previously added.  Will remove add reference.");
					// remove that ssid.
					this.addedSsids.remove(i);
				}
		}
	}

	/**
	 * Bindings are reloaded first so the edits apply to the current file. Deletions run before
	 * additions, so an SSID replaced through setSsid ends up added: setSsid on an existing "Lab"
	 * queues a delete copy and an add, and commit deletes the old entry, then adds the new one. If
	 * an add or the write throws, the pending lists are not cleared.
	 */
	public void commit(String networkInterfaceName, String macAddress) throws IOException
	{
		log.info("Will commit wireless configuration for '" + networkInterfaceName + "' and '" + macAddress + "'...");
		this.eapBindings.refresh();
		
		// first delete all the ssids that were supposed to be deleted
		for (int i = 0; i < this.deletedSsids.size(); i++)
			if (this.deletedSsids.get(i) != null)
				this.doDeleteSsid(this.deletedSsids.get(i), networkInterfaceName, macAddress);

		// now add any missing ssids
		for (int i = 0; i < this.addedSsids.size(); i++)
			if (this.addedSsids.get(i) != null)
				this.doAddSsid(this.addedSsids.get(i), networkInterfaceName, macAddress);

		log.debug("  - Will persist the eap binding changes.");
		this.eapBindings.write();
		
		this.deletedSsids.clear();
		this.addedSsids.clear();
		
		log.info("Done committing wireless configuration.");
	}
	
	/**
	 * Removes the SSID from the interface's preferred list and drops its EAP binding for this MAC
	 * address.
	 */
	private void doDeleteSsid(LeopardSsid ssid, String networkInterfaceName, String macAddress)
	{
		if (ssid != null)
		{
			log.info("   -  Will perform deletion of ssid '" + ssid.getSsid() + "' from interface '" + networkInterfaceName + "' with mac '" + macAddress + "'.");
			this.networkSetup.deletePreferredWirelessNetwork(this.interfaceName, ssid.getSsid());
			this.eapBindings.removeEapBinding(macAddress, ssid.getSsid());
		}
	}
	
	/**
	 * For PSK networks it ensures a unique password ID, generating a GUID when empty, and stores a
	 * non-empty PSK in the login keychain. For 802.1X networks it resolves a missing profile ID by
	 * profile name and sets the binding. It then adds the network at the entry's index with its
	 * security type and PSK.
	 */
	private void doAddSsid(LeopardSsid ssid, String networkInterfaceName, String macAddress) throws IOException
	{
		if (ssid != null)
		{
			log.info("Adding ssid " + ssid.getSsid() + " to interface " + networkInterfaceName + " (" + macAddress + ")");
			// if we have a PSK, add it to the keychain.
			if (ssid.getSecurityType().IsPsk)
			{
				log.debug(" - Ssid is PSK.  Will cache the psk.");
				// SSID "Lab" gives the keychain label "Lab Wireless Network".
				String keychainLabel = ssid.getSsid() + " Wireless Network";
				String comment = "This password is for the " + ssid.getSsid() + " wireless network.  This network utilizes this password as a pre-shared key for encryption.";
				if (ssid.getPskUniquePasswordId().length() == 0)
					ssid.setPskUniquePasswordId(PlistUtil.generateGuid());
				if (ssid.getPsk() != null && ssid.getPsk().length() > 0)
				{
					int errorCode = this.maccmd.setGenericPassword(Maccmd.Keychain.login, keychainLabel, ssid.getSsid(), PSK_SERVICE_NAME, PSK_KIND, comment, ssid.getPsk());
					// A non-zero keychain result is logged, and the network is still added.
					if (errorCode != 0)
						log.error(" - Failed to add the generic psk password for the Leopard SSID " + ssid.getSsid() + ".  Will continue without cached password.  Error code was " + errorCode + ".");
				}
				else if (ssid.getSecurityType().Is8021X)
				{
					// nothing to cache when no psk is set.
				}
			}
			
			if (ssid.getSecurityType() != null && ssid.getSecurityType().Is8021X)
			{
				log.debug(" - Will add the eap binding for " + ssid.getSsid() + " to " + ssid.getDot1xProfile() + " (" + ssid.getDot1xUniqueProfileId() + ").");
				// Entries built outside refresh may carry only a profile name, so the ID is looked
				// up by name; if that fails, the binding is written with whatever ID is set.
				if (ssid.getDot1xUniqueProfileId() == null || ssid.getDot1xUniqueProfileId().length() == 0)
				{
					// if the profile id hasn't been set, look it up by the profile name.
					String profileName = ssid.getDot1xProfile();
					log.debug(" - Profile name is '" + profileName + "'.");
					if (profileName != null && profileName.length() > 0)
					{
						LeopardEapProfile profile = this.eapProfileManager.getProfileByName(profileName);
						if (profile != null)
						{
							log.debug(" - Found EAP profile at '" + profile.getUniqueIdentifier() + "'.");
							ssid.setDot1xUniqueProfileId(profile.getUniqueIdentifier());
						}
						else
							log.debug(" - Could not find EAP profile.");
					}
				}
				
				// set the bindings.
				log.debug(" - Will update eap bindings.");
				this.eapBindings.setEapBinding(macAddress, ssid.getSsid(), ssid.getDot1xUniqueProfileId());
				log.debug(" - Done updating eap bindings.");
			}

			log.debug(" - Will add the preferred network '" + ssid.getSsid() + "'.");
			// The index comes from refresh or from the caller and sets the network's position in
			// the preferred list.
			this.networkSetup.addPreferredWirelessNetwork(this.interfaceName, ssid.getSsid(), ssid.getIndex(), ssid.getSecurityType(), ssid.getPsk());
		}
		log.debug("Done adding ssid " + ssid.getSsid());
	}

	/**
	 * Check to see if the keychain PSK for the specified ssid is correct.
	 */
	public boolean isKeychainPskCorrect(String ssidName, String keychainPsk)
	{
		// Matches against the login keychain entry stored under the SSID name as account and the
		// shared PSK service name.
		log.debug("Will check if keychain PSK is correct for ssid '" + ssidName + "'.");
		return this.maccmd.doesGenericPasswordMatch(Maccmd.Keychain.login, ssidName, PSK_SERVICE_NAME, keychainPsk);
	}
}
