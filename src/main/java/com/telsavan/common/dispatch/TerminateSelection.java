/*
 * Field-free response that the dispatcher passes, like any selection, to the response handler on a
 * worker thread.
 */
package com.telsavan.common.dispatch;

import com.telsavan.common.util.Util;

/**
 * Represents a selection to terminate.
 */
public class TerminateSelection implements DispatchResponse {
    @Override
    public String toString() {
        return Util.createToString(getClass());
    }
}
