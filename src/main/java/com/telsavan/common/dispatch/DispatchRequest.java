package com.telsavan.common.dispatch;

/**
 * Represents a request to the gui.
 */
public interface DispatchRequest {
    // Empty Marker Interface
}
