/*
 * Holds one saved wireless network: parse fills the fields from a plist Dict, and
 * generateKnownNetwork or generateRecentNetwork turn them back into the Dict shape used for known
 * and recent entries. Fields start with defaults (empty strings, ANY security, construction time),
 * and parse passes each current value as the fallback for a missing key, so a fresh object keeps
 * those defaults for anything absent. SecurityType maps between enum constants and the string
 * names stored in the plist, plus flags that decide which keys a recent entry gets.
 */
package com.telsavan.common.os.mac.leopard.network.airport;

import com.telsavan.common.os.mac.common.plist.PlistUtil;
import com.telsavan.common.os.mac.common.plist.pojo.Dict;
import com.telsavan.common.os.mac.common.plist.pojo.ValueArray;
import com.telsavan.common.os.mac.common.plist.pojo.ValueBoolean;
import com.telsavan.common.os.mac.common.plist.pojo.ValueDate;
import com.telsavan.common.os.mac.common.plist.pojo.ValueInteger;
import com.telsavan.common.os.mac.common.plist.pojo.ValueString;
import com.telsavan.common.util.EnumUtil;

import org.apache.log4j.Logger;

public class LeopardAirportNetwork
{
    private static final Logger log = Logger.getLogger(LeopardAirportNetwork.class);
    
    public static final String REMEMBERED_CHANNELS = "Remembered channels";
    public static final String SCAN_DIRECTED = "SCAN_DIRECTED";
    public static final String SSID_STR = "SSID_STR";
    public static final String SECURITY_TYPE = "SecurityType";
    public static final String UNIQUE_PASSWORD_ID = "Unique Password ID";
    public static final String TIMESTAMP = "_timeStamp";
    public static final String UNIQUE_NETWORK_ID = "Unique Network ID";
    
    /**
     * Security types with their Leopard and Snow Leopard plist names.
     */
    public enum SecurityType
    {
        /**
         * Columns are OsName, SnowLeopardOsName, then the psk, 802.1X, WEP and open flags. The
         * constructor takes them in that order, not the order the fields are declared. ANY has
         * every flag false.
         */
        ANY("Any",                "ANY", false, false, false, false),        
        OPEN( "Open",             "OPEN", false, false, false, true),
        WEP( "WEP",               "WEP", true, false, true, false),
        DOT1X_WEP( "802.1X WEP",  "8021XWEP", false, true, true, false),
        WPA_PERSONAL( "WPA Personal",  "WPA", true, false, false, false),
        WPA_ENTERPRISE( "WPA Enterprise", "WPAE", false, true, false, false),
        WPA2_PERSONAL( "WPA2 Personal",  "WPA2", true, false, false, false),
        WPA2_ENTERPRISE( "WPA2 Enterprise", "WPA2E", false, true, false, false);

        public String OsName;
        public boolean IsPsk;
        public boolean Is8021X;
        public boolean IsWep;
        public boolean IsOpen;
        public String SnowLeopardOsName;
        SecurityType(String osName, String snowLeopardOsName, boolean psk, boolean _8021X, boolean wep, boolean open)
        {
            this.OsName = osName;
            this.IsPsk = psk;
            this.Is8021X = _8021X;
            this.IsWep = wep;
            this.IsOpen = open;
            this.SnowLeopardOsName = snowLeopardOsName;
        }
        
        /**
         * Compares only against OsName (the first column), exactly and case-sensitively, and
         * returns the first match. SnowLeopardOsName values such as "WPA2E" match nothing here and
         * yield the default. A null osName throws NullPointerException.
         */
        public static SecurityType getByOsName(String osName, SecurityType defaultSecurity)
        {
            SecurityType[] all = values();
            for(int i=0; i<all.length; i++)
            {
                if(osName.equals(all[i].OsName))
                {
                    return all[i];
                }
            }
            return defaultSecurity;
        }
        
        /**
         * Unlike getByOsName, this goes through EnumUtil and passes WPA_ENTERPRISE rather than ANY
         * as the fallback.
         */
        public static SecurityType parseSecurityType( String name )
        {
            return (SecurityType)EnumUtil.parse(SecurityType.class, name, SecurityType.WPA_ENTERPRISE);
        }

    }
    
    private String uniqueNetworkId = "";
    /**
     * The setter may store null; getRememberedChannels maps that back to an empty array.
     */
    private long[] rememberedChannels = {};
    private boolean scanDirected = false;
    private String ssid = "";
    private SecurityType securityType = SecurityType.ANY;
    private String uniquePasswordId = "";
    /**
     * Set when the object is built, so a network with no _timeStamp key gets written with its
     * creation time.
     */
    private long timestamp = System.currentTimeMillis();
    private boolean isWep40 = false;
    
    public LeopardAirportNetwork()
    {
    }
    
    public void setUniqueNetworkId(String uniqueNetworkId)
    {
        this.uniqueNetworkId = uniqueNetworkId;
    }
    
    public String getUniqueNetworkId()
    {
        return uniqueNetworkId;
    }
    
    public void setRememberedChannels(long[] rememberedChannels)
    {
        this.rememberedChannels = rememberedChannels;
    }

    public long[] getRememberedChannels()
    {
        // Callers such as generateKnownNetwork read .length directly, so null is never handed out.
        return this.rememberedChannels != null ? this.rememberedChannels : new long[0];
    }
    
    public void setScanDirected(boolean scanDirected)
    {
        this.scanDirected = scanDirected;
    }

    public boolean getScanDirected()
    {
        return scanDirected;
    }

    public void setSsid(String ssid)
    {
        this.ssid = ssid;
    }
    
    public String getSsid()
    {
        return ssid;
    }
    
    public void setSecurityType(SecurityType securityType)
    {
        this.securityType = securityType;
    }
    
    public SecurityType getSecurityType()
    {
        return securityType;
    }

    public void setUniquePasswordId(String uniquePasswordId)
    {
        this.uniquePasswordId = uniquePasswordId;
    }

    public String getUniquePasswordId()
    {
        return uniquePasswordId;
    }
    
    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }
    
    public long getTimestamp()
    {
        return timestamp;
    }
    
    public void setIsWep40(boolean isWep40)
    {
        this.isWep40 = isWep40;
    }

    public boolean getIsWep40()
    {
        return isWep40;
    }

    /**
     * The dict key is stored first so that it becomes the fallback: a "Unique Network ID" value
     * inside the dict overrides it, otherwise the key stands. Recent entries are parsed with an
     * empty key, so their id comes only from that inner value.
     */
    public void parse(String key, Dict network)
    {
        setUniqueNetworkId(key);
        setUniqueNetworkId(network.getString(UNIQUE_NETWORK_ID, getUniqueNetworkId()));
        log.debug("   - Parsing network " + getUniqueNetworkId());
        // Unlike the other fields, no current value is passed as a fallback; the result replaces
        // the channels outright.
        setRememberedChannels(PlistUtil.getIntArrayValue(network, REMEMBERED_CHANNELS));
        setScanDirected(network.getBoolean(SCAN_DIRECTED, getScanDirected()));
        setSsid(network.getString(SSID_STR, getSsid()));
        // The fallback is the enum name, not OsName. A missing key gives "ANY", which matches no
        // OsName ("Any" differs in case), so getByOsName returns the ANY default. A stored "WPA2
        // Personal" resolves to WPA2_PERSONAL.
        setSecurityType(SecurityType.getByOsName(network.getString(SECURITY_TYPE, getSecurityType().name()), SecurityType.ANY));
        setUniquePasswordId(network.getString(UNIQUE_PASSWORD_ID, getUniquePasswordId()));
        // The fallback is the timestamp already held, which is the construction time on a fresh
        // object.
        setTimestamp(network.getDate(TIMESTAMP, getTimestamp()));
        setIsWep40(network.getBoolean(WEP_40, getIsWep40()));
    }
    
    /**
     *    <key>KnownNetworks</key>
     *    <dict>
     *       <key>e</key>
     *       <dict>
     *           <key>SSID_STR</key>
     *           <string>e</string>
     *           <key>SecurityType</key>
     *           <string>WPA2E</string>
     *           <key>Unique Network ID</key>
     *           <string>examplenetwork5e</string>
     *           <key>_timeStamp</key>
     *           <date>2009-09-27T18:21:11Z</date>
     *       </dict>
     *   </dict>
     *
     */
    public Dict generateKnownNetwork()
    {
        // Writes a known-network body. Channels appear only when non-empty, SCAN_DIRECTED only
        // when true, the password id only when non-empty, WEP40 only when true; SSID, security
        // type and timestamp are always written. The unique network id is not put inside;
        // LeopardAirportPreferencePlist uses it as this dict's key.
        Dict wifi = new Dict();
        long[] rememberedChannels = getRememberedChannels();
        if (rememberedChannels.length > 0)
        {
            ValueArray channelArray = new ValueArray();
            for( int j = 0; j < rememberedChannels.length; j++ )
            {
                channelArray.addValue(new ValueInteger(rememberedChannels[j]));
            }
            wifi.addPair( REMEMBERED_CHANNELS, channelArray );
        }
        if (getScanDirected())
        {
            wifi.addPair( SCAN_DIRECTED, getScanDirected() );
        }
        wifi.addPair( SSID_STR, getSsid() );
        // OsName is written so that getByOsName finds the same constant when the file is parsed
        // again.
        wifi.addPair( SECURITY_TYPE, getSecurityType().OsName );
        if( getUniquePasswordId().length() > 0 )
        {
            wifi.addPair( UNIQUE_PASSWORD_ID, getUniquePasswordId() );
        }
        if( getIsWep40() )
        {
            wifi.addPair( WEP_40, new ValueBoolean(getIsWep40()) );
        }
        wifi.addPair( TIMESTAMP, new ValueDate(getTimestamp()));
        return wifi;
    }
    
    public static final String WEP_40 = "WEP40";
    
    /**
     *    <key>RecentNetworks</key>
     *    <array>
     *       <dict>
     *           <key>SSID_STR</key>
     *           <string>ABC</string>
     *           <key>SecurityType</key>
     *           <string>WPA2E</string>
     *           <key>Unique Network ID</key>
     *           <string>ABC</string>
     *       </dict>
     *       <dict>
     *           <key>SSID_STR</key>
     *           <string>e</string>
     *           <key>SecurityType</key>
     *           <string>WPA2E</string>
     *           <key>Unique Network ID</key>
     *           <string>examplenetwork5e</string>
     *           <key>Unique Password ID</key>
     *           <string>e</string>
     *       </dict>
     *   </array>
     *
     */
    public Dict generateRecentNetwork()
    {
        // Writes a recent-network entry. Unlike the known entry, it carries the unique network id
        // inside and never writes a timestamp or channels.
        Dict recentWifi = new Dict();
        recentWifi.addPair( SSID_STR, new ValueString(getSsid()) );
        // An ANY network gets no SecurityType key; on a later parse the missing key resolves back
        // to ANY.
        if( !SecurityType.ANY.equals(getSecurityType()) )
        {
            recentWifi.addPair( SECURITY_TYPE, getSecurityType().OsName );
        }
        recentWifi.addPair( UNIQUE_NETWORK_ID, getUniqueNetworkId() );
        // The password id is written for any PSK type even when empty, and for an open type only
        // when non-empty. Examples: WEP has IsPsk true, so the key is always written; OPEN with ""
        // omits it; WPA2_ENTERPRISE never has it.
        if( (getSecurityType().IsOpen && getUniquePasswordId() != null && getUniquePasswordId().length() > 0) ||
                getSecurityType().IsPsk )
        {
            recentWifi.addPair( UNIQUE_PASSWORD_ID, new ValueString(getUniquePasswordId()) );
        }
        if( getIsWep40() )
        {
            recentWifi.addPair( WEP_40, new ValueBoolean(getIsWep40()) );
        }
        return recentWifi;
    }
}
