/*
 * A label that can act as a hyperlink. When it is enabled and given a listener, it is coloured,
 * underlined in paint and reacts to the mouse, and a click reports its id to the listener.
 * removeLink turns it back into plain black text.
 */
package com.telsavan.gui.component;

import com.telsavan.gui.util.GuiConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;

public class XpcLink extends JLabel implements MouseListener {
	public static final long serialVersionUID = 1L;
	private final int id;
	private final XpcLinkListener listener;
	private boolean isLink;
	/**
	 * Measured on the first paint and reused afterwards.
	 */
	private Rectangle2D textBounds = null;
	
	public XpcLink(String text, int id, XpcLinkListener listener, boolean isLink)
	{
		super(text);
		setOpaque( false );
		setFont(GuiConstants.FONT_ARIAL_11_PLAIN);
		setAlignmentX((float)0);
		this.id = id;
		this.listener = listener;
		// A link without a listener is shown as plain text, so mouseClicked never runs with a null
		// listener.
		this.isLink = isLink && listener != null;
		
		if ( this.isLink ) {
			setForeground( GuiConstants.COLOR_LINK );
			addMouseListener(this);
		}
		
	}
	
	public void removeLink( String newText )
	{
		setForeground( Color.BLACK );
		isLink = false;
		removeMouseListener(this);
		setText( newText );
	}
	
	public void paint(Graphics g)
	{
		super.paint(g);
		if ( isLink )
		{
			if ( textBounds == null ) {
				// This is for underlining
				textBounds = getFontMetrics(this.getFont()).getStringBounds(getText(), g);
			}
			int baseX = 0;
			// Places the underline half the text height below the label's vertical centre; for
			// example, a height of 20 and a text height of 13 give y = 10 + 6 = 16.
			int baseY = this.getHeight() / 2 + (int)(textBounds.getHeight() / 2.0);
			int x1 = baseX;
			int y1 = baseY;
			int x2 = baseX+(int)textBounds.getWidth();
			int y2 = baseY;
			Color saveColor = g.getColor();
			g.setColor( getForeground() );
			g.drawLine(x1, y1, x2, y2);
			g.setColor( saveColor );
		}
	}
	
	public void mouseClicked(MouseEvent e)
	{
		// The busy cursor is set before the listener runs, and the hand cursor is restored after
		// it returns.
		setCursor( GuiConstants.CURSOR_BUSY );
		listener.linkClicked(id);
		setCursor( GuiConstants.CURSOR_HAND );
	}
	
	public void mouseEntered(MouseEvent e) { 
		setForeground( GuiConstants.COLOR_LINK_HOVER);
		setCursor( GuiConstants.CURSOR_HAND );
	}
	public void mouseExited(MouseEvent e) { 
		setForeground( GuiConstants.COLOR_LINK); 
		setCursor( GuiConstants.CURSOR_DEFAULT );
	}
	public void mousePressed(MouseEvent e) { setForeground( GuiConstants.COLOR_LINK_PRESSED); }
	public void mouseReleased(MouseEvent e) { 
		setForeground( GuiConstants.COLOR_LINK);
	}
}
