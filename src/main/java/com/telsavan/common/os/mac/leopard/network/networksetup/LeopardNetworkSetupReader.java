/*
 * Builds a network-setup reader that runs fixed system tool paths, handing the networksetup and
 * scutil locations plus the given command handler to the shared base reader.
 */
package com.telsavan.common.os.mac.leopard.network.networksetup;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.os.mac.common.network.networksetup.NetworkSetupReader;

public class LeopardNetworkSetupReader extends NetworkSetupReader {
	
	private static final String LEOPARD_PATH = "/usr/sbin/networksetup";
	private static final String LEOPARD_SCUTIL_PATH = "/usr/sbin/scutil";
	
	public LeopardNetworkSetupReader(CommandHandler cls_CommandHandler) {
		super(LEOPARD_PATH, LEOPARD_SCUTIL_PATH, cls_CommandHandler);
	}
}
