/*
 * Contract for LeopardSsid entries that callers refresh for an interface and uid, read or edit by
 * match string, then write with commit.
 */
package com.telsavan.common.os.mac.common.network.airport;

import com.telsavan.common.os.mac.leopard.network.airport.LeopardSsid;

import java.io.IOException;

public interface SsidManager {
	public void refresh(String logicalGuid, String uid);

	public int getSsidCount();

	public LeopardSsid getSsid(String ssidMatch);

	public void setSsid(LeopardSsid ssid);

	public void removeSsid(String ssidMatch);

	public void commit(String logicalGuid, String currentEssid)
			throws IOException;

	public boolean isKeychainPskCorrect(String ssid, String psk);
}
