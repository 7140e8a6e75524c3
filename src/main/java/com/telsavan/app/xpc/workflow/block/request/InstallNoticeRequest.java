/*
 * Bundles a setting with its network and network item, plus a flag that tells install from
 * uninstall. The user-name helpers read through to the network item, the same way
 * CredentialRequest does.
 */
package com.telsavan.app.xpc.workflow.block.request;

import com.telsavan.assess.pojo.Network;
import com.telsavan.assess.pojo.NetworkItem;
import com.telsavan.assess.pojo.Setting;
import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.util.Util;

public class InstallNoticeRequest implements DispatchRequest {

    private final Network network;
    private final NetworkItem networkItem;
    private final Setting setting;
    /**
     * One class serves both directions, so handlers branch on isUninstall rather than on the
     * request type.
     */
    private final boolean isUninstall;

    public InstallNoticeRequest(Setting setting, Network network, NetworkItem networkItem, boolean isUninstall) {
        this.setting = setting;
        this.network = network;
        this.networkItem = networkItem;
        this.isUninstall = isUninstall;
    }

    public Setting getSetting() {
        return this.setting;
    }

    public Network getNetwork() {
        return this.network;
    }

    public NetworkItem getNetworkItem() {
        return this.networkItem;
    }

    public boolean isUninstall() {
        return this.isUninstall;
    }

    @Override
    public String toString() {
        return Util.createToString(getClass());
    }

    /**
     * Throws NullPointerException when networkItem is null, as does getUserNameRegex.
     */
    public String getDefaultUserName() {
        return this.getNetworkItem().getDefaultUserName();
    }

    public String getUserNameRegex() {
        return this.getNetworkItem().getPreCredentialRegex();
    }

}
