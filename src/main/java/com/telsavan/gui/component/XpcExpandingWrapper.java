/*
 * Places one component in a left-aligned, gapless FlowLayout, which keeps it at its preferred
 * size, followed by an empty panel.
 */
package com.telsavan.gui.component;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class XpcExpandingWrapper extends JPanel
{
	public static final long serialVersionUID = 1L;

	public XpcExpandingWrapper( final JComponent component )
	{
		super( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		
		setOpaque( false );
		add( component );
		add( new JPanel( new BorderLayout( 0, 0 ) ) );
	}

}
