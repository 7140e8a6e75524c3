/*
 * Reads and rewrites the system configuration preferences plist, managing its locations (the
 * entries under Sets) and which one is current. parse records the CurrentSet id with its "/Sets/"
 * prefix stripped and builds a LeopardLocation for each dictionary under Sets. generatePlist
 * re-reads the current plist, makes sure Sets and the current location's dict exist, and lets that
 * location populate the dict in place. write serializes the result, either straight through
 * FileHandler or via a temp file that Maccmd copies with admin rights. The Plist constructor makes
 * getCurrentPlist return that plist instead of reading the file; in that mode the file, handlers
 * and Maccmd are all null.
 */
package com.telsavan.common.os.mac.leopard.network.systemconfig;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.os.mac.common.plist.PlistUtil;
import com.telsavan.common.os.mac.common.plist.pojo.Dict;
import com.telsavan.common.os.mac.common.plist.pojo.Pair;
import com.telsavan.common.os.mac.common.plist.pojo.Plist;
import com.telsavan.common.os.mac.leopard.cmd.Maccmd;
import com.telsavan.common.util.FileHandler;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Logger;

public class LeopardPreferencePlist {
	private static final Logger log = Logger.getLogger(LeopardPreferencePlist.class);
	
	public static final String DIRECTORY = "/Library/Preferences/SystemConfiguration";
	public static final String FILE = DIRECTORY + "/preferences.plist";
	
	private static final String CURRENT_SET = "CurrentSet";
	private final static String SETS = "Sets";

	private final FileHandler fileHandler;
	private final CommandHandler commandHandler;
	private final Maccmd maccmd;
	private final File file;
	private final Plist testPlist;
	/**
	 * Holds the location id without the "/Sets/" prefix. It stays empty until parse or the setter
	 * runs, and getCurrentLocation may replace it with a new GUID.
	 */
	private String currentLocation = "";
	
	private Vector<LeopardLocation> locations = new Vector<LeopardLocation>();
	
	public LeopardPreferencePlist(FileHandler fileHandler, CommandHandler commandHandler, Maccmd maccmd) {
		this.fileHandler = fileHandler;
		this.commandHandler = commandHandler;
		this.maccmd = maccmd;
		this.file = new File("/", FILE);
		this.testPlist = null;
	}
	
	public LeopardPreferencePlist(Plist plist) {
		this.testPlist=plist;
		this.fileHandler=null;
		this.maccmd=null;
		this.commandHandler=null;
		this.file=null;
	}
	
	public File getFile() {
		return file;
	}

	public void refresh() {
		log.info("Will refresh preferences plist.");
		parse(getCurrentPlist());
	}
	
	public boolean write() throws IOException {
		log.info("Will write eap bindings plist.");
		// Passing false writes the whole login profile collection, unless the interface's own OS
		// check forces the single fixed-key profile.
		String newPlistXml = generatePlist(false).getXml();
		boolean success = false;
		
		// Without a Maccmd the file is written directly. Otherwise a temp file is written and
		// copied as admin, and the temp file is deleted whatever the copy returned.
		if (maccmd==null) {
			fileHandler.writeFile(file, newPlistXml);
			success = true;
		} else {
			File tmpFile = File.createTempFile("xpc_", ".tmp");
			fileHandler.writeFile(tmpFile, newPlistXml);
			log.debug("Will copy preferences file to system.");
			success = this.maccmd.copyFileAsAdmin(tmpFile, Maccmd.Destination.preferences);
			tmpFile.delete();
		}
		if (!success) {
			log.warn("Failed to write the preferences file.");
		}
		return success;
	}
	
	/**
	 * Outside the test constructor, each call reads the file afresh. So generatePlist starts from
	 * the file's present contents, not from the plist that parse saw.
	 */
	public Plist getCurrentPlist() {
		if (testPlist!=null) {
			return testPlist;
		}
		return PlistUtil.getCurrentPlist(fileHandler, commandHandler, file, new Plist());
	}
	
	public void setCurrentLocationId(String currentLocation) {
		this.currentLocation = currentLocation;
	}
	
	public String getCurrentLocationId() {
		return this.currentLocation;
	}
	
	public int getLocationCount() {
		return this.locations.size();
	}
	
	/**
	 * When no location matches the current id, this creates a location with a fresh GUID, adds it,
	 * and makes it current. For example, CurrentSet "/Sets/ABC" with Sets holding only "DEF" makes
	 * the current id a new GUID.
	 */
	public LeopardLocation getCurrentLocation() {
		LeopardLocation location = getLocation(getCurrentLocationId());
		if (location==null) {
			location = new LeopardLocation();
			location.setUniqueIdentifier(PlistUtil.generateGuid());
			locations.add(location);
			setCurrentLocationId(location.getUniqueIdentifier());
		}
		return location;
	}
	
	/**
	 * Linear search by unique identifier. id must be non-null because equals is called on it. The
	 * initial "" matches no location, so getCurrentLocation then creates one.
	 */
	public LeopardLocation getLocation(String id) {
		for (int i=0; i<locations.size(); i++) {
			if (id.equals(locations.get(i).getUniqueIdentifier())) {
				return locations.get(i);
			}
		}
		return null;
	}
	
	public synchronized void parse(Plist plist) {
		log.debug("Will parse preferences plist.");
		Dict rootDict = plist.getDict();
		if (rootDict==null) {
			log.debug(" - Creating new Dict.");
			rootDict=new Dict();
		}

		String currentLocationShort = rootDict.getString(CURRENT_SET, null);
		String currentLocation;
		if (currentLocationShort==null) {
			log.debug("Current location does not exist.  Will create.");
			// A fresh GUID never matches a parsed location, so the first getCurrentLocation call
			// later creates the location for it.
			currentLocation = PlistUtil.generateGuid();
		} else {
			// replace removes every occurrence of "/Sets/", so "/Sets/1234" becomes "1234".
			currentLocation = currentLocationShort.replace("/Sets/", "");
			log.debug("Found current location to be " + currentLocation);
		}
		setCurrentLocationId(currentLocation);

		Dict setsDict = rootDict.getDict(SETS, new Dict());
		
		log.debug("Will parse locations...");
		// Cleared so that the list reflects only this plist and repeated refreshes don't
		// accumulate locations.
		locations.clear();
		for (int i=0; i<setsDict.getPairCount(); i++) {
			Pair pair = setsDict.getPair(i);
			if (pair!=null) {
				String id = pair.getKey();
				// Entries whose value is not a Dict are skipped, and the null test is already
				// covered by instanceof.
				if ( (pair.getValue()!=null) && (pair.getValue() instanceof Dict) ) {
					log.debug(" - Will add location " + id);
					LeopardLocation location = new LeopardLocation();
					location.parse(id, (Dict)pair.getValue());
					locations.add(location);
				}
			}
		}
	}
	
	public Plist generatePlist(boolean fixedKeyProfileOnly) {
		log.debug("Will generate plist for LeopardPreferencePlist.");
		Plist preferencePlist = getCurrentPlist();
		Dict rootDict = preferencePlist.getDict();
		if (rootDict==null) {
			rootDict=new Dict();
			preferencePlist.setDict(rootDict);
		}

		Dict setsDict = rootDict.getDict(SETS, null);
		if (setsDict==null) {
			setsDict=new Dict();
			rootDict.addPair(SETS, setsDict);
		}
		
		// Must run before getCurrentLocationId on the next line, because it may create a location
		// and change the current id. The Sets entry is then keyed by the new id.
		LeopardLocation currentLocation = getCurrentLocation();
		Dict currentLocationDict = setsDict.getDict(getCurrentLocationId(), null);
		if (currentLocationDict==null) {
			currentLocationDict=new Dict();
			setsDict.addPair(getCurrentLocationId(), currentLocationDict);
		}

		// The location fills the dict that sits inside the plist tree, so the returned plist
		// carries the changes. Other sets and root keys keep what was read.
		currentLocation.popuplate(currentLocationDict, fixedKeyProfileOnly);

		log.debug("Returning generated preferences plist.");
		return preferencePlist;
	}
}
