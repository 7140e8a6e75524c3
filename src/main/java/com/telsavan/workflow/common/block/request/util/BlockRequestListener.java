/*
 * A callback interface that receives the DispatchResponse once a block request completes.
 */
package com.telsavan.workflow.common.block.request.util;

import com.telsavan.common.dispatch.DispatchResponse;

public interface BlockRequestListener {
    
    public void requestCompleted(DispatchResponse dispatchResponse);
    
}
