package com.telsavan.common.os.mac.leopard.network.airport;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.command.CommandResponse;
import com.telsavan.common.os.common.WirelessAssociation;
import com.telsavan.common.os.common.WirelessProvider;
import com.telsavan.common.os.mac.common.network.airport.AirportReader;
import com.telsavan.common.os.mac.leopard.cmd.Maccmd;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardEapProfile;
import com.telsavan.common.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class LeopardAirportReader implements WirelessProvider, AirportReader
{
	private static final Logger log = Logger.getLogger(LeopardAirportReader.class);
	
	public static final String[] PATHS ={
			"/System/Library/PrivateFrameworks/Apple80211.framework/Versions/Current/Resources/airport",
			"/System/Library/PrivateFrameworks/Apple80211.framework/Resources/airport",
			"/System/Library/PrivateFrameworks/Apple80211.framework/Versions/A/Resources/airport"
	};
	
    private final CommandHandler cls_CommandHandler;
    private final Maccmd cls_Maccmd;
    private final String cls_Path;
    
    private final Map<String, Boolean> cls_SsidsExist;

    public LeopardAirportReader(final CommandHandler cls_CommandHandler, final Maccmd cls_Maccmd)
    {
        this.cls_CommandHandler = cls_CommandHandler;
        this.cls_Maccmd = cls_Maccmd;
        cls_SsidsExist = new HashMap<String, Boolean>();
        
        String cls_Path = null;
        // The first existing path in PATHS order wins.
        for(int i = 0; cls_Path == null && i<PATHS.length; ++i)
        {
        	if(new File(PATHS[i]).exists())
        	{
        		cls_Path = PATHS[i];
        		log.info("Airport utility exists at " + cls_Path);
        	}
        }
        // With no path found, PATHS[0] is used anyway so the object is still built; airport
        // commands will then fail when run.
        if(cls_Path == null)
        {
        	log.error("\n*** Could not locate the airport utility binary.***\n");
        	cls_Path = PATHS[0];
        }
        this.cls_Path = cls_Path;
    }

    /**
     * Get the command handler to be used in all CLI calls for this class.
     * 
     * @return the command handler
     */
    private final CommandHandler getCommandHandler()
    {
		return cls_CommandHandler;
	}
    
    @SuppressWarnings("unused")
	public final WirelessAssociation getCurrentAssociation(final String interfaceName) throws Exception
    {
        final String[] response = execute(new String[] {cls_Path, "-I"}, false);
        final LeopardAirportAssociation association = new LeopardAirportAssociation(Util.join(response));
        log.debug("Association is: " + association);
        return association;
    }

    /**
     * Connects to an open SSID.
     * 
     * @param ssid the desired SSID
     */
    public final void connectToOpenSsid(final String interfaceName, final String ssid)
    {
        cls_Maccmd.associate(ssid, "");
    }

    /**
     * Connects to a PSK protected SSID.
     * 
     * @param ssid the desired SSID
     * @param psk the associated PSK password
     */
    public final void connectToPskSsid(final String interfaceName, final String ssid, final String psk)
    {
        // A null or empty PSK is treated as an open network.
        if(psk == null || psk.length() == 0)
            connectToOpenSsid(interfaceName, ssid);
        else
            cls_Maccmd.associate(ssid, psk);
    }
    
    /**
     * Enable or disable the airport radio.
     * 
     * @param power the new radio power setting. true = on, false = off.
     * 
     * @return true if the state was successfully changed, false otherwise.
     */
    public boolean setPowerState(final String interfaceName, final boolean power)
    {
        // Output is ignored and blank output is not retried. Success means only that execute did
        // not throw.
        final String[] cmd = {"networksetup", "-setairportpower", (power ? "on" : "off")};
        
        try
        {
            execute(cmd, true);
            return true;
        }catch(Exception e)
        {
            return false;
        }
    }
        
    /**
     * Disassociate from current SSID.
     */
    public void disconnect(final String interfaceName)
    {
        log.debug("Will disconnect from current ssid.");
        try
        {
            // Waits for the disassociate command to finish. Errors are logged, not thrown.
            getCommandHandler().executeCommand(new String[] {cls_Path, "-z"}).waitFor();
        }catch(Exception e)
        {
            log.error("An error occurred while disconnecting from the ssid.", e);
        }
    }
    
    /** {@inheritDoc} */
    public void abandon() throws IOException 
    {
        // Nothing to do here.
    }
    
    /** {@inheritDoc} */
    public void associationComplete() throws Exception
    {
        closeSystemPreferences();
    }
    
    /**
     * Instructs the system to close System Preferences. 
     */
    public void closeSystemPreferences() throws Exception
    {
        // Does not wait for killall to finish, and its result is not checked.
        getCommandHandler().executeCommand(new String[] {"killall", "System Preferences"});
    }
    
    /**
     * Connect to a wireless network that is protected with 802.1x.
     * 
     * @param ssid the desired SSID.
     * @param profile the EAP profile for the network.
     * @param interfaceName the interface to use.
     */
    public final void connectToDot1xSsid(final String ssid, final LeopardEapProfile profile, final String interfaceName)
    {
        this.connectToDot1xSsid(ssid, profile, interfaceName, true);
    }
    
    /**
     * Connect to a wireless network that is protected with 802.1x.
     * 
     * @param ssid the desired SSID.
     * @param profile the EAP profile for the network.
     * @param interfaceName the interface to use.
     * @param disassociateAtStart true if we should disassociate from the current SSID first.
     */
    public final void connectToDot1xSsid(final String ssid, final LeopardEapProfile profile, final String interfaceName, final boolean disassociateAtStart)
    {
        log.debug("Will connect to 802.1X ssid '" + ssid + "'.");
        
        if(disassociateAtStart)
        {
            log.debug(" - As part of the connect request, we will first request a disassociate.");
            try
            {
                // Waits for the disassociate to finish before associating. Any failure here is
                // ignored.
                getCommandHandler().executeCommand(new String[] {cls_Path, "-z"}).waitFor();
            }catch(Exception e)
            {
                // Ignored; fall through and try to associate anyway.
            }
        }
        
        cls_Maccmd.associate(ssid, "AAAAAAAA");
    }

    /**
     * When doNotRetryOnEmptyReponse is true the command runs exactly once and its output is
     * returned as is.
     */
    private String[] execute(final String[] cmd, boolean doNotRetryOnEmptyReponse) throws Exception
    {
        final CommandResponse response = cls_CommandHandler.executeCommand(cmd);
        response.waitFor();
        String[] output = response.getOutput();
        
        if(!doNotRetryOnEmptyReponse)
        {
            int i = 0;
            // Retries only while the output is blank, meaning no lines or a single empty line: at
            // most 4 retries 100 ms apart, so up to 5 runs in all.
            while(i++ < 4 && (output.length == 0 || output.length == 1 && output[0].length() == 0))
            {
                log.debug("Airport returned a blank response.  Will retry.");
                Thread.sleep(100);
                final CommandResponse response2 = cls_CommandHandler.executeCommand(cmd);
                response2.waitFor();
                output = response2.getOutput();
            }

            // Blank output that survives the retries is logged and still returned, not thrown, so
            // callers must handle an empty array.
            if(output.length == 0 || output.length == 1 && output[0].length() == 0)
            {
                log.error("Unable to get a response from airport.");
            }
        }
        return output;
    }

    public boolean ssidIsInScanList(final String interfaceName, final String desiredSsid)
    {
    	// Results are cached per SSID for the life of this reader, both found and not found, so a
    	// cached false never triggers a rescan.
    	Object ob = cls_SsidsExist.get(desiredSsid);
    	if(ob != null)
    		return ((Boolean)ob).booleanValue();
    	
        // The radio is powered on and given 3 seconds to come up before scanning. If the sleep is
        // interrupted, the scan still goes ahead.
        setPowerState(null, true);
        
        final String ssidString = "SSID_STR";
        try
        {
            Thread.sleep(3000);
        }catch(InterruptedException e)
        {
            log.error("Couldn't sleep when bringing up the interface.  The SSID may be missed in the scan.");
        }

        final String[] response;
        try
        {
            response = execute(new String[] {
                cls_Path, "-s", "-x"
            }, false);
        }
        catch (Exception e)
        {
            log.error("Unable to scan with the airport command!");
            // A failed scan returns false without caching, so a later call scans again.
            return false; // cannot test ssid
        }

        // The scan output is read line by line, and the SSID value is expected on the line after
        // the one holding SSID_STR. The match requires the whole element value to equal the SSID.
        for(int i = 0; i < response.length; i++)
        {
            if (response[i].contains(ssidString))
            {
                if (response[i + 1].contains(">" + desiredSsid + "<"))
                {
                	cls_SsidsExist.put(desiredSsid, Boolean.TRUE);
                    return true;
                }
            }
        }
    	cls_SsidsExist.put(desiredSsid, Boolean.FALSE);

        return false;
    }
}
