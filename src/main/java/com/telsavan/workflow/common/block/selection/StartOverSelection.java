/*
 * A DispatchResponse holding the StartingPoint given at construction. The final field means
 * getStartingPoint always returns that same reference, and no toString override is declared.
 */
package com.telsavan.workflow.common.block.selection;

import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.StartingPoint;

public class StartOverSelection implements DispatchResponse {
    
    private final StartingPoint startingPoint;
    
    public StartOverSelection(StartingPoint startingPoint) {
        this.startingPoint = startingPoint;
    }
    
    public StartingPoint getStartingPoint() {
        return startingPoint;
    }
     
}
