/*
 * Hosts an XpcHtmlDisplay inside a transparent pane that scrolls only vertically, and sizes it
 * from its text. Whenever the scroll pane is resized or shown, checkSize estimates how many
 * wrapped lines the display's message needs. It then sets the inner panel's preferred and maximum
 * height to that many font lines, so the scroll bar follows the length of the text. Appends are
 * forwarded to the display without re-running checkSize.
 */
package com.telsavan.gui.component;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkListener;

public class XpcHtmlPanel extends JPanel
{
	public static final long serialVersionUID = 1L;

	private final XpcHtmlDisplay internalDisplay;
	private final JPanel internalPanel = new JPanel(new BorderLayout());
	private final JScrollPane scroll;
	
	public XpcHtmlPanel(HyperlinkListener listener)
	{
		super(new BorderLayout());
		
		setOpaque(false);

		internalDisplay = new XpcHtmlDisplay(listener);
		internalPanel.add(internalDisplay, BorderLayout.CENTER);
		internalPanel.setOpaque(false);
		
		scroll = new JScrollPane(internalPanel);
		scroll.setBorder( null );
		scroll.setOpaque(false);
		scroll.getViewport().setOpaque(false);
		// Horizontal scrolling is off, so text must wrap to the viewport width, which is what
		// checkSize assumes.
		scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		add(scroll, BorderLayout.CENTER);
		
		scroll.addComponentListener( new ComponentListener() {
			public void componentResized(ComponentEvent e) {
				checkSize();
			}

			public void componentShown(ComponentEvent e) {
				checkSize();
			}

			public void componentHidden(ComponentEvent e) {}
			public void componentMoved(ComponentEvent e) {}
		});
	}
	
	public void setFont(Font font) {
		super.setFont(font);
		// Guards against calls made while the JPanel constructor installs look-and-feel defaults,
		// before internalDisplay is assigned.
		if ( internalDisplay != null ) {
			internalDisplay.setFont(font);
		}
	}
	
	public void appendMessage(String text) {
		internalDisplay.appendMessage(text);
	}
	
	public void appendMessage(String text, Font font) {
		internalDisplay.appendMessage(text,font);
	}
	
	
	public void checkSize()
	{
		// Usable width is the panel width minus 20 pixels and minus the vertical scroll bar's
		// width; the wrap limit below takes off 7 more.
		int width = getWidth()-20;
		if ( scroll != null ) {
			width -= scroll.getVerticalScrollBar().getWidth();
		}
		Font font = internalDisplay.getFont();
		int fontHeight = internalDisplay.getFontMetrics(font).getHeight();
		String message = internalDisplay.getMessage();
		// Divs from appendMessage and explicit <br> tags both count as line breaks; any other tags
		// are measured as if they were words.
		message = message.replace("<div>", "<br>").replace("</div>", "");
		String[] lines = message.split("<br>");
		
		int lineTotal = 0;
		int maxWidth = width-7;
		
		int spaceWidth = internalDisplay.getFontMetrics(font).stringWidth(" ");
		for (int i=0; i<lines.length; i++) {
			String line = lines[i];
			String[] words = line.split(" ");
			int lineCount = 0;
			int charCount = 0;
			// Greedy word wrap: a word that would push past maxWidth starts a new line. Example
			// with maxWidth 100, a space of 4 and words 60, 30 and 20 wide: 60+4 gives 64, adding
			// 30 gives 94, which fits, then 98 after its space, and 98+20 overflows, so a second
			// line starts.
			for (int x=0; x<words.length; x++) {
				String word = words[x];
				int wordWidth = internalDisplay.getFontMetrics(font).stringWidth(word);
				if ( charCount+wordWidth > maxWidth ) {
					// Start a new line
					lineCount++;
					charCount = wordWidth;
				} else {
					charCount += wordWidth;
				}
				// Always add a space at the end of each word
				charCount += spaceWidth;
			}
			lineTotal += lineCount;
			// Counts the first visual line of each source line.
			lineTotal++;
		}
		
		
		// Subtract a couple of lines, keeping at least one
		lineTotal -= 2;
		lineTotal = Math.max(1, lineTotal);
		// Height is font height times the estimate; for example, 5 estimated lines at 14 pixels
		// become 3 lines, or 42 pixels.
		internalPanel.setMaximumSize(new Dimension( width, fontHeight*lineTotal));
		internalPanel.setPreferredSize(new Dimension( width, fontHeight*lineTotal));
	}
}
