package com.telsavan.common.os.mac.common.provider;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.command.CommandResponse;
import com.telsavan.common.compare.VersionCompare;
import com.telsavan.common.os.mac.common.ioreg.IoRegController;
import com.telsavan.common.util.OsConstants;
import com.telsavan.common.util.Util;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Mac-specific implementation for retrieving system information
 * such as OS type, hostname, and user.
 */
public class MacSystemProvider {
	static final private Logger log = Logger.getLogger(MacSystemProvider.class);
	private static final String UNKNOWN = "[Unknown]";
	private final CommandHandler commandHandler;
	
	/**
	 * Per-instance caches filled on first use; null means not yet queried.
	 */
	private String HOST_NAME = null;
	private String COMPUTER_MODEL = null;

	/**
	 * @param commandHandler The command handler.
	 */
	public MacSystemProvider(CommandHandler commandHandler) {
		this.commandHandler = commandHandler;
	}
	/**
	 * Gets the OS name followed by its friendly name, such as Snow Leopard, Mountain Lion,
	 * Lion, Tiger, Leopard, etc.
	 * 
	 * @return The operating system name.
	 */
	public static final String getOsFriendlyName() {
		return getOsTypeInternal() + " " + OsConstants.getMacFriendlyName(getOsVersion());
	}
	/**
	 * Gets the name of the operating system with its version, such as "Mac OS X 10.6".
	 * 
	 * @return The operating system name.
	 */
	public static final String getOsName() {
		return getOsTypeInternal() + " " + getOsVersion();
	}
	private static final String getOsTypeInternal() {
		return System.getProperty("os.name");
	}
	/**
	 * Gets the type of the operating system.
	 * 
	 * @return The operating system type.
	 */
	public static final String getOsType() {
		return "mac";
	}
	/**
	 * Gets the full version of the operating system, such as "10.6.0".
	 * 
	 * @return The full operating system version.
	 */
	public static final String getOsFullVersion() {
		String fullVersion = System.getProperty("os.version");
		long[] version = VersionCompare.getSplitVersion(fullVersion);
		// Pads to at least three parts by appending ".0", so "10.6" becomes "10.6.0" and "10"
		// becomes "10.0.0".
		while (version.length < 3) {
			fullVersion += ".0";
			// Reevaluate the split version
			version = VersionCompare.getSplitVersion(fullVersion);
		}
		return fullVersion;
	}
	/**
	 * Gets the operating system version, not including the service pack.
	 * 
	 * @return The operating system version.
	 */
	public static final String getOsVersion() {
		String osVersion = "0";
		long[] version = VersionCompare.getSplitVersion(getOsFullVersion());
		if (version != null && version.length != 0) {
			// Keeps only major and minor, so "10.6.8" gives "10.6". With no parts the result stays
			// "0".
			osVersion = version[0] + ".";
			if (version.length > 1) {
				osVersion += version[1];
			} else {
				osVersion += "0";
			}
		}
		return osVersion;
	}
	/**
	 * Get the installed service pack (or 0 if none installed).
	 * 
	 * @return The service pack.
	 */
	public static final long getOsServicePack() {
		long osServicePack = 0;
		long[] version = VersionCompare.getSplitVersion(getOsFullVersion());
		if (version != null && version.length != 0) {
			if (version.length > 2) {
				// The third part is taken as the service pack, so "10.6.8" gives 8.
				osServicePack = version[2];
			}
		}
		return osServicePack;
	}
	/**
	 * @return The current logged-in user's user name.
	 */
	public static final String getCurrentUser() {
		return System.getProperty("user.name");
	}
	public String getComputerManufacturer() {
		return "Apple";
	}
	public String getComputerModel() {
		if (COMPUTER_MODEL == null) {
			try {
				// The first result is kept for this object. A failure caches "Apple" and is not
				// retried.
				COMPUTER_MODEL = IoRegController.getComputerModel(commandHandler);
			} catch (Exception e) {
				// Fall back to the manufacturer name
				COMPUTER_MODEL = "Apple";
			}
		}
		return COMPUTER_MODEL;
	}
	public String getComputerName() {
		if (HOST_NAME == null) {
			try {
				String[] command = { "hostname", "-s" };
				CommandResponse cr = commandHandler.executeCommand(command);
				cr.waitFor();
				HOST_NAME = Util.join(cr.getOutput());
			} catch (IOException e) {
				log.error("Error occurred while querying computer name.", e);
				// A failed query is not cached, so the next call runs hostname again.
				return UNKNOWN;
			}
		}
		return HOST_NAME;
	}
}
