/*
 * Callbacks reporting the outcome or progress of awaiting an association.
 */
package com.telsavan.common.os.mac.common.network.airport;

public interface SsidListener {
	public void associationTimedout();

	public void associated(String ssid);

	public void associationPending(int secondsRemaining);
}
