package com.telsavan.app.xpc.gui.form;

import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.util.Util;
import com.telsavan.gui.component.XpcPanel;
import com.telsavan.gui.template.XpcPromptForm;
import com.telsavan.gui.util.FormListener;
import com.telsavan.gui.util.GuiConstants;
import com.telsavan.workflow.common.WorkflowConstants.Confirmation;
import com.telsavan.workflow.common.block.request.ContinueRevertConfirmationRequest;
import com.telsavan.workflow.common.block.request.RevertConfirmationRequest;
import com.telsavan.workflow.common.block.request.util.ConfirmationRequest;
import com.telsavan.workflow.common.block.selection.ContinueConfigurationConfirmationSelection;
import com.telsavan.workflow.common.block.selection.ContinueRevertConfirmationSelection;
import com.telsavan.workflow.common.block.selection.RevertConfirmationSelection;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;

/**
 * Asks the user to confirm a revert or the continuation of a configuration or revert. Yes answers
 * CONTINUE and No answers CANCEL, in the selection that matches the request's class.
 */
public class ConfirmationForm extends XpcPromptForm {

	public static final long serialVersionUID = 1L;

	private final ConfirmationRequest request;

	public ConfirmationForm(FormListener listener, ConfirmationRequest request) {
		super(listener, request instanceof RevertConfirmationRequest ? "Revert Previous Changes"
				: request instanceof ContinueRevertConfirmationRequest ? "Continue Revert" : "Continue Configuration",
				"No", "Yes");
		this.request = request;

		JPanel panel = new XpcPanel(true);
		add(panel, BorderLayout.CENTER);

		JLabel message = new JLabel("<html>" + Util.getSplitLines(request.getText()) + "<br><br>Do you want to continue?</html>");
		message.setAlignmentX(JLabel.LEFT_ALIGNMENT);
		message.setHorizontalAlignment(SwingConstants.LEFT);
		message.setOpaque(false);
		message.setBorder(new MatteBorder(15, 30, 15, 30, (Color) null));
		message.setFont(GuiConstants.FONT_ARIAL_11_PLAIN);
		panel.add(message);
	}

	@Override
	public DispatchResponse getSelection() {
		return getSelection(Confirmation.CONTINUE);
	}

	@Override
	public void backClicked() {
		selectionMade(getSelection(Confirmation.CANCEL));
	}

	private DispatchResponse getSelection(Confirmation confirmation) {
		if (request instanceof RevertConfirmationRequest) {
			return new RevertConfirmationSelection(confirmation);
		} else if (request instanceof ContinueRevertConfirmationRequest) {
			return new ContinueRevertConfirmationSelection(confirmation);
		}
		return new ContinueConfigurationConfirmationSelection(confirmation);
	}
}
