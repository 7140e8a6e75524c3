/*
 * Rows a list can hold: each accepts an action listener and reports or changes its selection.
 */
package com.telsavan.gui.component;

import java.awt.event.ActionListener;

public interface XpcListItem {
	public void addListener(ActionListener listener);
	public void setSelected( boolean newValue );
	public boolean isSelected();
}
