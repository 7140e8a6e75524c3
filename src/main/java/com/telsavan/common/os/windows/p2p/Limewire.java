/*
 * Detects, stops and removes LimeWire using registry values read through wzccmd and the process
 * list in ProcessDetails. The name queries wrap isInstalled and isRunning, returning {"LIMEWIRE"}
 * or an empty array. Uninstall stops every matching process first, then runs the registered
 * uninstall command silently and waits for it. Finally it tries to delete the folder holding the
 * uninstaller.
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

public class Limewire implements P2p {
	private static final Logger log = Logger.getLogger(Limewire.class);
	
	public static final String LIMEWIRE = "LIMEWIRE";
	/**
	 * Both the install directory and the uninstall command are read from the local machine hive.
	 */
	public static final RegistryKey INSTALL_PATH = new RegistryKey("HKEY_LOCAL_MACHINE", "SOFTWARE\\LimeWire", "InstallDir", "REG_SZ");
	public static final RegistryKey UNINSTALL_PATH = 
		new RegistryKey("HKEY_LOCAL_MACHINE", "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\LimeWire", "UninstallString", "REG_SZ");
	public static final String EXE_NAME = "LimeWire.exe";
	
	private final Wzccmd wzccmd;
	private final CommandHandler commandHandler;
	
	public Limewire(Wzccmd wzccmd, CommandHandler commandHandler) {
		this.wzccmd = wzccmd;
		this.commandHandler = commandHandler;
	}
	
	public String[] getInstalledNames(ProcessDetails details) {
		return this.isInstalled(details) ? new String[] { LIMEWIRE } : new String[0];
	}
	
	/**
	 * Checks stop at the first hit: an existing install directory, then an existing file named by
	 * the quote-trimmed uninstall string, then any process whose original name is LimeWire.exe. A
	 * running copy alone is enough to return true.
	 */
	public boolean isInstalled(ProcessDetails details) {
		log.debug("Will check if " + Util.getClassName(this) + " is installed...");
		
		log.debug("Will check install path...");
		String value = this.wzccmd.getRegistryKey(INSTALL_PATH);
		if (value != null && new File(value).exists()) {
			log.info(Util.getClassName(this) + " is installed (1).");
			return true;
		}
		
		log.debug("Will check uninstall path...");
		value = this.wzccmd.getRegistryKey(UNINSTALL_PATH);
		if (value != null) {
			value = Util.trimQuotes(value);
			if (new File(value).exists()) {
				log.info(Util.getClassName(this) + " is installed (2).");
				return true;
			}
		}
		
		log.debug("Will check executable...");
		ProcessDetail[] pds = details.getProcessesByOriginalName(EXE_NAME);
		if (pds.length > 0) {
			log.info(Util.getClassName(this) + " is installed (3).");
			return true;
		}
		
		log.debug(Util.getClassName(this) + " not found to be installed.");
		return false;
	}
	
	public String[] getRunningNames(ProcessDetails details) {
		return this.isRunning(details) ? new String[] { LIMEWIRE } : new String[0];
	}

	public boolean isRunning(ProcessDetails details) {
		ProcessDetail[] pds = details.getProcessesByOriginalName(EXE_NAME);
		return pds.length > 0;
	}
	
	public void shutoff(ProcessDetails details) {
		ProcessDetail[] pds = details.getProcessesByOriginalName(EXE_NAME);
		for (int i = 0; i < pds.length; i++) {
			// Each matching process gives one call, so the same exe name repeats when several
			// processes match.
			this.wzccmd.setProcessState(pds[i].getExeName(), false);
		}
	}

	public void uninstall(ProcessDetails details) {
		this.shutoff(details);
		
		String value = this.wzccmd.getRegistryKey(UNINSTALL_PATH);
		if (value != null) {
			// The uninstall string is passed as returned, with /S appended. Only the folder lookup
			// below uses the quote-trimmed form.
			String[] args = new String[] {value, "/S"};
			try {
				this.commandHandler.executeCommand(args).waitFor();
				try { Thread.sleep(1000); } catch (Exception ex) {}
			} catch (IOException ex) {
					log.warn("Error while waiting for " + Util.getClassName(this) + "uninstall.", ex);
			}
			
			log.warn("Value is '" + value + "'.");
			value = Util.trimQuotes(value);
			File parent = new File(value).getParentFile();
			log.warn("Will delete folder " + parent.getAbsolutePath());
			// A non-empty folder makes File.delete fail. The folder is then registered for delete
			// on exit ahead of its direct children, and reverse-order deletion at exit removes the
			// children first.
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
