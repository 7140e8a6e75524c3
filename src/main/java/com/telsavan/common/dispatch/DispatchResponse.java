package com.telsavan.common.dispatch;

/**
 * Represents a response from the client.
 */
public interface DispatchResponse {
    // This is a Marker Interface
}
