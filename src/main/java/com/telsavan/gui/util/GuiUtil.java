/*
 * Builds small layout pieces: thin horizontal line panels, fixed-height or fixed-width padding
 * panels, and the usable screen rectangle. Each panel is non-focusable and has an all-zero
 * MatteBorder, so only its size and background show.
 */
package com.telsavan.gui.util;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

public class GuiUtil
{
	public static JPanel getLine()
	{
		JPanel ret = new JPanel();
		ret.setFocusable(false);
		ret.setBackground(GuiConstants.COLOR_LINE);
		ret.setBorder(new MatteBorder(0, 0, 0, 0, GuiConstants.COLOR_WORKAREA));
		// A maximum width of 9999 lets layouts that honour maximum size stretch the line across
		// the available width, while its height stays at 3 pixels.
		ret.setMaximumSize(new Dimension(9999, 3));
		ret.setPreferredSize(new Dimension(-1, 3));
		return ret;
	}

	public static JPanel getAccentLine()
	{
		JPanel ret = new JPanel();
		ret.setFocusable(false);
		ret.setBackground(GuiConstants.COLOR_ACCENT_LINE);
		ret.setBorder(new MatteBorder(0, 0, 0, 0, GuiConstants.COLOR_WORKAREA));
		ret.setMaximumSize(new Dimension(9999, 2));		
		ret.setPreferredSize(new Dimension(-1, 2));
		return ret;
	}
	
	public static JPanel getVerticalPadding(int height)
	{
		JPanel ret = new JPanel();
		ret.setFocusable(false);
		// Transparent, unlike the horizontal padding, which paints the workarea colour.
		ret.setOpaque(false);
		ret.setBorder(new MatteBorder(0, 0, 0, 0, GuiConstants.COLOR_WORKAREA));
		ret.setMaximumSize(new Dimension(9999, height));
		ret.setPreferredSize(new Dimension(-1, height));
		return ret;
	}

	public static JPanel getHorizontalPadding(int width)
	{
		JPanel ret = new JPanel();
		ret.setFocusable(false);
		ret.setBackground(GuiConstants.COLOR_WORKAREA);
		ret.setBorder(new MatteBorder(0, 0, 0, 0, GuiConstants.COLOR_WORKAREA));
		ret.setMaximumSize(new Dimension(width, 9999));
		ret.setPreferredSize(new Dimension(width, -1));
		return ret;
	}

	/**
	 * Returns the bounds of the screen minus its insets (e.g. taskbars).
	 */
	public static Rectangle getScreenBounds(GraphicsConfiguration device, Toolkit toolkit)
	{
		Insets insets = toolkit.getScreenInsets(device);
		Rectangle bounds = device.getBounds();
		int x = bounds.x + insets.left;
		int y = bounds.y + insets.top;
		// For example, a 1920x1080 screen at 0,0 with a 40-pixel bottom inset gives x 0, y 0,
		// width 1920 and height 1040.
		int width = bounds.width - (insets.left + insets.right);
		int height = bounds.height - (insets.top + insets.bottom);
		return new Rectangle(x, y, width, height);
	}
}
