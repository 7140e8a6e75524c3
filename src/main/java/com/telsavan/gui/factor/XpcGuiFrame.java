/*
 * Builds the main application window, which hosts a MainPanel and a menu bar that an optional
 * MenuProvider fills. Menu actions reach actionPerformed, which forwards the action command to the
 * provider. Key releases on the frame are forwarded to MainPanel, and closing the window calls the
 * optional shutdown listener. The MainPanel gets the frame's root pane and the same focus
 * traversal policy object that the frame installs on itself.
 */
package com.telsavan.gui.factor;

import com.telsavan.common.util.GuiShutdownListener;
import com.telsavan.common.util.Resources.ResourceString;
import com.telsavan.common.util.Util;
import com.telsavan.gui.MainPanel;
import com.telsavan.gui.util.GuiConstants;
import com.telsavan.gui.util.MenuProvider;
import com.telsavan.gui.util.XpcFocusTraversalPolicy;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

import org.apache.log4j.Logger;

public class XpcGuiFrame extends JFrame implements ActionListener, KeyListener, WindowListener {

    public static final long serialVersionUID = 1L;

    private static final Logger log = Logger.getLogger(XpcGuiFrame.class);

    private final GuiShutdownListener cls_GuiShutdownListener;
    
    private final JMenuBar cls_MenuBar;
    private final MainPanel cls_MainPanel;
    /**
     * Field initializers run before the constructor body, so the policy exists by the time
     * setFocusTraversalPolicy and MainPanel receive it.
     */
    private final XpcFocusTraversalPolicy cls_FocusPolicy = new XpcFocusTraversalPolicy(this);

    private final MenuProvider cls_MenuProvider;
    
    public XpcGuiFrame(MenuProvider cls_MenuProvider, GuiShutdownListener cls_GuiShutdownListener) {
        
        log.debug(Util.getClassName(this)+" initializing...");
        
        // Obtain a ref to the toolkit.
        Toolkit cls_Toolkit = Toolkit.getDefaultToolkit();
        this.cls_GuiShutdownListener = cls_GuiShutdownListener;
        // Must be assigned before createMenuBar runs, because that method reads this field.
        this.cls_MenuProvider = cls_MenuProvider;
        
        // Configure the frame.
        setTitle(ResourceString.PRODUCT_NAME.getValue());
        setResizable(true);
        setFocusable(true);
        setFocusTraversalPolicy(cls_FocusPolicy);
        
        // Add listeners.
        addWindowListener(this);
        
        // Wire in the main panel.
        cls_MainPanel = new MainPanel(getRootPane(), cls_FocusPolicy);
        getContentPane().add(cls_MainPanel);
        
        // Add the menu.
        cls_MenuBar = createMenuBar();
        setJMenuBar(cls_MenuBar);
        
        // The frame receives key events only while it is the focus owner, which setFocusable(true)
        // allows.
        addKeyListener(this);
        
        pack();
        // x is fixed at 50, and y puts one third of the spare screen height above the window. For
        // example, a 1080-pixel screen and a 480-pixel frame give (1080 - 480) / 3 = 200; a frame
        // taller than the screen gives a negative y.
        setLocation(50, (int)(cls_Toolkit.getScreenSize().getHeight() - getSize().getHeight()) / 3);
    }

    /**
     * Retrieve the menu bar.
     * 
     * @return JMenuBar to use.
     */
    public JMenuBar getMenu() {
        return cls_MenuBar;
    }
    
    /**
     * Retrieve the gui's panel for updating the display and contents.
     * 
     * @return MainPanel to use.
     */
    public MainPanel getMainPanel() {
        return cls_MainPanel;
    }
    
    /**
     * Create the menu bar.
     * 
     * @return The created menu bar.
     */
    private JMenuBar createMenuBar() {
        JMenuBar cls_MenuBar = new JMenuBar();
        cls_MenuBar.setBackground(GuiConstants.COLOR_MENU_BACKGROUND);
        cls_MenuBar.setBorder(null);
        // With no provider, the menu bar stays empty but is still installed.
        if (cls_MenuProvider != null) {
            // The provider receives this frame, which is an ActionListener, so the menu items it
            // creates can send their commands to actionPerformed.
            cls_MenuProvider.createMenu(cls_MenuBar, this);
        }
        return cls_MenuBar;
    }

    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
     */
    public void keyPressed(KeyEvent cls_Event) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    public void keyReleased(KeyEvent cls_Event) {
        // Every key release prints the current focus owner to standard output before the event is
        // handed to MainPanel.
        System.out.println("Focus Owner: "+getFocusOwner());
        cls_MainPanel.keyReleased(cls_Event);
    }

    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    public void keyTyped(KeyEvent cls_Event) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent cls_Event) {
        if (cls_MenuProvider != null) {
            // Only the command string is passed on; the provider decides what each command does.
            cls_MenuProvider.menuSelected(this, cls_Event.getActionCommand());
        }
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
        System.out.println("Window & system are closing...");
        // A null listener means closing runs no shutdown step here.
        if (cls_GuiShutdownListener != null) {
            cls_GuiShutdownListener.shutdown();
        }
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
