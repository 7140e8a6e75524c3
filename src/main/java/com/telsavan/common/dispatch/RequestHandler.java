package com.telsavan.common.dispatch;

/**
 * Represents an object that can handle workflow requests.
 */
public interface RequestHandler {
    /**
     * Adds a workflow request to this handler's request queue.
     * 
     * @param request the request to add
     */
    public void addRequest(DispatchRequest request);
}
