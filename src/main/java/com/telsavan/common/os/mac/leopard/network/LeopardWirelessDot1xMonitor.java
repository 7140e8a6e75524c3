/*
 * Tracks one interface as it associates with an SSID and then authenticates over 802.1X, passing
 * each event on to listeners that may be null. The constructor builds a LeopardSsidMonitor that
 * reports back to this object. When association is reported, associated builds a
 * LeopardAuthenticationMonitor, which also reports back here. stop halts whichever monitors exist.
 */
package com.telsavan.common.os.mac.leopard.network;

import com.telsavan.common.os.mac.common.network.airport.AirportReader;
import com.telsavan.common.os.mac.common.network.airport.AuthenticationListener;
import com.telsavan.common.os.mac.common.network.airport.SsidListener;
import com.telsavan.common.os.mac.leopard.eapol.MacEapCmd;
import com.telsavan.common.os.mac.leopard.network.airport.LeopardSsidMonitor;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardAuthenticationMonitor;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardEap;

public class LeopardWirelessDot1xMonitor implements SsidListener, AuthenticationListener {

    /**
     * The polling interval and backoff rate are passed to both monitors; the timeouts are in
     * milliseconds, 35000 for authentication and 20000 for association.
     */
    private static final int POLLING_INTERVAL = 200;
    private static final int BACKOFF_RATE = 10;
    private static final long AUTHENTICATION_TIMEOUT = 1000 * 35;
    private static final long ASSOCIATION_TIMEOUT = 1000 * 20;

    private final LeopardSsidMonitor ssidMonitor;
    /**
     * Not final because it stays null until associated runs, and each call to associated replaces
     * it.
     */
    private LeopardAuthenticationMonitor authenticationMonitor;
    private final LeopardEap eapConfig;
    private final String userPassword;
    
    private final MacEapCmd macEapCmd;
    private final String interfaceName;
    
    private final SsidListener ssidListener;
    private final AuthenticationListener authenticationListener;

    private final boolean retryIfNecessary;
    private final int retryCount;
    
	public LeopardWirelessDot1xMonitor(
			AirportReader airportReader, String interfaceName, String ssidFilter, 
			SsidListener ssidListener, AuthenticationListener authenticationListener, 
			LeopardEap eapConfig, String userPassword, MacEapCmd macEapCmd, 
			boolean retryIfNecessary, int retryCount) {
    	 
		this.interfaceName = interfaceName;
		this.eapConfig = eapConfig;
		this.userPassword = userPassword;
		this.macEapCmd = macEapCmd;
		this.ssidListener = ssidListener;
		this.authenticationListener = authenticationListener;
		this.retryIfNecessary = retryIfNecessary;
		this.retryCount = retryCount;

		ssidMonitor = new LeopardSsidMonitor(airportReader, interfaceName, ssidFilter, this, POLLING_INTERVAL, BACKOFF_RATE, ASSOCIATION_TIMEOUT);
	}

    public void stop(boolean causedByException) {
    	if (ssidMonitor != null) ssidMonitor.stop(causedByException);
    	// The null check matters when stop is called before any association has been reported.
    	if (authenticationMonitor != null) authenticationMonitor.stop(causedByException);
    }
	
	public void associated(String ssid) {
		if (ssidListener != null) ssidListener.associated(ssid);
		// The outer listener hears about the association before authentication monitoring begins.
		authenticationMonitor = new LeopardAuthenticationMonitor("C", interfaceName, POLLING_INTERVAL, BACKOFF_RATE, AUTHENTICATION_TIMEOUT, this, eapConfig, userPassword, macEapCmd, retryIfNecessary, retryCount);
	}
	
	public void associationTimedout() {
		if (ssidListener != null) ssidListener.associationTimedout();
	}
	
	public void associationPending(int backoff) {
		if (ssidListener != null) ssidListener.associationPending(backoff);
	}
	
	
	public void authenticationSuccessful() {
		if (authenticationListener != null) authenticationListener.authenticationSuccessful();
	}
	
	public void authenticationTimedout(int backoff) {
		if (authenticationListener != null) authenticationListener.authenticationTimedout(backoff);
	}
}
