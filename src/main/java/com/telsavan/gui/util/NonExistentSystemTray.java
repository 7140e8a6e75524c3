/*
 * Overrides four tray operations with empty bodies, so it can stand in for an XpcSystemTray and
 * each of these calls has no effect.
 */
package com.telsavan.gui.util;

import java.awt.Image;
import java.awt.MenuItem;
import java.awt.event.ActionListener;

/**
 * A system tray that does nothing.
 */
public class NonExistentSystemTray extends XpcSystemTray
{
	@Override
	public void setTooltip(String tooltip)
	{
	}

	@Override
	public void addMenuItem(MenuItem item)
	{
	}

	@Override
	public void setLeftClickListener(ActionListener listener)
	{
	}

	@Override
	public void setImage(Image image)
	{
	}
}
