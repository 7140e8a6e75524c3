package com.telsavan.gui.component;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JPanel;

public class XpcFixedPanel extends JPanel
{
	public static final long serialVersionUID = 1L;
	
	/** A panel that is used to contain and manage the fixedSize */
	private final JPanel cls_FixedSize;
	
	/** Boolean that determines if a component is to be limited in it's width */
	private final boolean cls_LimitWidth;
	
	/** Boolean that determines if a component is to be limited in it's height */
	private final boolean cls_LimitHeight;
	
	
	/**
	 * <p>Constructs a new instance of XpcFixedPanel</p>
	 *  
	 * @param n_Width The width of the panel
	 * @param n_Height The height of the panel
	 * @param b_LimitWidth True if the panel should be restricted to a maximum width, otherwise false
	 * @param b_LimitHeight True if the panel should be restricted to a maximum height, otherwise false
	 */
	public XpcFixedPanel( final int n_Width, final int n_Height, final boolean b_LimitWidth, final boolean b_LimitHeight )
	{
		cls_LimitWidth = b_LimitWidth;
		cls_LimitHeight = b_LimitHeight;
		
		// A right-aligned FlowLayout with zero gaps keeps the inner panel at its preferred size,
		// flush right.
		final FlowLayout cls_OuterLayout = new FlowLayout();
		cls_OuterLayout.setAlignment( FlowLayout.RIGHT );
		cls_OuterLayout.setVgap( 0 );
		cls_OuterLayout.setHgap( 0 );
		
		setLayout( cls_OuterLayout );
		setOpaque( false );
		
		cls_FixedSize = new JPanel();
		
		final BorderLayout cls_InnerLayout = new BorderLayout();
		cls_InnerLayout.setVgap( 0 );
		cls_InnerLayout.setHgap( 0 );
		
		cls_FixedSize.setOpaque( false );
		cls_FixedSize.setLayout( cls_InnerLayout );
		
		add( cls_FixedSize );
		
		// The outer panel gets the same size as the inner one, but only here; setFixedSize later
		// resizes only the inner panel.
		final Dimension c_Dimension = new Dimension( n_Width, n_Height );
		
		setMinimumSize( c_Dimension );
		setPreferredSize( c_Dimension );
		setSize( c_Dimension );
		
		// This must come after the limit flags are assigned, since setFixedSize reads them.
		setFixedSize( n_Width, n_Height );
	}
	
	
	/**
	 * <p>Gets the inner pane, that is located in the center, with a constant size.</p>
	 * 
	 * @return JPanel cls_FixedSize
	 */
	public JPanel getContentPane()
	{
		return cls_FixedSize;
	}
	
	
	/**
	 * <p>Sets the width and height of the fixed size panel.</p>
	 * 
	 * @param n_Width The width to set the fixed size
	 * @param n_Height The height to set the fixed size
	 */
	public void setFixedSize( final int n_Width, final int n_Height )
	{
		final Dimension c_Dimension = new Dimension( n_Width, n_Height );
		
		cls_FixedSize.setMinimumSize( c_Dimension );
		cls_FixedSize.setPreferredSize( c_Dimension );
		cls_FixedSize.setSize( c_Dimension );
		
		final Dimension c_MaximumDimension;
		
		// A limited axis uses the given size and an unlimited one gets -1; for example, (200, 100)
		// with only height limited gives a maximum of (-1, 100). With neither limit set, the
		// maximum is the given size.
		if ( cls_LimitHeight && cls_LimitWidth )
		{
			c_MaximumDimension = c_Dimension;
		}
		else if ( cls_LimitHeight )
		{
			c_MaximumDimension = new Dimension( -1, n_Height );
		}
		else if ( cls_LimitWidth )
		{
			c_MaximumDimension = new Dimension( n_Width, -1 );
		}
		else
		{
			c_MaximumDimension = new Dimension( n_Width, n_Height );
		}
		
		cls_FixedSize.setMaximumSize( c_MaximumDimension );
	}
}
