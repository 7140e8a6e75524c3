/*
 * Shows a status page made of a header row, with an optional icon and a title, and a message below
 * it. A string message becomes an InternalMessage, which is an HTML pane in a vertical-only scroll
 * pane whose height comes from an estimate of how many rows the text wraps into. Any other
 * component is placed as given. Message text and hyperlink listeners can be changed only through
 * an InternalMessage, and setIcon remembers the current path so an image is loaded only when the
 * path changes.
 */
package com.telsavan.gui.component;

import com.telsavan.gui.util.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.parser.ParserDelegator;

public class StatusPanel extends JPanel
{
	// Constants: //////////////////////////////////////////////////////////////
	
	public static final long serialVersionUID = 1L;

	
	// Private Data Members: ///////////////////////////////////////////////////

	/**
	 * The status icon, if any.
	 */
	private final JLabel cls_IconLabel;
	
	
	/**
	 * The spacer around the icon.
	 */
	private final JPanel cls_IconSpacer;

	
	/**
	 * The title for the panel.
	 */
	private final JLabel cls_TitleLabel;

	
	/**
	 * The internal message information.
	 */
	private final InternalMessage cls_MessageLabel;
	
	
	/**
	 * The current icon.
	 */
	private String cls_CurrentIcon = null;
	
	
	/**
	 * Holds the header row at NORTH and the message component at CENTER.
	 */
	private final JPanel cls_LabelPanel;
	
	
	// Constructors: ///////////////////////////////////////////////////////////

	public StatusPanel(String title, String message, String icon)
	{
		// Wrapping the string in an InternalMessage is what lets setMessage and
		// addHyperlinkListener reach it later.
		this(title, new InternalMessage(message), icon);
	}
	
	public StatusPanel(String title, Component message, String icon)
	{
		super();
		setLayout(new BorderLayout());
		setOpaque(false);
		setBorder(new MatteBorder(new Insets(20,0,0,0), (Color) null));

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setOpaque(false);
		this.add(panel, BorderLayout.CENTER);
		
		cls_LabelPanel = new JPanel(new BorderLayout());
		cls_LabelPanel.setOpaque(false);

		JPanel header = new JPanel();
		header.setLayout(new BoxLayout(header, BoxLayout.X_AXIS));
		header.setOpaque(false);
		
		cls_IconLabel = new JLabel();
		// This spacer is shown and hidden together with the icon, so no gap remains when the icon
		// is removed.
		cls_IconSpacer = new XpcSpacer(10, 1);
		header.add(cls_IconSpacer);
		header.add(cls_IconLabel);
		
		cls_TitleLabel = new JLabel(title);
		cls_TitleLabel.setOpaque(false);
		cls_TitleLabel.setHorizontalAlignment(SwingConstants.LEFT);
		cls_TitleLabel.setFont(GuiConstants.FONT_VERDANA_18_PLAIN);
		header.add(new XpcSpacer(10, 1));
		header.add(cls_TitleLabel);
		
		cls_LabelPanel.add(header, BorderLayout.NORTH);

		// Because cls_CurrentIcon starts as null, a null icon here matches neither branch of
		// setIcon and nothing changes.
		setIcon(icon);

		if ( message != null )
		{
			// Only an InternalMessage is kept in cls_MessageLabel; for any other component, or
			// none, the field stays null and setMessage does nothing.
			if ( message instanceof InternalMessage )
			{
				cls_MessageLabel = (InternalMessage)message;
			}
			else
			{
				cls_MessageLabel = null;
			}
			cls_LabelPanel.add(message, BorderLayout.CENTER);
		}
		else
		{
			cls_MessageLabel = null;
		}
		
		panel.add(cls_LabelPanel);

		this.validate();
	}
	
	public void addHyperlinkListener(HyperlinkListener listener)
	{
		// Requires the message to be an InternalMessage, because cls_MessageLabel is null
		// otherwise.
		cls_MessageLabel.addHyperlinkListener(listener);
	}

	/**
	 * Sets the title of the status panel.
	 * 
	 * @param title The title to display.
	 */
	public void setTitle(String title)
	{
		// Unlike the constructor, this wraps the title in html tags so Swing renders it as HTML.
		cls_TitleLabel.setText("<html>" + title + "</html>");
	}

	/**
	 * Sets the status panel message.
	 * 
	 * @param message The message to display.
	 */
	public void setMessage(String message)
	{
		if ( cls_MessageLabel != null )
		{
			cls_MessageLabel.setText(message);
		}
	}

	/**
	 * Sets the icon.
	 * 
	 * @param icon The path to the icon.
	 */
	public void setIcon(String icon)
	{
		// Clears the icon and hides both label and spacer only when an icon was set and null is
		// passed.
		if ( cls_CurrentIcon != null && icon == null )
		{	
			cls_CurrentIcon = null;
			cls_IconLabel.setIcon(null);
			cls_IconLabel.setVisible(false);
			cls_IconSpacer.setVisible(false);
		}

		else if ( (	cls_CurrentIcon != null && 
					!cls_CurrentIcon.equals(icon) ) ||
		          ( cls_CurrentIcon == null && icon != null ) )
		{
			// Reached only when the path differs from the stored one. With "/a.gif" stored,
			// passing "/a.gif" again skips loading, while "/b.gif" loads and shows the new image.
			cls_CurrentIcon = icon;
			ImageIcon icon_MessageIcon = GuiConstants.getImage(icon);
			cls_IconLabel.setIcon(icon_MessageIcon);
			cls_IconLabel.setVisible(true);		
			cls_IconSpacer.setVisible(true);		
		}
	}
	
	
	/**
	 * Puts HTML text in an uneditable editor pane inside cls_Panel, which sits in a scroll pane
	 * with no horizontal scroll bar. checkSize sets the preferred size of cls_Panel from the
	 * wrapped text, so the viewport follows that estimate.
	 */
	public static class InternalMessage extends JPanel
	{		
		// Constants: //////////////////////////////////////////////////////////////
		
		public static final long serialVersionUID = 1L;

		
		// Private Data Members: ///////////////////////////////////////////////////

		/**
		 * The label that contains the information.
		 */
		private JEditorPane cls_Label;
		
		
		private JPanel cls_Panel = new JPanel(new BorderLayout());
		
		
		private JScrollPane cls_Scroll;
		
		/**
		 * Holds the complete string given to the pane, tags and font markup included, and
		 * checkSize counts rows from it.
		 */
		private String cls_Message;
		
		
		// Constructors: ///////////////////////////////////////////////////////////

		/**
		 * The primary constructor.
		 * 
		 * @param message
		 *            The status panel message.
		 */
		public InternalMessage(String message)
		{
			super(new BorderLayout());
			setOpaque(false);
			setBorder(new MatteBorder(new Insets(10, 10, 0, 0), (Color) null));
			new ParserDelegator();
			cls_Label = new XpcEditorPane("text/html", "");
			cls_Label.setBorder(null);
			cls_Label.setEditable(false);
	        cls_Label.setMaximumSize(new Dimension(100, 99999));
	        cls_Label.setMinimumSize(new Dimension(100, 99999));
	        cls_Label.setPreferredSize(new Dimension(100, 99999));
			cls_Label.setFont(GuiConstants.FONT_VERDANA_11_PLAIN);
			cls_Label.setOpaque(false);
			// This first call runs before cls_Scroll exists, which checkSize allows for. With a
			// width of 0 the usable width is -20, so every word starts a new row.
			setText(message);
			cls_Panel.add(cls_Label, BorderLayout.CENTER);
			cls_Panel.setOpaque(false);
			cls_Scroll = new JScrollPane(cls_Panel);
			cls_Scroll.setBorder(null);
	        cls_Scroll.setOpaque(false);
	        cls_Scroll.getViewport().setOpaque(false);
	        cls_Scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	        this.add(cls_Scroll, BorderLayout.CENTER);
			
			// Runs again now that the scroll pane is in place, so the estimate also subtracts the
			// vertical scroll bar's width.
			setText(message);
			
			// The real width is known only after layout, so the rows are estimated again each time
			// the scroll pane is resized or shown.
			cls_Scroll.addComponentListener(new ComponentListener()
	        {

				@Override
				public void componentHidden(ComponentEvent event)
				{}

				@Override
				public void componentMoved(ComponentEvent event)
				{}

				@Override
				public void componentResized(ComponentEvent event)
				{
					checkSize();
				}

				@Override
				public void componentShown(ComponentEvent event)
				{
					checkSize();
				}
	        });
		}
		
		public void addHyperlinkListener(HyperlinkListener listener)
		{
			cls_Label.addHyperlinkListener(listener);
		}

		public void setText(String message)
		{
			String label = "";
			// A null or empty message leaves the pane with an empty string instead of an html
			// wrapper.
			if ( message != null && message.length() != 0 )
			{
				label = GuiConstants.getFontAsStyle(cls_Label.getFont());
				label = "<html>" + label + message + "</font></html>";
			}
			cls_Message = label;
			cls_Label.setText(label);
			checkSize();
		}
		
		/**
		 * Estimates the number of wrapped text rows and sizes the panel to fit them.
		 */
		public void checkSize()
		{
			int panelWidth = getWidth() - 20;
			if ( cls_Scroll != null )
			{
				int verticalWidth = cls_Scroll.getVerticalScrollBar().getWidth();
				panelWidth -= verticalWidth;
			}
			Font font = cls_Label.getFont();
			int height = cls_Label.getFontMetrics(font).getHeight();
			// Only the exact text "<br>" splits lines, and each piece counts for at least one row.
			String[] groups = cls_Message.split("<br>");
			int gmaxWidth = panelWidth;
			int rows = 0;
			int spaceWidth = cls_Label.getFontMetrics(font).stringWidth(" ");
			for ( int i = 0 ; i < groups.length ; i++ )
			{
				// This is a greedy wrap over single-space words. With a width of 200, a space of 4
				// and words 120 and 90 wide, the first fits (124 after its space), the second
				// reaches 214 and opens a new row, so the group counts 2 rows.
				String[] parts = groups[i].split(" ");
				int newRows = 0;
				int fwidth = 0;
				for ( int j = 0 ; j < parts.length ; j++ )
				{
					int fgwidth = cls_Label.getFontMetrics(font).stringWidth(parts[j]);
					if ( fwidth + fgwidth > gmaxWidth )
					{
						newRows++;
						fwidth = fgwidth;
					}
					else
					{
						fwidth += fgwidth;
					}
					fwidth += spaceWidth;
				}
				rows += newRows;
				rows++;
			}
			rows = Math.max(1, rows);
			// Height is line height times rows; for example, 14 pixels and 3 rows give 42.
			cls_Panel.setMaximumSize(new Dimension(panelWidth, height * rows));
			cls_Panel.setPreferredSize(new Dimension(panelWidth, height * rows));
		}

	}

}
