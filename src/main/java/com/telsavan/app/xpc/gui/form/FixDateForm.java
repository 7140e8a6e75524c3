package com.telsavan.app.xpc.gui.form;

import com.telsavan.assess.pojo.Setting;
import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.dispatch.RetrySelection;
import com.telsavan.common.dispatch.SkipSelection;
import com.telsavan.common.dispatch.WaitRequest;
import com.telsavan.common.os.mac.common.MacUtil;
import com.telsavan.gui.form.WaitForm;
import com.telsavan.gui.util.FormListener;

import java.text.DateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/** Confirms that the current date is correct on the user's computer.  It also provides the user with instructions
 * for changing his or her computer's date.
 */
public class FixDateForm extends WaitForm {

	/** Serial version id. */
	public static final long serialVersionUID = 1L;
	
	/** Used to log info, errors, etc. */
	private static final Logger log = Logger.getLogger(FixDateForm.class);
	
	/** The setting for which the date or time needs to be corrected. */
	private final Setting setting;
	
	/** Constructor. 
	 * 
	 * @param listener The listener notified of the form's selection.
	 * @param setting The setting for which the date needs to be corrected.
	 * @param commandHandler Used to open the 'Date & Time' preferences; may be null.
	 */
	public FixDateForm(FormListener listener, Setting setting, CommandHandler commandHandler) {
		super(listener, getWaitRequest(setting), null);

		this.setting = setting;

		if (commandHandler != null) {
			MacUtil.openSystemPrefsDateAndTime(commandHandler);
		}
	}
	
	/** Gets a WaitRequest object.
	 * 
	 * @param setting The setting for which the date or time needs to be corrected.
	 * @return A WaitRequest object.
	 */
	private static final WaitRequest getWaitRequest(final Setting setting) {
		String title = null;
		String htmlMessage = null;
		String icon = null;
		String currentDate = DateFormat.getDateInstance().format(new Date());
		
		// The correct date is known, so tell the user what it should be.
		if (FixDateForm.getCorrectTimestamp(setting) > 0) {
			String correctDate = DateFormat.getDateInstance().format(getCorrectTimestamp(setting));
		
			title = "Computer Date Incorrect.";
			icon = "/warning.gif";
			htmlMessage = "The date on your computer's clock appears to be incorrect.  " 
					+ "For your authentication to be successful, this needs to be corrected.  "
					+ "<br><br>Today's date is " + correctDate + ".  " 
					+ "The computer's date is incorrectly set to " + currentDate + ".  "
					+ "Please set the computer's date appropriately.  "
					+ "In a moment, the 'Date & Time' screen should appear.  The date may be configured on this screen.  "
					+ "If the 'Date & Time' screen does not appear, click the clock in the upper-right corner "
					+ "of the screen and select 'Open Date & Time...'."
					+ "<br><br>After correcting the date, click 'Continue' to proceed."
					;
			
		// The correct date could not be determined from the network, so ask
		// the user to confirm the date.
		} else { 
			title = "Computer Date Confirmation";
			icon = "/question.gif";
			htmlMessage = "For your network authentication to be successful, "
					+ "your computer's clock must be set to the correct date.  "
					+ "Your clock is currently set to " + currentDate + ".  "
					+ "We were unable to query the current date from the network, so we are not sure if the date is set correctly."
					+ "<br><br>If the date is correct, click 'Continue'."
					+ "<br><br>If the date is incorrect, please set it appropriately.  "
					+ "In a moment, the 'Date & Time' screen should appear.  The date may be configured on this screen."
					+ "  Once corrected, click 'Continue'."
					;
		}
		
		String backButtonText = "Skip";
		if (setting.getIsRequired()) {
			backButtonText = "";
		}
		
		WaitRequest request = new WaitRequest(title, htmlMessage, backButtonText, 
				new SkipSelection("Skipped by user request"), "Continue >", new RetrySelection(), icon);
		return request;
	}

	/** @see com.telsavan.gui.form.WaitForm#backClicked() */
	@Override
	public void backClicked() {
		log.info("User has selected to skip.");
		setting.getRuntime().setWasSkipped(true);
		selectionMade(new SkipSelection("Skipped by user request"));
	}

	/** @see com.telsavan.gui.form.WaitForm#nextClicked() */
	@Override
	public void nextClicked() {
		log.info("User has selected to continue.");
		
		// If the correct timestamp is 0, then we couldn't get the correct date from the
		// network, so the user is confirming that the current date is correct.
		if (FixDateForm.getCorrectTimestamp(setting) == 0) {
			setting.getRuntime().setWasSkipped(true);
		}
		selectionMade(new RetrySelection());
	}
	
	/** Gets the correct timestamp from the unenforced current value of the specified setting.
	 * 
	 * @param setting The setting where the correct timestamp will be read.
	 * @return  The correct timestamp, or 0 if it is missing or invalid.
	 */
	public static long getCorrectTimestamp(final Setting setting) {
		String value = setting.getRuntime().getCurrentValue().getUnenforcedValue();
		
		if ((value == null) || (value.length() == 0)) {
			return 0;
		}
		
		try {
			return new Long(value);
			
		// Date time may have been bogus.
		} catch (NumberFormatException nfe) {
			return 0;
		}		
	}
	
}
