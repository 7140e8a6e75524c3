/*
 * Shows a fixed-size help desk window for a Contact: a bold header, the contact's message in a
 * scrollable text area, then one label row for each of name, phone, email and IM that is non-null
 * and non-empty, and finally a line with a clickable URL. A null contact shows "No information is
 * available." and no detail rows at all. The URL link calls back into linkClicked, which hands the
 * contact's URL to the OsProvider to open a browser and turns any exception into an error dialog.
 * Closing the window or the form's next action only hides the frame. Everything sits in one opaque
 * vertical box panel, so the order of the add calls is the order on screen.
 */
package com.telsavan.gui.factor;

import com.telsavan.common.os.common.OsProvider;
import com.telsavan.common.pojo.Contact;
import com.telsavan.common.util.Resources.ResourceString;
import com.telsavan.gui.component.XpcButtonPanel;
import com.telsavan.gui.component.XpcForm;
import com.telsavan.gui.component.XpcLinkListener;
import com.telsavan.gui.component.XpcPartialLinkLabel;
import com.telsavan.gui.component.XpcSpacer;
import com.telsavan.gui.util.GuiConstants;
import com.telsavan.gui.util.XpcFocusTraversalPolicy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;

/**
 * Implementing XpcLinkListener lets the frame pass itself to the link label so that clicks come
 * back to linkClicked.
 */
public class HelpdeskFrame extends JFrame implements WindowListener, XpcForm, XpcLinkListener {

    public static final long serialVersionUID = 1L;

    private final XpcButtonPanel cls_Buttons;
    /**
     * May be null; the constructor checks it before every use, and linkClicked relies on the link
     * existing only when the contact has a URL.
     */
    private final Contact cls_Contact;
    /**
     * Used only in linkClicked to open the browser.
     */
    private final OsProvider cls_OsProvider;
    
    public HelpdeskFrame(OsProvider cls_OsProvider, Contact cls_Contact) {
        this.cls_Contact = cls_Contact;
        this.cls_OsProvider = cls_OsProvider;
        
        // Configure the frame.
        Dimension cls_Dimension = new Dimension(500, 400);
        setMinimumSize(cls_Dimension);
        setPreferredSize(cls_Dimension);
        getContentPane().setBackground(GuiConstants.COLOR_BACKGROUND);
        setTitle(ResourceString.PRODUCT_NAME.getValue());
        setResizable(false);
        setFocusable(true);
        
        // Add listeners.
        addWindowListener(this);
        
        // Layout components.
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new XpcSpacer(10, 1), BorderLayout.WEST);
        getContentPane().add(new XpcSpacer(10, 1), BorderLayout.EAST);
        getContentPane().add(new XpcSpacer(1, 10), BorderLayout.NORTH);
        // Together with the west and east spacers, this leaves a 10-pixel margin on all four sides
        // of the work panel.
        getContentPane().add(new XpcSpacer(1, 10), BorderLayout.SOUTH);
        
        JPanel cls_Work = new JPanel();
        // An outer line in the active background color, as thick as the shadow width, frames the
        // panel, and an inner 10-pixel border on each side pads the content inside that line.
        cls_Work.setBorder(new CompoundBorder(
                new LineBorder(GuiConstants.COLOR_ACTIVE_BACKGROUND, GuiConstants.APPLICATION_SHADOW_WIDTH),
                new MatteBorder(10, 10, 10, 10, (Color) null)));
        // Unlike the margins, the work panel is opaque, so its work-area color fills the whole
        // bordered region.
        cls_Work.setOpaque(true);
        cls_Work.setBackground(GuiConstants.COLOR_WORKAREA);
        cls_Work.setLayout(new BoxLayout(cls_Work, BoxLayout.Y_AXIS));
        getContentPane().add(cls_Work, BorderLayout.CENTER);

        // Headers
        cls_Work.add(FrameUtil.createLabel("Help Desk Information", true, false));
        
        // Individual notice text.
        cls_Work.add(new XpcSpacer(1, 10));
        // The text area is built before the contact's detail rows, so the message always appears
        // above them.
        JTextArea cls_NoticeText = new JTextArea(cls_Contact != null ? cls_Contact.getMessage() : "No information is available.");
        cls_NoticeText.setLineWrap(true);
        cls_NoticeText.setWrapStyleWord(true);
        cls_NoticeText.setOpaque(true);
        cls_NoticeText.setFont(GuiConstants.FONT_ARIAL_11_PLAIN);
        // Fifteen rows set the preferred height of the message area; longer messages scroll.
        cls_NoticeText.setRows(15);
        cls_NoticeText.setBackground(Color.WHITE);
        JScrollPane cls_NoticeTextScroller = new JScrollPane(cls_NoticeText);
        cls_NoticeTextScroller.setOpaque(false);
        cls_Work.add(cls_NoticeTextScroller);
        // A transparent filler panel sits between the message scroller and the detail rows.
        JPanel cls_NoticeFiller = new JPanel(new BorderLayout());
        cls_NoticeFiller.setOpaque(false);
        cls_Work.add(cls_NoticeFiller);
        
        // Add helpdesk information.
        cls_Work.add(new XpcSpacer(20, 8));
        // Each field needs to be both non-null and non-empty; for example, a phone of "" adds no
        // "Phone:" row and no 6-pixel spacer, so the gaps appear only after rows that are shown.
        if (cls_Contact != null) {
            if (cls_Contact.getName() != null && cls_Contact.getName().length() > 0) {
                cls_Work.add(FrameUtil.createLabel("Name: "+cls_Contact.getName(), false, false));
                cls_Work.add(new XpcSpacer(1, 6));
            }
            if (cls_Contact.getPhone() != null && cls_Contact.getPhone().length() > 0) {
                cls_Work.add(FrameUtil.createLabel("Phone: "+cls_Contact.getPhone(), false, false));
                cls_Work.add(new XpcSpacer(1, 6));
            }
            if (cls_Contact.getEmail() != null && cls_Contact.getEmail().length() > 0) {
                cls_Work.add(FrameUtil.createLabel("Email: "+cls_Contact.getEmail(), false, false));
                cls_Work.add(new XpcSpacer(1, 6));
            }
            if (cls_Contact.getIm() != null && cls_Contact.getIm().length() > 0) {
                cls_Work.add(FrameUtil.createLabel("IM: "+cls_Contact.getIm(), false, false));
                cls_Work.add(new XpcSpacer(1, 6));
            }
            if (cls_Contact.getUrl() != null && cls_Contact.getUrl().length() > 0) {
                // The link label is built from three parts, plain text, the link itself and a
                // closing period, and it gets this frame as listener together with the number 1.
                XpcPartialLinkLabel cls_Url = new XpcPartialLinkLabel();
                cls_Url.addText("Network information is available at ");
                cls_Url.addLink(cls_Contact.getUrl(), 1, this);
                cls_Url.addText(".");
                cls_Work.add(cls_Url);
                // An 8-pixel spacer follows the link line instead of the 6-pixel spacer used after
                // the other rows.
                cls_Work.add(new XpcSpacer(20, 8));
            }
        }
        
        cls_Work.add(new XpcSpacer(1, 20));
        // A transparent empty panel sits between the detail rows and the button row.
        JPanel cls_EmptyTextArea = new JPanel(new BorderLayout());
        cls_EmptyTextArea.setOpaque(false);
        cls_Work.add(cls_EmptyTextArea);
        // This frame is handed in as the form, with a null first label and "OK" as the second
        // label.
        cls_Buttons = new XpcButtonPanel(this,
                null,
                "OK");
        cls_Work.add(cls_Buttons);
        
        // Set the default button and pack().
        getRootPane().setDefaultButton(getDefaultButton());
        // Packing after every conditional row has been added lets the size reflect only the rows
        // actually present, within the fixed minimum.
        pack();
    }

    /* (non-Javadoc)
     * @see com.telsavan.gui.component.XpcForm#close()
     */
    public void close() {
        // Only hides the window; the same contact details stay on screen if it is shown again.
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
        close();
    }

    /* (non-Javadoc)
     * @see com.telsavan.gui.component.XpcForm#populateFocusTraversal(com.telsavan.gui.util.XpcFocusTraversalPolicy)
     */
    public void populateFocusTraversal(XpcFocusTraversalPolicy cls_Policy) {
        cls_Buttons.populateFocusTraversal(cls_Policy);
    }

    /* (non-Javadoc)
     * @see com.telsavan.gui.component.XpcForm#doFocus()
     */
    public void doFocus() {
        cls_Buttons.getRightButton().requestFocus();
    }

    /**
     * Ignores every key event.
     */
    public void keyPressed(KeyEvent cls_Event) {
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
        // The window's close button hides the frame just as OK does.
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

    /* (non-Javadoc)
     * @see com.telsavan.gui.component.XpcLinkListener#linkClicked(int)
     */
    public void linkClicked(int int_Link) {
        // The link exists only when the contact has a URL, so cls_Contact is non-null here. Any
        // exception from opening the browser is reported to the user in a message dialog.
        try {
            cls_OsProvider.openBrowser(cls_Contact.getUrl());
        } catch (Exception ex) {
            // The dialog is modal to this frame and takes the product name as its title; an
            // exception without a message shows the text "null" after the colon, because of string
            // concatenation.
            JOptionPane.showMessageDialog(this,
                    "The web browser could not be opened: " + ex.getMessage(),
                    ResourceString.PRODUCT_NAME.getValue(), JOptionPane.ERROR_MESSAGE);
        }
    }
}
