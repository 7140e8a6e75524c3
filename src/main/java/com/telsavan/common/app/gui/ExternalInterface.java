/*
 * The GUI contract Controller drives: error reports, tab labels with a selected index, and tab
 * selection by label or position.
 */
package com.telsavan.common.app.gui;

import com.telsavan.common.dispatch.RequestHandler;

public interface ExternalInterface extends RequestHandler
{
	public void errorOccurred(Throwable e);
	public void setTabs(String[] arr_Tabs, int i_SelectedIndex);
	public void setSelectedTab(String s_SelectedIndex);
	public void setSelectedTab(int i_SelectedIndex);
}
