/*
 * Pairs a network with the name of one of its items; toString prints a fixed tag and neither
 * value.
 */
package com.telsavan.app.xpc.workflow.block.request;

import com.telsavan.assess.pojo.Network;
import com.telsavan.common.dispatch.DispatchRequest;

public class NetworkItemRequest implements DispatchRequest {

    private final Network network;
    /**
     * Only the name is held, not an item object, so whoever handles the request must resolve it
     * within the network.
     */
    private final String networkItemName;

    public NetworkItemRequest(Network network, String networkItemName) {
        this.network = network;
        this.networkItemName = networkItemName;
    }

    public Network getNetwork() {
        return this.network;
    }

    public String getNetworkItemName() {
        return this.networkItemName;
    }

    @Override
    public String toString() {
        return "[NetworkItemRequest]";
    }
}
