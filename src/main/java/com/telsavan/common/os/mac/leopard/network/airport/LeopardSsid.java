/*
 * Holds the settings of one remembered wireless network as plain mutable fields: identity (index,
 * unique id, SSID), scan data (channels, directed flag), security type with either a PSK or an
 * 802.1X profile reference, and a timestamp. Each value is read and written through its getter and
 * setter pair, and clone gives a field-by-field copy.
 */
package com.telsavan.common.os.mac.leopard.network.airport;

public class LeopardSsid implements Cloneable
{
    /**
     * Stays 999 until setIndex is called; toString reports it as is.
     */
    private int                                 cls_Index                 = 999;

    private java.lang.String                    cls_UniqueNetworkId       = "";

    private java.lang.String                    cls_Ssid                  = "";

    /**
     * Starts as an empty array, so callers can loop over it without a null check unless a setter
     * stores null.
     */
    private long[]                              cls_RememberedChannels    = new long[0];

    private boolean                             cls_ScanDirected          = true;

    /**
     * Defaults to WPA_ENTERPRISE, so a new entry counts as an 802.1X network until setSecurityType
     * changes it.
     */
    private com.telsavan.common.os.mac.leopard.network.airport.LeopardAirportNetwork.SecurityType cls_SecurityType         = LeopardAirportNetwork.SecurityType.WPA_ENTERPRISE;

    /**
     * Set at construction to the creation time in milliseconds; a clone keeps this value instead
     * of taking a new time.
     */
    private long                                cls_Timestamp             = System.currentTimeMillis();

    private java.lang.String                    cls_Psk                   = "";

    private java.lang.String                    cls_PskUniquePassworkId   = "";

    private java.lang.String                    cls_Dot1xProfileName      = "";

    private java.lang.String                    cls_Dot1xUniqueProfileId  = "";

    public void setIndex(int index)
    {
        this.cls_Index = index;
    }

    public int getIndex()
    {
        return this.cls_Index;
    }

    public void setUniqueNetworkId(java.lang.String uniqueNetworkId)
    {
        this.cls_UniqueNetworkId = uniqueNetworkId;
    }

    public java.lang.String getUniqueNetworkId()
    {
        return this.cls_UniqueNetworkId;
    }

    public void setSsid(java.lang.String ssid)
    {
        this.cls_Ssid = ssid;
    }

    public java.lang.String getSsid()
    {
        return this.cls_Ssid;
    }

    /**
     * Keeps the caller's array itself, so later changes to that array show through
     * getRememberedChannels.
     */
    public void setRememberedChannels(long[] rememberedChannels)
    {
        this.cls_RememberedChannels = rememberedChannels;
    }

    public long[] getRememberedChannels()
    {
        return this.cls_RememberedChannels;
    }

    public void setScanDirected(boolean scanDirected)
    {
        this.cls_ScanDirected = scanDirected;
    }

    public boolean getScanDirected()
    {
        return this.cls_ScanDirected;
    }

    public void setSecurityType(LeopardAirportNetwork.SecurityType securityType)
    {
        this.cls_SecurityType = securityType;
    }

    public LeopardAirportNetwork.SecurityType getSecurityType()
    {
        return this.cls_SecurityType;
    }

    public void setTimestamp(long timestamp)
    {
        this.cls_Timestamp = timestamp;
    }

    public long getTimestamp()
    {
        return this.cls_Timestamp;
    }

    public void setPsk(java.lang.String psk)
    {
        this.cls_Psk = psk;
    }

    public java.lang.String getPsk()
    {
        return this.cls_Psk;
    }

    public void setPskUniquePasswordId(java.lang.String uniquePasswordId)
    {
        this.cls_PskUniquePassworkId = uniquePasswordId;
    }

    public java.lang.String getPskUniquePasswordId()
    {
        return this.cls_PskUniquePassworkId;
    }

    public void setDot1xProfile(java.lang.String dot1xProfileName)
    {
        this.cls_Dot1xProfileName = dot1xProfileName;
    }

    public java.lang.String getDot1xProfile()
    {
        return this.cls_Dot1xProfileName;
    }

    public void setDot1xUniqueProfileId(java.lang.String uniqueAuthId)
    {
        this.cls_Dot1xUniqueProfileId = uniqueAuthId;
    }

    public java.lang.String getDot1xUniqueProfileId()
    {
        return this.cls_Dot1xUniqueProfileId;
    }

    /**
     * Object.clone copies each field as is, so the copy shares the same channel array with the
     * original. Because the class implements Cloneable, the catch branch is not reached.
     */
    public Object clone()
    {
        try
        {
            LeopardSsid ssid = (LeopardSsid) super.clone();
            return ssid;
        } 
        catch (CloneNotSupportedException e)
        {
            // This should never happen.
            return null;
        }
    }

    /**
     * Prints only the SSID and index, so the PSK and profile fields stay out of logs.
     */
    public String toString()
    {
        return "[SSID ssid=" + getSsid() + " index=" + getIndex() + "]";
    }

}
