/*
 * Callback through which an XpcLink reports the id it was built with when clicked.
 */
package com.telsavan.gui.component;

public interface XpcLinkListener {
	public void linkClicked(int linkId);
}
