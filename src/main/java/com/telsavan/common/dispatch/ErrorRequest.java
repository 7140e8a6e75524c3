package com.telsavan.common.dispatch;

/**
 * Represents a request for the gui to display an error message.
 */
public class ErrorRequest extends WaitRequest implements DispatchRequest {
    /**
     * Constructor.
     * @param title the title of the error request
     * @param detailText the text of the error request
     * @param hasSkip whether the user is allowed to skip the item that caused the error
     * @param hasRetry whether the user is allowed to retry the item that caused the error
     */
    public ErrorRequest(String title, String detailText, boolean hasSkip, boolean hasRetry) {
        // Both selections are always built. A null caption means that button is absent. Left is
        // skip, right is retry, and the icon is always /error.gif.
        super(title, 
                detailText, 
                hasSkip ? "Skip" : null, 
                new SkipSelection(""),
                hasRetry ? "Retry" : null,
                new RetrySelection(),
                "/error.gif");
    }
}
