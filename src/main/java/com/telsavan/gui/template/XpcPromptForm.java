/*
 * Base panel for prompt forms, with an optional caption header at the top, a button panel at the
 * bottom and subclass content in between. Key presses and button clicks become nextClicked,
 * backClicked and the up, down and skip hooks. Next and back end in selectionMade, which resolves
 * a null selection through the subclass's getSelection and forwards it to the FormListener given
 * at construction. The buttonsVisible flag records whether the button panel is currently added, so
 * showButtons and hideButtons can be called repeatedly.
 */
package com.telsavan.gui.template;

import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.StepBackwardSelection;
import com.telsavan.gui.component.XpcButtonPanel;
import com.telsavan.gui.component.XpcCaptionPanel;
import com.telsavan.gui.component.XpcForm;
import com.telsavan.gui.util.FormListener;
import com.telsavan.gui.util.GuiConstants;
import com.telsavan.gui.util.XpcFocusTraversalPolicy;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public abstract class XpcPromptForm extends JPanel implements XpcForm, FormListener
{
	private final static Logger log = Logger.getLogger(XpcPromptForm.class);

	private final XpcButtonPanel buttons;
	private final FormListener formListener;
	private final JPanel originalHeaderPanel;
	private final XpcCaptionPanel captionPanel;
	/**
	 * Starts false so that the constructor's first showButtons call actually adds the panel.
	 */
	private boolean buttonsVisible = false;

	public XpcPromptForm(FormListener formListener, String header, String leftCaption, String rightCaption)
	{
		this(formListener, new XpcCaptionPanel(header), leftCaption, rightCaption);
	}

	public XpcPromptForm(FormListener formListener, JPanel header, String leftCaption, String rightCaption)
	{
		setLayout(new BorderLayout());
		setOpaque(false);

		// Keeps the panel as passed, while a header that is not an XpcCaptionPanel is wrapped in
		// one before going into the north region.
		originalHeaderPanel = header;

		if (header != null)
		{
			if (!(header instanceof XpcCaptionPanel))
			{
				header = new XpcCaptionPanel(header);
			}
			add(header, BorderLayout.NORTH);
		}

		// The cast holds because header is either null or an XpcCaptionPanel here; a null header
		// leaves captionPanel null, which setLoading checks for.
		captionPanel = (XpcCaptionPanel) header;

		this.formListener = formListener;

		buttons = new XpcButtonPanel(this, leftCaption, rightCaption);

		if (buttons.getRightButton() != null)
		{
			buttons.getRightButton().requestFocus();
		}

		// The button panel is left out only when both captions are null; an empty caption still
		// shows it.
		if (leftCaption == null && rightCaption == null)
			hideButtons();
		else
			showButtons();
	}

	protected JButton getRightButton()
	{
		return buttons.getRightButton();
	}

	protected JButton getLeftButton()
	{
		return buttons.getLeftButton();
	}

	protected FormListener getFormListener()
	{
		return formListener;
	}

	protected JPanel getOriginalHeaderPanel()
	{
		return originalHeaderPanel;
	}

	protected void setLoading(boolean loading)
	{
		if (captionPanel != null)
		{
			captionPanel.setLoading(loading);
		}
	}
	
	public void keyPressed(KeyEvent e)
	{
		int key = e.getKeyCode();
		// Enter, right, escape and left are ignored when the event comes from a JButton, so only
		// key events from other components trigger navigation here.
		if(key == KeyEvent.VK_ENTER || key == KeyEvent.VK_RIGHT)
		{
			if(!(e.getSource() instanceof JButton)) nextClicked();
		}
		else if(key == KeyEvent.VK_ESCAPE || key == KeyEvent.VK_LEFT)
		{
			if(!(e.getSource() instanceof JButton)) backClicked();
		}
		else if(key == KeyEvent.VK_UP)
		{
			upClicked();
		}
		else if(key == KeyEvent.VK_DOWN)
		{
			downClicked();
		}
		else if(key == KeyEvent.VK_BACK_SLASH)
		{
			skipClicked();
		}
	}

	public boolean selectionMade(DispatchResponse selection)
	{
		// The busy cursor stays set when the selection is forwarded; it is reset to default only
		// on the paths that return false, which are a null selection or a missing listener.
		setCursor(GuiConstants.CURSOR_BUSY);
		if (selection == null)
		{
			selection = getSelection();
		}

		log.debug("Made selection: " + selection);
		if (selection != null)
		{
			if (formListener != null)
			{
				log.debug("Will notify form listener of selection: " + selection);
				formListener.selectionMade(selection);
				return true;
			}
		}
		else
		{
			log.warn("Ignoring selection because selection is null.");
		}
		
		setCursor(GuiConstants.CURSOR_DEFAULT);
		return false;
	}

	/**
	 * Called when the next button (or enter) is clicked.
	 */
	public void nextClicked()
	{
		// The enabled states are saved so that the finally block restores them even if the
		// listener throws; both buttons stay disabled while the selection is dispatched.
		boolean rightButtonEnabled = getRightButton().isEnabled();
		boolean leftButtonEnabled = getLeftButton().isEnabled();
		
		try
		{
			getRightButton().setEnabled(false);
			getLeftButton().setEnabled(false);
			setCursor(GuiConstants.CURSOR_BUSY);
			
			selectionMade(null);
		}
		finally
		{
			getRightButton().setEnabled(rightButtonEnabled);
			getLeftButton().setEnabled(leftButtonEnabled);
		}
	}

	/**
	 * Called when the back button (or escape) is clicked.
	 */
	public void backClicked()
	{
		setCursor(GuiConstants.CURSOR_BUSY);
		// Back always sends a new StepBackwardSelection, independent of getSelection.
		selectionMade(new StepBackwardSelection());
	}
	
	/**
	 * Up arrow was clicked.
	 */
	public void upClicked()
	{
	}

	/**	
	 * Down arrow was clicked.
	 */
	public void downClicked()
	{
	}
	
	/**
	 * Backslash was pressed.  If the form allows skipping, it can handle it here.
	 */
	public void skipClicked()
	{
	}

	public void populateFocusTraversal(XpcFocusTraversalPolicy filter)
	{
		buttons.populateFocusTraversal(filter);
	}

	public void doFocus()
	{
		if (buttons.getRightButton() != null)
		{
			buttons.getRightButton().requestFocus();
		}
	}

	public JButton getDefaultButton()
	{
		return buttons.getDefaultButton();
	}

	public abstract DispatchResponse getSelection();

	public void setButtonsVisible(boolean leftVisible, boolean rightVisible)
	{
		if(!leftVisible && !rightVisible)
		{
			hideButtons();
		}
		else
		{
			showButtons();
			// The null checks allow a button panel that has no left or right button.
			if (getLeftButton() != null) getLeftButton().setVisible(leftVisible);
			if (getRightButton() != null) getRightButton().setVisible(rightVisible);
		}
	}
	
	public void hideButtons()
	{
		// Acting only when the flag differs keeps the button panel from being added twice or
		// removed when it is absent.
		if(buttonsVisible)
		{		
			remove(buttons);
		}
		buttonsVisible = false;
	}
	
	public void showButtons()
	{
		if(!buttonsVisible)
		{		
			add(buttons, BorderLayout.SOUTH);
		}
		buttonsVisible = true;
	}
	
	protected XpcCaptionPanel getCaptionPanel()
	{
		return this.captionPanel;
	}
}
