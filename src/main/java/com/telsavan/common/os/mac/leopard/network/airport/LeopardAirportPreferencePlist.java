/*
 * Loads the system airport preferences plist into an editable model and writes it back. refresh
 * reads the current plist and parse splits it into known networks, per-interface recent networks,
 * the Version value and the top-level pairs that come before Version. Callers then edit the
 * network lists, and write runs generatePlist and stores the XML either directly or through a
 * temporary file that Maccmd copies into place as admin. The lists, otherPairs, version and
 * knownNetworksExisted form the shared state between parse and generatePlist, so parse or refresh
 * should run before edits and write.
 */
package com.telsavan.common.os.mac.leopard.network.airport;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.os.mac.common.plist.PlistUtil;
import com.telsavan.common.os.mac.common.plist.pojo.Dict;
import com.telsavan.common.os.mac.common.plist.pojo.Pair;
import com.telsavan.common.os.mac.common.plist.pojo.PairValue;
import com.telsavan.common.os.mac.common.plist.pojo.Plist;
import com.telsavan.common.os.mac.common.plist.pojo.ValueArray;
import com.telsavan.common.os.mac.common.plist.pojo.ValueInteger;
import com.telsavan.common.os.mac.leopard.cmd.Maccmd;
import com.telsavan.common.util.FileHandler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

public class LeopardAirportPreferencePlist
{
    private static final Logger log = Logger.getLogger(LeopardAirportPreferencePlist.class);
    
    public static final String DIRECTORY = "/Library/Preferences/SystemConfiguration";
    public static final String FILE = "/Library/Preferences/SystemConfiguration/com.apple.airport.preferences.plist";
    public static final String KNOWN_NETWORKS = "KnownNetworks";
    public static final String VERSION = "Version";
    public static final String RECENT_NETWORKS = "RecentNetworks";
    
    private final FileHandler fileHandler;
    private final CommandHandler commandHandler;
    private final Maccmd maccmd;
    private final File plistFile;
    
    /**
     * Order is kept on output; setKnownNetwork puts the newest entry first.
     */
    private final Vector<LeopardAirportNetwork> knownNetworks =  new Vector<LeopardAirportNetwork>();
    /**
     * Used when the plist has no Version key, and after parse when it has none either.
     */
    private long version = 6;
    /**
     * Keyed by every top-level key other than KnownNetworks and Version. Being a HashMap,
     * interfaces are written in hash iteration order, not file order.
     */
    private final HashMap<String,Vector<LeopardAirportNetwork>> recentNetworks = new HashMap<String,Vector<LeopardAirportNetwork>>();
    /**
     * Holds the raw Pair objects found before Version, in file order, with the knownNetworks
     * vector itself inserted as a placeholder where KnownNetworks appeared.
     */
    private Vector<Object> otherPairs =  new Vector<Object>();

    /**
     * Starts true; parse resets it. On an instance never parsed, otherPairs is empty and this flag
     * stays true, so generatePlist writes no KnownNetworks at all.
     */
    private boolean knownNetworksExisted = true;

    public LeopardAirportPreferencePlist(FileHandler fileHandler, CommandHandler commandHandler, Maccmd cmd)
    {
        this.fileHandler = fileHandler;
        this.commandHandler =commandHandler;
        this.maccmd = cmd;
        // Joining "/" with the absolute FILE path resolves to FILE itself.
        this.plistFile = new File( "/", FILE );
    }
    
    public File getFile()
    {
        return plistFile;
    }

    public void refresh()
    {
        log.info("Will refresh current plist.");
        Plist plist = getCurrentPlist();
        parse(plist);
    }
    
    public boolean write() throws IOException
    {
        log.info("Will write eap bindings plist.");
        String xml = generatePlist().getXml();
        
        boolean success = false;
        log.debug("Will write file " + plistFile + " to handler.");

        // Without a Maccmd the file is written in place and counted as success unless writeFile
        // throws.
        if( maccmd == null )
        {
            fileHandler.writeFile(this.plistFile, xml);
            success = true;
        }
        else
        {
            // Any IOException from creating the temp file propagates; the finally block removes
            // the temp file even if the copy throws.
            File tmp = File.createTempFile("xpc_", ".tmp");
            try
            {
                fileHandler.writeFile(tmp, xml);
                
                log.debug("Will copy airport preferences file to system.");
                success = maccmd.copyFileAsAdmin(tmp, Maccmd.Destination.airport_preferences);
            }
            finally
            {
                tmp.delete();
            }
        }
        
        if (success == false)
        {
            log.warn("Failed to write the airport preferences file.");
        }
        
        return success;
    }
    
    public int getKnownNetworkCount()
    {
    	return this.knownNetworks.size();
    }
    
    public LeopardAirportNetwork getKnownNetwork( int index )
    {
    	return this.knownNetworks.get(index);
    }
    
    /**
     * Returns the first match only; a null ssid throws NullPointerException.
     */
    public LeopardAirportNetwork getKnownNetworkBySsid( String ssid )
    {
        for( int i = 0; i < this.knownNetworks.size(); i++ )
        {
            if( ssid.equals(this.knownNetworks.get(i).getSsid()) )
            {
                return this.knownNetworks.get(i);
            }
        }
    	return null;
    }
    
    /**
     * Removes every entry with this SSID. The i-- undoes the shift after a removal: with [A, A, B]
     * and A, index 0 is removed twice before B is reached, so adjacent duplicates are not skipped.
     */
    public void removeKnownNetwork( String ssid )
    {
        for( int i = 0; i < this.knownNetworks.size(); i++ )
        {
            if( ssid.equals(this.knownNetworks.get(i).getSsid()) )
            {
                this.knownNetworks.remove(i);
                i--;
            }
        }
    }
    
    /**
     * Any same-SSID entries are dropped first, so the list holds one entry per SSID with this one
     * at the front.
     */
    public void setKnownNetwork( LeopardAirportNetwork network )
    {
        removeKnownNetwork( network.getSsid() );
        this.knownNetworks.insertElementAt(network, 0);
    }

    /**
     * The lookup creates and stores an empty list for an unknown interface, so asking about one
     * leaves an empty map entry; generatePlist skips empty lists.
     */
    public int getRecentNetworkCount(String iface)
    {
        Vector<LeopardAirportNetwork> ifaceNetworks = getRecentNetworksByInterface(iface);
        return ifaceNetworks != null ? ifaceNetworks.size() : 0;
    }
    
    public LeopardAirportNetwork getRecentNetworkBySsid(String iface, String ssid)
    {
        Vector<LeopardAirportNetwork> ifaceNetworks = getRecentNetworksByInterface(iface);
        if( ifaceNetworks != null )
        {
            for( int i = 0; i < ifaceNetworks.size(); i++ )
            {
                if( ssid.equals(ifaceNetworks.get(i).getSsid()) )
                {
                    return ifaceNetworks.get(i);
                }
            }
        }
        return null;
    }
    
    public void setRecentNetwork( String iface, LeopardAirportNetwork network )
    {
        // Removal runs first so the new entry replaces any with the same SSID rather than sitting
        // beside it.
        removeRecentNetwork( iface, network.getSsid() );
        Vector<LeopardAirportNetwork> ifaceNetworks = getRecentNetworksByInterface(iface);
        if( ifaceNetworks == null )
        {
            ifaceNetworks = new Vector<LeopardAirportNetwork>();
            this.recentNetworks.put(iface, ifaceNetworks);
        }
        ifaceNetworks.insertElementAt(network, 0);
    }
    
    /**
     * Same duplicate-safe removal as removeKnownNetwork, per interface; an unknown interface gets
     * an empty list added.
     */
    public void removeRecentNetwork( String iface, String recentNetworkSsid )
    {
        Vector<LeopardAirportNetwork> ifaceNetworks = getRecentNetworksByInterface(iface);
        for( int i = 0; i < ifaceNetworks.size(); i++ )
        {
            if( recentNetworkSsid.equals(ifaceNetworks.get(i).getSsid()) )
            {
                ifaceNetworks.remove(i);
                i--;
            }
        }
    }
    
    public void setVersion( long version )
    {
        this.version = version;
    }
    
    public long getVersion()
    {
        return this.version;
    }
    
    /**
     * Stores the new list in the map, so callers can add to the returned vector and see it written
     * by generatePlist.
     */
    private Vector<LeopardAirportNetwork> getRecentNetworksByInterface(String iface)
    {
        Vector<LeopardAirportNetwork>ifaceNetworks = this.recentNetworks.get(iface);
        if( ifaceNetworks == null )
        {
            ifaceNetworks = new Vector<LeopardAirportNetwork>();
            this.recentNetworks.put(iface, ifaceNetworks);
        }
        return ifaceNetworks;
    }
    
    public Plist getCurrentPlist()
    {
        // A new empty Plist is passed as the default value.
        return PlistUtil.getCurrentPlist(fileHandler, commandHandler, plistFile, new Plist());
    }

    /**
     * Clearing first lets refresh be called repeatedly without entries piling up. A null dict is
     * replaced on the caller's Plist object, so the argument is modified.
     */
    public synchronized void parse(Plist plist)
    {
        /*
         * The pairs that come before Version are recorded in order, because the known networks
         * may need to be written back in the middle of them.
         */
        this.knownNetworks.clear();
        this.recentNetworks.clear();
        this.otherPairs.clear();
        
        if( plist.getDict() == null )
        {
            plist.setDict(new Dict());
        }
        
        /* We have to walk the pair because we may need to insert KnownNetworks in the middle of the pairs */
        {
            boolean versionFound = false;
            this.knownNetworksExisted = false;
            // The walk stops at Version: pairs after it are not recorded here, and a KnownNetworks
            // key that follows Version leaves knownNetworksExisted false.
            for( int i = 0; !versionFound && i < plist.getDict().getPairCount(); i++ )
            {
                String pairKey = plist.getDict().getPair(i).getKey();
                if( KNOWN_NETWORKS.equals(pairKey) )
                {
                    // The live vector goes in as a placeholder, so later edits to knownNetworks
                    // show up at this position when the plist is generated.
                    this.otherPairs.add(this.knownNetworks);
                    this.knownNetworksExisted = true;
                }
                else if( VERSION.equals(pairKey) )
                {
                    versionFound = true;
                }
                else
                {
                    this.otherPairs.add(plist.getDict().getPair(i));
                }
            }
        }
        
        {
           /* Get the known networks */
            Dict knownNetworksDict = plist.getDict().getDict(KNOWN_NETWORKS, new Dict());
            for( int i = 0; i < knownNetworksDict.getPairCount(); i++ )
            {
                Pair knownNetworksPair = knownNetworksDict.getPair(i);
                if( knownNetworksPair != null )
                {
                    if( knownNetworksPair.getValue() instanceof Dict )
                    {
                        // The pair key is passed as the id fallback; values that are not Dicts are
                        // skipped.
                        String uniqueNetworkId = knownNetworksPair.getKey();
                        LeopardAirportNetwork knownNetwork = new LeopardAirportNetwork();
                        knownNetwork.parse(uniqueNetworkId, (Dict)knownNetworksPair.getValue());
                        this.knownNetworks.add(knownNetwork);
                    }
                }
            }   
        }

        setVersion( PlistUtil.getIntegerValue(plist.getDict(), VERSION, this.getVersion()) );
        
        // Pairs other than KnownNetworks and Version are taken to be interfaces
        for( int i = 0; i < plist.getDict().getPairCount(); i++ )
        {
            // Every top-level key except KnownNetworks and Version becomes a recentNetworks entry,
            // even if its value is not a dict; then the empty-dict fallback yields an empty list.
            String iface = plist.getDict().getPair(i).getKey();
            if( KNOWN_NETWORKS.equals(iface) || VERSION.equals(iface) )
            {
                continue;
            }
            Dict ifaceDict = plist.getDict().getDict(iface, new Dict());
            Vector<LeopardAirportNetwork> ifaceNetworks = new Vector<LeopardAirportNetwork>();
            this.recentNetworks.put(iface, ifaceNetworks);
            ValueArray networkArray = ifaceDict.getArray(RECENT_NETWORKS, new ValueArray());
            
            for( int j = 0; j < networkArray.getValueCount(); j++ )
            {
                PairValue networkValue = networkArray.getValue(j);
                if( networkValue != null )
                {
                    if( networkValue instanceof Dict )
                    {
                        LeopardAirportNetwork network = new LeopardAirportNetwork();
                        network.parse("", (Dict)networkValue);
                        ifaceNetworks.add(network);
                    }
                }
            }
        }
    }
    
    /**
     * Builds the output in this order: KnownNetworks first if the source lacked it and networks
     * were added, then the recorded pairs in their original order with the placeholder expanded in
     * place, then Version, then each interface with a non-empty recent list.
     */
    public Plist generatePlist()
    {
        Dict preferencesDict = new Dict();
        
        /*
         * If we did not have this at first, then we need to insert it
         */
        if( this.knownNetworksExisted == false && this.knownNetworks.size() > 0 )
        {
            Dict knownNetworksDict = new Dict();
            preferencesDict.addPair( KNOWN_NETWORKS, knownNetworksDict );
            for( int j = 0; j < this.knownNetworks.size(); j++ )
            {
                Dict knownNetworkDict = knownNetworks.get(j).generateKnownNetwork();
                // The unique network id becomes the key, since generateKnownNetwork does not store
                // it inside the entry.
                knownNetworksDict.addPair( knownNetworks.get(j).getUniqueNetworkId(), knownNetworkDict );
            }
        }
        
        /*
         * Everything that is in the preferences file that we don't care about, we go through and add to the plist
         */
        for( int i = 0; i < this.otherPairs.size(); i++ )
        {
            if( this.otherPairs.get(i) instanceof Pair )
            {
                preferencesDict.addPair((Pair)this.otherPairs.get(i));
            }
            else if( this.knownNetworksExisted )
            {
                Dict knownNetworksDict = new Dict();
                preferencesDict.addPair( KNOWN_NETWORKS, knownNetworksDict );
                for( int j = 0; j < this.knownNetworks.size(); j++ )
                {
                    Dict knownNetworkDict = knownNetworks.get(j).generateKnownNetwork();
                    knownNetworksDict.addPair( knownNetworks.get(j).getUniqueNetworkId(), knownNetworkDict );
                }
            }
        }
        
        // Version is always written, after the recorded pairs, matching the point where parse
        // stopped recording them.
        preferencesDict.addPair( VERSION, new ValueInteger((long)getVersion()));

        // Iterates over a snapshot of the keys; the instanceof test also excludes null.
        Object[] keys = this.recentNetworks.keySet().toArray();
        for( int i = 0; i < keys.length; i++ )
        {
            if( keys[i] != null && keys[i] instanceof String )
            {
                Vector<LeopardAirportNetwork> ifaceNetworks = getRecentNetworksByInterface((String)keys[i]);
                // Interfaces with no recent networks, including ones created just by a lookup, are
                // left out of the file.
                if( ifaceNetworks.size() > 0 )
                {
                    Dict ifaceDict = new Dict();
                    preferencesDict.addPair( (String)keys[i], ifaceDict );
                    ValueArray ifaceArray = new ValueArray();
                    ifaceDict.addPair( RECENT_NETWORKS, ifaceArray );
                    for( int j = 0; j < ifaceNetworks.size(); j++ )
                    {
                        ifaceArray.addValue(ifaceNetworks.get(j).generateRecentNetwork());
                    }
                }
            }
        }

        Plist plist = new Plist();
        plist.setDict(preferencesDict);
        return plist;
    }
}
