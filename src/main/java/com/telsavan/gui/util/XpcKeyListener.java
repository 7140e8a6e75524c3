/*
 * Callback for a key release, given the AWT key event.
 */
package com.telsavan.gui.util;

import java.awt.event.KeyEvent;

public interface XpcKeyListener
{
	public void keyReleased(KeyEvent event);
}
