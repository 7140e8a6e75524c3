/*
 * Immutable dispatch response carrying a location name string; toString hands the class, a
 * "location" key and the name to the shared formatter.
 */
package com.telsavan.app.xpc.workflow.block.selection;

import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.util.Util;

public class LocationSelection implements DispatchResponse {

	private final String locationName;
	
	public LocationSelection(String locationName) {
		this.locationName = locationName;
	}
	
	/*
	 * Getters
	 */
	
	public String getLocationName() {
		return locationName;
	}
	
	@Override
	public String toString() {
		return Util.createToString(getClass(), "location", getLocationName());
	}
}
