/*
 * A selectable list row made of a flat button whose HTML caption shows a title and an optional
 * description. Clicks go straight to the shared ActionListener, with the row index as the action
 * command. Nothing in the row changes its own selection. setSelected, called from outside,
 * rebuilds the caption and swaps the background colours only when the state actually changes.
 */
package com.telsavan.gui.component;

import com.telsavan.gui.util.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class XpcListItemPanel extends JPanel implements MouseListener {
	public static final long serialVersionUID = 1L;
	private static final Dimension ITEM_MINIMUM_SIZE = new Dimension(99999, 32);
	
	private final int index;
	private final String caption;
	private final String description;
	
	private final ActionListener listener;
	
	private final JButton button;
	
	/**
	 * Starts true so that the constructor's setSelected(false) passes the change check and builds
	 * the initial caption and colours.
	 */
	private boolean selected = true;
	
	public XpcListItemPanel(int height, String caption, String description, int index, ActionListener listener) {
		super();

		this.index = index;
		this.caption = caption;
		this.description = description;
		this.listener = listener;
		
		setMinimumSize( ITEM_MINIMUM_SIZE );
		// Height can grow up to the given value while the preferred height stays 32.
		setMaximumSize( new Dimension( 99999, height) );
		setPreferredSize( ITEM_MINIMUM_SIZE );

		setOpaque( true );
		setBackground( GuiConstants.COLOR_WORKAREA );
		setLayout(new BorderLayout());
		setFocusable(false);

		button = new JButton(caption);
		button.setBorder(null);
		button.setHorizontalAlignment(SwingConstants.LEFT);
		// Rows taller than 32 pixels keep the text at the top instead of centring it.
		if ( height > 32 ) {
			button.setVerticalAlignment(SwingConstants.TOP);
		} else {
			button.setVerticalAlignment(SwingConstants.CENTER);
		}
		button.setFont( GuiConstants.FONT_ARIAL_11_PLAIN );
		button.setAlignmentX((float)0.5);
		button.setOpaque( true );
		button.setBackground( GuiConstants.COLOR_WORKAREA );
		button.addActionListener( listener );
		button.setDefaultCapable(false);
		// The index as a string, such as "3", lets one listener shared by many rows tell which row
		// fired.
		button.setActionCommand(""+index);
		button.setFocusable(false);
		button.addMouseListener(this);
		add(button, BorderLayout.CENTER);

		setSelected(false);
	}
	
	public void setSelected(boolean newValue) {
		if ( newValue != selected ) {
			button.setText( formatTitle(newValue, caption, description) );
			if ( newValue ) {
				button.setBackground( GuiConstants.COLOR_LIST_SELECTION );
				setBackground( GuiConstants.COLOR_LIST_SELECTION );
			} else {
				button.setBackground( GuiConstants.COLOR_WORKAREA );
				setBackground( GuiConstants.COLOR_WORKAREA );
			}
			selected = newValue;
		}
	}
	/**
	 * Both variants indent the text with a cell of three non-breaking spaces and nest the
	 * description in its own indented table under the title. A null or empty description is left
	 * out. Selected rows show a bold black title and a black description; unselected rows use
	 * #404040 for the title and a lighter #808080 for the description.
	 */
	private static String formatTitle(boolean selected, String titleText, String helpText) {
		if ( selected ) {
			String newTitle = "<html><table><tr><td>&nbsp;&nbsp;&nbsp;</td><td><font color='black'><b>" + titleText + "</b></font>";
			if (helpText != null && helpText.length() > 0) {
		    	newTitle += "<br><table><tr><td>&nbsp;&nbsp;&nbsp;</td><td><font color='black'>" + helpText + "</font></td></tr></table>";
		    }
			newTitle += "</td></tr></table></html>";
			return newTitle;
		} else {
			String newTitle = "<html><table><tr><td>&nbsp;&nbsp;&nbsp;</td><td><font color='#404040'>" + titleText + "</font>";
		    if (helpText != null && helpText.length() > 0) {
		    	newTitle += "<br><table><tr><td>&nbsp;&nbsp;&nbsp;</td><td><font color='#808080'>" + helpText + "</font></td></tr></table>";
		    }
		    newTitle += "</td></tr></table></html>";
		    return newTitle;
		}
	}
	
	public void mouseClicked(MouseEvent e) {
		System.out.println("Mouse clicked.");
	}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	public void mousePressed(MouseEvent e) {}

	public void mouseReleased(MouseEvent e) {}
}
