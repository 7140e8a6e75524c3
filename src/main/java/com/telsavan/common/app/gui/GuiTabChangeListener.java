/*
 * Callbacks a tab source uses to report changes to the tab list and the selection.
 */
package com.telsavan.common.app.gui;

public interface GuiTabChangeListener
{
	public void tabsChanged(GuiTab[] cls_Tabs, GuiTab cls_Selected);
	public void selectionChanged(GuiTab cls_Selected);
	public void selectionChanged(int i_Selected);
}
