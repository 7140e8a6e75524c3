package com.telsavan.common.dispatch;

/**
 * Represents a selection to step backward.
 */
public class StepBackwardSelection implements DispatchResponse {
    @Override
    public String toString() {
        // Fixed text, since this selection carries no state.
        return "[StepBackwardSelection]";
    }
}
