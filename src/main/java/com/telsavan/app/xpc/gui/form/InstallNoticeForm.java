package com.telsavan.app.xpc.gui.form;

import com.telsavan.app.xpc.util.XpcUtil;
import com.telsavan.app.xpc.workflow.block.request.InstallNoticeRequest;
import com.telsavan.app.xpc.workflow.block.selection.InstallNoticeSelection;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.SkipSelection;
import com.telsavan.common.os.common.ApplicationProvider;
import com.telsavan.common.os.common.BrowserProvider;
import com.telsavan.common.util.FileUtil;
import com.telsavan.common.util.JnlpUtil;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.common.util.UrlLoader;
import com.telsavan.common.util.Util;
import com.telsavan.gui.component.XpcLink;
import com.telsavan.gui.component.XpcLinkListener;
import com.telsavan.gui.component.XpcPanel;
import com.telsavan.gui.component.XpcSpacer;
import com.telsavan.gui.template.XpcPromptForm;
import com.telsavan.gui.util.FormListener;
import com.telsavan.gui.util.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NoRouteToHostException;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;

import org.apache.log4j.Logger;

/**
 * Notifies the user that an additional application is required. Provides the user with
 * a button to download & install the app.
 */
public class InstallNoticeForm extends XpcPromptForm implements XpcLinkListener, UrlLoader.DownloadListener {

	/** Serial version ID. */
	public static final long serialVersionUID = 1L;
	
	/** Log4J logger. */
	private static final Logger log = Logger.getLogger(InstallNoticeForm.class);
	
	/** Link that allows user to download manually. */
	private static int LINK_DOWNLOAD_MANUALLY = 1;
	
	/** The title used when prompting the user to install. */
	private static final String INSTALL_TITLE = "Additional Software Is Required";
	
	/** The title used if the user is to be prompted to confirm an installation. */
	private static final String UNINSTALL_TITLE = "Software Was Installed";
	
	/** Provides a handle to a browser. */
	private final BrowserProvider browserProvider;

	/** Provides a handle to this machine's application collection. */
	private final ApplicationProvider applicationProvider;

	/** Provides download details from the server. */
	private final InstallNoticeRequest request;
	
	/** Displays installation errors to the user. */
	private final JLabel errorMessage;
	
	/** Label that displays description. */
	private final JLabel descriptionLabel;
	
	/** The text the user should see in the label.  This may be followed by a status. */
	private final String promptText;
	
	/** Flag indicating whether continue button has been displayed. */
	private boolean continueDisplayed = false;
	
	/** Constructor. 
	 * 
	 * @param listener The listener notified of the form's selection.
	 * @param request Provides download details from the server. 
	 * @param browserProvider Provides a handle to a browser.
	 * @param applicationProvider Provides a handle to this machine's application collection.
	 * @param selectionHandler Replaces variables within strings.
	 */
	public InstallNoticeForm(final FormListener listener, final InstallNoticeRequest request, 
			final BrowserProvider browserProvider, final ApplicationProvider applicationProvider,
			final SelectionHandler selectionHandler) {
		super(listener, (request.isUninstall() ? UNINSTALL_TITLE : INSTALL_TITLE), 
				request.getSetting().getIsRequired() || request.isUninstall() ? "" : "Skip", getNextCaption(request));

		this.browserProvider = browserProvider;
		this.applicationProvider = applicationProvider;
		this.request = request;
		
		String preText = request.isUninstall() 
				? request.getSetting().getInstall().getUninstallText() 
				: request.getSetting().getInstall().getInstallText();

		promptText = Util.getSplitLines(XpcUtil.replaceVariables(preText, selectionHandler));
		JPanel body = new XpcPanel();
		add(body, BorderLayout.CENTER);
		
		JPanel innerPanel = new XpcPanel(true);
		body.add(innerPanel, BorderLayout.CENTER);
		
		this.descriptionLabel = new JLabel("<html>" + this.promptText + "</html>");
		this.descriptionLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		this.descriptionLabel.setHorizontalAlignment(SwingConstants.LEFT);
		descriptionLabel.setOpaque(false);
		descriptionLabel.setBorder(new MatteBorder(15, 30, 15, 30, (Color) null));
		descriptionLabel.setFont(GuiConstants.FONT_ARIAL_11_PLAIN);
		innerPanel.add(descriptionLabel);

		this.errorMessage = new JLabel("");
		errorMessage.setForeground(GuiConstants.COLOR_ERROR);
		errorMessage.setFont(GuiConstants.FONT_ARIAL_11_BOLD);
		errorMessage.setBorder(new MatteBorder(7, 30, 7, 30, (Color) null));
		GuiConstants.makeBold(errorMessage);
		innerPanel.add(errorMessage);

		innerPanel.add(new XpcSpacer(2, 10));
		
		// Add a link (if we're installing and link info is present).
		if (!request.isUninstall()) {
			String manualCaption = "Download Manually";
			String helpLink = request.getSetting().getHelpLink();

			if (manualCaption != null && helpLink != null && manualCaption.length() > 0 && helpLink.length() > 0) {

				if (helpLink.startsWith("[") && (helpLink.indexOf("]") > 0)) {
					manualCaption = helpLink.substring(1, helpLink.indexOf("]"));
					helpLink = helpLink.substring(helpLink.indexOf("]") + 1);
				}
				
				log.debug("Link caption is '" + manualCaption + "'.");
				log.debug("Link URL is '" + helpLink + "'.");
				body.add(new XpcLink(manualCaption, LINK_DOWNLOAD_MANUALLY, this, true), 
						BorderLayout.SOUTH);
			}
		}
	}
	/** @see com.telsavan.gui.template.XpcPromptForm#getSelection() */
	@Override
	public DispatchResponse getSelection() {
		if (request.isUninstall()) {
			return doUninstall();
		} else {
			return doInstall();
		}
	}
	
	/** Marks the setting as skipped, skips reverting and increments the incorrect notification count.
	 * 
	 * @return A selection indicating that this notice has been handled.
	 */
	private DispatchResponse doUninstall() {
		request.getSetting().getRuntime().setWasSkipped(true);
		request.getSetting().getRuntime().skipReverting();
		request.getSetting().getRuntime().incrementIncorrectNotificationCount();
		return new InstallNoticeSelection(request.getSetting());
	}
	
	/** Gets the full URL.
	 * 
	 * @return The full URL where the file can be fetched.
	 */
	protected String getFullUrl() {
		return getFileParts()[0];
	}
	
	/** Gets the base URL.
	 * 
	 * @return The base URL of the file to download.
	 */
	protected String getBaseUrl() {
		return getFileParts()[1];
	}
	
	/** Gets the file name, including the extension.
	 * 
	 * @return The file name.
	 */
	protected String getFileName() {
		return getFileParts()[2];
	}
	
	/** Returns an array of size 3.  The first part is the full URL.  The second part is the 
	 * base URL. The third part is the file name.
	 * 
	 * @return The full URL from the network setting, the base URL, and the file name.
	 */
	private String[] getFileParts() {
		String baseUrl = JnlpUtil.getCodeBase() != null ? JnlpUtil.getCodeBase().toString() : request.getNetwork().getBaseUrl();
		String fileName = request.getSetting().getInstall().getInstallCabName();
		if (baseUrl == null) { baseUrl = ""; }
		if (fileName == null) { fileName = ""; }
		
		if (!baseUrl.endsWith("/")) { baseUrl += "/"; }
		String filePath = baseUrl + "installs/";

		// If "installCabName" starts with http, then we'll treat it as the full path.
		if (fileName.startsWith("http")) { 
			int lastSlash = fileName.lastIndexOf('/');
			int lastBackSlash = fileName.lastIndexOf('\\');
			if (lastSlash < lastBackSlash) lastSlash = lastBackSlash;
			if (lastSlash > 0) {
				filePath = fileName.substring(0, lastSlash);
				fileName = fileName.substring(lastSlash + 1);
				
				if (!filePath.endsWith("/")) { filePath += "/"; };
			}
		}
		String fullUrl = filePath + fileName;

		return new String[] { fullUrl, filePath, fileName };
	}
	
	/** Checks to determine if the user has manually installed the application.  If not,
	 *  obtains and launches the installer.
	 * 
	 * @return A DispatchResponse object, or null if the form should stay displayed.
	 */
	private DispatchResponse doInstall() {
		log.info("Right button clicked.  Will do install...");

		// The button could have two titles: Install or Continue.  If it's a "continue", then 
		// the installer was already launched.
		if (continueDisplayed) {
			if (request.getSetting().getInstall().getUninstallRegistryTitle().length() == 0) {
				log.info("User has clicked 'continue'.  AppName is blank, so we will continue on.");
				return new InstallNoticeSelection(request.getSetting());
			}
		}

		log.info("Will blank out error & status labels before continueing with install.");
		setStatusLabel(null);
		showError(null);

		// Find out if the installer already exists.
		String fullUrl = getFullUrl();
		String fileName = getFileName();
		log.info("Full URL is '" + fullUrl + "'.");
		log.info("File name is '" + fileName + "'.");
		String appName = request.getSetting().getInstall().getUninstallRegistryTitle();
		if (!appName.endsWith(".app")) {
			appName += ".app";
		}
		String installArgs = request.getSetting().getInstall().getInstallArguments();
		log.info("Install options are '" + installArgs + "'.");
		File appFile = new File(FileUtil.getUserTmpDir(), fileName);

		log.info("The application '" + appName + "' is required.");
		log.info("Will use temp file '" + appFile.getAbsolutePath() + "'.");

		applicationProvider.refresh();
		if (applicationProvider.isApplicationInstalled(request.getSetting().getInstall().getUninstallRegistryTitle())) {
			log.info("User manually installed the application '" + appName + "'.");
			return new InstallNoticeSelection(request.getSetting());
		}
		
		log.info("Application needs to be installed.");
		log.info("Full URL is '" + fullUrl + "'.");
		boolean standaloneCdMode = (fullUrl == null) || (fullUrl.length() == 0) || fullUrl.startsWith("http://127.0.0.1");
		log.info("Is standalone CD mode: " + standaloneCdMode);
		
		// If the installer is bundled in the classpath, copy it to the temp file.
		log.info("Will look for resource '" + fileName + "' in classpath (" + System.getProperty("java.class.path") + ").");
		boolean fileFromResources = false;
		InputStream resource = getClass().getResourceAsStream("/" + fileName);
		if (resource == null) {
			log.info(" - Could not find resource '" + fileName + "' in classpath.");
		} else {
			log.info(" - Found resource '" + fileName + "' in classpath.");
			OutputStream out = null;
			try {
				out = new FileOutputStream(appFile);
				byte[] buff = new byte[1024];
				int bytes;
				while ((bytes = resource.read(buff)) > 0) {
					out.write(buff, 0, bytes);
				}
				fileFromResources = true;
			} catch (Exception e) {
				log.error("An error occurred while copying file " + fileName + ".", e);
			} finally {
				if (out != null) {
					try { out.close(); } catch (Exception e) {}
				}
				try { resource.close(); } catch (Exception e) {}
			}
		}

		try {
			
			// If the file came from classpath or from the CD cache, then we don't need to download it.
			if (fileFromResources) {
				log.info("Will use version from classpath, which is now at " + appFile.getAbsolutePath() + ".");
				log.info("Will not download application because installer is in classpath.");
			} else {
				
				// If running as a standalone CD, then just use the file from cache.
				if (standaloneCdMode) {
					log.debug("Will use cached version from CD at " + appFile.getAbsolutePath() + ".");
					log.info("Will not download application due to being a standalone CD.");
		
				} else {
					log.debug("Will download application from " + fullUrl + ".");
		
					// Find some temp file that we can use.
					int count = 0;
					while (appFile.exists() && (count < 10)) {
						if (!appFile.delete()) {
							appFile = new File(FileUtil.getUserTmpDir(), count + "_" + fileName);
						}
						count++;
					}
					
					log.info("Will download application to '" + appFile.getAbsolutePath() + "'.");
					fullUrl = fullUrl.replace(" ", "%20");
					UrlLoader.getBytesFromUrl(new URL(fullUrl), appFile, this);
				}
			}
	
			log.info("Will install application '" + appFile.getAbsolutePath()
					+ "' as '" + appName + "' with options '" + installArgs
					+ "'.");	

			setStatusLabel("Unzipping and launching installer...");

			ApplicationProvider.InstallResult result = applicationProvider.installApplication(appFile, appName, installArgs);
			
			if (result == ApplicationProvider.InstallResult.SUCCESS_INSTALLER_RUNNING) {
				setStatusLabel("Installer has been started.  Click <b>Continue</b> when installer has completed..");
				getRightButton().setText("Continue >");
				getRightButton().setEnabled(true);
				showError(null);
				continueDisplayed = true;
				return null;
	
			} else if (result == ApplicationProvider.InstallResult.FAILED_TO_LOAD_FILE) {
				showError("The installer did not launch correctly.");
				getLeftButton().setText("Skip");
				getLeftButton().setVisible(true);
				continueDisplayed = false;
				return null;
				
			} else if (result == ApplicationProvider.InstallResult.FAILED_TO_UNZIP_FILE) {
				showError("The installer did not unzip correctly.");
				getLeftButton().setText("Skip");
				getLeftButton().setVisible(true);
				continueDisplayed = false;
				return null;
				
			} else {
				return new InstallNoticeSelection(request.getSetting());
			}
		
		} catch (NoRouteToHostException nrthe) {
			log.error("Error downloading and installing file.", nrthe);
			showError("An error occurred while attempting to connect to the server.  Please make sure you are connected to the network.");

		} catch (Exception e) {
			log.error("Error downloading and installing file.", e);
			e.printStackTrace();
			showError("An error occurred loading installer.");
		}

		return null;
	}
	
	/** Indicates that the user has chosen to skip this installation. 
	 * 
	 * @see com.telsavan.gui.template.XpcPromptForm#backClicked()
	 */
	@Override
	public void backClicked() {
		log.info("On install notice, user selected skip.");
		request.getSetting().getRuntime().setWasSkipped(true);
		selectionMade(new SkipSelection("Skipped by user request"));
	}
	
	/** A link has been clicked. */
	public void linkClicked(int linkId) {
		
		// User has clicked to download manually.
		if (linkId == LINK_DOWNLOAD_MANUALLY) {
			log.debug("User clicked to download manually.");
			String helpMessage = request.getSetting().getHelpLink();
			setStatusLabel(null);
			showError(null);
	
			if (helpMessage != null && helpMessage.startsWith("[") && (helpMessage.indexOf("]") > 0)) {
				helpMessage = helpMessage.substring(helpMessage.indexOf("]") + 1);
			}
			log.debug("HelpLink is '" + helpMessage + "'.");
			
			// If the help link starts with "http", then we'll use it directly.  Else,
			// we'll use it as the help message.
			if (helpMessage.startsWith("http")) {
				log.debug("Will open link '" + helpMessage + "'.");
				try {
					this.browserProvider.openBrowser(helpMessage);
				} catch (Exception e) {
					log.warn("Unable to open browser for help link '" + helpMessage + "'.", e);
					JOptionPane.showMessageDialog(this, "<html>Additional information is available at: " + helpMessage + "<br><br></html>", "Help",  JOptionPane.INFORMATION_MESSAGE);
				}
			} else {
				helpMessage = Util.getSplitLines(helpMessage);
				JOptionPane.showMessageDialog(this, "<html>" + helpMessage + "<br><br></html>", "Help",  JOptionPane.INFORMATION_MESSAGE);
			}
			
		}
	}
	
	/** Sets an error message and sets it visible.  Or, if the message is null, hides the error message.
	 * 
	 * @param message The message to show.
	 */
	private void showError(String message) {
		if (message != null) {
			log.info("Showing error '" + message + "'.");
			setStatusLabel(null);
			
			this.errorMessage.setText("<html>" + message + "</html>");
			this.errorMessage.setVisible(true);
		} else {
			this.errorMessage.setText("");
			this.errorMessage.setVisible(false);
		}
	}
	
	/** Gets the caption of the right button.  If this is an uninstall, then we
	 * always return "Continue".  If this is an install without an installer file name, then 
	 * it's blank.  Otherwise, it's "install".
	 * 
	 * @param request The request object.
	 * @return The caption for the right button.
	 */
	private static final String getNextCaption(final InstallNoticeRequest request) {
		if (request.isUninstall()) {
			return "Continue >";
		}
		
		if (request.getSetting().getInstall().getInstallCabName() == null 
				|| request.getSetting().getInstall().getInstallCabName().length() == 0) {
			return "";
		}

		return "Install >";
	}

	/** Called from the DownloadListener interface. */
	public void updateDownload(int curlen, int totlen) {
		int pos = (int) (((curlen / (double) (totlen > 0 ? totlen : 1))) * 100);
		setStatusLabel("Installer is downloading.  " + pos + "% complete...");
	}

	/** Appends the specified status message to the prompt and then sets the text into the description label.  If
	 * the status is null, then the text is just the prompt.
	 * 
	 * @param status The status message to display.
	 */
	private void setStatusLabel(final String status) {
		if ((status != null) && (status.length() != 0)) {
			descriptionLabel.setText("<html>" + promptText + "<br><br><b>**</b> "
					+ status + "</html>");
		} else {
			descriptionLabel.setText("<html>" + promptText + "</html>");
		}
	}
}
