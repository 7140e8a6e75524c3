/*
 * A DispatchResponse with no fields whose toString returns a fixed literal rather than calling
 * Util.createToString.
 */
package com.telsavan.workflow.common.block.selection;

import com.telsavan.common.dispatch.DispatchResponse;

public class ShutdownSelection implements DispatchResponse {

    @Override
    public String toString() {
        return "[ShutdownSelection]";
    }
    
}
