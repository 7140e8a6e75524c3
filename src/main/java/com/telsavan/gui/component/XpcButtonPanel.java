package com.telsavan.gui.component;

import com.telsavan.common.util.Util;
import com.telsavan.gui.util.GuiConstants;
import com.telsavan.gui.util.GuiUtil;
import com.telsavan.gui.util.XpcFocusTraversalPolicy;
import com.telsavan.gui.util.XpcKeyClickedDelegator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

/**
 * <p>The XpcButtonPanel</p>
 */
public class XpcButtonPanel extends JPanel
{
	public static final long serialVersionUID = 1L;

	public static final Font BUTTON_FONT_MAC = new Font( "Dialog", Font.PLAIN, 12 );
	
	
	/** The form to call back to */
	private final XpcForm cls_XpcForm;
	
	/** The left button */
	private final XpcButton cls_LeftButton;
	
	/** The right button */
	private final XpcButton cls_RightButton;
	
	
	/**
	 * <p>Constructs a new insance of XpcButtonPanel</p>
	 * 
	 * @param cls_XpcForm The form the panel belongs to
	 * @param s_LeftCaption The left button's caption
	 * @param s_RightCaption The right button's caption
	 */
	public XpcButtonPanel( final XpcForm cls_XpcForm, final String s_LeftCaption, final String s_RightCaption )
	{
		// The form is kept for the XpcButton key delegation; the listeners below use the
		// constructor parameter directly.
		this.cls_XpcForm = cls_XpcForm;
		setOpaque( false );
		// The vertical box stacks 10 px padding, a line, 10 px padding, the button row, and a
		// final 10 px padding.
		setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
		
		add( GuiUtil.getVerticalPadding( 10 ) );
		add( GuiUtil.getLine() );
		add( GuiUtil.getVerticalPadding( 10 ) );

		final JPanel cls_ButtonPanel = new JPanel();
		// This reserves 30 pixels on the left and right of the button row.
		cls_ButtonPanel.setBorder( new MatteBorder( 0, 30, 0, 30, ( Color ) null ) );
		cls_ButtonPanel.setOpaque( false );
		cls_ButtonPanel.setLayout( new BorderLayout() );
		
		cls_LeftButton = new XpcButton( s_LeftCaption, cls_XpcForm );
		// Only the right button may become the root pane's default, so Enter goes to "next" rather
		// than "back".
		cls_LeftButton.setDefaultCapable( false );
		// An empty or null caption hides the button, but it is still built, added and wired.
		cls_LeftButton.setVisible( s_LeftCaption != null && s_LeftCaption.length() > 0 );
		cls_LeftButton.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( final ActionEvent e )
			{
				// The form callback is not called in the listener itself; it is handed to
				// Util.runThread under a named thread.
				Util.runThread( "BackClicked", new Runnable()
				{
					public void run()
					{
						cls_XpcForm.backClicked();
					}
				} );
			}
		} );
		// This acts on key release: Escape or Left goes back, Right goes next, on top of the
		// XpcKeyClickedDelegator added by XpcButton.
		cls_LeftButton.addKeyListener( new KeyListener()
		{
			public void keyPressed( final KeyEvent e ) {}
			public void keyReleased( final KeyEvent e ) 
			{
				if( e.getKeyCode() == KeyEvent.VK_ESCAPE || e.getKeyCode() == KeyEvent.VK_LEFT )
				{
					Util.runThread( "BackClickedByKeyCode2", new Runnable()
					{
						public void run()
						{
							cls_XpcForm.backClicked();
						}
					} );
				}
				else if( cls_RightButton != null && e.getKeyCode() == KeyEvent.VK_RIGHT )
				{
					Util.runThread( "NextClickedByKeyCode2", new Runnable()
					{
						public void run()
						{
							cls_XpcForm.nextClicked();
						}
					} );
				}
			}
			
			public void keyTyped( final KeyEvent e ) {}
		} );
		
		cls_ButtonPanel.add( cls_LeftButton, BorderLayout.WEST );
		
		cls_RightButton = new XpcButton( s_RightCaption, cls_XpcForm );
		// Default-capable so XpcCenterPanel can install it as the root pane default through
		// getDefaultButton.
		cls_RightButton.setDefaultCapable( true );
		cls_RightButton.setVisible( s_RightCaption != null && s_RightCaption.length() > 0 );
		cls_RightButton.setRequestFocusEnabled( true );
		cls_RightButton.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( final ActionEvent e )
			{
				Util.runThread( "NextClicked", new Runnable()
				{
					public void run()
					{
						cls_XpcForm.nextClicked();
					}
				} );
			}
		} );
		// This mirrors the left button's keys, so arrows and Escape act the same whichever button
		// has focus.
		cls_RightButton.addKeyListener( new KeyListener()
		{
			public void keyPressed( final KeyEvent e ) {}
			
			public void keyReleased( final KeyEvent e ) 
			{
				if( e.getKeyCode() == KeyEvent.VK_RIGHT )
				{
					Util.runThread( "NextClickedByKeyCode", new Runnable()
					{
						public void run()
						{
							cls_XpcForm.nextClicked();
						}
					} );
				}
				else if( cls_LeftButton != null && ( e.getKeyCode() == KeyEvent.VK_ESCAPE || e.getKeyCode() == KeyEvent.VK_LEFT ) )
				{
					Util.runThread( "BackClickedByKeyCode", new Runnable()
					{
						public void run()
						{
							cls_XpcForm.backClicked();
						}
					} );
				}
			}
			
			public void keyTyped( final KeyEvent e ) {}
		} );
		
		cls_ButtonPanel.add( cls_RightButton, BorderLayout.EAST );
		
		add( cls_ButtonPanel );
		add( GuiUtil.getVerticalPadding( 10 ) );
	}
	
	
	/**
	 * <p>Sets up the focus traversal policy for the panel</p>
	 * 
	 * @param cls_Policy The focus traversal policy to add the panel to.
	 */
	public void populateFocusTraversal( final XpcFocusTraversalPolicy cls_Policy )
	{
		// The right button is handed to the policy before the left one.
		if( cls_RightButton != null )
			cls_Policy.addComponent( cls_RightButton );
		
		if( cls_LeftButton != null )
			cls_Policy.addComponent( cls_LeftButton );
	}
	
	
	/**
	 * <p>The right button used for finalizing, saving, etc.</p>
	 * 
	 * @return The right button for the panel
	 */
	public JButton getRightButton()
	{
		return cls_RightButton;
	}
	
	
	/**
	 * <p>The left button used for going back or cancelling</p>
	 * 
	 * @return The left button for the panel
	 */
	public JButton getLeftButton()
	{
		return cls_LeftButton;
	}
	

	/**
	 * <p>Returns the default button for the panel</p>
	 * 
	 * @return the default button for the panel
	 */
	public JButton getDefaultButton() 
	{
		if( getRightButton() != null )
			return getRightButton();
		
		if( getLeftButton() != null )
			return getLeftButton();
		
		return null;
	}
	
	
	/**
	 * <p>The button used on the top panel and bottom buttons.
	 * sets the following to default values.</p>
	 * <ul> 
	 * <li>Default Capable</li> 
	 * <li>Font</li>
	 * <li>Size &amp; Dimensions</li>
	 * <li>Background Color and opaque</li>
	 * <li>Mouse Listeners</li>
	 * <li>Key Listeners</li>
	 * </ul>
	 */
	public static class XpcButton extends JButton implements MouseListener
	{
		public static final long serialVersionUID = 1L;
		
		public XpcButton( final String s_caption, final XpcForm cls_keyDelegator )
		{
			super( s_caption );
			
			setDefaultCapable( true );
			setBackground( GuiConstants.COLOR_WORKAREA );
			setOpaque( false );
			addMouseListener( this );
			
			final Dimension cls_Dimension;
			
			// On the Mac look and feel buttons are 110x32 with the Mac font; otherwise they are
			// 78x24 with 3 px top and bottom margins and no side margins.
			if ( XpcComponentConstants.isMac() )
			{
				cls_Dimension = new Dimension( 110, 32 );
				
				setFont( BUTTON_FONT_MAC );
			}
			else
			{
				cls_Dimension = new Dimension( 78, 24 );
				
				setMargin( new Insets( 3, 0, 3, 0 ) );
			}
			
			// Minimum, maximum and preferred are all set to one size, so layouts cannot stretch or
			// shrink the button.
			setMaximumSize( cls_Dimension );
			setMinimumSize( cls_Dimension );
			setPreferredSize( cls_Dimension );
			setSize( cls_Dimension );
			
			// Key delegation is only added when a form is given.
			if( cls_keyDelegator != null )
				addKeyListener( new XpcKeyClickedDelegator( cls_keyDelegator ) );
		}
		
		@Override public void mouseClicked( final MouseEvent e ) {}
		@Override public void mouseEntered( final MouseEvent e ){ 	setCursor( GuiConstants.CURSOR_HAND );		}
		@Override public void mouseExited( final MouseEvent e ) {	setCursor( GuiConstants.CURSOR_DEFAULT );	}
		@Override public void mousePressed( final MouseEvent e ) {}
		@Override public void mouseReleased( final MouseEvent e ) {}
	}
}
