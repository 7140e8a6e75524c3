/*
 * Builds the fixed-size main area of the window, with a left panel holding the tabs and a logo on
 * the west side and a center panel for the page filling the rest. Its public methods only forward
 * to one of the two. Tab selection and the license text go to the left panel, while forms,
 * overlays, the title and key events go to the center panel.
 */
package com.telsavan.gui;

import com.telsavan.gui.component.XpcCenterPanel;
import com.telsavan.gui.component.XpcForm;
import com.telsavan.gui.component.XpcLeftPanel;
import com.telsavan.gui.component.XpcTabs;
import com.telsavan.gui.util.GuiConstants;
import com.telsavan.gui.util.XpcFocusTraversalPolicy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.border.MatteBorder;

public class MainPanel extends JPanel
{
	// Constants: //////////////////////////////////////////////////////////////

	public static final long serialVersionUID = 1L;

	/**
	 * This is set as the minimum, maximum, preferred and current size, so layout managers keep the
	 * panel at 660 by 468 pixels.
	 */
	private static final Dimension SIZE = new Dimension(660, 468);


	// Private Data Members: ///////////////////////////////////////////////////

	/**
	 * The left panel containing the tabs and logo.
	 */
	private final XpcLeftPanel cls_LeftPanel;

	
	/**
	 * The center panel containing the title and page content area.
	 */
	private final XpcCenterPanel cls_CenterPanel;


	// Constructors: ///////////////////////////////////////////////////////////

	/**
	 * The primary constructor.
	 * 
	 * @param rootPane
	 *            The root pane passed to the center panel.
	 * @param focusPolicy
	 *            The focus traversal policy passed to the center panel.
	 */
	public MainPanel(JRootPane rootPane,
					 XpcFocusTraversalPolicy focusPolicy)
	{
		super();

		// Zero gaps let the left and center panels touch, and the outer spacing comes from the
		// border below.
		BorderLayout cls_Layout = new BorderLayout();
		cls_Layout.setVgap(0);
		cls_Layout.setHgap(0);
		setLayout(cls_Layout);
        setMaximumSize(SIZE);
        setMinimumSize(SIZE);
        setPreferredSize(SIZE);
        setSize(SIZE);
        setBackground(GuiConstants.COLOR_BACKGROUND);        
        setFocusable(false);
        // Leaves insets of 8 pixels at the top and 16 on the left, bottom and right around both
        // child panels.
        setBorder(new MatteBorder(8, 16, 16, 16, (Color) null));

   		// A custom logo wins when getCustomLogo returns one; otherwise the bundled
   		// /ApplicationLogo.gif is used.
   		ImageIcon customLogo = GuiConstants.getCustomLogo();
   		ImageIcon logo = GuiConstants.getImage("/ApplicationLogo.gif");
   		if ( customLogo == null )
   		{
   			customLogo = logo;
   		}
        cls_LeftPanel = new XpcLeftPanel(this, customLogo);
        this.add(cls_LeftPanel, BorderLayout.WEST);

        cls_CenterPanel = new XpcCenterPanel(this, rootPane, focusPolicy);
        this.add(cls_CenterPanel, BorderLayout.CENTER);

		// Selects the first tab at start, before any form has chosen one.
		cls_LeftPanel.getTabs().setSelectedTab(0);
	}


	// Public Methods: /////////////////////////////////////////////////////////

	public XpcTabs getTabs()
	{
		return cls_LeftPanel.getTabs();
	}
	
	public void setLicenseLabel(String connectedLabel, boolean bo_IsSupported, int remainingDays, String description)
	{
		cls_LeftPanel.getBottom().setLicenseText(connectedLabel, bo_IsSupported, remainingDays, description);
	}
	
	/**
	 * Selects the tab before installing the content, so the highlighted tab and the page change
	 * together.
	 */
	public void setForm(int tabIndex, String title, JPanel content)
	{
		cls_LeftPanel.getTabs().setSelectedTab(tabIndex);
		cls_CenterPanel.setForm(title, content);
	}
	
	public void overlayForm(XpcForm form)
	{
		// The form must be a JPanel subclass, because any other XpcForm makes this cast throw
		// ClassCastException.
		cls_CenterPanel.overlayForm((JPanel)form);
	}
	
	public void removeOverlayForm()
	{
		cls_CenterPanel.removeOverlayForm();
	}

	public void keyReleased(KeyEvent cls_Event)
	{
		cls_CenterPanel.keyReleased(cls_Event);
	}

	public void setTitle(String title)
	{
		cls_CenterPanel.setTitle(title);
	}

}
