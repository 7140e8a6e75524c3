/*
 * Carries no data; the request is its type, and toString is built from the class alone.
 */
package com.telsavan.app.xpc.workflow.block.request;

import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.util.Util;

public class EnableAirportRequest implements DispatchRequest {

    @Override
    public String toString() {
        return Util.createToString(getClass());
    }

}
