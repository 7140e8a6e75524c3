package com.telsavan.common.dispatch;

/**
 * Represents a request for the gui to terminate.
 */
public class TerminateRequest implements DispatchRequest {
    // Intentionally blank
}
