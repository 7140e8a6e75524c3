/*
 * Shows a notice for one setting before it is fixed, taking the text from the setting's help link.
 * The "NOTIFY:" prefix is removed and variables are substituted through the handler. Continue
 * marks the runtime as notified and returns an InstallNoticeSelection for the setting. The left
 * button acts as Skip, marks the setting skipped and sends a SkipSelection.
 */
package com.telsavan.app.xpc.gui.form;

import com.telsavan.app.xpc.util.XpcUtil;
import com.telsavan.app.xpc.workflow.block.request.NotifyBeforeFixRequest;
import com.telsavan.app.xpc.workflow.block.selection.InstallNoticeSelection;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.SkipSelection;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.common.util.Util;
import com.telsavan.gui.component.XpcPanel;
import com.telsavan.gui.template.XpcPromptForm;
import com.telsavan.gui.util.FormListener;
import com.telsavan.gui.util.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

import org.apache.log4j.Logger;

public class NotifyBeforeFixForm extends XpcPromptForm {
	
	public static final long serialVersionUID = 1L;
    private static final Logger log = Logger.getLogger(NotifyBeforeFixForm.class);
	
	private static final String TITLE = "Configuration Notice";
	
	private final NotifyBeforeFixRequest request;
	private final JLabel descLabel;
	private final String text;
	
	/**
	 * @param listener
	 * @param request
	 * @param handler
	 */
	public NotifyBeforeFixForm(FormListener listener, NotifyBeforeFixRequest request, SelectionHandler handler) {
		// The left button is labelled Skip only for settings that are not required.
		super(listener, TITLE, request.getSetting().getIsRequired() ? "" : "Skip", "Continue");
		this.request = request;
		String txt = request.getSetting().getHelpLink();
		// strip off "NOTIFY:"
		if (txt == null) txt = "";
		if (txt.startsWith("NOTIFY:")) {
			txt = txt.substring(7);
		}
		text = Util.getSplitLines(XpcUtil.replaceVariables(txt, handler));
		
		JPanel bodyPanel = new XpcPanel();
		add(bodyPanel, BorderLayout.CENTER);
		
		JPanel bodyInsidePanel = new XpcPanel(true);
		bodyPanel.add(bodyInsidePanel, BorderLayout.CENTER);
		
		// Set up the description texts.
		descLabel = new JLabel("<html>" + text + "</html>");
		descLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
		descLabel.setHorizontalAlignment(JLabel.LEFT);
		descLabel.setOpaque(false);
		// The insets give 15 pixels of padding at the top and bottom and 30 pixels at the sides.
		descLabel.setBorder(new MatteBorder(15, 30, 15, 30, (Color) null));
		descLabel.setFont(GuiConstants.FONT_ARIAL_11_PLAIN);
		bodyInsidePanel.add(descLabel);
	}
	
	/**
	 * @see com.telsavan.gui.template.XpcPromptForm#getSelection()
	 */
	@Override
	public DispatchResponse getSelection() {
		log.info("Right button clicked.");
		// The runtime is marked as notified before the selection is returned, so the state is
		// recorded whatever happens next.
		request.getSetting().getRuntime().setWasNotified();
		return new InstallNoticeSelection(request.getSetting());
	}
	
	/**
	 * @see com.telsavan.gui.template.XpcPromptForm#backClicked()
	 */
	@Override
	public void backClicked() {
		// The left button is routed here and acts as Skip rather than going back.
		log.info("On notice, user selected skip.");
		request.getSetting().getRuntime().setWasSkipped(true);
		selectionMade(new SkipSelection("Skipped by user request"));
	}
}
