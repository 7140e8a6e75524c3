/*
 * Keeps the trust settings of many certificates, keyed by thumbprint, and converts them from and
 * to a property list holding a trustList dictionary and a trustVersion number. parse() replaces
 * the whole map from a plist and hands each entry's dictionary to LeopardTrustSetting.parse().
 * generatePlist() reverses this through LeopardTrustSetting.generate(). Lookups and trust checks
 * read the map filled by the last parse().
 */
package com.telsavan.common.os.mac.leopard.security;

import com.telsavan.common.os.mac.common.plist.pojo.Dict;
import com.telsavan.common.os.mac.common.plist.pojo.Pair;
import com.telsavan.common.os.mac.common.plist.pojo.PairValue;
import com.telsavan.common.os.mac.common.plist.pojo.Plist;
import com.telsavan.common.util.OrderedMap;
import com.telsavan.common.util.Util;

import org.apache.log4j.Logger;

public class LeopardTrustSettingPlist
{
	private static final Logger log = Logger.getLogger(LeopardTrustSettingPlist.class);
	public static final String TRUST_LIST = "trustList";
	public static final String TRUST_VERSION = "trustVersion";
	
	private final OrderedMap cls_ThumbprintToTrustSetting = new OrderedMap();

	private int cls_TrustVersion = 1;
	
	public void setTrustVersion( int trustVersion )
	{
		this.cls_TrustVersion = trustVersion;
	}
	
	public int getTrustVersion()
	{
		return this.cls_TrustVersion;
	}

	public LeopardTrustSetting getTrustSettingByThumbprint( String thumbprint )
	{
		log.debug( "Will get trust settings for thumbprint " + thumbprint );
		// The given thumbprint is passed through Util.formatCertificateThumbprint before the
		// lookup, while parse() stores keys exactly as they appear in the plist.
		LeopardTrustSetting lts = (LeopardTrustSetting)this.cls_ThumbprintToTrustSetting.get( Util.formatCertificateThumbprint( thumbprint ) );
		
		log.debug( "Trust settings for thumbprint is " + lts );

		return lts;
	}
	
	public boolean isCertificateTrusted( String thumbprint,  LeopardTrustSetting.SettingType[] types )
	{
		LeopardTrustSetting lts = getTrustSettingByThumbprint( thumbprint );
		
		// A thumbprint with no stored settings counts as not trusted.
		if (lts != null)
		{
			return lts.isAlwaysTrusted( types );
		}
		
		return false;
	}
	
	public synchronized void parse( Plist p )
	{
		log.debug( "Will parse trust settings..." );
		this.cls_ThumbprintToTrustSetting.clear();

		// A plist without a root dictionary is given an empty one, so the caller's object is
		// changed.
		if (p.getDict() == null)
		{
			p.setDict( new Dict() );
		}
		
		Dict dict = p.getDict().getDict( TRUST_LIST, new Dict() );
		
		for (int i=0; i < dict.getPairCount(); i++)
		{
			Pair pp = dict.getPair( i );
			
			if (pp == null)
			{
				continue;
			}
			
			String thumbprint = pp.getKey();
			
			log.debug( " - Loading thumbprint " + thumbprint );
			
			PairValue v = pp.getValue();
			
			// Entries whose value is missing or is not a dictionary are left out of the map.
			if (v == null || !(v instanceof Dict))
			{
				continue;
			}
			
			LeopardTrustSetting setting = new LeopardTrustSetting();
			
			setting.parse( thumbprint, (Dict)v );
			
			this.cls_ThumbprintToTrustSetting.put( thumbprint, setting );
		}
		
		// A missing trustVersion keeps the current value, which is 1 on a fresh instance.
		setTrustVersion( (int)p.getDict().getInteger( TRUST_VERSION, getTrustVersion() ) );
	}
	
	public Plist generatePlist()
	{
		// An empty map yields null rather than a plist with an empty trustList.
		if (this.cls_ThumbprintToTrustSetting.size() == 0)
		{
			return null;
		}
		
		Dict d = new Dict();
		
		Dict dSub = new Dict();
		
		d.addPair( TRUST_LIST, dSub );
		
		for (int i=0; i < this.cls_ThumbprintToTrustSetting.size(); i++)
		{
			String thumbprint = (String)this.cls_ThumbprintToTrustSetting.getKeyAt( i );
			
			LeopardTrustSetting setting = (LeopardTrustSetting)this.cls_ThumbprintToTrustSetting.getValueAt( i );
			
			if (thumbprint == null || thumbprint.length() <= 0 || setting == null)
			{
				continue;
			}
			
			dSub.addPair( thumbprint, setting.generate() );
		}
		
		d.addPair( TRUST_VERSION, getTrustVersion() );
		
		Plist p = new Plist();
		p.setDict( d );
		
		return p;
	}
	
}
