/*
 * Gathers what the connected notice shows: whether modifications were required and which ones,
 * whether revert is allowed, whether verification was skipped and the related messages, the IP
 * address, and a migration flag. All fields are set once in the constructor and only read
 * afterwards.
 */
package com.telsavan.app.xpc.workflow.block.request;

import com.telsavan.assess.util.Modifications;
import com.telsavan.common.dispatch.DispatchRequest;

/**
 * A request to notify the user that they have connected to the network.
 *
 */
public class NotifyConnectedRequest implements DispatchRequest {

    /**
     * The field name is plural and the getter getRequiredModification is singular; both refer to
     * this one flag.
     */
    private final boolean requiredModifications;
    private final Modifications modifications;
    private final boolean allowRevert;
    private final boolean verificationSkipped;
    /**
     * Held as a single String despite the plural name.
     */
    private final String skipMessages;
    private final String ipAddress;
    private final boolean migrationBehavior;

    /**
     * The booleans are spread between object arguments, so callers must match the order exactly;
     * two swapped booleans still compile.
     */
    public NotifyConnectedRequest(boolean requiredModifications, Modifications modifications, boolean allowRevert, boolean verificationSkipped, String skipMessages, String ipAddress, boolean migrationBehavior) {
        this.requiredModifications = requiredModifications;
        this.modifications = modifications;
        this.allowRevert = allowRevert;
        this.verificationSkipped = verificationSkipped;
        this.skipMessages = skipMessages;
        this.ipAddress = ipAddress;
        this.migrationBehavior = migrationBehavior;
    }

    public boolean getRequiredModification() {
        return this.requiredModifications;
    }

    public Modifications getModifications() {
        return this.modifications;
    }

    public boolean getAllowRevert() {
        return this.allowRevert;
    }

    public boolean getVerificationSkipped() {
        return this.verificationSkipped;
    }

    public String getSkipMessages() {
        return this.skipMessages;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public boolean getMigrationBehavior() {
        return this.migrationBehavior;
    }

    @Override
    public String toString() {
        return "[NotifyConnectedRequest]";
    }

}
