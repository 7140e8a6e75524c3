/*
 * Describes a connection dialog: source, title, message, icon, an integer provideOptions value and
 * whether credentials may be changed. Each instance takes a sequence number from a counter shared
 * by the class, and toString prints that number.
 */
package com.telsavan.app.xpc.workflow.block.request;

import com.telsavan.common.dispatch.DispatchRequest;

public class LeopardConnectRequest implements DispatchRequest {

    private final long instanceId;
    private final String source;
    private final int provideOptions;
    private final String title;
    private final String message;
    private final String icon;
    private final boolean allowChangeCredentials;

    /**
     * Shared by all instances and starting at 1, so the first request gets id 1, the second id 2,
     * and so on.
     */
    private static long INSTANCE = 1;

    public LeopardConnectRequest(String source, String title, String message, String icon, int provideOptions, boolean allowChangeCredentials) {
        // Post-increment stores the current value and then advances it; for example, INSTANCE 3
        // gives instanceId 3 and leaves 4.
        this.instanceId = INSTANCE++;
        this.source = source;
        this.title = title;
        this.message = message;
        this.icon = icon;
        this.provideOptions = provideOptions;
        this.allowChangeCredentials = allowChangeCredentials;
    }

    public long getInstanceId() {
        return this.instanceId;
    }

    public String getSource() {
        return this.source;
    }

    public String getTitle() {
        return this.title;
    }

    public String getMessage() {
        return this.message;
    }

    public String getIcon() {
        return this.icon;
    }

    public int getProvideOptions() {
        return this.provideOptions;
    }

    public boolean getAllowChangeCredentials() {
        return this.allowChangeCredentials;
    }

    @Override
    public String toString() {
        // Icon, provideOptions and allowChangeCredentials are left out of the text.
        return "[LeopardConnectRequest instance='" + this.instanceId + "' source='" + getSource() + "' title='" + getTitle() + "' message='" + getMessage() + "']";
    }

}
