/*
 * Holds shared look-and-feel values: icon IDs, cursors, classpath image paths, colours, layout
 * sizes and fonts. It also has small helpers for loading images and building simple components.
 * Most colours and the shadow width are read from Resources strings when the class is initialised,
 * and the three fix icons are loaded and scaled at that time through getImage. getIcon maps the
 * icon IDs to image paths that callers can then pass to getImage.
 */
package com.telsavan.gui.util;

import com.telsavan.common.util.Resources;
import com.telsavan.common.util.Util;
import com.telsavan.common.util.XmlUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class GuiConstants
{
	/**
	 * This must stay declared before the fix icons below, because static fields initialise in
	 * textual order and those icons call getImage, which logs through this field.
	 */
	private static final Logger log = Logger.getLogger(GuiConstants.class);
	
	/**
	 * getIcon maps 1 to IMAGE_INFO, 2 to IMAGE_WARNING_ICON and 3 to IMAGE_ERROR_ICON.
	 */
	public static final int ICON_INFO_ID = 1;
	public static final int ICON_WARNING_ID = 2;
	public static final int ICON_ERROR_ID = 3;

	/**
	 * Shared Cursor instances; XpcPromptForm switches between CURSOR_BUSY and CURSOR_DEFAULT
	 * around a selection.
	 */
	public static final Cursor CURSOR_HAND = new Cursor(Cursor.HAND_CURSOR);
	public static final Cursor CURSOR_DEFAULT = new Cursor(Cursor.DEFAULT_CURSOR);
	public static final Cursor CURSOR_BUSY = new Cursor(Cursor.WAIT_CURSOR);
	
	/**
	 * getCustomLogo appends one of four extensions to this base path.
	 */
	private static final String XIMAGE_CUSTOM_LOGO = "/customlogo";
	
	public static final String XIMAGE_APPLICATION_LOGO = "/ApplicationLogo.gif";
	public static final String XIMAGE_ACTIVE_TAB_ICON = "/ApplicationTabArrow.gif";
	public static final String XIMAGE_INACTIVE_TAB_ICON = "/ApplicationTabCheck.gif";

	public static final String IMAGE_LOADING_ICON = "/loading.gif";
	public static final String IMAGE_WARNING_ICON = "/warning.gif";
	public static final String IMAGE_ERROR_ICON = "/error.gif";
	public static final String IMAGE_SUCCESS_ICON = "/success.gif";
	public static final String IMAGE_QUESTION_ICON = "/question.gif";

	private static final String IMAGE_PATH_FIX_REQUIRED = "/fix_required.gif";
	private static final String IMAGE_PATH_FIX_OPTIONAL = "/fix_optional.gif";
	private static final String IMAGE_PATH_FIX = "/fix.gif";
	public static final String IMAGE_HELP = "/help.gif";
	public static final String IMAGE_INFO = "/info.gif";
	public static final String IMAGE_MAC_AUTHENTICATE = "/mac_authenticate.gif";
	public static final String IMAGE_MAC_ENABLE_AIRPORT = "/mac_enable_airport.gif";
	public static final String IMAGE_MAC_ADMIN_PASSWORD = "/mac_password.gif";
	public static final String IMAGE_MAC_LOCK = "/mac_lock.gif";

	/**
	 * Loaded during class initialisation and scaled to 16 by 16 pixels with smooth scaling. The
	 * image must be on the classpath, because getImage returns null for a missing resource and the
	 * chained getImage() call would then throw.
	 */
	public static final ImageIcon IMAGE_FIX_REQUIRED = new ImageIcon(getImage(IMAGE_PATH_FIX_REQUIRED).getImage().getScaledInstance(16, 16, java.awt.Image.SCALE_SMOOTH));
	public static final ImageIcon IMAGE_FIX_OPTIONAL = new ImageIcon(getImage(IMAGE_PATH_FIX_OPTIONAL).getImage().getScaledInstance(16, 16, java.awt.Image.SCALE_SMOOTH));
	public static final ImageIcon IMAGE_FIX = new ImageIcon(getImage(IMAGE_PATH_FIX).getImage().getScaledInstance(16, 16, java.awt.Image.SCALE_SMOOTH));
	
	public static final String DEFAULT_HEADING = "Network Wizard";
	public static final String DEFAULT_POWERED_BY = "Powered By";

	public static final int LEFT_PANEL_WIDTH = 184;
	public static final int LEFT_PANEL_LOGO_HEIGHT = 78;
	public static final int LEFT_PANEL_BOTTOM_HEIGHT = 150;
	public static final int TAB_HEIGHT = 32;

	public static final int BORDER_TOP = 8;
	public static final int BORDER_BOTTOM = 16;
	public static final int BORDER_RIGHT = 16;
	public static final int BORDER_LEFT = 16;	
	
	public static final boolean WORKAREA_BORDER_ROUNDED = true;

	
	
	/**
	 * These are read once through Util.getColor when the class is initialised; because the fields
	 * are static final, later changes to the resource strings do not reach them.
	 */
	public static final Color COLOR_MENU_BACKGROUND = com.telsavan.common.util.Util.getColor(Resources.ResourceString.APPLICATION_BACKGROUND_COLOR.getValue());
	public static final Color COLOR_BACKGROUND = com.telsavan.common.util.Util.getColor(Resources.ResourceString.APPLICATION_BACKGROUND_COLOR.getValue());
	public static final Color COLOR_WORKAREA_BORDER = com.telsavan.common.util.Util.getColor(Resources.ResourceString.APPLICATION_OUTLINE_COLOR.getValue());
	public static final Color COLOR_ACTIVE_FOREGROUND = com.telsavan.common.util.Util.getColor(Resources.ResourceString.APPLICATION_ACTIVE_TAB_FONT_COLOR.getValue());
	public static final Color COLOR_ACTIVE_BACKGROUND = com.telsavan.common.util.Util.getColor(Resources.ResourceString.APPLICATION_ACTIVE_TAB_BACKGROUND_COLOR.getValue());
	public static final Color COLOR_ACTIVE_BORDER = com.telsavan.common.util.Util.getColor(Resources.ResourceString.APPLICATION_ACTIVE_TAB_BORDER_COLOR.getValue());
	public static final Color COLOR_INACTIVE_FOREGROUND = com.telsavan.common.util.Util.getColor(Resources.ResourceString.APPLICATION_INACTIVE_TAB_FONT_COLOR.getValue());
	public static final Color COLOR_INACTIVE_BACKGROUND = com.telsavan.common.util.Util.getColor(Resources.ResourceString.APPLICATION_INACTIVE_TAB_BACKGROUND_COLOR.getValue());
	public static final Color COLOR_INACTIVE_BORDER = com.telsavan.common.util.Util.getColor(Resources.ResourceString.APPLICATION_INACTIVE_TAB_BORDER_COLOR.getValue());
	public static final Color COLOR_LINE = com.telsavan.common.util.Util.getColor(Resources.ResourceString.APPLICATION_LINE_COLOR.getValue());
	/**
	 * Fixed colours given as 0xRRGGBB integers, which the Color constructor reads as red, green
	 * and blue.
	 */
	public static final Color COLOR_ERROR = new Color(0xAA103F);
	public static final Color COLOR_ERROR_BACKGROUND = new Color(0xFF9999);
	public static final Color COLOR_WORKAREA = Color.WHITE;
	public static final Color COLOR_LICENSED_TEXT = com.telsavan.common.util.Util.getColor(Resources.ResourceString.APPLICATION_MAIN_TEXT_COLOR.getValue());
	public static final Color COLOR_UNLICENSED_TEXT = Color.RED;
	public static final Color COLOR_ACCENT_LINE = new Color(0xCCCCCC);
	public static final Color COLOR_LIST_SELECTION = com.telsavan.common.util.Util.getColor(Resources.ResourceString.APPLICATION_SELECTION_COLOR.getValue());	

	public static final Color COLOR_LINK = new Color(0x0000CC);
	public static final Color COLOR_LINK_PRESSED = new Color(0xBD74FF);
	public static final Color COLOR_LINK_HOVER = new Color(0x551A8B);
	
	/**
	 * The cast binds before the division, so the long is narrowed to int and then divided by 12
	 * using integer division: 36 gives 3, and any value under 12 gives 0.
	 */
	public static final int APPLICATION_SHADOW_WIDTH = (int)XmlUtil.getStringAsLong(Resources.ResourceString.APPLICATION_SHADOW_WIDTH.getValue(), 1L) / 12;

	public static final java.awt.Font FONT_VERDANA_11_BOLD = new java.awt.Font("Verdana", java.awt.Font.BOLD, 11);
	public static final java.awt.Font FONT_VERDANA_12_PLAIN = new java.awt.Font("Verdana", java.awt.Font.PLAIN, 12);
	public static final java.awt.Font FONT_VERDANA_11_PLAIN = new java.awt.Font("Verdana", java.awt.Font.PLAIN, 11);

	public static final java.awt.Font FONT_VERDANA_18_PLAIN = new java.awt.Font("Verdana", java.awt.Font.PLAIN, 18);
	public static final java.awt.Font FONT_VERDANA_20_PLAIN = new java.awt.Font("Verdana", java.awt.Font.PLAIN, 20);

	public static final java.awt.Font FONT_ARIAL_12_PLAIN = new java.awt.Font("Arial", java.awt.Font.PLAIN, 12);
	public static final java.awt.Font FONT_ARIAL_11_PLAIN = new java.awt.Font("Arial", java.awt.Font.PLAIN, 11);
	public static final java.awt.Font FONT_ARIAL_11_BOLD = new java.awt.Font("Arial", java.awt.Font.BOLD, 11);
	public static final java.awt.Font MENU_FONT = new java.awt.Font("Arial", java.awt.Font.PLAIN, 11);

	public static final java.awt.Font FONT_ARIAL_10_PLAIN = new java.awt.Font("Arial", java.awt.Font.PLAIN, 10);
	public static final java.awt.Font FONT_ARIAL_12_BOLD = new java.awt.Font("Arial", java.awt.Font.BOLD, 12);
	public static final java.awt.Font FONT_ARIAL_13_BOLD = new Font("Arial", Font.BOLD, 13);
	public static final java.awt.Font FONT_ARIAL_13_PLAIN = new Font("Arial", Font.PLAIN, 13);
	public static final java.awt.Font FONT_ARIAL_14_PLAIN = new java.awt.Font("Arial", java.awt.Font.PLAIN, 14);
	public static final java.awt.Font FONT_ARIAL_15_PLAIN = new java.awt.Font("Arial", java.awt.Font.PLAIN, 15);

	/**
	 * Loads an image from the classpath, or returns null if it isn't found.
	 */
	public static ImageIcon getImage(String image)
	{
		log.debug("Will load image '" + image + "'");
		
		// Class.getResource resolves a path starting with a slash from the classpath root, and
		// every path constant above starts with one.
		URL imgurl = GuiConstants.class.getResource(image);
		log.debug("  -- URL: " + imgurl);
		if (imgurl != null)
		{
			ImageIcon ii = new ImageIcon(imgurl);
			return ii;
		}
		else
		{
			return null;
		}
	}

	public static JPanel wrapForLeft(JLabel lab)
	{
		// Zero gaps and a transparent panel keep the label flush left without adding spacing or a
		// background of its own.
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.setOpaque(false);
		panel.add(lab);
		return panel;
	}

	public static void makeBold(Component c)
	{
		// deriveFont keeps the component's current family and size and changes only the style.
		c.setFont(c.getFont().deriveFont(Font.BOLD));
	}

	/**
	 * Formats the message with Util.getSplitLines; a null message is treated as empty.
	 */
	public static String createMessage(String message)
	{
		if (message == null) message = "";
		return com.telsavan.common.util.Util.getSplitLines(message);
	}

	/**
	 * Looks for the custom logo as .gif, .jpg, .GIF and .JPG, in that order.
	 */
	public static ImageIcon getCustomLogo()
	{
		// Each attempt goes through getImage, which logs the path and the resolved URL.
		ImageIcon customLogo = getImage(XIMAGE_CUSTOM_LOGO + ".gif");
		if (customLogo == null)
		{
			customLogo = getImage(XIMAGE_CUSTOM_LOGO + ".jpg");
			if (customLogo == null)
			{
				customLogo = getImage(XIMAGE_CUSTOM_LOGO + ".GIF");
				if (customLogo == null)
				{
					customLogo = getImage(XIMAGE_CUSTOM_LOGO + ".JPG");
				}
			}
		}
		// This is null when none of the four names is found.
		return customLogo;
	}

	public static String getIcon(int type)
	{
		// Any ID other than the three icon constants returns null.
		String rc = null;
		if (type == ICON_WARNING_ID)
		{
			rc = IMAGE_WARNING_ICON;
		}
		else if (type == ICON_ERROR_ID)
		{
			rc = IMAGE_ERROR_ICON;
		}
		else if (type == ICON_INFO_ID)
		{
			rc = IMAGE_INFO;
		}
		return rc;
	}
	
	/**
	 * Returns an opening font tag styled with the given font's weight, family and size.
	 */
	public static final String getFontAsStyle(Font f)
	{		
		// For example, a bold 12-point Arial font gives <font style='font-weight: bold;
		// font-family: Arial; font-size: 12;'>, and the caller must add the closing tag.
		String fontStyle = (f.isBold()) ? "bold" : "normal";
		return "<font style='font-weight: " + fontStyle + "; font-family: " + f.getName() + "; font-size: " + f.getSize() + ";'>";
	}
}
