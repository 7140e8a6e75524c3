/*
 * Renders one row of a manual fix list: a bullet icon whose image and tooltip come from IconType,
 * a link label, and an optional "fix" icon on the right. The link reports label clicks to the
 * listener itself. Clicks on the bullet or the right icon arrive through this panel's
 * MouseListener and are forwarded to the same listener. The right icon sends its own id; the
 * bullet sends the label's id. Selection and action listeners from XpcListItem have no effect.
 */
package com.telsavan.app.xpc.gui.form.control;

import com.telsavan.common.util.Util;
import com.telsavan.gui.component.XpcLink;
import com.telsavan.gui.component.XpcLinkListener;
import com.telsavan.gui.component.XpcListItem;
import com.telsavan.gui.util.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ManualFixItem extends JPanel implements XpcListItem, MouseListener
{
	public static final long serialVersionUID = 1L;

	private final Dimension IMAGE_SIZE = new Dimension(16, 16);
	/**
	 * Width 99999 lets the row take whatever width the layout offers, while the height stays fixed
	 * at 20.
	 */
	private final Dimension LABEL_SIZE = new Dimension(99999, 20);

	private final XpcLinkListener cls_Listener;
	private final int cls_LabelLinkId;
	private final int cls_RightIconLinkId;

	/**
	 * Null when b_ShowRightIcon is false; mouseClicked checks for null before comparing it with
	 * the event source.
	 */
	private final JLabel cls_RightIcon;

	public static enum IconType
	{
		REQUIRED(GuiConstants.IMAGE_FIX_REQUIRED, "Repair is required."),
		OPTIONAL(GuiConstants.IMAGE_FIX_OPTIONAL, "Repair is optional.");

		public ImageIcon imageIcon;
		public String tooltip;

		IconType(ImageIcon imageIcon, String tooltip)
		{
			this.imageIcon = imageIcon;
			this.tooltip = tooltip;
		}
	}

	public ManualFixItem(XpcLinkListener cls_Listener, int i_LabelLinkId, int i_RightIconLinkId, IconType i_IconType, String str_Label, String str_Description, String str_OpenTarget,
			boolean b_ShowRightIcon)
	{
		super(new BorderLayout());

		this.cls_Listener = cls_Listener;
		this.cls_LabelLinkId = i_LabelLinkId;
		this.cls_RightIconLinkId = i_RightIconLinkId;

		setOpaque(false);

		// "Bullet"
		setMinimumSize(LABEL_SIZE);
		setMaximumSize(LABEL_SIZE);
		setPreferredSize(LABEL_SIZE);
		JLabel bullet = new JLabel(i_IconType.imageIcon);
		bullet.setMinimumSize(IMAGE_SIZE);
		bullet.setMaximumSize(IMAGE_SIZE);
		bullet.setPreferredSize(IMAGE_SIZE);
		bullet.addMouseListener(this);
		bullet.setToolTipText(i_IconType.tooltip);
		add(bullet, BorderLayout.WEST);

		// A row has details when either the description or the open target is non-empty; the same
		// flag is passed to the XpcLink.
		boolean b_HasDetails = (str_Description != null && str_Description.length() > 0) || (str_OpenTarget != null && str_OpenTarget.length() > 0);

		XpcLink link = new XpcLink(str_Label, i_LabelLinkId, cls_Listener, b_HasDetails);
		String str_Details = "";
		if (b_HasDetails)
		{
			// Example: description "Restart service" and target "svc" give "Restart
			// service<br><br><b>Click to open:</b> svc". With no description the result is just
			// "<b>Click to open:</b> svc".
			str_Details = (str_Description != null ? str_Description : "");
			if (str_OpenTarget != null && str_OpenTarget.length() > 0)
			{
				if (str_Details.length() > 0)
				{
					str_Details += "<br><br>";
				}
				str_Details += "<b>Click to open:</b> " + str_OpenTarget;
			}
		}
		// The tooltip is the label, then two breaks and the details if there are any, wrapped in
		// html; it is then reworked by Util.getSplitLines.
		link.setToolTipText("<html>" + str_Label + ((str_Details.length() > 0) ? "<br><br>" : "") + str_Details + "</html>");
		link.setToolTipText(Util.getSplitLines(link.getToolTipText()));
		add(link, BorderLayout.CENTER);

		if (b_ShowRightIcon)
		{
			// "Fix Now" icon.
			cls_RightIcon = new JLabel(GuiConstants.IMAGE_FIX);
			add(cls_RightIcon, BorderLayout.EAST);
			cls_RightIcon.addMouseListener(this);
		}
		else
		{
			cls_RightIcon = null;
		}
	}

	public void addListener(ActionListener cls_Listener)
	{
		// Action listeners are not supported by this item.
	}

	public void setSelected(boolean b_Selected)
	{
		// Selection does not make sense for this item.
	}

	public boolean isSelected()
	{
		// Selection does not make sense for this item.
		return false;
	}

	@Override
	public void mouseClicked(MouseEvent event)
	{
		// The source is compared by identity; only the right icon sends its id, and a click on the
		// bullet, the other registered source, sends the label id.
		if (cls_RightIcon != null && cls_RightIcon == event.getSource())
		{
			cls_Listener.linkClicked(cls_RightIconLinkId);
		}
		else
		{
			cls_Listener.linkClicked(cls_LabelLinkId);
		}
	}

	@Override
	public void mouseEntered(MouseEvent event)
	{
		// The cursor is set on the whole row when the pointer enters the bullet or the right icon,
		// and reset when it leaves.
		setCursor(GuiConstants.CURSOR_HAND);
	}

	@Override
	public void mouseExited(MouseEvent event)
	{
		setCursor(GuiConstants.CURSOR_DEFAULT);
	}

	@Override
	public void mousePressed(MouseEvent event)
	{
	}

	@Override
	public void mouseReleased(MouseEvent event)
	{
	}
}
