/*
 * Immutable dispatch response holding one NetworkInterface given at construction; toString returns
 * a fixed tag that does not include the interface or any of its fields.
 */
package com.telsavan.app.xpc.workflow.block.selection;

import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.pojo.NetworkInterface;

public class InterfaceSelection implements DispatchResponse {

	private final NetworkInterface networkInterface;
	
	public InterfaceSelection(NetworkInterface networkInterface) {
		this.networkInterface = networkInterface;
	}

	/*
	 * Getters
	 */
	
	public NetworkInterface getNetworkInterface() {
		return networkInterface;
	}

	@Override
	public String toString() {
		return "[NetworkInterfaceSelection]";
	}
}
