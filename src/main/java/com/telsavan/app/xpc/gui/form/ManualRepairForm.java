/*
 * Shows each incorrect setting from a RepairSectionRequest as a list row with its own fix and help
 * links, and turns the user's clicks into dispatch selections. The constructor builds the rows
 * from request.getIncorrectSettings(), adds a Refresh button, adds a Skip button only when every
 * setting is optional, and enables the right-hand "Fix All >" button only when every setting can
 * be auto-fixed. Header buttons reach actionPerformed and row links reach linkClicked, and every
 * path ends in selectionMade. Each link id carries both a row index and a kind: ids of 1000 and
 * above mean fix, lower ids mean help.
 */
package com.telsavan.app.xpc.gui.form;

import com.telsavan.app.xpc.gui.form.control.ManualFixItem;
import com.telsavan.app.xpc.workflow.block.request.RepairSectionRequest;
import com.telsavan.app.xpc.workflow.block.selection.RepairSectionSelection;
import com.telsavan.assess.pojo.Setting;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.SkipSelection;
import com.telsavan.common.os.common.OsProvider;
import com.telsavan.common.util.Util;
import com.telsavan.gui.component.XpcButtonPanel;
import com.telsavan.gui.component.XpcLink;
import com.telsavan.gui.component.XpcLinkListener;
import com.telsavan.gui.component.XpcListPanel;
import com.telsavan.gui.component.XpcSpacer;
import com.telsavan.gui.template.XpcPromptForm;
import com.telsavan.gui.util.FormListener;
import com.telsavan.gui.util.GuiConstants;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * WizardForm when the user needs to manually fix a setting.
 */
public class ManualRepairForm extends XpcPromptForm implements XpcLinkListener, ActionListener{
    public static final long serialVersionUID = 1L;
    private static final Logger log = Logger.getLogger(ManualRepairForm.class);
	
	/**
	 * Action commands set on the header buttons and matched again in actionPerformed, so both
	 * sides must use these same constants.
	 */
	private final static String ACTION_REFRESH    = "REFRESH";
	private final static String ACTION_SKIP       = "SKIP";
	
	private final XpcListPanel listPanel;
	/**
	 * The same panel instance that is passed to the superclass constructor, cast back so buttons
	 * can be added to it.
	 */
	private final ManualRepairHeaderPanel header;
	/**
	 * Its incorrect-settings array is indexed directly by the row indices carried in link ids.
	 */
	private final RepairSectionRequest request;
	private final OsProvider osProvider;
	
	/**
	 * Create the form based upon the request.
	 * 
	 * @param listener
	 * @param request
	 * @param osProvider
	 */
	public ManualRepairForm(FormListener listener, RepairSectionRequest request, OsProvider osProvider) {
		// The header panel has to be created inside the super call, so the only way to reach it
		// afterwards is through getOriginalHeaderPanel.
		super(listener, new ManualRepairHeaderPanel(), "", "Fix All >");
		header  = (ManualRepairHeaderPanel)getOriginalHeaderPanel();
		this.request = request;
		this.osProvider = osProvider;
		
		String[] displayTexts = new String[request.getIncorrectSettings().length];
		
		boolean[] hasHelpFlags = new boolean[displayTexts.length];
		for (int i=0; i < displayTexts.length; i++) {
			displayTexts[i] = request.getIncorrectSettings()[i].getRuntime().getDisplayText();
			hasHelpFlags[i] = request.getIncorrectSettings()[i].getRuntime().hasHelp();
		}
		
		listPanel = new XpcListPanel(this);
		
		// Fix links use ids offset by 1000, help links use the plain index.
		for (int i=0; i < request.getIncorrectSettings().length; i++) {
			Setting setting = request.getIncorrectSettings()[i];
			// Row i gets help id i and fix id 1000+i, so the third setting (i=2) gets help id 2
			// and fix id 1002; the icon is OPTIONAL or REQUIRED according to the setting's runtime
			// isOptional flag.
			ManualFixItem fixItem = new ManualFixItem(this, i, 1000+i, setting.getRuntime().isOptional()?ManualFixItem.IconType.OPTIONAL:ManualFixItem.IconType.REQUIRED,
					setting.getRuntime().getDisplayText(), setting.getRuntime().getDisplayHelp(), setting.getRuntime().getDisplayHelpUrl(),
					setting.getCanAutoFix());
			listPanel.addListItem(fixItem);
		}
		listPanel.addFiller();
		// Preselects the first row after the filler has been appended below the items.
		listPanel.setSelected(0);
		
		add(listPanel, BorderLayout.CENTER);
		
		header.addButton("Refresh", ACTION_REFRESH, this, "Setting will be reloaded.");
		// Skip is offered only when the request reports all settings optional; Refresh is always
		// shown.
		if (request.isAllOptional()) {
			header.addButton("Skip", ACTION_SKIP, this, "Settings will be ignored.");
		}

		// Fix All stays disabled unless the request reports that every setting can be auto-fixed.
		getRightButton().setEnabled(request.isAllAutoFix());
	}
	
	@Override
	public DispatchResponse getSelection() {
		// Always asks to repair the whole section, with no setting list, unlike fixSetting, which
		// names a single setting.
		return new RepairSectionSelection(RepairSectionSelection.Action.REPAIR);
	}

	private void refreshClicked() {
		// REFRESH asks for the settings to be evaluated again, for example after the user has
		// corrected items by hand.
		this.selectionMade(new RepairSectionSelection(RepairSectionSelection.Action.REFRESH));
	}	

	@Override
	public void skipClicked() {
		for (int i=0; i < request.getIncorrectSettings().length; i++) {
			if (request.getIncorrectSettings()[i] == null) {
				continue;
			}
			if (!request.getIncorrectSettings()[i].getIsRequired()) {
				request.getIncorrectSettings()[i].getRuntime().setWasSkipped(true);
			}
		}
		this.selectionMade(new SkipSelection("Skipped by user request (1020)."));
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		// Commands other than REFRESH and SKIP are only logged and do nothing else.
		log.info("User selected " + actionEvent.getActionCommand());
		if (ACTION_REFRESH.equals(actionEvent.getActionCommand())) {
			refreshClicked();
		} else if (ACTION_SKIP.equals(actionEvent.getActionCommand())) {
			skipClicked();
		}
	}

	public void linkClicked(int idx) {
		// Decodes the id built in the constructor: 1002 calls fixSetting(2) and 2 calls
		// openHelp(2). This holds only while there are fewer than 1000 settings, so that help ids
		// stay below 1000.
		if (idx >= 1000) {
			fixSetting(idx-1000);
		} else {
			openHelp(idx);
		}
	}
	
	private void fixSetting(int idx) {
		log.info("User selected to fix setting " + request.getIncorrectSettings()[idx].getRuntime().getDisplayText());
		// Sends a selection holding just the one clicked setting, wrapped in a one-element array.
		selectionMade(new RepairSectionSelection(new Setting[] {request.getIncorrectSettings()[idx]}));
	}

	/**
	 * A help dialog appears only when the help text is non-empty, and it mentions the browser only
	 * when a URL exists. The browser is opened whenever the URL is non-empty, even with no help
	 * text. Because showMessageDialog is modal, the browser opens only after the dialog is
	 * dismissed.
	 */
	private void openHelp(int idx) {
		log.info("User selected to open help for setting " + request.getIncorrectSettings()[idx].getRuntime().getDisplayText());
		Setting setting = request.getIncorrectSettings()[idx];
		String helpUrl = setting.getRuntime().getDisplayHelpUrl();
		String helpText = setting.getRuntime().getDisplayHelp();
		if (helpText != null && helpText.length() > 0) { 
			String moreHelpText = "";
			if (helpUrl != null && helpUrl.length() > 0) {
				moreHelpText = "To assist with this setting, your browser has been opened to " + helpUrl + ".<br><br>";
			}
			JOptionPane.showMessageDialog(this, Util.getSplitLines("<html>" + GuiConstants.createMessage(setting.getRuntime().getDisplayText()) + "<br><br>" + helpText + "<br><br>" + moreHelpText + "</html>"), "Help", JOptionPane.INFORMATION_MESSAGE);
		}
		if (helpUrl != null && helpUrl.length() > 0) {
			try {
				osProvider.openBrowser(helpUrl);
			} catch (Exception exception) {
				log.error("Unable to open browser to " + helpUrl, exception);
				JOptionPane.showMessageDialog(this, "An error occurred while attempting to open the browser to " + helpUrl + ".");
			}
		}
	}
	/**
	 * Header panel for the ManualRepair WizardForm.
	 */
	public static class ManualRepairHeaderPanel extends JPanel {
		public static final long serialVersionUID = 1L;
		/**
		 * Vertical column that addButton and addLink append to, in the order they are called.
		 */
		private final JPanel buttonPanel;
		
		/**
		 * Initialize the panel.
		 */
		public ManualRepairHeaderPanel() {
			super(new BorderLayout());
			buttonPanel = new JPanel();
			
			setOpaque(false);
			add(new JLabel(GuiConstants.getImage("/info.gif")), BorderLayout.WEST);

			JPanel centerPanel = new JPanel(new BorderLayout());
			centerPanel.add(new XpcSpacer(20,1), BorderLayout.WEST);
			centerPanel.add(new XpcSpacer(20,1), BorderLayout.EAST);
			centerPanel.setOpaque(false);
			centerPanel.add(new JLabel("<html>The following settings need to be corrected on your machine.  Click <b>Fix All</b> to allow the wizard to correct these items automatically.  If you manually correct items, click <b>Refresh</b> to reevaluate.</html>"), BorderLayout.CENTER);
			add(centerPanel,BorderLayout.CENTER);
			
			buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
			buttonPanel.setOpaque(false);
			
			add(buttonPanel, BorderLayout.EAST);
			// A 4-pixel spacer sits above the first button or link added.
			buttonPanel.add(new XpcSpacer(1,4));
		}
		
		/**
		 * Add a button to the panel.
		 */
		public JPanel addButton(String text, String actionCommand, ActionListener listener, String toolTipText) {
			// This local panel shadows the field. Each button gets its own wrapper panel with a
			// 4-pixel spacer below it, and the wrapper is added to the field's column and
			// returned.
			JPanel buttonPanel = new JPanel();
			buttonPanel.setOpaque(false);
			buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
			XpcButtonPanel.XpcButton button = new XpcButtonPanel.XpcButton(text, null);
			button.addActionListener(listener);
			button.setActionCommand(actionCommand);
			button.setToolTipText(toolTipText);
			buttonPanel.add(button);
			buttonPanel.add(new XpcSpacer(1,4));
			this.buttonPanel.add(buttonPanel);
			return buttonPanel;
		}

		/**
		 * Follows the same wrapper-and-spacer pattern as addButton, for an already built link.
		 */
		public JPanel addLink(XpcLink link) {
			JPanel linkPanel = new JPanel();
			linkPanel.setOpaque(false);
			linkPanel.setLayout(new BoxLayout(linkPanel, BoxLayout.Y_AXIS));
			linkPanel.add(link);
			linkPanel.add(new XpcSpacer(1,4));
			this.buttonPanel.add(linkPanel);
			return linkPanel;
		}
	}
}
