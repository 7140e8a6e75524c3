/*
 * Holds one EAP profile and converts it to and from a plist Dict. parse fills each field from the
 * dict, using the field's current value as the fallback, and builds a fresh LeopardEap from the
 * nested client configuration. generate writes the fields back, leaving out flags that are false
 * and network strings that are empty. Name prefixes mark login and system profiles, and clone
 * copies the nested EAP configuration so that a copy can be edited independently.
 */
package com.telsavan.common.os.mac.leopard.network.eap;

import com.telsavan.common.os.mac.common.plist.PlistUtil;
import com.telsavan.common.os.mac.common.plist.pojo.Dict;
import com.telsavan.common.os.mac.common.plist.pojo.ValueBoolean;
import com.telsavan.common.os.mac.common.plist.pojo.ValueString;
import com.telsavan.common.util.Util;

public class LeopardEapProfile implements Cloneable
{
    public static final String CONNECT_BY_DEFAULT  = "ConnectByDefault";
    public static final String EAP_CLIENT_CONFIG   = "EAPClientConfiguration";
    public static final String UNIQUE_IDENTIFIER   = "UniqueIdentifier";
    public static final String USER_DEFINED_NAME   = "UserDefinedName";
    public static final String WIRELESS_NETWORK    = "Wireless Network";
    public static final String WIRELESS_SECURITY   = "Wireless Security";
    /**
     * This key is written only when the profile is inactive.
     */
    public static final String INACTIVE            = "__INACTIVE__";
    public static final String SYSTEM_PROFILE      = "[SYSTEM]";
    /**
     * generate strips this prefix from the name when trusted data is included. isLoginProfile and
     * isSystemProfile test these prefixes case-sensitively.
     */
    public static final String LOGIN_PROFILE       = "LOGIN:";
    /**
     * This field is neither read by parse nor written by generate, so it lives only in memory and
     * in clones.
     */
    private String desiredPassword                 = "";
    private String uniqueIdentifier                = "";
    private boolean connectByDefault               = false;
    private String userDefinedName                 = "";
    private LeopardEap eapConfig                   = new LeopardEap();
    private String wirelessNetwork                 = "";
    private String wirelessSecurity                = "";
    private boolean inactive                       = false;

    public LeopardEapProfile()
    {
        
    }
    
    public void setInactive(boolean inactive)
    {
        this.inactive = inactive;
    }
    
    public boolean getInactive()
    {
        return inactive;
    }
    
    public void setDesiredPassword(String password)
    {
        this.desiredPassword = password;
    }
    
    public String getDesiredPassword()
    {
        return this.desiredPassword;
    }
    
    public String getUniqueIdentifier()
    {
        return uniqueIdentifier;
    }
    
    public void setUniqueIdentifier(String id)
    {
        uniqueIdentifier = id;
    }
    
    public void setConnectByDefault(boolean def)
    {
        connectByDefault = def;
    }
    
    public boolean getConnectByDefault()
    {
        return connectByDefault;
    }
    
    public void setUserDefinedName(String name)
    {
        userDefinedName = Util.getNonNull(name);
    }
    
    public String getUserDefinedName()
    {
        return userDefinedName;
    }

    public LeopardEap getEapConfig()
    {
        return eapConfig;
    }

    public void setEapConfig(LeopardEap eapConfig)
    {
        this.eapConfig = eapConfig;
    }
    
    public void setWirelessNetwork(String network)
    {
        wirelessNetwork = network;
    }
    
    public String getWirelessNetwork()
    {
        return wirelessNetwork;
    }
    
    public void setWirelessSecurity(String security)
    {
        wirelessSecurity = security;
    }
    
    public String getWirelessSecurity()
    {
        return wirelessSecurity;
    }
    
    /**
     * Each field is set through its setter, so the user defined name passes through
     * Util.getNonNull. A key missing from the dict is given the field's current value as the
     * fallback.
     */
    public void parse(Dict dict)
    {
        setConnectByDefault(PlistUtil.getBooleanValue(dict, CONNECT_BY_DEFAULT, getConnectByDefault()));
        setUniqueIdentifier(PlistUtil.getStringValue(dict, UNIQUE_IDENTIFIER, getUniqueIdentifier()));
        setUserDefinedName(PlistUtil.getStringValue(dict, USER_DEFINED_NAME, getUserDefinedName()));
        setWirelessNetwork(PlistUtil.getStringValue(dict, WIRELESS_NETWORK, getWirelessNetwork()));
        setWirelessSecurity(PlistUtil.getStringValue(dict, WIRELESS_SECURITY, getWirelessSecurity()));
        setInactive(dict.getBoolean(INACTIVE, getInactive()));
        Dict eapDict = dict.getDict(EAP_CLIENT_CONFIG, dict);
        // A new LeopardEap replaces the old one before parsing, so no settings from an earlier
        // configuration carry over.
        eapConfig = new LeopardEap();
        eapConfig.parse(eapDict);
    }
    
    /**
     * includeTrusted and includeIdentity are passed through to the EAP configuration.
     * includeTrusted also strips the login prefix from the name, so "LOGIN:Corp" is written as
     * "Corp". EAPClientConfiguration, UniqueIdentifier and UserDefinedName are always written, and
     * the other keys only when set.
     */
    public Dict generate(boolean includeTrusted, boolean includeIdentity)
    {
        Dict d = new Dict();
        if (getConnectByDefault())
        {
            d.addPair(CONNECT_BY_DEFAULT, new ValueBoolean(getConnectByDefault()));
        }
        d.addPair(EAP_CLIENT_CONFIG, eapConfig.generate(false, "",includeTrusted, includeIdentity));
        d.addPair(UNIQUE_IDENTIFIER, new ValueString(getUniqueIdentifier()));
        String name = getUserDefinedName();
        if (includeTrusted && name != null && name.startsWith(LOGIN_PROFILE))
        {
            name = name.substring(LOGIN_PROFILE.length());
        }
        d.addPair(USER_DEFINED_NAME, new ValueString(name));
        if (getWirelessNetwork() != null && getWirelessNetwork().length() > 0)
        {
            d.addPair(WIRELESS_NETWORK, new ValueString(getWirelessNetwork()));
        }
        if (getWirelessSecurity() != null && getWirelessSecurity().length() > 0)
        {
            d.addPair(WIRELESS_SECURITY, new ValueString(getWirelessSecurity()));
        }
        if (getInactive())
        {
            d.addPair(INACTIVE, getInactive());
        }
        return d;
    }

    @Override
    public Object clone()
    {
        try
        {
            // super.clone copies every field as it stands. The strings are immutable, but
            // eapConfig would otherwise be shared with the copy, so it is cloned next.
            LeopardEapProfile profile = (LeopardEapProfile)super.clone();
            profile.eapConfig = (LeopardEap)eapConfig.clone();
            return profile;
        }
        catch(CloneNotSupportedException e)
        {
        }
        return null;
    }
    
    @Override
    public String toString()
    {
        return "[LeopardEapProfile name=" + getUserDefinedName() + "]";
    }
    
    /**
     * The summary holds the name and the EAP summary but never the desired password.
     */
    public String getSummary()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Leapard Eap Profile:\n");
        sb.append("Name: ").append(userDefinedName).append("\n");
        sb.append("Eap Config: ").append(this.eapConfig.getSummary());
        return sb.toString();
    }
    /**
     * A null name is neither a login nor a system profile.
     */
    public static boolean isLoginProfile(String name)
    {
        return (name != null && name.startsWith(LOGIN_PROFILE));
    }
    
    public boolean isLoginProfile()
    {
        return isLoginProfile(getUserDefinedName());
    }
    
    public static boolean isSystemProfile(String name)
    {
        return (name != null && name.startsWith(SYSTEM_PROFILE));
    }
    
    public boolean isSystemProfile()
    {
        return isSystemProfile(getUserDefinedName());
    }
}
