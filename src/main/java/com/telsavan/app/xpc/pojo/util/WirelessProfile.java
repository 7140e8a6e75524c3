package com.telsavan.app.xpc.pojo.util;

import com.telsavan.common.util.EnumUtil;
import com.telsavan.common.util.InvalidValueException;
import com.telsavan.common.util.Util;

/** 
 * The WirelessProfile class defines the common data components and accessor methods of a wireless profile. 
 * 
 */
public class WirelessProfile {
	/** Data encryption method. */
	public enum DataEncryption {
		/** No encryption enabled. */
		DISABLED,

		/** Wired Equivalent Privacy (WEP) enabled. */
		WEP,

		/** Temporal Key Integrity Protocol (TKIP) enabled. */
		TKIP,

		/** Advanced Encryption Standard (AES) enabled. */
		AES
	}

	/** Always connect, manually connect, or don't connect. */
	public enum ConnectionBehavior {
		/** Do not connect. */
		DO_NOT_CONNECT,

		/** Do not connect automatically. */
		CONNECT_MANUALLY,

		/** Automatically connect. */
		CONNECT_AUTOMATICALLY
	}

	/**
	 * Open system authentication, Shared system authentication, or some WPA auth.
	 */
	public enum NetworkAuthentication {
		/** Use open system authentication. */
		OPEN_,

		/** Use shared system authentication. */
		SHARED_,

		/** Use Wi-Fi Protected Access (WPA) authentication. */
		WPA,

		/** Use WPA authentication with a pre-shared secret. */
		WPAPSK,

		/** Use WPA2 authentication. */
		WPA2,

		/** Use WPA2 authentication with a pre-shared secret. */
		WPA2PSK
	}

	/** Physical data transmission technology. */
	public enum PhyType {
		/** Use 802.11a. */
		A,

		/** Use 802.11b. */
		B,

		/** Use 802.11g. */
		G
	}

	/** Connection type. */
	public enum ConnectionType {
		/**
		 * Extended Service Set (ESS) connection type indicates that an access point exists in an 802.11 network for the
		 * network connection.
		 */
		ESS
	}

	/** Flag to convey optional data. */
	public enum CpnFlag {
		/** All client software users can access this configurable parameter. */
		ALL,

		/** The value for this configuration parameter comes from Group Policy. */
		GROUP_POLICY,

		/** Only the client software user can adjust this configurable parameter */
		USER
	}

	/**
	 * Access rights for the configuration parameters.
	 */
	public enum CpnAcl {
		/** No access to this configurable parameter. */
		NONE,

		/** End user can read this configurable parameter. */
		READ,

		/** End user can execute this configurable parameter. */
		EXEC,

		/** End user can create or modify this configurable parameter. */
		WRITE
	}

	/**
	 * A new profile defaults to empty strings, AES, automatic connection, WPA, ESS, auto-switch
	 * on, USER and WRITE. The string fields never hold null.
	 */
	private String profileName = "";
	private String ssid = "";
	private DataEncryption dataEncryption = DataEncryption.AES;
	private ConnectionBehavior connectionBehavior = ConnectionBehavior.CONNECT_AUTOMATICALLY;
	private NetworkAuthentication networkAuthentication = NetworkAuthentication.WPA;
	private String networkKey = "";
	private boolean nonBroadcast = false;
	private PhyType[] physicalTypes = new PhyType[] {};
	private ConnectionType connectionType = ConnectionType.ESS;
	private boolean autoSwitch = true;
	private CpnFlag cpnFlag = CpnFlag.USER;
	private CpnAcl cpnAcl = CpnAcl.WRITE;

	/**
	 * Sets the wireless profile name. A null name is stored as an empty string.
	 * 
	 * @param name
	 *        the profile name to be assigned
	 */
	public void setProfileName( String name ) {
		this.profileName = Util.getNonNull( name );
	}

	public String getProfileName() {
		return profileName;
	}

	/** 
	 * Sets the Service Set Identifier (SSID). When the profile name is blank, the SSID is also used as the profile name.
	 * 
	 * @param ssid
	 *        the SSID to be assigned
	 */
	public void setSsid( String ssid ) {
		this.ssid = Util.getNonNull( ssid );

		// The SSID fills the profile name only while the name is blank per Util.isBlank. For
		// example, setSsid("a") then setSsid("b") leaves the name "a". Calling setProfileName
		// afterwards replaces it.
		if ( Util.isBlank( profileName )) {
			setProfileName( this.ssid );
		}
	}

	public String getSsid() {
		return ssid;
	}

	/**
	 * Sets the data encryption method. Null falls back to AES.
	 * 
	 * @param dataEncryption
	 *        the data encryption method to enable
	 */
	public void setDataEncryption( DataEncryption dataEncryption ) {
		this.dataEncryption = ( dataEncryption == null ? DataEncryption.AES : dataEncryption );
	}

	public DataEncryption getDataEncryption() {
		return dataEncryption;
	}

	/**
	 * Sets the network connection behavior setting for the wireless profile. Always connect, manually connect, or don't
	 * connect.
	 * 
	 * @param connectionBehavior
	 *        the network connection behavior setting for the wireless profile
	 */
	public void setConnectionBehavior( ConnectionBehavior connectionBehavior ) {
		// Null falls back to CONNECT_AUTOMATICALLY, the same as the field default.
		this.connectionBehavior = ( connectionBehavior == null ? ConnectionBehavior.CONNECT_AUTOMATICALLY : connectionBehavior );
	}

	public ConnectionBehavior getConnectionBehavior() {
		return connectionBehavior;
	}

	/**
	 * Sets the network authentication protocol to be used in the 802.11 network. Null falls back to WPA.
	 * 
	 * @param networkAuthentication
	 *        the network authentication protocol to be used in the 802.11 network
	 */
	public void setNetworkAuthentication( NetworkAuthentication networkAuthentication ) {
		this.networkAuthentication = ( networkAuthentication == null ? NetworkAuthentication.WPA : networkAuthentication );
	}

	public NetworkAuthentication getNetworkAuthentication() {
		return networkAuthentication;
	}

	/**
	 * Sets the network key, the pre-shared secret used with the selected data encryption method.
	 * 
	 * @param networkKey
	 *        the network key, pre-shared secret used with the selected data encryption method
	 */
	public void setNetworkKey( String networkKey ) {
		this.networkKey = Util.getNonNull( networkKey );
	}

	public String getNetworkKey() {
		return networkKey;
	}

	/**
	 * Sets whether the network's SSID is not broadcast.
	 * 
	 * @param nonBroadcast
	 *        true if the SSID of the access point is not broadcast 
	 */
	public void setIsNonBroadcast( boolean nonBroadcast ) {
		this.nonBroadcast = nonBroadcast;
	}

	public boolean getIsNonBroadcast() {
		return nonBroadcast;
	}

	/**
	 * Sets an array of physical transmission data types that the client can use to connect to the access point.
	 * 
	 * @param physicalTypes
	 *        an array of physical transmission data types that the client can use to connect to the access point
	 */
	public void setPhysicalTypes( PhyType[] physicalTypes ) {
		// Null becomes an empty array. A non-null array is stored without copying, and the getter
		// returns that same array, so later changes by the caller show through.
		this.physicalTypes = ( physicalTypes == null ? new PhyType[] {} : physicalTypes );
	}

	public PhyType[] getPhysicalTypes() {
		return this.physicalTypes;
	}

	/**
	 * Sets the connection type. The connection type indicates whether a wireless access point exists in the 802.11
	 * network for the connection.
	 * 
	 * @param connectionType
	 *        the connection type
	 */
	public void setConnectionType( ConnectionType connectionType ) {
		// Null falls back to ESS, the only connection type.
		this.connectionType = ( connectionType == null ? ConnectionType.ESS : connectionType );
	}

	public ConnectionType getConnectionType() {
		return connectionType;
	}

	/**
	 * Enable/disable auto-switch. Default is true (enabled).
	 * 
	 * @param autoSwitch
	 *        set to auto-switch if true
	 */
	public void setAutoSwitch( boolean autoSwitch ) {
		this.autoSwitch = autoSwitch;
	}

	public boolean getAutoSwitch() {
		return autoSwitch;
	}

	/**
	 * Controls who can access the wireless profile in the client software.
	 * 
	 * @param flag
	 *        the CpnFlag to set
	 */
	public void setCpnFlag( CpnFlag flag ) {
		// Unlike the other enum setters, null is stored as given, so getCpnFlag may return null.
		this.cpnFlag = flag;
	}

	public CpnFlag getCpnFlag() {
		return cpnFlag;
	}

	/**
	 * Controls the level of access users have to the wireless profile in the client software.
	 * 
	 * @param acl
	 *        the CpnAcl to set
	 */
	public void setCpnAcl( CpnAcl acl ) {
		// Null is stored as given, so getCpnAcl may return null.
		this.cpnAcl = acl;
	}

	public CpnAcl getCpnAcl() {
		return this.cpnAcl;
	}

	/**
	 * Parses a semicolon-separated list of physical types.
	 */
	public void setPhysicalTypes( String physicalTypes ) throws InvalidValueException {
		// Null or empty input clears the list to an empty array.
		if (( physicalTypes == null ) || ( physicalTypes.length() == 0 )) {
			setPhysicalTypes( new PhyType[] {} );
		} else {
			// String.split drops trailing empty strings, so "A;B;" yields two elements. A leading
			// or doubled ";" yields an empty element. Elements are not trimmed before parsing.
			String[] elements = physicalTypes.split( ";" );
			PhyType[] physEnums = new PhyType[elements.length];

			for ( int i = 0; i < elements.length; i++ ) {
				try {
					physEnums[i] = (PhyType)EnumUtil.parse( PhyType.class, elements[i], PhyType.G );
				} catch ( IllegalArgumentException e ) {
					// The first element that fails to parse aborts the whole call. The exception
					// names that element.
					throw new InvalidValueException( elements[i], PhyType.class, e );
				}
			}

			// The profile changes only after every element has parsed, so a failed call leaves the
			// previous types in place.
			setPhysicalTypes( physEnums );
		}
	}
}
