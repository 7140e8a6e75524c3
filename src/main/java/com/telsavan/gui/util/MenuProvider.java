package com.telsavan.gui.util;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JMenuBar;

/**
 * Defines an interface for standard menu behavior.
 */
public interface MenuProvider 
{
	/**
	 * Creates the menu on the given menu bar.
	 */
	public void createMenu(JMenuBar menubar, ActionListener listener);
	
	/**
	 * Called when a menu selection has taken place.  The source is the menu item that had been selected.
	 * @param source the selected menu item
	 */
	public void menuSelected(Component source, String structureId);
}
