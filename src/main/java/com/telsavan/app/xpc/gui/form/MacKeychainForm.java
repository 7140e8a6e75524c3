/*
 * Builds the prompt shown when the keychain cannot be used, choosing its message from the
 * request's error code. The constructor follows one of three branches. Code -128 gets a retry
 * hint. Code -61 gets repair and reset steps and opens Keychain Access. Any other code is looked
 * up in a table of descriptions. The result is wrapped in an HTML label, with a credential hint
 * below it. The two button callbacks turn the user's choice into a skip or a repair selection
 * handed to selectionMade.
 */
package com.telsavan.app.xpc.gui.form;

import com.telsavan.app.xpc.workflow.block.request.KeychainRequest;
import com.telsavan.app.xpc.workflow.block.selection.RepairSectionSelection;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.SkipSelection;
import com.telsavan.common.os.common.ApplicationProvider;
import com.telsavan.common.util.Resources;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.gui.component.XpcPanel;
import com.telsavan.gui.template.XpcPromptForm;
import com.telsavan.gui.util.FormListener;
import com.telsavan.gui.util.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;

import org.apache.log4j.Logger;

/**
 * All the work happens in the constructor; afterwards the only state kept is the request, which is
 * read again when the user skips.
 */
public class MacKeychainForm extends XpcPromptForm 
{
	public static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(MacKeychainForm.class);
	
	/**
	 * This is the single title for every error code.
	 */
	private static final String STANDARD_TITLE = "Keychain Access Unavailable";
	
	/**
	 * HTML fragment that goes inside the label's html body. It is used only by the -61 branch,
	 * where RESET_INSTRUCTIONS follows it.
	 */
	private static final String REPAIR_INSTRUCTIONS =
			"To repair your keychain, do the following:<br>" +
			"<ul style='margin-left:20px;'>" +
			"<li>Open Keychain Access from Applications/Utilities.</li>" +
			"<li>In the menu, select <b>Keychain Access</b> -> <b>Keychain First Aid</b>.</li>" +
			"<li>Enter your password, select <b>Repair</b> and click the <b>Start</b> button.</li>" +
			"</ul>";
	
	private static final String RESET_INSTRUCTIONS =
			"To reset your keychain, do the following:<br>" +
			"<ul style='margin-left:20px;'>" +
			"<li>Open Keychain Access from Applications/Utilities.</li>" +
			"<li>In the menu, select <b>Keychain Access</b> -> <b>Preferences</b>.</li>" +
			"<li>Click the <b>Reset My Keychain</b> button.</li>" +
			"</ul>";
	
	/**
	 * Starts with two line breaks so it sits below the branch's own sentence. The -128 branch and
	 * the fallback branch append it; -61 carries its own reset text instead.
	 */
	private static final String IF_PROBLEM_PERSISTS =
			"<br><br>If the problem persists, you may need to reset your keychain.  Resetting your keychain will cause " +
			"cached passwords to be cleared.  To reset your keychain, do the following:<br>" +
			"<ul style='margin-left:20px;'>" +
			"<li>Open Keychain Access from Applications/Utilities.</li>" +
			"<li>In the menu, select <b>Keychain Access</b> -> <b>Preferences</b>.</li>" +
			"<li>Click the <b>Reset My Keychain</b> button.</li>" +
			"</ul>";
	
	/**
	 * Filled once when the class loads. Keys are the negative codes the request reports and values
	 * are the sentences quoted into the message. A code absent from the map, such as -25320
	 * (between -25319 and -25340), gets the unknown-code wording instead; -128 and -61 never reach
	 * this lookup.
	 */
	private static final HashMap<Integer, String> ERROR_DESCRIPTIONS = new HashMap<Integer, String>();
	static
	{
		ERROR_DESCRIPTIONS.put(-25291, "No keychain is available.  You may need to restart your computer.");
		ERROR_DESCRIPTIONS.put(-25292, "The keychain cannot be modified.");
		ERROR_DESCRIPTIONS.put(-25293, "The user name or passphrase you entered is not correct.");
		ERROR_DESCRIPTIONS.put(-25294, "The specified keychain could not be found.");
		ERROR_DESCRIPTIONS.put(-25295, "The specified keychain is not a valid keychain file.");
		ERROR_DESCRIPTIONS.put(-25296, "A keychain with the same name already exists.");
		ERROR_DESCRIPTIONS.put(-25297, "The specified callback function is already installed.");
		ERROR_DESCRIPTIONS.put(-25298, "The specified callback function is not valid");
		ERROR_DESCRIPTIONS.put(-25299, "The specified item already exists in the keychain.");
		ERROR_DESCRIPTIONS.put(-25300, "The specified item could not be found in the keychain.");
		ERROR_DESCRIPTIONS.put(-25301, "There is not enough memory available to use the specified item.");
		ERROR_DESCRIPTIONS.put(-25302, "This item contains information which is too large or in a format that cannot be displayed.");
		ERROR_DESCRIPTIONS.put(-25303, "The specified attribute does not exist.");
		ERROR_DESCRIPTIONS.put(-25304, "The specified item is no longer valid.  It may have been deleted from the keychain.");
		ERROR_DESCRIPTIONS.put(-25305, "Unable to search the current keychain.");
		ERROR_DESCRIPTIONS.put(-25306, "The specified item does not appear to be a valid keychain item.");
		ERROR_DESCRIPTIONS.put(-25307, "A default keychain could not be found.");
		ERROR_DESCRIPTIONS.put(-25308, "User interaction is not allowed.");
		ERROR_DESCRIPTIONS.put(-25309, "The specified attribute could not be modified.");
		ERROR_DESCRIPTIONS.put(-25310, "This keychain was created by a different version of the system software and cannot be opened.");
		ERROR_DESCRIPTIONS.put(-25311, "This item specifies a key size which is too large.");
		ERROR_DESCRIPTIONS.put(-25312, "A required component (data storage module) could not be loaded.  You may need to restart your computer.");
		ERROR_DESCRIPTIONS.put(-25313, "A required component (certificate module) could not be loaded.  You may need to restart your computer.");
		ERROR_DESCRIPTIONS.put(-25314, "A required component (policy module) could not be loaded.  You may need to restart your computer.");
		ERROR_DESCRIPTIONS.put(-25315, "User interaction is required, but is currently not allowed.");
		ERROR_DESCRIPTIONS.put(-25316, "The contents of this item cannot be retrieved.");
		ERROR_DESCRIPTIONS.put(-25317, "The contents of this item cannot be modified.");
		ERROR_DESCRIPTIONS.put(-25318, "One or more certificates required to validate this certificate cannot be found.");
		ERROR_DESCRIPTIONS.put(-25319, "The specified preferences domain is not valid.");
		ERROR_DESCRIPTIONS.put(-25340, "The specified access control list is not in standard (simple) format.");
		ERROR_DESCRIPTIONS.put(-25341, "The specified policy cannot be found.");
		ERROR_DESCRIPTIONS.put(-25342, "The specified trust setting is invalid.");
		ERROR_DESCRIPTIONS.put(-25343, "The specified item has no access control.");
		ERROR_DESCRIPTIONS.put(-25344, "Invalid attempt to change the owner of this item.");
		ERROR_DESCRIPTIONS.put(-25345, "No trust results are available.");
		ERROR_DESCRIPTIONS.put(-25356, "Import/Export format unsupported.");
		ERROR_DESCRIPTIONS.put(-25357, "Unknown format for import.");
		ERROR_DESCRIPTIONS.put(-25358, "Key material must be wrapped for export.");
		ERROR_DESCRIPTIONS.put(-25359, "An attempt was made to import multiple private keys.");
		ERROR_DESCRIPTIONS.put(-25360, "Passphrase is required for import/export.");
		ERROR_DESCRIPTIONS.put(-25361, "The password reference was invalid.");
		ERROR_DESCRIPTIONS.put(-25362, "The Turst Settings Record was corrupted.");
		ERROR_DESCRIPTIONS.put(-25363, "No Trust Settings wer found.");
		ERROR_DESCRIPTIONS.put(-25364, "MAC verification failed during PKCS12 import.");
	}
	
	/**
	 * Kept so backClicked can reach the request's setting after construction.
	 */
	private final KeychainRequest request;
	
	/**
	 * Reads the request's setting and error code at once, so request must not be null. application
	 * is used only to open Keychain Access in the -61 case, and handler is not read here.
	 */
	public MacKeychainForm(FormListener listener, final KeychainRequest request, final ApplicationProvider application, SelectionHandler handler)
	{
		// The skip label is empty when the request has no setting. backClicked dereferences
		// getSetting().getRuntime(), so skipping relies on a setting being present.
		super(listener, STANDARD_TITLE, request.getSetting()!=null?"Skip":"", "Retry");
		
		log.info("Will show Mac Keychain Form.");
		
		this.request = request;
		
		// Cleared only in the -61 branch, which decides whether the credential hint is attached at
		// the end.
		boolean showLink = true;
		
		// Start building the instructions.
		String instructions = Resources.ResourceString.PRODUCT_NAME.getValue() + " requires access to the Keychain to " +
				"configure your computer.  Without a properly configured keychain, you may be asked to authenticate " +
				"to the network repeatedly.<br><br>";
		
		// Error -128 represents a failed authorization attempt.
		if(request.getErrorCode() == -128)
		{
			instructions += "  It appears that the authorization attempt was unsuccessful.  Click 'retry' to try again.  When prompted, " +
					"select to allow access and if necessary, provide your computer credentials.";
			// Reset steps are added here because the -128 text itself offers only a retry.
			instructions += IF_PROBLEM_PERSISTS;
		}
	
		// Error -61 is a detected writing error on the login keychain.  If this occurs, we need to ask the user to repair or reset the login keychain.
		else if(request.getErrorCode() == -61)
		{
			instructions += "  It appears that " + Resources.ResourceString.PRODUCT_NAME.getValue() +
				" was unable to modify the keychain because your login keychain is not writable.  Your login keychain may need repaired or reset.  " +
				REPAIR_INSTRUCTIONS;
			
			instructions += "After repairing the keychain, click 'Retry'.  If the problem persists, you may need to reset your keychain to resolve this problem.  " +
				"Be aware that doing so will cause cached passwords to be removed.  " + RESET_INSTRUCTIONS;
			
			// The -61 text sends the user to Keychain Access rather than to an authentication
			// prompt, so the 'If Prompted' hint is left off.
			showLink = false;
			// Opens the repair tool while the form is still being built, so the listed steps can
			// be followed straight away.
			application.launchApplication("Keychain Access");
		}
		// Any other code should just display the description.
		else
		{
			// Example: code -25293 produces "An error (-25293) occurred while accessing the
			// keychain. The error description is 'The user name or passphrase you entered is not
			// correct.'." A null result means the code is not in the table.
			String description = ERROR_DESCRIPTIONS.get(request.getErrorCode());
			instructions += "  An error (" + request.getErrorCode() + ") occurred while accessing the keychain.";
			if(description != null)
				instructions += " The error description is '" + description + "'.";
			else
				instructions += " This is an unknown error code.";

			instructions += IF_PROBLEM_PERSISTS;
		}
		
		final String credentialText = "Computer Username & Password";
		
		// Show the panel that will hold the header and instructions.
		XpcPanel promptPanel = new XpcPanel(true);
		promptPanel.setOpaque(false);
		promptPanel.setLayout(new BorderLayout(0, 0));
		// promptPanel is the one child added to the form itself; everything else nests inside it.
		super.add(promptPanel, BorderLayout.CENTER);
		
		JPanel instructionsPanel = new JPanel();
		instructionsPanel.setLayout(new BorderLayout(0, 0));
		instructionsPanel.setOpaque(false);
		promptPanel.add(instructionsPanel, BorderLayout.CENTER);
		
		// The html wrapper makes Swing render the fragments' br, ul and b tags and wrap the text
		// to the label's width.
		JLabel instructionLabel = new JLabel("<html>" + instructions + "</html>");
		instructionLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		instructionLabel.setHorizontalAlignment(SwingConstants.LEFT);
		instructionLabel.setOpaque(false);
		// Adds a 5-pixel inset on the left and right and none above or below.
		instructionLabel.setBorder(new MatteBorder(0, 5, 0, 5, (Color) null));
		instructionLabel.setFont(GuiConstants.FONT_ARIAL_11_PLAIN);
		instructionsPanel.add(instructionLabel, BorderLayout.NORTH);
		
		// Built for every code, but attached only when showLink stays true.
		JPanel credentialPanel = new JPanel(new BorderLayout());
		credentialPanel.setOpaque(false);
		credentialPanel.setBorder(new MatteBorder(5, 0, 0, 0, (Color) null));
		credentialPanel.setLayout(new BorderLayout());
		
		JLabel credentialLabel = new JLabel("<html>If Prompted, Enter Your <font color='red'><b>" +
				credentialText + "</b></font>,</html>");
		credentialLabel.setHorizontalAlignment(JLabel.CENTER);
		credentialPanel.add(credentialLabel, BorderLayout.CENTER);
		
		JLabel notNetwork = new JLabel("Not Your Network Password");
		notNetwork.setHorizontalAlignment(JLabel.CENTER);
		credentialPanel.add(notNetwork, BorderLayout.SOUTH);
		
		if(showLink)
			instructionsPanel.add(credentialPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * Flags the setting's runtime as skipped before reporting the skip, so the flag is already set
	 * when the SkipSelection is handled.
	 */
	@Override
	public void backClicked()
	{
		request.getSetting().getRuntime().setWasSkipped(true);
		selectionMade(new SkipSelection("User chose to skip."));
	}
	
	/**
	 * Retry is reported as a REPAIR action rather than a skip.
	 */
	@Override
	public void nextClicked()
	{
		selectionMade(new RepairSectionSelection(RepairSectionSelection.Action.REPAIR));
	}

	/**
	 * Returns null; the user's choice is delivered through selectionMade instead.
	 */
	public DispatchResponse getSelection() { return null; }
}
