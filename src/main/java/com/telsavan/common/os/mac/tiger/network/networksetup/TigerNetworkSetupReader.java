/*
 * Points the shared networksetup reader at the networksetup-panther tool inside the remote
 * management agent bundle, handing that path and the command handler to NetworkSetupReader.
 */
package com.telsavan.common.os.mac.tiger.network.networksetup;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.os.mac.common.network.networksetup.NetworkSetupReader;

public class TigerNetworkSetupReader extends NetworkSetupReader {
	private static final String TIGER_PATH = 
		"/System/Library/CoreServices/RemoteManagement/ARDAgent.app/Contents/Support/networksetup-panther";
	
	public TigerNetworkSetupReader(CommandHandler commandHandler) {
		super (TIGER_PATH, "", commandHandler);
	}
}
