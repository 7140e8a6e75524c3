/*
 * Reports a keychain failure for a setting, exposing only the exception's error code and not the
 * exception itself.
 */
package com.telsavan.app.xpc.workflow.block.request;

import com.telsavan.assess.pojo.Setting;
import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.os.mac.common.util.KeychainException;

public class KeychainRequest implements DispatchRequest {

    private final Setting setting;
    private final KeychainException keychainException;

    public KeychainRequest(KeychainException exception, Setting setting) {
        this.keychainException = exception;
        this.setting = setting;
    }

    /**
     * Reads the code on every call; a request built with a null exception throws
     * NullPointerException here.
     */
    public int getErrorCode() {
        return this.keychainException.getErrorCode();
    }

    public Setting getSetting() {
        return this.setting;
    }
}
