/*
 * Holds one EAPOL login entry, made up of a unique identifier, a wireless network name, an
 * inactive flag and an EAP client configuration, and converts it to and from a property-list
 * dictionary. parse keeps the current values for absent string and boolean keys but always
 * replaces the EAP configuration with a newly parsed one.
 */
package com.telsavan.common.os.mac.leopard.network.systemconfig;

import com.telsavan.common.os.mac.common.plist.pojo.Dict;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardEap;

public class LeopardLocationEapolLogin {
	public static final String UNIQUE_IDENTIFIER = "UniqueIdentifier";
	public static final String WIRELESS_NETWORK = "Wireless Network";
	public static final String EAP_CLIENT_CONFIGURATION = "EAPClientConfiguration";
	public static final String INACTIVE = "__INACTIVE__";
	
	private String cls_UniqueIdentifier;
	private String cls_WirelessNetwork;
	private LeopardEap cls_EapConfig;
	private boolean cls_Inactive;
	
	public LeopardLocationEapolLogin() {
		super();
		cls_UniqueIdentifier = "";
		cls_WirelessNetwork = "";
		cls_EapConfig = new LeopardEap();
		cls_Inactive = false;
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
		setWirelessNetwork(cls_Dict.getString(WIRELESS_NETWORK, getWirelessNetwork()));
		setInactive(cls_Dict.getBoolean(INACTIVE, getInactive()));
		Dict cls_EapConfig = cls_Dict.getDict(EAP_CLIENT_CONFIGURATION, new Dict());
		// A new LeopardEap is created on each parse, so references taken earlier from getEapConfig
		// still point at the old object. A missing EAPClientConfiguration is parsed from an empty
		// Dict.
		this.cls_EapConfig = new LeopardEap();
		this.cls_EapConfig.parse(cls_EapConfig);
	}
	
	public Dict generate() {
		Dict cls_Dict = new Dict();
		
		cls_Dict.addPair(EAP_CLIENT_CONFIGURATION, cls_EapConfig.generate());
		cls_Dict.addPair(UNIQUE_IDENTIFIER, getUniqueIdentifier());
		cls_Dict.addPair(WIRELESS_NETWORK, getWirelessNetwork());
		// The inactive key is written only when true, while the identifier and the network name
		// are always written, even when empty.
		if (getInactive()) {
			cls_Dict.addPair(INACTIVE, getInactive());
		}
			
		return cls_Dict;
	}
}
