/*
 * Gathers macOS diagnostic output into one text report on the user's Desktop, and runs shell
 * scripts by way of a temporary file. generateSupportFile appends each command's output to one
 * StringBuffer through the inherited handle method, then adds plist dumps and the application log,
 * and writes the buffer once at the end. runScript writes the script to a temp file, marks it
 * executable, runs it either through the admin path or directly, and deletes the file in every
 * case.
 */
package com.telsavan.common.os.mac.leopard;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.os.mac.common.MacOsProvider;
import com.telsavan.common.os.mac.common.plist.PlistConstants;
import com.telsavan.common.util.FileHandler;
import com.telsavan.common.util.FileUtil;
import com.telsavan.common.util.LogUtil;
import com.telsavan.common.util.Resources;
import com.telsavan.common.util.Util;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Mac provider whose commands and file writes all go through the handlers passed to the
 * superclass.
 */
public class LeopardOsProvider extends MacOsProvider {

	private static final Logger log = Logger.getLogger(LeopardOsProvider.class);
	
	/**
	 * Row of asterisks ending in a newline, used above and below the start and end warnings so
	 * they stand out in the log.
	 */
	private final static String BREAK_LINE = "********************************************************************************" + "\n";
	
	public LeopardOsProvider(FileHandler fileHandler, CommandHandler commandHandler) {
		super(fileHandler, commandHandler);
	}
	
	@Override
	public String generateSupportFile()  {
		log.warn("\n\n"+BREAK_LINE+"Starting to generate support file..."+"\n"+BREAK_LINE+"\n\n\n");
		log.debug("Generating support file.");
		
		// Report path is home/Desktop/<product name> Support.txt, so each run replaces the
		// previous report.
		File supportFile = new File(FileUtil.getUserHome(), "/Desktop/" + Resources.ResourceString.PRODUCT_NAME.getValue() + " Support.txt");
		
		StringBuffer sb = new StringBuffer();
				
		// Each handle call appends its command's output to sb, so the report sections appear in
		// the order of these calls.
		handle(sb, new String[]{"/usr/bin/arch"});
		handle(sb, new String[]{"/usr/BIN/arch"});
		handle(sb, new String[]{"/usr/sbin/system_profiler", "-detailLevel", "mini", "SPHardwareDataType"});
		handle(sb, new String[]{"/usr/sbin/system_profiler", "SPNetworkDataType"});
		handle(sb, new String[]{"/usr/sbin/system_profiler", "SPAirPortDataType"});
		handle(sb, new String[]{"/usr/sbin/system_profiler", "-detailLevel", "mini", "SPSoftwareDataType"});
		handle(sb, new String[]{"/usr/sbin/system_profiler", "-detailLevel", "mini", "SPFirewallDataType"});
		handle(sb, new String[]{"/usr/sbin/system_profiler", "-detailLevel", "mini", "SPNetworkLocationDataType"});
		handle(sb, new String[]{"/bin/ls", "-la", "/System/Library/CoreServices/RemoteManagement/ARDAgent.app/Contents/Support/"});
		handle(sb, new String[]{"/bin/ls", "-la", "/System/Library/PrivateFrameworks/Apple80211.framework/Versions/Current/Resources/"});
		handle(sb, new String[]{"/bin/ls", "-laR", "/System/Library/PrivateFrameworks/Apple80211.framework/"});
		handle(sb, new String[]{"/bin/ls", "-la", "/System/Library/PrivateFrameworks/"});
		handle(sb, new String[]{"/bin/ls", "-la", "/System/Library/Frameworks/"});
		handle(sb, new String[]{"/bin/ls", "-la", FileUtil.getUserHome() + "/Library/Preferences/"});
		handle(sb, new String[]{"/bin/ls", "-la", FileUtil.getUserHome() + "/Library/Preferences/ByHost/"});
		handle(sb, new String[]{"/bin/ls", "-la", "/Library/LaunchAgents/"});
		handle(sb, new String[]{"/bin/ls", "-la", "/Library/LaunchDaemons/"});
		handle(sb, new String[]{"/bin/ls", "-la", "/Library/PrivilegedHelperTools/"});
		handle(sb, new String[]{"/bin/pwd"});
		handle(sb, new String[]{"ifconfig", "-a"});
		handle(sb, new String[]{"ifconfig"});
		handle(sb, new String[]{"ifconfig", "-l"});
		handle(sb, new String[]{"whoami"});
		handle(sb, new String[]{"date"});
		handle(sb, new String[]{"uname"});
		handle(sb, new String[]{"sw_vers"});
		handle(sb, new String[]{"ps", "-A"});

		handle(sb, new String[]{"/System/Library/PrivateFrameworks/Apple80211.framework/Versions/Current/Resources/airport", "-I"});
		handle(sb, new String[]{"/System/Library/PrivateFrameworks/Apple80211.framework/Versions/Current/Resources/airport", "-S"});
		handle(sb, new String[]{"/System/Library/PrivateFrameworks/Apple80211.framework/Versions/Current/Resources/airport", "-s"});

		// A failed plist read puts the stack trace into the report instead of aborting, so the
		// later sections are still collected.
		sb.append("\n\nInternetConnect file\n");
		File prefFile = new File(FileUtil.getUserHome(), "/Library/Preferences/com.apple.internetconnect.plist");		
		sb.append("Path: " + prefFile.getAbsolutePath() + "\n");
		try {
			String output = PlistConstants.readRawPlist(getCommandHandler(), getFileHandler(), prefFile);
			sb.append("\n\n" + output + "\n\n");
		} catch(Exception e) {
			sb.append(Util.getStackTrace(e));
		}
		
		sb.append("\n\nNetworkConnect file\n");
		File dir = new File(FileUtil.getUserHome(), "/Library/Preferences/ByHost");
		sb.append("Path: " + dir.getAbsolutePath() + "\n");
		File[] files = dir.listFiles();
		// listFiles() returns null when the directory is missing or unreadable
		for(int i=0; files != null && i<files.length; i++) {
			sb.append("FILE: " + files[i].getName() + "\n");
			// Every ByHost entry is listed by name, but only files whose name starts with
			// com.apple.networkConnect have their contents dumped.
			if(files[i].getName().startsWith("com.apple.networkConnect")) {
				sb.append("-- FOUND FILE: " + files[i].getAbsolutePath() + "\n");
				try {
					String output = PlistConstants.readRawPlist(getCommandHandler(), getFileHandler(), files[i]);
					sb.append("\n\n" + output + "\n\n");
				} catch(Exception e) {
					sb.append(Util.getStackTrace(e));
				}
				sb.append("\nEND OF FILE: " + files[i].getAbsolutePath() + "\n\n");
			}
		}
		
		sb.append("\n\nLOG FILE:\n");
		// A null LOG_FILE means no log file is in use, and the report says so.
		if(LogUtil.LOG_FILE != null) {
			try {
				String read = FileUtil.read(LogUtil.LOG_FILE);
				sb.append(read);
				sb.append("END OF LOG FILE.\n\n");
			} catch(Exception e) {
				// Only the exception message is kept here, while plist failures record the full
				// stack trace.
				sb.append("Error while reading log file.  Error: " + e.getMessage());
			}
		} else {
			sb.append("No log file.\n");
		}

		// The file is written only after all sections are built; an error is logged but not
		// rethrown.
		try {
			getFileHandler().writeFile(supportFile, sb.toString());
		} catch(Exception e) {
			log.error("Error while writing support file " + supportFile.getAbsolutePath(), e);
		}
		
		log.warn("\n\n"+BREAK_LINE+"Done generating support file."+"\n"+BREAK_LINE+"\n\n\n");
		
		return supportFile.getAbsolutePath();
	}
	
	@Override
	public void runScript(String script, boolean elevate) throws Exception {
		log.debug("Will run script... (elevate=" + elevate + ")");
		// The temp file goes in the default temp directory with an xpc_post_ prefix and a .sh
		// suffix.
		File tmpScript = File.createTempFile("xpc_post_", ".sh");
		try {
			getFileHandler().writeFile(tmpScript, script);
			// waitFor makes the chmod finish before the script runs, so the script is executable
			// when it is launched.
			getCommandHandler().executeCommand(new String[]{"chmod", "+x", tmpScript.getAbsolutePath()}).waitFor();
			if (elevate) {
				getMaccmd().runAdhocScriptAsAdmin(tmpScript);
			} else {
				// Waiting for the script to exit keeps the finally block from deleting the file
				// while it is still running.
				getCommandHandler().executeCommand(new String[]{tmpScript.getAbsolutePath()}).waitFor();
			}
		} finally {
			// If the immediate delete fails, deletion is deferred until the JVM exits.
			if(!tmpScript.delete()) {
				tmpScript.deleteOnExit();
			}
		}
	}

}
