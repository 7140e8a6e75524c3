/*
 * Bundles what a credential prompt needs: the current credential, network, network item, profile
 * and an optional error message. The user-name helpers read through to the network item rather
 * than keeping their own copies.
 */
package com.telsavan.app.xpc.workflow.block.request;

import com.telsavan.assess.pojo.Network;
import com.telsavan.assess.pojo.NetworkItem;
import com.telsavan.assess.pojo.Profile;
import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.util.Credential;
import com.telsavan.common.util.Util;

public class CredentialRequest implements DispatchRequest {

    private final Credential credential;
    private final Network network;
    private final NetworkItem networkItem;
    private final String errorMessage;
    private final Profile profile;

    /**
     * Delegates with a null errorMessage, so getErrorMessage returns null whenever no message was
     * supplied.
     */
    public CredentialRequest(Credential credentials, Network network, NetworkItem networkItem, Profile profile) {
        this(credentials, network, networkItem, profile, null);
    }

    public CredentialRequest(Credential credentials, Network network, NetworkItem networkItem, Profile profile, String errorMessage) {
        this.credential = credentials;
        this.network = network;
        this.networkItem = networkItem;
        this.profile = profile;
        this.errorMessage = errorMessage;

    }

    public Credential getCredential() {
        return this.credential;
    }

    public Network getNetwork() {
        return this.network;
    }

    public NetworkItem getNetworkItem() {
        return this.networkItem;
    }

    public Profile getProfile() {
        return this.profile;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    @Override
    public String toString() {
        return Util.createToString(getClass());
    }

    /**
     * This and getUserNameRegex dereference networkItem, so both throw NullPointerException when
     * the request was built with a null item.
     */
    public String getDefaultUserName() {
        return this.getNetworkItem().getDefaultUserName();
    }

    public String getUserNameRegex() {
        // Maps the item's pre-credential regex to the name used by this request.
        return this.getNetworkItem().getPreCredentialRegex();
    }

}
