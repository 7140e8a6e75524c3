/*
 * Holds one certificate's trust settings, reads them from a property-list dictionary and writes
 * them back, and answers whether the certificate is trusted for given usages. parse() clears the
 * state, then fills the issuer fields, a map from policy key to result, and the allowed-error
 * entries. generate() rebuilds a dictionary from that same state, so the two methods form a round
 * trip. getTrustLevel() and isAlwaysTrusted() read only the policy map, and fall back to the
 * wildcard entry when a usage has no entry of its own. parse() is synchronized and the other
 * methods are not.
 */
package com.telsavan.common.os.mac.leopard.security;

import com.telsavan.common.os.mac.common.plist.pojo.Dict;
import com.telsavan.common.os.mac.common.plist.pojo.PairValue;
import com.telsavan.common.os.mac.common.plist.pojo.ValueArray;
import com.telsavan.common.os.mac.common.plist.pojo.ValueData;
import com.telsavan.common.os.mac.common.plist.pojo.ValueDate;
import com.telsavan.common.util.OrderedMap;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

public class LeopardTrustSetting
{
	private static final Logger log = Logger.getLogger( LeopardTrustSetting.class );
	
	/**
	 * Usages a setting can apply to; Key is the string matched against the keys of the trust map
	 * and Name is a readable label. WILDCARD must stay the first constant, because
	 * getNonWildcards() drops index 0.
	 */
	public static enum SettingType
	{
		WILDCARD("*", "*"),
		SSL("KoZIhvdjZAED", "ssl"),
		SMIME("KoZIhvdjZAEI", "smime"),
		EAP("KoZIhvdjZAEJ", "eap"),
		IPSEC("KoZIhvdjZAEL", "IPSec"),
		ICHAT("KoZIhvdjZAEM", "iChat"),
		KERBEROS_CLIENT("KoZIhvdjZAEO", "pkinitClient"),
		KERBEROS_SERVER("KoZIhvdjZAEP", "pkinitServer"),
		CODE_SIGNING("KoZIhvdjZAEQ", "codeSign"),
		X509("KoZIhvdjZAEC", "basic");
		
		public String Key = "";
		public String Name = "";
		
		SettingType(String key, String name)
		{
			this.Key = key;
			this.Name = name;
		}
		
		public static SettingType[] getNonWildcards()
		{
			// With the ten constants here this yields a nine-element array holding SSL through
			// X509 in declaration order.
			SettingType[] arry = new SettingType[ values().length-1 ];
			System.arraycopy( values(), 1, arry, 0, arry.length );
			return arry;
		}
	}
	
	public static enum SecTrustSettingsResult
	{
		TRUST_ROOT(1),
		TRUST_AS_ROOT(2),
		DENY(3),
		UNSPECIFIED(4);
		
		int IntValue = 0;
		
		SecTrustSettingsResult(int intValue)
		{
			this.IntValue = intValue;
		}
		
		/**
		 * Finds the constant by linear search on IntValue; any value without a match, such as the
		 * -1 default used for allowed-error entries, becomes DENY.
		 */
		public static SecTrustSettingsResult parse(long input)
		{
			for (int i=0; i < values().length; i++)
			{
				if (input == values()[i].IntValue)
				{
					return values()[ i ];
				}
			}
			
			return DENY;
		}
	}
	
	public static final String ISSUER_NAME = "issuerName";
	public static final String MOD_DATE = "modDate";
	public static final String SERIAL_NUMBER = "serialNumber";
	public static final String TRUST_SETTINGS = "trustSettings";
	public static final String TRUST_SETTINGS_POLICY = "kSecTrustSettingsPolicy";
	public static final String TRUST_SETTINGS_RESULT = "kSecTrustSettingsResult";
	public static final String TRUST_SETTINGS_ALLOWED_ERROR = "kSecTrustSettingsAllowedError";
	
	private String cls_Thumbprint = "";
	private String cls_IssuerName = "";
	private long cls_ModDate = 0;
	private String cls_SerialNumber = "";
	/**
	 * Maps a policy key (a SettingType Key or a policy name read from the dictionary) to a
	 * SecTrustSettingsResult; generate() walks it by index to write the policy entries.
	 */
	private OrderedMap cls_TrustLevels = new OrderedMap();
	/**
	 * cls_AllowedErrors maps each error_result key to its error and result, and
	 * cls_AllowedErrorsPolicy maps the same key to every policy name recorded for it, including
	 * duplicates and empty names.
	 */
	private OrderedMap cls_AllowedErrors = new OrderedMap();
	private HashMap<String,Vector<String>> cls_AllowedErrorsPolicy = new HashMap<String,Vector<String>>();
	/**
	 * Set by parse() when the dictionary has no trustSettings array; generate() then leaves the
	 * array out, so the absence is written back as it was read.
	 */
	private boolean cls_AllTrusted = false;
	
	public void setThumbprint( String input )
	{
		this.cls_Thumbprint = input;
	}
	
	public String getThumbprint()
	{
		return this.cls_Thumbprint;
	}
	
	public void setIssuerName( String input )
	{
		this.cls_IssuerName = input;
	}
	
	public String getIssuerName()
	{
		return this.cls_IssuerName;
	}
	
	public void setModDate( long input )
	{
		this.cls_ModDate = input;
	}
	
	public long getModDate()
	{
		return this.cls_ModDate;
	}
	
	public void setSerialNumber( String input )
	{
		this.cls_SerialNumber = input;
	}
	
	public String getSerialNumber()
	{
		return this.cls_SerialNumber;
	}
	
	public void addTrustLevel( String policyName, SecTrustSettingsResult result )
	{
		this.cls_TrustLevels.put( policyName, result );
	}
	
	/**
	 * cls_AllowedErrors and the policies are both keyed per error and result, e.g. error 5 with
	 * result 3 files the policy under "5_3". generate() looks the list up by that same key.
	 */
	public void addAllowedError( long error, long result, String policy )
	{
		// Policies are grouped per "error_result" pair
		String key = error + "_" + result;
		this.cls_AllowedErrors.put( key, new long[] { error, result } );

		Vector<String> allowedErrorPolicy = this.cls_AllowedErrorsPolicy.get( key );
		if(allowedErrorPolicy == null)
		{
			allowedErrorPolicy = new Vector<String>();
			this.cls_AllowedErrorsPolicy.put( key, allowedErrorPolicy );
		}
		// Adding the same error, result and policy twice stores the policy name twice, and
		// generate() then writes two identical entries.
		allowedErrorPolicy.add( policy );
	}
	
	public SecTrustSettingsResult getTrustLevel( SettingType type )
	{
		// A usage with no entry of its own falls back to the wildcard result, and to DENY when
		// there is no wildcard either; for example, a map holding only "*" with TRUST_AS_ROOT
		// returns TRUST_AS_ROOT for SSL.
		if (this.cls_TrustLevels.size() == 0 || !this.cls_TrustLevels.containsKey( type.Key ))
		{
			log.debug( "  - Looking for wildcard." );
			
			if (!this.cls_TrustLevels.containsKey(SettingType.WILDCARD.Key))
			{
				return SecTrustSettingsResult.DENY;
			}
			else
			{
				return (SecTrustSettingsResult)this.cls_TrustLevels.get( SettingType.WILDCARD.Key );
			}
		}
		
		SecTrustSettingsResult level = (SecTrustSettingsResult)this.cls_TrustLevels.get( type.Key );
		
		log.debug( "  - Found level: " + level );

		return level;
	}

	/**
	 * Returns true only if every listed usage resolves to TRUST_ROOT or TRUST_AS_ROOT; an empty
	 * array returns true.
	 */
	public boolean isAlwaysTrusted( SettingType[] types )
	{
		log.debug( "Will check if certificate is trusted..." );
		
		for (int i=0; i < types.length; i++)
		{
			SecTrustSettingsResult result = getTrustLevel( types[ i ] );
			
			log.debug( "  - Item " + i + " - Checking '" + types[ i ] + "'" );
			
			// A wildcard in the list replaces the rest of the check with a check of every
			// non-wildcard usage, so items after it are not examined.
			if (types[ i ].equals( SettingType.WILDCARD ))
			{
				log.debug( "    - Type is a wildcard..." );
				return isAlwaysTrusted( SettingType.getNonWildcards() );
			}
			
			if (result == SecTrustSettingsResult.TRUST_ROOT || result == SecTrustSettingsResult.TRUST_AS_ROOT)
			{
				continue;
			}
			
			log.debug( "    - Type '" + types[ i ] + "' is not trusted." );
			
			return false;
		}

		log.debug( "Types specified are trusted." );
		
		return true;
	}
	
	public synchronized void parse( String thumbprint, Dict dValues )
	{
		log.debug( "  - Parsing certificate." );
		
		setThumbprint( thumbprint );
		// Missing keys fall back to the current values, so a reused instance keeps its previous
		// issuer, date and serial while its trust maps are cleared below.
		setIssuerName( dValues.getString(ISSUER_NAME, getIssuerName()) );
		setModDate( dValues.getDate(MOD_DATE, getModDate()) );
		setSerialNumber( dValues.getString(SERIAL_NUMBER, getSerialNumber()) );
		
		this.cls_TrustLevels.clear();
		this.cls_AllowedErrors.clear();
		this.cls_AllowedErrorsPolicy.clear();
		this.cls_AllTrusted = false;
		
		ValueArray trustSettings = dValues.getArray( TRUST_SETTINGS, null );
		
		// No trustSettings array means full trust: every SettingType key, the wildcard included,
		// is mapped to TRUST_ROOT.
		if (trustSettings == null)
		{
			this.cls_AllTrusted = true;
			
			for (int i=0; i < SettingType.values().length; i++)
			{
				this.cls_TrustLevels.put( SettingType.values()[i].Key, SecTrustSettingsResult.TRUST_ROOT );
			}
		}
		else
		{
			for (int i=0; i < trustSettings.getValueCount(); i++)
			{
				PairValue pv = trustSettings.getValue( i );
				
				// Entries that are not dictionaries, or are empty, are skipped.
				if (pv == null || !(pv instanceof Dict) || ((Dict)pv).getPairCount() <= 0)
				{
					continue;
				}
				
				log.debug( "    - Looking at dict " + i );
		
				PairValue allowedErrorValue = ((Dict) pv).getKeyValue( TRUST_SETTINGS_ALLOWED_ERROR );
				if (allowedErrorValue != null)
				{
					log.debug( "     - AllowedError Found." );

					PairValue ppv = ((Dict)pv).getKeyValue( TRUST_SETTINGS_POLICY );
					String policyName = "";
					if (ppv != null)
					{
						policyName = ppv.getString();
					}
					
					// A missing error defaults to 0 and a missing result to -1, which
					// SecTrustSettingsResult.parse() turns into DENY for the trust map.
					long allowedError = ((Dict)pv).getInteger( TRUST_SETTINGS_ALLOWED_ERROR, 0 );
					long result = ((Dict)pv).getInteger( TRUST_SETTINGS_RESULT, -1 );
					
					addAllowedError( allowedError, result, policyName );

					log.debug( "     - Allowed error '" + allowedError + "' is " + result + " for '" + policyName + "'." );
					
					// A level is recorded here only for a named policy not yet in the trust map,
					// so an earlier entry for the same policy keeps its result.
					if (policyName.length() > 0 && !this.cls_TrustLevels.containsKey( policyName ))
					{
						addTrustLevel( policyName, SecTrustSettingsResult.parse( result ) );
					}
				}
				
				if (allowedErrorValue == null)
				{
					PairValue ppv = ((Dict)pv).getKeyValue( TRUST_SETTINGS_POLICY );
					if (ppv != null)
					{
						log.debug( "     - Policy Found." );
						
						String policyName = ppv.getString();
						// A policy entry without a result counts as 1, which is TRUST_ROOT.
						long result = ((Dict)pv).getInteger( TRUST_SETTINGS_RESULT, 1 );
						
						log.debug( "        - Policy name '" + policyName + "' is " + result );

						addTrustLevel( policyName, SecTrustSettingsResult.parse( result ));
					}
					
					// A result with neither a policy nor an allowed error applies to every usage
					// through the wildcard key.
					if (ppv == null && ((Dict)pv).getKeyValue( TRUST_SETTINGS_RESULT ) != null)
					{
						log.debug( "     - TrustResult Found." );

						long result = ((Dict)pv).getInteger( TRUST_SETTINGS_RESULT, 1 );

						log.debug( "        - Result is " + result );
						
						this.cls_TrustLevels.put( SettingType.WILDCARD.Key, SecTrustSettingsResult.parse( result ) );
					}
				}
			}
		}
	}
	
	public Dict generate()
	{
		Dict d = new Dict();
		
		d.addPair( ISSUER_NAME, new ValueData( getIssuerName() ) );
		d.addPair( MOD_DATE, new ValueDate( getModDate() ) );
		d.addPair( SERIAL_NUMBER, new ValueData( getSerialNumber() ) );

		// When cls_AllTrusted is set, or nothing is recorded, only the issuer, date and serial are
		// written and the trustSettings key is left out.
		if (this.cls_AllTrusted || (this.cls_TrustLevels.size() <= 0 && this.cls_AllowedErrors.size() <= 0))
		{
			return d;
		}
		
		ValueArray va = new ValueArray();
		
		d.addPair( TRUST_SETTINGS, va );
		
		// Policy entries are written first, each as a dict holding a policy and a result, followed
		// by the allowed-error entries.
		for (int i=0; i < this.cls_TrustLevels.size(); i++)
		{
			String policy = (String)this.cls_TrustLevels.getKeyAt( i );
			SecTrustSettingsResult result = (SecTrustSettingsResult)this.cls_TrustLevels.getValueAt( i );
			
			Dict dsub = new Dict();
			
			va.addValue( dsub );
			
			dsub.addPair( TRUST_SETTINGS_POLICY, new ValueData( policy ) );
			dsub.addPair( TRUST_SETTINGS_RESULT, result.IntValue );
		}
		
		for (int i=0; i < this.cls_AllowedErrors.size(); i++)
		{
			long[] errorResult = (long[])this.cls_AllowedErrors.getValueAt( i );
			long error = errorResult[ 0 ];
			long result = errorResult[ 1 ];
			
			String key = error + "_" + result;
			Vector<String> policies = this.cls_AllowedErrorsPolicy.get( key );
			
			// One dict is written per recorded policy; an empty policy name leaves out the policy
			// key, matching how parse() read such an entry.
			for (int j=0; j < policies.size(); j++)
			{
				Dict dsub = new Dict();
				
				va.addValue( dsub );

				dsub.addPair( TRUST_SETTINGS_ALLOWED_ERROR, error );
				
				if (policies.get( j ).length() > 0)
				{
					dsub.addPair( TRUST_SETTINGS_POLICY, (String)policies.get( j ) );
				}
				
				dsub.addPair( TRUST_SETTINGS_RESULT, result );
			}
		}
		
		return d;
	}
	
	@Override
	public String toString()
	{
		return "[LeopardTrustSetting thumbprint=" + getThumbprint() + "]";
	}
	
}
