/*
 * Builds a diagnostic support report for a Mac and saves it as a text file on the user's Desktop,
 * returning that file's path. The report runs a fixed sequence of system commands, exports 802.1X
 * profiles, dumps network preference plists and appends the application log. Every step appends to
 * one shared StringBuffer, so the order of calls in generateSupportFile is the order of sections
 * in the report. A failing step records a stack trace or an error note and the run carries on. The
 * class also runs ad hoc shell scripts through a temporary file, optionally with admin rights.
 */
package com.telsavan.common.os.mac.snowleopard;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.command.CommandResponse;
import com.telsavan.common.os.mac.common.MacOsProvider;
import com.telsavan.common.os.mac.common.plist.PlistConstants;
import com.telsavan.common.util.FileHandler;
import com.telsavan.common.util.FileUtil;
import com.telsavan.common.util.LogUtil;
import com.telsavan.common.util.Resources;
import com.telsavan.common.util.Util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.log4j.Logger;

public class SnowLeopardOsProvider extends MacOsProvider
{
	private static final Logger log = Logger.getLogger(SnowLeopardOsProvider.class);
	
    /**
     * Eighty asterisks plus a newline, used to frame the start and end messages of report
     * generation so they stand out in the log.
     */
    private static final String BREAK_LINE = "********************************************************************************\n";

	public SnowLeopardOsProvider(FileHandler fileHandler, CommandHandler commandHandler)
	{
		super(fileHandler, commandHandler);
	}

	/**
	 * Collects everything in memory and writes the file once at the end, so a partially built
	 * report is never on disk while commands are still running.
	 */
	public String generateSupportFile()
	{
		log.warn("\n\n" + BREAK_LINE + "Starting to generate support file...\n" + BREAK_LINE + "\n\n");
		
		log.debug("Generating support file.");
		
		// The target is "<home>/Desktop/<product name> Support.txt"; for a product named "Foo"
		// that gives "~/Desktop/Foo Support.txt".
		File supportFile = new File(FileUtil.getUserHome(), "/Desktop/" + Resources.ResourceString.PRODUCT_NAME.getValue() + " Support.txt");
		StringBuffer buff = new StringBuffer();
		// Each command is passed as an executable path followed by separate argument strings, not
		// as one shell line.
		handle(buff, new String[] { "/usr/bin/arch" });
		// The note goes into the report ahead of the next command, so a failure shown for it reads
		// as expected.
		buff.append("NOTE:  The next test may fail.  That's okay.\n");
		handle(buff, new String[] { "/usr/BIN/arch" });
		handle(buff, new String[] { "/usr/sbin/networksetup", "-version" });
		handle(buff, new String[] { "/usr/sbin/networksetup", "-listnetworkserviceorder" });
		handle(buff, new String[] { "/usr/sbin/networksetup", "-listallnetworkservices" });
		handle(buff, new String[] { "/usr/sbin/networksetup", "-listallhardwareports" });
		handle(buff, new String[] { "/usr/sbin/networksetup", "-getcomputername" });
		handle(buff, new String[] { "/usr/sbin/networksetup", "-getinfo", "AirPort" });
		
		// TODO: get the specific airport device.
		handle(buff, new String[] { "/usr/sbin/networksetup", "-getairportnetwork", "en1" });
		// TODO: get the specific airport device.
		handle(buff, new String[] { "/usr/sbin/networksetup", "-getairportpower", "en1" });
		// TODO: get the specific airport device.
		handle(buff, new String[] { "/usr/sbin/networksetup", "-listpreferredwirelessnetworks", "en1" });
		handle(buff, new String[] { "/usr/sbin/networksetup", "-listBonds" });
		handle(buff, new String[] { "/usr/sbin/networksetup", "-listVLANs" });

		handle(buff, new String[] { "/usr/sbin/networksetup", "-getcurrentlocation" });
		handle(buff, new String[] { "/usr/sbin/networksetup", "-listlocations" });
		handle(buff, new String[] { "/usr/sbin/networksetup", "-listalluserprofiles" });
		handle(buff, new String[] { "/usr/sbin/networksetup", "-listloginprofiles", "AirPort" });

		handle(buff, new String[] { "/usr/sbin/networksetup", "-getwebproxy", "Ethernet" });
		handle(buff, new String[] { "/usr/sbin/networksetup", "-getwebproxy", "Airport" });
		
		// The user export (isUser true) omits the "AirPort" service argument; the system and login
		// exports pass it.
		readProfiles(buff, "-export8021xUserProfiles", true);
		readProfiles(buff, "-export8021xSystemProfile", false);
		readProfiles(buff, "-export8021xLoginProfiles", false);
		
		handle(buff, new String[] { "/usr/sbin/system_profiler", "-detailLevel", "mini", "SPHardwareDataType" });
		handle(buff, new String[] { "/usr/sbin/system_profiler", "SPNetworkDataType" });
		handle(buff, new String[] { "/usr/sbin/system_profiler", "SPAirPortDataType" });

		handle(buff, new String[] { "/usr/sbin/system_profiler", "-detailLevel", "mini", "SPSoftwareDataType" });
		handle(buff, new String[] { "/usr/sbin/system_profiler", "-detailLevel", "mini", "SPFirewallDataType" });
		handle(buff, new String[] { "/usr/sbin/system_profiler", "-detailLevel", "mini", "SPNetworkLocationDataType" });

		handle(buff, new String[] { "/bin/ls", "-la", "/System/Library/CoreServices/RemoteManagement/ARDAgent.app/Contents/Support/" });
		handle(buff, new String[] { "/bin/ls", "-la", "/System/Library/PrivateFrameworks/Apple80211.framework/Versions/Current/Resources/" });
		handle(buff, new String[] { "/bin/ls", "-laR", "/System/Library/PrivateFrameworks/Apple80211.framework/" });
		handle(buff, new String[] { "/bin/ls", "-la", "/System/Library/PrivateFrameworks/" });
		handle(buff, new String[] { "/bin/ls", "-la", "/System/Library/Frameworks/" });
		handle(buff, new String[] { "/bin/ls", "-la", FileUtil.getUserHome() + "/Library/Preferences/" });
		handle(buff, new String[] { "/bin/ls", "-la", FileUtil.getUserHome() + "/Library/Preferences/ByHost/" });
		handle(buff, new String[] { "/bin/ls", "-la", "/Library/LaunchAgents/" });
		handle(buff, new String[] { "/sbin/md5", "/Library/LaunchAgents/*" });
		handle(buff, new String[] { "/bin/ls", "-la", "/Library/LaunchDaemons/" });
		handle(buff, new String[] { "/sbin/md5", "/Library/LaunchDaemons/*" });
		handle(buff, new String[] { "/bin/ls", "-la", "/Library/PrivilegedHelperTools/" });
		handle(buff, new String[] { "/sbin/md5", "/Library/PrivilegedHelperTools/*" });
		
		handle(buff, new String[] { "/bin/pwd" });
		handle(buff, new String[] { "ifconfig", "-a" });
		handle(buff, new String[] { "ifconfig" });
		handle(buff, new String[] { "ifconfig", "-l" });
		handle(buff, new String[] { "whoami" });
		handle(buff, new String[] { "date" });
		handle(buff, new String[] { "uname" });
		handle(buff, new String[] { "sw_vers" });
		handle(buff, new String[] { "ps", "-A" });
		
		handle(buff, new String[] { "/System/Library/PrivateFrameworks/Apple80211.framework/Versions/Current/Resources/airport", "-I" });
		handle(buff, new String[] { "/System/Library/PrivateFrameworks/Apple80211.framework/Versions/Current/Resources/airport", "-S" });
		handle(buff, new String[] { "/System/Library/PrivateFrameworks/Apple80211.framework/Versions/Current/Resources/airport", "-s" });
		
		buff.append("\n\nInternetConnect file\n");
		// A read failure is written into the report as a stack trace, so the sections after this
		// one still run.
		File netConnectFile = new File(FileUtil.getUserHome(), "/Library/Preferences/com.apple.internetconnect.plist");
		buff.append("Path: " + netConnectFile.getAbsolutePath() + "\n");
		try
		{
			// now read the com.apple.internetconnect.plist file.
			String contents = PlistConstants.readRawPlist(getCommandHandler(), getFileHandler(), netConnectFile);
			buff.append("\n\n" + contents + "\n\n");
		} catch (Exception e)
		{
			buff.append(Util.getStackTrace(e));
		}

		buff.append("\n\nNetworkConnect file\n");
		File byHostFileDir = new File(FileUtil.getUserHome(), "/Library/Preferences/ByHost");
		buff.append("Path: " + byHostFileDir.getAbsolutePath() + "\n");
		// listFiles returns null when the directory is missing or unreadable; the loop condition
		// treats that as no files.
		File[] files = byHostFileDir.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
		{
			buff.append("FILE: " + files[i].getName() + "\n");
			// Every file name in ByHost is listed, but only files whose name begins with
			// com.apple.networkConnect have their contents dumped.
			if (files[i].getName().startsWith("com.apple.networkConnect"))
			{
				buff.append("-- FOUND FILE: " + files[i].getAbsolutePath() + "\n");
				try
				{
					String contents = PlistConstants.readRawPlist(getCommandHandler(), getFileHandler(), files[i]);
					buff.append("\n\n" + contents + "\n\n");
				} catch (Exception e)
				{
					buff.append(Util.getStackTrace(e));
				}
				buff.append("\nEND OF FILE: " + files[i].getAbsolutePath() + "\n\n");
			}
		}

		buff.append("\n\nLOG FILE:\n");
		// Without a configured log file the report says so; a read error records only the
		// exception message, not a stack trace.
		if (LogUtil.LOG_FILE != null)
			try
			{
				buff.append(FileUtil.read(LogUtil.LOG_FILE));
				buff.append("\n\nEND OF LOG FILE.\n\n");
			} catch (Exception e)
			{
				buff.append("Error while reading log file.  Error: " + e.getMessage());
			}
		else
			buff.append("No log file.\n");

		try
		{
			getFileHandler().writeFile(supportFile, buff.toString());
		} catch (Exception e)
		{
		}

		log.warn("\n\n" + BREAK_LINE + "Done generating support file.\n" + BREAK_LINE + "\n\n");
		
		return supportFile.getAbsolutePath();
	}

	/**
	 * Run the script with the specified content, elevating privileges as 
	 * necessary. 
	 */
	public void runScript(String scriptContent, boolean elevateAsAdmin) throws Exception
	{
		log.debug("Will run script... (elevate=" + elevateAsAdmin + ")");
		// create the temporary file.
		File scriptFile = File.createTempFile("xpc_post_", ".sh");
		try
		{
			getFileHandler().writeFile(scriptFile, scriptContent);

			// make sure the file is executable
			CommandResponse proc = getCommandHandler().executeCommand(new String[] { "chmod", "+x", scriptFile.getAbsolutePath() });

			// Waiting for chmod to finish ensures the execute bit is set before the script is
			// launched.
			proc.waitFor();

			// run the script, with admin privileges if requested.
			if (elevateAsAdmin)
				getMaccmd().runAdhocScriptAsAdmin(scriptFile);
			else
				getCommandHandler().executeCommand(new String[] { scriptFile.getAbsolutePath() }).waitFor();
		}
		finally
		{
			// now delete the temporary script file.
			if (!scriptFile.delete())
				scriptFile.deleteOnExit();
		}
	}
	
	/**
	 * Exports one kind of 802.1X profile through networksetup into a fresh temporary file and
	 * appends its contents under a heading that names the export option. The file and its
	 * directory are then removed. With isUser true the arguments are file path and "no"; otherwise
	 * "AirPort" comes before the path.
	 */
	private void readProfiles(StringBuffer buffer, String method, boolean isUser)
	{
		try
		{
			// Each export goes into its own private temp directory. Deleting the file after each read
			// means a failed export finds no file and logs an error, instead of repeating the
			// previous export's content.
			File dir = Files.createTempDirectory("exported_profiles").toFile();
			File testFile = new File(dir, "exported_profiles.xml");
			if (isUser)
				handle(buffer, new String[] { "/usr/sbin/networksetup", method, testFile.getAbsolutePath(), "no" });
			else
				handle(buffer, new String[] { "/usr/sbin/networksetup", method, "AirPort", testFile.getAbsolutePath(), "no" });
			try
			{
				// An IOException here, for instance when the export wrote no file, produces a
				// fixed error line that does not name the option.
				String contents = FileUtil.read(testFile);

				buffer.append("EXPORTED PROFILES (" + method + "):\n" + contents + "\n");
			}
			catch (IOException e)
			{
				buffer.append("ERROR WHILE EXPORTING PROFILES.");
			}
			// The file is deleted before its directory because File.delete does not remove a
			// non-empty directory.
			testFile.delete();
			dir.delete();
		} catch (Exception e)
		{
		}
	}

}
