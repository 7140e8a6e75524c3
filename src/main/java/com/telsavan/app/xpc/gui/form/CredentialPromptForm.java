/*
 * Builds a Swing prompt that collects a user name and password for a network item, prefilling them
 * from the request's credential, the item's defaults or the last accepted user name. Typing in
 * either field clears the error styling, and leaving the user name field rewrites it through
 * getCheckedUserName, which can change case, apply a sed-style regex replacement and append a
 * required suffix. getSelection validates the input, can post it to a registration URL and request
 * a client certificate, and writes its results into the shared SelectionHandler. A null result
 * leaves an error on screen; success returns a CredentialSelection and remembers the user name in
 * static state for later forms.
 */
package com.telsavan.app.xpc.gui.form;

import com.telsavan.app.xpc.util.XpcUtil;
import com.telsavan.app.xpc.workflow.block.request.CredentialRequest;
import com.telsavan.app.xpc.workflow.block.selection.CredentialSelection;
import com.telsavan.assess.pojo.Setting;
import com.telsavan.assess.pojo.Settings;
import com.telsavan.assess.util.PojoUtil;
import com.telsavan.common.cert.IssuedCertificate;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.os.common.BrowserProvider;
import com.telsavan.common.os.mac.leopard.cert.CertificateLoader;
import com.telsavan.common.os.mac.leopard.cmd.Maccmd;
import com.telsavan.common.util.BanishedWords;
import com.telsavan.common.util.Credential;
import com.telsavan.common.util.HttpResult;
import com.telsavan.common.util.Resources;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.common.util.UrlLoader2;
import com.telsavan.common.util.Util;
import com.telsavan.gui.component.XpcLink;
import com.telsavan.gui.component.XpcLinkListener;
import com.telsavan.gui.component.XpcPanel;
import com.telsavan.gui.component.XpcSpacer;
import com.telsavan.gui.template.XpcPromptForm;
import com.telsavan.gui.util.FormListener;
import com.telsavan.gui.util.GuiConstants;
import com.telsavan.gui.util.XpcFocusTraversalPolicy;
import com.telsavan.workflow.common.WorkflowConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;

import org.apache.log4j.Logger;

/**
 * Adds the two credential fields to the prompt template and listens for clicks on its own help
 * link.
 */
public class CredentialPromptForm extends XpcPromptForm implements XpcLinkListener
{
	public static final long serialVersionUID = 0x1;

	private static final Logger log = Logger.getLogger(CredentialPromptForm.class);

	/**
	 * Index given to the help XpcLink and matched in linkClicked; it is the only link index this
	 * form uses.
	 */
	private static int LINK_HELP = 1;
	/**
	 * Shared by every instance: set to the user name of the last successful getSelection and, once
	 * non-empty, preferred over any credential or default name in later forms.
	 */
	private static String LAST_USERNAME = "";

	private final BrowserProvider browserProvider;
	/**
	 * Supplies the network, network item and profile that drive the labels, defaults, validation
	 * rules, registration and certificate settings.
	 */
	private final CredentialRequest request;
	private final JTextField userNameField;
	private final JPasswordField passwordField;
	/**
	 * A single label is reused for every message; showError controls its text, colour and
	 * visibility.
	 */
	private final JLabel errorMessage;
	private final SelectionHandler selectionHandler;
	private final Maccmd maccmd;

	public CredentialPromptForm(FormListener listener, CredentialRequest request, BrowserProvider browserProvider, SelectionHandler selectionHandler, Maccmd maccmd)
	{
		super(listener, "Enter your credentials for this network:", "< Back", "Continue >");

		this.maccmd = maccmd;
		this.browserProvider = browserProvider;
		this.request = request;
		this.selectionHandler = selectionHandler;

		// The resource string is used when the item's own text is null or empty, and variables are
		// substituted after that choice, so both sources get them.
		String text = request.getNetworkItem().getPreCredentialText();
		if( text == null || text.length() == 0 )
		{
			text = PojoUtil.getResourceString(Resources.ResourceString.PRE_CREDENTIAL_TEXT, request.getNetwork(), request.getNetworkItem(), request.getProfile());
		}
		text = XpcUtil.replaceVariables(text, selectionHandler);
		String splitText = Util.getSplitLines(text);

		String userName = null;
		String password = null;
		Credential credential = request.getCredential();
		if( credential != null )
		{
			userName = credential.getUserName();
			password = credential.getPassword();
		}
		// An empty name or password from the credential counts as missing, so it still falls back
		// to the item default.
		if( userName == null || userName.length() == 0 )
		{
			userName = request.getNetworkItem().getDefaultUserName();
		}
		if( password == null || password.length() == 0 )
		{
			password = request.getNetworkItem().getDefaultPassword();
		}
		// Runs last, so a remembered name overrides both the credential and the default; the
		// password is never remembered.
		if( LAST_USERNAME.length() > 0 )
		{
			userName = LAST_USERNAME;
		}

		JPanel credentialPanel = new XpcPanel(true);
		this.add(credentialPanel, BorderLayout.CENTER);

		JLabel preCredText = new JLabel("<html>" + splitText + "</html>");
		preCredText.setAlignmentX(Component.LEFT_ALIGNMENT);
		preCredText.setHorizontalAlignment(SwingConstants.LEFT);
		preCredText.setOpaque(false);
		preCredText.setBorder(new MatteBorder(15, 30, 15, 30, (Color) null));
		preCredText.setFont(GuiConstants.FONT_ARIAL_11_PLAIN);
		credentialPanel.add(preCredText);

		errorMessage = new JLabel("");
		errorMessage.setForeground(GuiConstants.COLOR_ERROR);
		errorMessage.setFont(GuiConstants.FONT_ARIAL_11_BOLD);
		// Stays hidden until showError receives non-empty text.
		errorMessage.setVisible(false);
		errorMessage.setBorder(new MatteBorder(7, 30, 7, 30, (Color) null));
		GuiConstants.makeBold(errorMessage);
		credentialPanel.add(errorMessage);
		credentialPanel.add(new XpcSpacer(2, 10));

		// Both labels share this fixed size, so the two text fields start at the same horizontal
		// position.
		Dimension labelPreferredSize = new Dimension(100, 20);

		String userNameLabelText = request.getNetworkItem().getUserNameDescription();
		if( userNameLabelText == null || userNameLabelText.length() == 0 )
		{
			userNameLabelText = "User Name";
		}
		// The label always ends in a colon: "Account" becomes "Account:", while "Account:" is kept
		// as it is.
		if( ! userNameLabelText.endsWith(":") )
		{
			userNameLabelText += ":";
		}

		JLabel userNameLabel = new JLabel(userNameLabelText);
		userNameLabel.setFont(GuiConstants.FONT_ARIAL_11_BOLD);
		userNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		userNameLabel.setMinimumSize(labelPreferredSize);
		userNameLabel.setMaximumSize(labelPreferredSize);
		userNameLabel.setPreferredSize(labelPreferredSize);

		userNameField = new JTextField(userName);
		userNameField.setColumns(32);
		userNameField.addKeyListener(new KeyListener()
		{
			public void keyTyped(KeyEvent e)
			{
			} // end keyTyped

			// Any key press calls showError with empty text, which clears the error styling.
			public void keyPressed(KeyEvent e)
			{
				showError("", null);
			} // end keyPressed

			public void keyReleased(KeyEvent e)
			{
			} // end keyReleased
		});
		userNameField.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent e)
			{
			} // end focusGained

			// The field is rewritten with the normalized name, so the user sees any case change or
			// added suffix; getSelection validates whatever text the field holds at that moment.
			public void focusLost(FocusEvent e)
			{
				String finalUserName = getCheckedUserName(userNameField.getText(), request.getNetworkItem().getDefaultUserName(), request.getNetworkItem().getPreCredentialSuffix(), request.getNetworkItem().getPreCredentialReplacementRegex(), request.getNetworkItem().getPreCredentialCase());
				userNameField.setText(finalUserName);
			} // end focusLost
		});


		JPanel userNamePanel = new XpcPanel();
		((BorderLayout)userNamePanel.getLayout()).setHgap(20);
		// The height is fixed at 20 while the width may grow to 2000, so the row stretches only
		// horizontally.
		userNamePanel.setMaximumSize(new Dimension(2000, 20));
		userNamePanel.setPreferredSize(new Dimension(2000, 20));
		userNamePanel.add(new XpcSpacer(6, 2));
		userNamePanel.add(userNameLabel, BorderLayout.WEST);
		userNamePanel.add(userNameField, BorderLayout.CENTER);
		userNamePanel.add(new XpcSpacer(20, 2), BorderLayout.EAST);
		userNamePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		credentialPanel.add(userNamePanel);

		credentialPanel.add(new XpcSpacer(2, 10));

		String passwordLabelText = request.getNetworkItem().getPasswordDescription();
		if( passwordLabelText == null || passwordLabelText.length() == 0 )
		{
			passwordLabelText = "Password";
		}
		if( ! passwordLabelText.endsWith(":") )
		{
			passwordLabelText += ":";
		}

		JLabel passwordLabel = new JLabel(passwordLabelText);
		passwordLabel.setFont(GuiConstants.FONT_ARIAL_11_BOLD);
		passwordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		passwordLabel.setMinimumSize(labelPreferredSize);
		passwordLabel.setMaximumSize(labelPreferredSize);
		passwordLabel.setPreferredSize(labelPreferredSize);

		JPanel passwordPanel = new XpcPanel();
		((BorderLayout)passwordPanel.getLayout()).setHgap(20);
		passwordField = new JPasswordField(password);
		passwordField.setColumns(32);
		passwordPanel.setMaximumSize(new Dimension(2000, 20));
		passwordPanel.setPreferredSize(new Dimension(2000, 20));
		passwordPanel.add(new XpcSpacer(6, 2));
		passwordPanel.add(passwordLabel, BorderLayout.WEST);
		passwordPanel.add(passwordField, BorderLayout.CENTER);
		passwordPanel.add(new XpcSpacer(20, 2), BorderLayout.EAST);
		passwordPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		credentialPanel.add(passwordPanel);

		passwordField.addKeyListener(new KeyListener()
		{
			public void keyTyped(KeyEvent e)
			{
			} // end keyTyped

			public void keyPressed(KeyEvent e)
			{
				showError("", null);
			} // end keyPressed

			public void keyReleased(KeyEvent e)
			{
			} // end keyReleased
		});

		JPanel linksPanel = new XpcPanel();
		credentialPanel.add(linksPanel);

		String preCredentialHelpLinkName = request.getNetworkItem().getPreCredentialHelpLinkName();
		String preCredentialHelpLinkUrl = request.getNetworkItem().getPreCredentialHelpLinkUrl();

		// The link appears only when both name and URL are non-empty; only the name has variables
		// replaced here, and the URL is resolved in linkClicked.
		if( preCredentialHelpLinkName != null && preCredentialHelpLinkUrl != null && preCredentialHelpLinkName.length() > 0 && preCredentialHelpLinkUrl.length() > 0 )
		{
			preCredentialHelpLinkName = XpcUtil.replaceVariables(preCredentialHelpLinkName, selectionHandler);
			XpcLink helpLink = new XpcLink(preCredentialHelpLinkName, LINK_HELP, this, true);
			credentialPanel.add(helpLink);
		}

		// An error message carried in the request is shown as soon as the form opens, without
		// highlighting either field.
		if( request.getErrorMessage() != null && request.getErrorMessage().length() > 0 )
		{

			this.showError(request.getErrorMessage(), null);
		}

	} // end constructor

	/**
	 * Returns null whenever validation, registration or certificate generation fails, leaving an
	 * error on screen; otherwise it returns the entered credential wrapped in a
	 * CredentialSelection.
	 */
	@Override
	public DispatchResponse getSelection()
	{
		String userName = userNameField.getText();
		String password = new String(passwordField.getPassword());

		// Used only when the user name regex rejects the input.
		String msgInvalid = PojoUtil.getResourceString(Resources.ResourceString.ERROR_INVALID_USERNAME, request.getNetwork(), request.getNetworkItem(), request.getProfile());

		String userNameError = getUserNameErrorMessage(userName, request.getUserNameRegex(), msgInvalid);
		String passwordError = getPasswordErrorMessage(password);

		// On any validation failure the typed name is still stored in SELECTED_CREDENTIAL,
		// creating that object if it is absent; the password is not stored.
		if( userNameError != null || passwordError != null )
		{
			Credential credentials = (Credential) selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_CREDENTIAL);
			if( credentials == null )
			{
				credentials = new Credential();
				selectionHandler.setObject(WorkflowConstants.DataType.SELECTED_CREDENTIAL, credentials);
			}
			if( credentials != null )
			{
				credentials.setUserName(userName);
			}

			// Only one error is shown at a time, and the user name error wins: with both fields
			// empty, only "The user name field must be populated." appears.
			if( userNameError != null )
			{
				showError(XpcUtil.replaceVariables(userNameError, selectionHandler), userNameField);
			}
			else if( passwordError != null )
			{
				showError(XpcUtil.replaceVariables(passwordError, selectionHandler), passwordField);
			}
		}
		else
		{
			// Add the password to a list of banished words.
			BanishedWords.add(password, "[USER_PASSWORD]");
			// Also registers the URL-encoded form; an encoding failure is ignored because the
			// plain form has already been added.
			try
			{
				BanishedWords.add(URLEncoder.encode(password, "UTF-8"), "[USER_PASSWORD]");
			}
			catch( Throwable e )
			{
			}

			// Set before registration and certificate steps, so the name is remembered even if
			// those steps later return null.
			LAST_USERNAME = userName;
			errorMessage.setText("");
			errorMessage.setVisible(false);

			Credential credential = new Credential();
			credential.setUserName(userName);
			credential.setPassword(password);
			credential.setDomain("");

			String registrationUrl = request.getNetworkItem().getRegistrationUrl();
			String registrationCookieString = request.getNetworkItem().getRegistrationCookie();

			HttpResult dr = null;
			// Registration is skipped entirely when the item has no registration URL.
			if( registrationUrl != null && registrationUrl.length() > 0 )
			{
				log.debug("Will flush previous http authentication.");
				// The web cache is flushed on both sides of the POST, so the call neither reuses
				// nor leaves behind HTTP authentication, as the log lines state.
				UrlLoader2.flushWwwCache();

				// This substitution also receives the new credential, so the URL can embed values
				// entered in this form.
				registrationUrl = XpcUtil.replaceVariables(registrationUrl, selectionHandler, true, credential);

				log.debug("Will call registration URL: '" + registrationUrl + "'");

				dr = UrlLoader2.fetchUrlViaPost(registrationUrl, userName, password, 8000, registrationCookieString);

				log.debug("Will kill http authentication.");
				UrlLoader2.flushWwwCache();

				log.debug("Will check registration results...");

				String content = dr.getContent();
				if( content == null )
				{
					content = "";
				}

				String registrationStatusText = dr.getDerivedStatusText();
				log.info("Status text from request: " + registrationStatusText);

				// Picks the 401 message: a derived status of "ERROR:Account locked" yields
				// "Account locked"; otherwise the non-empty ERROR_REGISTRATION_URL_401 resource
				// string is used; otherwise the derived status text is kept.
				if( dr.getStatusCode() == 401 )
				{
					String registrationFailedStatusText = "";

					if( registrationStatusText != null && registrationStatusText.length() > 0 )
					{
						String forcedMessagePrefix = "ERROR:";
						if( registrationStatusText.startsWith(forcedMessagePrefix) )
						{
							registrationFailedStatusText = registrationStatusText.substring(forcedMessagePrefix.length());
							log.info("Override status text is: " + registrationFailedStatusText);
						}
					}

					if( registrationFailedStatusText != null && registrationFailedStatusText.length() > 0 )
					{
						registrationStatusText = registrationFailedStatusText;
					}
					else
					{
						registrationFailedStatusText = PojoUtil.getResourceString(Resources.ResourceString.ERROR_REGISTRATION_URL_401, request.getNetwork(), request.getNetworkItem(), request.getProfile());
						if( registrationFailedStatusText != null && registrationFailedStatusText.length() > 0 )
						{
							log.info("Static status text is: " + registrationFailedStatusText);
							registrationStatusText = registrationFailedStatusText;
						}
						else
						{
							log.info("Will use status text.");
						}
					}
				}

				// Behaviour 1 is strict, so any status other than 200 fails, and -2 swaps in the
				// connectivity message; for other behaviours only 401 fails, so a 500, for
				// example, lets the form continue.
				if( request.getNetworkItem().getRegistrationBehavior() == 1 )
				{
					if( dr.getStatusCode() != 200 )
					{
						if( dr.getStatusCode() == -2 )
						{
							registrationStatusText = "Unable to register due to lack of network connectivity.";
						}

						log.error("Registration failed.  Will show message: " + registrationStatusText);

						showError(XpcUtil.replaceVariables(registrationStatusText, selectionHandler), null);
						return null;
					}
					else
					{
						log.info("Registration succeeded.");
					}
				}
				else if( dr.getStatusCode() == 401 )
				{
					log.error("Registration failed.  Will show message: " + registrationStatusText);

					showError(XpcUtil.replaceVariables(registrationStatusText, selectionHandler), null);
					return null;
				}
				else
				{
					log.info("Registration did not fail authentication. (" + dr.getStatusCode() + ")");
				}

			}

			// The certificate step runs only when the profile has a CERTIFICATE_CLIENT setting;
			// its runtime original value is set to "0", and its unenforced value is used as the
			// certificate URL.
			final Setting clientCertSetting = request.getProfile().getSettingById(Settings.SettingId.CERTIFICATE_CLIENT);
			if( clientCertSetting != null )
			{
				clientCertSetting.getRuntime().getOriginalValue().setValue("0");
				String clientCertUrl = clientCertSetting.getUnenforcedValue();
				log.debug("TLS Certificate URL: " + clientCertUrl);

				String useUserName = System.getProperty("user.name");
				String userPassword = "";
				// The credential was created above, so the user name and password entered here are
				// what go to the certificate loader.
				if( credential != null )
				{
					useUserName = credential.getUserName();
					userPassword = credential.getPassword();
				}

				HashMap variableMap = XpcUtil.createVariableMap(selectionHandler, credential);

				String callbackUrlString = clientCertUrl;

				try
				{
					// Both runtime entries are cleared first, so a failed generation leaves no
					// result from an earlier attempt.
					selectionHandler.setObject(WorkflowConstants.DataType.RUNTIME_CERTIFICATE_RESPONSE, null);
					selectionHandler.setObject(WorkflowConstants.DataType.RUNTIME_ISSUED_CERTIFICATE, null);
					log.info("Will load certificate in credential form.");

					IssuedCertificate issueCertificate = CertificateLoader.generateClientCertificate(maccmd.getCommandHandler(), callbackUrlString, useUserName, userPassword, variableMap);

					selectionHandler.setObject(WorkflowConstants.DataType.RUNTIME_ISSUED_CERTIFICATE, issueCertificate);
					selectionHandler.setObject(WorkflowConstants.DataType.RUNTIME_TLS_PASSWORD, userPassword);
				}
				catch( CertificateLoader.CertificateGenerationException e )
				{
					log.error("Failed to retrieve certificate.", e);

					// The loader's basic message is wrapped in HTML so the label renders it as
					// HTML, then goes through the same variable substitution as the URL.
					String userMessage = "<html>" + e.getBasicMessage() + "</html>";
					showError(XpcUtil.replaceVariables(userMessage, selectionHandler, false, credential), null);
					return null;
				}

				// Once a certificate is issued, the returned selection carries an empty name and
				// password; the password remains in RUNTIME_TLS_PASSWORD.
				credential.setUserName("");
				credential.setPassword("");
			}

			CredentialSelection credentialSelection = new CredentialSelection(credential);
			return credentialSelection;
		}

		return null;
	} // end getSelection

	@Override
	public void populateFocusTraversal(XpcFocusTraversalPolicy ftp)
	{
		// The tab order is user name, then password, then whatever components the template adds.
		ftp.addComponent(userNameField);
		ftp.addComponent(passwordField);
		super.populateFocusTraversal(ftp);
	} // end populateFocusTraversal

	@Override
	public void doFocus()
	{
		// The user name field receives the initial focus.
		userNameField.requestFocus();
	} // end doFocus

	public void linkClicked(int linkIndex)
	{
		if( linkIndex == LINK_HELP )
		{
			log.debug("User clicked help.");

			// The URL is resolved on click, so variables reflect the selection state at that
			// moment.
			String helpUrl = XpcUtil.replaceVariables(request.getNetworkItem().getPreCredentialHelpLinkUrl(), selectionHandler);

			// A value starting with "http" is opened in the browser, and a dialog shows the
			// address if that throws; any other value is treated as plain help text and shown,
			// split into lines, in a dialog.
			if( helpUrl.startsWith("http") )
			{
				try
				{
					browserProvider.openBrowser(helpUrl);
				}
				catch( Exception e )
				{
					log.warn("Unable to open browser for help link '" + helpUrl + "'.", e);
					JOptionPane.showMessageDialog(this, "<html>Additional information is available at: " + helpUrl + "<br><br></html>", "Help", JOptionPane.INFORMATION_MESSAGE);
				}
			}
			else
			{
				String splitHelpText = Util.getSplitLines(helpUrl);
				JOptionPane.showMessageDialog(this, "<html>" + splitHelpText + "<br><br></html>", "Help", JOptionPane.INFORMATION_MESSAGE);
			}

		}
	} // end linkClicked

	private void showError(String errorText, JTextField field)
	{
		// Non-empty text makes the label visible in the error colour.
		if( errorText != null && errorText.length() > 0 )
		{
			log.info("Showing error '" + errorText + "'.");
			errorMessage.setVisible(true);
			errorMessage.setText(errorText);
			errorMessage.setForeground(GuiConstants.COLOR_ERROR);
		}
		else
		{
			// Empty text does not hide the label: it keeps its old text and is recoloured white.
			errorMessage.setForeground(Color.WHITE);
		}

		// Both backgrounds are reset on every call, so at most one field stays highlighted.
		userNameField.setBackground(Color.WHITE);
		passwordField.setBackground(Color.WHITE);

		// When a field is given, only that field is tinted and it takes the focus.
		if( field != null )
		{
			field.setBackground(GuiConstants.COLOR_ERROR_BACKGROUND);
			field.requestFocus();
		}
	} // end showError

	/**
	 * Returns null when the name is acceptable. An empty name fails whatever the regex; a
	 * non-empty regex must match the whole name, as String.matches requires, so "[a-z]+" rejects
	 * "bob1" with the supplied message. A null or empty regex accepts any non-empty name, and an
	 * invalid pattern throws.
	 */
	protected static String getUserNameErrorMessage(String userMame, String userNameRegex, String errorMessage)
	{
		String userNameErrorMessage = null;
		log.debug("Will check if regex is valid.");

		log.debug("User name regex is '" + userNameRegex + "'.");

		if( userMame.length() == 0 )
		{
			userNameErrorMessage = "The user name field must be populated.";
		}
		else if( userNameRegex != null && userNameRegex.length() > 0 )
		{
			log.debug("User name regex is populated.  Will compare to '" + userMame + "'.");

			if( ! userMame.matches(userNameRegex) )
			{
				log.info("User name regex '" + userNameRegex + "' returned false when tested against '" + userMame + "'.");
				userNameErrorMessage = errorMessage;
			}
		}

		return userNameErrorMessage;
	} // end getUserNameErrorMessage

	/**
	 * Only emptiness is checked; any non-empty password passes.
	 */
	protected static String getPasswordErrorMessage(String passwordField)
	{
		String passwordErrorMessage = null;
		if( passwordField.length() == 0 )
		{
			passwordErrorMessage = "The password field must be populated.";
		}
		return passwordErrorMessage;
	} // end getPasswordErrorMessage

	/**
	 * Applies a sed-style "s/match/replace/flags" expression, e.g. "s/foo/bar/g" loses "s/", drops
	 * "/g" and sets global, splits into "foo" and "bar", and replaces every "foo" with "bar".
	 */
	private static String doRegexReplace(String regex, String stringToTest)
	{
		log.info("Regex is : " + regex);

		// Both "s/" and "/" prefixes are accepted, and a bare "match/replace" is also handled.
		if( regex.startsWith("s/") )
		{
			regex = regex.substring(2);
		}
		if( regex.startsWith("/") )
		{
			regex = regex.substring(1);
		}

		log.debug("Work string is '" + regex + "'.");

		// Flag suffixes "/i", "/g", "/gi" and "/ig" are recognised; "i" becomes an inline (?i)
		// prefix, and "g" selects replaceAll over replaceFirst.
		boolean isGlobal = false;
		if( regex.endsWith("/i") )
		{
			String stripped = regex.substring(0, regex.length() - 2);
			log.debug("Modified:      '" + stripped + "'.");
			stripped = "(?i)" + stripped;
			regex = stripped;
			log.debug("Modified:      '" + stripped + "'.");
		}
		else if( regex.endsWith("/gi") )
		{
			String stripped = regex.substring(0, regex.length() - 3);
			stripped = "(?i)" + stripped;
			regex = stripped;
			isGlobal = true;
		}
		else if( regex.endsWith("/ig") )
		{
			String stripped = regex.substring(0, regex.length() - 3);
			stripped = "(?i)" + stripped;
			regex = stripped;
			isGlobal = true;
		}
		else if( regex.endsWith("/g") )
		{
			String stripped = regex.substring(0, regex.length() - 2);
			regex = stripped;
			isGlobal = true;
		}

		// Removes one closing delimiter unless it is an escaped slash.
		if( regex.endsWith("/") && ! regex.endsWith("\\/") )
		{
			regex = regex.substring(0, regex.length() - 1);
		}

		log.info("Stripped regex : " + regex + "  (isGlobal=" + isGlobal + ")");


		// split drops trailing empty strings, so "s/@corp//" reaches here as "@corp/", splits to
		// ["@corp"], and keeps "" as the replacement, deleting the match.
		String[] parts = regex.split("/");
		// A trailing "\/" gets an empty part appended so the loop below can rejoin it: "a\/" gives
		// ["a\", ""], and the match becomes "a/".
		if( regex.endsWith("\\/") )
		{
			String[] newParts = new String[parts.length + 1];
			System.arraycopy(parts, 0, newParts, 0, parts.length);
			newParts[parts.length] = "";
			parts = newParts;
		}

		// Rejoins pieces split at escaped slashes: "a\/b/c" gives ["a\", "b", "c"], "a\" ends in
		// an odd number of backslashes, so the match becomes "a/b" and the replacement "c".
		int partIndex = 0;
		String regexMatch = parts[partIndex++];

		while( parts.length > partIndex )
		{
			int escapeCount = getEndingSlashCount(regexMatch);
			if( escapeCount % 2 == 1 )
			{
				// The last part actually represents an escaped slash, rather than being an indication that the next part applies.

				regexMatch = regexMatch.substring(0, regexMatch.length() - 1);
				regexMatch += "/" + parts[partIndex++];
			}
			else
			{
				break;
			}
		}

		String regexReplace = "";
		if( parts.length > partIndex )
		{
			regexReplace = parts[partIndex++];
		}

		// The replacement keeps its backslash when rejoined, giving "\/", which Java's replacement
		// syntax reads as a literal slash.
		while( parts.length > partIndex )
		{
			int escapeCount = getEndingSlashCount(regexReplace);
			if( escapeCount % 2 == 1 )
			{
				// The last part actually represents an escaped slash, rather than being an indication that the next part applies.

				regexReplace += "/" + parts[partIndex++];
			}
			else
			{
				break;
			}
		}

		if( regexReplace.endsWith("\\") )
		{
			int escapeCount = getEndingSlashCount(regexReplace);
			if( escapeCount % 2 == 1 )
			{
				// A trailing unpaired backslash is doubled so it is taken literally.

				regexReplace += "\\";
			}
		}

		log.info("To Test: '" + stringToTest + "'");
		log.info("Match '" + regexMatch + "', Replace '" + regexReplace + "', isGlobal: " + isGlobal);

		log.info("To replace : '" + regexReplace + "'");

		String strippedFirstSlashes = stringToTest;

		// A bad pattern or replacement throws here, and the input is then returned unchanged.
		try
		{
			if( isGlobal )
			{
				strippedFirstSlashes = strippedFirstSlashes.replaceAll(regexMatch, regexReplace);
			}
			else
			{
				strippedFirstSlashes = strippedFirstSlashes.replaceFirst(regexMatch, regexReplace);
			}
		}
		catch( Exception e )
		{
			strippedFirstSlashes = stringToTest;
		}


		log.info("Final String: '" + strippedFirstSlashes + "'");

		return strippedFirstSlashes;
	} // end doRegexReplace

	/**
	 * Counts the consecutive backslashes at the end of the string: "a\\" (two) gives 2, an even
	 * count, so a following slash is a real delimiter, while an odd count means that slash was
	 * escaped.
	 */
	private static int getEndingSlashCount(String partToCheck)
	{
		int escapeCount = 0;
		for( int i = partToCheck.length() - 1; partToCheck != null && i >= 0; i-- )
		{
			String character = partToCheck.substring(i, i + 1);
			if( "\\".equals(character) )
			{
				escapeCount++;
			}
			else
			{
				return escapeCount;
			}
		}

		return escapeCount;
	} // end getEndingSlashCount

	private static boolean suffixMatches(String userName, String suffix)
	{
		String[] parts = suffix.split(";");

		boolean isMatch = false;
		userName = userName.toUpperCase();

		for( int i = 0; i < parts.length; i++ )
		{
			log.info("Checking suffix '" + parts[i].toUpperCase() + "' against username '" + userName + "'.");
			if( userName.endsWith(parts[i].toUpperCase()) )
			{
				isMatch = true;
				log.info("Found match '" + parts[i] + "'.");
				break;
			}
		}

		return isMatch;
	} // end suffixMatches

	protected static String getCheckedUserName(String userName, String defaultUserName, String suffix, String replace, int modify)
	{
		String[] parts = suffix.split(";");

		if( userName == null || userName.length() == 0 )
		{
			return defaultUserName;
		}

		if( ! userName.equals(defaultUserName) )
		{
			if( modify == 1 )
			{
				userName = userName.toUpperCase();
			}
			else if( modify == 2 )
			{
				userName = userName.toLowerCase();
			}

			if( replace.length() > 0 )
			{
				userName = doRegexReplace(replace, userName);
			}

			if( parts.length > 0 && ! suffixMatches(userName, suffix) )
			{
				userName = userName + parts[0]; // Always use the first item.
			}
		}

		return userName;
	} // end getCheckedUserName

} // end CredentialPromptForm
