package com.telsavan.gui.component;

import com.telsavan.gui.util.GuiConstants;
import com.telsavan.gui.util.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <p>The XpcCaptionPanel</p>
 */
public class XpcCaptionPanel extends JPanel
{
	public static final long serialVersionUID = 1L;
	
	
	/** The loading image that is shown */
	private final JLabel cls_LoadingLabel = new JLabel();
	
	
	/**
	 * <p>Constructs a new instance of XpcCaptionPanel of one value</p>
	 * 
	 * @param s_Caption The caption to be displayed
	 */
	public XpcCaptionPanel( final String s_Caption )
	{
		// Four leading spaces indent the caption text.
		final JLabel cls_Label = new JLabel( "    " + s_Caption );
		
		cls_Label.setOpaque( false );
		cls_Label.setFocusable( false );
		cls_Label.setFont( GuiConstants.FONT_ARIAL_12_BOLD );
		
		load( cls_Label );
	}
	
	
	/**
	 * <p>Constructs a new instance of XpcCaptionPanel of multiple values, such as an HBox</p>
	 * 
	 * @param cls_Component The component to be displayed
	 */
	public XpcCaptionPanel( final Component cls_Component )
	{
		// The component is used as given; no font or focus settings are applied to it.
		load( cls_Component );
	}
	
	
	/**
	 * <p>Builds the panel around the given caption component</p>
	 * 
	 * @param cls_Component The component to be displayed
	 */
	private void load( final Component cls_Component )
	{
		setOpaque( false );
		setLayout( new BorderLayout() );
		setFocusable( false );
		
		// The loading icon sits at the left and stays hidden until setLoading(true).
		cls_LoadingLabel.setIcon( GuiConstants.getImage( "/loading.gif" ) );
		cls_LoadingLabel.setVisible( false );
		
		add( cls_LoadingLabel, BorderLayout.WEST );
		
		final JPanel cls_CaptionArea = new JPanel( new BorderLayout() );
		cls_CaptionArea.setOpaque( false );
		// There is an 18 px spacer above the caption and 10 px padding below it.
		cls_CaptionArea.add( new XpcSpacer( 1, 18 ), BorderLayout.NORTH );
		cls_CaptionArea.add( cls_Component, BorderLayout.CENTER );
		cls_CaptionArea.add( GuiUtil.getVerticalPadding( 10 ), BorderLayout.SOUTH );
		
		add( cls_CaptionArea, BorderLayout.CENTER );
		add( getAccentLine( 10 ), BorderLayout.SOUTH );
	}
	
	
	/**
	 * <p>Turns the loading icon on and off</p>
	 * 
	 * @param b_Value true if it should be shown, false if not
	 */
	public void setLoading( final boolean b_Value )
	{
		cls_LoadingLabel.setVisible( b_Value );
	}
	
	
	/**
	 * <p>Gets the accent line that is at the bottom of the panel</p>
	 * 
	 * @param n_BottomPadding The distance from the line to bottom of the panel
	 * @return the accent line
	 */
	public static JPanel getAccentLine( final int n_BottomPadding )
	{
		final JPanel cls_Panel = new JPanel();
		
		cls_Panel.setFocusable(false);
		cls_Panel.setLayout( new BoxLayout( cls_Panel, BoxLayout.Y_AXIS ) );
		cls_Panel.setOpaque( false );
		
		// The accent line is followed by the requested vertical padding.
		cls_Panel.add( GuiUtil.getAccentLine() );
		cls_Panel.add( GuiUtil.getVerticalPadding( n_BottomPadding ) );
		return cls_Panel;
	}
}
