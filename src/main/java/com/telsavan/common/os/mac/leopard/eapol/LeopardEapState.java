/*
 * Turns the text printed by an EAPOL state query into a snapshot of 802.1X authentication state,
 * then reduces that snapshot to one summary value. parseFile is the entry point. It splits
 * embedded newlines and reads the control state from a summary line. It then passes everything
 * after the status-dictionary marker to the plist parser, whose dictionary supplies the client
 * status, supplicant state, EAP type name and required properties. getSummaryState and toString
 * read only these fields, so they reflect the last parseFile call, or Idle with zero codes and
 * empty strings on a fresh instance.
 */
package com.telsavan.common.os.mac.leopard.eapol;

import com.telsavan.common.os.mac.common.plist.PlistConstants;
import com.telsavan.common.os.mac.common.plist.pojo.Dict;
import com.telsavan.common.os.mac.common.plist.pojo.PairValue;
import com.telsavan.common.os.mac.common.plist.pojo.Plist;
import com.telsavan.common.os.mac.common.plist.pojo.ValueArray;
import com.telsavan.common.parse.InvalidXmlException;
import com.telsavan.common.parse.ParseManager;
import com.telsavan.common.util.Util;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class LeopardEapState
{
	private static final Logger log = Logger.getLogger( LeopardEapState.class );
	
	/**
	 * Marker text that identifies the output line carrying the control state name; STATUS_DICT
	 * marks the line just before the plist body.
	 */
	private static final String EAPOL_CONTROL_COPY_STATE_AND_STATUS = "EAPOLControlCopyStateAndStatus";
	private static final String STATUS_DICT = "Status dict:";
	public static final String CLIENT_STATUS = "ClientStatus";
	public static final String EAP_TYPE_NAME = "EAPTypeName";
	public static final String SUPPLICANT_STATE = "SupplicantState";
	public static final String REQUIRED_PROPERTIES = "RequiredProperties";
	private static final String WAITING_USER_NAME = "UserName";
	private static final String WAITING_PASSWORD = "UserPassword";
	
	public static final int SUPP_STATE_DISCONNECTED = 0;
	public static final int SUPP_STATE_CONNECTING = 1;
	public static final int SUPP_STATE_ACQUIRED = 2;
	public static final int SUPP_STATE_AUTHENTICATING = 3;
	public static final int SUPP_STATE_AUTHENTICATED = 4;
	public static final int SUPP_STATE_HELD = 5;
	public static final int SUPP_STATE_LOGOFF = 6;
	public static final int SUPP_STATE_INACTIVE = 7;
	
	public static final int CLIENT_STATUS_OK = 0;
	public static final int CLIENT_STATUS_FAILED = 1;
	public static final int CLIENT_STATUS_ALLOCATION_FAILED = 2;
	public static final int CLIENT_STATUS_USER_INPUT_REQUIRED = 3;
	public static final int CLIENT_STATUS_CONFIGURATION_INVALID = 4;
	public static final int CLIENT_STATUS_PROTOCOL_NOT_SUPPORTED = 5;
	public static final int CLIENT_STATUS_SERVER_CERTIFICATUS_NOT_TRUSTED = 6;
	public static final int CLIENT_STATUS_INNER_PROTOCOL_NOT_SUPPORTED = 7;
	public static final int CLIENT_STATUS_INTERNAL_ERROR = 8;
	public static final int CLIENT_STATUS_USER_CANCELLED_AUTHENTICATION = 9;
	public static final int CLIENT_STATUS_UNKNOWN_ROOT_CERTIFICATE = 10;
	public static final int CLIENT_STATUS_NO_ROOT_CERTIFICATE = 11;
	public static final int CLIENT_STATUS_CERTIFICATE_EXPIRED = 12;
	public static final int CLIENT_STATUS_CERTIFICATE_NOT_YET_VALID = 13;
	public static final int CLIENT_STATUS_CERTIFICATE_REQUIRES_CONFIRMATION = 14;
	
	public static final int CLIENT_STATUS_USER_INPUT_NOT_POSSIBLE = 15;
	
	public static final int CLIENT_STATUS_CONFIGURATION_INCOMPLETE = 3;
	
	public static final int CLIENT_STATUS_ERROR_STARTING = 1000;
	
	public enum EapolState {
		Idle,
		Starting,
		Running,
		Stopping
	}
	
	public enum SummaryState {
		DISCONNECTED,
		PROCESSING,
		WAITING_INPUT,
		WAITING_CERT,
		AUTHENTICATED
	}
	
	/**
	 * These defaults describe an idle, disconnected state, and that is what callers see when
	 * parsing finds nothing.
	 */
	private EapolState eapolState = EapolState.Idle;
	private String eapTypeName = "";
	private long clientStatus = 0;
	private long supplicantStatus = 0;
	
	private String requiredProperties = "";
	
	public EapolState getEapolState() { return( eapolState ); }
	public long getClientStatus() { return( clientStatus ); }
	public long getSupplicantStatus() { return( supplicantStatus ); }
	public String getEapTypeName() { return( eapTypeName ); }
	public String getRequiredProperties() { return( requiredProperties ); }
	
	/**
	 * The checks run in order and the first match wins. Idle or Stopping is always DISCONNECTED,
	 * whatever the codes say, and Running with supplicant state 4 is AUTHENTICATED. Otherwise
	 * client status 3 means waiting, split by whether the required properties mention a user name
	 * or password. For example, Starting with client status 3 and required properties
	 * "UserPassword" gives WAITING_INPUT, while the same state without either name gives
	 * WAITING_CERT.
	 */
	public SummaryState getSummaryState() {
		SummaryState result = null;
		
		if( getEapolState().equals( EapolState.Idle ) || getEapolState().equals( EapolState.Stopping ) ) {
			result = SummaryState.DISCONNECTED;
		}
		else if( getEapolState().equals( EapolState.Running ) && getSupplicantStatus() == SUPP_STATE_AUTHENTICATED ) {
			result = SummaryState.AUTHENTICATED;
		}
		else if( getClientStatus() == CLIENT_STATUS_USER_INPUT_REQUIRED ) {
			// This is a substring test on the comma-joined property list, so any property whose
			// name contains UserName or UserPassword also matches.
			if( getRequiredProperties().contains( WAITING_USER_NAME ) || getRequiredProperties().contains( WAITING_PASSWORD ) ) {
				result = SummaryState.WAITING_INPUT;
			}
			else {
				result = SummaryState.WAITING_CERT;
			}
		}
		else {
			// Held, logoff and inactive supplicant states count as disconnected even while the
			// control is Starting or Running; any other code, including authenticated while
			// Starting, gives PROCESSING.
			if( getSupplicantStatus() == SUPP_STATE_LOGOFF ||
				getSupplicantStatus() == SUPP_STATE_HELD ||
				getSupplicantStatus() == SUPP_STATE_INACTIVE ) {
				
				result = SummaryState.DISCONNECTED;
			}
			else {
				result = SummaryState.PROCESSING;
			}
		}
		return( result );
	}
	
	public void parseFile( String[] lines )
	{
		// An entry may hold several lines joined by newlines, so entries are split first; the
		// marker checks and the index arithmetic below then work on single lines.
		lines = expandArray( lines );
		int startDict = -1;
		int line = 0;
		// Scanning stops at the first status-dictionary marker, so a state summary line that comes
		// after it is never read.
		while( startDict < 0 && line < lines.length )
		{
			log.debug( "[CPN~] " + line + "--> " + lines[ line ] );
			if( lines[ line ].contains( EAPOL_CONTROL_COPY_STATE_AND_STATUS ) )
			{
				log.debug( "State summary is at line " + line );
				// States are matched by substring in this fixed order with Idle as the fallback,
				// so a summary line that names no state resets the control state to Idle.
				if( lines[ line ].contains( EapolState.Idle.name() ) )
					eapolState = EapolState.Idle;
				else if( lines[ line ].contains( EapolState.Stopping.name() ) )
					eapolState = EapolState.Stopping;
				else if( lines[ line ].contains( EapolState.Running.name() ) )
					eapolState = EapolState.Running;
				else if( lines[ line ].contains( EapolState.Starting.name() ) )
					eapolState = EapolState.Starting;
				else
					eapolState = EapolState.Idle;
			}
			else if( lines[ line ].contains( STATUS_DICT ) )
			{
				log.debug( "[CPN~] Dict note is at line " + line );
				startDict = line + 1;
			}
			line++;
			
		}
		
		// If the marker is missing or is the last line, no plist is parsed and the codes keep
		// their previous values.
		if( startDict >= 0 && startDict < lines.length )
		{
			String[] rawPlist = new String[ lines.length - startDict ];
			System.arraycopy( lines, startDict, rawPlist, 0, rawPlist.length );
			ParseManager pm = new ParseManager( PlistConstants.PLIST_ELEMENTS );
			try {
				// All remaining lines to the end of the output are joined into one document; a
				// parse failure is only logged and leaves the codes unchanged.
				Plist plist = (Plist) pm.parse( Util.join( rawPlist ) );
				parse( plist );
			}
			catch( InvalidXmlException e ) {
				log.error( "Error occurred parsing xml from eap state.", e );
			}
		}
	}
	
	private void parse( Plist plist )
	{
		Dict dict = plist.getDict();
		// A missing top-level dict is treated as empty, so both codes fall back to 0 and the
		// strings to empty.
		if( dict == null ) dict = new Dict ();
		
		clientStatus = dict.getInteger( CLIENT_STATUS, 0L );
		supplicantStatus = dict.getInteger( SUPPLICANT_STATE, 0L );
		eapTypeName = dict.getString( EAP_TYPE_NAME, "" );
		
		// The list is reset before joining so repeated parses don't accumulate; the values
		// "UserName" and "UserPassword" become "UserName, UserPassword".
		requiredProperties = "";
		ValueArray properties = dict.getArray( REQUIRED_PROPERTIES, new ValueArray () );
		for( int index = 0; index < properties.getValueCount(); index++ )
		{
			PairValue pair = properties.getValue( index );
			if( requiredProperties.length() > 0 ) requiredProperties += ", ";
			requiredProperties += pair.getString();
		}
	}
	
	/**
	 * Flattens entries that contain newlines into separate elements, keeping their order; split
	 * drops trailing empty pieces, so "a\nb\n" yields "a" and "b".
	 */
	private String[] expandArray( String[] array )
	{
		ArrayList<String> newArray = new ArrayList<String>();
		for( int index = 0; index < array.length; index++ )
		{
			int innerLine = array[ index ].indexOf( '\n' );
			if( innerLine < 0 )
			{
				newArray.add( array[ index ] );
			}
			else
			{
				String[] temp = array[ index ].split( "\n" );
				for( int innerIndex = 0; innerIndex < temp.length; innerIndex++ )
				{
					newArray.add( temp[ innerIndex ] );
				}
			}
		}
		
		String[] result = new String[ newArray.size() ];
		newArray.toArray( result );
		return( result );
	}
	
	@Override
	public String toString(){
		return( "[EapState client: " + getClientStatus() + " Supplicant: " + getSupplicantStatus() + 
				" Summary: " + getSummaryState() + "]" );
	}
}
