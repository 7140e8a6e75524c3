/*
 * Callback with a single no-argument shutdown method.
 */
package com.telsavan.common.util;

public interface GuiShutdownListener {
    public void shutdown();
}
