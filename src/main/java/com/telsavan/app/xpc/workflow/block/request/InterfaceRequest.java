/*
 * Passes the preferred wireless and wired interfaces together with the full set of supported
 * interfaces to whichever handler receives the request. Every value, including null, is stored
 * unchecked.
 */
package com.telsavan.app.xpc.workflow.block.request;

import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.pojo.NetworkInterfaces;

public class InterfaceRequest implements DispatchRequest {

    private final NetworkInterface preferredWireless;
    private final NetworkInterface preferredWired;
    private final NetworkInterfaces allSupportedInterfaces;

    public InterfaceRequest(NetworkInterface preferredWireless, NetworkInterface preferredWired, NetworkInterfaces allSupportedInterfaces) {
        this.preferredWireless = preferredWireless;
        this.preferredWired = preferredWired;
        this.allSupportedInterfaces = allSupportedInterfaces;
    }

    public NetworkInterface getPreferredWireless() {
        return this.preferredWireless;
    }

    public NetworkInterface getPreferredWired() {
        return this.preferredWired;
    }

    public NetworkInterfaces getAllSupportedInterfaces() {
        return this.allSupportedInterfaces;
    }

    @Override
    public String toString() {
        // Prints the tag "NetworkInterfaceRequest", not the class name, so log searches must use
        // that tag.
        return "[NetworkInterfaceRequest]";
    }

}
