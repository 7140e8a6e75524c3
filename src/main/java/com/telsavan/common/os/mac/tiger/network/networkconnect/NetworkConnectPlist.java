/*
 * Keeps a user's 802.1X supplicant profiles in sync with a per-host networkConnect property list,
 * mapping between MacSupplicantProfile objects and plist dictionaries. load reads the file (or an
 * empty plist) and parses the profile array. write first imports any new or forced-readd profiles
 * one at a time through a temporary import file opened with the system open command, polling the
 * real file until each appears with a unique identifier. It then copies those identifiers back
 * onto the profiles and rewrites the whole profile array. The nested enums translate TTLS inner
 * authentication, EAP-FAST PAC settings and EAP types between stored names and plist values.
 */
package com.telsavan.common.os.mac.tiger.network.networkconnect;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.command.CommandResponse;
import com.telsavan.common.os.mac.common.MacUtil;
import com.telsavan.common.os.mac.common.plist.PlistConstants;
import com.telsavan.common.os.mac.common.plist.pojo.Dict;
import com.telsavan.common.os.mac.common.plist.pojo.Plist;
import com.telsavan.common.os.mac.common.plist.pojo.ValueArray;
import com.telsavan.common.os.mac.common.plist.pojo.ValueBoolean;
import com.telsavan.common.os.mac.common.plist.pojo.ValueInteger;
import com.telsavan.common.os.mac.common.plist.pojo.ValueString;
import com.telsavan.common.os.mac.tiger.network.internetconnect.InternetConnect;
import com.telsavan.common.os.mac.tiger.network.internetconnect.MacSupplicantProfile;
import com.telsavan.common.parse.InvalidXmlException;
import com.telsavan.common.util.FileHandler;
import com.telsavan.common.util.FileUtil;
import com.telsavan.common.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class NetworkConnectPlist
{
	private static final Logger log = Logger.getLogger(NetworkConnectPlist.class);

	/**
	 * The ${MAC} placeholder is filled with the constructor's macAddress, and the resulting path
	 * is resolved under the user's home directory.
	 */
	public static final String NETWORK_CONNECT_FILE = "/Library/Preferences/ByHost/com.apple.networkConnect.${MAC}.plist";

	private static final String CONNECT_BY_DEFAULT = "ConnectByDefault";
	private static final String IPSEC = "IPSec";
	private static final String NETWORK_PORT = "Network Port";
	private static final String OUTER_IDENTITY = "OuterIdentity";
	private static final String PPP = "PPP";
	private static final String PPP_AUTH_NAME = "AuthName";
	private static final String PPP_AUTH_PASSWORD = "AuthPassword";
	private static final String PPP_USER_DEFINED_NAME = "UserDefinedName";
	private static final String PROTOCOLS = "Protocols";
	private static final String PROTOCOLS_ON = "On";
	private static final String PROTOCOLS_PROTOCOL = "Protocol";
	private static final String WIRELESS_NETWORK = "Wireless Network";

	public static final String TTLS_INNER_AUTHENTICATION = "TTLSInnerAuthentication";
	public static final String UNIQUE_IDENTIFIER = "UniqueIdentifier";

	public static final String EAP_FAST_PROVISION_PAC = "EAPFASTProvisionPAC";
	public static final String EAP_FAST_PROVISION_PAC_ANONYMOUSLY = "EAPFASTProvisionPACAnonymously";
	public static final String EAP_FAST_USE_PAC = "EAPFASTUsePAC";

	//This is the actual magic number:
	private static final String SERVICE_ID_8021X = "-2";

	// this is the "import" equivelant, when an import is in process
	private static final String IMPORT_SERVICE_ID_8021X = "8021X";

	private final FileHandler fileHandler;
	private final CommandHandler commandHandler;

	/**
	 * Fixed at construction; every read and write in this class goes through this one file, via
	 * fileHandler.
	 */
	private final File plistFile;


	/**
	 * Pairs the plist spelling (OsName) with the enum constant name (dbName); for example,
	 * MSCHAPV2 is written to the plist as "MSCHAPv2".
	 */
	public enum TtlsInnerAuthentication {
		MSCHAPV2("MSCHAPv2"),
		MSCHAP("MSCHAP"),
		CHAP("CHAP"),
		PAP("PAP"),
		NONE("NONE");

		public final  String OsName;
		public final  String dbName;

		TtlsInnerAuthentication(String osName) {
			dbName = this.name();
			this.OsName = osName;
		}

		/**
		 * Matching is exact and case-sensitive, so "mschapv2" or an absent key read as "" yields
		 * null.
		 */
		public static TtlsInnerAuthentication getByOsName(String osName) {
			for (TtlsInnerAuthentication tia : values()) {
				if (tia.OsName.equals(osName))
					return tia;
			}

			return null;
		}

		public static TtlsInnerAuthentication getByDbName(String dbName) {
			for (TtlsInnerAuthentication tia : values()) {
				if (tia.dbName.equals(dbName))
					return tia;
			}

			return null;
		}
	}

	/**
	 * The levels are cumulative: each higher id implies all lower capabilities, which is why the
	 * getters below compare with >= instead of testing equality.
	 */
	public enum EapFastPacFlag {

		NO_PAC(0),
		USE_PAC(1),
		USE_AUTO_PAC(2),
		USE_AUTO_ANON_PAC(3);

		/**
		 * The id rendered as a decimal string, so USE_AUTO_PAC has dbName "2".
		 */
		public String dbName;
		private int id;

		private EapFastPacFlag(int id) {
			this.dbName = id + "";
			this.id = id;
		}

		/**
		 * For USE_AUTO_PAC (id 2), getUsePac and getAutoPac return true and getAnonPac returns
		 * false.
		 */
		public boolean getUsePac() {
			return (id >= USE_PAC.id);
		}

		public boolean getAutoPac() {
			return (id >= USE_AUTO_PAC.id);
		}

		public boolean getAnonPac() {
			return (id >= USE_AUTO_ANON_PAC.id);
		}

		/**
		 * Any id outside 0 to 3, for example 7, falls back to NO_PAC instead of failing.
		 */
		public static EapFastPacFlag getInstance(int value) {

			EapFastPacFlag[] values = EapFastPacFlag.values();

			for (int i = 0; i < values.length; i++)
				if (value == values[i].id)
					return values[i];

			return NO_PAC;
		}

		/**
		 * The checks run from the strongest level down, and a flag counts only when all weaker
		 * flags are also set: (true, false, true) gives USE_PAC, and (false, true, true) gives
		 * NO_PAC.
		 */
		public static EapFastPacFlag getInstance(boolean usePac,
				boolean autoPac, boolean anonPac) {

			if (usePac && autoPac && anonPac)
				return USE_AUTO_ANON_PAC;

			if (usePac && autoPac)
				return USE_AUTO_PAC;

			if (usePac)
				return USE_PAC;

			return NO_PAC;
		}
	}

	/**
	 * Declaration order matters, because createDictForProfile writes one Protocols entry per
	 * constant in values() order.
	 */
	public enum KnownEapType {
		TTLS("TTLS", "TTLS"),
		TLS("TLS", "TLS"),
		EAP_FAST("EAP-FAST", "EAP-FAST"),
		PEAP("PEAP", "PEAP"),
		LEAP("LEAP", "LEAP"),
		MD5("MD5", "MD5");

		public final String  osName;
		public final  String dbName;

		/**
		 * The arguments are dbName first, then osName; every constant currently passes the same
		 * string for both.
		 */
		private KnownEapType(String dbName, String osName)
		{
			this.dbName = dbName;
			this.osName = osName;
		}

		/**
		 * Compares only against dbName; createDictForProfile uses this to decide which profile EAP
		 * types still need their own extra Protocols entries.
		 */
		public final static boolean isDbNameKnown(String dbName) {

			KnownEapType[] eapTypes = KnownEapType.values();
			for (KnownEapType type : eapTypes)
				if (type.dbName.equals(dbName))
					return true;

			return false;
		}
	}

	public NetworkConnectPlist(FileHandler fileHandler, CommandHandler commandHandler, String macAddress)
	{
		this.fileHandler = fileHandler;
		this.commandHandler = commandHandler;
		this.plistFile = new File(FileUtil.getUserHome(), Util.replaceVariable(NETWORK_CONNECT_FILE, "MAC", macAddress));
	}

	public File getFile()
	{
		return this.plistFile;
	}

	/**
	 * A missing or unreadable file produces an empty plist, so this returns an empty array rather
	 * than throwing.
	 */
	public MacSupplicantProfile[] load() throws IOException, InvalidXmlException
	{
		log.info("Will load network connect plist.");

		return NetworkConnectPlist.parse(getCurrentPlist(), false);
	}

	// This method will try to add any profiles that do not exist, then update modified profiles
	public void write(MacSupplicantProfile[] profiles) throws IOException, InvalidXmlException
	{
		log.info("Will write network connect plist.");

		try
		{
			// Any Throwable from InternetConnect.readX is discarded, so the write continues
			// whatever happens there.
			InternetConnect.readX(commandHandler, fileHandler);
		}
		catch (Throwable t)
		{ // Ignore
		}

		//Collect the profiles that are not marked as forced readd:
		ArrayList list = new ArrayList();
		// Splits the profiles so that forced-readd profiles can first be removed from the file and
		// then imported again below.
		for (int i = 0; i < profiles.length; i++)
		{
			if (!profiles[i].getForceReadd())
			{
				log.debug("Profile " + profiles[i].getProfileName() + " is not a forced readd.");
				list.add(profiles[i]);
			}
			else
				log.debug("Profile " + profiles[i].getProfileName() + " is a forced readd.");
		}

		//If we deleted any of the supplicant profiles, then we'll need to do a little cleanup:
		if (list.size() != profiles.length)
		{
			log.info("At least one supplicant profile was marked as forcedReadd.");
			log.info("Will remove the forceAdd profile and write file.");

			// The recursive call writes only the survivors. None of them is forced-readd, so it
			// does not recurse again, and the file no longer holds the forced profiles when
			// getAdds picks them up below.
			MacSupplicantProfile[] newProfiles = new MacSupplicantProfile[list.size()];
			list.toArray(newProfiles);
			this.write(newProfiles);

			log.info("Done with forceAdd update.");
		}

		// Covers profiles that are not yet in the file and forced-readd profiles, and holds the
		// same object references as profiles.
		MacSupplicantProfile[] addProfiles = NetworkConnectPlist.getAdds(profiles);

		for (int i = 0; i < addProfiles.length; i++)
		{
			log.debug(" - Will write added profile " + addProfiles[i].getProfileName() + ".");
			// Each added profile gets its own import file containing just that one profile, built
			// without a UniqueIdentifier.
			File temp = File.createTempFile("xpc_", ".internetconnect");
			Plist plist = NetworkConnectPlist.generatePlistForImport(new MacSupplicantProfile[]{addProfiles[i]});
			fileHandler.writeFile(temp, plist.getXml());

			// The application is killed before open so that the import starts from a fresh launch.
			InternetConnect.killApplication(commandHandler);

			CommandResponse response = commandHandler.executeCommand(new String[] {"/usr/bin/open", temp.getAbsolutePath()});
			MacUtil.runApplescript(commandHandler, fileHandler, "tell application \"Finder\" to set visible of process \"Internet Connect\" to false");
			// Waits only for the open command to finish; the import itself is confirmed by the
			// polling loop below.
			response.waitFor();

			log.debug("Will wait for import to complete...");

			// Polls at most four times, 1200 ms apart, so about 4.8 s in all. If the profile never
			// appears, the loop simply ends and the lookup after the loop logs an error.
			int count = 0;
			boolean finished = false;
			while (count < 4 && !finished)
			{
				count++;

				try
				{
					Thread.sleep(1200);
				}
				catch (Exception e)
				{
				}

				// Reloads the real networkConnect file each time, not the temporary import file.
				MacSupplicantProfile[] parsed = this.load();
				log.debug("  - On check " + count + ", " + parsed.length + " were loaded.");

				for (int j = 0; j < parsed.length; j++)
				{
					MacSupplicantProfile profile = parsed[j];
					if (addProfiles[i].getProfileName().equals(profile.getProfileName()))
					{
						log.debug("     - Our new profile was found.");
						if (profile.getUniqueIdentifier() != null && profile.getUniqueIdentifier().length() > 0)
						{
							//Even if the network connect plist gets A profile with the right
							// name, that profile isn't fully populated.  Wait until the profile is totally
							// populated, before continuing.
							log.debug("       - Our new profile is fully populated.  We are ready to continue.");
							finished = true;
						}
					}
				}
			}

			log.debug("Import is complete.");

			// If the temp file cannot be deleted now, it is scheduled for deletion when the JVM
			// exits.
			InternetConnect.killApplication(commandHandler);
			if (!temp.delete())
				temp.deleteOnExit();
		}

		Plist plist = this.getCurrentPlist();
		// Besides listing the profiles, parse gives the plist an empty Dict when it has none,
		// which populatePlist depends on when updating this plist.
		MacSupplicantProfile[] localProfiles = NetworkConnectPlist.parse(plist, false);
		for (int i = 0; i < addProfiles.length; i++)
		{
			MacSupplicantProfile profile = this.getProfileByName(localProfiles, addProfiles[i].getProfileName());

			if (profile != null)
			{
				log.debug(" - For " + profile.getProfileName() + ", inserting unique identifier " + profile.getUniqueIdentifier() + ".");
				// Because addProfiles shares references with profiles, the identifier set here
				// also reaches the full update written below.
				addProfiles[i].setUniqueIdentifer(profile.getUniqueIdentifier());
			}
			else
				log.error("Added profile '" + addProfiles[i].getProfileName() + "' but it is not in the file.");
		}

		// Rewrites the array from every passed profile, including forced-readd ones, on top of
		// what was just read back.
		plist = NetworkConnectPlist.generatePlistForUpdate(plist, profiles);

		log.debug("Will write file " + this.plistFile + " to handler.");
		fileHandler.writeFile(this.plistFile, plist.getXml());
	}

	private static MacSupplicantProfile[] getAdds(MacSupplicantProfile[] profiles)
	{
		ArrayList list = new ArrayList();

		for (int i = 0; i < profiles.length; i++)
		{
			MacSupplicantProfile profile = profiles[i];
			if (!profile.getExists() || profile.getForceReadd())
				list.add(profile);
		}

		MacSupplicantProfile[] addProfiles = new MacSupplicantProfile[list.size()];
		list.toArray(addProfiles);
		return addProfiles;
	}

	/**
	 * Falls back to an empty Plist both when the file is missing and when reading or parsing it
	 * throws, and logs either case only at debug level.
	 */
	private Plist getCurrentPlist() throws IOException, InvalidXmlException
	{
		Plist readP = null;
		log.debug("[CPN~] Will read from file " + this.plistFile);

		if (!fileHandler.exists(this.plistFile))
		{
			log.debug("NetworkConnect config file doesn't exist.  Will use blank.");
			readP = new Plist();
		}
		else
		{
			try
			{
				readP = PlistConstants.readPlist(commandHandler, fileHandler, this.plistFile);
			}
			catch (Exception e)
			{
				log.debug("Error occurred while parsing networkConnect config file.  Will use blank.", e);
				readP = new Plist();
			}
		}

		return readP;
	}

	/**
	 * Returns the first profile whose name matches, so among duplicate names the earlier one wins;
	 * returns null when none matches.
	 */
	private MacSupplicantProfile getProfileByName(MacSupplicantProfile[] profiles, String name)
	{
		for (int i = 0; i < profiles.length; i++)
		{
			String profileName = profiles[i].getProfileName();
			if (name.equals(profileName))
				return profiles[i];
		}

		return null;
	}

	/**
	 * populatePlist replaces only the 802.1X profile array, so other top-level keys of the read
	 * plist carry into the result.
	 */
	protected static Plist generatePlistForUpdate(Plist readPlist, MacSupplicantProfile[] profiles)
	{
		Plist plist = (Plist) readPlist.clone();
		NetworkConnectPlist.populatePlist(plist, false, profiles);
		return plist;
	}

	/**
	 * Starts from a fresh Dict and writes under the import key, so nothing from the existing file
	 * appears in the import document.
	 */
	protected static Plist generatePlistForImport(MacSupplicantProfile[] profiles)
	{
		Plist plist = new Plist();
		plist.setDict(new Dict());

		NetworkConnectPlist.populatePlist(plist, true, profiles);

		log.debug("PLIST FOR IMPORT " + "\n" + plist.getXml());

		return plist;
	}

	/**
	 * The import and the real file store the same array under different top-level keys, chosen
	 * here by isImport.
	 */
	private static void populatePlist(Plist plist, boolean isImport, MacSupplicantProfile[] profiles)
	{
		String serviceId8021X = (isImport ? IMPORT_SERVICE_ID_8021X : SERVICE_ID_8021X);

		ValueArray array = plist.getDict().getArray(serviceId8021X, null);
		if (array == null)
		{
			array = new ValueArray();
			plist.getDict().addPair(serviceId8021X, array);
		}

		// The array is rebuilt from scratch, so any profile missing from the argument is dropped
		// from the plist.
		array.removeAllValues();
		for (int i = 0; i < profiles.length; i++)
		{
			Dict dict = NetworkConnectPlist.createDictForProfile(profiles[i], isImport);
			array.addValue(dict);
		}

		// With zero profiles the key itself is removed instead of being left as an empty array.
		if (array.getValueCount() == 0)
		{
			plist.getDict().removeKey(serviceId8021X);
		}
	}

	/**
	 * Only writes the optional keys when they carry something. Empty outer identity, unique
	 * identifier or SSID, and a false ConnectByDefault, are left out altogether.
	 */
	protected static final Dict createDictForProfile(MacSupplicantProfile profile, boolean isImport)
	{
		Dict dict = new Dict();

		if (profile.getConnectByDefault())
			dict.addPair(CONNECT_BY_DEFAULT, new ValueBoolean(true));

		// The three EAP-FAST booleans come from the cumulative flag. USE_PAC writes EAPFASTUsePAC
		// true and the two provisioning keys false.
		if (profile.isEapFastInitialized() || !EapFastPacFlag.NO_PAC.equals(profile.getEapFastPacFlag()))
		{
			dict.addPair(EAP_FAST_PROVISION_PAC, new ValueBoolean(profile.getEapFastPacFlag().getAutoPac()));
			dict.addPair(EAP_FAST_PROVISION_PAC_ANONYMOUSLY, new ValueBoolean(profile.getEapFastPacFlag().getAnonPac()));
			dict.addPair(EAP_FAST_USE_PAC, new ValueBoolean(profile.getEapFastPacFlag().getUsePac()));
		}

		//We need to have a blank IPSec section, which appears to be the following in the xml:
		dict.addPair(IPSEC, new Dict());

		dict.addPair(NETWORK_PORT, new ValueString(profile.getNetworkInterface()));

		if (profile.getOuterIdentity().length() > 0)
			dict.addPair(OUTER_IDENTITY, new ValueString(profile.getOuterIdentity()));

		String authName = profile.getUserName();
		String authPassword = profile.getPassword();

		Dict pppDict = new Dict();
		pppDict.addPair(PPP_AUTH_NAME, new ValueString(authName));
		// A profile that doesn't exist yet and has an empty password
		// gets no AuthPassword entry in this dict.
		if (profile.getExists() || authPassword.length() > 0)
			pppDict.addPair(PPP_AUTH_PASSWORD, new ValueString(authPassword));
		// The profile name is stored as UserDefinedName inside PPP, which is where parseProfile
		// reads it back.
		pppDict.addPair(PPP_USER_DEFINED_NAME, new ValueString(profile.getProfileName()));

		dict.addPair(PPP, pppDict);

		//Be careful with this, because this is strictly array order dependent.
		ValueArray protocolArray = new ValueArray();
		dict.addPair(PROTOCOLS, protocolArray);

		// Writes every known type, on or off. A profile with {"PEAP", "XYZ"} gets six entries,
		// with On set to 1 only for PEAP, followed by the extra XYZ entry from the next loop.
		KnownEapType[] eapTypes = KnownEapType.values();
		for (KnownEapType eapType : eapTypes)
		{
			Dict d1 = new Dict();
			d1.addPair(PROTOCOLS_ON, new ValueInteger(profile.includesEapType(eapType.dbName) ? 1 : 0));
			d1.addPair(PROTOCOLS_PROTOCOL, new ValueString(eapType.osName));
			protocolArray.addValue(d1);
		}

		// Types that are not known are appended after the fixed block with On true, so they
		// survive a parse round trip.
		String[] profileEapTypes = profile.getEapTypes();
		for (int i = 0; i < profileEapTypes.length; i++)
		{
			if (!KnownEapType.isDbNameKnown(profileEapTypes[i]))
			{
				Dict d1 = new Dict();
				d1.addPair(PROTOCOLS_ON, new ValueBoolean(true));
				d1.addPair(PROTOCOLS_PROTOCOL, new ValueString(profileEapTypes[i]));
				protocolArray.addValue(d1);
			}
		}

		// The plist receives the OsName spelling, for example "MSCHAPv2".
		dict.addPair(TTLS_INNER_AUTHENTICATION, new ValueString(profile.getTtlsInnerAuthentication().OsName));

		// UniqueIdentifier is not placed on the "import" plist file.
		if (!isImport && profile.getUniqueIdentifier().length() > 0)
			dict.addPair(UNIQUE_IDENTIFIER, new ValueString(profile.getUniqueIdentifier()));

		if (profile.getSsid().length() > 0)
			dict.addPair(WIRELESS_NETWORK, new ValueString(profile.getSsid()));

		return dict;
	}

	/**
	 * Can change its argument by installing an empty Dict when the plist has none. The method is
	 * synchronized on the class.
	 */
	protected static synchronized MacSupplicantProfile[] parse(Plist plist, boolean isImport)
	{
		if (plist.getDict() == null)
			plist.setDict(new Dict());

		String serviceId8021X = (isImport ? IMPORT_SERVICE_ID_8021X : SERVICE_ID_8021X);

		// A missing profile array yields an empty result. Each element is cast to Dict, so every
		// entry must be a dictionary.
		ValueArray array = plist.getDict().getArray(serviceId8021X, new ValueArray());
		MacSupplicantProfile[] profiles = new MacSupplicantProfile[array.getValueCount()];
		for (int i = 0; i < array.getValueCount(); i++)
			profiles[i] = NetworkConnectPlist.parseProfile(isImport, i, (Dict) array.getValue(i));

		return profiles;
	}

	/**
	 * When not importing, the profile is constructed as existing. Its position in the array is
	 * kept as index.
	 */
	private static MacSupplicantProfile parseProfile(boolean isImport, int index, Dict dict)
	{
		Dict pppDict = dict.getDict(PPP, new Dict());

		// Only the presence of the key matters here, whatever its value. The stored value is read
		// separately for the PAC flag below.
		boolean usePac = (dict.getKeyValue(EAP_FAST_USE_PAC) != null);

		MacSupplicantProfile profile = new MacSupplicantProfile(!isImport, pppDict.getString(PPP_USER_DEFINED_NAME, ""),
				dict.getString(NetworkConnectPlist.UNIQUE_IDENTIFIER, ""), usePac);
		profile.setIndex(index);
		profile.setConnectByDefault(dict.getBoolean(CONNECT_BY_DEFAULT, false));
		// A profile without a Network Port key defaults to "en0".
		profile.setNetworkInterface(dict.getString(NETWORK_PORT, "en0"));
		profile.setSsid(dict.getString(WIRELESS_NETWORK, ""));

		profile.setUserName(pppDict.getString(PPP_AUTH_NAME, ""));
		profile.setPassword(pppDict.getString(PPP_AUTH_PASSWORD, ""));
		profile.setOuterIdentity(dict.getString(OUTER_IDENTITY, ""));

		profile.setEapTypes(NetworkConnectPlist.parseEapTypes(dict.getArray(PROTOCOLS, new ValueArray())));
		profile.setTtlsInnerAuthentication(TtlsInnerAuthentication.getByOsName(dict.getString(NetworkConnectPlist.TTLS_INNER_AUTHENTICATION, "")));
		// Missing keys read as false, so a profile without EAP-FAST keys gets NO_PAC.
		profile.setEapFastPacFlag(EapFastPacFlag.getInstance(
				dict.getBoolean(EAP_FAST_USE_PAC, false),
				dict.getBoolean(EAP_FAST_PROVISION_PAC, false),
				dict.getBoolean(EAP_FAST_PROVISION_PAC_ANONYMOUSLY, false)));

		return profile;
	}

	private static String[] parseEapTypes(ValueArray array)
	{
		ArrayList list = new ArrayList();
		for (int i = 0; i < array.getValueCount(); i++)
		{
			Dict dict = (Dict) array.getValue(i);

			// Only entries whose On integer is exactly 1 are kept. Entries with a missing or empty
			// Protocol string are skipped even when they are on.
			if (dict.getInteger(PROTOCOLS_ON, 0L) == 1)
			{
				String protocol = dict.getString(PROTOCOLS_PROTOCOL, null);

				if ((protocol != null) && (protocol.length() > 0))
					list.add(protocol);
			}
		}

		String[] eapTypes = new String[list.size()];
		list.toArray(eapTypes);
		return eapTypes;
	}
}
