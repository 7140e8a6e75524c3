/*
 * Builds an error request titled "No Profile Available" whose message comes from a resource
 * string, with fixed English text used when that resource is missing.
 */
package com.telsavan.app.xpc.workflow.block.error;

import com.telsavan.common.dispatch.ErrorRequest;
import com.telsavan.common.util.Resources;

/**
 * Error reported when no profile is available.
 *
 */
public class NoProfileError extends ErrorRequest {

    public NoProfileError() {
        super("No Profile Available", NoProfileError.getNoConfigMessage(), false, true);
    }

    @Override
    public String toString() {
        return "[NoProfileError]";
    }

    private static final String getNoConfigMessage() {
        String reason = Resources.ResourceString.ERROR_NO_CONFIGURATION.getValue();
        // A null and a zero-length resource value both select the built-in sentence, so the
        // message passed to the parent is never empty.
        if (reason == null || reason.length() == 0) {
            reason = "A profile was not found for your machine.";
        }
        return reason;
    }

}
