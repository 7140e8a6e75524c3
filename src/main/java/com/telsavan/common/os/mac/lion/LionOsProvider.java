/*
 * Mac OS provider that builds a plain-text support report and runs shell scripts.
 * generateSupportFile appends, in a fixed order, the output of many system and network commands
 * (through the inherited handle method), exported 802.1X profiles, raw preference plists and the
 * application log into one StringBuffer. It then writes that buffer to the user's Desktop and
 * returns the path. runScript writes a temporary script, marks it executable, runs it directly or
 * through Maccmd as admin, and removes it afterwards. Both use the FileHandler and CommandHandler
 * given to the superclass.
 */
package com.telsavan.common.os.mac.lion;

import com.telsavan.common.command.CommandHandler;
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

public class LionOsProvider extends MacOsProvider {

	private static final Logger 		log = Logger.getLogger( LionOsProvider.class );

	/**
	 * Banner that frames the start and end log messages of report generation.
	 */
	private static final String			BREAK_LINE = "********************************************************************************\n";

	public LionOsProvider( FileHandler fh, CommandHandler cmd ) {

		super( fh, cmd );

	}

	@Override
	public String generateSupportFile() {

		log.warn( "\n\n" + BREAK_LINE + "Starting to generate support file...\n" + BREAK_LINE + "\n\n" );

		log.debug( "Generating support file." );

		// Create support file in user's desktop
		File supportFile = new File( FileUtil.getUserHome(), "/Desktop/" + Resources.ResourceString.PRODUCT_NAME.getValue() + " Support.txt" );

		// Create fileContent string
		StringBuffer fileContent = new StringBuffer();

		// Run command and output contents
		handle( fileContent, new String[]{ "/usr/bin/arch" } );

		fileContent.append( "NOTE:  The next test may fail.  That's okay.\n" );
		handle( fileContent, new String[]{ "/usr/BIN/arch" } );

		handle( fileContent, new String[]{ "/usr/sbin/networksetup", "-version" } );
		handle( fileContent, new String[]{ "/usr/sbin/networksetup", "-listnetworkserviceorder" } );
		handle( fileContent, new String[]{ "/usr/sbin/networksetup", "-listallnetworkservices" } );
		handle( fileContent, new String[]{ "/usr/sbin/networksetup", "-listallhardwareports" } );
		handle( fileContent, new String[]{ "/usr/sbin/networksetup", "-getcomputername" } );
		handle( fileContent, new String[]{ "/usr/sbin/networksetup", "-getinfo", "Wi-Fi" } );
		handle( fileContent, new String[]{ "/usr/sbin/networksetup", "-getairportnetwork", "en1" } );
		handle( fileContent, new String[]{ "/usr/sbin/networksetup", "-getairportpower", "en1" } );
		handle( fileContent, new String[]{ "/usr/sbin/networksetup", "-listpreferredwirelessnetworks", "en1" } );
		handle( fileContent, new String[]{ "/usr/sbin/networksetup", "-listBonds" } );
		handle( fileContent, new String[]{ "/usr/sbin/networksetup", "-listVLANs" } );
		handle( fileContent, new String[]{ "/usr/sbin/networksetup", "-getcurrentlocation" } );
		handle( fileContent, new String[]{ "/usr/sbin/networksetup", "-listlocations" } );
		handle( fileContent, new String[]{ "/usr/sbin/networksetup", "-getwebproxy", "Ethernet" } );
		handle( fileContent, new String[]{ "/usr/sbin/networksetup", "-getwebproxy", "Wi-Fi" } );

		// The user export takes only the output path; the system and login exports also name the
		// AirPort service, as arranged in readProfiles.
		readProfiles( fileContent, "-export8021xUserProfiles", true );
		readProfiles( fileContent, "-export8021xSystemProfile", false );
		readProfiles( fileContent, "-export8021xLoginProfiles", false );

		// Print system profiler output
		handle( fileContent, new String[]{ "/usr/sbin/system_profiler", "-detailLevel", "mini", "SPHardwareDataType" } );
		handle( fileContent, new String[]{ "/usr/sbin/system_profiler", "SPNetworkDataType" } );
		handle( fileContent, new String[]{ "/usr/sbin/system_profiler", "SPAirPortDataType" } );
		handle( fileContent, new String[]{ "/usr/sbin/system_profiler", "-detailLevel", "mini", "SPSoftwareDataType" } );
		handle( fileContent, new String[]{ "/usr/sbin/system_profiler", "-detailLevel", "mini", "SPFirewallDataType" } );
		handle( fileContent, new String[]{ "/usr/sbin/system_profiler", "-detailLevel", "mini", "SPNetworkLocationDataType" } );

		// Look for Apple 
		handle( fileContent, new String[]{ "/bin/ls", "-la", "/System/Library/CoreServices/RemoteManagement/ARDAgent.app/Contents/Support/" } );
		handle( fileContent, new String[]{ "/bin/ls", "-la", "/System/Library/PrivateFrameworks/Apple80211.framework/Versions/Current/Resources/" } );
		handle( fileContent, new String[]{ "/bin/ls", "-laR", "/System/Library/PrivateFrameworks/Apple80211.framework/" } );
		handle( fileContent, new String[]{ "/bin/ls", "-la", "/System/Library/PrivateFrameworks/" } );
		handle( fileContent, new String[]{ "/bin/ls", "-la", "/System/Library/Frameworks/" } );

		// Look for Apple 
		handle( fileContent, new String[]{ "/bin/ls", "-la", FileUtil.getUserHome() + "/Library/Preferences/" } );
		handle( fileContent, new String[]{ "/bin/ls", "-la", FileUtil.getUserHome() + "/Library/Preferences/ByHost/" } );
		handle( fileContent, new String[]{ "/bin/ls", "-la", "/Library/LaunchAgents/" } );
		handle( fileContent, new String[]{ "/sbin/md5", "/Library/LaunchAgents/*" } );
		handle( fileContent, new String[]{ "/bin/ls", "-la", "/Library/LaunchDaemons/" } );
		handle( fileContent, new String[]{ "/sbin/md5", "/Library/LaunchDaemons/*" } );
		handle( fileContent, new String[]{ "/bin/ls", "-la", "/Library/PrivilegedHelperTools/" } );
		handle( fileContent, new String[]{ "/sbin/md5", "/Library/PrivilegedHelperTools/*" } );

		// Cloudpath information
		handle( fileContent, new String[]{ "/bin/pwd" } );

		// Network information
		handle( fileContent, new String[]{ "ifconfig", "-a" } );
		handle( fileContent, new String[]{ "ifconfig" } );
		handle( fileContent, new String[]{ "ifconfig", "-l" } );

		// User information
		handle( fileContent, new String[]{ "whoami" } );
		handle( fileContent, new String[]{ "date" } );

		// System version
		handle( fileContent, new String[]{ "uname" } );
		handle( fileContent, new String[]{ "sw_vers" } );
		handle( fileContent, new String[]{ "ps", "-A" } );
		handle( fileContent, new String[]{ "/System/Library/PrivateFrameworks/Apple80211.framework/Versions/Current/Resources/airport", "-I" } );
		handle( fileContent, new String[]{ "/System/Library/PrivateFrameworks/Apple80211.framework/Versions/Current/Resources/airport", "-S" } );
		handle( fileContent, new String[]{ "/System/Library/PrivateFrameworks/Apple80211.framework/Versions/Current/Resources/airport", "-s" } );

		// Main internet connect file
		{
			// A read failure appends the stack trace in place of the contents, so later sections
			// still run.
			fileContent.append( "\n\nInternetConnect file\n" );
			File file = new File( FileUtil.getUserHome(), "/Library/Preferences/com.apple.internetconnect.plist" );
			fileContent.append( "Path: " + file.getAbsolutePath() + "\n" );
			try {
				String contents = PlistConstants.readRawPlist( getCommandHandler(), getFileHandler(), file );
				fileContent.append( "\n\n" + contents + "\n\n" );
			} catch ( Exception e ) {
				fileContent.append( Util.getStackTrace( e ) );
			}
		}

		// Network connect files
		{
			fileContent.append( "\n\nNetworkConnect file\n" );
			File dir = new File( FileUtil.getUserHome(), "/Library/Preferences/ByHost" );
			fileContent.append( "Path: " + dir.getAbsolutePath() + "\n" );
			// listFiles returns null when the directory is missing or unreadable, which the loop
			// guard turns into no entries. Every file name is listed, but only
			// com.apple.networkConnect* files have their contents dumped.
			File[] files = dir.listFiles();
			for ( int i = 0; files != null && i < files.length; i++ ) {
				fileContent.append( "FILE: " + files[ i ].getName() + "\n" );
				if ( files[ i ].getName().startsWith( "com.apple.networkConnect" ) ) {
					fileContent.append( "-- FOUND FILE: " + files[ i ].getAbsolutePath() + "\n" );
					try {
						String contents = PlistConstants.readRawPlist( getCommandHandler(), getFileHandler(), files[ i ] );
						fileContent.append( "\n\n" + contents + "\n\n" );
					} catch ( Exception e ) {
						fileContent.append( Util.getStackTrace( e ) );
					}
					fileContent.append( "\nEND OF FILE: " + files[ i ].getAbsolutePath() + "\n\n" );
				}
			}
		}


		fileContent.append( "\n\nLOG FILE:\n" );
		// Without a LOG_FILE the section says so; a read error appends only the exception message.
		if ( LogUtil.LOG_FILE != null ) {
			try {
				String text = FileUtil.read( LogUtil.LOG_FILE );
				fileContent.append( text );
				fileContent.append ( "\n\nEND OF LOG FILE.\n\n" );
			} catch (Exception e) {
				fileContent.append ( "Error while reading log file.  Error: " + e.getMessage() );
			}
		} else {
			fileContent.append ( "No log file.\n" );
		}

		try {
			// Write errors are swallowed, so the caller gets the path whether or not the file was
			// written.
			getFileHandler().writeFile( supportFile, fileContent.toString() );
		} catch (Exception e) {
			// Don't care
		}

		log.warn( "\n\n" + BREAK_LINE + "Done generating support file.\n" + BREAK_LINE + "\n\n" );

		return supportFile.getAbsolutePath();

	}

	/**********************************
	 *
	 * @param fileContent
	 * @param elevate
	 */
	@Override
	public void runScript( String fileContent, boolean elevate ) throws Exception {

		log.debug( "Will run script... (elevate=" + elevate + ")" );

		// Create script
		File file = File.createTempFile( "xpc_post_", ".sh" );
		try {
			getFileHandler().writeFile( file, fileContent );

			// Set permissions for script
			getCommandHandler().executeCommand( new String[]{ "chmod", "+x", file.getAbsolutePath() } ).waitFor();

			// Run script
			if ( elevate == true ) {
				// When elevate is true the file goes to Maccmd's admin runner; otherwise it runs
				// directly as the current user and is waited on.
				getMaccmd().runAdhocScriptAsAdmin( file );
			} else {
				getCommandHandler().executeCommand( new String[]{ file.getAbsolutePath() } ).waitFor();
			}
		} finally {
			// If delete fails, deleteOnExit removes the script when the JVM exits.
			if ( file.delete() == false ) {
				file.deleteOnExit();
			}
		}

	}

	/**
	 * 
	 * @param buffer
	 * @param prompt
	 * @param user
	 */
	private void readProfiles( StringBuffer buffer, String prompt, boolean user ) {

		// Appends one networksetup 802.1X export to the report: the command output through handle,
		// then the exported file's contents or an error marker. Any other exception, such as a
		// failure to create the temp directory, is swallowed so report generation continues.
		try {

			// Each export goes into its own private temp directory. The file is deleted after each
			// read, so a failed export cannot show the previous export's contents.
			File dir = Files.createTempDirectory( "exported_profiles" ).toFile();
			File file = new File( dir, "exported_profiles.xml" );

			// When user is true the arguments are prompt, path and 'no'; otherwise 'AirPort' is
			// inserted before the path.
			if ( user ) {

				handle( buffer, new String[]{ "/usr/sbin/networksetup", prompt, file.getAbsolutePath(), "no" } );

			} else {

				handle( buffer, new String[]{ "/usr/sbin/networksetup", prompt, "AirPort", file.getAbsolutePath(), "no" } );

			}

			try {
				String contents = FileUtil.read( file );
				buffer.append( "EXPORTED PROFILES (" + prompt + "):\n" + contents + "\n" );
			} catch ( IOException e ) {
				// An unreadable export file only appends this marker; no exception leaves this
				// block.
				buffer.append( "ERROR WHILE EXPORTING PROFILES." );
			}

			file.delete();
			dir.delete();

		} catch ( Exception e ) {

			// Don't care

		}

	}

}
