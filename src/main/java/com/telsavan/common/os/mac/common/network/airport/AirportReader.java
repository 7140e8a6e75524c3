/*
 * Wireless provider contract that adds dot1x connection through a LeopardEapProfile and EAP
 * password, PSK connection, and abandoning, completing or closing System Preferences around an
 * association.
 */
package com.telsavan.common.os.mac.common.network.airport;

import com.telsavan.common.os.common.WirelessProvider;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardEapProfile;

import java.io.IOException;

public interface AirportReader extends WirelessProvider {
	public void connectToDot1xSsid(String logicalGuid,
			LeopardEapProfile eapProfile, String eapPassword,
			boolean expectFailure);

	public void connectToDot1xSsid(String logicalGuid,
			LeopardEapProfile eapProfile, String eapPassword);

	public void connectToPskSsid(String logicalGuid, String ssid, String psk);

	public void abandon() throws IOException;

	public void associationComplete() throws Exception;

	public void closeSystemPreferences() throws Exception;
}
