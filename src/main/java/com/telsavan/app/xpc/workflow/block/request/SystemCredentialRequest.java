/*
 * Asks for system credentials in one of two modes, admin or standard user, and can also carry an
 * admin user name and password. The boolean helpers compare the stored mode against each constant.
 */
package com.telsavan.app.xpc.workflow.block.request;

import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.util.Util;

/**
 * Request for system access credentials.
 *
 */
public class SystemCredentialRequest implements DispatchRequest {

    private final CredentialBehavior behavior;
    private final String adminUserName;
    private final String adminPassword;

    public enum CredentialBehavior {

        AS_ADMIN,
        AS_STANDARD_USER;
    }

    /**
     * Fills both admin values with empty strings rather than null, so callers can read them
     * without a null check.
     */
    public SystemCredentialRequest(CredentialBehavior behavior) {
        this(behavior, "", "");
    }

    public SystemCredentialRequest(CredentialBehavior behavior, final String adminUserName, final String adminPassword) {
        this.behavior = behavior;
        this.adminUserName = adminUserName;
        this.adminPassword = adminPassword;
    }

    public CredentialBehavior getBehavior() {
        return this.behavior;
    }

    public String getAdminUserName() {
        return this.adminUserName;
    }

    public String getAdminPassword() {
        return this.adminPassword;
    }

    @Override
    public String toString() {
        return Util.createToString(getClass());
    }

    public boolean getRunAsAdmin() {
        // Calling equals on the constant returns false instead of throwing when behavior is null;
        // in that case both helpers return false.
        return CredentialBehavior.AS_ADMIN.equals(this.getBehavior());
    }

    public boolean getRunAsStandardUser() {
        return CredentialBehavior.AS_STANDARD_USER.equals(this.getBehavior());
    }

}
