package com.telsavan.common.app.gui;

import com.telsavan.common.util.Resources;

/**
 * A GUI tab, identified by the resource string that labels it.
 */
public class GuiTab
{
	private Resources.ResourceString
		cls_ResourceString;

	public GuiTab(Resources.ResourceString cls_ResourceString)
	{
		this.cls_ResourceString = cls_ResourceString;
	}

	public Resources.ResourceString getResourceString() { return(cls_ResourceString); }

	/**
	 * equals is not overridden, so Controller matches the selected tab by reference.
	 */
	public String toString()
	{
		String
			s_Value = "";

		s_Value += "[GuiTab id=" + getResourceString() + "]";
		return(s_Value);
	}
}
