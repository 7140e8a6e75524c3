/*
 * Models the wireless settings of one location interface: power, join behaviour, admin and logout
 * options, MAC address and an ordered preferred-network list. parse fills the fields from a
 * property-list dictionary and keeps the current value for any absent scalar key; it rebuilds the
 * preferred list from scratch. generate builds a new dictionary from the fields. The remove and
 * set methods edit the preferred list in place, keyed by SSID or by unique network id, and
 * generate keeps the list order.
 */
package com.telsavan.common.os.mac.leopard.network.systemconfig;

import com.telsavan.common.os.mac.common.plist.PlistUtil;
import com.telsavan.common.os.mac.common.plist.pojo.Dict;
import com.telsavan.common.os.mac.common.plist.pojo.PairValue;
import com.telsavan.common.os.mac.common.plist.pojo.ValueArray;
import com.telsavan.common.os.mac.common.plist.pojo.ValueString;
import com.telsavan.common.os.mac.leopard.network.airport.LeopardAirportNetwork;
import com.telsavan.common.util.EnumUtil;

import java.util.Vector;

import org.apache.log4j.Logger;

public class LeopardLocationAirport {
	private static final Logger log = Logger.getLogger(LeopardLocationAirport.class);
	
	public static final String ALLOW_NET_CREATION = "AllowNetCreation";
	public static final String DISCONNECT_ON_LOGOUT = "DisconnectOnLogout";
	public static final String JOIN_MODE = "JoinMode";
	public static final String JOIN_MODE_FALLBACK = "JoinModeFallback";
	public static final String MAC_ADDRESS = "MACAddress";
	public static final String POWER_ENABLED = "PowerEnabled";
	public static final String PREFERRED_NETWORKS = "PreferredNetworks";
	public static final String REMEMBER_RECENT_NETWORKS = "RememberRecentNetworks";
	public static final String REQUIRE_ADMIN = "RequireAdmin";

	/**
	 * The constant names are also the strings stored in the dictionary: parse maps a string back
	 * through EnumUtil, and generate writes name().
	 */
	public enum JoinMode { Automatic, Prompt, DoNothing, Ranked, Preferred, Recent, Strongest, JoinOpen, KeepLooking };
	
	/**
	 * Written only when greater than zero, so the default of 0 leaves the key out of the generated
	 * output.
	 */
	private long cls_AllowNetCreation;
	private boolean cls_DisconnectOnLogout;
	private JoinMode cls_JoinMode;
	private JoinMode[] cls_JoinModeFallback;
	private String cls_MacAddress;
	private boolean cls_PowerEnabled;
	private boolean cls_RememberRecentNetworks;
	private boolean cls_RequireAdmin;
	private Vector<LeopardAirportNetwork> cls_PreferredNetworks;
	
	public LeopardLocationAirport() {
		super();
		
		cls_AllowNetCreation = 0;
		cls_DisconnectOnLogout = false;
		cls_JoinMode = JoinMode.Automatic;
		cls_JoinModeFallback = new JoinMode[1];
		cls_JoinModeFallback[0] = JoinMode.Prompt;
		cls_MacAddress = "";
		cls_PowerEnabled = true;
		cls_RememberRecentNetworks = true;
		cls_RequireAdmin = false;
		cls_PreferredNetworks = new Vector<LeopardAirportNetwork>();
	}
	
	public void setAllowNetCreation(long cls_Long) {
		cls_AllowNetCreation = cls_Long;
	}
	
	public long getAllowNetCreation() {
		return cls_AllowNetCreation;
	}
	
	public void setDisconnectOnLogout(boolean cls_Boolean) {
		cls_DisconnectOnLogout = cls_Boolean;
	}
	
	public boolean getDisconnectOnLogout() {
		return cls_DisconnectOnLogout;
	}
	
	public void setPowerEnabled(boolean cls_Boolean) {
		cls_PowerEnabled = cls_Boolean;
	}
	
	public boolean getPowerEnabled() {
		return cls_PowerEnabled;
	}
	
	public void setRememberRecentNetworks(boolean cls_Boolean) {
		cls_RememberRecentNetworks = cls_Boolean;
	}
	
	public boolean getRememberRecentNetworks() {
		return cls_RememberRecentNetworks;
	}
	
	public void setRequireAdmin(boolean cls_Boolean) {
		cls_RequireAdmin = cls_Boolean;
	}
	
	public boolean getRequireAdmin() {
		return cls_RequireAdmin;
	}
	
	public void setJoinMode(JoinMode oJoinMode) {
		cls_JoinMode = oJoinMode;
	}
	
	public JoinMode getJoinMode() {
		return cls_JoinMode;
	}
	
	public void setJoinModeFallback(JoinMode[] oJoinModeFallback) {
		cls_JoinModeFallback = oJoinModeFallback;
	}
	
	public JoinMode[] getJoinModeFallback() {
		return cls_JoinModeFallback;
	}
	
	public void setMacAddress(String cls_String) {
		cls_MacAddress = cls_String;
	}
	
	public String getMacAddress() {
		return cls_MacAddress;
	}
	
	public int getPreferredNetworkCount() {
		return cls_PreferredNetworks.size();
	}
	
	/**
	 * Linear search by SSID that returns the first matching position, or -1 when nothing matches.
	 */
	public int getPreferredNetworkIndexBySsid(String cls_Ssid) {
		for (int i=0;i<cls_PreferredNetworks.size();i++) {
			if (cls_Ssid.equals(cls_PreferredNetworks.get(i).getSsid())) {
				log.debug(" - Index of '" + cls_Ssid + "' is " + i + ".");
				return i;
			}
		}
		log.debug("Unable to find index of '" + cls_Ssid + "'.");
		return -1;
	}
	
	/**
	 * Returns the first network whose unique id matches, or null, so callers must check the
	 * result.
	 */
	public LeopardAirportNetwork getPreferredNetworkByNetworkId(String cls_NetworkId) {
		log.debug("Looking network by network id of '" + cls_NetworkId + "'.");
		for (int i=0;i<cls_PreferredNetworks.size();i++) {
			log.debug(" - Looking at '" + cls_PreferredNetworks.get(i).getUniqueNetworkId() + "'.");
			if (cls_NetworkId.equals(cls_PreferredNetworks.get(i).getUniqueNetworkId())) {
				return cls_PreferredNetworks.get(i);
			}
		}
		return null;
	}
	
	public void removePreferredNetworkByNetworkId(String cls_NetworkId) {
		for (int i=0;i<cls_PreferredNetworks.size();i++) {
			if (cls_NetworkId.equals(cls_PreferredNetworks.get(i).getUniqueNetworkId())) {
				cls_PreferredNetworks.remove(i);
				// Stepping back after a removal rechecks the element that shifted into this slot,
				// so adjacent matches are all removed; for example ids [A, A, B] with A removed
				// leave [B].
				i--;
			}
		}
	}
	
	public void removePreferredNetworkBySsid(String cls_Ssid) {
		log.debug("Remove network by ssid " + cls_Ssid);
		for (int i=0;i<cls_PreferredNetworks.size();i++) {
			if (cls_Ssid.equals(cls_PreferredNetworks.get(i).getSsid())) {
				cls_PreferredNetworks.remove(i);
				i--;
			}
		}
	}
	
	public void setPreferredNetwork(int nIndex, LeopardAirportNetwork oNetwork) {
		log.debug("Setting preferred network " + oNetwork.getSsid() + " at index " + nIndex +
				" (" + oNetwork.getUniqueNetworkId() + ")");
		// Any existing entry with the same id is removed first, so setting a network moves it
		// instead of duplicating it, and the index then applies to the shortened list.
		removePreferredNetworkByNetworkId(oNetwork.getUniqueNetworkId());
		// An index at or beyond the size appends. For example, with three networks, moving the one
		// at index 0 to index 2 first shrinks the list to two; 2 is not below 2, so the network is
		// appended and ends up at index 2.
		if (nIndex < cls_PreferredNetworks.size()) {
			cls_PreferredNetworks.insertElementAt(oNetwork, nIndex);
		}
		else {
			cls_PreferredNetworks.add(oNetwork);
		}
	}
	
	public synchronized void parse(Dict cls_Dict) {
		log.debug("     - Parsing airport.");
		// Each scalar read passes the current field as the fallback, so keys absent from the
		// dictionary keep the value the object already had.
		setAllowNetCreation(cls_Dict.getInteger(ALLOW_NET_CREATION, getAllowNetCreation()));
		setDisconnectOnLogout(cls_Dict.getBoolean(DISCONNECT_ON_LOGOUT, getDisconnectOnLogout()));
		
		String cls_JoinModePrimary = cls_Dict.getString(JOIN_MODE, getJoinMode().toString());
		// Prompt is passed to EnumUtil as the fallback for a string that does not name a constant;
		// that fallback is not the previous mode.
		setJoinMode((JoinMode)EnumUtil.parse(JoinMode.class, cls_JoinModePrimary, JoinMode.Prompt));

		String[] cls_JoinModes = PlistUtil.getStringArrayValue(cls_Dict, JOIN_MODE_FALLBACK);
		// The fallback array is always replaced by a new one sized to the strings read, each
		// string mapped the same way as the primary mode.
		JoinMode[] oJoinModes = new JoinMode[cls_JoinModes.length];
		for (int i=0;i<oJoinModes.length;i++) {
			oJoinModes[i] = (JoinMode)EnumUtil.parse(JoinMode.class, cls_JoinModes[i], JoinMode.Prompt);
		}
		setJoinModeFallback(oJoinModes);

		setMacAddress(cls_Dict.getString(MAC_ADDRESS, getMacAddress()));
		setPowerEnabled(cls_Dict.getBoolean(POWER_ENABLED, getPowerEnabled()));
		setRememberRecentNetworks(cls_Dict.getBoolean(REMEMBER_RECENT_NETWORKS, getRememberRecentNetworks()));
		setRequireAdmin(cls_Dict.getBoolean(REQUIRE_ADMIN, getRequireAdmin()));

		// Reset this because we will read it again.
		cls_PreferredNetworks.clear();
		// This local shadows the field, so this. refers to the object's list. A missing
		// PreferredNetworks key falls back to an empty array, which leaves the list empty after
		// the clear above.
		ValueArray cls_PreferredNetworks = cls_Dict.getArray(PREFERRED_NETWORKS,
				new ValueArray());
		for (int i=0;i<cls_PreferredNetworks.getValueCount();i++) {
			PairValue cls_Value = cls_PreferredNetworks.getValue(i);
			// Non-dictionary entries are skipped, so positions in the list can differ from indexes
			// in the source array; the logged i is the source index.
			if ((cls_Value != null) && (cls_Value instanceof Dict)) {
				LeopardAirportNetwork cls_Network = new LeopardAirportNetwork();
				cls_Network.parse("", (Dict)cls_Value);
				log.debug("       - Adding network " + i + " -> " +
						cls_Network.getSsid());
				this.cls_PreferredNetworks.add(cls_Network);
			}
		}
	}
	
	/**
	 * Builds a new Dict on each call. The four boolean keys are always written, whatever their
	 * value, and RememberRecentNetworks and RequireAdmin come after PreferredNetworks.
	 */
	public Dict generate() {
		Dict cls_Dict = new Dict();
		
		if (getAllowNetCreation() > 0) {
			cls_Dict.addPair(ALLOW_NET_CREATION, getAllowNetCreation());
		}
		cls_Dict.addPair(DISCONNECT_ON_LOGOUT, getDisconnectOnLogout());
		cls_Dict.addPair(JOIN_MODE, getJoinMode().name());
		
		ValueArray cls_Array = new ValueArray();
		JoinMode[] oJoinModes = getJoinModeFallback();
		for (int i=0;i<oJoinModes.length;i++) {
			cls_Array.addValue(new ValueString(oJoinModes[i].name()));
		}
		cls_Dict.addPair(JOIN_MODE_FALLBACK, cls_Array);
		// The MAC address is left out when null or empty, so a default-constructed object produces
		// no MACAddress key.
		if ((getMacAddress() != null) && (getMacAddress().length() > 0)) {
			cls_Dict.addPair(MAC_ADDRESS, getMacAddress());
		}
		cls_Dict.addPair(POWER_ENABLED, getPowerEnabled());
		
		cls_Array = new ValueArray();
		for (int i=0;i<cls_PreferredNetworks.size();i++) {
			// Each preferred network is written through generateRecentNetwork in list order, so
			// positions set by setPreferredNetwork carry into the output.
			cls_Array.addValue(cls_PreferredNetworks.get(i)
					.generateRecentNetwork());
		}
		cls_Dict.addPair(PREFERRED_NETWORKS, cls_Array);
		
		cls_Dict.addPair(REMEMBER_RECENT_NETWORKS, getRememberRecentNetworks());
		cls_Dict.addPair(REQUIRE_ADMIN, getRequireAdmin());
		
		return cls_Dict;
	}
}
