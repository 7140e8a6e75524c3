/*
 * Holds the title and message for a logout request. Both are stored as given, and toString leaves
 * them out because it uses only the class.
 */
package com.telsavan.app.xpc.workflow.block.request;

import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.util.Util;

public class LogoutRequest implements DispatchRequest {

    private final String title;
    private final String message;

    public LogoutRequest(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return this.title;
    }

    public String getMessage() {
        return this.message;
    }

    @Override
    public String toString() {
        return Util.createToString(getClass());
    }

}
