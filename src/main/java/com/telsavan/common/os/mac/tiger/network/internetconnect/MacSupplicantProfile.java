/*
 * Holds one 802.1X supplicant profile (name, interface, user name, password, SSID, EAP types, TTLS
 * and EAP-FAST options) as it moves between the network-connect plist and callers. Whether the
 * profile already exists is fixed at construction and never changes. It decides whether the unique
 * identifier is kept, whether the name may change, and whether setting a password marks the
 * profile to be re-added. String setters turn null into a non-null value, and enum setters turn
 * null into a default.
 */
package com.telsavan.common.os.mac.tiger.network.internetconnect;

import com.telsavan.common.os.mac.tiger.network.networkconnect.NetworkConnectPlist;
import com.telsavan.common.util.InvalidValueException;
import com.telsavan.common.util.Util;

import org.apache.log4j.Logger;

public class MacSupplicantProfile
{
	private static final Logger log = Logger.getLogger(MacSupplicantProfile.class); 
	
	/**
	 * Fixed at construction; gates the rename check in setProfileName and the force-readd flag in
	 * setPassword.
	 */
	private final boolean exists;
	private String uniqueIdentifier;
	private final boolean eapFastInitialized;
	/**
	 * Insertion position used by NetworkConnectBuffer.add; it is not kept in step with the
	 * profile's actual place in that list.
	 */
	private int index = 0;
	
	private boolean connectByDefault = false;
	private String profileName = "";
	
	//EAPOL Settings
	private String networkInterface = "";
	private String userName = "";
	private String password = "";
	private String ssid = "";	
	private String[] eapTypes = new String[0];
	
	//EAPOL TTLS Settings
	private NetworkConnectPlist.TtlsInnerAuthentication ttlsInnerAuthentication = NetworkConnectPlist.TtlsInnerAuthentication.PAP;
	private String outerIdentity = "";
	
	//EAPOL Fast Settings
	private NetworkConnectPlist.EapFastPacFlag eapFastPacFlag = NetworkConnectPlist.EapFastPacFlag.NO_PAC;
	
	//Set when a password is stored into an existing profile
	private boolean forceReadd = false;
	
	public MacSupplicantProfile()
	{
		this(false, "", "", false);
	}
	
	/**
	 * The identifier is stored only when exists is true; for a new profile it becomes "" whatever
	 * is passed.
	 */
	public MacSupplicantProfile(boolean exists, String profileName, String uniqueIdentifier, boolean eapFastInitialized)
	{
		this.exists = exists;
		this.profileName = profileName;
		this.uniqueIdentifier = (exists ? uniqueIdentifier : "");
		this.eapFastInitialized = eapFastInitialized;
	}
	
	public boolean getExists()
	{
		return exists;
	}
	
	public String getUniqueIdentifier()
	{
		return uniqueIdentifier;
	}
	
	public void setUniqueIdentifer(String value)
	{
		uniqueIdentifier = value;
	}
	
	public boolean isEapFastInitialized()
	{
		return eapFastInitialized;
	}
	
	public void setIndex(int index)
	{
		this.index = index;
	}
	
	public int getIndex()
	{
		return index;
	}
	
	public void setConnectByDefault(boolean value)
	{
		this.connectByDefault = value;
	}
	
	public boolean getConnectByDefault()
	{
		return connectByDefault;
	}
	
	/**
	 * An existing profile accepts only its current name, compared after Util.getNonNull is applied
	 * to the value, so re-setting the same name passes and any other name throws.
	 */
	public void setProfileName(String value)
	{
		if( getExists() && !profileName.equals(Util.getNonNull(value)) )
		{
			throw new RuntimeException("An existing profile cannot have its name set. ");
		}
		
		profileName = Util.getNonNull(value);
	}
	
	public String getProfileName()
	{
		return profileName;
	}
	
	public void setNetworkInterface(String value)
	{
		networkInterface = Util.getNonNull(value);		
	}
	
	public String getNetworkInterface()
	{
		return networkInterface; 
	}
	
	public String getUserName()
	{
		return userName;
	}
	
	public void setUserName(String value)
	{
		userName = Util.getNonNull(value);
	}
	
	public String getPassword()
	{
		return password;
	}
	
	public void setSsid(String value)
	{
		ssid = Util.getNonNull(value);
	}
	
	public String getSsid()
	{
		return ssid;
	}
	
	/**
	 * A null array becomes an empty one; any other array is stored by reference, so later changes
	 * to it show through getEapTypes.
	 */
	public void setEapTypes(String[] types)
	{
		eapTypes = (types==null ? new String[0] : types);
	}
	
	/**
	 * Splits on ";", so "PEAP;TTLS" gives {"PEAP", "TTLS"}, while null or "" gives an empty array.
	 */
	public void setEapTypes(String value) throws InvalidValueException
	{
		if( value == null || value.length() == 0 )
		{
			setEapTypes(new String[0]);
		}
		else
		{
			String[] newValues = value.split(";");
			setEapTypes(newValues);
		}
	}
	
	public String[] getEapTypes()
	{		
		return eapTypes;
	}
	
	/**
	 * The flag is only ever set, never cleared: once a non-empty password is stored into an
	 * existing profile, getForceReadd stays true for the life of this object.
	 */
	public void setPassword(String value)
	{
		password = Util.getNonNull(value);		
		if( getExists() && password.length() > 0 )
		{
			log.info("Setting password into existing profile " + getProfileName() + ".  Will force readd.");
			forceReadd = true;
		}
	}
	
	public boolean getForceReadd()
	{
		return forceReadd;
	}
	
	/**
	 * Adds ";" only once the result is non-empty, so {"PEAP", "TTLS"} joins back to "PEAP;TTLS"
	 * and an empty array gives "".
	 */
	public String getEapTypesString()
	{
		String result = "";
		String[] vals = getEapTypes();
		
		for( int i = 0; i < vals.length; i++ )
		{
			if( result.length() > 0 )
			{
				result += ";";
			}
			result += vals[i];
		}
		
		return result;
	}
	
	/**
	 * Exact, case-sensitive match against each stored type; a null argument never matches.
	 */
	public boolean includesEapType(String type)
	{
		for( String eapType : eapTypes )
		{
			if( eapType.equals(type) )
			{
				return true;
			}
		}
		
		return false;
	}

	public void setTtlsInnerAuthentication(NetworkConnectPlist.TtlsInnerAuthentication value)
	{
		this.ttlsInnerAuthentication = (value == null ? NetworkConnectPlist.TtlsInnerAuthentication.PAP : value);
	}
	
	public NetworkConnectPlist.TtlsInnerAuthentication getTtlsInnerAuthentication()
	{
		return ttlsInnerAuthentication;
	}
	
	public void setOuterIdentity(String value)
	{
		outerIdentity = Util.getNonNull(value);
	}
	
	public String getOuterIdentity()
	{
		return outerIdentity;
	}
	
	public void setEapFastPacFlag( NetworkConnectPlist.EapFastPacFlag value )
	{
		this.eapFastPacFlag = (value == null ? NetworkConnectPlist.EapFastPacFlag.NO_PAC : value);
	}

	public NetworkConnectPlist.EapFastPacFlag getEapFastPacFlag()
	{
		return eapFastPacFlag;
	}
}
