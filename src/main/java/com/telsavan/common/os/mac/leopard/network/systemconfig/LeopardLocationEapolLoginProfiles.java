/*
 * Keeps an ordered collection of EAPOL login profiles, each stored under a string key, in two
 * parallel lists whose positions match. parse accepts two dictionary layouts: when a key is a
 * UUID, its dictionary value is its own profile; otherwise the whole dictionary is read as one
 * profile under a fixed key. generate writes the profiles back under their stored keys in
 * insertion order.
 */
package com.telsavan.common.os.mac.leopard.network.systemconfig;

import com.telsavan.common.os.mac.common.MacUtil;
import com.telsavan.common.os.mac.common.plist.pojo.Dict;
import com.telsavan.common.os.mac.common.plist.pojo.PairValue;

import java.util.Vector;

import org.apache.log4j.Logger;

public class LeopardLocationEapolLoginProfiles {
	private static final Logger log = Logger.getLogger(LeopardLocationEapolLoginProfiles.class);
	
	public static final String OLD_STYLE_PROFILE_GUID = "AD231044-DF43-4AA1-91F8-9ED61141BAD2";
	
	/**
	 * Serves as the lock for both lists; each change adds or removes at the same index in both, so
	 * key i stays paired with profile i.
	 */
	private Vector<String> cls_Keys;
	private Vector<LeopardLocationEapolLoginProfile> cls_Profiles;
	
	public LeopardLocationEapolLoginProfiles() {
		super();
		cls_Keys = new Vector<String>();
		cls_Profiles = new Vector<LeopardLocationEapolLoginProfile>();
	}
	
	public int getCount() {
		return cls_Keys.size();
	}

	public void clear() {
		synchronized (cls_Keys) {
			cls_Keys.clear();
			cls_Profiles.clear();
		}
	}
	
	public void addKey(String cls_GUID, LeopardLocationEapolLoginProfile oProfile) {
		synchronized (cls_Keys) {
			// Duplicate keys are not rejected, and getProfileForKey then returns only the first
			// match.
			cls_Keys.add(cls_GUID);
			cls_Profiles.add(oProfile);
		}
	}
	
	public void removeProfile(int nIndex) {
		synchronized (cls_Keys) {
			cls_Keys.remove(nIndex);
			cls_Profiles.remove(nIndex);
		}
	}
	
	public LeopardLocationEapolLoginProfile getProfile(int nIndex) {
		synchronized (cls_Keys) {
			return cls_Profiles.get(nIndex);
		}
	}
	
	public LeopardLocationEapolLoginProfile getProfileForKey(String cls_GUID) {
		synchronized (cls_Keys) {
			final int nProfileIndex = cls_Keys.indexOf(cls_GUID);
			if (nProfileIndex >= 0) {
				return cls_Profiles.get(nProfileIndex);
			}
			return null;
		}
	}
	
	/**
	 * Appends to the existing entries without clearing them, so calling it twice on the same
	 * dictionary adds each profile twice unless clear is called first.
	 */
	public void parse(Dict cls_Dict) {
		for (int i=0;i<cls_Dict.getPairCount();i++) {
			final String cls_NetworkId = cls_Dict.getPair(i).getKey();
			final PairValue cls_Data = cls_Dict.getPair(i).getValue();
			
			log.debug("       - Parsing key " + cls_NetworkId + ".");

			if (MacUtil.isUUID(cls_NetworkId)) {
				log.debug("         - Key is post-10.5.4 style.");
				if (cls_Data instanceof Dict) {
					parseSingleProfile(cls_NetworkId, (Dict)cls_Data);
				}
				else {
					log.debug("       - Not a login profile (" + cls_Dict + ")");
				}
			}
			else {
				// At the first non-UUID key, the whole dictionary is parsed as one profile under
				// OLD_STYLE_PROFILE_GUID and the loop is forced to end. Profiles from UUID keys
				// read before that point stay added beside it.
				log.debug("         - Key is pre-10.5.4 style.");
				parseSingleProfile(OLD_STYLE_PROFILE_GUID, cls_Dict);
				i = cls_Dict.getPairCount() + 1;
			}
		}
	}
	
	private void parseSingleProfile(String cls_GUID, Dict cls_Data) {
		log.debug("         - Adding profile as key " + cls_GUID);
		LeopardLocationEapolLoginProfile oLoginProfile = new LeopardLocationEapolLoginProfile();
		oLoginProfile.parse(cls_Data);
		addKey(cls_GUID, oLoginProfile);
	}
	
	public Dict generate() {
		Dict cls_Dict = new Dict();
		synchronized (cls_Keys) {
			for (int i=0;i<cls_Keys.size();i++) {
				cls_Dict.addPair(cls_Keys.get(i), cls_Profiles.get(i).generate());
			}
		}
		return cls_Dict;
	}
}
