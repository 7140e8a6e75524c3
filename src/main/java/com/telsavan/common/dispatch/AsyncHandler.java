package com.telsavan.common.dispatch;

/**
 * Represents a handler that can accept responses (from the client) and requests (from the server).
 * Both operations are performed asynchronously.
 */
public interface AsyncHandler {
    /**
     * Implementations may return before the request is handled.
     */
    public void processAsync(DispatchRequest request);
    /**
     * In Dispatcher, responses and requests share one queue and are taken in arrival order.
     */
    public void processAsync(DispatchResponse response);
}
