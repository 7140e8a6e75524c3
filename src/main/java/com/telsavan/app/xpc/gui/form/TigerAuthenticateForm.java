/*
 * Builds the prompt form shown while a wireless connection waits for association or for the user
 * to authenticate. It shows instructions, a picture of the system login form, Skip and Retry links
 * and an optional help link. Each link reports its id back to linkClicked on this form. Skip and
 * Retry become dispatch selections passed to selectionMade. The help link either opens a browser,
 * after trying to restore the original open SSID, or shows its text in a dialog.
 */
package com.telsavan.app.xpc.gui.form;

import com.telsavan.app.xpc.workflow.block.request.AssociateToSsidRequest;
import com.telsavan.app.xpc.workflow.block.selection.RepairSectionSelection;
import com.telsavan.assess.util.PojoUtil;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.RetrySelection;
import com.telsavan.common.dispatch.SkipSelection;
import com.telsavan.common.os.common.OsProvider;
import com.telsavan.common.util.Resources;
import com.telsavan.gui.component.XpcLink;
import com.telsavan.gui.component.XpcLinkListener;
import com.telsavan.gui.component.XpcPanel;
import com.telsavan.gui.template.XpcPromptForm;
import com.telsavan.gui.util.FormListener;
import com.telsavan.gui.util.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class TigerAuthenticateForm extends XpcPromptForm implements XpcLinkListener
{
	public static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(TigerAuthenticateForm.class);

	/**
	 * Ids given to each XpcLink and compared in linkClicked; they must stay distinct so that each
	 * click maps to exactly one action.
	 */
	private static int LINK_SKIP = 1;
	private static int LINK_RETRY = 2;
	private static int LINK_HELP = 3;

	/**
	 * Read both while building the form (texts, profile name) and later in linkClicked (help URL,
	 * original SSID, interface GUID).
	 */
	private final AssociateToSsidRequest cls_Request;
	private final OsProvider cls_OsProvider;

	public TigerAuthenticateForm(FormListener cls_FormListener, AssociateToSsidRequest cls_Request, OsProvider cls_OsProvider)
	{
		// The title depends on the request: "Authentication Required" when
		// getRequiresAuthentication is true, otherwise "Waiting for Association".
		super(cls_FormListener, cls_Request.getRequiresAuthentication() ? "Authentication Required" : "Waiting for Association", null, null);
		setLoading(true);
		this.cls_Request = cls_Request;
		this.cls_OsProvider = cls_OsProvider;

		String str_PreCredentialText = cls_Request.getNetworkItem().getPreCredentialText();
		// Null and empty text are both treated as missing, and the resource string resolved for
		// this network item is used instead.
		if (str_PreCredentialText == null || str_PreCredentialText.length() == 0)
		{
			str_PreCredentialText = PojoUtil.getResourceString(Resources.ResourceString.PRE_CREDENTIAL_TEXT, null, cls_Request.getNetworkItem(), null);
		}

		// An HTML fragment that is only wrapped in html tags when added to the label below, so the
		// bold tags and line breaks render; the profile name is inserted as is.
		String str_Instructions = str_PreCredentialText + "<br><br>The form pictured below will open.  When it does, verify that <b>Configuration</b> is set to '" + cls_Request.getProfileName()
				+ "'  Enter your user name and password and "
				+ "click 'Connect'.  If a form labeled \"802.1X Authentication\" displays, click \"Continue\".";

		// Main panel.
		JPanel jp_Main = new JPanel(new BorderLayout(15, 5));
		jp_Main.setOpaque(false);
		add(jp_Main, BorderLayout.CENTER);

		// North - Instructions.
		jp_Main.add(new JLabel("<html>" + str_Instructions + "</html>"), BorderLayout.NORTH);

		// Center - Image.
		final JLabel label = new JLabel(GuiConstants.getImage("/mac_authenticate.gif"));
		label.setBackground(Color.GREEN);
		jp_Main.add(label, BorderLayout.CENTER);

		JPanel jp_Bottom = new XpcPanel();

		JPanel jp_Links = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
		jp_Links.setOpaque(false);
		jp_Links.add(new XpcLink("Skip", LINK_SKIP, this, true), BorderLayout.WEST);
		jp_Links.add(new XpcLink("Retry", LINK_RETRY, this, true), BorderLayout.EAST);
		jp_Bottom.add(jp_Links, BorderLayout.WEST);

		String str_PreCredentialHelpLinkName = cls_Request.getNetworkItem().getPreCredentialHelpLinkName();
		String str_PreCredentialHelpLinkUrl = cls_Request.getNetworkItem().getPreCredentialHelpLinkUrl();
		// The help link is added only when both the name and the URL are non-null and non-empty,
		// so LINK_HELP can arrive only for a network item that had a URL when the form was built.
		if (str_PreCredentialHelpLinkName != null && str_PreCredentialHelpLinkUrl != null && str_PreCredentialHelpLinkName.length() > 0 && str_PreCredentialHelpLinkUrl.length() > 0)
		{
			JPanel jp_Help = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
			jp_Help.setOpaque(false);

			// TODO localize.
			jp_Help.add(new XpcLink(str_PreCredentialHelpLinkName, LINK_HELP, this, true));
			jp_Bottom.add(jp_Help, BorderLayout.EAST);
		}

		jp_Main.add(jp_Bottom, BorderLayout.SOUTH);
	}

	@Override
	public DispatchResponse getSelection()
	{
		// Always returns a REPAIR selection, whatever links were clicked; Skip and Retry report
		// their own selections directly.
		return new RepairSectionSelection(RepairSectionSelection.Action.REPAIR);
	}

	public void linkClicked(int i_Id)
	{
		// Any id other than the three link ids is ignored.
		if (i_Id == LINK_SKIP)
		{
			log.debug("User clicked skip.");
			selectionMade(new SkipSelection("- Authentication was skipped."));
		}
		else if (i_Id == LINK_RETRY)
		{
			log.debug("User clicked retry.");
			selectionMade(new RetrySelection());
		}
		else if (i_Id == LINK_HELP)
		{
			log.debug("User clicked help link.");

			String str_Url = cls_Request.getNetworkItem().getPreCredentialHelpLinkUrl();
			// Any URL starting with "http", including "https", goes to the browser; any other
			// value is treated as message text and shown in a dialog.
			if (str_Url.startsWith("http"))
			{
				// Ensure we are reconnected to the original open ssid before opening the link.
				if (cls_Request.getOriginalSsid() != null && cls_Request.getOriginalSsid().length() > 0)
				{
					try
					{
						// Reconnects only when an original SSID is known and the interface
						// currently reports no association; any exception from the check or the
						// reconnect is caught and ignored, so the browser is still tried.
						if (!cls_OsProvider.getWirelessProvider().getCurrentAssociation(cls_Request.getInterfaceGuid()).isAssociated())
						{
							log.debug("Will attempt to reconnect to original ssid '" + cls_Request.getOriginalSsid() + "'");
							cls_OsProvider.getWirelessProvider().connectToOpenSsid(cls_Request.getInterfaceGuid(), cls_Request.getOriginalSsid());
						}
					}
					catch (Exception e)
					{
					}
				}

				try
				{
					cls_OsProvider.openBrowser(str_Url);
				}
				catch (Exception e)
				{
					// If the browser cannot be opened, the URL is shown in a dialog so the user
					// can still reach it.
					log.warn("Unable to open browser for help link '" + str_Url + "'.", e);

					// TODO Localize.
					JOptionPane.showMessageDialog(this, "<html>Additional information is available at: " + str_Url + "<br><br></html>", "Help", JOptionPane.INFORMATION_MESSAGE);
				}
			}
			else
			{
				// TODO Localize.
				String str_Message = GuiConstants.createMessage(str_Url);
				JOptionPane.showMessageDialog(this, "<html>" + str_Message + "<br><br></html>", "Help", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
}
