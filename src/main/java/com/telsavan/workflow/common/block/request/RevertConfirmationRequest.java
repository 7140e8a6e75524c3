/*
 * Passes its text to ConfirmationRequest unchanged; the subclass type is what sets this request
 * apart.
 */
package com.telsavan.workflow.common.block.request;

import com.telsavan.workflow.common.block.request.util.ConfirmationRequest;

public class RevertConfirmationRequest extends ConfirmationRequest {
    
    public RevertConfirmationRequest(String text) {
        super(text);
    }
    
}
