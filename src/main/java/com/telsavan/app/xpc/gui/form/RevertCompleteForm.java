/*
 * Confirms a finished revert through a WaitForm, whose message names the snapshot's network and
 * timestamp and holds a rejoin link. Activating that link sends a StartOverSelection at the
 * CONFIGURE starting point. The Done button ends the application with a TerminateSelection, and
 * the back action does nothing.
 */
package com.telsavan.app.xpc.gui.form;

import com.telsavan.app.xpc.workflow.block.request.RevertCompleteRequest;
import com.telsavan.common.dispatch.RetrySelection;
import com.telsavan.common.dispatch.StartingPoint;
import com.telsavan.common.dispatch.TerminateSelection;
import com.telsavan.common.dispatch.WaitRequest;
import com.telsavan.gui.form.WaitForm;
import com.telsavan.gui.util.FormListener;
import com.telsavan.workflow.common.block.selection.StartOverSelection;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.log4j.Logger;

/**
 * Prompt that indicates that a revert is complete.
 */
public class RevertCompleteForm extends WaitForm implements HyperlinkListener {
	public static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(RevertCompleteForm.class);
	
	/**
	 * Written into the message as the link's href and compared with the event description in
	 * hyperlinkUpdate, so both must stay equal.
	 */
	private static final String LINK_REJOIN = "CPN-REJOIN";
	
	public RevertCompleteForm(FormListener listener, RevertCompleteRequest request) {
		// The message is built from request.getSnapshot(), so the request must carry a snapshot
		// with a network.
		super(listener, new WaitRequest("Revert complete.", "Your machine has been successfully restored to its configuration prior to joining the " + request.getSnapshot().getNetwork().getName() + " network on " + request.getSnapshot().getTimestamp() + ".<br><br>To rejoin the network, <a href='" + LINK_REJOIN + "'>click here</a>.", null, null, "Done", new RetrySelection(), "/success.gif"), null);
		addHyperlinkListener(this);
	}
	
	@Override
	public void hyperlinkUpdate(HyperlinkEvent event) {
		// Only ACTIVATED events act; hover enter and exit events are ignored, as are links with
		// any other description.
		if (event.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
			if (event.getDescription().equals(LINK_REJOIN)) {
				log.info("User has selected to rejoin.");
				selectionMade(new StartOverSelection(StartingPoint.CONFIGURE));
			}
		}
	}

	@Override
	public void backClicked() {
		//We don't allow going back.
	}

	@Override
	public void nextClicked() {
		// Done ends the whole application rather than returning to an earlier step.
		log.info("User has selected to exit application.");
		selectionMade(new TerminateSelection());
	}
}
