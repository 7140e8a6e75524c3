/*
 * Immutable dispatch response carrying one int revert option; toString returns a fixed tag and
 * does not include the option value.
 */
package com.telsavan.app.xpc.workflow.block.selection;

import com.telsavan.common.dispatch.DispatchResponse;

public class ConnectedSelection implements DispatchResponse {

	private final int revertOption;
	
	public ConnectedSelection(int revertOption) {
		this.revertOption = revertOption;
	}
	
	/*
	 * Getters
	 */
	
	public int getRevertOption() {
		return revertOption;
	}
	
	@Override
	public String toString() {
		return "[ConnectedSelection]";
	}
}
