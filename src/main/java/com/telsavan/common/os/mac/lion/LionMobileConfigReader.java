/*
 * Reports which 802.1X configuration-profile UUIDs are installed and adds or removes profiles
 * through the system profiles tool. Installed UUIDs come from two sources, merged without
 * duplicates: the EAPOL client preferences plist read through PlistUtil, and text lines printed by
 * the profiles tool (user scope) and by Maccmd (system scope). Each public method gathers fresh
 * inputs and passes them to a protected static overload, so the matching logic can run on a given
 * plist and line array without touching the system. Commands go through the shared CommandHandler,
 * and each is waited on before its output is read.
 */
package com.telsavan.common.os.mac.lion;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.command.CommandResponse;
import com.telsavan.common.os.mac.common.plist.PlistUtil;
import com.telsavan.common.os.mac.common.plist.pojo.Dict;
import com.telsavan.common.os.mac.common.plist.pojo.Pair;
import com.telsavan.common.os.mac.common.plist.pojo.Plist;
import com.telsavan.common.os.mac.leopard.cmd.Maccmd;
import com.telsavan.common.util.FileHandler;
import com.telsavan.common.util.FileUtil;
import com.telsavan.common.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class LionMobileConfigReader {

	private static final Logger 		log = Logger.getLogger( LionMobileConfigReader.class );

	private CommandHandler 				cls_Command;
	private FileHandler					cls_FileHandler;
	private Maccmd						cls_Maccmd;

	/**
	 * EAPOL client configuration plist; getPreferencesPlist reads it and
	 * getInstalledUuidsFromEapPlist walks its Profiles dictionary.
	 */
	private static final File			PLIST_FILE = new File( "/Library/Preferences/SystemConfiguration/com.apple.network.eapolclient.configuration.plist" );

	public LionMobileConfigReader( CommandHandler cmd, FileHandler file, Maccmd mc ) {

		cls_Command = cmd;
		cls_FileHandler = file;
		cls_Maccmd = mc;

	}

	/*********************************************************
	 * 
	 * @return true if all uuids are installed.
	 */
	public boolean hasUuidsInstalled( String[] uuids,
								   	  boolean includeUserProfiles, 
								   	  boolean includeSystemProfiles ) {

		// Reads the plist and the profiles lines again on every call, then delegates to the static
		// overload.
		return hasUuidsInstalled( uuids, 
				getPreferencesPlist(), 
				loadProfilesList( includeUserProfiles, includeSystemProfiles ) );

	}

	protected static boolean hasUuidsInstalled( String[] uuids,
			Plist plist,
			String[] profilesList ) {

		// A null or empty list only logs a warning with a stack trace; the loop below then runs
		// zero times, so the method returns true.
		if ( uuids == null || uuids.length == 0 ) {
			log.warn( "No UUIDs specified in list when checking if UUIDs are installed.", new Exception( "Warning: No UUIDs specified." ) );
		}
		log.debug( "Will check if the following UUIDs are installed: " + Util.join( uuids ) );
		String[] installedUuids = getInstalledUuids( plist, profilesList );
		log.debug( "The following UUIDs are installed: \n" + Util.join( installedUuids ) );

		// Every requested UUID must appear in the merged installed list, and the first missing one
		// returns false. A null entry never matches, so it also yields false.
		for ( int n = 0; uuids != null && n < uuids.length; n++ ) {
			boolean found = false;
			for ( int i = 0; found == false && i < installedUuids.length; i++ ) {
				if ( uuids[ n ] != null && uuids[ n ].equals( installedUuids[ i ] ) ) {
					found = true;
				}
			}
			if ( found == false ) {
				log.debug( "Did not locate uuid '" + uuids[ n ] + "' in installed UUID list." );
				return false;
			}
		}
		return true;

	}

	/*********************************************************
	 * 
	 * @return true if the uuid is installed.
	 */
	public boolean isUuidInstalled( String uuid,
								 	boolean includeUserProfiles, 
								 	boolean includeSystemProfiles ) {

		return isUuidInstalled( uuid, 
								getPreferencesPlist(), 
								loadProfilesList( includeUserProfiles, includeSystemProfiles ) );

	}

	protected static boolean isUuidInstalled( String uuid,
											  Plist plist,
											  String[] profilesList ) {

		log.debug( "Will check if uuid '" + uuid + "' is installed..." );

		// A null uuid skips the lookup entirely and falls through to return false.
		if ( uuid != null ) {
			String[] installedUuids = getInstalledUuids( plist, profilesList );
			for ( int i = 0; i < installedUuids.length; i++ ) {
				log.info( "Comparing to: " + installedUuids[ i ] );
				if ( uuid.equals( installedUuids[ i ] ) ) {
					log.debug( " - Uuid '" + uuid + "' found to be installed." );
					return true;
				}
			}
		}

		log.debug( " - Uuid '" + uuid + "' not found installed." );
		return false;

	}

	/*********************************************************
	 * 
	 * @return array of uuids installed.
	 */
	public String[] getInstalledUuids( boolean includeUserProfiles, boolean includeSystemProfiles ) {

		return getInstalledUuids( 
				getPreferencesPlist(),
				loadProfilesList( includeUserProfiles, includeSystemProfiles ) );

	}

	/**
	 * UUIDs from the EAP plist are added first, then UUIDs from the profiles lines; nulls are
	 * dropped and list.contains keeps each value once, so first-appearance order is kept. Example:
	 * plist gives A,B and lines give B,C, so the result is A,B,C.
	 */
	protected static String[] getInstalledUuids( Plist plist, String[] profilesList ) {

		log.info( "Will load installed profiles..." );

		ArrayList list = new ArrayList();

		// Get the method 2 list
		String[] temp = getInstalledUuidsFromEapPlist( plist );
		for ( int i = 0; temp != null && i < temp.length; i++ ) {
			if ( temp[ i ] != null && list.contains( temp[ i ] ) == false ) {
				list.add( temp[ i ] );
			}
		}

		// Get the method 1 list
		String[] temp2 = getInstalledUuidsfromProfilesList( profilesList );
		for ( int i = 0; temp2 != null && i < temp2.length; i++ ) {
			if ( temp2[ i ] != null && list.contains( temp2[ i ] ) == false ) {
				list.add( temp2[ i ] );
			}
		}

		String[] ids = new String[ list.size() ];
		list.toArray( ids );

		log.info( "Found " + ids.length + " installed profiles." );
		return ids;

	}

	protected static String[] getInstalledUuidsfromProfilesList( String[] profileLines ) {

		log.info( "  - Will load installed profiles via method 1..." );
		ArrayList ids = new ArrayList();

		// Parse the uuids from the command
		if ( profileLines != null && profileLines.length > 0 ) {
			for ( int i = 0; i < profileLines.length; i++ ) {
				// Only lines shaped like '... payload[...] uuid ... = value' are used, and the
				// UUID is everything after the two characters '= '. Example: 'payload[0] uuid =
				// 1234-AB' has '=' at index 16, so substring(18) gives '1234-AB'; the length check
				// requires at least one character after '= '.
				if ( profileLines[ i ].matches( ".*payload\\[.*\\] uuid.*= .*" ) ) {
					int index = profileLines[ i ].indexOf( "=" );
					if ( index >= 0 && profileLines[ i ].length() > ( index + 2 ) ) {
						String uuid = profileLines[ i ].substring( index + 2 );
						log.info( "    - Found installed profile: " + uuid );
						ids.add( uuid );
					}
				}
			}
		}

		String[] uuids = new String[ ids.size() ];
		ids.toArray( uuids );

		log.info( "  - Found " + uuids.length + " installed profiles via method 1." );
		return uuids;

	}

	protected static String[] getInstalledUuidsFromEapPlist( Plist plist ) {

		log.info( "  - Will load installed profiles via method 2." );
		ArrayList ids = new ArrayList();

		if ( plist != null && plist.getDict() != null ) {

			// Walks root Profiles, then each entry whose value is a Dict, its Information dict,
			// the com.apple.mcx.configurationprofiles.8021X dict, and finally the PayloadUUID
			// string; a missing level skips that entry. A null plist or null root dict gives an
			// empty array.
			Dict profilesDict = plist.getDict().getDict( "Profiles", null );
			if ( profilesDict != null ) {

				for ( int n = 0; n < profilesDict.getPairCount(); n++ ) {

					Pair pair = profilesDict.getPair( n );
					if ( pair.getValue() instanceof Dict ) {

						Dict profileDict = ( Dict ) pair.getValue();
						Dict info = profileDict.getDict( "Information", null );

						if ( info != null ) {

							Dict info2 = info.getDict( "com.apple.mcx.configurationprofiles.8021X", null );
							if ( info2 != null ) {

								String id = info2.getString( "PayloadUUID", null );

								if ( id != null ) {
									log.info( "   - '" + id + "' is installed." );
									ids.add( id );
								}

							}

						}

					}

				}

			}

		}

		String[] uuids = new String[ ids.size() ];
		ids.toArray( uuids );

		log.info( "  - Found " + uuids.length + " installed profiles via method 2." );
		return uuids;

	}

	/*********************************************************
	 * Will add the profile.
	 */
	public void addProfile( byte[] data ) {

		// Writes the profile bytes to a temp file and installs it with the profiles tool's -I -F
		// options, waiting for it and logging its output and error lines. An IOException is
		// logged, not thrown, so callers get no failure signal from this method.
		File tmpFile = null;

		log.info( "Will add profile..." );

		try {

			tmpFile = File.createTempFile( "XPC_", ".bin" );
			FileUtil.writeFileBytes( tmpFile, data );

			CommandResponse cr = cls_Command.executeCommand( new String[]{ getProfilesBinaryPath(), "-I", "-F", tmpFile.getAbsolutePath() } );
			cr.waitFor();
			log.info( "OUTPUT: " + Util.join( cr.getOutput(), "\n" ) );
			log.info( "ERROR: " + Util.join( cr.getError(), "\n" ) );

		} catch ( IOException e ) {

			log.error( "Unable to create profile file", e );

		} finally {

			// The temp file is kept and its path logged when /tmp/.xpcdebug exists; otherwise it
			// is deleted, or scheduled for deletion at JVM exit if the delete fails.
			if ( tmpFile != null ) {
				if ( new File( "/tmp/.xpcdebug" ).exists() ) {
					log.info( "MOBILECONFIG TEMP FILE: " + tmpFile.getAbsolutePath() );
				} else {
					if ( tmpFile.delete() == false ) {
						tmpFile.deleteOnExit();
					}
				}
			}

		}

	}

	public boolean isUserProfileInstalledByPayloadIdentifier( String payloadIdentifier ) {

		// Checks only the user-scope lines from profiles -Lv, not system profiles.
		return new ProfilesList( loadUserProfilesList() ).contains( payloadIdentifier );

	}

	public void removeUserProfileByPayloadIdentifier( String payloadIdentifier ) {

		log.info( "Will remove profile '" + payloadIdentifier + "'..." );
		try {
			// Removes by payload identifier with -R -p; a failure is only logged.
			CommandResponse cr = cls_Command.executeCommand( new String[]{ getProfilesBinaryPath(), "-R", "-p", payloadIdentifier } );
			cr.waitFor();
			log.info( "OUTPUT: " + Util.join( cr.getOutput(), "\n" ) );
			log.info( "ERROR: " + Util.join( cr.getError(), "\n" ) );
		} catch ( IOException e ) {
			log.error( "Unable to remove profile '" + payloadIdentifier + "'.", e );
		}

	}

	public Plist getPreferencesPlist() {

		// Get preferences plist information
		Plist plist = PlistUtil.getCurrentPlist( cls_FileHandler, cls_Command, PLIST_FILE, null );

		// Retries once if the first read returns null; the result may still be null or have a null
		// root dict, which the EAP plist reader treats as no UUIDs.
		if ( plist == null ) {
			log.warn( "Preferences information is null.  Will retry..." );
			plist = PlistUtil.getCurrentPlist( cls_FileHandler, cls_Command, PLIST_FILE, null );
		}

		if ( plist == null || plist.getDict() == null ) {
			log.error( "Preferences information is null again.  Unable to apply work-around." );
		}

		return plist;

	}

	/*********************************************************************
	 * 
	 * @return profiles list.
	 */
	private String[] loadProfilesList( boolean includeUser, boolean includeSystem ) {

		// User lines come before system lines and no duplicates are removed here;
		// getInstalledUuids removes them later.
		ArrayList list = new ArrayList();

		if ( includeUser ) {
			String[] lines = loadUserProfilesList();
			for ( int i = 0; i < lines.length; i++ ) {
				list.add( lines[ i ] );
			}
		}

		if ( includeSystem ) {
			String[] lines = loadSystemProfilesList();
			for ( int i = 0; i < lines.length; i++ ) {
				list.add( lines[ i ] );
			}
		}

		String[] lines = new String[ list.size() ];
		list.toArray( lines );
		return lines;

	}

	private String[] loadUserProfilesList() {

		log.info( " - Will load user profiles list..." );
		String[] lines = new String[]{};
		try {
			// Runs profiles -Lv; an IOException or null output yields an empty array, so callers
			// can loop without null checks.
			CommandResponse cr = cls_Command.executeCommand( new String[]{ getProfilesBinaryPath(), "-Lv" } );
			cr.waitFor();
			lines = cr.getOutput();
		} catch ( IOException e ) {
			log.warn( "Error occurred while getting installed user profiles via method 2." );
		}

		return lines != null ? lines : new String[]{};

	}

	private String[] loadSystemProfilesList() {

		log.info( " - Will load profiles list..." );

		// A null result from Maccmd is replaced by an empty array, matching loadUserProfilesList.
		String[] lines = cls_Maccmd.getInstalledSystemProfiles();

		return lines != null ? lines : new String[]{};

	}

	/*****************************************************************
	 * Falls back to the default profiles path if no binary is found.
	 */
	private static final String getProfilesBinaryPath() {

		// Prefers /usr/bin/profiles, then /usr/bin/configurationprofiles; if neither exists it
		// logs an error and still returns the first path.
		File file = new File( "/usr/bin/profiles" );
		if ( file.exists() ) {
			return file.getAbsolutePath();
		}

		File altFile = new File( "/usr/bin/configurationprofiles" );
		if ( altFile.exists() ) {
			return altFile.getAbsolutePath();
		}

		log.error( "\n\n\n* * * Required binary 'profiles' does not exist.  We will be unable to do anything. * * * \n\n\n" );
		return file.getAbsolutePath();
	}


}
