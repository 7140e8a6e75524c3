/*
 * Carries the snapshot of a completed revert; there is no toString override, so it prints in
 * Object's default form.
 */
package com.telsavan.app.xpc.workflow.block.request;

import com.telsavan.assess.pojo.Snapshot;
import com.telsavan.common.dispatch.DispatchRequest;

public class RevertCompleteRequest implements DispatchRequest {

    private final Snapshot snapshot;

    public RevertCompleteRequest(final Snapshot snapshot) {
        this.snapshot = snapshot;
    }

    public Snapshot getSnapshot() {
        return this.snapshot;
    }

}
