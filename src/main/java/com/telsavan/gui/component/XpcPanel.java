/*
 * Transparent, left-aligned panel base with either a BorderLayout default or a given layout.
 */
package com.telsavan.gui.component;

import java.awt.BorderLayout;
import java.awt.LayoutManager;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class XpcPanel extends JPanel {
	public static final long serialVersionUID = 1L;
	
	public XpcPanel() {
		this(new BorderLayout());
	}
	
	public XpcPanel(boolean vertical) {
		// BoxLayout needs this panel as its target, so it is installed after construction with a
		// null layout.
		this(null);
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}
	
	public XpcPanel(LayoutManager layout) {
		super(layout);
		setOpaque(false);
		setAlignmentX(LEFT_ALIGNMENT);
	}

}
