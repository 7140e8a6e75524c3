package com.telsavan.gui.factor;

import com.telsavan.gui.component.XpcExpandingWrapper;
import com.telsavan.gui.util.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Static helpers that build the label components shared by the frames in this package.
 */
public class FrameUtil {
    
    /**
     * Same as the four-argument form, but the text keeps JLabel's default vertical centring
     * instead of being aligned to the top.
     */
    public static Component createLabel(String str_Label, boolean bln_Bold, boolean bln_Html) {
        return createLabel(str_Label, bln_Bold, bln_Html, false);
    }
    
    /**
     * Creates a label, placed either in a panel (for html) or in an
     * expanding wrapper.
     * 
     * @param str_Label String to place in the label.
     * @param bln_Bold Bold text if <code>true</code>.
     * @param bln_Html Wrap the string in html if <code>true</code>.
     * @param bln_Top Align the label text to the top.
     * @return Generated label panel or expanding wrapper.
     */
    public static Component createLabel(String str_Label, boolean bln_Bold, boolean bln_Html, boolean bln_Top) {
        
        // For html wrap the input for proper display.
        if (bln_Html) {
            // Wrapping in html lets a JLabel break text over several lines. The text is inserted
            // as is, so any markup inside str_Label is rendered.
            str_Label = "<html>"+str_Label+"</html>";
        }
        
        JLabel cls_Label = new JLabel(str_Label);
        if (bln_Top) {
            cls_Label.setVerticalAlignment(JLabel.TOP);
        }
        cls_Label.setFont(bln_Bold ?
                GuiConstants.FONT_ARIAL_12_BOLD :
                GuiConstants.FONT_ARIAL_12_PLAIN);
        // Html labels go in a BorderLayout panel so their width follows the parent and the text
        // can wrap. Plain labels go in an XpcExpandingWrapper.
        if (bln_Html) {
            JPanel cls_Labelpanel = new JPanel(new BorderLayout());
            cls_Labelpanel.setOpaque(false);
            cls_Labelpanel.add(cls_Label, BorderLayout.CENTER);
            return cls_Labelpanel;
        } else {
            XpcExpandingWrapper cls_ExpandingWrapper = new XpcExpandingWrapper(cls_Label);
            return cls_ExpandingWrapper;
        }
    }
}
