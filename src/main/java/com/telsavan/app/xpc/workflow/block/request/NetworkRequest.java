/*
 * Identifies a network by name alone; the name is stored unchecked, and toString prints a fixed
 * tag without it.
 */
package com.telsavan.app.xpc.workflow.block.request;

import com.telsavan.common.dispatch.DispatchRequest;

public class NetworkRequest implements DispatchRequest {

    private final String networkName;

    public NetworkRequest(String networkName) {
        this.networkName = networkName;
    }

    public String getNetworkName() {
        return this.networkName;
    }

    @Override
    public String toString() {
        return "[NetworkRequest]";
    }
}
