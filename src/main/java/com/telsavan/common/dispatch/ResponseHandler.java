package com.telsavan.common.dispatch;

/**
 * Represents an object that can handle responses from the gui.
 */
public interface ResponseHandler {
    /**
     * Adds a response from the gui.
     * @param response the response to add
     * @return a request or null
     */
    public DispatchRequest addResponse(DispatchResponse response);

    /**
     * Processes a start-over request.
     * @param request the start-over request to process
     * @return a dispatch request representing additional actions that should be taken
     */
    public DispatchRequest processStartOver(StartOverRequest request);
    
    /**
     * Causes the handler to take action (e.g. start processing, revert, etc.) as appropriate 
     * depending on the current state.
     * @return a {@link DispatchRequest} indicating next steps, may be null
     */
    public DispatchRequest doProcess();
}
