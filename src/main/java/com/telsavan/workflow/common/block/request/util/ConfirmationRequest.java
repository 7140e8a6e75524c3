/*
 * An abstract base for confirmation requests that holds one text string. The string is fixed at
 * construction and read through getText, and no setter exists.
 */
package com.telsavan.workflow.common.block.request.util;

import com.telsavan.common.dispatch.DispatchRequest;

public abstract class ConfirmationRequest implements DispatchRequest {
    
    private final String text;
    
    public ConfirmationRequest(String text) {
        this.text = text;
    }
    
    public String getText() {
        return text;
    }

}
