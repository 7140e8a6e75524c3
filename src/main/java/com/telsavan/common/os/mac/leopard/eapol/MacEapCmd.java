/*
 * Drives 802.1X authentication through an external helper executable, passing a verb and a control
 * id on its command line and blocking until the helper exits. getEapState runs the state verb and
 * feeds its output to LeopardEapState, falling back to a fresh idle state on any error. start8021x
 * writes a generated configuration to a temporary file for the start verb, while retry8021x and
 * stop8021x pass only the control id. stop8021x then rechecks the state and asks Maccmd to stop
 * the supplicant if the control still reports Running.
 */
package com.telsavan.common.os.mac.leopard.eapol;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.command.CommandResponse;
import com.telsavan.common.os.mac.common.util.MacExeWrapper;
import com.telsavan.common.os.mac.leopard.cmd.Maccmd;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardEap;
import com.telsavan.common.util.FileHandler;
import com.telsavan.common.util.Util;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class MacEapCmd
{
	private static final Logger log = Logger.getLogger( MacEapCmd.class );
	
	private final FileHandler fileHandler;
	private final CommandHandler commandHandler;
	private final Maccmd maccmd;
	
	private final File exeFile;
	
	public MacEapCmd( FileHandler fileHandler, CommandHandler commandHandler,
			Maccmd maccmd ) {
		this.fileHandler = fileHandler;
		this.commandHandler = commandHandler;
		this.maccmd = maccmd;
		
		// Without Maccmd the helper is looked up relative to the working directory instead of the
		// resources directory.
		exeFile = maccmd != null ? new File( this.maccmd.getResourcesDirectory(), "NetworkAssistant" ) : new File( "NetworkAssistant" );
	}
	
	/**
	 * Never returns null: a reported error or an IOException yields the default idle state with
	 * zero codes.
	 */
	public LeopardEapState getEapState( String controlId ) {
		LeopardEapState result = null;
		
		String args[] = { "state", controlId };
		try {
			CommandResponse response = MacExeWrapper.runExeDirect( commandHandler, exeFile, args, null, null );
			response.waitFor();
			if( hasError( response ) ) result = getDefaultState();
			else {
				result = new LeopardEapState();
				result.parseFile( response.getOutput() );
			}
		}
		catch( IOException e ) {
			log.error( "Error", e );
			result = getDefaultState();
		}
		
		return( result );
	}
	
	private LeopardEapState getDefaultState()
	{
		return( new LeopardEapState() );
	}
	
	/**
	 * Uses automatic certificates by default.
	 */
	public void start8021x( String controlId, String profileName, LeopardEap eap ) {
		start8021x( true, controlId, profileName, eap );
	}
	
	public void start8021x( boolean witAutomaticCertificates, String controlId, String profileName, LeopardEap eap )
	{
		File tempFile = null;
		String xml = eap.generate( witAutomaticCertificates, profileName, false, false ).getXml( "" );
		
		try {
			// If creating or writing the file fails, the file is removed and the start verb is
			// skipped entirely, so nothing is started.
			tempFile = File.createTempFile( "XPC_START_", ".tmp" );
			fileHandler.writeFile( tempFile, xml );
		}
		catch ( Exception e ) {
			log.error( "Unable to create temp file.", e );
			if( tempFile != null && !tempFile.delete() ) tempFile.deleteOnExit();
			tempFile = null;
		}
		
		
		if( tempFile != null )
		{
			String args[] = { "start", controlId, tempFile.getAbsolutePath() };
			try {
				CommandResponse response = MacExeWrapper.runExeDirect( commandHandler, exeFile, args, null, null );
				response.waitFor();
			}
			catch( IOException e ) {
				log.error( "Error updating 802.1X state machine.", e );
			}
			
			// Deletion comes after waitFor, so the executable has already read the
			// file.
			if( !tempFile.delete() ) tempFile.deleteOnExit();
		}
	}

	public void retry8021x( String controlId ) {
		log.debug( "Will retry 802.1X authentication..." );
		String args[] = { "retry", controlId };

		try {
			CommandResponse response = MacExeWrapper.runExeDirect( commandHandler, exeFile, args, null, null );
			response.waitFor();
		}
		catch( IOException e ) {
			log.error( "Error retrying 802.1X state machine.", e );
		}
		
	}
	
	public void stop8021x( String controlId ) {
		log.debug( "Will stop 802.1X authentication..." );
		String args[] = { "stop", controlId };

		try {
			CommandResponse response = MacExeWrapper.runExeDirect( commandHandler, exeFile, args, null, null );
			response.waitFor();
		}
		catch( IOException e ) {
			log.error( "Error stopping 802.1X state machine.", e );
		}
		// The stop is verified: if the control still reports Running, the supplicant is stopped
		// through Maccmd as a second step, which is skipped when Maccmd is null.
		LeopardEapState eapState = getEapState( controlId );
		if( eapState != null ) {
			if( maccmd != null && LeopardEapState.EapolState.Running.equals( eapState.getEapolState() ) ) {
				maccmd.stopSupplicant( controlId );
			}
		}
	}
	
	/**
	 * Any non-blank stderr counts as an error. When stderr is empty or a single blank line, only
	 * stdout whose joined text starts with ERROR: counts. For example, stderr [""] with stdout
	 * ["ERROR: busy"] gives true.
	 */
	private boolean hasError( CommandResponse response ) {
		boolean result = false;
		
		String[] errorLines = response.getError();
		if( errorLines.length == 0 || 
			( errorLines.length == 1 && ( errorLines[ 0 ] == null || errorLines[ 0 ].length() <= 0 ) ) ) {
			
			String msg = Util.join( response.getOutput() );
			if( msg != null && msg.startsWith( "ERROR:" ) ) {
				result = true;
			}
		}
		else
		{
			result = true;
		}
		
		return( result );
	}
}
