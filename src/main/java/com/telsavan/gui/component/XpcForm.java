/*
 * Callbacks for a form: button panels call nextClicked and backClicked, and the centre panel fills
 * the focus order, focuses the form and uses its default button.
 */
package com.telsavan.gui.component;

import com.telsavan.gui.util.XpcFocusTraversalPolicy;

import java.awt.event.KeyEvent;

import javax.swing.JButton;

public interface XpcForm 
{
	public void keyPressed( KeyEvent e );

	public void nextClicked();
	
	public void backClicked();

	public void populateFocusTraversal( XpcFocusTraversalPolicy cls_Policy );

	public void doFocus();

	public JButton getDefaultButton();
}
