package com.telsavan.common.os.mac.common.provider;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.command.CommandResponse;
import com.telsavan.common.os.common.DefaultsProvider;
import com.telsavan.common.os.common.SoftwareUpdateProvider;
import com.telsavan.common.os.mac.common.MacUtil;
import com.telsavan.common.os.mac.common.plist.PlistUtil;
import com.telsavan.common.os.mac.common.plist.pojo.Dict;
import com.telsavan.common.os.mac.common.plist.pojo.Plist;
import com.telsavan.common.os.mac.leopard.cmd.Maccmd;
import com.telsavan.common.util.FileHandler;
import com.telsavan.common.util.OsConstants;
import com.telsavan.common.util.OsInfo;
import com.telsavan.common.util.Util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Logger;

/**
 * Mac-specific implementation for interacting with the Software Updates.app.
 * The implementation is complicated by the many versions of OSX that need
 * to be supported.
 */
public class MacSoftwareUpdateProvider implements SoftwareUpdateProvider {
	/** Log4j logger. */
	private static final Logger log 						= Logger.getLogger(MacSoftwareUpdateProvider.class);
	private static final String SOFTWARE_UPDATE_APP			= "/System/Library/CoreServices/Software Update.app";
	/**
	 * One week in seconds: 7 × 24 × 60 × 60 = 604800.
	 */
	private static final long	DEFAULT_TIGER_SOFTWARE_UPDATE_INTERVAL = 1L * 7 * 24 * 60 * 60;
	/** The key holding the interval between automatic checks. */
	private static final String KEY_REPEAT_INTERVAL			= "repeatInterval";
	/** The key holding the date of the next automatic check. */
	private static final String KEY_DATE 					= "date";
	/** The plist domain for pre-Lion plist access. */
	private static final String DOMAIN						= "com.apple.scheduler";
	/** Daily check interval in seconds. */
    public static final long INTERVAL_DAILY 				= 1 * 24 * 3600L;
    /** Weekly check interval in seconds. */
    public static final long INTERVAL_WEEKLY 				= 7 * 24 * 3600L;
    /** Monthly check interval in seconds. */
    public static final long INTERVAL_MONTHLY 				= 30 * 24 * 3600L;
    /** Used to write the schedule plist. */
	private final DefaultsProvider defaultsProvider;
	/** Command handler for launching command-line software updates. */
    private final CommandHandler commandHandler;
    /** Used to read the schedule plist. */
    private final FileHandler fileHandler;
    /** Vector used as cache for the pending updates. */
	private final Vector<String> pendingUpdatesCache			= new Vector<String>();
	/** Tracks the state of the pending updates cache. */
	private int pendingUpdatesCacheState						= -1;
	/** Configuration file for Software Updates. */
	private final File plistFile;
	/** OS info provider. */
	private final OsInfo osInfo;
	
	/**
	 * Constructor.  Sets commandHandler and opens the system plist file for
	 * automatic updates. 
	 * @param commandHandler The command handler
	 * @param fileHandler The file handler
	 * @param defaultsProvider The defaults provider
	 */
	public MacSoftwareUpdateProvider(CommandHandler commandHandler,
			FileHandler fileHandler, DefaultsProvider defaultsProvider) {
		this(commandHandler, fileHandler, defaultsProvider, OsConstants.getOsInfo());
	}
	/**
	 * Constructor with an explicit OS info provider.
	 * @param commandHandler The command handler
	 * @param fileHandler The file handler
	 * @param defaultsProvider The defaults provider
	 * @param osInfo The OS info provider
	 */
	protected MacSoftwareUpdateProvider(CommandHandler commandHandler,
			FileHandler fileHandler, DefaultsProvider defaultsProvider,
			OsInfo osInfo) {
		this.commandHandler = commandHandler;
		this.fileHandler = fileHandler;
		this.defaultsProvider = defaultsProvider;
		this.osInfo = osInfo;
		// Tiger uses the user preferences file, Lion and later the system-wide file, and the
		// versions between use the per-host user preferences file.
		if (OsConstants.isMacTigerOrBefore()) {
			plistFile = MacUtil.getFileFromUserPreferences(DOMAIN);
		} else if (OsConstants.isMacLionOrLater()) {
			plistFile = new File("/Library/Preferences/com.apple.SoftwareUpdate.plist");
		} else {
			plistFile = MacUtil.getFileFromUserPreferencesByHost(commandHandler, DOMAIN);
		}
		log.debug("Software Updates is using plist " + plistFile);
		// A null or missing file is only logged; the object is still built.
		if (plistFile == null || !plistFile.exists()) {
			log.error("Plist for Software Updates does not exist.  File: " + plistFile);
		}
	}
	/**
	 * Opens the Software Update application.
	 */
	public final void openSoftwareUpdateGui() {
		String[] command = { "open", SOFTWARE_UPDATE_APP };
		try {
			// Blocks until the open command returns; an IOException is only logged.
			commandHandler.executeCommand(command).waitFor();
		} catch (IOException e) {
			log.warn("An error occurred while opening software updates.", e);
		}
	}
	/**
	 * Applies the settings for a Lion or later computer.
	 * @param enabled
	 * @param seconds
	 */
	private final void setSoftwareUpdatesLionOrLater(boolean enabled, long seconds) {
		Maccmd maccmd = new Maccmd(commandHandler);
		// Integer division truncates, so 604800 seconds gives 7 days and anything under 86400
		// gives 0.
		int days = (int)(seconds / 60 / 60 / 24); // Convert to days
		if (OsConstants.isMacLion()) {
			// On Lion, the interval is applied as well
			maccmd.changeUpdateSettings(enabled ? 1 : 0, days, -1, -1);
		} else {
			// After Lion, only the enabled state is changed
			maccmd.changeUpdateSettings(enabled ? 1 : 0, -1, -1, -1);
		}
	}
	/**
	 * Method for enabling/disabling automatic updates.
	 * @param enabled <code>true</code> turns on Software Updates.  <code>false</code> turns off Software Updates.
	 * @param seconds Interval in secons to check for updates.
	 */
    public final void setSoftwareUpdates(boolean enabled, long seconds) {
		// Lion and later are configured through Maccmd, and the plist is not written on this path.
		if (OsConstants.isMacLionOrLater()) {
			setSoftwareUpdatesLionOrLater(enabled, seconds);
			return;
		}
	    Plist plist = PlistUtil.getCurrentPlist(fileHandler, commandHandler, plistFile, null);
	    if (plist != null) {
			Dict plistDict = plist.getDict();
			// Each missing level falls back to a new empty Dict. Only absoluteSchedule is written
			// back, so Timer edits reach the plist only through it.
			Dict absoluteSchedule = plistDict.getDict("AbsoluteSchedule", new Dict());
			Dict softwareUpdate = absoluteSchedule.getDict("com.apple.SoftwareUpdate", new Dict());
			Dict suCheckSchedulerTag = softwareUpdate.getDict("SUCheckSchedulerTag", new Dict());
			Dict Timer = suCheckSchedulerTag.getDict("Timer", new Dict());
			if (enabled) {
				// Setting date in the future will cause a check to occur.
				// Use this if the config actually wants to enable software updates.
				if (seconds <= 0) {
					// Zero or negative intervals become one week only when enabling; the disable
					// branch stores seconds as given.
					seconds = DEFAULT_TIGER_SOFTWARE_UPDATE_INTERVAL;
				}
				Timer.removeKey(KEY_REPEAT_INTERVAL);
				Timer.addReal(KEY_REPEAT_INTERVAL, seconds + "");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				// 24 * 3600 * 1000 is 86,400,000 ms (one day) and fits in an int before it is
				// added to the long time. The next check is therefore set a day from now.
				String dateStr = sdf.format(new Date(System.currentTimeMillis() + (24 * 3600 * 1000)));
				Timer.removeKey(KEY_DATE);
				Timer.addDate(KEY_DATE, dateStr);
			} else {
				// Setting the date far into the future disables the checks.
				Timer.removeKey(KEY_DATE);
				// Both dates lie past year 3000, the cutoff getSoftwareUpdateState uses to report
				// checks as disabled, so any replacement date must stay above it.
				if (osInfo.isMacTigerOrBefore()) {
					Timer.addDate(KEY_DATE, "4001-01-02T00:00:00Z");
				} else {
					Timer.addDate(KEY_DATE, "4001-01-01T00:00:00Z");
				}
				// Also set interval in case user runs system prefs after disabling this
				Timer.removeKey(KEY_REPEAT_INTERVAL);
				Timer.addReal(KEY_REPEAT_INTERVAL, seconds + "");
			}
			// The whole AbsoluteSchedule key is replaced with the XML of the edited subtree.
			defaultsProvider.write(plistFile.getAbsolutePath(), "AbsoluteSchedule", absoluteSchedule.getXml(""));
	    }
    }
    /**
     * Checks whether automatic updating is enabled.
     * @return <code>true</code> if enabled or if the settings cannot be read.
     * Before Lion, returns false if the scheduled date lies after the year 3000.
     */
	public final boolean isSoftwareUpdatesEnabled() {
		SoftwareUpdateState state = getSoftwareUpdateState();
		if (state != null) {
			return state.isEnabled();
		}
		return true;
	}
	/**
	 * Returns the amount of time in seconds between each auto update check.
	 * Returns 0 if the settings cannot be read.
	 * Before Lion, returns a default of 7 days if the interval cannot be parsed.
	 * @return The number of seconds between each check.
	 */
	public final long getSoftwareUpdateInterval() {
		SoftwareUpdateState state = getSoftwareUpdateState();
		if (state != null) {
			return state.getInterval();
		}
		return 0;
	}
	/**
	 * Returns <code>true</code> if there are no pending updates.
	 */
	public boolean isSoftwareUpToDate() {
		refreshCacheIfNecessary();
		// Only a list that loaded counts: a failed or not yet completed load is not up to date.
		return pendingUpdatesCacheState == 1 && pendingUpdatesCache.size() == 0;
	}
	/**
	 * Looks up matching updates in the pending update list, which is loaded with the
	 * command-line {@code softwareupdate -l} command when necessary.
	 * @param name The Apple-specific update ID.
	 * @return The list of matching updates. If not updates are found or there is
	 *         a failure, this method just returns an empty string array.
	 */
	public String[] getPending(String name) {
		log.debug("Will check if '" + name  + "' is a pending update.  (Pending count=" + pendingUpdatesCache.size() + ")");
		refreshCacheIfNecessary();
		
		// Null, empty and "*" all return every pending update, copied under the cache lock.
		if (name == null || name.length() == 0 || "*".equals(name)) {
			log.debug(" - Treating name as wildcard.");
			String[] updateList = null;
			synchronized(pendingUpdatesCache) {
				updateList = new String[pendingUpdatesCache.size()];
				pendingUpdatesCache.toArray(updateList);
			}
			return updateList;
		}
		
		if (pendingUpdatesCache.contains(name)) {
			// Exact match found
			log.debug(" - Pending update found by exact match.");
			return new String[] { name };
		}

		ArrayList<String> matches = new ArrayList<String>();
		
		// Version-less match is supported as well.  Apple uses the name to define 
		//   the version in the version string - ...-10.6.1 for instance.
		if (!name.contains("-")) {
			// No version info in name, so versionless match is possible.  Create
			// a version-less string that ends in '-' for searching.
			String searchForVersionlessListPrefix = name + "-";
			
			// Perform increment search, checking if result starts with defined value
			for (int i = 0; i < pendingUpdatesCache.size(); i++) {
				String entry = pendingUpdatesCache.get(i);
				// A name without a dash matches any entry that starts with it plus a dash. For
				// example, "Foo" matches "Foo-10.6.1" but not "FooBar-1".
				if (entry.startsWith(searchForVersionlessListPrefix)) {
					log.debug(" - Pending update found by versionless match.");
					matches.add(entry);
				}
			}
		}
		// Regex matching runs only when the versionless search found nothing. String.matches must
		// cover the whole entry, so "Foo" alone does not match "Foo-1.0".
		if (matches.size() == 0) {
			// Treat the name as a regular expression.
			for (int i = 0; i < pendingUpdatesCache.size(); i++) {
				String entry = pendingUpdatesCache.get(i);
				try {
					if (entry.matches(name)) {
						log.debug(" - Pending update found by regex match.");
						matches.add(entry);
					}
				} catch (PatternSyntaxException e) {
					log.warn("Regex pattern syntax error occurred with '" + name + "'.", e);
					// Every entry is tested against the same pattern, so after a syntax error no
					// later entry can match.
					break;
				}
			}			 
		}
		if (matches.size() > 0) {
			String[] matchArray = new String[matches.size()];
			matches.toArray(matchArray);
			return matchArray;
		}
		log.debug(" - No pending update found.");
		// No match yields an empty array, never null.
		return new String[] {};
	}
	public final boolean isHotfixInstalled(String name) {
		log.error("IsHotfixInstalled not supported on Mac.");
		return false;
	}
	/**
	 * Always returns zero (0) on Mac.
	 */
	public long getAutoUpdateLastDetect() {
		return 0L;
	}
	/**
	 * Always returns zero (0) on Mac.
	 */
	public long getAutoUpdateLastDownload() {
		return 0L;
	}
	/**
	 * Always returns zero (0) on Mac.
	 */
	public long getAutoUpdateLastInstall() {
		return 0L;
	}
	/**
	 * Opens system preferences, and attempts to select the software update preference 
	 * pane.
	 */
	public final boolean openSystemPrefs() {
		return MacUtil.openSystemPrefs(commandHandler, "SoftwareUpdate");
	}
	/**
	 * Returns the software update state on Lion or later.
	 * @return The state, or null if the plist could not be read.
	 */
	private final SoftwareUpdateState getSoftwareUpdateStateLionOrLater() {
		Plist plist = PlistUtil.getCurrentPlist(fileHandler, commandHandler, plistFile, null);
		if (plist != null) {
			Dict root = plist.getDict();
			// Days convert to seconds, so the default 7 gives 604800. A negative frequency reports
			// checks as off with an interval of -1.
			long days = root.getInteger("ScheduleFrequency", /* DEFAULT */ 7L);
			long seconds = days * 24 * 60 * 60;
			boolean enabled = true;
			if (days < 0) {
				enabled = false;
				seconds = -1;
			}
			return new SoftwareUpdateState(enabled, seconds);
		}
		return null;
	}
	/**
	 * Returns the enabled state and automatic interval of software updates.
	 * Before Lion, the enabled state is derived from the scheduled date and the
	 * interval from the repeat interval field.
	 * @return Null if the plist could not be read, otherwise the state.
	 */
	private final SoftwareUpdateState getSoftwareUpdateState() {
		if (OsConstants.isMacLionOrLater()) {
			return getSoftwareUpdateStateLionOrLater();
		}
	    Plist plist = PlistUtil.getCurrentPlist(fileHandler, commandHandler, plistFile, null);
	    if (plist != null) {
			Dict plistDict = plist.getDict();
			Dict absoluteSchedule = plistDict.getDict("AbsoluteSchedule", new Dict());
			Dict softwareUpdate = absoluteSchedule.getDict("com.apple.SoftwareUpdate", new Dict());
			Dict suCheckSchedulerTag = softwareUpdate.getDict("SUCheckSchedulerTag", new Dict());
			Dict Timer = suCheckSchedulerTag.getDict("Timer", new Dict());
			boolean enabled = true;
			// Dates are in milliseconds. A missing date (-1), like any date up to year 3000,
			// leaves checks reported as enabled.
			long date = Timer.getDate(KEY_DATE, -1L);
			if (date >= 0) {
				Calendar cal = GregorianCalendar.getInstance();
				cal.setTimeInMillis(date);
				int year = cal.get(Calendar.YEAR);
				if (year > 3000) {
					enabled = false;
				}
			}
			long interval = DEFAULT_TIGER_SOFTWARE_UPDATE_INTERVAL;
			try {
				// The value is parsed as a real and truncated to whole seconds. A missing key ("")
				// throws and keeps the one-week default of 604800 seconds.
				interval = (long) Double.parseDouble(Timer.getString(KEY_REPEAT_INTERVAL, ""));
			} catch (Exception e) {
				// Keep the default interval
			}
			return new SoftwareUpdateState(enabled, interval);
	    }
		return null;
	}
	/**
	 * Processes the command-line response and parses the STDOUT into the local cache for pending updates.
	 * This method is intended to be overridable to allow unit testing to bypass the system call to the Mac
	 * {@code softwareupdate} console app.
	 * @param stdout Output from the {@code softwareupdate} console app.
	 * @param stderr Error output from the {@code softwareupdate} console app.
	 * @return The updated cached state
	 */
	protected int refreshPendingUpdates(String[] stdout, String[] stderr) {
		// Pending updates are listed in STDOUT on lines starting with "* ".
		if (stdout != null && stdout.length <= 3 
				&& stderr != null && Util.join(stderr).length() > 0) {
			// "No new software available." arrives on STDERR but is not a failure
			if (Util.join(stderr).startsWith("No new software available.")) {
				log.info("There are no pending system updates.");
				// This success path neither clears nor refills the cache, so the list keeps
				// whatever it held before.
				pendingUpdatesCacheState = 1; // SUCCESS
			} else {
				// The state is set to 0 here, so the next query runs the command again.
				log.error("The attempt to refresh the pending updates list faild.  This is commonly "
						+ "due to a lack of internet connectivity.  \nSTDOUT:\n"
						+ Util.join(stdout) + "\nSTDERR:\n" + Util.join(stderr));
				// Since this was a failed load, mark the data state as bad.
				pendingUpdatesCacheState = 0; // BAD STATE
			}
		} else {
			// Mark data as refreshed successfully and rebuild the cache from STDOUT.
			pendingUpdatesCacheState = 1;
			synchronized (pendingUpdatesCache) {
				// The cache is rebuilt on each successful listing, under the same lock the
				// wildcard copy in getPending takes.
				pendingUpdatesCache.clear();
				for (int i = 0; i < stdout.length; i++ ) {
					String entry = stdout[i].trim();
					if (entry.startsWith("*")) {
						// After trimming, "* Foo-10.6.1" becomes "Foo-10.6.1". substring(2) drops
						// the asterisk and the character after it.
						entry = entry.substring(2);
						pendingUpdatesCache.add(entry);
					}
				}
			}
		}
		return pendingUpdatesCacheState;
	}
	/**
	 * Reloads the pending update list (that storing the pending updates in memory)
	 * if necessary. The cache will be attempted to be reloaded if this is the first
	 * time it is called, or if it previously recorded a state of bad data.
	 */
	private void refreshCacheIfNecessary() {
		// State -1 means never loaded and 0 means the last load failed, and both trigger a load.
		// Once a load succeeds the state stays 1, so the list is not reloaded again for the life
		// of this object.
		if (pendingUpdatesCacheState <= 0) {
			try {
				if (pendingUpdatesCacheState == 0) {
					log.info("The cached pending update list was a failed load.  Will retry...");
				} else {
					log.info("The pending update list has not yet been loaded.  Will load...");
				}
				// If this throws, the state is left as it was, so the next query tries again.
				refreshPendingUpdates();
			} catch (Exception e) {
				log.error("An error occurred while loading the pending updates list.", e);
			}
		}
	}
	/**
	 * Returns the internal cache state tracker for pending updates.
	 * 0=bad/failed, 1=valid, otherwise unknown.
	 * @return 0=bad/failed, 1=valid, otherwise unknown.
	 */
	protected int getCacheStateForPendingUpdates() {
		return pendingUpdatesCacheState;
	}
	/**
	 * Executes 'softwareupdate -l' command to refresh the list of pending updates.
	 */
	protected void refreshPendingUpdates() throws Exception {
		String[] command = { "softwareupdate", "-l" };
		CommandResponse cr = commandHandler.executeCommand(command);
		cr.waitFor();
		// waitFor runs first so the output is complete before it is parsed.
		refreshPendingUpdates(cr.getOutput(), cr.getError());
	}
	/**
	 * Used to contain the state of software update information.
	 */
	private static class SoftwareUpdateState {
		/** <code>true</code> if update checks should run.  */
		private final boolean enabled;
		/** The interval (in seconds) between each update check. */
		private final long interval;
		/**
		 * Constructor
		 * @param enabled
		 * @param interval
		 */
		public SoftwareUpdateState(boolean enabled, long interval) {
			this.enabled = enabled;
			this.interval = interval;
		}
		/**
		 * @return <code>true</code> if enabled.
		 */
		public boolean isEnabled() {
			return enabled;
		}
		/**
		 * @return The interval between update checks.
		 */
		public long getInterval() {
			return interval;
		}
	}
}
