/*
 * Keeps an in-memory, ordered list of supplicant profiles backed by a NetworkConnectPlist. refresh
 * replaces the list with what the plist loads; callers then read, add or delete profiles by name
 * or position; commit writes the whole list back in list order. Nothing reaches the plist until
 * commit is called.
 */
package com.telsavan.common.os.mac.tiger.network.networkconnect;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.os.mac.tiger.network.internetconnect.MacSupplicantProfile;
import com.telsavan.common.parse.InvalidXmlException;
import com.telsavan.common.util.FileHandler;

import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Logger;

public class NetworkConnectBuffer
{
	private static final Logger log = Logger.getLogger(NetworkConnectBuffer.class);
	
	private final Vector<MacSupplicantProfile> profiles = new Vector<MacSupplicantProfile>();
	private final NetworkConnectPlist plist;
	
	public NetworkConnectBuffer(FileHandler fileHandler, CommandHandler commandHandler, String networkConnectLocation)
	{
		plist = new NetworkConnectPlist(fileHandler, commandHandler, networkConnectLocation);
	}
	
	/**
	 * The list is cleared only after load returns, so a successful load replaces it wholesale, and
	 * either load failure leaves it empty rather than stale.
	 */
	public void refresh()		
	{
		log.debug(getClass().getSimpleName() + " will refresh." );
		
		try
		{
			MacSupplicantProfile[] newProfiles = plist.load();
			
			log.debug("Loaded " + newProfiles.length + " profiles.");
			profiles.clear();			
			for( int i = 0; i < newProfiles.length; i++ )
			{
				log.debug(" - Loaded profile '" + newProfiles[i].getProfileName() + "'");
				profiles.add(newProfiles[i]);
			}
		}
		catch(IOException e)
		{
			log.error("Error occurred loading supplicant profiles.", e);
			profiles.clear();
		}
		catch(InvalidXmlException e)
		{
			log.error("Error occurred loading supplicant profiles.", e);
			profiles.clear();
		}
		
	}
	
	/**
	 * Returns true when the write finishes; IO and XML failures are logged and rethrown to the
	 * caller.
	 */
	public boolean commit() throws Exception
	{
		log.debug(getClass().getSimpleName() + " will commit changes.");
		
		try
		{
			MacSupplicantProfile[] allProfiles = new MacSupplicantProfile[profiles.size()];
			profiles.toArray(allProfiles);
			
			//Write the plist
			plist.write(allProfiles);
			log.debug(" - Will write plist.");
			
			return true;
		}
		catch(IOException e)
		{
			log.warn("Error occurred committing supplicant profiles.", e);
			throw e;
		}
		catch(InvalidXmlException e)
		{
			log.warn("Error occurred committing supplicant profiles.", e);
			throw e;
		}
	}
	
	public int getProfileCount()
	{
		return profiles.size();
	}
	
	public MacSupplicantProfile getProfile(int i)
	{
		return profiles.get(i);
	}
	
	/**
	 * Any profiles with the same name are removed before inserting, which can shift positions:
	 * with three profiles, replacing one leaves two, so an index of 3 then makes Vector.add throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public void add(MacSupplicantProfile value)
	{
		deleteProfile(value.getProfileName());
		
		profiles.add(value.getIndex(), value);
	}
	
	/**
	 * Loops until no match remains, so every duplicate with that name is removed, not just the
	 * first.
	 */
	public void deleteProfile(String profileName)
	{
		MacSupplicantProfile targetProfile = getProfile(profileName);
		
		while( targetProfile != null )
		{
			// Removal uses the profile object itself, so its stored index need not match its
			// position in the list.
			profiles.remove(targetProfile);
			
			targetProfile = getProfile(profileName);
		}
	}
	
	/**
	 * Returns the first profile whose name equals strName exactly, or null if none does; a null
	 * strName throws NullPointerException once the list is non-empty.
	 */
	public MacSupplicantProfile getProfile(String strName)
	{
		log.debug("Looking for profile '" + strName + "'.");
		
		for( int i = 0; i < profiles.size(); i++ )
		{
			log.debug("  - Looking at: " + profiles.get(i).getProfileName());
			if( strName.equals(profiles.get(i).getProfileName()) )
			{
				log.debug("Found profile.");
				return profiles.get(i);
			}
		}
		
		log.debug("Did not find profile.");
		return null;
	}
	
}
