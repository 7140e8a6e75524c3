package com.telsavan.gui.util;

import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Helpers that build menus and menu items in the shared menu font.
 */
public class MenuUtil
{
	/**
	 * Creates a menu and adds it to the target if it is a menu bar or a menu.
	 */
	public static JMenu createMenu(Object target, String caption)
	{
		JMenu menu = new JMenu(caption);
		// With a null background, the menu uses its parent's background.
		menu.setBackground(null);
		menu.setFont(GuiConstants.MENU_FONT);
		
		// Any other target, including null, gets a menu that is created but not attached anywhere.
		if (target instanceof JMenuBar)
		{
			((JMenuBar)target).add(menu);
		}
		else if (target instanceof JMenu)
		{
			((JMenu)target).add(menu);
		}
		return menu;
	}
	
	/**
	 * Creates a menu with the given mnemonic and adds it to the target.
	 */
	public static JMenu createMenu(Object target, String caption, int keyEvent)
	{
		JMenu menu = createMenu(target, caption);		
		menu.setMnemonic(keyEvent);		
		return menu;
	}
	
	/**
	 * Creates a menu item and adds it to the specified menu.
	 */
	public static JMenuItem createMenuItem(JMenu menu, String caption, String actionCommand, ActionListener listener)
	{
		JMenuItem item = new JMenuItem(caption);
		item.setBackground(null);
		item.setFont(GuiConstants.MENU_FONT);
		
		item.setActionCommand(actionCommand);
		item.addActionListener(listener);
		// The menu must be non-null. The item is appended after any existing items.
		menu.add(item);
		return item;
	}
}
