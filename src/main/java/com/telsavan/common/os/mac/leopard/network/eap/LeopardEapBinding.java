/*
 * Holds a unique identifier paired with a wireless network name and converts the pair to and from
 * a plist Dict. parse keeps the current values for missing keys, and generate writes both keys as
 * strings.
 */
package com.telsavan.common.os.mac.leopard.network.eap;

import com.telsavan.common.os.mac.common.plist.pojo.Dict;
import com.telsavan.common.os.mac.common.plist.pojo.ValueString;

public class LeopardEapBinding
{
    public static final String  UNIQUE_IDENTIFIER   = "UniqueIdentifier";
    public static final String  WIRELESS_NETWORK    = "Wireless Network";

    private String              uniqueIdentifier;
    private String              ssid;

    public LeopardEapBinding()
    {
        this("", "");
    }

    public LeopardEapBinding(String sUniqueId, String sSsid)
    {
        setUniqueIdentifier(sUniqueId);
        setSsid(sSsid);
    }

    public void setUniqueIdentifier(String s)
    {
        uniqueIdentifier = s;
    }

    public String getUniqueIdentifier()
    {
        return uniqueIdentifier;
    }

    public void setSsid(String s)
    {
        ssid = s;
    }

    public String getSsid()
    {
        return ssid;
    }

    /**
     * Absent keys keep the current values, so a default-constructed binding keeps "" for them.
     */
    public void parse(Dict dict)
    {
        setUniqueIdentifier(dict.getString(UNIQUE_IDENTIFIER, getUniqueIdentifier()));
        setSsid(dict.getString(WIRELESS_NETWORK, getSsid()));
    }

    /**
     * Both keys are always written, even when empty.
     */
    public Dict generate()
    {
        Dict dict = new Dict();

        dict.addPair(UNIQUE_IDENTIFIER, new ValueString(getUniqueIdentifier()));
        dict.addPair(WIRELESS_NETWORK, new ValueString(getSsid()));

        return dict;
    }
}
