package com.telsavan.common.os.mac.common.network.airport;

public interface AuthenticationListener {
	/**
	 * Called when authentication succeeds.
	 */
	public void authenticationSuccessful();

	/**
	 * Called when authentication times out.
	 * 
	 * @param attemptCount
	 *            The current attempt count
	 */
	public void authenticationTimedout(int attemptCount);
}
