/*
 * Keeps the EAP bindings plist in memory as a map from each normalized MAC address to an array of
 * bindings, each pairing an SSID with a profile unique identifier. refresh loads the current plist
 * through PlistUtil and rebuilds the map with parse. The lookup, set and remove methods read and
 * edit only that map, and nothing reaches disk until write turns the map back into a plist with
 * generatePlist and hands its XML to the FileHandler. Every public MAC argument goes through
 * formatMacForDict first, so "00:1A:2B" and "001a2b000000" reach the same entry.
 */
package com.telsavan.common.os.mac.leopard.network.eap;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.os.mac.common.MacUtil;
import com.telsavan.common.os.mac.common.plist.PlistUtil;
import com.telsavan.common.os.mac.common.plist.pojo.Dict;
import com.telsavan.common.os.mac.common.plist.pojo.Pair;
import com.telsavan.common.os.mac.common.plist.pojo.PairValue;
import com.telsavan.common.os.mac.common.plist.pojo.Plist;
import com.telsavan.common.os.mac.common.plist.pojo.ValueArray;
import com.telsavan.common.util.FileHandler;
import com.telsavan.common.util.FileUtil;
import com.telsavan.common.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class LeopardEapBindingPlist
{
    private static final Logger log = Logger.getLogger(LeopardEapBindingPlist.class);
    public static final String DIRECTORY = "/Library/Preferences/ByHost";
    /**
     * The constructor fills the ${SYSTEM_ID} placeholder with the ByHost form of the system id.
     */
    public static final String FILE = DIRECTORY + "/" + "com.apple.eap.bindings.${SYSTEM_ID}.plist";
    private final FileHandler fileHandler;
    private final CommandHandler commandHandler;
    private final File file;
    /**
     * Keys set by this class's edit methods are in the lowercase colon form that formatMacForDict
     * produces, while parse stores keys exactly as they appear in the file. Each edit replaces the
     * whole array rather than growing it in place.
     */
    private final HashMap<String,LeopardEapBinding[]> macToBindings = new HashMap<String,LeopardEapBinding[]>();
    
    public LeopardEapBindingPlist(FileHandler fileHandler, CommandHandler commandHandler, String systemId)
    {
        this.fileHandler = fileHandler;
        this.commandHandler = commandHandler;
        String file = FILE;
        file = Util.replaceVariable(file, "SYSTEM_ID", MacUtil.formatSystemIdForByHost(systemId));
        // The child path is resolved under the directory FileUtil.getUserHome returns, so the
        // leading slash of DIRECTORY does not make it absolute.
        this.file = new File(FileUtil.getUserHome(), file);
    }

    public File getFile()
    {
        return file;
    }

    /**
     * This is synchronized with parse and generatePlist. A plist that cannot be obtained empties
     * the map rather than leaving stale bindings.
     */
    public synchronized void refresh()
    {
        log.info(" -  Will refresh EAP binding information.");
        Plist eb = getCurrentPlist();
        if (eb != null)
        {
            parse(eb);
        }
        else
        {
            log.error(" - EAP binding information is null.");
            this.macToBindings.clear();
        }
    }

    /**
     * This writes whatever is in the map now, including every edit made since the last refresh. A
     * MAC whose bindings were all removed is still written, with an empty array, and an
     * IOException from the FileHandler propagates to the caller.
     */
    public void write() throws IOException
    {
        log.info("Will write eap bindings information.");
        Plist p = generatePlist();
        log.debug("Will write file " + file + " to handler.");
        fileHandler.writeFile(file, p.getXml());
    }

    /**
     * This returns the stored array itself, not a copy, so writing into its slots changes the map.
     * An unknown MAC gives a new empty array, never null.
     */
    public LeopardEapBinding[] getBindingsByMac(String mac)
    {
        mac = formatMacForDict(mac);
        LeopardEapBinding[] ebs = macToBindings.get(mac);
        return ebs != null ? ebs : new LeopardEapBinding[0];
    }

    /**
     * This returns the first binding in array order whose SSID equals ssid exactly, and a null
     * ssid returns null without searching. Because setEapBinding puts new bindings at index 0, the
     * most recently added match wins.
     */
    public LeopardEapBinding getBindingBySsid(String macAddress, String ssid)
    {
        log.debug("Will find binding for ssid '" + ssid + "' on mac '" + macAddress + "'.");
        if (ssid != null)
        {
            LeopardEapBinding[] bindings = getBindingsByMac(macAddress);
            for (int i = 0; bindings!= null && i < bindings.length; i++)
            {
                if (bindings[i] != null)
                {
                    log.debug("  - Looking at Binding for " + bindings[i].getSsid());
                    if (ssid.equals(bindings[i].getSsid()))
                    {
                        return bindings[i];
                    }
                }
            }
        }
        log.debug("  - Did not find binding.");
        return null;
    }

    /**
     * This collects every binding on the MAC with that unique identifier into a new array. A null
     * uniqueId or an unknown MAC gives an empty array.
     */
    public LeopardEapBinding[] getBindingsByUniqueId(String macAddress, String uniqueId)
    {
        log.debug("Will look for bindings by uniqueId '" + uniqueId + "' on mac '" + macAddress + "'.");
        ArrayList<LeopardEapBinding> ebs = new ArrayList<LeopardEapBinding>();
        LeopardEapBinding[] ebsMac = getBindingsByMac(macAddress);
        if (uniqueId != null && ebsMac != null)
        {
            for (int i = 0; i < ebsMac.length; i++)
            {
                if (ebsMac[i] != null)
                {
                    log.debug(" - Looking at " + ebsMac[i].getUniqueIdentifier());
                    if (uniqueId.equals(ebsMac[i].getUniqueIdentifier()))
                    {
                        ebs.add(ebsMac[i]);
                    }
                }
            }
        }
        LeopardEapBinding[] ebArray = new LeopardEapBinding[ebs.size()];
        ebs.toArray(ebArray);
        return ebArray;
    }

    /**
     * This does the same as getBindingsByUniqueId but matches on SSID.
     */
    public LeopardEapBinding[] getBindingsBySsid(String macAddress, String ssid)
    {
        log.debug("Will look for bindings by ssid '" + ssid + "' on mac '" + macAddress + "'.");
        ArrayList<LeopardEapBinding> ebs = new ArrayList<LeopardEapBinding>();
        LeopardEapBinding[] ebsMac = getBindingsByMac(macAddress);
        if (ssid != null && ebsMac != null)
        {
            for (int i = 0; i < ebsMac.length; i++)
            {
                log.debug(" - Looking at " + ebsMac[i].getSsid());
                if (ssid.equals(ebsMac[i].getSsid()))
                {
                    ebs.add(ebsMac[i]);
                }
            }
        }
        LeopardEapBinding[] ebArray = new LeopardEapBinding[ebs.size()];
        ebs.toArray(ebArray);
        return ebArray;
    }

    /**
     * This rebuilds the MAC's array without any binding whose SSID equals ssid. An unknown MAC or
     * a null ssid changes nothing, and removing the last binding leaves the key mapped to an empty
     * array.
     */
    public void removeEapBinding(String macAddress, String ssid)
    {
        log.debug("Will remove eap binding for mac '" + macAddress + "' and ssid '" + ssid + "'.");
        macAddress = formatMacForDict(macAddress);
        ArrayList<LeopardEapBinding> ebs = new ArrayList<LeopardEapBinding>();
        LeopardEapBinding[] ebsMac = macToBindings.get(macAddress);
        if (ssid != null && ebsMac != null)
        {
            for (int i = 0; i < ebsMac.length; i++)
            {
                if (!ssid.equals(ebsMac[i].getSsid()))
                {
                    ebs.add(ebsMac[i]);
                }
            }
            LeopardEapBinding[] ebArray = new LeopardEapBinding[ebs.size()];
            ebs.toArray(ebArray);
            macToBindings.put(macAddress, ebArray);
        }
    }

    /**
     * This applies the same filtering by unique identifier, and null slots are also dropped from
     * the rebuilt array.
     */
    public void removeEapBindingByUniqueId(String macAddress, String uniqueId)
    {
        log.debug("Will remove eap bindings for id '" + uniqueId + "' and mac '" + macAddress + "'.");
        if (uniqueId != null)
        {
            macAddress = formatMacForDict(macAddress);
            ArrayList<LeopardEapBinding> ebs = new ArrayList<LeopardEapBinding>();
            LeopardEapBinding[] ebsMac = macToBindings.get(macAddress);
            if (ebsMac != null)
            {
                for (int i = 0; i < ebsMac.length; i++)
                {
                    if (ebsMac[i] != null && !uniqueId.equals(ebsMac[i].getUniqueIdentifier()))
                    {
                        ebs.add(ebsMac[i]);
                    }
                }
                LeopardEapBinding[] ebArray = new LeopardEapBinding[ebs.size()];
                ebs.toArray(ebArray);
                macToBindings.put(macAddress, ebArray);
            }
        }
    }

    public void setEapBinding(String macAddress, String ssid, String uniqueIdentifier)
    {
        log.debug("  - Will set binding for '" + macAddress + "' and '" + ssid + "' and '" + uniqueIdentifier + "'.");
        macAddress = formatMacForDict(macAddress);
        // Null ssid and uniqueIdentifier are stored as empty strings, so a later lookup for ""
        // finds them.
        if (uniqueIdentifier == null)
        {
            uniqueIdentifier = "";
        }
        if (ssid == null)
        {
            ssid = "";
        }
        // macAddress is already formatted, and formatting it again inside getBindingBySsid gives
        // the same string.
        LeopardEapBinding binding = getBindingBySsid(macAddress, ssid);
        if (binding != null)
        {
            log.debug("   - Binding exists.");
            // The binding object is the one held in the map, so updating it in place is enough and
            // no put is needed.
            binding.setUniqueIdentifier(uniqueIdentifier);
        }
        else
        {
            log.debug("   - Binding does not exist.");
            LeopardEapBinding[] existing = null;
            if (macToBindings.containsKey(macAddress))
            {
                existing = macToBindings.get(macAddress);
            }
            if (existing == null)
            {
                existing = new LeopardEapBinding[0];
            }
            binding = new LeopardEapBinding();
            binding.setSsid(ssid);
            binding.setUniqueIdentifier(uniqueIdentifier);
            // The new binding goes first, so existing [A, B] becomes [new, A, B]; this is why
            // getBindingBySsid finds the newest entry.
            LeopardEapBinding[] merged = new LeopardEapBinding[existing.length + 1];
            merged[0] = binding;
            System.arraycopy(existing, 0, merged, 1, existing.length);
            macToBindings.put(macAddress, merged);
        }
    }

   public Plist getCurrentPlist()
   {
       // The file is read through PlistUtil with the handlers given to the constructor, and a new
       // empty Plist is passed as the last argument.
       return PlistUtil.getCurrentPlist(fileHandler, commandHandler, file, new Plist());
   }

   protected synchronized void parse(Plist p)
    {
        // Clearing first means that MACs absent from the new plist disappear from the map.
        macToBindings.clear();
        if (p.getDict() == null)
        {
            // A plist with no top-level dict is given an empty one, which also changes the Plist
            // passed in, and it parses to an empty map.
            p.setDict(new Dict());
        }
        for (int z = 0; z < p.getDict().getPairCount(); z++)
        {
            Pair pair = p.getDict().getPair(z);
            if (pair != null)
            {
                // The key is stored as read, without formatMacForDict, so lookups reach it only
                // when the file already uses the lowercase colon form.
                String macAddress = pair.getKey();
                ArrayList<LeopardEapBinding> assembly = new ArrayList<LeopardEapBinding>();
                // A value that is not an array still creates an entry, mapped to an empty array.
                if (pair.getValue() instanceof ValueArray)
                {
                    ValueArray array = (ValueArray)pair.getValue();
                    for (int i = 0; i < array.getValueCount(); i++)
                    {
                        PairValue v = array.getValue(i);
                        // An array element that is not a dict still adds a default binding, which
                        // keeps the array the same length as in the file.
                        LeopardEapBinding binding = new LeopardEapBinding();
                        if (v instanceof Dict)
                        {
                            binding.parse((Dict)v);
                        }
                        assembly.add(binding);
                    }
                }
                LeopardEapBinding[] bindings = new LeopardEapBinding[assembly.size()];
                assembly.toArray(bindings);
                macToBindings.put(macAddress, bindings);
            }
        }
    }

    protected synchronized Plist generatePlist()
    {
        Dict dict = new Dict();
        Object[] keys = null;
        synchronized (macToBindings)
        {
            // The key snapshot is taken here. The values are read afterwards, still under the method's lock.
            keys = macToBindings.keySet().toArray();
        }
        for (int i = 0; keys != null && i < keys.length; i++)
        {
            // A null key is written as an empty string.
            String mac = keys[i] != null ? keys[i].toString() : "";
            LeopardEapBinding[] pairs = macToBindings.get(keys[i]);
            ValueArray array = new ValueArray();
            for (int z = 0; pairs != null && z < pairs.length; z++)
            {
                // Each binding's generate result is added in array order, so the written order
                // matches the map, and entries made by setEapBinding come newest first.
                array.addValue(pairs[z].generate());
            }
            dict.addPair(mac, array);
        }
        Plist plist = new Plist();
        plist.setDict(dict);
        return plist;
    }

    /**
     * This normalizes a MAC to exactly 12 lowercase characters by removing colons, right-padding
     * short input with '0' and cutting long input off. For example, "00:1A:2B" becomes "001a2b"
     * and then "001a2b000000", and null becomes "000000000000". Only colons are stripped, so
     * dashes or other separators stay and count toward the 12.
     */
    protected static final String formatMacForFileName(String mac)
    {
        if (mac == null)
        {
            mac = "";
        }
        mac = mac.replace(":", "").toLowerCase();
        while (mac.length() < 12)
        {
            mac = mac + "0";
        }
        mac = mac.substring(0, 12);
        return mac;
    }

    protected static final String formatMacForDict(String mac)
    {
        // The 12 characters are regrouped in pairs with colons, so "001A2B" gives
        // "00:1a:2b:00:00:00". A second call leaves the result unchanged.
        mac = formatMacForFileName(mac);
        return mac.substring(0, 2) + ":" +  // 00:
               mac.substring(2, 4) + ":" +  // 11: 
               mac.substring(4, 6) + ":" +  // 22:
               mac.substring(6, 8) + ":" +  // 33:
               mac.substring(8, 10) + ":" + // 44:
               mac.substring(10, 12);
    }
}
