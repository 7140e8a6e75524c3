/*
 * Builds the Options and Help menus on a Swing menu bar and runs the matching behavior when one of
 * their items is chosen. Each item carries one of the action strings below as its command, and
 * menuSelected compares the string it receives against those same constants. Start over, revert
 * and skip are queued as selections on the AsyncHandler. The other actions work directly on
 * frames, dialogs or the OS provider. createMenu must run before setOptionsMenu, because it stores
 * the Options menu that setOptionsMenu shows or hides.
 */
package com.telsavan.app.xpc.gui;

import com.telsavan.assess.util.PojoUtil;
import com.telsavan.common.dispatch.AsyncHandler;
import com.telsavan.common.dispatch.SkipSelection;
import com.telsavan.common.dispatch.StartingPoint;
import com.telsavan.common.os.common.OsProvider;
import com.telsavan.common.os.mac.common.MacOsProvider;
import com.telsavan.common.pojo.Contact;
import com.telsavan.common.util.Resources;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.gui.factor.AboutFrame;
import com.telsavan.gui.factor.HelpdeskFrame;
import com.telsavan.gui.factor.LogFrame;
import com.telsavan.gui.util.MenuProvider;
import com.telsavan.gui.util.MenuUtil;
import com.telsavan.workflow.common.block.selection.StartOverSelection;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class XpcMenuProvider implements MenuProvider{
	
	private static final Logger log = Logger.getLogger(XpcMenuProvider.class);
	
	/**
	 * Each constant is given to MenuUtil as an item's command and matched with equals in
	 * menuSelected, so changing a value here keeps both ends in step.
	 */
	private static final String ACTION_START_OVER = "START_OVER";
	private static final String ACTION_REVERT = "REVERT";
	private static final String ACTION_HELPDESK = "HELPDESK";
	private static final String ACTION_ABOUT = "ABOUT";
	private static final String ACTION_LOG = "LOG";
	private static final String ACTION_GENERATE_SUPPORT = "SUPPORT";
	private static final String ACTION_FIX_MACCMD = "MACCMD";
	private static final String ACTION_SKIP = "SKIP";
	
	private final AsyncHandler asyncHandler;
	private final OsProvider osProvider;
	private final SelectionHandler selectionHandler;
	/**
	 * Created once in the constructor and reused; menuSelected only toggles its visibility and
	 * never rebuilds it.
	 */
	private final LogFrame logFrame;
	/**
	 * Built lazily on the first About request and then reused, whereas helpdeskFrame is replaced
	 * on every Helpdesk request.
	 */
	private AboutFrame aboutFrame;
	private HelpdeskFrame helpdeskFrame;
	/**
	 * Assigned only by createMenu; until then it is null and setOptionsMenu would throw a
	 * NullPointerException.
	 */
	private JMenu optionsMenu;
	
	public XpcMenuProvider(AsyncHandler asyncHandler, OsProvider osProvider, SelectionHandler selectionHandler) {
		this.logFrame = new LogFrame();
		this.aboutFrame = null;
		this.helpdeskFrame = null;
		this.asyncHandler = asyncHandler;
		this.osProvider = osProvider;
		this.selectionHandler = selectionHandler;
	}
	
	public void createMenu(JMenuBar menuBar, ActionListener actionListener) {
		JMenu optionsMenu = MenuUtil.createMenu(menuBar, "Options", KeyEvent.VK_O);
		MenuUtil.createMenuItem(optionsMenu, "Start Over", ACTION_START_OVER, actionListener);
		MenuUtil.createMenuItem(optionsMenu, "Revert Previous Changes", ACTION_REVERT, actionListener);
		
		// Support is nested inside Options, so hiding Options through setOptionsMenu also takes
		// its items out of reach.
		JMenu optionsSupport = MenuUtil.createMenu(optionsMenu, "Support", KeyEvent.VK_S);
		MenuUtil.createMenuItem(optionsSupport, "Show Logs", ACTION_LOG, actionListener);
		MenuUtil.createMenuItem(optionsSupport, "Generate Support File", ACTION_GENERATE_SUPPORT, actionListener);
		MenuUtil.createMenuItem(optionsSupport, "Skip Current Step", ACTION_SKIP, actionListener);
		MenuUtil.createMenuItem(optionsSupport, "Perform Elevation", ACTION_FIX_MACCMD, actionListener);
		
		JMenu helpMenu = MenuUtil.createMenu(menuBar, "Help", KeyEvent.VK_H);
		MenuUtil.createMenuItem(helpMenu, "Network Helpdesk Contact Information...", ACTION_HELPDESK, actionListener);
		MenuUtil.createMenuItem(helpMenu, "About " + 
				Resources.ResourceString.PRODUCT_NAME.getValue() + "...", ACTION_ABOUT, actionListener);
		
		this.optionsMenu = optionsMenu;
	}
	
	public void setOptionsMenu(boolean visible) {
		this.optionsMenu.setVisible(visible);
	}
	
	/**
	 * A null or unknown action matches no branch and does nothing, because each test calls equals
	 * on a non-null constant.
	 */
	public void menuSelected(Component parentComponent, String menuAction) {
		if(ACTION_START_OVER.equals(menuAction)) {
			log.debug("User requested to start over via the menu.");
			// Start Over and Revert build the same selection type and differ only in the
			// StartingPoint, CONFIGURE or REVERT; the work is handed to the AsyncHandler instead
			// of being run here.
			this.asyncHandler.processAsync( new StartOverSelection( 
					StartingPoint.CONFIGURE ) );
		}
		else if(ACTION_REVERT.equals(menuAction)) {
			log.debug("User requested to revert via the menu.");
			this.asyncHandler.processAsync( new StartOverSelection( 
					StartingPoint.REVERT ) );
		}
		else if(ACTION_SKIP.equals(menuAction)) {
			log.debug("User requested to skip via the menu.");
			this.asyncHandler.processAsync( new SkipSelection( "" ) );
		}
		else if(ACTION_LOG.equals(menuAction)) {
			log.debug("User selected logs from menu.");
			// Acts as a toggle, so choosing Show Logs while the frame is open hides it.
			this.logFrame.setVisible(!this.logFrame.isVisible());
		}
		else if(ACTION_GENERATE_SUPPORT.equals(menuAction)) {
			log.debug("User selected to generate support file from menu.");
			Contact contact = PojoUtil.getCurrentContact(selectionHandler);
			String email = "";
			// The contact may be null, and its email is added only when present and non-empty; the
			// text then reads "<contact email> or <product support email>", otherwise it names
			// only the product support email.
			if(contact != null && contact.getEmail() != null && contact.getEmail().length() > 0)
				email = contact.getEmail() + " or ";
			// generateSupportFile is called while the message is built, so the file is produced
			// before the dialog opens, and its return value is shown as the location.
			String message = 
					"<html>The support file has been generated at " + 
					this.osProvider.generateSupportFile() + ".<br><br>" + 
					"Please email this file to " + email + Resources.ResourceString.PRODUCT_SUPPORT_EMAIL.getValue() + 
					".<br></html>";
			JOptionPane.showMessageDialog(parentComponent, message, 
					"Support File", JOptionPane.INFORMATION_MESSAGE);
		}
		else if(ACTION_FIX_MACCMD.equals(menuAction)) {

			// Only a MacOsProvider takes part; with any other provider this choice does nothing.
			// Installation for the admin user runs before verification.
			if(this.osProvider instanceof MacOsProvider) {
				
				log.info("\n\n\nWILL INITIALIZE MACCMD: \n");
				((MacOsProvider) osProvider).getMaccmd().installForAdminUser(true);
				log.info("\n\n\nWILL VERIFY MACCMD: \n");
				((MacOsProvider) osProvider).getMaccmd().verify(null, null, true);
			}
			return;
		}
		else if(ACTION_ABOUT.equals(menuAction)) {
			log.debug("User requested to display the About dialog.");
			if(this.aboutFrame == null)
				this.aboutFrame = new AboutFrame();
			this.aboutFrame.setVisible(true);
		}
		else if(ACTION_HELPDESK.equals(menuAction)) {
			log.debug("User requested to display the Helpdesk dialog.");
			// Any earlier helpdesk frame is disposed and a new one is built with the contact
			// current at this moment, so at most one stays open and it never shows a stale
			// contact.
			if(this.helpdeskFrame != null)
				this.helpdeskFrame.dispose();
			Contact contact = PojoUtil.getCurrentContact(selectionHandler);
			this.helpdeskFrame = new HelpdeskFrame(this.osProvider, contact);
			this.helpdeskFrame.setVisible(true);
		}
	}
}
