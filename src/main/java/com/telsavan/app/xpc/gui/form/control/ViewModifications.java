/*
 * Lists each setting changed in a Modifications object as a link. The list index doubles as the
 * link id, so linkClicked can find the setting and show its id, original value and current value
 * in a dialog. Done removes the form through RemoveSelection. Revert, offered only when reverts
 * are allowed, starts over at the REVERT starting point.
 */
package com.telsavan.app.xpc.gui.form.control;

import com.telsavan.assess.pojo.Setting;
import com.telsavan.assess.util.Modifications;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.StartingPoint;
import com.telsavan.gui.component.XpcLinkListItem;
import com.telsavan.gui.component.XpcLinkListener;
import com.telsavan.gui.component.XpcListPanel;
import com.telsavan.gui.component.XpcSpacer;
import com.telsavan.gui.template.XpcPromptForm;
import com.telsavan.gui.util.FormListener;
import com.telsavan.workflow.common.block.selection.RemoveSelection;
import com.telsavan.workflow.common.block.selection.StartOverSelection;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JOptionPane;

public class ViewModifications extends XpcPromptForm implements XpcLinkListener
{
	public static final long serialVersionUID = 1L;

	/**
	 * Captured once at construction; its indices must match the link ids given to the list items.
	 */
	private Setting[] cls_Settings;

	public ViewModifications(FormListener cls_FormListener, Modifications cls_Modifications, boolean b_AllowReverts)
	{
		// The back button is labelled "Revert" only when b_AllowReverts is true, and the next
		// button is labelled "Done"; backClicked and nextClicked handle them.
		super(cls_FormListener, "The following modifications were made:", b_AllowReverts ? "Revert" : null, "Done");
		setOpaque(false);
		setBackground(Color.YELLOW);

		cls_Settings = cls_Modifications.getChanges();

		XpcListPanel jp_List = new XpcListPanel(this);
		add(new XpcSpacer(20, 1), BorderLayout.WEST);
		add(jp_List, BorderLayout.CENTER);

		for (int i = 0; i < cls_Settings.length; i++)
		{
			// The loop index i becomes the link id, which linkClicked uses to index cls_Settings.
			jp_List.addListItem(new XpcLinkListItem(cls_Settings[i].getRuntime().getDisplayTextAfterFix(), i, this, true));
		}
	}

	@Override
	public DispatchResponse getSelection()
	{
		// Returns null; this form issues its selections directly from the button handlers instead.
		return null;
	}

	@Override
	public void nextClicked()
	{
		System.out.println("CLOSE CLICKED");
		getFormListener().selectionMade(new RemoveSelection(this));
	}

	@Override
	public void backClicked()
	{
		System.out.println("REVERT CLICKED");
		getFormListener().selectionMade(new StartOverSelection(StartingPoint.REVERT));
	}

	@Override
	public void linkClicked(int i)
	{
		// The dialog title is the setting's after-fix display text, the same text as the link that
		// was clicked.
		JOptionPane.showMessageDialog(this,
				"Setting " + cls_Settings[i].getId() + "\n" + "  Original Value: " + cls_Settings[i].getRuntime().getOriginalValue() + "\n" + "  Current Value: "
						+ cls_Settings[i].getRuntime().getCurrentValue(), cls_Settings[i].getRuntime().getDisplayTextAfterFix(), JOptionPane.INFORMATION_MESSAGE);

	}
}
