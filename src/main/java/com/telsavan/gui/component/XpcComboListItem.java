package com.telsavan.gui.component;

import com.telsavan.gui.util.FormListener;
import com.telsavan.gui.util.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * <p>A panel for a combo listing item</p>
 */
public class XpcComboListItem extends JPanel implements XpcListItem, MouseListener 
{
	public static final long serialVersionUID = 1L;

	/** The minimum size of a list item */
	private static final Dimension ITEM_MINIMUM_SIZE = new Dimension( 99999, 32 );
	
	/** The callback to form when clicking the list item */
	private final FormListener cls_FormListener;
	
	/** The index of the list item */
	private final int cls_Index;
	
	/** The caption for the item */
	private final String cls_Caption;
	
	/** The button used by the list item */
	private final JButton cls_Button;
	
	/** True if selected, false if not */
	private boolean cls_Selected = true;
	
	/** The listener to bubble events to */
	private ActionListener cls_Listener = null;
	
	
	/**
	 * <p>Constructs a new instance of XpcComboListItem</p> 
	 * 
	 * @param n_height The height of the item
	 * @param s_caption The caption of the item
	 * @param cls_component The component to be shown on the item
	 * @param cls_Index The index of the item
	 * @param cls_FormListener The form callback for the item
	 */
	public XpcComboListItem( final int n_height, final String s_caption, final Component cls_component, final int cls_Index, final FormListener cls_FormListener )
	{
		this.cls_Index = cls_Index;
		this.cls_Caption = s_caption;
		this.cls_FormListener = cls_FormListener;
		
		setMinimumSize( ITEM_MINIMUM_SIZE );
		// Height may grow up to n_height, while preferred and minimum stay at 32.
		setMaximumSize( new Dimension( 99999, n_height ) );
		setPreferredSize( ITEM_MINIMUM_SIZE );
		setOpaque( true );
		setBackground( GuiConstants.COLOR_WORKAREA );
		setLayout( new BorderLayout() );
		setFocusable( false );
		
		cls_Button = new JButton( s_caption );
		cls_Button.setBorder(null);
		cls_Button.setHorizontalAlignment( SwingConstants.LEFT );
		
		// Items taller than 32 px pin the caption to the top instead of centring it.
		if( n_height > 32  )
			cls_Button.setVerticalAlignment( SwingConstants.TOP );
		else
			cls_Button.setVerticalAlignment( SwingConstants.CENTER );
		
		cls_Button.setFont( GuiConstants.FONT_ARIAL_11_PLAIN );
		cls_Button.setAlignmentX( Component.CENTER_ALIGNMENT );
		cls_Button.setOpaque( true );
		// This background is replaced by the setSelected(false) call at the end of the
		// constructor.
		cls_Button.setBackground( GuiConstants.COLOR_ERROR );
		cls_Button.setDefaultCapable( false );
		// The action command is the index as text; for example, index 3 gives "3".
		cls_Button.setActionCommand( "" + cls_Index );
		cls_Button.setFocusable( false );
		// Mouse handling is on the button, and neither the button nor the panel takes focus.
		cls_Button.addMouseListener( this );
		add( cls_Button, BorderLayout.NORTH );

		final JPanel cls_Spacing = new JPanel( new BorderLayout() );
		cls_Spacing.setOpaque( false );
		// The embedded component gets a 100 px left indent, a 50 px right margin and 5 px above
		// and below.
		cls_Spacing.add( new XpcSpacer( 100, 1 ), BorderLayout.WEST );
		cls_Spacing.add( new XpcSpacer( 50, 1 ), BorderLayout.EAST );
		cls_Spacing.add( new XpcSpacer( 1, 5 ), BorderLayout.NORTH );
		cls_Spacing.add( new XpcSpacer( 1, 5 ), BorderLayout.SOUTH );
		cls_Spacing.add( cls_component, BorderLayout.CENTER );
		
		add( cls_Spacing, BorderLayout.CENTER );
		
		setSelected( false );
	}
	
	
	/**
	 * <p>Adds an action listener to the item</p>
	 *  
	 * @param cls_Listener The listener to add
	 */
	@Override
	public void addListener( final ActionListener cls_Listener ) 
	{
		// Only the last listener is kept. mouseClicked reports each click to it once, so it is not
		// also registered on the button.
		this.cls_Listener = cls_Listener;
	}
	
	
	/**
	 * <p> true if the item is selected, false if not</p>
	 */
	@Override
	public boolean isSelected() 
	{
		return cls_Selected;
	}
	
	
	/**
	 * <p>Selects or deselects the list item</p>
	 * 
	 * @param b_Selected true if the list item is selected, false if not 
	 */
	@Override
	public void setSelected( final boolean b_Selected )
	{
		// If there is no change, there is nothing to do.
		if( b_Selected == cls_Selected ) 
			return;
		
		// The subtitle is always empty here, so no subtitle row is produced.
		cls_Button.setText( formatTitle( b_Selected, cls_Caption, "" ) );

		if( b_Selected )
		{
			cls_Button.setBackground( GuiConstants.COLOR_LIST_SELECTION );
			this.setBackground( GuiConstants.COLOR_LIST_SELECTION );
		}
		else
		{
			cls_Button.setBackground(GuiConstants.COLOR_WORKAREA);
			this.setBackground( GuiConstants.COLOR_WORKAREA );
			
			// On the Mac look and feel the button border is cleared again when deselected.
			if( XpcComponentConstants.isMac() )
			{
				cls_Button.setBorder(null);
			}
		}
		
		cls_Selected = b_Selected;
	}
	
	
	/**
	 * <p>If double clicked the continue button on the form is selected.</p>
	 * 
	 * @param e The mouse event
	 */
	@Override
	public void mouseClicked( final MouseEvent e ) 
	{
		// addListener must have been called before the first click. The event id carries the item
		// index, and a double click also reports a selection to the form with a null argument.
		cls_Listener.actionPerformed( new ActionEvent( cls_Button, cls_Index, cls_Button.getActionCommand() ) );
		
		if( cls_FormListener != null && e.getClickCount() > 1 )
			cls_FormListener.selectionMade( null );
	}
	
	
	/**
	 * <p>Changes the cursor to be the hand pointer.</p>
	 *  
	 * @param e The MouseEvent
	 */
	@Override
	public void mouseEntered( final MouseEvent e ) 
	{
		setCursor( GuiConstants.CURSOR_HAND );
	}
	
	
	/**
	 * <p>Changes the cursor to the default cursor</p>
	 * 
	 * @param e The MouseEvent
	 */
	@Override
	public void mouseExited( final MouseEvent e )
	{
		setCursor( GuiConstants.CURSOR_DEFAULT );
	}
	
	
	/**
	 * <p>The method does nothing</p>
	 * 
	 * @param e The MouseEvent
	 */
	@Override
	public void mousePressed( final MouseEvent e ) {}
	
	
	/**
	 * <p>The method does nothing</p>
	 * 
	 * @param e The MouseEvent
	 */
	@Override
	public void mouseReleased( final MouseEvent e ) {}
	
	
	/**
	 * <p>Formats the Title in the cls_Button</p>
	 * 
	 * @param b_IsSelected True if the list item is selected, false if not
	 * @param s_Title The Title 
	 * @param s_SubTitle The SubHeading 
	 * @return The formatted String for a list item
	 */
	private static String formatTitle( final boolean b_IsSelected, final String s_Title, final String s_SubTitle ) 
	{		
		// The indent cell is three non-breaking spaces; on Mac the selected title gets no indent,
		// while the unselected layout always keeps it.
		String s_Indent = "<td>&nbsp;&nbsp;&nbsp;</td>";
		
		if( XpcComponentConstants.isMac() )
		{
			s_Indent = "";
		}
		
		if( b_IsSelected )
		{
			String s_Result="<html>";
			
			s_Result+="<table>";
			s_Result+="<tr>";
			s_Result+= s_Indent;
			s_Result+="<td>";
			// The caption goes into the HTML as is, so any markup in it is rendered. Selected text
			// is black and bold.
			s_Result+="<font color='black'><b>" + s_Title + "</b></font>";
			
			if( s_SubTitle != null && s_SubTitle.length() > 0 )
			{
				s_Result+="<br>";
				
				s_Result+="<table>";
				s_Result+="<tr>";
				s_Result+= s_Indent;
				s_Result+="<td>";
				s_Result+="<font color='black'>" + s_SubTitle + "</font>";
				s_Result+="</td>";
				s_Result+="</tr>";
				s_Result+="</table>";
			}
			
			s_Result+="</td>";
			s_Result+="</tr>";
			s_Result+="</table>";
			
			s_Result+="</html>";
			return s_Result;
		}
		else
		{
			String s_Result="<html>";
			
			s_Result+="<table>";
			s_Result+="<tr>";
			s_Result+="<td>&nbsp;&nbsp;&nbsp;</td>";
			s_Result+="<td>";
			// Unselected text uses grey: #404040 for the title and #808080 for the subtitle.
			s_Result+="<font color='#404040'>" + s_Title + "</font>";
			
			if( s_SubTitle != null && s_SubTitle.length() > 0 )
			{
				s_Result+="<br>";
				
				s_Result+="<table>";
				s_Result+="<tr>";
				s_Result+="<td>&nbsp;&nbsp;&nbsp;</td>";
				s_Result+="<td>";
				s_Result+="<font color='#808080'>" + s_SubTitle + "</font>";
				s_Result+="</td>";
				s_Result+="</tr>";
				s_Result+="</table>";
			}
			
			s_Result+="</td>";
			s_Result+="</tr>";
			s_Result+="</table>";
			
			s_Result+="</html>";
			return s_Result;
		}
	}
}
