/*
 * Detects, stops and removes uTorrent using per-user registry values read through wzccmd and the
 * processes in ProcessDetails matched by exe name. The name queries wrap isInstalled and
 * isRunning, returning {"UTORRENT"} or an empty array. Uninstall stops every matching process,
 * then runs the quote-trimmed uninstall command with /UNINSTALL and /S and waits for it. After
 * that it tries to delete the folder holding the uninstaller.
 */
package com.telsavan.common.os.windows.p2p;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.os.windows.util.ProcessDetail;
import com.telsavan.common.os.windows.util.ProcessDetails;
import com.telsavan.common.os.windows.util.RegistryKey;
import com.telsavan.common.os.windows.util.Wzccmd;
import com.telsavan.common.util.Util;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class Utorrent implements P2p {
	private static final Logger log = Logger.getLogger(Utorrent.class);
	
	public static final String UTORRENT = "UTORRENT";
	/**
	 * Both values come from the same Uninstall key under the current user hive: one from
	 * InstallLocation, the other from UninstallString.
	 */
	public static final RegistryKey INSTALL_PATH = new RegistryKey("HKEY_CURRENT_USER", 
			"SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\uTorrent",
			"InstallLocation", "REG_SZ"
	);
	public static final RegistryKey UNINSTALL_PATH = 
		new RegistryKey("HKEY_CURRENT_USER", "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\uTorrent", 
				"UninstallString", "REG_SZ");
	public static final String EXE_NAME = "uTorrent.exe";
	
	private final Wzccmd wzccmd;
	private final CommandHandler commandHandler;
	
	public Utorrent(Wzccmd wzccmd, CommandHandler commandHandler) {
		this.wzccmd = wzccmd;
		this.commandHandler = commandHandler;
	}
	
	public String[] getInstalledNames(ProcessDetails details) {
		return this.isInstalled(details) ? new String[] { UTORRENT } : new String[0];
	}
	
	/**
	 * Checks stop at the first hit: an existing install location, then an existing file named by
	 * the quote-trimmed uninstall string, then a process matched by exe name. A running
	 * uTorrent.exe alone therefore returns true.
	 */
	public boolean isInstalled(ProcessDetails details) {
		log.debug("Will check if " + Util.getClassName(this) + " is installed...");
		
		log.debug("Will check install path...");
		String value = this.wzccmd.getRegistryKey(INSTALL_PATH);
		log.debug("Install path is " + value);
		if (value != null && new File(value).exists()) {
			log.info(Util.getClassName(this) + " is installed (1).");
			return true;
		}
		
		log.debug("Will check uninstall path...");
		value = this.wzccmd.getRegistryKey(UNINSTALL_PATH);
		log.debug("Uninstall path is " + value);
		if (value != null) {
			value = Util.trimQuotes(value);
			if (new File(value).exists()) {
				log.info(Util.getClassName(this) + " is installed (2).");
				return true;
			}
		}
		
		log.debug("Will check executable...");
		// Matches on the exe name rather than the original name. isRunning and shutoff use the
		// same lookup, so all three agree on what counts as uTorrent.
		ProcessDetail[] pds = details.getProcessesByExeName(EXE_NAME);
		if (pds.length > 0) {
			log.info(Util.getClassName(this) + " is installed (3).");
			return true;
		}
		
		log.debug(Util.getClassName(this) + " not found to be installed.");
		return false;
	}
	
	public String[] getRunningNames(ProcessDetails details) {
		return this.isRunning(details) ? new String[] { UTORRENT } : new String[0];
	}

	public boolean isRunning(ProcessDetails details) {
		ProcessDetail[] pds = details.getProcessesByExeName(EXE_NAME);
		return pds.length > 0;
	}
	
	public void shutoff(ProcessDetails details) {
		ProcessDetail[] pds = details.getProcessesByExeName(EXE_NAME);
		for (int i = 0; i < pds.length; i++) {
			this.wzccmd.setProcessState(pds[i].getExeName(), false);
		}
	}

	public void uninstall(ProcessDetails details) {
		this.shutoff(details);
		
		String value = this.wzccmd.getRegistryKey(UNINSTALL_PATH);
		if (value != null) {
			// Quotes are trimmed before the command is built, so the executable path is passed as
			// its own argument, followed by /UNINSTALL and /S.
			value = Util.trimQuotes(value);
			String[] args = {value, "/UNINSTALL", "/S"};
			try {
				this.commandHandler.executeCommand(args).waitFor();
				try { Thread.sleep(1000); } catch (Exception ex) {}
			} catch (IOException ex) {
					log.warn("Error while waiting for " + Util.getClassName(this) + "uninstall.", ex);
			}
			
			log.warn("Value is '" + value + "'.");
			// The value was already trimmed above, so this second pass works on the trimmed path.
			value = Util.trimQuotes(value);
			File parent = new File(value).getParentFile();
			log.warn("Will delete folder " + parent.getAbsolutePath());
			// File.delete fails on a non-empty folder. The folder is then registered for delete on
			// exit before its direct children, and deleteOnExit removes entries in reverse order,
			// so the children go first.
			if (!parent.delete()) {
				log.warn("Will attempt to delete on exit.");
				parent.deleteOnExit();
				File[] files = parent.listFiles();
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						if (!files[i].delete()) { files[i].deleteOnExit(); }
					}
				}
			}
		}
	}
}
