/*
 * Shows the logo image centred in a fixed panel 78 pixels high and as wide as the parent, using
 * the parent's background colour for both the fill and the border.
 */
package com.telsavan.gui.component;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.border.MatteBorder;

public class XpcLeftPanelLogo extends XpcFixedPanel {
	public static final long serialVersionUID = 1L;
	
	public XpcLeftPanelLogo( Component parent, ImageIcon logo ) {
		super(parent.getWidth(), 78, true, true);
		
		getContentPane().setBackground( parent.getBackground() );
		
		int top = 8;
		int bottom = 0;
		int left = 0;
		int right = 8;
		// Gives 8 pixels of top and right margin painted in the parent's colour; the FlowLayout
		// centres the image in the space that remains.
		MatteBorder border = new MatteBorder(top,left,bottom,right,parent.getBackground());
		getContentPane().setBorder(border);
		
		FlowLayout layout = new FlowLayout();
		layout.setHgap(0);
		layout.setVgap(0);
		layout.setAlignment(FlowLayout.CENTER);
		getContentPane().setLayout( layout );
		
		JLabel image = new JLabel(logo);
		getContentPane().add(image);
	}
}
