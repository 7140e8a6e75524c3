package com.telsavan.common.os.mac.leopard.network.airport;

import com.telsavan.common.os.common.WirelessAssociation;
import com.telsavan.common.os.mac.common.MacUtil;
import com.telsavan.common.util.XmlUtil;

import org.apache.log4j.Logger;

/**
 * Parse the output of the following command:
 *    /System/Library/PrivateFrameworks/Apple80211.framework/Versions/Current/Resources/airport -I
 *    
 *        AirPort: Off
 *  Or    
 *        AirPort: On
 *          BSSID: <bssid>
 *          SSID: <ssid>
 *          MCS: 0
 *          channel: 13
 *          link auth: wpa2
 *          memory: 0x40000 0x40000 0x40000
 *          op mode: station
 *          state: running
 *          50dB 0dBm
 *          lastAssocStatus: 0
 *          firstAssocStatus: 0
 *          lastTxRateStatus: 0
 *          maxRate: 144
 *          lastTxRate: 144
 *          node txrate: 144
 *          node rssi: -41
 *          node noise: 0
 *        BSSID               RSSI  CC CHANNEL     CIPHER  PHY MODE  WPA ASE  WPA MC   WPA UC   RSN ASE  RSN MC   RSN UC   NOISE  FLAGS
 *        <bssid>             019   us 001,+1      NONE    11b       none     none     none     none     none     none     000    ht pure short-gi-40 
 */
public class LeopardAirportAssociation implements WirelessAssociation
{
    private static final Logger log = Logger.getLogger(LeopardAirportAssociation.class);

    public enum Status
    {
        DISCONNECTED,
        STARTING_AUTH,
        WAITING_FOR_CERT,
        ASSOCIATED
    }
    
    private static final String SSID = "SSID: ";
    private static final String STATE = "state: ";
    private static final String LAST_ASSOCIATION_STATUS = "lastAssocStatus: ";
    private static final String LAST_TX_RATE = "lastTxRate: ";
    private static final String AIRPORT_OFF = "AirPort: Off";

    private static final String LINK_AUTH = "link auth: ";
    private static final String LINK_STATUS_SCANNING = "scanning";
    private static final String LINK_AUTH_WPA2 = "wpa2";
    private static final String LINK_AUTH_WPA = "wpa";
    
    private boolean enabled = true;
    
    private String ssid = "";
    private int lastAssociationStatus = 0;
    private String state = "";
    private int lastTxRate = 0;
    
    private Status status;

    private String linkAuth = "";
    
    /**
     * Parses airport -I output one line at a time; a later line with the same key overwrites an
     * earlier one. The status is DISCONNECTED when the radio is off, the state is scanning, or no
     * SSID was read, and ASSOCIATED otherwise.
     */
    public LeopardAirportAssociation(String data)
    {
        // Splits on \n only; a trailing \r on each line is removed later by trim().
        String[] lines = data.split("\n");
        for(int i=0; i<lines.length; i++)
        {
            parseLine(lines[i]);
        }

        if (isEnabled() == false || "scanning".equals(getState()) ||
                getSsid() == null || getSsid().length() == 0)
        {
            status = Status.DISCONNECTED;
        }
        else
        {
            status = Status.ASSOCIATED;
        }
        
        log.debug("Determined status to be " + status);
    }
    
    public boolean isEnabled()
    {
        return enabled;
    }
    
    /**
     * Indicates if connected to any wireless network.
     * @return True if connected, false otherwise.
     */
    public boolean isAssociated()
    {
        return Status.ASSOCIATED.equals(status);
    }
    
    public String getSsid()
    {
        return ssid;
    }

    public String getState()
    {
        return state;
    }

    public int getLastAssociationStatus()
    {
        return lastAssociationStatus;
    }

    public int getLastTxRate()
    {
        return lastTxRate;
    }
    
    public String getLinkAuth()
    {
        return linkAuth;
    }

    /**
     * Exact match, so "wpa2" does not count for isWpa and "wpa" does not count for isWpa2.
     */
    public boolean isWpa2()
    {
        return LINK_AUTH_WPA2.equals(getLinkAuth());
    }
    
    public boolean isWpa()
    {
        return LINK_AUTH_WPA.equals(getLinkAuth());
    }
    
    private void parseLine(String line)
    {
        if (line != null)
        {
            // Trimming is needed because the tool indents its keys. After trimming, "BSSID: x"
            // does not start with "SSID: ", and "lastTxRateStatus: 0" does not start with
            // "lastTxRate: ", so neither is taken for the other.
            line = line.trim();
            if(line.startsWith(SSID))
            {
                ssid = MacUtil.parseSetting(line, SSID, null);
            }
            else if(line.startsWith(STATE))
            {
                state = MacUtil.parseSetting(line, STATE, null);
            }
            else if(line.startsWith(LINK_AUTH))
            {
                linkAuth = MacUtil.parseSetting(line, LINK_AUTH, null);
            }
            else if(line.startsWith(LAST_ASSOCIATION_STATUS))
            {
                // The field's current value is given as the default for the number read.
                lastAssociationStatus = XmlUtil.getStringAsInt(MacUtil.parseSetting(line, LAST_ASSOCIATION_STATUS, null), lastAssociationStatus);
            }
            else if(line.startsWith(LAST_TX_RATE))
            {
                lastTxRate = XmlUtil.getStringAsInt(MacUtil.parseSetting(line, LAST_TX_RATE, null), lastTxRate);
            }
            else if(line.startsWith(AIRPORT_OFF))
            {
                // Only an "AirPort: Off" line clears enabled; output with no AirPort line leaves
                // it true.
                enabled = false;
            }
        }
    }
    
    @Override
    public String toString()
    {
        return "[Association enabled: " + isEnabled() + " associated: " + isAssociated() + " ssid: " + getSsid() + "]";
    }

    public boolean isAssociatedTo(String networkName)
    {
        // Needs an exact, case-sensitive SSID match as well as an enabled, associated radio.
        return isEnabled() && isAssociated() && getSsid().equals(networkName);
    }
}
