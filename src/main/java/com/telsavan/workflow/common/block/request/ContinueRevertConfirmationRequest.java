/*
 * Adds no fields or behavior to ConfirmationRequest; its class alone marks which confirmation is
 * being asked.
 */
package com.telsavan.workflow.common.block.request;

import com.telsavan.workflow.common.block.request.util.ConfirmationRequest;

public class ContinueRevertConfirmationRequest extends ConfirmationRequest {
    
    public ContinueRevertConfirmationRequest(String text) {
        super(text);
    }
    
}
