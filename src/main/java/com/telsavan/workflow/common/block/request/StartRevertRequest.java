package com.telsavan.workflow.common.block.request;

import com.telsavan.common.dispatch.DispatchRequest;

/**
 * No fields, so instances differ only by identity; handlers can tell it apart only by its class.
 */
public class StartRevertRequest implements DispatchRequest {
    // Marker request, an instance is enough
}
