package com.telsavan.gui.factor;

import com.telsavan.common.util.FileUtil;
import com.telsavan.common.util.Resources.ResourceString;
import com.telsavan.gui.component.XpcButtonPanel;
import com.telsavan.gui.component.XpcForm;
import com.telsavan.gui.component.XpcSpacer;
import com.telsavan.gui.util.GuiConstants;
import com.telsavan.gui.util.XpcFocusTraversalPolicy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

public class AboutFrame extends JFrame implements KeyListener, WindowListener, XpcForm {
    
    public static final long serialVersionUID = 1L;

    private static final Logger log = Logger.getLogger(AboutFrame.class);
    
    /**
     * Assigned near the end of the constructor; getDefaultButton, doFocus and
     * populateFocusTraversal all read it, and the constructor itself calls getDefaultButton, so
     * that call must stay after this field is set.
     */
    private final XpcButtonPanel cls_Buttons;
    
    public AboutFrame() {
        getContentPane().setBackground(GuiConstants.COLOR_BACKGROUND);
        
        // Configure the frame.
        setTitle(ResourceString.PRODUCT_NAME.getValue());
        // With resizing off, the window keeps the size that pack() computes from the preferred
        // sizes of its contents.
        setResizable(false);
        setFocusable(true);
        
        // Add listeners.
        addWindowListener(this);
        
        // Layout components.
        getContentPane().setLayout(new BorderLayout());
        // Side spacers give 10-pixel margins on the left and right and a 20-pixel gap at the top;
        // there is no south spacer, so the button row meets the bottom edge.
        getContentPane().add(new XpcSpacer(10, 1), BorderLayout.WEST);
        getContentPane().add(new XpcSpacer(10, 1), BorderLayout.EAST);
        getContentPane().add(new XpcSpacer(1, 20), BorderLayout.NORTH);
        JPanel cls_Work = new JPanel();
        cls_Work.setOpaque(false);
        // Y_AXIS BoxLayout stacks the children top to bottom in the order they are added.
        cls_Work.setLayout(new BoxLayout(cls_Work, BoxLayout.Y_AXIS));
        getContentPane().add(cls_Work, BorderLayout.CENTER);
        
        // Add logo and information.
        JPanel cls_InformationRow = new JPanel(new BorderLayout(20, 20));
        cls_InformationRow.setOpaque(false);
        cls_InformationRow.setBackground(Color.yellow);
        cls_Work.add(cls_InformationRow);
        // The logo takes the west slot of a BorderLayout with 20-pixel gaps, so the text column in
        // the center starts 20 pixels to its right.
        cls_InformationRow.add(new JLabel(GuiConstants.getImage("/ApplicationLogo.gif")), BorderLayout.WEST);
        JPanel cls_ProductDescription = new JPanel();
        cls_ProductDescription.setOpaque(false);
        cls_ProductDescription.setBackground(Color.green);
        cls_InformationRow.add(cls_ProductDescription, BorderLayout.CENTER);
        cls_ProductDescription.setLayout(new BoxLayout(cls_ProductDescription, BoxLayout.Y_AXIS));
        // FrameUtil puts non-HTML labels in an XpcExpandingWrapper; here the product name is also
        // bold.
        cls_ProductDescription.add(FrameUtil.createLabel(ResourceString.PRODUCT_NAME.getValue(), true, false));
        cls_ProductDescription.add(new XpcSpacer(20, 8));
        cls_ProductDescription.add(FrameUtil.createLabel("By "+ResourceString.COMPANY_NAME.getValue(), false, false));
        cls_ProductDescription.add(new XpcSpacer(20, 8));
        cls_ProductDescription.add(FrameUtil.createLabel("Version "+ResourceString.BUILD_LABEL.getValue(), false, false));
        
        // Add copyright information.
        cls_Work.add(new XpcSpacer(1, 10));
        cls_Work.add(FrameUtil.createLabel(ResourceString.COPYRIGHT.getValue(), false, false));
        cls_Work.add(new XpcSpacer(1, 10));
        // The HTML flag makes FrameUtil wrap the text in html tags and place the label in a
        // transparent BorderLayout panel instead of an expanding wrapper.
        cls_Work.add(FrameUtil.createLabel("Product information and support available at "+ResourceString.WEBSITE.getValue(), false, true));
        cls_Work.add(new XpcSpacer(1, 20));

        // Retrieve EULA and display it.
        String str_Eula = null;
        try {
            // An IOException is logged and leaves str_Eula null, which the check below handles the
            // same way as an empty file.
            str_Eula = FileUtil.read("eula.txt");
        } catch (IOException e) {
            log.error("Error reading eula file.", e);
        }
        // Both null and "" lead to the fallback, so the text area never opens blank; for example,
        // an empty eula.txt shows "For eula, visit " followed by the website.
        if (str_Eula == null || str_Eula.length() == 0) {
            str_Eula = "For eula, visit "+ResourceString.WEBSITE.getValue()+".";
        }
        cls_Work.add(FrameUtil.createLabel("End-User License Agreement", false, false));
        cls_Work.add(new XpcSpacer(1, 10));
        JTextArea cls_EulaText = new JTextArea(str_Eula);
        // Wrapping on word boundaries inside the scroll pane keeps long license lines within the
        // visible width, so the reader scrolls only vertically.
        cls_EulaText.setLineWrap(true);
        cls_EulaText.setWrapStyleWord(true);
        cls_EulaText.setOpaque(true);
        cls_EulaText.setFont(GuiConstants.FONT_ARIAL_10_PLAIN);
        // Ten rows set the text area's preferred height; longer text is reached through the scroll
        // pane.
        cls_EulaText.setRows(10);
        cls_EulaText.setBackground(Color.WHITE);
        JScrollPane cls_EulaTextScroller = new JScrollPane(cls_EulaText);
        cls_EulaTextScroller.setOpaque(false);
        cls_Work.add(cls_EulaTextScroller);
        // An empty panel is added as a filler between the license scroller and the button row.
        cls_Work.add(new JPanel(new BorderLayout()));
        
        cls_Work.add(new XpcSpacer(1, 20));
        // This frame is handed in as the form, with a null first label and "OK" as the second
        // label.
        cls_Buttons = new XpcButtonPanel(this,
                null, 
                "OK");
        cls_Work.add(cls_Buttons);
        
        // Set the default button and pack().
        getRootPane().setDefaultButton(getDefaultButton());
        // pack() runs last so the size takes every row added above into account.
        pack();
    }

    /* (non-Javadoc)
     * @see com.telsavan.gui.component.XpcForm#close()
     */
    public void close() {
        // Only hides the window; the components and the license text stay in memory for the next
        // time it is shown.
        setVisible(false);
    }

    /* (non-Javadoc)
     * @see com.telsavan.gui.component.XpcForm#backClicked()
     */
    public void backClicked() {
    }

    /* (non-Javadoc)
     * @see com.telsavan.gui.component.XpcForm#nextClicked()
     */
    public void nextClicked() {
        // The next action of the form is the OK response, so it only closes the window.
        close();
    }

    /* (non-Javadoc)
     * @see com.telsavan.gui.component.XpcForm#populateFocusTraversal(com.telsavan.gui.util.XpcFocusTraversalPolicy)
     */
    public void populateFocusTraversal(XpcFocusTraversalPolicy cls_Policy) {
        // Only the button panel's components join the traversal policy; the text rows and the
        // license area are left out.
        cls_Buttons.populateFocusTraversal(cls_Policy);
    }

    /* (non-Javadoc)
     * @see com.telsavan.gui.component.XpcForm#doFocus()
     */
    public void doFocus() {
        // Focus goes to the button on the right of the panel.
        cls_Buttons.getRightButton().requestFocus();
    }

    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
     */
    public void keyPressed(KeyEvent cls_Event) {
        int int_KeyCode = cls_Event.getKeyCode();
        // Any other key is ignored.
        if (int_KeyCode == KeyEvent.VK_ENTER) {
            close();
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    public void keyReleased(KeyEvent cls_Event) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    public void keyTyped(KeyEvent cls_Event) {
    }

    /* (non-Javadoc)
     * @see com.telsavan.gui.component.XpcForm#getDefaultButton()
     */
    public JButton getDefaultButton() {
        return cls_Buttons.getDefaultButton();
    }

    /* (non-Javadoc)
     * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
     */
    public void windowActivated(WindowEvent cls_Event) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
     */
    public void windowClosed(WindowEvent cls_Event) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
     */
    public void windowClosing(WindowEvent cls_Event) {
        // The window's close button goes through the same close() as OK, so it also only hides the
        // frame.
        close();
    }

    /* (non-Javadoc)
     * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
     */
    public void windowDeactivated(WindowEvent cls_Event) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
     */
    public void windowDeiconified(WindowEvent cls_Event) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
     */
    public void windowIconified(WindowEvent cls_Event) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
     */
    public void windowOpened(WindowEvent cls_Event) {
    }
}
