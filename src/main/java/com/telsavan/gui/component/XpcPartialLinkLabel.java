/*
 * Lays out one left-aligned, gapless row that mixes plain text labels and XpcLink pieces in call
 * order; clear empties the row for rebuilding.
 */
package com.telsavan.gui.component;

import com.telsavan.gui.util.GuiConstants;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class XpcPartialLinkLabel extends JPanel {
	public static final long serialVersionUID = 1L;

	public XpcPartialLinkLabel() {
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		setOpaque(false);
	}
	
	public void clear() {
		removeAll();
	}
	
	public void addText(String t) {
		JLabel theLabel = new JLabel(t);
		theLabel.setOpaque(false);
		theLabel.setFont(GuiConstants.FONT_ARIAL_11_PLAIN);
		// The panel's foreground is copied when the text is added, so set it before calling
		// addText.
		theLabel.setForeground(getForeground());
		
		add(theLabel);
	}
	
	public void addLink(String t, int commandId, XpcLinkListener linkListener) {
		add(new XpcLink(t, commandId, linkListener, true));
	}
}
