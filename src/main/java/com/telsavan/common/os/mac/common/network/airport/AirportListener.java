/*
 * Callback that AirportMonitor invokes with the awaited enabled state.
 */
package com.telsavan.common.os.mac.common.network.airport;

public interface AirportListener {
	public void airportStateChanged(boolean enabled);
}
