/*
 * Immutable dispatch response wrapping one Setting supplied at construction and returned as is by
 * its getter; toString passes only the class to the shared formatter.
 */
package com.telsavan.app.xpc.workflow.block.selection;

import com.telsavan.assess.pojo.Setting;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.util.Util;

public class InstallNoticeSelection implements DispatchResponse {

	private final Setting setting;
	
	public InstallNoticeSelection(Setting setting) {
		this.setting = setting;
	}
	
	/*
	 * Getters
	 */
	
	public Setting getSetting() {
		return setting;
	}
	
	@Override
	public String toString() {
		return Util.createToString(getClass());
	}
}
