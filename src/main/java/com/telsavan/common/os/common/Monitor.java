package com.telsavan.common.os.common;

/**
 * Super interface for all monitors to share some common functionality
 * including to define the monitor as stoppable.
 */
public interface Monitor {

    /**
     * Stops the monitor.
     */
    public void stop();
}
