/*
 * Polls a wireless provider on its own thread until the interface is enabled, associated and on
 * desiredSsid, then calls associated once and stops. If the deadline ends the loop first,
 * associationTimedout is called instead; stopping early suppresses that call.
 */
package com.telsavan.common.os.mac.common.network.airport;

import com.telsavan.common.os.common.WirelessAssociation;
import com.telsavan.common.os.common.WirelessProvider;
import com.telsavan.common.util.Util;

import org.apache.log4j.Logger;

public class SsidMonitor implements Runnable {
	private static final Logger log = Logger.getLogger(SsidMonitor.class);

	private final WirelessProvider wirelessProvider;
	private boolean running = true;
	private final String logicalGuid;
	private final String desiredSsid;
	private final SsidListener ssidListener;
	private final Thread thread;
	private final int backoffRate;
	private int pollingInterval;
	private final long timeout;

	public SsidMonitor(WirelessProvider wirelessProvider, String logicalGuid,
			String desiredSsid, SsidListener ssidListener,
			int pollingInterval, int backoffRate, long timeoutSystemTime) {
		this.wirelessProvider = wirelessProvider;
		this.logicalGuid = logicalGuid;
		this.desiredSsid = desiredSsid;
		this.ssidListener = ssidListener;
		this.pollingInterval = pollingInterval;
		this.backoffRate = backoffRate;
		// A positive timeout is a duration from now; zero or less polls until stopped.
		this.timeout = timeoutSystemTime > 0 ? (System.currentTimeMillis() + timeoutSystemTime) : Long.MAX_VALUE;
		this.thread = Util.runThread(this.getClass().getSimpleName(), this);
	}

	/**
	 * Unlike AirportMonitor's stop, this does not wait for the thread to exit; isClosed tells when
	 * it has.
	 */
	public void stop() {
		this.running = false;
		this.thread.interrupt();
	}
	
	public boolean isClosed() {
		return !thread.isAlive();
	}

	@Override
	public void run() {
		boolean associated = false;
		while (this.running && System.currentTimeMillis() < this.timeout) {
			try {
				WirelessAssociation assoc = wirelessProvider
						.getCurrentAssociation(this.logicalGuid);
				if (assoc != null && assoc.isEnabled()
						&& assoc.isAssociated()) {
					log.debug("Current ssid is " + assoc.getSsid() + ", waiting for " + this.desiredSsid);
					// desiredSsid must be non-null; a null value throws here, which is logged on
					// every poll and never matches.
					if (this.desiredSsid.equals(assoc.getSsid())
							&& !associated && this.running) {
						ssidListener.associated(assoc.getSsid());
						associated = true;
						this.running = false;
					}
				}
			} catch (Exception e1) {
				log.error("ERROR", e1);
			}
			if (this.running) {
				try {
					// Sleeps grow linearly by backoffRate, for example 1000, 1500, 2000 ms with a
					// rate of 500.
					Thread.sleep(this.pollingInterval);
				} catch (Exception e) {
					if (this.running) {
						log.debug("Thread failed to sleep.", e);
					}
				}
				// Linear increase
				this.pollingInterval += this.backoffRate;
			}
		}
		// running is still true only when the deadline ended the loop, not a match or stop.
		if (!associated && this.running) {
			ssidListener.associationTimedout();
		}
		log.debug(this.getClass().getSimpleName() + " thread is exiting.");
	}
}
