package com.telsavan.gui.util;

import com.telsavan.common.dispatch.DispatchResponse;

/**
 * Interface definition for a form listener.
 */
public interface FormListener
{
	/**
	 * Notifies the listener of a selection.
	 */
	public boolean selectionMade(DispatchResponse selection);
}
