/*
 * Error request for an unsupported network interface that carries the caller's reason, or a
 * default sentence when that reason is null or empty.
 */
package com.telsavan.app.xpc.workflow.block.error;

import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.dispatch.ErrorRequest;

public class NoSupportedInterfaceError extends ErrorRequest implements DispatchRequest {

    public NoSupportedInterfaceError(String reason) {
        super("No Supported Network Interface", (reason != null && reason.length() > 0) ? reason : "Your interface is not supported.", false, false);

    }

    @Override
    public String toString() {
        return "[NoSupportedInterfaceError]";
    }

}
