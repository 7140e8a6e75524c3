/*
 * Feeds AbstractNicProvider the Windows interface list by copying each entry of the
 * NetworkInterfaces returned by wzccmd into an array of the same size and order.
 */
package com.telsavan.common.os.windows.network;

import com.telsavan.common.os.common.AbstractNicProvider;
import com.telsavan.common.os.windows.util.Wzccmd;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.pojo.NetworkInterfaces;

import org.apache.log4j.Logger;

public class WindowsNicProvider extends AbstractNicProvider {
	private static final Logger log = Logger.getLogger(WindowsNicProvider.class);
	
	private final Wzccmd wzccmd;
	
	public WindowsNicProvider(Wzccmd wzccmd) {
		this.wzccmd = wzccmd;
	}

	/**
	 * The wireless flag is not read, so both values give the same full list. A zero count yields
	 * an empty array.
	 */
	@Override
	protected NetworkInterface[] loadAllInterfaces(boolean wireless) throws Exception {
		log.debug("Will load all interfaces...");
		NetworkInterfaces nis = this.wzccmd.getNetworkInterfaces();
		NetworkInterface[] niList = new NetworkInterface[nis.getInterfaceCount()];
		for (int i = 0; i < niList.length; i++) { niList[i] = nis.getInterface(i); }
		return niList;
	}
}
