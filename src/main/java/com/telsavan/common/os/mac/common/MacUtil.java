package com.telsavan.common.os.mac.common;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.command.CommandResponse;
import com.telsavan.common.compare.VersionCompare;
import com.telsavan.common.os.mac.common.ioreg.IoRegClass;
import com.telsavan.common.os.mac.common.ioreg.IoRegController;
import com.telsavan.common.util.FileHandler;
import com.telsavan.common.util.FileUtil;
import com.telsavan.common.util.Util;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Static helpers for macOS that run system commands through a CommandHandler, parse their text
 * output and build preference file paths.
 */
public class MacUtil {
	
	private static final Logger log = Logger.getLogger(MacUtil.class);

	public static final String USER_PREFERENCES_DIRECTORY = "/Library/Preferences";
	public static final String USER_PREFERENCES_BYHOST_DIRECTORY = "/Library/Preferences/ByHost";

	public static final String SYSTEM_PREFERENCES_DIRECTORY = "/Library/Preferences";
	public static final String BYHOST_DIRECTORY = "/Library/Preferences/ByHost";

	public static final String IO_PLATFORM_UUID = "IOPlatformUUID";
	
	private static String SYSTEM_ID = null;
	
	public static final String REGEX_PATTERN_UUID = "^(\\{{0,1}([0-9a-fA-F]){8}-([0-9a-fA-F]){4}-([0-9a-fA-F]){4}-([0-9a-fA-F]){4}-([0-9a-fA-F]){12}\\}{0,1})$";
	
	/**
	 * Returns the text after the first occurrence of start, up to the next end after it. If end is
	 * null, empty or not found, the rest of output is returned; if start is absent, "" is
	 * returned. Example: ("a=1;b=2", "b=", ";") gives "2". output and start must not be null.
	 */
	public static final String parseSetting(String output, String start, String end) {
		int startIndex = output.indexOf(start);
		if(startIndex >= 0) {
			startIndex = startIndex + start.length();
			
			int endIndex = -1; 
			if(end != null && end.length() > 0) {
				// The search begins after start, so an end that appears earlier in output is
				// ignored.
				endIndex = output.indexOf(end, startIndex);
			}
			
			if(endIndex < 0) {
				endIndex = output.length();
			}
			
			return output.substring(startIndex, endIndex);
		}
		
		return "";
	}

	public static final void runApplescript(CommandHandler commandHandler, FileHandler fileHandler, String script) throws IOException {
		File scriptFile = File.createTempFile("xpc_", ".applescript");
		try {
			fileHandler.writeFile(scriptFile, script);
			
			// waitFor lets osascript finish reading the script before the file is deleted.
			commandHandler.executeCommand(new String[] { "osascript", scriptFile.getAbsolutePath() }).waitFor();
		} finally {
			// If the delete fails, the file is removed when the JVM exits.
			if(!scriptFile.delete()) {
				scriptFile.deleteOnExit();
			}
		}
	}
	
	/**
	 * Open the software update widget.
	 */
	public static final void openSoftwareUpdateGui(CommandHandler commandHandler) {
		String[] args = new String[] { "open", "/System/Library/CoreServices/Software Update.app" };
		try {
			commandHandler.executeCommand(args).waitFor();
		} catch(IOException e) {
			log.warn("An error occurred while opening software updates.", e);
		}
	}
	
	/**
	 * Get the current system software version.
	 * @return The system software version.
	 */
	public static final String getSystemSoftwareVersion() {
		return System.getProperty("os.version");
	}
	
	/**
	 * Get the patch level of the system software.  That is <b>x</b> for the software version <b>10.4.x</b>
	 * @return The system software patch level.
	 */
	public static final long getSystemSoftwarePatchLevel() {
		return getSystemSoftwarePatchLevel(getSystemSoftwareVersion());
	}
	
	/**
	 * Get the patch level of the system software.  That is <b>x</b> for the software version <b>10.4.x</b>
	 * @param version The software version.
	 * @return The system software patch level.
	 */
	public static final long getSystemSoftwarePatchLevel(String version) {
		// Returns the third version component, e.g. 11 for 10.4.11. If there are fewer than three
		// parts, or the split gives null, it returns 0.
		long[] versions = VersionCompare.getSplitVersion(version);
		if(versions != null && versions.length > 2) {
			return versions[2];
		}
		
		return 0;
	}
	
	
	/**
	 * Kill all instances of an application.
	 * @param processName The name of the application that should be killed.
	 */
	public static final void killAllInstances(CommandHandler commandHandler, String processName) {
		String[] killSafari = new String[] { "killall", processName };
		try {
			commandHandler.executeCommand(killSafari).waitFor();
		} catch(IOException e) {
			log.warn("An error occurred while kill application '" + processName + "'.", e);
		}
	}
	
	/**
	 * Get a list of the current running process.
	 * @return A list of the current running process.
	 * @throws IOException
	 */
	public static final String[] getProcesses(CommandHandler commandHandler) throws IOException {
		// command= gives an empty header, so ps prints only the full command line of every
		// process.
		CommandResponse cr = commandHandler.executeCommand(new String[] { "ps", "-A", "-o", "command=" });
		cr.waitFor();
		return cr.getOutput();
	}
	
	/**
	 * Get's the OS's system ID.
	 * @return
	 * @throws Exception
	 */
	public static final String getSystemId(CommandHandler commandHandler) throws Exception {
		// Cached only after a non-empty id is found. A failed lookup throws before this is set, so
		// the next call queries ioreg again. This cache is separate from the one in
		// IoRegController.
		if(SYSTEM_ID != null) {
			return SYSTEM_ID;
		}
		
		String spId = null;
		
		CommandResponse cr = commandHandler.executeCommand(new String[] { "ioreg", "-rd1", "-c", "IOPlatformExpertDevice" });
		cr.waitFor();
		
		String error = Util.join(cr.getError());
		String output = Util.join(cr.getOutput());
		
		// Any text on stderr counts as failure even when stdout has data, so spId stays null and
		// the exception below is thrown.
		if(error != null && error.length() > 0) {
			log.error("The following error was returned while querying system Id: " + error);
		} else if(output != null && output.length() > 0) {
			IoRegClass ioRegClass = new IoRegClass(output);
			spId = ioRegClass.getValue(IO_PLATFORM_UUID);
		}
		
		if(spId == null || spId.length() == 0) {
			throw new Exception("System id returned invalid value '" + spId + "' with output:\n" + output + "\nAnd error:\n" + error + ".");
		} else {
			log.info("The System ID is '" + spId + "'.");
		}
		
		SYSTEM_ID = spId;
		
		return spId;
	}
	
	/**
	 * Formats a raw system id for use in the ByHost pref file.
	 * @param rawSpId
	 * @return
	 */
	public static final String formatSystemIdForByHost(String rawSpId) {
		// Ids built from a MAC address start with this 24 character prefix, the same as
		// IoRegController.UUID_MAC_ADDRESS_MASK. For example 00000000-0000-1000-8000-001122AABBCC
		// becomes 001122aabbcc, while any other id is only upper-cased. A null id gives "" instead
		// of throwing.
		String prefix = "00000000-0000-1000-8000-";
		
		if(rawSpId == null) {
			log.error("The System ID is null.");
			return "";
		}
		
		if(rawSpId.startsWith(prefix)) {
			if(rawSpId.length() >= 24) {
				log.info("The System ID is based on the mac address.");
				return rawSpId.substring(24, rawSpId.length()).toLowerCase();
			} else {
				log.error("The System ID '" + rawSpId + "' is not a valid format.");
				return "";
			}
		} else {
			log.info("The System ID is based on a GUID.");
			return rawSpId.toUpperCase();
		}
	}
	
	/**
	 * Matches 8-4-4-4-12 hex groups. Each brace is optional on its own, so one brace without the
	 * other also matches. null gives false.
	 */
	public static final boolean isUUID(String uuid) {
		return (uuid != null && uuid.matches(REGEX_PATTERN_UUID));
	}
	
	/**
	 * Returns without waiting for open, so true only means the command started.
	 */
	public static final boolean openSystemPrefsDateAndTime(CommandHandler commandHandler) {
		try {
			commandHandler.executeCommand(new String[] { 
					"/usr/bin/open", "/System/Library/PreferencePanes/DateAndTime.prefPane" 
					});
			
			return true;
		} catch(IOException e) {
			log.error("Exception while opening system preferences to Date & Time.", e);
		}
		
		return false;
	}
	
	/**
	 * Retrieves a user preference file.  This method does not guarantee the file exists or that
	 * the path is correct.
	 * @param fileName
	 * @return
	 */
	public static final File getFileFromUserPreferences(String fileName) {
		// ".plist" is appended, so com.apple.dock becomes
		// /Library/Preferences/com.apple.dock.plist before it is passed to getUserFile.
		return FileUtil.getUserFile(USER_PREFERENCES_DIRECTORY + "/" + fileName + ".plist");
	}
	
	public static final File getFileFromSystemPreferences(String fileName) {
		return FileUtil.getUserFile(SYSTEM_PREFERENCES_DIRECTORY + "/" + fileName + ".plist");
	}
	
	/**
	 * Retrieves a user preference file.  This method does not guarantee the file exists or that
	 * the path is correct.
	 * @param fileName
	 * @return
	 */
	public static final File getFileFromUserPreferencesByHost(CommandHandler commandHandler, String fileName) {
		// The id comes from IoRegController, not from getSystemId in this class. Any exception
		// falls through to the directory scan. A null id becomes an empty segment, as in
		// name..plist, and does not fall through.
		try {
			String spId = formatSystemIdForByHost(IoRegController.getSystemId(commandHandler));
			return FileUtil.getUserFile(USER_PREFERENCES_BYHOST_DIRECTORY + "/" + fileName + "." + spId + ".plist");
		} catch(Exception e) {
			// Fall back to searching the ByHost directory.
		}
		
		// The scan uses the absolute ByHost path and returns the first name match in listFiles
		// order. That order is not specified, so with several hosts' files any one of them may be
		// returned; null is returned when nothing matches.
		File userPrefsByHosts = new File(USER_PREFERENCES_BYHOST_DIRECTORY);
		if(userPrefsByHosts.exists() && userPrefsByHosts.isDirectory()) {
			File[] files = userPrefsByHosts.listFiles();
			for(int i = 0; files != null && i < files.length; i++) {
				// Matching on fileName plus a dot keeps com.foo from matching com.foobar.x.plist.
				if(files[i].getName().startsWith(fileName + ".") && files[i].getName().endsWith(".plist")) {
					return files[i];
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Opens a system preference to the corresponding pane.
	 * @param pref
	 * @return
	 */
	public static final boolean openSystemPrefs(CommandHandler commandHandler, String pref) {
		try {
			commandHandler.executeCommand(new String[] { 
					"/usr/bin/open", "/System/Library/PreferencePanes/" + pref + ".prefPane" 
					});
			
			return true;
		} catch(IOException e) {
			log.error("Exception while opening Software Update system preferences.", e);
		}
		
		return false;
	}
	
	public static final boolean isPharosPackageInstalled(String name) {
		File packageFile = new File("/Library/Application Support/Pharos/Packages/", name);
		
		log.debug("Will check if Pharos package '" + name + "' exists by checking for file '" + packageFile.getAbsolutePath() + "'.");
		boolean exists = packageFile.exists();
		log.debug("  - " + (exists ? "Pharos package exists." : "Pharos package does not exist."));
		
		return exists;
	}
	
}
