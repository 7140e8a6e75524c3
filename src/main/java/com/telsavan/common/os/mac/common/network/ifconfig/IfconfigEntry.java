/*
 * Turns the text of one ifconfig interface report into fields. Each trimmed line is matched by its
 * leading marker, and its value is read with MacUtil.parseSetting into the matching field, so a
 * later matching line overwrites an earlier one. The static MAC prefix set serves both the
 * instance and static isVirtualNic checks, and isNic counts any interface with a non-empty MAC
 * address.
 */
package com.telsavan.common.os.mac.common.network.ifconfig;

import com.telsavan.common.os.mac.common.MacUtil;

import java.util.HashSet;

public class IfconfigEntry
{
    private static final String LINE_MARKER_INET6 = "inet6 ";
    private static final String LINE_MARKER_INET = "inet ";
    private static final String LINE_MARKER_ETHER = "ether ";
    private static final String LINE_MARKER_MEDIA = "media: ";
    private static final String LINE_MARKER_SUPPORTED_MEDIA = "supported media: ";
    private static final String LINE_STATUS = "status: ";

    private static final String MARKER_FLAGS = ": flags=";
    private static final String MARKER_MTU = " mtu ";
    private static final String MARKER_STATUS = " status: ";
    private static final String MARKER_NETMASK = " netmask ";
    private static final String MARKER_BROADCAST = " broadcast ";

    private static final String KEY_AUTOSELECT = " autoselect ";
    
    /**
     * Every field starts as an empty string and stays empty when no line sets it, which isNic
     * relies on to spot interfaces without a MAC address.
     */
    private String cls_Name = "";
    private String cls_Flags = "";
    private String cls_Mtu = "";
    private String cls_IpAddress = "";
    private String cls_Netmask = "";
    private String cls_Broadcast = "";
    private String cls_MacAddress = "";
    private boolean cls_IsUp = false;
    private String cls_SupportedMedia = "";
    
    private static final String[] VIRTUAL_MASK_ARRAY = new String[] {            // MAC address prefixes of virtual adapters.
        "005056", "000C29", "000569",
        "001C42"
    };
    private static final HashSet<String> VIRTUAL_MASKS;

    static
    {
        // Prefixes are uppercased on load because isVirtualNic uppercases the address before
        // looking up its first six characters.
        VIRTUAL_MASKS = new HashSet<String>();
        for      (int i = 0; i < VIRTUAL_MASK_ARRAY.length; i++) VIRTUAL_MASKS.add(VIRTUAL_MASK_ARRAY[i].toUpperCase());
    }
    
    public IfconfigEntry(final String output)
    {
        // Splits on newlines and parses line by line; output must not be null.
        this(output.split("\n"));
    }

    public IfconfigEntry(final String[] outputLines)
    {
        for (int i = 0; i < outputLines.length; i++)
        {
            // Each element is split again, so callers may pass whole blocks of text as well as
            // single lines.
            String[] subLines = outputLines[i].split("\n");
            for (int j = 0; j < subLines.length; j++)
            {
                parseLine(subLines[j]);
            }
        }
        
    }

    public String getName()
    {
        return cls_Name;
    }

    public String getFlags()
    {
        return cls_Flags;
    }

    public String getMtu()
    {
        return cls_Mtu;
    }

    public String getIpAddress()
    {
        return cls_IpAddress;
    }

    public String getNetmask()
    {
        return cls_Netmask;
    }

    public String getBroadcast()
    {
        return cls_Broadcast;
    }

    public String getMacAddress()
    {
        return cls_MacAddress;
    }

    public String getSupportedMedia()
    {
        return cls_SupportedMedia;
    }

    public boolean isUp()
    {
        return cls_IsUp;
    }
    
    public boolean isNic()
    {
        return getMacAddress().length() > 0;
    }

    public boolean isVirtualNic()
    {
        return isVirtualNic(getMacAddress());
    }
    
    public static boolean isVirtualNic(String macAddress)           // virtual nic blacklist
    {
        // Null becomes empty and separators are stripped: 00-0c-29-ab-cd-ef becomes 000C29ABCDEF,
        // whose first six characters 000C29 are in the set, so the result is true.
        macAddress = (macAddress != null ? macAddress.toUpperCase() : "");
        macAddress = macAddress.replace("-", "").replace(":", "");      // Now it's like 001C42123456.
        
        // Anything shorter than six characters, including null input, can't carry a prefix and is
        // reported as not virtual.
        if (macAddress.length() >= 6)
        {
            String s = macAddress.substring(0, 6);
            return VIRTUAL_MASKS.contains(s);
        }
        else
        {
            return false;
        }
    }

    private void parseLine(String line)
    {
        line = line.trim();

        if      (line.startsWith(LINE_MARKER_INET6))        ;                       // We use just plain old ipv4 here.
        else if (line.startsWith(LINE_MARKER_INET))
        {
            cls_IpAddress = MacUtil.parseSetting(line, LINE_MARKER_INET, " ");
            cls_Netmask = MacUtil.parseSetting(line, MARKER_NETMASK, " ");
            cls_Broadcast = MacUtil.parseSetting(line, MARKER_BROADCAST, " ");
        }
        else if (line.startsWith(LINE_MARKER_ETHER))        cls_MacAddress = MacUtil.parseSetting(line, LINE_MARKER_ETHER, " ");
        else if (line.startsWith(LINE_MARKER_MEDIA))        cls_IsUp = "active".equals(MacUtil.parseSetting(line, MARKER_STATUS, " "));
        else if (line.startsWith(LINE_STATUS))              cls_IsUp = "active".equals(MacUtil.parseSetting(line, LINE_STATUS, " "));
        else if (line.startsWith(LINE_MARKER_SUPPORTED_MEDIA))
        {
            cls_SupportedMedia = MacUtil.parseSetting(line, KEY_AUTOSELECT, null);
        }
        else if (line.indexOf(MARKER_FLAGS) >= 0)
        {
            cls_Name = MacUtil.parseSetting(line, "", ": ");
            cls_Flags = MacUtil.parseSetting(line, MARKER_FLAGS, "<");
            cls_Mtu = MacUtil.parseSetting(line, MARKER_MTU, " ");
        }
    }
}
