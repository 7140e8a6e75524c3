/*
 * Dispatch response describing the choice made in a repair step: either a bare action, or a REPAIR
 * request that carries specific settings. hasSettings tells the two forms apart.
 */
package com.telsavan.app.xpc.workflow.block.selection;

import com.telsavan.assess.pojo.Setting;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.util.Util;

public class RepairSectionSelection implements DispatchResponse {

	public enum Action {
		REPAIR,
		REFRESH,
		REVERT,
		EXIT
	}
	private final Action action;
	private final Setting[] settings;
	
	public RepairSectionSelection(Action action) {
		this.action = action;
		// In the action-only form settings stay null, so hasSettings returns false and getSettings
		// returns null.
		this.settings = null;
	}
	
	public RepairSectionSelection(Setting[] settings) {
		// Supplying settings always implies REPAIR; a null or empty array still makes hasSettings
		// return false.
		this.action = Action.REPAIR;
		this.settings = settings;
	}
	
	/*
	 * Getters
	 */
	
	public Action getAction() {
		return action;
	}

	@Override
	public String toString() {
		return Util.createToString(getClass(), "action", getAction());
	}
	
	public boolean hasSettings() {
		return settings != null && settings.length > 0;
	}
	
	public Setting[] getSettings() {
		return settings;
	}
}
