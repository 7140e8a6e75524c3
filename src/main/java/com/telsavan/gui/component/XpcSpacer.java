/*
 * Transparent filler of fixed size; equal minimum, maximum and preferred sizes keep layouts such
 * as BoxLayout from stretching or shrinking it.
 */
package com.telsavan.gui.component;

import java.awt.Dimension;

import javax.swing.JPanel;

public class XpcSpacer extends JPanel {
	public static final long serialVersionUID = 1L;
	
	public XpcSpacer(int width, int height) {
		Dimension spacerDimension = new Dimension(width, height);
		
		setOpaque(false);
		setMinimumSize(spacerDimension);
		setMaximumSize(spacerDimension);
		setPreferredSize(spacerDimension);
	}
}
