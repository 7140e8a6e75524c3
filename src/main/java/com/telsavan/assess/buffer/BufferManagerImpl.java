/*
 * Routes setting reads, writes, refreshes and commits to whichever of the given buffers report the
 * setting as included through isIncluded. setSystemValue records each written setting in
 * modifiedSettings and forwards it to every buffer that includes it. getSystemValue asks the
 * including buffers in array order and returns the first non-null answer. commit turns the
 * recorded settings into an array, commits each buffer that includes any of them, and then clears
 * the list. refresh also clears the list, so settings written before a refresh are not seen by a
 * later commit unless they are set again.
 */
package com.telsavan.assess.buffer;

import com.telsavan.assess.pojo.Setting;
import com.telsavan.assess.pojo.util.SettingValue;
import com.telsavan.common.util.InvalidValueException;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.common.util.SpecializedException;
import com.telsavan.common.util.Util;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Implements the interface {@link BufferManager} in order to control
 * which buffers are being used and which buffers will be committed.
 */
public class BufferManagerImpl implements BufferManager, Buffer {

	/** Instance of Log to be used by this class. */
	private static final Logger log = Logger.getLogger(BufferManagerImpl.class);

	/**
	 * All available buffer implementations.
	 */
	private final Buffer[] buffers;

	/**
	 * List of settings that were modified.
	 */
	private final Vector<Setting> modifiedSettings = new Vector<Setting>();

	/**
	 * Creates an instance of {@link BufferManagerImpl}
	 *
	 * @param buffers All available buffer implementations.
	 */
	public BufferManagerImpl(Buffer[] buffers) {
		// The array is kept as given, and its order decides which buffer answers getSystemValue
		// first.
		this.buffers = buffers;
	}

	/* (non-Javadoc)
	 * @See com.telsavan.assess.buffer.Buffer#setSystemValue(com.telsavan.assess.pojo.Setting, com.telsavan.assess.pojo.util.SettingValue)
	 */
	public boolean setSystemValue(Setting setting, SettingValue value)
			throws InvalidValueException {
		log.warn("CONFIGURATION: Setting " + setting.getRuntime().getDisplayText()
			 + " to " + value);
		// The setting is recorded even when no buffer includes it, and repeated writes add
		// duplicates; commit only needs one match per buffer, so the duplicates do no harm there.
		modifiedSettings.add(setting);
		Setting[] settings = new Setting[] {setting};
		// Every including buffer receives the value, not just the first, and their boolean results
		// are ignored, so this returns true unless a buffer throws.
		for (int i = 0; i < buffers.length; i++) {
			if (buffers[i].isIncluded(settings)) {
				buffers[i].setSystemValue(setting, value);
			}
		}
		return true;
	}

	/* (non-Javadoc)
	 * @See com.telsavan.assess.buffer.Buffer#getSystemValue(com.telsavan.assess.pojo.Setting, boolean)
	 */
	public SettingValue getSystemValue(Setting setting, boolean enforce) {
		log.debug(Util.getClassName(this) + " will get system value for " + setting.getSettingId());
		Setting[] settings = new Setting[] {setting};
		// The first including buffer with a non-null value wins; for example, if A and B both
		// include the setting and A returns null, B is queried next.
		for (int i = 0; i < buffers.length; i++) {
			if (buffers[i].isIncluded(settings)) {
				log.debug(" - Will query value from " + Util.getClassName(buffers[i]));
				SettingValue returnValue = buffers[i].getSystemValue(setting, enforce);
				if (returnValue != null) {
					return returnValue;
				}
			}
		}
		// This is reached when no buffer includes the setting or every including buffer returned
		// null; the message goes to stderr as well as the log, and callers receive null.
		System.err.println("\n\n\n* * * * NO BUFFER CONFIGURED FOR " + (setting != null ? setting.getSettingId() : "") + " * * * *\n\n\n");
		log.error("NO BUFFER CONFIGURED FOR " + (setting != null ? setting.getSettingId() : ""));
		return null;
	}

	/* (non-Javadoc)
	 * @See com.telsavan.assess.buffer.Buffer#refresh(com.telsavan.common.util.SelectionHandler, com.telsavan.assess.pojo.Setting[])
	 */
	public void refresh(SelectionHandler handler, Setting[] settings) {
		String settingsList = "";
		// A null array gives an empty list, and null elements are shown as "NULL".
		for (int i = 0; settings != null && i < settings.length; i++) {
			if (settingsList.length() > 0) {
				settingsList += ",";
			}
			settingsList += (settings[i] != null ? settings[i].getSettingId() : "NULL");
		}
		log.debug(Util.getClassName(this) + " will refresh " + (settings != null ? settings.length : 0) + " settings. (" + settingsList + ")");
		for (int i = 0; i < buffers.length; i++) {
			log.debug("  - Looking at " + Util.getClassName(buffers[i]));
			// Each buffer is checked against the whole array, so it refreshes if it includes any
			// one setting, and it then receives the full array, including settings it does not
			// handle.
			if (buffers[i].isIncluded(settings)) {
				log.debug("    - Will tell to refresh.");
				buffers[i].refresh(handler, settings);
			}
		}

		// Clear out all modified settings.
		modifiedSettings.clear();
	}

	/* (non-Javadoc)
	 * @See com.telsavan.assess.buffer.Buffer#commit(com.telsavan.common.util.SelectionHandler)
	 */
	public void commit(SelectionHandler handler)
			throws SpecializedException {

		log.debug("Buffer Manager will commit changes...");
		// This is a snapshot of the settings written since the last clear; an empty snapshot makes
		// AbstractBuffer.isIncluded return false, so those buffers are not committed.
		Setting[] settings = new Setting[modifiedSettings.size()];
		modifiedSettings.toArray(settings);
		for (int i = 0; i < buffers.length; i++) {
			if (buffers[i].isIncluded(settings)) {
				log.debug("  - Buffer " + buffers[i] + " will be committed.");
				// A SpecializedException stops the loop, skips the remaining buffers and leaves
				// modifiedSettings uncleared; any other exception is logged and the next buffer is
				// still committed.
				try {
					buffers[i].commit(handler);
				}
				catch (SpecializedException se) {
					log.error("BufferManager caught a specializedException.  Will send upward.", se);
					throw se;
				}
				catch (Exception e) {
					log.error("An error occurred while committing buffer " + buffers[i] + ".", e);
				}
			}
		}

		// Clear out all modified settings.
		modifiedSettings.clear();
	}

	/* (non-Javadoc)
	 * @See com.telsavan.assess.buffer.Buffer#isIncluded(com.telsavan.assess.pojo.Setting[])
	 */
	public boolean isIncluded(Setting[] settings) {
		// This returns true as soon as one buffer includes at least one of the settings.
		for (int i = 0; i < buffers.length; i++) {
			if (buffers[i].isIncluded(settings)) {
				return true;
			}
		}
		return false;
	}

}
