/*
 * Holds a semicolon-separated list of IP entries, parsed into IpAddress objects, and answers
 * whether a given address falls within any of them. It also offers a static check that rejects
 * unset, loopback and local-link addresses.
 */
package com.telsavan.common.pojo;

import com.telsavan.common.util.IpAddress;

import java.util.ArrayList;

public class IpSet
{
    /**
     * Built at class load and used by isValidIpAddress to reject addresses in the local-link
     * range.
     */
    private static final IpSet LOCAL_LINK = new IpSet("169.254.1.1/16");

    private String cls_IpList;
    private IpAddress[] cls_Ips;

    public IpSet()
    {
        cls_IpList = "";
        cls_Ips = new IpAddress[0];
    }

    public IpSet(String list)
    {
        parseList(list);
    }

    /**
    * Will parse a list of IP addresses separated by semicolons.
    */
    public void parseList(String list)
    {
        if(list == null) { list = ""; }

        // The raw list is kept as given, so getList and toString still return entries that failed
        // to parse and were dropped from cls_Ips.
        cls_IpList = list;
        String[] split = list.split(";");
        ArrayList<IpAddress> buffer = new ArrayList<IpAddress>();

        for(int i = 0; i < split.length; i++)
        {
            try
            {
                buffer.add(new IpAddress(split[i]));
            }
            catch(Exception e) {}
        }
        cls_Ips = new IpAddress[buffer.size()];
        buffer.toArray(cls_Ips);
    }

    public String getList()
    {
        return cls_IpList;
    }

    public boolean includesIpAddress(String ip)
    {
        IpAddress address = null;
        try
        {
            // An address that IpAddress cannot parse is never included.
            address = new IpAddress(ip);
        }
        catch(Exception e) { return false; }

        for(int i = 0; i < cls_Ips.length; i++)
        {
            if(cls_Ips[i].includes(address)) { return true; }
        }

        return false;
    }

    @Override
    public String toString()
    {
        return cls_IpList;
    }

    public static boolean isValidIpAddress(String ip)
    {
        if(ip == null || ip.length() < "0.0.0.0".length()) 
        {
            return false;
        }
    
        if("0.0.0.0".equals(ip))
        {
            return false;
        }
    
        if("127.0.0.1".equals(ip))
        {
            return false;
        }
    
        if(LOCAL_LINK.includesIpAddress(ip))
        {
            return false;
        }
    
        return true;
    }
}
