/*
 * Holds one EAPOL login profile, made up of an identifier, a user-defined name, a wireless network
 * name, an inactive flag and an EAP client configuration, and converts it to and from a
 * property-list dictionary. LeopardLocationEapolLoginProfiles stores these under keys. parse keeps
 * the current value of any absent scalar key and swaps in a newly parsed EAP configuration.
 */
package com.telsavan.common.os.mac.leopard.network.systemconfig;

import com.telsavan.common.os.mac.common.plist.pojo.Dict;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardEap;

public class LeopardLocationEapolLoginProfile {
	public static final String USER_DEFINED_NAME = "UserDefinedName";
	public static final String UNIQUE_IDENTIFIER = "UniqueIdentifier";
	public static final String WIRELESS_NETWORK = "Wireless Network";
	public static final String EAP_CLIENT_CONFIGURATION = "EAPClientConfiguration";
	public static final String INACTIVE = "__INACTIVE__";
	
	private String cls_UserDefinedName;
	private String cls_UniqueIdentifier;
	private String cls_WirelessNetwork;
	private LeopardEap cls_EapConfig;
	private boolean cls_Inactive;
	
	public LeopardLocationEapolLoginProfile() {
		super();
		cls_UserDefinedName = "";
		cls_UniqueIdentifier = "";
		cls_WirelessNetwork = "";
		cls_EapConfig = new LeopardEap();
		cls_Inactive = false;
	}
	
	public void setUserDefinedName(String cls_UserDefinedName) {
		this.cls_UserDefinedName = cls_UserDefinedName;
	}
	
	public String getUserDefinedName() {
		return cls_UserDefinedName;
	}
	
	public void setInactive(boolean cls_Boolean) {
		cls_Inactive = cls_Boolean;
	}
	
	public boolean getInactive() {
		return cls_Inactive;
	}
	
	public void setUniqueIdentifier(String cls_String) {
		cls_UniqueIdentifier = cls_String;
	}
	
	public String getUniqueIdentifier() {
		return cls_UniqueIdentifier;
	}
	
	public void setWirelessNetwork(String cls_String) {
		cls_WirelessNetwork = cls_String;
	}
	
	public String getWirelessNetwork() {
		return cls_WirelessNetwork;
	}
	
	public LeopardEap getEapConfig() {
		return cls_EapConfig;
	}
	
	public synchronized void parse(Dict cls_Dict) {
		setUniqueIdentifier(cls_Dict.getString(UNIQUE_IDENTIFIER, getUniqueIdentifier()));
		setUserDefinedName(cls_Dict.getString(USER_DEFINED_NAME, getUserDefinedName()));
		setWirelessNetwork(cls_Dict.getString(WIRELESS_NETWORK, getWirelessNetwork()));
		setInactive(cls_Dict.getBoolean(INACTIVE, getInactive()));
		
		Dict cls_EapConfig = cls_Dict.getDict(EAP_CLIENT_CONFIGURATION, new Dict());
		// The EAP object is replaced, not updated, so references taken from getEapConfig before
		// parse no longer point at the live configuration.
		this.cls_EapConfig = new LeopardEap();
		this.cls_EapConfig.parse(cls_EapConfig);
	}
	
	public Dict generate() {
		Dict cls_Dict = new Dict();
		
		// Unlike the single login entry, the EAP part here is written through
		// generateForPreferences with fixed flags instead of generate.
		cls_Dict.addPair(EAP_CLIENT_CONFIGURATION, cls_EapConfig.generateForPreferences(true, false));
		cls_Dict.addPair(UNIQUE_IDENTIFIER, getUniqueIdentifier());
		// The name and the wireless network are left out when empty, while the unique identifier
		// is always written and the inactive flag appears only when true.
		if (getUserDefinedName().length() > 0) {
			cls_Dict.addPair(USER_DEFINED_NAME, getUserDefinedName());
		}
		if (getWirelessNetwork().length() > 0) {
			cls_Dict.addPair(WIRELESS_NETWORK, getWirelessNetwork());
		}
		if (getInactive()) {
			cls_Dict.addPair(INACTIVE, getInactive());
		}
			
		return cls_Dict;
	}
}
