/*
 * Shows a centred heading above a horizontal rule, both stacked at the top of a BorderLayout so
 * any extra height stays empty below them. The constructor builds the label and calls setHeading,
 * which callers can call again later; each call rebuilds the HTML text and the padding border.
 */
package com.telsavan.gui.component;

import com.telsavan.common.util.Util;
import com.telsavan.gui.util.GuiConstants;
import com.telsavan.gui.util.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;

public class XpcHeadingPanel extends JPanel {
    public static final long serialVersionUID = 1L;

    private final JLabel header;

    public XpcHeadingPanel(String initialHeading) {
        super();

        setOpaque(false);
        
        setLayout(new BorderLayout());
        
        JPanel inner = new JPanel();
        inner.setLayout(new BoxLayout( inner, BoxLayout.Y_AXIS ));
        inner.setOpaque(false);
        add(inner, BorderLayout.NORTH);
        
        JPanel headerPanel = new JPanel();
        headerPanel.setOpaque(false);
        headerPanel.setLayout(new BorderLayout());
        header = new JLabel();
        // Must come after the label is created, because setHeading writes to it; the font and
        // alignment set next do not depend on the text.
        setHeading( initialHeading );
        header.setFont(GuiConstants.FONT_VERDANA_20_PLAIN);
        header.setHorizontalAlignment(SwingConstants.CENTER);
        header.setVerticalAlignment(SwingConstants.CENTER);
        headerPanel.add(header, BorderLayout.CENTER);
        
        inner.add(headerPanel);
        inner.add(GuiUtil.getLine());
    }
    
    public void setHeading(String heading)
    {
    	// Null or empty input falls back to the default title.
    	if ( heading == null || heading.length() == 0 ) {
    		heading = "Network Wizard";
    	}
    	String adjustedHeading = Util.getSplitLines(heading);
    	// The heading counts as wrapped when Util.getSplitLines returns something different from
    	// the input; a null result counts as single-line.
    	boolean multiLine = adjustedHeading != null && ! adjustedHeading.equals(heading);
        header.setText("<html><body align=center>"+adjustedHeading+"</body></html>");
        // Multi-line headings get 1-pixel top and bottom padding instead of 9, while both cases
        // keep 9 pixels at the sides.
        if ( multiLine ) {
        	header.setBorder(new MatteBorder(1,9,1,9,Color.white));
        } else {
        	header.setBorder(new MatteBorder(9,9,9,9,Color.white));
        }
    }
}
