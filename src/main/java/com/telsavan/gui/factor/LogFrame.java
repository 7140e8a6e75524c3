/*
 * Opens a resizable log viewer that mirrors application logging: after building the window, the
 * constructor attaches an XpcConsoleLogger appender to the log4j root logger, feeding logging
 * events into the text area and its scroller. The form's back action saves log text to a
 * product-named file on the user's desktop. It prefers a file of the same name in the system temp
 * directory and falls back to the text area contents. close() only hides the frame and does not
 * detach the appender. Events logged before the appender is added in the constructor are not
 * shown.
 */
package com.telsavan.gui.factor;

import com.telsavan.common.util.FileUtil;
import com.telsavan.common.util.Resources.ResourceString;
import com.telsavan.gui.component.XpcButtonPanel;
import com.telsavan.gui.component.XpcConsoleLogger;
import com.telsavan.gui.component.XpcForm;
import com.telsavan.gui.component.XpcSpacer;
import com.telsavan.gui.util.GuiConstants;
import com.telsavan.gui.util.XpcFocusTraversalPolicy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class LogFrame extends JFrame implements KeyListener, WindowListener, XpcForm {

    public static final long serialVersionUID = 1L;

    private static final Logger log = Logger.getLogger(LogFrame.class);
    
    private final XpcButtonPanel cls_Buttons;
    
    /**
     * Holds the displayed log; it is written both by the appender and by setMessage.
     */
    private final JTextArea cls_Log;
    
    /**
     * The appender that connects log4j output to cls_Log; it is created after the window is
     * packed.
     */
    private final XpcConsoleLogger cls_LogUpdater;
    
    public LogFrame() {
        
        // Configure the frame.
        Dimension cls_Dimension = new Dimension(600, 600);
        setMinimumSize(cls_Dimension);
        setPreferredSize(cls_Dimension);
        getContentPane().setBackground(GuiConstants.COLOR_BACKGROUND);
        setTitle(ResourceString.PRODUCT_NAME.getValue());
        setResizable(true);
        setFocusable(true);
        
        // Add listeners.
        addWindowListener(this);
        
        // Layout components.
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new XpcSpacer(10, 1), BorderLayout.WEST);
        getContentPane().add(new XpcSpacer(10, 1), BorderLayout.EAST);
        getContentPane().add(new XpcSpacer(1, 20), BorderLayout.NORTH);
        
        JPanel work = new JPanel();
        work.setOpaque(false);
        work.setLayout(new BoxLayout(work, BoxLayout.Y_AXIS));
        getContentPane().add(work, BorderLayout.CENTER);

        // Headers
        work.add(FrameUtil.createLabel("Logs", true, false));
        
        // Log text.
        work.add(new XpcSpacer(1, 10));

        cls_Log = new JTextArea("");
        // With line wrapping off, long log lines extend sideways and the scroll pane scrolls
        // horizontally to reach them.
        cls_Log.setLineWrap(false);
        cls_Log.setWrapStyleWord(true);
        cls_Log.setOpaque(true);
        cls_Log.setFont(GuiConstants.FONT_ARIAL_10_PLAIN);
        cls_Log.setRows(80);
        cls_Log.setBackground(Color.WHITE);
        JScrollPane cls_NoticeTextScroller = new JScrollPane(cls_Log);
        cls_NoticeTextScroller.setOpaque(false);
        work.add(cls_NoticeTextScroller);
        work.add(new JPanel(new BorderLayout()));
        
        work.add(new XpcSpacer(1, 20));
        
        // This frame is handed in as the form, with "Save" as the first label and "OK" as the
        // second.
        cls_Buttons = new XpcButtonPanel(this,
                "Save",
                "OK");
        work.add(cls_Buttons);
        
        // Set the default button and pack().
        getRootPane().setDefaultButton(getDefaultButton());
        
        pack();
        
        cls_LogUpdater = new XpcConsoleLogger(cls_Log, cls_NoticeTextScroller);
        cls_LogUpdater.setLayout(new PatternLayout("%d{MMddyy HH:mm:ss} %-5p: %m %x (%F:%L-%t)%n"));
        // log4j appenders apply their settings in activateOptions, so it runs after the layout is
        // set and before the appender is attached.
        cls_LogUpdater.activateOptions();
        // Attaching to the root logger means events from any logger that still passes events up to
        // the root reach this window.
        Logger.getRootLogger().addAppender(cls_LogUpdater);
        
    }

    /**
     * Replaces the whole text area contents, including anything the appender has already written.
     */
    public void setMessage(String str_Message) {
        cls_Log.setText(str_Message);
    }
    
    /* (non-Javadoc)
     * @see com.telsavan.gui.component.XpcForm#close()
     */
    public void close() {
        setVisible(false);
    }

    /* (non-Javadoc)
     * @see com.telsavan.gui.component.XpcForm#backClicked()
     */
    public void backClicked() {
        log.info("User has selected to save logs to desktop.");
        String str_LogName = ResourceString.PRODUCT_NAME.getValue()+".log";
        // The target is the Desktop folder under the user home, named after the product with a
        // ".log" suffix.
        File cls_SaveTo = new File(FileUtil.getUserHome()+File.separator+"Desktop", str_LogName);
        // If the Desktop folder does not exist, the method returns without saving and without
        // showing any dialog.
        if (cls_SaveTo.getParent() != null && cls_SaveTo.getParentFile().exists()) {
            String str_Data = "";
            try {
                // The temporary file serves only to find the system temp directory; it is then
                // deleted, or marked for deletion at exit if deleting fails.
                File cls_Temp = File.createTempFile("tmp", ".tmp");
                File cls_Directory = cls_Temp.getParentFile();
                if (!cls_Temp.delete()) {
                    cls_Temp.deleteOnExit();
                }
                // A product-named log already in the temp directory is preferred, and any read
                // error is swallowed, leaving str_Data empty.
                cls_Temp = new File(cls_Directory, str_LogName);
                if (cls_Temp.exists()) {
                    try {
                        str_Data = FileUtil.read(cls_Temp);
                    } catch (Exception ex) {
                    }
                }
            } catch (Exception ex) {
            }
            // Both a null and an empty result fall back to the text currently shown in the window.
            if (str_Data == null || str_Data.length() == 0) {
                str_Data = cls_Log.getText();
            }
            try {
                // On success, an information dialog names the saved file.
                FileUtil.write(cls_SaveTo.getAbsolutePath(), str_Data);
                JOptionPane.showMessageDialog(this,
                        "<html>The log has been saved to the desktop as "+str_LogName+".</html>",
                        "Logs",
                        JOptionPane.INFORMATION_MESSAGE);

            } catch (Exception ex) {
                // A failed write prints the stack trace, then shows a dialog that points to the
                // same file name in the temp directory.
                ex.printStackTrace();
                JOptionPane.showMessageDialog(this,
                        "<html>The log could not be saved to the desktop.<br>It is located at "+str_LogName+" in the temp directory.</html>",
                        "Logs",
                        JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.telsavan.gui.component.XpcForm#nextClicked()
     */
    public void nextClicked() {
        // OK only hides the window; logging into the text area continues while it is hidden.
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

    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
     */
    public void keyPressed(KeyEvent cls_Event) {
    }

    public void keyReleased(KeyEvent cls_Event) {
    }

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
