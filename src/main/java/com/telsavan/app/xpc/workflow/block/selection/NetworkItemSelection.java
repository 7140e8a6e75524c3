/*
 * Names a network item by passing the given name straight to the NameSelection superclass, adding
 * no state of its own.
 */
package com.telsavan.app.xpc.workflow.block.selection;

import com.telsavan.workflow.common.block.selection.util.NameSelection;

public class NetworkItemSelection extends NameSelection {

	/*
	 * Constructors
	 */

	public NetworkItemSelection(String name) {
		super(name);
	}
}
