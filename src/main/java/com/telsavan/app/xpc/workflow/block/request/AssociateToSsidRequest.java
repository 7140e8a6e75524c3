/*
 * Immutable carrier of what a handler needs to join a wireless network: interface GUID, profile
 * name, target SSID, authentication flag, network item, and a second SSID value. Every value is
 * stored exactly as given and read back through getters.
 */
package com.telsavan.app.xpc.workflow.block.request;

import com.telsavan.assess.pojo.NetworkItem;
import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.util.Util;

/**
 * Request associating to an SSID.
 *
 */
public class AssociateToSsidRequest implements DispatchRequest {

    private final String interfaceGuid;
    private final String profileName;
    private final String ssid;
    private final boolean requiresAuthentication;
    private final NetworkItem networkItem;
    private final String originalSsid;

    /**
     * No argument is checked, so a null passes straight through to the matching getter.
     */
    public AssociateToSsidRequest(final String interfaceGuid, final String profileName, final String ssid, final boolean requiresAuthentication, final NetworkItem networkItem, final String originalSsid) {
        this.interfaceGuid = interfaceGuid;
        this.profileName = profileName;
        this.ssid = ssid;
        this.requiresAuthentication = requiresAuthentication;
        this.networkItem = networkItem;
        this.originalSsid = originalSsid;
    }

    public String getInterfaceGuid() {
        return this.interfaceGuid;
    }

    public String getProfileName() {
        return this.profileName;
    }

    public String getSsid() {
        return this.ssid;
    }

    @Override
    public String toString() {
        // Util.createToString receives only the class, so requests with different field values
        // print the same text.
        return Util.createToString(getClass());
    }

    public boolean getRequiresAuthentication() {
        return this.requiresAuthentication;
    }

    public NetworkItem getNetworkItem() {
        return this.networkItem;
    }

    public String getOriginalSsid() {
        return this.originalSsid;
    }

}
