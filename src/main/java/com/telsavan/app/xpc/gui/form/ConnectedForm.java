/*
 * Shows the last wizard screen, which reports the outcome carried by a NotifyConnectedRequest. The
 * title, icon and HTML text depend on the migration-behavior flag and on whether verification was
 * skipped, and links to view or revert changes are added when modifications were required. The
 * view link takes this form out of its parent and puts a ViewModifications panel in its place. A
 * RemoveSelection that later arrives in selectionMade removes the component it carries and puts
 * this form back. getSelection always returns a TerminateSelection.
 */
package com.telsavan.app.xpc.gui.form;

import com.telsavan.app.xpc.gui.form.control.ViewModifications;
import com.telsavan.app.xpc.workflow.block.request.NotifyConnectedRequest;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.StartingPoint;
import com.telsavan.common.dispatch.TerminateSelection;
import com.telsavan.common.util.Util;
import com.telsavan.gui.component.StatusPanel;
import com.telsavan.gui.component.XpcHtmlPanel;
import com.telsavan.gui.template.XpcPromptForm;
import com.telsavan.gui.util.FormListener;
import com.telsavan.gui.util.GuiConstants;
import com.telsavan.workflow.common.block.selection.RemoveSelection;
import com.telsavan.workflow.common.block.selection.StartOverSelection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.border.MatteBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.log4j.Logger;

public class ConnectedForm extends XpcPromptForm implements HyperlinkListener {

	public static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(ConnectedForm.class);
	
	/**
	 * Link hrefs; hyperlinkUpdate compares each activated event's description against these
	 * values.
	 */
	private static final String LINK_VIEW_MODS = "CPN_VIEW_MODS";
	private static final String LINK_REVERT_NOW = "CPN_REVERT_NOW";
	private static final String TEXT_CONNECTED_SUCCESSFULLY = "Successfully connected.";
	private static final String TEXT_CONFIGURED_SUCCESSFULLY = "Successfully configured.";
	private static final String TEXT_CONNECTED_PARTIALLY = "Partially connected.";
	/**
	 * The ${...} placeholders are filled in by getCompletionText, and the "////" sequences are
	 * left for Util.getSplitLines to handle.
	 */
	private static final String TEXT_CONNECTED = 
			"You are now connected to the network.////" + 
			"Your IP address is ${IP_ADDRESS}.";
	private static final String TEXT_CONNECTED_WITH_SKIPS = 
			"You have now completed the wizard, but steps were skipped which may prevent the " + 
			"network connection from functioning properly.////" + 
			"${SKIPPED_ITEMS}////" + 
			"Your IP address is ${IP_ADDRESS}.";
	private static final String TEXT_CONNECTED_NO_MODIFICATIONS = 
			"////No modifications were made to your machine.";
	private static final String TEXT_CONFIGURED = 
			"You are now configured for the network.";
	
	private final XpcHtmlPanel display;
	private final NotifyConnectedRequest request;
	
	public ConnectedForm(FormListener formListener, NotifyConnectedRequest request) {
		super(formListener, (JPanel)null, "", "Done");
		// Verification only matters when migration behavior is on; without it, the configured text
		// and success icon are used either way.
		boolean isVerified = !request.getVerificationSkipped();
		this.request = request;
		this.display = new XpcHtmlPanel(this);
		this.display.setBorder(new MatteBorder(10, 20, 0, 0, (Color)null));
		this.display.setFont(GuiConstants.FONT_ARIAL_12_PLAIN);
		String message = "";
		String title = "";
		String icon = null;
		// Three outcomes. Without migration behavior the result is "configured" with a success
		// icon. With migration and verification done it is "connected" with a success icon. With
		// migration but verification skipped it is the skipped-steps text, "partially connected",
		// and a warning icon.
		if(!request.getMigrationBehavior()) {
			message = getCompletionText(TEXT_CONFIGURED, request.getSkipMessages(), 
					request.getIpAddress());
			title = TEXT_CONFIGURED_SUCCESSFULLY;
			icon = "/success.gif";
		}
		else {
			if(isVerified) {
				message = getCompletionText(TEXT_CONNECTED, request.getSkipMessages(), 
						request.getIpAddress());
				title = TEXT_CONNECTED_SUCCESSFULLY;
				icon = "/success.gif";
			}
			else {
				message = getCompletionText(TEXT_CONNECTED_WITH_SKIPS, request.getSkipMessages(), 
						request.getIpAddress());
				title = TEXT_CONNECTED_PARTIALLY;
				icon = "/warning.gif";
			}
		}
		
		// With required modifications the view link is always appended, and the revert link only
		// when reverting is allowed; otherwise the no-modifications sentence is added instead,
		// also passed through getCompletionText.
		if(request.getRequiredModification()) {
			this.display.appendMessage(message);
			this.display.appendMessage("<br><a href='" + LINK_VIEW_MODS + "'>Click here</a> " +
					"to view the modifications made to your computer.");
			if(request.getAllowRevert()) {
				this.display.appendMessage("<br>If you wish, you may revert these changes " +
						"<a href='" + LINK_REVERT_NOW + "'>now</a>.");
			}
		}
		else {
			message += getCompletionText(TEXT_CONNECTED_NO_MODIFICATIONS, 
					request.getSkipMessages(), request.getIpAddress());
			this.display.appendMessage(message);
		}
		this.add(new StatusPanel(title, this.display, icon), BorderLayout.CENTER);
		log.debug(getClass().getSimpleName() + " initialized.");
	}
	
	@Override
	public DispatchResponse getSelection() {
		return new TerminateSelection();
	}
	
	public void hyperlinkUpdate(HyperlinkEvent hyperlinkEvent) {
		
		if(HyperlinkEvent.EventType.ACTIVATED.equals(hyperlinkEvent.getEventType())) {
			if(LINK_VIEW_MODS.equals(hyperlinkEvent.getDescription())) {
				// The parent is read before removal because Container.remove clears this
				// component's parent, and after that it could not be reached.
				Container parent = this.getParent();
				this.getParent().remove(this);
				// The revert flag given to ViewModifications uses the same condition that decided
				// whether the revert link was shown here.
				parent.add(new ViewModifications(this, this.request.getModifications(), 
						this.request.getRequiredModification() && this.request.getAllowRevert() ), 
						BorderLayout.CENTER);
				parent.validate();
			}
			else if(LINK_REVERT_NOW.equals(hyperlinkEvent.getDescription())) {
				// Goes through selectionMade, where a StartOverSelection is not a RemoveSelection,
				// so the superclass handles it.
				selectionMade(new StartOverSelection(StartingPoint.REVERT));
			}
		}
	}
	
	@Override
	public boolean selectionMade(DispatchResponse dispatchResponse) {
		// Undoes the swap made by the view-modifications link: the carried component leaves the
		// shared parent and this form returns to the center.
		if(dispatchResponse instanceof RemoveSelection) {
			Container parent = ((RemoveSelection)dispatchResponse).getComponent().getParent();
			parent.remove(((RemoveSelection)dispatchResponse).getComponent());
			parent.add(this, BorderLayout.CENTER);
			this.validate();
			parent.validate();
			parent.repaint();
		}
		else
			super.selectionMade(dispatchResponse);
		// Returns true on both branches, whatever the superclass call reports.
		return true;
	}
	
	/**
	 * With skipMessage "A\nB" the inserted text becomes "A\n\nB" in place of ${SKIPPED_ITEMS}; a
	 * null skipMessage inserts nothing, and a null ipAddress is shown as 0.0.0.0. Text without
	 * placeholders passes through unchanged before line splitting.
	 */
	private String getCompletionText(String baseMessage, String skipMessage, String ipAddress) {
		String messageTemp;
		if(skipMessage == null)
			messageTemp = "";
		else
			messageTemp = skipMessage.replace("\n", "\n\n");
		
		messageTemp = baseMessage.replace("${SKIPPED_ITEMS}", messageTemp);
		if(ipAddress == null)
			ipAddress = "0.0.0.0";
		
		return Util.getSplitLines(messageTemp.replace("${IP_ADDRESS}", ipAddress));
	}
}
