/*
 * A static helper that passes the DispatchRequest straight to the AsyncHandler's processAsync and
 * adds no behavior of its own.
 */
package com.telsavan.workflow.common.block;

import com.telsavan.common.dispatch.AsyncHandler;
import com.telsavan.common.dispatch.DispatchRequest;

public class BlockUtil {

    public static void sendAsync(AsyncHandler asyncHandler, DispatchRequest dispatchRequest) {
        asyncHandler.processAsync(dispatchRequest);
    }
    
}
