/*
 * Asks for computer credentials on macOS while a background worker installs and checks the maccmd
 * helper. The constructor builds the message, a hidden error panel with a retry link, a lock image
 * and a credential hint. It then starts a thread that waits one second and creates a
 * VerifyChecker. Each VerifyChecker runs on its own thread: it installs maccmd for standard or
 * admin use, verifies it, and reports through setElevationResult. The retry link, the lock button
 * and skip all lead into these same methods, and verifyChecker is the state shared between the UI
 * and the worker threads.
 */
package com.telsavan.app.xpc.gui.form;

import com.telsavan.app.xpc.util.XpcUtil;
import com.telsavan.app.xpc.workflow.block.request.SystemCredentialRequest;
import com.telsavan.app.xpc.workflow.block.selection.CredentialSelection;
import com.telsavan.assess.pojo.Network;
import com.telsavan.assess.pojo.NetworkItem;
import com.telsavan.assess.pojo.Profile;
import com.telsavan.assess.util.PojoUtil;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.os.mac.leopard.cmd.Maccmd;
import com.telsavan.common.util.Resources;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.common.util.Util;
import com.telsavan.gui.component.XpcLinkListener;
import com.telsavan.gui.component.XpcPanel;
import com.telsavan.gui.component.XpcPartialLinkLabel;
import com.telsavan.gui.template.XpcPromptForm;
import com.telsavan.gui.util.FormListener;
import com.telsavan.gui.util.GuiConstants;
import com.telsavan.workflow.common.WorkflowConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;

import org.apache.log4j.Logger;

/**
 * Implements both listener types so the retry link and the lock button can lead to the same retry.
 */
public class MacSystemCredentialForm extends XpcPromptForm implements XpcLinkListener, ActionListener
{
	public static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(MacSystemCredentialForm.class);
	
	/**
	 * This is the only link id registered, and linkClicked matches against it.
	 */
	private static final int LINK_RETRY = 1;
	
	private static final String ADMIN_TITLE = "Administrator Privileges Required:";
	private static final String STANDARD_TITLE = "Authentication to Computer Required:";
	
	private final XpcPartialLinkLabel retryLink;
	private final Maccmd maccmd;
	/**
	 * Not final because each retry replaces it. It is first set from the delayed launch thread, so
	 * it can still be null if retry is clicked within about a second; linkClicked checks for that.
	 */
	private VerifyChecker verifyChecker;
	private final JPanel errorPanel;
	private final SystemCredentialRequest request;
	private final JLabel imageLabel;
	
	/**
	 * dataHandler is read only to fill the administrator text.
	 */
	public MacSystemCredentialForm(FormListener listener, SystemCredentialRequest request, Maccmd maccmd, SelectionHandler dataHandler)
	{
		super(listener, request.getRunAsAdmin() ? ADMIN_TITLE : STANDARD_TITLE, "< Back", "");
		
		this.maccmd = maccmd;
		this.request = request;
		
		final String instructions;
		final String credentialText;
		
		// If we're running as admin, this would be the messaging.
		if(request.getRunAsAdmin())
		{
			// The administrator text comes from a resource lookup that uses the selected network,
			// network item and profile held by dataHandler, each cast to its type.
			instructions = PojoUtil.getResourceString(Resources.ResourceString.ADMIN_CREDENTIAL_TEXT, 
					(Network) dataHandler.getObject(WorkflowConstants.DataType.SELECTED_NETWORK),
					(NetworkItem) dataHandler.getObject(WorkflowConstants.DataType.SELECTED_NETWORK_ITEM),
					(Profile) dataHandler.getObject(WorkflowConstants.DataType.SELECTED_PROFILE));
			credentialText = "Computer Admin Account & Password";
		}
		// If we're running as a standard user, this would be the messaging.
		else
		{
			instructions = "To allow " + Resources.ResourceString.PRODUCT_NAME.getValue() +
					" to configure your computer, please enter the username and password which you use to access your computer.  Your " +
					"username should already be populated.  If you do not have a password configured, it may be left blank.";
			credentialText = "Computer Username & Password";
		}
		
		// Show the panel that will hold the header and instructions.
		XpcPanel promptPanel = new XpcPanel(true);
		promptPanel.setOpaque(false);
		promptPanel.setLayout(new BorderLayout(0, 0));
		super.add(promptPanel, BorderLayout.CENTER);
		
		JPanel instructionsPanel = new JPanel();
		instructionsPanel.setLayout(new BorderLayout(0, 0));
		instructionsPanel.setOpaque(false);
		promptPanel.add(instructionsPanel, BorderLayout.CENTER);
		
		JLabel instructionLabel = new JLabel("<html>" + instructions + "</html>");
		instructionLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		instructionLabel.setHorizontalAlignment(SwingConstants.LEFT);
		instructionLabel.setOpaque(false);
		instructionLabel.setBorder(new MatteBorder(5, 5, 5, 5, (Color) null));
		instructionLabel.setFont(GuiConstants.FONT_ARIAL_11_PLAIN);
		instructionsPanel.add(instructionLabel, BorderLayout.NORTH);
		
		// Starts hidden; setElevationResult(false) shows it and retry or success hides it again.
		errorPanel = new JPanel();
		errorPanel.setLayout(new BorderLayout());
		// All four widths are zero, so this border takes no space and paints nothing.
		errorPanel.setBorder(new MatteBorder(0, 0, 0, 0, Color.green));
		
		JPanel retryLinkPanel = new JPanel();
		retryLinkPanel.setOpaque(false);
		retryLinkPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
				
		// A button showing the lock image; clicking it runs actionPerformed, which performs the
		// same retry as the link.
		JButton lockLabel = new JButton(GuiConstants.getImage("/mac_lock.gif"));
		lockLabel.setBorder(null);
		lockLabel.setMargin(new Insets(0, 0, 0, 0));
		lockLabel.addActionListener(this);
		retryLinkPanel.add(lockLabel);
		
		retryLink = new XpcPartialLinkLabel();
		retryLink.setForeground(GuiConstants.COLOR_ERROR);
		retryLink.addText("Authentication was unsuccessful.  ");
		// Clicking this part calls linkClicked on this form with LINK_RETRY.
		retryLink.addLink("Click here to retry.", LINK_RETRY, this);
		retryLinkPanel.add(retryLink);
		
		errorPanel.add(retryLinkPanel, BorderLayout.CENTER);
		
		JPanel chromePanel = new JPanel(new BorderLayout());
		chromePanel.setBorder(new MatteBorder(0, 30, 10, 0, (Color) null));
		JLabel chromeLabel = new JLabel("<html>If you are using Google's Chrome browser, please relaunch " + 
				Resources.ResourceString.PRODUCT_NAME.getValue() + " with Safari.</html>");
		chromeLabel.setFont(GuiConstants.FONT_ARIAL_11_PLAIN);
		chromeLabel.setForeground(GuiConstants.COLOR_ERROR);
		chromePanel.add(chromeLabel, BorderLayout.CENTER);
		errorPanel.add(chromePanel, BorderLayout.SOUTH);
		
		errorPanel.setVisible(false);
		promptPanel.add(errorPanel, BorderLayout.NORTH);
		
		XpcPanel lockPanel = new XpcPanel();
		((BorderLayout)(lockPanel.getLayout())).setHgap(20);
		// 90 percent is the normal size. The same size is restored on retry and on success.
		imageLabel = new JLabel(getScaledImage(90));
		lockPanel.add(imageLabel, BorderLayout.CENTER);
		instructionsPanel.add(lockPanel, BorderLayout.CENTER);
		
		JPanel credentialPanel = new JPanel(new BorderLayout());
		credentialPanel.setOpaque(false);
		credentialPanel.setBorder(new MatteBorder(5, 0, 0, 0, (Color) null));
		credentialPanel.setLayout(new BorderLayout());
		
		JLabel credentialLabel = new JLabel("<html>Enter Your <font color='red'><b>" +
				credentialText + "</b></font>,</html>");
		credentialLabel.setHorizontalAlignment(JLabel.CENTER);
		credentialPanel.add(credentialLabel, BorderLayout.CENTER);
		
		JLabel notNetwork = new JLabel("Not Your Network Password");
		notNetwork.setHorizontalAlignment(JLabel.CENTER);
		credentialPanel.add(notNetwork, BorderLayout.SOUTH);
		
		instructionsPanel.add(credentialPanel, BorderLayout.SOUTH);
		
		// Runs on a separate thread so the constructor returns at once. An interrupted sleep is
		// ignored and verification still starts.
		Util.runThread("InitialVerifierLaunch", new Runnable() { 
			public void run()
			{
				try { Thread.sleep(1000); } catch(Exception ex){}
				// The field is assigned from this background thread, not from the UI thread.
				verifyChecker = new VerifyChecker(MacSystemCredentialForm.this.request.getRunAsStandardUser(), 
						MacSystemCredentialForm.this.request.getAdminUserName(), MacSystemCredentialForm.this.request.getAdminPassword());
			} });
	}
	
	/** Called with the result of the elevation attempt. **/
	public void setElevationResult(boolean success)
	{
		// Called by a VerifyChecker thread or by skipClicked. Success hides the error, restores
		// the 90 percent image and passes a CredentialSelection with null to selectionMade.
		// Failure shows the error panel and shrinks the image to 60 percent, which is 150 by 85
		// pixels.
		if(success)
		{
			errorPanel.setVisible(false);
			imageLabel.setIcon(getScaledImage(90));

			// Mac admin credentials were successfully obtained.  Continue to the next thing.
			selectionMade(new CredentialSelection(null));
		}
		else
		{
			log.info("User failed to provide an administrative password.");
			errorPanel.setVisible(true);
			imageLabel.setIcon(getScaledImage(60));
		}
	}
	
	public DispatchResponse getSelection() { return null; }

	/** Called when the 'retry' link is clicked in the form. **/
	public void linkClicked(int linkId)
	{
		// Stops the previous checker first, which clears its continueRunning flag; the install and
		// verify path checks that flag before reporting. The UI is then reset and a new checker
		// starts with the same request values.
		switch(linkId)
		{
			case LINK_RETRY:
				if(verifyChecker != null) verifyChecker.stop();
				errorPanel.setVisible(false);
				imageLabel.setIcon(getScaledImage(90));
				verifyChecker = new VerifyChecker(request.getRunAsStandardUser(), request.getAdminUserName(), request.getAdminPassword());
		}
	}

	/**
	 * The lock button has no id of its own, so it reuses the retry path.
	 */
	public void actionPerformed(ActionEvent e)
	{
		linkClicked(LINK_RETRY);
	}
	
	/**
	 * Treats skipping as a successful elevation without installing or verifying anything; a
	 * checker that is already running is not stopped here.
	 */
	@Override
	public void skipClicked()
	{
		log.warn("*** User has selected to skip authorization screen. ***");
		setElevationResult(true);
	}
	
	/**
	 * Creating an instance starts its work at once, because the constructor launches the thread.
	 */
	private class VerifyChecker implements Runnable
	{
		private final Thread thread;
		private final boolean allowStandardUser;
		private final String adminUserName;
		private final String adminPassword;
		/**
		 * volatile because stop writes it on the UI thread while run reads it on the worker
		 * thread.
		 */
		private volatile boolean continueRunning = true;
		
		public VerifyChecker(boolean allowStandardUser, String adminUserName, String adminPassword) 
		{ 
			this.allowStandardUser = allowStandardUser;
			this.adminUserName = adminUserName;
			this.adminPassword = adminPassword;
			// The thread is started last, after the final fields are assigned, so run sees them
			// set.
			thread = Util.runThread("VerifyChecker", this); 
		}
		
		public void stop()
		{
			continueRunning = false;
			// The interrupt comes in addition to the flag; only the flag decides whether a result
			// is reported.
			thread.interrupt();
		}
		
		/**
		 * Installs maccmd, then verifies it. Each failure leads to setElevationResult(false) and a
		 * full success leads to setElevationResult(true), provided the checker has not been
		 * stopped.
		 */
		public void run()
		{
			// When running on a guest OXP, the maccmd should have been installed back when the application was first run.
			if(XpcUtil.isGuestMode())
			{
				// Running as a guest.  maccmd has already been installed.
				log.debug("Will not install maccmd.  Assumed to be installed in guest mode.");
				boolean success = true;
				setElevationResult(true);
			}
			else
			{
				boolean success;
				
				// If we are running as a standard user, install accordingly.
				if(allowStandardUser)
				{
					log.debug("Will install maccmd for use by standard users.");
					// The standard-user install takes the administrator name and password carried
					// by the request.
					success = maccmd.installForStandardUser(adminUserName, adminPassword);
				}
				// If we are only running as an administrative user, install accordingly.
				else
				{
					log.debug("Will install maccmd for use by admin users.");
					success = maccmd.installForAdminUser();
				}
				
				// If the install was successful, make sure the user supplied a username/password that works.
				if(success)
				{
					// If we were installed for standard use, verify that we can actually run some admin.
					if(allowStandardUser)
						success = maccmd.verify(adminUserName, adminPassword);
					// If we were released to administrators, make sure we can run with privileges.
					else
						success = maccmd.verify(null, null, true);
					
					// If we were successful at running the non-escalated command, that's fine
					if(success)
					{
						// A stopped checker drops its result, so a superseded run cannot change
						// the UI after a retry.
						if(continueRunning)
							setElevationResult(true);
					}
					// Otherwise this is an error as well.
					else
					{
						if(continueRunning)
							setElevationResult(false);
					}
				}
				// If the install wasn't successful, the user must have chosen invalid credentials.
				else
				{
					if(continueRunning)
						setElevationResult(false);
				}
			}
		}
	}

	/**
	 * Scales the 250 by 143 base image with integer arithmetic. For example, 90 percent gives 225
	 * by 128, since 143 times 90 is 12870 and dividing by 100 truncates to 128. The image is
	 * loaded again on every call.
	 */
	private ImageIcon getScaledImage(int percent)
	{
		return new ImageIcon(GuiConstants.getImage("/mac_password.gif").getImage().getScaledInstance(250 * percent / 100, 143 * percent / 100, 0));
	}
}
