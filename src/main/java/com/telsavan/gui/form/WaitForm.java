/*
 * Shows a status panel with a title, detail text and icon, plus up to two buttons, each tied to a
 * DispatchResponse taken from a WaitRequest. The constructor and update(WaitRequest) both copy the
 * request's captions and responses into the buttons. Each button click forwards its stored
 * response through the base class's selectionMade to the form listener. update(DispatchRequest)
 * handles only WaitRequest instances and reports false for anything else. Activated links in the
 * status panel are opened through the browser provider.
 */
package com.telsavan.gui.form;

import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.WaitRequest;
import com.telsavan.common.os.common.BrowserProvider;
import com.telsavan.common.util.Util;
import com.telsavan.gui.component.StatusPanel;
import com.telsavan.gui.component.XpcForm;
import com.telsavan.gui.template.XpcPromptForm;
import com.telsavan.gui.util.FormListener;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.log4j.Logger;

public class WaitForm extends XpcPromptForm implements XpcForm, UpdatableForm, HyperlinkListener
{
	public static final long	serialVersionUID	= 1L;
	private static final Logger	log					= Logger.getLogger(WaitForm.class);

	private final StatusPanel			statusPanel;
	private DispatchResponse	leftButtonSelection;
	private DispatchResponse	rightButtonSelection;

	public WaitForm(FormListener formListener, WaitRequest req, BrowserProvider browserProvider)
	{
		// No header panel is passed, so the base class keeps a null caption panel and its
		// setLoading does nothing for this form.
		super(formListener, (JPanel)null, req.getLeftButtonCaption(), req.getRightButtonCaption());
		this.browserProvider = browserProvider;

		this.leftButtonSelection = req.getLeftButtonSelection();
		this.rightButtonSelection = req.getRightButtonSelection();

		statusPanel = new StatusPanel(req.getTitle(), req.getDetailText(), req.getIcon());
		
		// The form listens to its own links only when a provider exists, since hyperlinkUpdate
		// calls the provider without checking it for null.
		if(this.browserProvider != null)
		{
			this.statusPanel.addHyperlinkListener(this);
		}
		
		add(statusPanel, BorderLayout.CENTER);
		// A button is shown only for a non-null, non-empty caption; if both captions are null or
		// empty, the whole button panel is removed.
		setButtonsVisible(req.getLeftButtonCaption() != null && req.getLeftButtonCaption().length() > 0, req.getRightButtonCaption() != null && req.getRightButtonCaption().length() > 0);

		log.debug(this.getClass().getSimpleName() + " initialized.");
	}
	
	public void addHyperlinkListener(HyperlinkListener listener)
	{
		this.statusPanel.addHyperlinkListener(listener);
	}
	
	private final BrowserProvider browserProvider;

	
	public void hyperlinkUpdate(HyperlinkEvent e)
	{
		if(e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED))
		{
			// Links starting with "CPN-" are not opened in the browser
			if(!e.getDescription().startsWith("CPN-"))
			{
				try
				{
					// A failure to open the link is logged as a warning instead of propagating out
					// of the Swing event handler.
					this.browserProvider.openBrowser(e.getDescription());
				} 
				catch (Exception exc)
				{
					WaitForm.log.warn("Error occurred while opening browser to '" + e.getDescription() + "'.", exc);
				}
			}
		}
	}

	public boolean update(DispatchRequest req)
	{
		if (req instanceof WaitRequest)
		{
			update((WaitRequest) req);
			return true;
		}
		else
			return false;
	}

	public void update(WaitRequest req)
	{
		log.info("Wait form updated: " + req.getLeftButtonCaption() + " -" + req.getLeftButtonSelection());

		// A null or empty title keeps the current title, and a null icon keeps the current icon,
		// whereas the message, both captions and both stored responses are always replaced.
		if(req.getTitle() != null && req.getTitle().length() > 0) statusPanel.setTitle(req.getTitle());
		
		String formattedText = Util.getSplitLines(req.getDetailText());
		statusPanel.setMessage(formattedText);

		leftButtonSelection = req.getLeftButtonSelection();
		rightButtonSelection = req.getRightButtonSelection();

		getLeftButton().setText(req.getLeftButtonCaption());
		getRightButton().setText(req.getRightButtonCaption());

		setButtonsVisible(req.getLeftButtonCaption() != null && req.getLeftButtonCaption().length() > 0, req.getRightButtonCaption() != null && req.getRightButtonCaption().length() > 0);
		if(req.getIcon() != null) statusPanel.setIcon(req.getIcon());
	}

	/**
	 * The base class calls this when selectionMade receives null, so the right button's response
	 * also serves as the default selection.
	 */
	@Override
	public DispatchResponse getSelection()
	{
		return rightButtonSelection;
	}

	/**
	 * Called when the next button (or enter) is clicked.
	 */
	@Override
	public void nextClicked()
	{
		log.debug("Right button clicked.");
		// Passes the stored response directly, without the base class's button disabling; if it is
		// null, selectionMade falls back to getSelection, which returns the same null and only
		// logs a warning.
		selectionMade(rightButtonSelection);
	}

	/**
	 * Called when the back button (or escape) is clicked.
	 */
	@Override
	public void backClicked()
	{
		log.debug("Left clicked.");
		selectionMade(leftButtonSelection);
	}

	protected StatusPanel getStatusPanel()
	{
		return statusPanel;
	}
}
