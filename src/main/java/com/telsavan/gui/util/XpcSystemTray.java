package com.telsavan.gui.util;

import java.awt.Image;
import java.awt.MenuItem;
import java.awt.event.ActionListener;

/**
 * An abstract system tray.  All system tray implementations should subclass, and implement this class.
 */
public abstract class XpcSystemTray
{
	public abstract void setTooltip(String formattedMessage);

	public abstract void addMenuItem(MenuItem mi);

	public abstract void setLeftClickListener(ActionListener actionListener);

	public abstract void setImage(Image image);

	/**
	 * Returns a system tray specific to the running JRE.
	 */
	public final static XpcSystemTray getSystemTray()
	{
		if (isSystemTraySupported() == true)
		{
			try
			{
				// The implementation is loaded by name, so this class never references
				// JreSystemTray directly. Any failure to load or create it ends in
				// NonExistentSystemTray.
				return (XpcSystemTray) Class.forName(
						"com.telsavan.gui.util.JreSystemTray").newInstance();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		return new NonExistentSystemTray();
	}

	/**
	 * Returns whether or not a system tray is supported.  Specifically, returns true for J2RE 1.6+.
	 */
	public final static boolean isSystemTraySupported()
	{
		// Only versions starting "1.0" to "1.5" report false. Anything else, including "1.6",
		// "1.7" and later forms like "17", reports true.
		String version = System.getProperty("java.version");
		if (version.startsWith("1.7"))
		{
			return true;
		}
		else if (version.startsWith("1.6"))
		{
			return true;
		}
		else if (version.startsWith("1.5"))
		{
			return false;
		}
		else if (version.startsWith("1.4"))
		{
			return false;
		}
		else if (version.startsWith("1.3"))
		{
			return false;
		}
		else if (version.startsWith("1.2"))
		{
			return false;
		}
		else if (version.startsWith("1.1"))
		{
			return false;
		}
		else if (version.startsWith("1.0"))
		{
			return false;
		}

		// Just return true, optimistically.. if future versions of Java do not support it,
		//	no big deal.  It's an optional piece of the software anyway.
		return true;
	}
}
