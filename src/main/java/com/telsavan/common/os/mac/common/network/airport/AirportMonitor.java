/*
 * Polls a wireless provider on its own thread until the interface reports an enabled, associated
 * state matching desiredState, then notifies the listener once and stops. The thread starts in the
 * constructor, stop ends it early, and isClosed reports when it has exited.
 */
package com.telsavan.common.os.mac.common.network.airport;

import com.telsavan.common.os.common.WirelessAssociation;
import com.telsavan.common.os.common.WirelessProvider;
import com.telsavan.common.util.Util;

import org.apache.log4j.Logger;

	public class AirportMonitor implements Runnable {
		private static final Logger log = Logger.getLogger(AirportMonitor.class);

		private boolean running = true;
		private final WirelessProvider wirelessProvider;
		private final String logicalGuid;
		private final boolean desiredState;
		private final AirportListener airportListener;
		private final Thread thread;
		private final int backoffRate;
		private int pollingInterval;
		private final long timeout;

		public AirportMonitor(WirelessProvider wirelessProvider,
				String logicalGuid, boolean desiredState,
				AirportListener airportListener, int pollingInterval,
				int backoffRate, long timeoutSystemTime) {
			this.wirelessProvider = wirelessProvider;
			this.logicalGuid = logicalGuid;
			this.desiredState = desiredState;
			this.airportListener = airportListener;
			this.pollingInterval = pollingInterval;
			this.backoffRate = backoffRate;
			// A positive value is a duration from now, and zero or less means no deadline; when
			// the deadline passes, the loop ends without calling the listener.
			this.timeout = timeoutSystemTime > 0 ? (System.currentTimeMillis() + timeoutSystemTime) : Long.MAX_VALUE;
			this.thread = Util.runThread(this.getClass().getSimpleName(), this);
		}

		public void stop(boolean waitForThread) {
			this.running = false;
			// The interrupt wakes the thread from its sleep; running is cleared first, so the
			// interrupted sleep is not logged.
			this.thread.interrupt();
			if ( waitForThread )
				try { this.thread.join(); } catch ( Exception e ) { }
		}
		
		public boolean isClosed() {
			return !thread.isAlive();
		}

		@Override
		public void run() {
			while (this.running && System.currentTimeMillis() < this.timeout) {
				try {
					// Errors from the provider are logged and polling continues.
					WirelessAssociation assoc = wirelessProvider
							.getCurrentAssociation(this.logicalGuid);
					if (assoc != null && assoc.isEnabled()
							&& assoc.isAssociated()) {
						log.debug("Current state is " + assoc.isEnabled() + ", waiting for " + desiredState);
						if (desiredState == assoc.isEnabled()
								&& this.running) {
							airportListener.airportStateChanged(assoc
									.isEnabled());
							this.running = false;
						}
					}
				} catch (Exception e1) {
					log.error("ERROR", e1);
				}
				if (this.running) {
					try {
						// Each wait grows by backoffRate: an interval of 500 with a rate of 250
						// sleeps 500, 750, then 1000 ms.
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
			log.debug(this.getClass().getSimpleName() + " thread is exiting.");
		}
	}
