package com.telsavan.common.os.mac.leopard.network.airport;

import com.telsavan.common.os.common.WirelessAssociation;
import com.telsavan.common.os.mac.common.network.airport.AirportReader;
import com.telsavan.common.os.mac.common.network.airport.SsidListener;
import com.telsavan.common.util.Util;

import org.apache.log4j.Logger;

public class LeopardSsidMonitor implements Runnable
{
	private static final Logger log = Logger.getLogger(LeopardSsidMonitor.class);

	// Provider of wireless information
	private final AirportReader cls_WirelessProvider;

	// The interface to watch
	private final String cls_InterfaceName;
	
	// The desired SSID this monitor is watching for.
	private final String cls_DesiredSsid;
	
	// The listener to notify when this monitor associates with the desired ssid or times out.
	private final SsidListener cls_SsidListener;
	
	// Thread this monitor is running in.
	private final Thread cls_Thread;
	
	// Current interval to wait between polls
	private int cls_PollingInterval;
	
	// Amount added to the polling interval after each poll
	private final int cls_BackoffRate;
	
	// Timestamp to timeout on
	private final long cls_TimeoutTimestamp;
	private final long cls_TimeoutInterval;
	
	// Used to determine if we should keep running
	private boolean cls_Continue;

	/**
	 * Instantiate and start polling for the required SSID on the desired interface.
	 * 
	 * @param wirelessProvider the provider of wireless information
	 * @param interfaceName the interface to monitor
	 * @param desiredSsid the desired SSID we are watching for
	 * @param ssidListener the listener to notify on association and timeout
	 * @param longestPollingInterval the initial polling interval to wait before polling again
	 * @param pollingBackoffRate how much to increase the polling interval after each poll
	 * @param timeoutInterval the amount of time to wait before timing out
	 */
	public LeopardSsidMonitor(final AirportReader wirelessProvider, 
								final String interfaceName,
								final String desiredSsid,
								final SsidListener ssidListener,
								final int longestPollingInterval,
								final int pollingBackoffRate,
								final long timeoutInterval)
	{
		this.cls_Continue = true;
		this.cls_WirelessProvider = wirelessProvider;
		this.cls_InterfaceName = interfaceName;
		this.cls_DesiredSsid = desiredSsid;
		this.cls_SsidListener = ssidListener;
		this.cls_PollingInterval = longestPollingInterval;
		this.cls_BackoffRate = pollingBackoffRate;
		this.cls_TimeoutInterval = timeoutInterval;
		// A timeoutInterval of zero or less never times out. Otherwise the deadline is fixed at
		// construction, e.g. created at t and given 30000 ms, it times out at t+30000.
		this.cls_TimeoutTimestamp = timeoutInterval > 0
									? System.currentTimeMillis() + timeoutInterval 
									: Long.MAX_VALUE;
		// The thread starts last so every field it reads is already set.
		cls_Thread = Util.runThread(getClass().getSimpleName(), this);
	}
	
	/**
	 * Stop polling.
	 * 
	 * @param wait true if this method shall not return until the thread is completely dead.
	 */
	public void stop(boolean wait)
	{
		cls_Continue = false;
		
		// Wake the thread if it is sleeping between polls.
		cls_Thread.interrupt();
		
		if(wait)
		{
			try
			{
				cls_Thread.join();
			}catch(Exception e)
			{
				// Can be ignored
			}
		}
	}
	
	/**
	 * Becomes true only after run() returns, so stop(false) may return before this is true.
	 */
	public boolean isClosed()
	{
		return cls_Thread.isAlive() == false;
	}
	
	/**
	 * Poll for the SSID until one of three conditions are reached:
	 * <ol>
	 * <li>The desired SSID is found
	 * <li>The {@link #stop(boolean)} method is called
	 * <li>The timeout period is exceeded
	 * </ol>
	 */
	public void run()
	{
		int associated = 0;
		
		while(cls_Continue && System.currentTimeMillis()<cls_TimeoutTimestamp)
		{
			// Get an association
			try
			{
				final WirelessAssociation association = cls_WirelessProvider.getCurrentAssociation(cls_InterfaceName);

				// Notify if the association equals the desired SSID AND notify has not already been called
				if(association != null 
						&& association.isEnabled()
						&& association.isAssociated())
				{
					log.debug("Current ssid is " + association.getSsid() + ", waiting for " + cls_DesiredSsid);
					// The listener is told at most once, and not at all if stop() has already
					// cleared cls_Continue.
					if(cls_DesiredSsid.equals(association.getSsid()) && associated == 0 && cls_Continue)
					{
						cls_SsidListener.associated(association.getSsid());
						associated = 1;
						
						// Must be set here before thread has died
						// for isClosed to always work.
						cls_Continue = false;
					}
				}
				
			}catch(Exception e)
			{
				// Errors while reading the association are logged and polling continues.
				log.error("ERROR", e);
			}
			
			long totalInterval = cls_TimeoutInterval == 0 ? 1 : cls_TimeoutInterval;
			
			// Report percent complete
			cls_SsidListener.associationPending(100 - (int)((cls_TimeoutTimestamp - System.currentTimeMillis()) * 100 / totalInterval));

			// Wait for a bit before polling again
			if(cls_Continue)
			{
				try
				{
					Thread.sleep(cls_PollingInterval);
				}catch(Exception e)
				{
					// An interrupt sent by stop() arrives with cls_Continue false, so it is not
					// logged.
					if(cls_Continue)
						log.debug("Thread failed to sleep.", e);
				}
	
				// Relax polling interval
				cls_PollingInterval += cls_BackoffRate;
			}
		}
		
		// Timeout
		if(cls_Continue)
		{
			log.info("Association timed out.");
			associationTimedout();
		}
		
		log.debug(getClass().getSimpleName() + " thread is exiting.");
	}
	
	/**
	 * Notify the listener of successful association with the desired ssid.
	 */
	public void associated(final String ssid)
	{
		// Calls the listener directly, outside the once-only guard in run().
		cls_SsidListener.associated(ssid);
	}
	
	/**
	 * Notify the listener of a timeout waiting for association with the desired ssid. 
	 */
	public void associationTimedout()
	{
		cls_SsidListener.associationTimedout();
	}
}
