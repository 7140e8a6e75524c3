/*
 * Passes AWT key releases to the form's keyPressed method; key presses and typed keys are ignored.
 */
package com.telsavan.gui.util;

import com.telsavan.gui.component.XpcForm;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class XpcKeyClickedDelegator implements KeyListener
{
	private final XpcForm xpcForm;

	public XpcKeyClickedDelegator(XpcForm xpcForm)
	{
		this.xpcForm = xpcForm;
	}

	public void keyPressed(KeyEvent e)
	{

	}

	public void keyReleased(KeyEvent e)
	{
		xpcForm.keyPressed(e);
	}

	public void keyTyped(KeyEvent e)
	{

	}

}
