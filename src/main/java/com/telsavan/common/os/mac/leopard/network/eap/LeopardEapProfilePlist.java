package com.telsavan.common.os.mac.leopard.network.eap;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.os.mac.common.plist.PlistUtil;
import com.telsavan.common.os.mac.common.plist.pojo.Dict;
import com.telsavan.common.os.mac.common.plist.pojo.PairValue;
import com.telsavan.common.os.mac.common.plist.pojo.Plist;
import com.telsavan.common.os.mac.common.plist.pojo.ValueArray;
import com.telsavan.common.util.FileHandler;
import com.telsavan.common.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This class manages the com.apple.eap.profiles.plist file and provides
 * structured access to the information therein.
 * <br/><br/>
 * The format of the file is :
 * <UL>
 * 	<LI>
 * 		&lt;key&gt;Profiles&lt;/key&gt;
 * 		<UL>
 * 			<LI>
 * 				&lt;array&gt;
 * 					<UL>
 * 						<LI>
 * 							&lt;dict&gt;
 * 						</LI>
 * 						<LI>
 * 							&lt;/dict&gt;
 * 						</LI>
 * 						<LI>...</LI>
 * 					</UL>
 * 				&lt;/array&gt;
 * 			</LI>
 * 		</UL>
 * 	</LI>
 * </UL>
 * The structured form of the data is managed in the class instance itself
 * by tracking each list item.
 *
 */
public class LeopardEapProfilePlist {
	///Variables---------------------------------------------------------------
	/**
	 * Logging
	 */
	private static final Logger log = Logger.getLogger(LeopardEapProfilePlist.class);
		
	/**
	 * The directory
	 */
	public static final String DIRECTORY = "/Library/Preferences";
	
	/**
	 * The eap plist path relative to the user home
	 */
	public static final String FILE = DIRECTORY + "/com.apple.eap.profiles.plist";
	
	/**
	 * The key under which the array of EAP profiles is stored.
	 */
	public static final String PROFILES = "Profiles";
			
	/**
	 * The disk file handler to access the disks for file read/write
	 */
	private final FileHandler cls_FileHandler;
	
	/**
	 * The shell command handler to read files
	 */
	private final CommandHandler cls_CommandHandler;
	
	/**
	 * The file handle
	 */
	private final File cls_File;
	
	/**
	 * The structured profile information under this plist.
	 */
	private final Vector<LeopardEapProfile> cls_Profiles = new Vector<LeopardEapProfile>();
	
	///Constructors------------------------------------------------------------
	/**
	 * Constructor.
	 * 
	 * @param fileHandler the disk access handling
	 */
	public LeopardEapProfilePlist(FileHandler fileHandler, CommandHandler commandHandler) {
		cls_FileHandler = fileHandler;
		cls_CommandHandler = commandHandler;
		// FILE is resolved under the user's home, not the filesystem root, so this is the per-user
		// EAP profiles file.
		cls_File = new File(FileUtil.getUserHome(), FILE);
	}
	
	///Getter methods----------------------------------------------------------	
	/**
	 * @return the eap preferences file
	 */
	public File getFile() {
		return cls_File;
	}
	
	///Plist client interface--------------------------------------------------
	/**
	 * Reloads this plist's information from disk, cleaning out local memory
	 * changes and reloading from disk.
	 */
	public void refresh() {
		log.info("Will refresh current eap profile plist.");
		Plist plist = getCurrentPlist();
		// Any unsaved in-memory changes are discarded.
		parse(plist);
	}
	
	/**
	 * Commits this plist to disk.
	 * 
	 * @throws IOException If any file system exception occurs.
	 */
	public void write() throws IOException {
		log.info("Will write eap profile plist.");
		Plist plist = generatePlist();
		log.debug("Will write file " + cls_File + " to handler.");
		// The whole file is rebuilt from the in-memory list. Other top-level keys and non-dict
		// array items read from disk are not written back.
		cls_FileHandler.writeFile(cls_File, plist.getXml());
	}
	
	//Public client calls
	public int getProfileCount() {
		return cls_Profiles.size();
	}
	
	public LeopardEapProfile getProfile(int index) {
		return cls_Profiles.get(index);
	}
	
	public LeopardEapProfile getProfileByName(String userDefinedProfileName) {
		log.debug("Looking for EAP profile '" + userDefinedProfileName + "'.");
		for (int i=0; i< cls_Profiles.size(); i++) {
			log.debug("  - Looking at '" + cls_Profiles.get(i).getUserDefinedName() + "'.");
			// Exact, case-sensitive match; the first match is returned. A null name throws.
			if (userDefinedProfileName.equals(cls_Profiles.get(i).getUserDefinedName()))
				return cls_Profiles.get(i);
		}
		return null;
	}
	
	public LeopardEapProfile getProfileByUniqueIdentifier(String uniqueIdentifier) {
		for (int i=0; i< cls_Profiles.size(); i++) {
			// Profiles with a null unique identifier never match. A null argument throws.
			if (uniqueIdentifier.equals(cls_Profiles.get(i).getUniqueIdentifier()))
				return cls_Profiles.get(i);
		}
		return null;
	}
	
	public void removeProfile(String userDefinedProfileName) {
		for (int i=0; i< cls_Profiles.size(); i++) {
			if (userDefinedProfileName.equals(cls_Profiles.get(i).getUserDefinedName()))
				cls_Profiles.remove(i--);
		}
	}
	
	public void setProfile(LeopardEapProfile profile ) {
		log.debug("Setting eap profile: " + profile);
		removeProfile(profile.getUserDefinedName());
		// The same-named entry is replaced and the new one placed at index 0, so the newest
		// profile comes first and names stay unique through this path.
		cls_Profiles.insertElementAt(profile, 0);
	}
	
	///Plist access routines---------------------------------------------------
	/**
	 * @return The current snapshot of the plist as found on disk.  In the
	 * 			event that the file is inaccessible, then a fresh, empty plist
	 * 			is returned.
	 */
	public Plist getCurrentPlist() {		
		// Falls back to the given empty Plist when the file cannot be read, so refresh then yields
		// no profiles.
		return PlistUtil.getCurrentPlist(
				cls_FileHandler,
				cls_CommandHandler,
				cls_File,
				new Plist());
	}
	
	/**
	 * Synchronized to ensure that changes aren't made to the object while
	 * processing information from the plist file.
	 * 
	 * @param plist The plist we are working with as loaded from the disk.
	 */
	protected synchronized void parse(Plist plist) {
		//TODO: Verify that clearing the fields is the right move to adjust 
		//for memory changes not written to disk but marked as dirty in the
		//plist and object.  Also think about the affect on bindings.
		log.debug("Will clear " + cls_Profiles.size() + " old profiles.");
		// The list is rebuilt from the plist alone; earlier in-memory edits are lost.
		cls_Profiles.clear();
		
		//Ensure the plist has a dictionary
		if (plist.getDict() == null)
			plist.setDict(new Dict());
		
		//Get the profiles into an edit-ready array
		ValueArray profileArray = plist.getDict().getArray(PROFILES, new ValueArray());
				
		//Parse the profiles from the array.
		for (int i=0; i < profileArray.getValueCount(); i++) {
			PairValue item = profileArray.getValue(i);
			// Non-dict entries are skipped and therefore dropped by the next write.
			if (item instanceof Dict)
			{
				LeopardEapProfile profile = new LeopardEapProfile();
				profile.parse((Dict) item);
				log.debug("  - Adding profile " + profile.getUserDefinedName());
				cls_Profiles.add(profile);
			}
		}
		log.debug("Loaded " + cls_Profiles.size() + " eap profiles during refresh.");
	}
	
	/**
	 * Creates a plist ready for write to disk.
	 */
	protected Plist generatePlist() {
		Dict dict = new Dict();
		
		//Generate the profiles array
		ValueArray profileArray = new ValueArray();
		dict.addPair(PROFILES, profileArray);		
		
		//Embed each profile
		for (int i=0; i < cls_Profiles.size(); i++)
			profileArray.addValue(cls_Profiles.get(i).generate(false, false));
		
		//Create the return plist
		Plist plist = new Plist();
		plist.setDict(dict);
		
		//Return the final result.
		return plist;
	}
}
