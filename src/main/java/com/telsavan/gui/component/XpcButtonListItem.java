/*
 * Draws one row of a selectable list as a borderless button filling a panel, with an HTML caption
 * and description whose styling follows the selection state. A click on an unselected row goes to
 * the single action listener with the row index. A click on a selected row, or a multi-click,
 * reports a selection to the form listener, and this stops once the listener accepts. In long
 * lists an unselected row shrinks and drops its description, while the selected row takes the full
 * height given.
 */
package com.telsavan.gui.component;

import com.telsavan.common.util.OsConstants;
import com.telsavan.gui.util.FormListener;
import com.telsavan.gui.util.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

public class XpcButtonListItem extends JPanel implements XpcListItem, MouseListener
{
	// Constants: //////////////////////////////////////////////////////////////
	private static final Logger log = Logger.getLogger(XpcButtonListItem.class);
	
	public static final long serialVersionUID = 1L;
	
	/**
	 * Set 99999 wide so the row can stretch across its container, and 16 high as the minimum of an
	 * unselected long-list row.
	 */
	private static final Dimension UNSELECTED_ITEM_MINIMUM_SIZE = new Dimension(99999, 16);

	/**
	 * All four insets give a 4-pixel top margin, and setSelected picks one by selection state and
	 * vertical alignment.
	 */
	private static final Insets SELECTED_INSETS_TOP = new Insets(4,0,0,0);
	private static final Insets UNSELECTED_INSETS_TOP = new Insets(4,0,0,0);

	private static final Insets SELECTED_INSETS_CENTER = new Insets(4,0,0,0);
	private static final Insets UNSELECTED_INSETS_CENTER = new Insets(4,0,0,0);


	// Private Data Members: ///////////////////////////////////////////////////	

	/**
	* The form listener. 
	*/
	private final FormListener cls_FormListener;
	
	/**
	*	The index.
	*/
	private final int cls_Index;
	
	private final String cls_Caption;
	private final String cls_Description;

	/**
	*	The button.
	*/
	private final JButton cls_Button;


	/**
	*	If this list item is selected.
	*/
	private boolean cls_Selected = true;


	/**
	*	The listener for this list item.
	*/
	private ActionListener cls_Listener = null;


	/**
	* If a selection has been made.
	*/
	private boolean cls_SelectionMade = false;

	private final int cls_Height;
	
	private final Dimension ITEM_MINIMUM_SIZE;

	private final boolean cls_IsLongList;
	

	// Constructors: ///////////////////////////////////////////////////////////

	public XpcButtonListItem(	int height, boolean isLongList, String caption, String description, 
								int index, FormListener formListener, int iconAlignment)
	{
		super();

		cls_IsLongList = isLongList;
		cls_Height = height;
		ITEM_MINIMUM_SIZE = new Dimension(99999, height);
		
		cls_Index = index;
		cls_Caption = caption;
		cls_Description = description;
		cls_FormListener = formListener;
		
		setMinimumSize(ITEM_MINIMUM_SIZE);
		setMaximumSize(new Dimension(99999, height));
		setPreferredSize(ITEM_MINIMUM_SIZE);

		// On a Mac the panel and button are not opaque, so their background colors are not
		// painted.
		setOpaque( ! OsConstants.isMac() );
		setBackground(GuiConstants.COLOR_WORKAREA);
		setLayout(new BorderLayout());
		setFocusable(false);

		cls_Button = new JButton(caption);	
		cls_Button.setBorder(null);
        cls_Button.setHorizontalAlignment(SwingConstants.LEFT);
        // A non-negative iconAlignment is used as is. Otherwise rows taller than 32 pixels align
        // to the top, so height 40 gives TOP and height 24 gives CENTER.
        if ( iconAlignment >= 0 )
        {
        	cls_Button.setVerticalAlignment(iconAlignment);
        }
        else if ( height > 32 )
        {
        	cls_Button.setVerticalAlignment(SwingConstants.TOP);
        }
        else
        {
        	cls_Button.setVerticalAlignment(SwingConstants.CENTER);
        }
		cls_Button.setFont(GuiConstants.FONT_ARIAL_11_PLAIN);
		cls_Button.setAlignmentX(0.5f);
		cls_Button.setOpaque( ! OsConstants.isMac() );
        cls_Button.setBackground(GuiConstants.COLOR_ERROR);
        cls_Button.setDefaultCapable(false);
		// The index as text, so index 3 gives "3", which mouseClicked puts into the ActionEvent.
		cls_Button.setActionCommand( "" + index );
		cls_Button.setFocusable(false);
		
        // Clicks are heard on the button. The cursor set on the panel in mouseEntered and
        // mouseExited reaches the button while it has no cursor of its own.
        cls_Button.addMouseListener(this);
        this.add(cls_Button, BorderLayout.CENTER);

		// cls_Selected starts as true, so this call passes the change check and applies the
		// unselected caption, colors, margin and, in long lists, the smaller size.
		setSelected(false);
	}


	// Public Methods: /////////////////////////////////////////////////////////
	
	/**
	* Sets the action listener, replacing any previous one.
	*
	* @param   cls_Listener The action listener to set.
	*/
	public void addListener(ActionListener cls_Listener)
	{
		// Only one listener is kept. mouseClicked calls it without a null check, so it must be set
		// before an unselected row is clicked.
		this.cls_Listener = cls_Listener;
	}


	/**
	*	Returns true if this list item is selected.
	*
	*	@return Returns true if this list item is selected, else false.
	*/
	public boolean isSelected()
	{
		return cls_Selected;
	}


	/**
	*	Sets the selection of this list item.
	*
	*	@param	bo_Selected
	*				If this list item is selected.
	*/
	public void setSelected(boolean bo_Selected)
	{
		if ( bo_Selected != cls_Selected )
		{
			// Set the title.
			cls_Button.setText(formatTitle(bo_Selected, cls_Caption, cls_Description, cls_IsLongList));
	
			if ( bo_Selected )
			{
		        cls_Button.setBackground(GuiConstants.COLOR_LIST_SELECTION);
		        setBackground(GuiConstants.COLOR_LIST_SELECTION);
		        // Border painting is switched back on here, but the unselected branch switches it
		        // off only when XpcComponentConstants.isMac() is true.
		        cls_Button.setBorderPainted(true);
		        if ( cls_Button.getVerticalAlignment() == SwingConstants.TOP )
		        {
					cls_Button.setMargin(SELECTED_INSETS_TOP);
		        }
		        else
		        {
		        	cls_Button.setMargin(SELECTED_INSETS_CENTER);
		        }
		        if ( cls_IsLongList )
		        {
					setMinimumSize(ITEM_MINIMUM_SIZE);
					setMaximumSize(new Dimension(99999, cls_Height));
					setPreferredSize(ITEM_MINIMUM_SIZE);
		        }
			}
	
			else
			{
		        cls_Button.setBackground(GuiConstants.COLOR_WORKAREA);
		        setBackground(GuiConstants.COLOR_WORKAREA);
		        if ( cls_Button.getVerticalAlignment() == SwingConstants.TOP )
		        {
					cls_Button.setMargin(UNSELECTED_INSETS_TOP);
		        }
		        else
		        {
		        	cls_Button.setMargin(UNSELECTED_INSETS_CENTER);
		        }
		        if ( XpcComponentConstants.isMac() )
		        {
					cls_Button.setBorderPainted(false);
		        }
			    if ( cls_IsLongList )
			    {
			        // An unselected long-list row has a minimum height of 16 and a maximum of 32,
			        // while the selected one keeps cls_Height.
			        setMinimumSize(UNSELECTED_ITEM_MINIMUM_SIZE);
			        setMaximumSize(new Dimension(99999, 32));
			        setPreferredSize(UNSELECTED_ITEM_MINIMUM_SIZE);
			    }
			}
	
			cls_Selected = bo_Selected;
		}
	}


	// Private Methods: ////////////////////////////////////////////////////////

	/**
	* Called any time a selection is made for a page.
	*/
	private void selectionMade()
	{
		// Checks run left to right. With no listener, or once a selection has been accepted,
		// selectionMade(null) is not called. Only a true answer sets the flag, so after false a
		// later click tries again.
		if ( cls_FormListener != null && !cls_SelectionMade && cls_FormListener.selectionMade(null) )
		{
			cls_SelectionMade = true;
		}
	}

	public void mouseClicked(MouseEvent event)
	{
		log.debug("Mouse click: " + event);

		// A click on a selected row confirms it. On an unselected row the click goes to the action
		// listener first, and a click count above 1 also confirms.
		if ( isSelected() )
		{
			selectionMade();
		}
		else
		{
			cls_Listener.actionPerformed(new ActionEvent(cls_Button, cls_Index, cls_Button.getActionCommand()));
			if ( event.getClickCount() > 1 )
			{
				selectionMade();
			}
		}
		
	}

	public void mouseEntered(MouseEvent event)
	{
		setCursor(GuiConstants.CURSOR_HAND);
	}

	public void mouseExited(MouseEvent event)
	{
		setCursor(GuiConstants.CURSOR_DEFAULT);
	}

	public void mousePressed(MouseEvent event)
	{}

	public void mouseReleased(MouseEvent event)
	{}
	
	
	/**
	 * Builds an HTML table with a spacer cell of three non-breaking spaces (empty on a Mac) and
	 * the caption, bold black when selected or #404040 otherwise. A description follows in a
	 * nested table: in black when selected, or in #808080 behind a fixed spacer cell when
	 * unselected and not in a long list.
	 */
	private static String formatTitle(boolean bo_Selected, String title, String description, boolean isLongList)
	{
		String nbsp = "<td>&nbsp;&nbsp;&nbsp;</td>";
		if ( OsConstants.isMac() )
		{
			nbsp = "";
		}
		String ret = null;
		if ( bo_Selected )
		{
	        ret = "<html><table><tr>" + nbsp + 
	        		"<td><font color='black'><b>" + title + "</b></font>";
	        		
	        if ( description != null && description.length() > 0 )
	        {
		        ret += "<br><table><tr>" + nbsp + 
		        		"<td><font color='black'>" + description + "</font></td></tr></table>";
	        }
	        
	        ret += "</td></tr></table></html>";
		}
		else
		{
	        ret = "<html><table><tr>" + nbsp + 
	        		"<td><font color='#404040'>" + title + "</font>";
	        if ( !isLongList && 
	              description != null && description.length() > 0 )
	        {
		        ret += "<br><table><tr><td>&nbsp;&nbsp;&nbsp;</td><td><font color='#808080'>" + 
		        			description + "</font></td></tr></table>";
	        }
	        ret += "</td></tr></table></html>";
		}		
		return ret;
	}
	
}
