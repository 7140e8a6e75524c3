/*
 * A DispatchResponse with no fields; its toString hands the runtime class to Util.createToString.
 */
package com.telsavan.workflow.common.block.selection;

import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.util.Util;

public class ContinueSelection implements DispatchResponse {

    @Override
    public String toString() {
        return Util.createToString(this.getClass());
    }
    
}
