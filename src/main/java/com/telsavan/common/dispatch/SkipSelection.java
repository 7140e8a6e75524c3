package com.telsavan.common.dispatch;

import com.telsavan.common.util.Util;

/**
 * Represents a selection of skip.
 */
public class SkipSelection implements DispatchResponse {
    private final String message;

    /**
     * Main constructor.
     * @param message the message of this skip selection
     */
    public SkipSelection(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // The message is left out of the string form; read it with getMessage.
        return Util.createToString(getClass());
    }

    public String getMessage() {
        return this.message;
    }
}
