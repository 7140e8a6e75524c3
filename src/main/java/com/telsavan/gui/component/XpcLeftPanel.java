/*
 * Builds the fixed 184 by 400 side column: logo at the top, license text at the bottom and the tab
 * list filling the middle. It exposes the tab and bottom parts so callers can fill them.
 */
package com.telsavan.gui.component;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class XpcLeftPanel extends JPanel {
	public static final long serialVersionUID = 1L;
	
	private final XpcTabs tabs;
	private final XpcLeftPanelBottom bottom;
		
	public XpcLeftPanel( Component parent, ImageIcon logo ) {
		super();
		
		Dimension size = new Dimension(184,400);
		setMinimumSize(size);
		setMaximumSize(size);
		setPreferredSize(size);
		// The size is set before the logo is built because XpcLeftPanelLogo takes its width from
		// this panel's getWidth.
		setSize( size );
		
		BorderLayout layout = new BorderLayout();
		layout.setHgap(0);
		layout.setVgap(0);
		setLayout( layout );
		
		setOpaque( false );
		setBackground( parent.getBackground() );
		setFocusable( false );
		
		XpcLeftPanelLogo leftTop = new XpcLeftPanelLogo(this, logo);
		add( leftTop, BorderLayout.NORTH );
		
		bottom = new XpcLeftPanelBottom();
	    add(bottom, BorderLayout.SOUTH);
		
		// Tabs start with an empty array of names.
		tabs = new XpcTabs(this,new String[]{});
		add( tabs, BorderLayout.CENTER );
	}
	
	public XpcTabs getTabs() {
		return tabs;
	}
	
	public XpcLeftPanelBottom getBottom() {
		return bottom;
	}
}
