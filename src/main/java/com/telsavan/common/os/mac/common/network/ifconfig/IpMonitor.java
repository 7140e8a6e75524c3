/*
 * Polls one network interface on its own thread until stopped or timed out, reporting through an
 * IpListener when it has a valid address in one of the desired subnets. Each pass refreshes the
 * NicProvider, looks the interface up again by logical GUID, then sleeps for an interval that
 * grows by the backoff every pass. In stop-after mode the first matching address ends the loop; in
 * listen mode only address changes are reported and losing it fires ipRemoved.
 */
package com.telsavan.common.os.mac.common.network.ifconfig;

import com.telsavan.common.os.common.NicProvider;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.util.Util;

import org.apache.log4j.Logger;

public class IpMonitor implements Runnable
{
    private static final Logger log = Logger.getLogger(IpMonitor.class);
    
    /**
     * Readable values for the listenUntilStopped constructor argument.
     */
    public static final boolean STOP_AFTER_IP_RECEIVED = false;
    public static final boolean CONTINUE_TO_RUN = true;
    
    /**
     * Shared by all monitors and bumped per construction, so log ids read like (1) - name, (2) -
     * name.
     */
    private static long COUNTER = 1;

    private boolean cls_Continue = true;
    
    private final NicProvider cls_NicProvider;
    private final NetworkInterface cls_Nic;
    private final String[] cls_DesiredSubnets;
    private final IpListener cls_IpListener;
    private final int cls_BackoffInterval;
    private final Thread cls_Thread;
    private int cls_PollingInterval;
    private final long cls_StopTime;
    private final String cls_Id;
    
    private final boolean cls_ListenUntilStopped;
    
    private String cls_LastIp = "";
    
    public IpMonitor(final String id, final NicProvider nicProvider,
                     final NetworkInterface nic, final String[] desiredSubnets, final IpListener ipListener, 
                     final int initialPollingInterval, final int backoffInterval,
                     final long timeoutInterval, final boolean listenUntilStopped)
    {
        cls_Id = "(" + COUNTER++ + ") - " + id;
        log.info("Starting " + getClass().getSimpleName() + cls_Id);
        
        cls_NicProvider = nicProvider;
        cls_Nic = nic;

        cls_DesiredSubnets = desiredSubnets;
        
        cls_IpListener = ipListener;
        cls_PollingInterval = initialPollingInterval;
        cls_BackoffInterval = backoffInterval;
        
        // A timeout of zero or less means no timeout at all.
        cls_StopTime = (timeoutInterval > 0 ? System.currentTimeMillis() + timeoutInterval : Long.MAX_VALUE);
        cls_ListenUntilStopped = listenUntilStopped;
        
        // stop and isClosed act on the Thread returned here.
        cls_Thread = Util.runThread(getClass().getSimpleName(), this);
    }
    
    public void stop()
    {
        log.info(toString() + " - Stop requested.");
        cls_Continue = false;
        // The interrupt cuts short a sleep in run, so the loop sees the cleared flag without
        // waiting out the polling interval.
        cls_Thread.interrupt();
    }
    
    public boolean isClosed()
    {
        return !cls_Thread.isAlive();
    }
    
    public void run()
    {
        while (cls_Continue)
        {
            if        (System.currentTimeMillis() >= cls_StopTime)
            {
                if (cls_Continue) cls_IpListener.timeoutOccurred();
                cls_Continue = false;
            }
            else
            {
                try
                {
                    cls_NicProvider.refresh();
                    NetworkInterface nic = cls_NicProvider.getInterface(cls_Nic.getLogicalGuid());
                    
                    if (nic != null && NetworkInterface.isValidIpAddress(nic.getIpAddress()))
                    {
                        log.debug(toString() + " - Current IP is " + nic.getIpAddress() + ".");

                        // A valid address outside the desired subnets is neither reported nor
                        // treated as removed, and cls_LastIp keeps its value.
                        if (NetworkInterface.isIpAddressInSubnets(nic.getIpAddress(), cls_DesiredSubnets))
                        {
                            // In stop-after mode any matching address is reported; in listen mode
                            // only one that differs from the last reported address.
                            if (!cls_ListenUntilStopped || !cls_LastIp.equals(nic.getIpAddress()))
                            {
                                // Rechecked so no callback fires after stop has cleared the flag.
                                if (cls_Continue)
                                {
                                    cls_IpListener.ipReceived(nic.getIpAddress());
                                    cls_Continue = cls_ListenUntilStopped;
                                    cls_LastIp = nic.getIpAddress();
                                }
                            }
                        }
                    }
                    else
                    {
                        // cls_LastIp is cleared here, so ipRemoved fires once per removal and a
                        // returning address is reported again.
                        if (cls_LastIp.length() > 0 && cls_Continue)
                        {
                            cls_IpListener.ipRemoved();
                            cls_LastIp = "";
                        }
                    }
                }
                catch (Exception e)
                {
                    // Errors in one pass are logged and polling continues with the next pass.
                    log.error("Error in " + toString(), e);
                }

            }

            if (cls_Continue)
            {
                try
                {
                    // The interval grows before each sleep: starting at 500 with backoff 250,
                    // sleeps last 750, 1000, 1250 ms and so on.
                    cls_PollingInterval += cls_BackoffInterval;
                    Thread.sleep(cls_PollingInterval);
                }
                catch (Exception e1)
                {
                    // An interrupt from stop lands here; it is only logged if the monitor was not
                    // stopped.
                    if (cls_Continue) log.debug(toString() + " - Thread failed to sleep.", e1);
                }
            }
        }
        
        log.debug(toString() + " is exiting.");
    }
    
    @Override
    public String toString()
    {
        return "[" + this.getClass().getSimpleName() + cls_Id + "]";
    }
}
