package com.telsavan.gui.form;

import com.telsavan.common.dispatch.DispatchRequest;

/**
 * A form that can refresh its shown content from a later request.
 */
public interface UpdatableForm
{
	/**
	 * Called when an update has occurred.  If the form handles this update, it returns true.  Otherwise it returns false.
	 */
	public boolean update(DispatchRequest req);
}
