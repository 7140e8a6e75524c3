/*
 * Draws one row of a tab strip: a 30 px left column holding a 16 px icon, then a bold caption,
 * over a background with rounded left corners. setStatus picks colours, border and icon from the
 * sign of the status, and XpcTabs drives it with the before, at and after values relative to the
 * selected tab. Visibility is a plain flag that a container reads to decide whether to add the
 * tab, not Swing's own visibility.
 */
package com.telsavan.gui.component;

import com.telsavan.gui.util.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public class XpcTab extends JPanel {
	public static final long serialVersionUID = 1L;
	
	public static final int STATUS_BEFORE_SELECTED_TAB = -1, STATUS_IS_SELECTED_TAB = 0, STATUS_AFTER_SELECTED_TAB = 1;
	
	private static final int IMAGE_SIZE = 16;
	private static final Dimension PADDING_SIZE = new Dimension(30, 0);
	private static final Border BORDER_ACTIVE = new CustomLineBorder(GuiConstants.COLOR_ACTIVE_BORDER, 1, true);
	private static final Border BORDER_INACTIVE = new CustomLineBorder(GuiConstants.COLOR_INACTIVE_BORDER, 1, true);
	/**
	 * Loaded and scaled once for all tabs; a missing image leaves the icon null, so the left
	 * column stays empty.
	 */
	private static final ImageIcon ICON_ACTIVE_TAB, ICON_INACTIVE_TAB;
	static {
		ImageIcon untransformed = GuiConstants.getImage("/ApplicationTabArrow.gif");
		ICON_ACTIVE_TAB = untransformed == null ? null : new ImageIcon(untransformed.getImage().getScaledInstance(IMAGE_SIZE, IMAGE_SIZE, Image.SCALE_SMOOTH));
		untransformed = GuiConstants.getImage("/ApplicationTabCheck.gif");
		ICON_INACTIVE_TAB = untransformed == null ? null : new ImageIcon(untransformed.getImage().getScaledInstance(IMAGE_SIZE, IMAGE_SIZE, Image.SCALE_SMOOTH));
	}
	
	private final Color backgroundColor;
	private final JLabel label;
	private final JPanel leftPadding;
	private final JLabel labelIcon;
	private int status = STATUS_AFTER_SELECTED_TAB;
	/**
	 * Read by isVisible in place of Swing's state; setVisible never calls super, so hiding only
	 * takes effect when a container removes the tab.
	 */
	private boolean visible = true;
	
	public XpcTab(Color parentBackgroundColor, String content) {
		backgroundColor = parentBackgroundColor;
		
		setLayout(new BorderLayout());
		
		leftPadding = new JPanel();
		leftPadding.setOpaque(false);
		leftPadding.setMinimumSize(PADDING_SIZE);
		leftPadding.setMaximumSize(PADDING_SIZE);
		leftPadding.setPreferredSize(PADDING_SIZE);
		leftPadding.setSize(PADDING_SIZE);
		leftPadding.setLayout(new BorderLayout());
		add(leftPadding, BorderLayout.LINE_START);
		
		label = new JLabel(content);
		label.setFont(GuiConstants.FONT_VERDANA_11_BOLD);
		add(label, BorderLayout.CENTER);
		
		labelIcon = new JLabel();
		labelIcon.setAlignmentY(JLabel.CENTER_ALIGNMENT);
		labelIcon.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		labelIcon.setHorizontalAlignment(JLabel.CENTER);
		leftPadding.add(labelIcon, BorderLayout.CENTER);
		
		setStatus(STATUS_AFTER_SELECTED_TAB);
	}
	
	@Override
	public String getName() {
		return getCaption();
	}

	public String getCaption() {
		return label.getText();
	}

	public void setCaption(String caption) {
		label.setText(caption);
	}

	public boolean isSelected() {
		return status == STATUS_IS_SELECTED_TAB;
	}

	@Override
	public void setVisible(boolean isVisible) {
		visible = isVisible;
	}
	
	@Override
	public boolean isVisible() {
		return visible;
	}
	
	public void setStatus(int s) {
		status = s;
		// Only the sign of s matters: negative gives inactive colours and the check icon, positive
		// the same colours with no icon, and zero the active look with the arrow icon.
		if(s < STATUS_IS_SELECTED_TAB) {
			setBackground(GuiConstants.COLOR_INACTIVE_BACKGROUND);
			setBorder(BORDER_INACTIVE);
			label.setForeground(GuiConstants.COLOR_INACTIVE_FOREGROUND);
			labelIcon.setIcon(ICON_INACTIVE_TAB);
		} else if(s > STATUS_IS_SELECTED_TAB) {
			setBackground(GuiConstants.COLOR_INACTIVE_BACKGROUND);
			setBorder(BORDER_INACTIVE);
			label.setForeground(GuiConstants.COLOR_INACTIVE_FOREGROUND);
			labelIcon.setIcon(null);
		} else {
			setBackground(GuiConstants.COLOR_ACTIVE_BACKGROUND);
			setBorder(BORDER_ACTIVE);
			label.setForeground(GuiConstants.COLOR_ACTIVE_FOREGROUND);
			labelIcon.setIcon(ICON_ACTIVE_TAB);
		}
	}
	
	@Override
	public void paintComponent(Graphics g) {
		Color oldColor = g.getColor();
		
		// Painting the parent colour first lets it show through at the corners that the rounded
		// shape below leaves uncovered.
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		g.setColor(getBackground());
		// A 20 px round rectangle with 10 px arcs makes the rounded left corners, and the
		// rectangle starting at x = 10 covers its rounded right side and the rest of the width.
		g.fillRoundRect(0, 0, 20, getHeight(), 10, 10);
		g.fillRect(10, 0, getWidth(), getHeight());
		
		g.setColor(oldColor);
	}
	
	public static class CustomLineBorder extends LineBorder {
		public static final long serialVersionUID = 1L;
	
		public CustomLineBorder(Color c, int thickness, boolean rounded) {
			super(c, thickness, rounded);
		}
		
		@Override
		public void paintBorder(Component component, Graphics g, int x, int y, int width, int height) {
			Color oldColor = g.getColor();
			
			g.setColor(getLineColor());
			int paddingLeft = 5;
			g.drawLine(paddingLeft, 0, width, 0);
			g.drawLine(paddingLeft, height - 1, width, height - 1);
			g.drawLine(0, paddingLeft, 0, height - paddingLeft);
			g.drawArc(0, 0, 10, 10, 90, 90);
			g.drawArc(0, height - 11, 10, 10, 180, 90);
			
			g.setColor(oldColor);
		}
	}
	
}
