/*
 * Wraps an XpcLink in a fixed 24-pixel-high row so that links can sit in the same list as other
 * XpcListItem rows. It registers itself as the link's listener and forwards each clicked id to the
 * listener given to the constructor. Selection has no effect, and isSelected always reports false.
 */
package com.telsavan.gui.component;

import com.telsavan.gui.util.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class XpcLinkListItem extends JPanel implements XpcListItem, XpcLinkListener {
	public static final long serialVersionUID = 1L;
	/**
	 * The 99999 width lets the row stretch to whatever width the layout gives it.
	 */
	private static final Dimension ITEM_MINIMUM_SIZE = new Dimension(99999, 24);
	private final XpcLinkListener linkListener;
	private final XpcLink link;
	
	public XpcLinkListItem(String text, int id, XpcLinkListener listener) {
		this(text,id,listener,true);
	}
	
	public XpcLinkListItem(String text, int id, XpcLinkListener listener, boolean isLink) {
		this.linkListener = listener;
		
		setMinimumSize( ITEM_MINIMUM_SIZE );
		setMaximumSize( ITEM_MINIMUM_SIZE );
		setPreferredSize( ITEM_MINIMUM_SIZE );
		
		setOpaque( true );
		setBackground( GuiConstants.COLOR_WORKAREA );
		setLayout(new BorderLayout());
		setFocusable(false);
		
		link = new XpcLink(text, id, this, isLink);
		add(link, BorderLayout.CENTER);
		
		setSelected( false );
	}
	
	public void addListener(ActionListener listener) {
		// Does nothing.  This is here because this class must implement XpcListItem to be 
		// a part of the list
	}

	public boolean isSelected() {
		return false;
	}
	
	public void setSelected(boolean newValue) {
		
	}
	
	public void linkClicked(int linkId) {
		// passes the event on to the link listener
		linkListener.linkClicked(linkId);
	}
}
