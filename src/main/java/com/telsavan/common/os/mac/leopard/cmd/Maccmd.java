/*
 * Drives a separate command-line helper, launched through the inherited MacExeWrapper as "maccmd",
 * to change network, keychain, certificate, firewall, proxy and install settings. Each public
 * method builds a string array whose first element names a subcommand, then hands it to one of the
 * private runMaccmdFor* methods. Those methods choose the elevated or standard inherited runner
 * and block until the process ends. They then judge stdout and stderr with hasError and turn the
 * result into a boolean, a numeric code, joined text or raw lines. Byte payloads such as profiles
 * and PKCS#12 identities go through temp files that are deleted afterwards. A marker file, checked
 * on every call, switches on extra logging and the "debug" command prefix.
 */
package com.telsavan.common.os.mac.leopard.cmd;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.command.CommandResponse;
import com.telsavan.common.os.mac.common.network.networksetup.HttpProxyBehavior;
import com.telsavan.common.os.mac.common.util.Defaults;
import com.telsavan.common.os.mac.common.util.MacExeWrapper;
import com.telsavan.common.os.mac.leopard.cert.CertificateLoader;
import com.telsavan.common.os.mac.leopard.security.LeopardTrustSetting;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.util.FileUtil;
import com.telsavan.common.util.OsConstants;
import com.telsavan.common.util.Util;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class Maccmd extends MacExeWrapper
{
	/** A debug logger. */
	private static final Logger log = Logger.getLogger(Maccmd.class);

	/** Instantiation counter.  There should only ever be one! */
	private static int INSTANCE_COUNT = 0;
	
	/**
	 * Sent by installForAdminUser, and only on systems older than Mavericks, optionally preceded
	 * by "debug".
	 */
	private static final String ADMIN_USER_INSTALL = "admin-user-install";

	/**
	 * Sent unelevated by installForStandardUser together with the supplied credentials, so a
	 * non-empty pair also triggers clearSudo afterwards.
	 */
	private static final String STANDARD_USER_INSTALL = "standard-user-install";

	/**
	 * Sent unelevated by installForGuestUser with no credentials.
	 */
	private static final String GUEST_USER_INSTALL = "guest-user-install";

	private static final String HELPER_INSTALL = "helper-install";
	
	/**
	 * isDebugMode checks whether this file exists on every call, so creating or deleting it
	 * switches verbose logging and the "debug" prefix while the program runs.
	 */
	private static final File DEBUG_FILE = new File("/tmp/xpc-debug");

	/**
	 * Firewall modes keyed by the integer read from globalstate in the alf plist; OsValue is also
	 * the number passed to the set-firewall subcommand.
	 */
	public static enum FirewallState
	{
	    OFF(0),
	    MANUAL(1),
	    ON_WITH_STEALTH_MODE(2);
	    
	    public int OsValue;
	    
	    private FirewallState(int osValue){this.OsValue = osValue;}
	    
	    /**
	     * Linear search over values(); any unmatched number, such as 7, yields OFF rather than
	     * null.
	     */
	    public static FirewallState getByOsValue(int OsValue)
	    {
	        for(int i = 0; i < FirewallState.values().length; i++)
	        {
	            if (FirewallState.values()[i].OsValue == OsValue)
	                return FirewallState.values()[i];
	        }
	        
	        return OFF;
	    }
	    
	    /**
	     * Same search, but the caller picks the fallback, so passing null lets a caller tell an
	     * unknown value apart from a real OFF (0).
	     */
	    public static FirewallState getByOsValue(int OsValue, FirewallState defaultState)
	    {
	        for(int i = 0; i < FirewallState.values().length; i++)
	        {
	            if (FirewallState.values()[i].OsValue == OsValue)
	                return FirewallState.values()[i];
	        }
	        
	        return defaultState;
	    }
	}
	
	/**
	 * Command is the keychain token passed to add-trusted-cert and remove-trusted-cert. IsLogin
	 * decides elevation in those calls: only the login keychain is edited unelevated.
	 */
	public static enum KeychainType
	{
		LOGIN("login", true),
		SYSTEM("system", false),
		SYSTEM_ROOT("system-root", false)
		;
		public String Command;
		public boolean IsLogin;
		
		private KeychainType(String command, boolean isLogin)
		{
			this.Command = command;
			this.IsLogin = isLogin;
		}
	}
	
	/**
	 * The login path is built once, when the enum class initialises, from the JVM's user.home at
	 * that moment. The system entry carries a bare word that is passed through unchanged.
	 */
	public static enum Keychain
	{
		login     (System.getProperty("user.home")+"/Library/Keychains/login.keychain"),
		system    ("system");
		public String Path;
		private Keychain(String path){Path=path;}
	; 
	}

	
	/**
	 * InternalName is the token sent to copy-file. ActualPath is where copyFileAsAdmin looks
	 * afterwards to confirm that the copy landed.
	 */
	public static enum Destination
	{
		preferences("preferences", "/Library/Preferences/SystemConfiguration/preferences.plist"),
		airport_preferences("airport-preferences", "/Library/Preferences/SystemConfiguration/com.apple.airport.preferences.plist"),
		profiles("profiles", "/Library/Preferences/SystemConfiguration/com.apple.network.eapolclient.configuration.plist")
		;
		public String InternalName;
		public String ActualPath;
		private Destination(String internalName, String path){InternalName=internalName;ActualPath=path;}
	; 
	}
	
	public Maccmd(CommandHandler handler)
	{
		super(handler, "maccmd", "Network Wizard");
		
		// Post-increment: the first instance sees 0 and passes silently, while the second sees 1
		// and logs.
		if (INSTANCE_COUNT++ > 0)
			log.error("Invalid duplicant instantiation.", new Exception("Duplicate instantiation of " + this.getClass().getName()));
	}
	
	public CommandHandler getCommandHandler()
	{
		return this.cls_CommandHandler;
	}
	
	/*
	 * Maccmd requests.
	 */
	public void doComputerLogout()
	{
		log.debug("Will request a computer logout...");
		
		// Runs unelevated and discards the result, so a failed logout request shows up only in the
		// log.
		runMaccmdForBoolean(false, new String[]{"logout"});		
	}
	
	public void disassociate()
	{
		log.debug("Will request a disassociate...");
		
		// Runs elevated, and its boolean result is discarded as well.
		runMaccmdForBoolean(true, new String[]{"disassociate"});		
	}
	
	public boolean kill()
	{
		log.debug("Will kill elevated session.  This is for test use only.");
		
		return runMaccmdForBoolean(false, new String[]{"kill"});		
	}

	public boolean associate(String ssid, String uniqueId)
	{
		log.debug("Will associate to ssid '" + ssid + "'.");
		
		// The SSID and the unique id go as two positional arguments after the subcommand; the
		// result is the boolean from hasError.
		return runMaccmdForBoolean(true, new String[]{"associate", ssid, uniqueId});		
	}

	public boolean addPreferredWirelessNetwork(String interfaceName, String ssid, int rank, String uniqueId, String password)
	{
		log.debug("Will add preferred wireless network '" + ssid + "' to interface '" + interfaceName + "' with security '" + uniqueId + "'.");
		
		// rank is converted to text and a null password becomes an empty string, so the array
		// always holds six entries in fixed positions.
		return runMaccmdForBoolean(true, new String[]{"add-wireless-network", interfaceName, ssid, rank + "", uniqueId, (password != null ? password : "")});		
	}

	public boolean addPreferredWirelessNetworkWithAPI(String interfaceName, String ssid)
	{
		log.debug("Will add preferred wireless network (via API) '" + ssid + "' to interface '" + interfaceName + "'.");
		
		return runMaccmdForBoolean(true, new String[]{"set-ssid-priority-first", interfaceName, ssid});		
	}

	public boolean removePreferredWirelessNetwork(String interfaceName, String ssid)
	{
		log.debug("Will remove preferred wireless network '" + ssid + "' on interface '" + interfaceName + "'.");
		
		return runMaccmdForBoolean(true, new String[]{"remove-wireless-network", interfaceName, ssid});		
	}

	public boolean verify()
	{
		return verify(null, null);
	}
	
	public boolean verify(String username, String password)
	{
		return verify(username, password, false);
	}
	
	/**
	 * Returns true only if the elevated verify subcommand finished with no error according to
	 * hasError. A non-empty username and password pair is passed to the elevated runner and causes
	 * clearSudo afterwards.
	 */
	public boolean verify(String username, String password, boolean verbose)
	{
		log.debug("Will verify that user can provide " + (username != null ? " standard" : "administrator") + " credentials.");

		String[] command = null;
		
		// Either verbose or the debug marker prepends "debug", which moves verify to the second
		// argument.
		if (!verbose && !isDebugMode())
			command = new String[]{"verify"};
		else
			command = new String[]{"debug", "verify"};
		
		return runMaccmdForBoolean(true, command, username, password, verbose);		
	}

	public boolean copyFileAsAdmin(File source, Destination destination)
	{
		log.debug("Will copy '" + source.getAbsolutePath() + "' to destination with common name '" + destination.InternalName + "'.");

		File f = new File(destination.ActualPath);
		// Captures the target's timestamp, or 0 if the file is absent, so it can be compared after
		// the elevated copy.
		long modifiedBefore = 0;
		if (f.exists())
		  modifiedBefore = f.lastModified();
		
		boolean success = runMaccmdForBoolean(true, new String[]{"copy-file", source.getAbsolutePath(), destination.InternalName});		

		if (success)
		{
		  // A reported success is downgraded to false when the target still does not exist.
		  if (!f.exists())
		  {
	        log.warn("Copying file from " + source.getAbsolutePath() + "' to " + destination.ActualPath + " failed (file doesn't exist).");
	        success = false;
		  }
		  else
		  {
		    long modifiedAfter = f.lastModified();
		    // An unchanged timestamp only logs a warning, and the method still returns true.
		    if (modifiedAfter == modifiedBefore)
		      log.warn("Copying file from " + source.getAbsolutePath() + "' to " + destination.ActualPath + " may have failed (timestamp didn't change).");
		  }
		}
		return success;
	}

	/**
	 * Writes the bytes to a temp XPC_*.bin file and passes its path to the elevated
	 * add-system-profile subcommand. An IOException from creating or writing the file yields
	 * false.
	 */
	public boolean addSystemProfile(byte[] profile)
	{
		log.debug("Will add system profile.");

		File f = null;
		try
		{
			f = File.createTempFile("XPC_", ".bin");
			FileUtil.writeFileBytes(f, profile);
			return runMaccmdForBoolean(true, new String[]{"add-system-profile", f.getAbsolutePath()});		
		}
		catch (IOException ex)
		{
			log.error("Error while adding system profile.", ex);
			return false;
		}
		finally
		{
			// Runs after the return value has been computed, so the file is removed only once
			// maccmd has finished. If delete fails, deletion is deferred to JVM exit.
			if (f != null)
			{
				if (!f.delete())
				{
					f.deleteOnExit();
				}
			}
		}
	}

	/**
	 * Same temp-file flow as addSystemProfile but with add-user-profile, and it still runs
	 * elevated.
	 */
	public boolean addUserProfile(byte[] profile)
	{
		log.debug("Will add user profile via maccmd.");

		File f = null;
		try
		{
			f = File.createTempFile("XPC_", ".bin");
			FileUtil.writeFileBytes(f, profile);
			return runMaccmdForBoolean(true, new String[]{"add-user-profile", f.getAbsolutePath()});		
		}
		catch (IOException ex)
		{
			log.error("Error while adding user profile.", ex);
			return false;
		}
		finally
		{
			if (f != null)
			{
				if (!f.delete())
				{
					f.deleteOnExit();
				}
			}
		}
	}

	public String[] getInstalledSystemProfiles()
	{
		log.debug("Will get installed system profiles.");
		
		// Returns the stdout lines unchanged even when hasError flagged the run; an IOException
		// yields an empty array.
		return runMaccmdForOutput2(true, new String[]{"list-system-profiles"});		
	}
	
	/**
	 * Returns 0 on success and the number parsed from an ERROR: text on failure. It returns -1
	 * when no number can be parsed, and -2 when running the process throws IOException.
	 */
	public int setGenericPassword(Keychain keychain, String label, String account, String service, String domain, String host, String password)
	{
		log.debug("Will set generic password in keychain " + keychain.Path + " for account '" + account + "' and service '" + service + "'.");
			
		// Only the system keychain maps to the system- variant, and that choice alone decides
		// elevation below; for example, login gives add-user-password run unelevated.
		String command = "add-" + (Keychain.system.equals(keychain) ? "system-" : "user-") + "password";
		String[] commandArray = new String[]{command, keychain.Path, label, account, service, domain, host, password};
		
		return runMaccmdForResponseCode(command.contentEquals("add-system-password"), commandArray, null, null);		
	}
	
	public boolean deleteGenericPassword(Keychain keychain, String service, String account)
	{
		String command = "delete-" + (Keychain.system.equals(keychain) ? "system-" : "user-") + "password";
		String[] commandArray = new String[]{command, keychain.Path, service, account};
		
		return runMaccmdForBoolean(command.contentEquals("delete-system-password"), commandArray);
	}
	
	/**
	 * A match is reported only when stdout contains SUCCESS:. An error on both attempts, or an
	 * IOException, gives false.
	 */
	public boolean doesGenericPasswordMatch(Keychain keychain, String service, String account, String password)
	{
		String command = "check-" + (Keychain.system.equals(keychain) ? "system-" : "user-") + "password";
		
		String[] commandArray = new String[]{command, keychain.Path, service, account, password};
		CommandResponse r;
		
		try
		{
			if (command.contentEquals("check-system-password"))
				r = runElevatedExeFull(commandArray, null, null);
			else
				r = runStandardExeFull(commandArray, null, null);
			
			r.waitFor();
	
			// After a first error the same command is run once more, and only the second run's
			// streams are used.
			if (hasError(r))
			{
				if (command.contentEquals("check-system-password"))
					r = runElevatedExeFull(commandArray, null, null);
				else
					r = runStandardExeFull(commandArray, null, null);
				
				r.waitFor();
				if (hasError(r))
				{
					log.warn("An error was returned while running maccmd.  Error: " + Util.join(r.getError()));
					return false;
				}
			}
			
			/* This is how we figure out if it matches or not. */
			return (Util.join(r.getOutput()).indexOf("SUCCESS:") >= 0);
		}
		catch (IOException ex)
		{
			log.warn("An error occurred while running maccmd.", ex);
			return false;
		}
	}
	
	/**
	 * Always targets the system-root keychain and always runs elevated. The second argument
	 * selects the trust policy: "all" when settingType is null, a fixed multi-flag string for EAP,
	 * otherwise settingType.Name.
	 */
	public boolean addTrustedRootCertificateAuthority(LeopardTrustSetting.SettingType settingType, File file)
	{
		log.debug("Will add trusted cert '" + file.getAbsolutePath() + "' to keychain.");
		
		String command = "add-trusted-cert";
		String[] commandArray = null;
		
		if (settingType == null)
			commandArray = new String[]{command, "all", KeychainType.SYSTEM_ROOT.Command, file.getAbsolutePath()};
		else
			if (LeopardTrustSetting.SettingType.EAP.equals(settingType))
				commandArray = new String[]{command, "basic -p eap -p ssl ", KeychainType.SYSTEM_ROOT.Command, file.getAbsolutePath()};
			else
				commandArray = new String[]{command, settingType.Name, KeychainType.SYSTEM_ROOT.Command, file.getAbsolutePath()};
		
		return runMaccmdForBoolean(true, commandArray);		
	}
	
	public boolean removeTrustedRootCertificateAuthority(File file)
	{
		log.debug("Will remove trusted cert '" + file.getAbsolutePath() + "' to keychain.");
		
		String[] commandArray = null;
		// Removal needs only the keychain token and the file path; no trust policy is sent.
		commandArray = new String[]{"remove-trusted-cert", KeychainType.SYSTEM_ROOT.Command, file.getAbsolutePath()};
		
		return runMaccmdForBoolean(true, commandArray);		
	}
	
	/**
	 * Builds the same policy argument as addTrustedRootCertificateAuthority, but for the keychain
	 * given by t.
	 */
	public boolean addTrustedCertificate(KeychainType t, LeopardTrustSetting.SettingType settingType, File file)
	{
		log.debug("Will add trusted server cert '" + file.getAbsolutePath() + "' to keychain '" + t + "'.");
		
		String command = "add-trusted-cert";
		String[] commandArray = null;
		if (settingType == null)
			commandArray = new String[]{command, "all", t.Command, file.getAbsolutePath()};
		else
			if (LeopardTrustSetting.SettingType.EAP.equals(settingType))
				commandArray = new String[]{command, "basic -p eap -p ssl ", t.Command, file.getAbsolutePath()};
			else
				commandArray = new String[]{command, settingType.Name, t.Command, file.getAbsolutePath()};
		
		if (isDebugMode())
			log.info("Running: " + Util.join(commandArray));
		
		// Runs elevated for SYSTEM and SYSTEM_ROOT, and unelevated for LOGIN.
		return runMaccmdForBoolean(!t.IsLogin, commandArray);		
	}
	
	public boolean removeTrustedCertificate(KeychainType t, File file)
	{
		log.debug("Will remove trusted server cert '" + file.getAbsolutePath() + "' to keychain.");
		
		String[] commandArray = null;
		commandArray = new String[]{"remove-trusted-cert", t.Command, file.getAbsolutePath()};
		
		// Elevation follows the same IsLogin rule as the add path.
		return runMaccmdForBoolean(!t.IsLogin, commandArray);		
	}

	public boolean addSystemCertificate(File file, File keychain)
	{
		log.debug("Will add system cert '" + file.getAbsolutePath() + "' to keychain.");
		
		// Both paths are made absolute, so the result does not depend on the working directory
		// maccmd starts in.
		return runMaccmdForBoolean(true, new String[]{"add-system-cert", file.getAbsolutePath(), keychain.getAbsolutePath()});		
	}

	public boolean stopSupplicant(String interf)
	{
		log.debug("Will stop supplicant on interface " + interf + ".");
		
		// The interface name is passed through unchanged; the result is the boolean from hasError.
		return runMaccmdForBoolean(true, new String[]{"stop-supplicant", interf});		
	}
	
	public boolean runAdhocScriptAsAdmin(File file)
	{
		log.debug("Will run adhoc script at '" + file.getAbsolutePath() + "' as admin.");
		
		return runMaccmdForBoolean(true, new String[]{"run-adhoc-script", file.getAbsolutePath()});
	}
	
	/**
	 * Used in place of the per-user-kind installs on Mavericks or later. It runs elevated with no
	 * credentials and without forced output logging.
	 */
	private boolean installMavericksOrHigherHelper()
	{
		String[] command = new String[]{"install-helper"};
		
		return runMaccmdForBoolean(true, command, null, null, false);
	}
	
	public boolean installForAdminUser()
	{
		return installForAdminUser(false);
	}
	public boolean installForAdminUser(boolean verbose)
	{
		// On Mavericks or later the verbose flag and the debug marker have no effect, because the
		// helper path returns first.
		if (OsConstants.isMacMavericksOrGreater())
			return installMavericksOrHigherHelper();
		
		log.info("Will install maccmd for admin users.");
		
		String[] command = null;
		if (!verbose && !isDebugMode())
			command = new String[]{ADMIN_USER_INSTALL};
		else
			command = new String[]{"debug", ADMIN_USER_INSTALL};
		
		// The admin install itself runs unelevated, and verbose also forces stdout and stderr into
		// the log.
		return runMaccmdForBoolean(false, command, null, null, verbose);
	}

	public boolean installForStandardUser(String username, String password)
	{
		log.debug("Will install maccmd for standard users.");
		return runMaccmdForBoolean(false, new String[]{STANDARD_USER_INSTALL}, username, password);
	}

	public boolean installForGuestUser()
	{
		log.debug("Will install maccmd for guest users.");
		return runMaccmdForBoolean(false, new String[]{GUEST_USER_INSTALL});
	}

	public void setFirewallState(FirewallState fwState, boolean stealthMode)
	{
		// Sends the numeric OsValue and 1 or 0 for stealth. A null state is sent as 2, the
		// ON_WITH_STEALTH_MODE value, and the result is discarded.
		runMaccmdForBoolean(true, new String[]{"set-firewall",  (fwState != null ? fwState.OsValue :FirewallState.ON_WITH_STEALTH_MODE.OsValue) + "", stealthMode ? "1" : "0"});		
	}

	public FirewallState getFirewallState()
	{
	    // Reads globalstate unelevated through Defaults, and any number outside 0 to 2 maps to
	    // OFF.
	    return FirewallState.getByOsValue(Defaults.getInt(this.cls_CommandHandler, new File("/Library/Preferences/com.apple.alf.plist"), "globalstate"));
	}
	
	public boolean getFirewallStealthMode()
	{
	    // Leopard and earlier keep a separate stealthenabled key, defaulting to false. Later
	    // systems derive stealth from globalstate being 2.
	    if(OsConstants.isMacLeopardOrBefore())
	        return Defaults.getBoolean(this.cls_CommandHandler, new File("/Library/Preferences/com.apple.alf.plist"), "stealthenabled", false);
	    else
	        return getFirewallState() == FirewallState.ON_WITH_STEALTH_MODE;
	}

	public boolean installApplication(File f, boolean forAllUsers) throws IOException
	{
		// The third argument is "Utilities" when forAllUsers is true and "Applications" otherwise.
		return runMaccmdForBoolean(true, new String[]{"install-app", f.getAbsolutePath(), forAllUsers ? "Utilities" : "Applications"});	
	}

	public String getIdentityHandle(String name, String type) throws IOException
	{
		// Runs unelevated and returns stdout lines joined with no separator. Errors are only
		// logged, and an IOException returns an empty string.
		return runMaccmdForOutput(false, new String[]{"get-identity-handle", name, type});	
	}

	public String deleteConflictingCertificates(File cert) throws IOException
  {
    // Uses the same unelevated output path as getIdentityHandle, passing the certificate file's
    // absolute path.
    return runMaccmdForOutput(false, new String[]{"delete-conflicting-certs", cert.getAbsolutePath()}); 
  }

	public boolean deleteCertificate(String type, String pemCert) throws IOException
	{
		// Runs elevated and passes the PEM text itself as one argument, not a file path.
		return runMaccmdForBoolean(true, new String[]{"delete-certificate", type, pemCert});	
	}

	/**
	 * Every slot starts as a two-character quoted empty string, and a slot is replaced only when
	 * its input passes the checks. For example, automatic=0 and frequency=7 give cmd[1]="0" and
	 * cmd[2]="-1". automatic=5 and frequency=3 leave cmd[1] as the placeholder and set cmd[2]="3".
	 */
	public boolean changeUpdateSettings(int automatic, int frequency, int updateMode, int error)
	{
	    String[] cmd = new String[]{"change-update-settings", "\"\"", "\"\"", "\"\"", "\"\""};
	    
	    // Always add something here to ensure non-null args in native function 
	    if(automatic == 1 || automatic == 0)
	        cmd[1] = ""+ automatic;
	    
	    // If automatic is specifically 0, then frequency won't be reset.. so a default (-1) can be passed
	    if(automatic != 0 && frequency >= 0)
	        cmd[2] = ""+ frequency;
	    else if(automatic == 0)
	        cmd[2] = "-1";
	    
	    // Only 0 or 1 replace the placeholder; any other value, such as -1, leaves it in place.
	    if(updateMode == 1 || updateMode == 0)
	        cmd[3] = ""+ updateMode; 
	    
	    if(error == 1 || error == 0)
	        cmd[4] = ""+ error;
	    
		// Runs elevated with showOutput true, so stdout and stderr always reach the log.
		return runMaccmdForBoolean(true, cmd, null, null, true);	
	}
	
	/**
	 * Treats a run as failed in three cases: stderr holds more than one line or one non-empty
	 * line; joined stdout starts with ERROR:; or both streams are exactly one empty line each.
	 */
	private boolean hasError(CommandResponse r)
	{
		String[] error = r.getError();
		if ((error.length > 1) || ((error.length == 1) && ((error[0] != null) && (error[0].length() > 0))))
		{
			/* If there is more than one line in the error output, or if there is just one, and it's not "empty", an error was returned. */
			return true;
		}
		
		String[] output = r.getOutput();
		
		String join = Util.join(output);
		if (join != null)
		{
			if (join.startsWith("ERROR:"))
				return true;
		}
		
		/* If the user cancels a sudo operation, we may not have any error information, because there is none - e.g., nothing reported at all,
		error or output.  In this case, we'll call this an error.  Even though it might be a user cancelling, unfortunately we can't tell
		the difference between an empty response and a cancel for security reasons.*/
		if ((error.length == 1) && (output.length == 1) && (error[0].length() == 0) && (output[0].length() == 0))
			return true;
		
		// Anything else counts as success, including stdout where ERROR: appears but not at the
		// very start.
		return false;
	}
	
	/*
	 * Example inputs:
	 *     ERROR: 77070338 - An unexpected exception occurred.
	 *     ERROR: 77070338 - An unexpected exception occurred.\n\njava.lang.UnsupportedOperationException: Failure setting sudo options.
	 *   etc. 
	 */
	static int getErrorId(String[] standardOutputLines, String[] standardErrorlines)
	{
		// stderr is checked first, and stdout is consulted only when stderr yields 0 or -1. For
		// example, empty stderr with stdout "ERROR: 77070338 - ..." returns 77070338.
		int ret = getErrorId(standardErrorlines);
		if ((ret == 0) || (ret == -1))
			ret = getErrorId(standardOutputLines);
		
		return ret;
	}

	private static int getErrorId(String[] standardErrorlines)
	{
		String content = Util.join(standardErrorlines);
		if (content == null)
			return -1;

		// Both searches use the last occurrence, so with several ERROR: lines the final one is
		// parsed. For "ERROR: 77070338 - An unexpected...", the text between offset 6 and the dash
		// trims to 77070338.
		int startErrorPos = content.lastIndexOf("ERROR:");
		if (startErrorPos >= 0)
		{
			startErrorPos = startErrorPos + "ERROR:".length();
			int dashPos = content.lastIndexOf("-");
			// The last dash must come after the marker. If a later dash appears in the message
			// text, the substring widens, and a non-numeric result falls through to -1 after a
			// stack trace is printed.
			if ((dashPos >= 0) && (dashPos > startErrorPos))
			{
				String errorNumberText = content.substring(startErrorPos, dashPos).trim();
				if (errorNumberText.length() > 0)
				{
					try
					{
						return new Integer(errorNumberText);
					}
					catch (NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return -1;
	}
	
	private boolean runMaccmdForBoolean(boolean elevated, String[] command)
	{
		return runMaccmdForBoolean(elevated, command,null,null);
	}

	private boolean runMaccmdForBoolean(boolean elevated, String[] command, String username, String password)
	{
		return runMaccmdForBoolean(elevated, command, username, password, false);
	}

	/**
	 * Picks the runner from elevated and waits for the process. It logs the streams when asked or
	 * in debug mode, and maps hasError to the boolean result.
	 */
	private boolean runMaccmdForBoolean(boolean elevated, String[] command, String username, String password, boolean showOutput)
	{
		boolean ret = false;
		CommandResponse r;
		try
		{
			if(elevated) {
			    if (isDebugMode())
			        log.info(" - Will run elevated.");
			    
				r = runElevatedExeFull(command, username, password);
			}
			else {
				if (isDebugMode())
					log.info(" - Will run not elevated.");

				r = runStandardExeFull(command, username, password);
			}
			
			// Blocks until the process ends, so the streams read below are complete.
			r.waitFor();
			
			if (showOutput || isDebugMode())
			{
				log.info("STDOUT: " + Util.join(r.getOutput()));
				log.info("STDERR: " + Util.join(r.getError()));
			}
			
			// clearSudo is invoked only when both a non-empty username and a non-empty password
			// were handed to the run.
			if ((username != null) && (username.length() > 0) && (password != null) && (password.length() > 0))
				clearSudo(cls_CommandHandler);
	
			if (!hasError(r))
			{
				ret = true;
			}
			else
			{
				log.warn("An error was returned while running maccmd.  Error: " + Util.join(r.getError()));
				ret = false;
			}
		}
		catch (IOException ex)
		{
			// An IOException from starting or waiting is logged and mapped to false, never
			// rethrown.
			log.warn("An error occurred while running maccmd.", ex);
			ret = false;
		}
		
		return ret;
	}

	/**
	 * Follows the same steps as runMaccmdForBoolean, but on failure returns the id from getErrorId
	 * instead of false, and 0 on success.
	 */
	private int runMaccmdForResponseCode(boolean elevated, String[] command, String username, String password)
	{
		int ret;
		CommandResponse r;
		try
		{
			if(elevated)
				r = runElevatedExeFull(command, username, password);
			else
				r = runStandardExeFull(command, username, password);
			
			r.waitFor();

			if (isDebugMode())
			{
				log.info("STDOUT: " + Util.join(r.getOutput()));
				log.info("STDERR: " + Util.join(r.getError()));
			}

			if ((username != null) && (username.length() > 0) && (password != null) && (password.length() > 0))
				clearSudo(cls_CommandHandler);
	
			if (!hasError(r))
			{
				ret = 0;
			}
			else
			{
				log.warn("An error was returned while running maccmd.  Error: " + Util.join(r.getError()));
				ret = getErrorId(r.getOutput(), r.getError());
			}
		}
		catch (IOException ex)
		{
			log.warn("An error occurred while running maccmd.", ex);
			ret = -2; // -2 for IOException, so it isn't confused with -1 from getErrorId()
		}
		
		return ret;
	}

	/**
	 * Runs the command and returns stdout as one string whatever the outcome; it is used where the
	 * caller wants text rather than a verdict.
	 */
	private String runMaccmdForOutput(boolean elevated, String[] command)
	{
		String ret;
		CommandResponse r;
		try
		{
			if(elevated)
				r = runElevatedExeFull(command, null, null);
			else
				r = runStandardExeFull(command, null, null);

			r.waitFor();

			if (isDebugMode())
			{
				log.info("STDOUT: " + Util.join(r.getOutput()));
				log.info("STDERR: " + Util.join(r.getError()));
			}

			// The error check only adds a log line; the output is returned either way.
			if (!hasError(r))
			{
			}
			else
			{
				log.warn("An error was returned while running maccmd.  Error: " + Util.join(r.getError()));
			}
			
			// Joined with an empty separator, so multi-line output runs together.
			ret = Util.join(r.getOutput(), "");
		}
		catch (IOException ex)
		{
			log.warn("An error occurred while running maccmd.", ex);
			ret = "";
		}
		
		return ret;
	}
	
	private String[] runMaccmdForOutput2(boolean elevated, String[] command)
	{
		CommandResponse r;
		try
		{
			if(elevated)
				r = runElevatedExeFull(command, null, null);
			else
				r = runStandardExeFull(command, null, null);

			r.waitFor();

			if (isDebugMode())
			{
				log.info("STDOUT: " + Util.join(r.getOutput()));
				log.info("STDERR: " + Util.join(r.getError()));
			}

			if (!hasError(r))
			{
			}
			else
			{
				log.warn("An error was returned while running maccmd.  Error: " + Util.join(r.getError()));
			}
			
			// Returns the raw line array even when hasError reported a failure.
			return r.getOutput();
		}
		catch (IOException ex)
		{
			log.warn("An error occurred while running maccmd.", ex);
			return new String[0];
		}
	}
	
	private boolean isDebugMode()
	{
		return DEBUG_FILE.exists();
	}

	/**
	 * Runs the networksetup tool directly through the command handler, unelevated and without
	 * hasError; any stderr text is only logged.
	 */
	public void setTlsIdentityOnUserProfile(String serviceName, CertificateLoader.CertificateResponse certificateResponse)
	{
		File file = null;
		try
		{
			file = File.createTempFile("cpn_pkcs12_", ".pkcs12");
			FileUtil.writeFileBytes(file, certificateResponse.getPkcs12Certificate());

			String[] command = new String[]{"networksetup", "-settlsidentityonuserprofile", serviceName, file.getAbsolutePath(), certificateResponse.getPkcs12Password()};
			CommandResponse r = cls_CommandHandler.executeCommand(command);
			r.waitFor();

			if (Util.join(r.getError()).length() > 0)
				log.warn("Error information was returned: " + Util.join(r.getError()));
			
			// Holds the caller for one second after the tool returns, before finally deletes the
			// temp file holding the PKCS#12 bytes.
			Thread.sleep(1000);
		}
		catch (Exception ex)
		{
			// Catching Exception also absorbs an InterruptedException from waitFor or sleep, so
			// the caller never sees a failure.
			log.warn("Error occurred while processing TLS identity.", ex);
		}
		finally
		{
			if (file != null)
			{
				if (!file.delete())
					file.deleteOnExit();
			}
		}
	}
	
	/**
	 * Same temp-file flow as setTlsIdentityOnUserProfile, but through elevated maccmd. Its boolean
	 * result is only logged, not returned.
	 */
	public void setTlsIdentityOnSystemProfile(String serviceName, CertificateLoader.CertificateResponse certificateResponse)
	{
		log.info("Will set identity for system profile on service '" + serviceName + "'.");
		File file = null;
		try
		{
			file = File.createTempFile("cpn_pkcs12_", ".pkcs12");
			FileUtil.writeFileBytes(file, certificateResponse.getPkcs12Certificate());

			boolean ret = runMaccmdForBoolean(true, new String[]{"set-tls-system-identity", serviceName, file.getAbsolutePath(), certificateResponse.getPkcs12Password()});
			log.debug("Result of setting identity: " + ret);
			
			Thread.sleep(1000);
		}
		catch (Exception ex)
		{
			log.warn("Error occurred while processing TLS identity.", ex);
		}
		finally
		{
			if (file != null)
			{
				if (!file.delete())
					file.deleteOnExit();
			}
		}
	}

	public void setProxy(NetworkInterface iface, HttpProxyBehavior desiredProxyBehavior)
	{
		// Each branch sends set-proxy with a mode digit, the service name and three positional
		// slots, left empty when unused. If no predicate matches, nothing runs, and every result
		// is discarded.
		if (desiredProxyBehavior.isManual())
		{
			log.info("Setting proxy to manual with " + iface.getServiceName() + ", " + desiredProxyBehavior.getServerOnly() + ", " + desiredProxyBehavior.getHttpProxyPort());
			runMaccmdForOutput(true, new String[]{"set-proxy", "1", iface.getServiceName(), desiredProxyBehavior.getServerOnly(), desiredProxyBehavior.getHttpProxyPort(), ""});		
		}
		else if (desiredProxyBehavior.isAutodetect() || desiredProxyBehavior.isAutoOrByUrl())
		{
			// isAutoOrByUrl is tested here before isAutoByUrl, so any behavior matching it is sent
			// as mode 2 even if isAutoByUrl is also true.
			log.info("Setting proxy to autoDetect with " + iface.getServiceName());
			runMaccmdForOutput(true, new String[]{"set-proxy", "2", iface.getServiceName(), "", "", ""});		
		}
		else if (desiredProxyBehavior.isAutoByUrl())
		{
			log.info("Setting proxy to autoByUrl with " + iface.getServiceName() + ", " + desiredProxyBehavior.getHttpProxyAutoconfUrl());
			// Only this mode fills the last slot, with the autoconfiguration URL; the server and
			// port slots stay empty.
			runMaccmdForOutput(true, new String[]{"set-proxy", "3", iface.getServiceName(), "", "", desiredProxyBehavior.getHttpProxyAutoconfUrl()});		
		}
		else if (desiredProxyBehavior.isDisabled())
		{
			log.info("Setting proxy to disabled.");
			// Disabling needs only the service name, so all three value slots are empty strings.
			runMaccmdForOutput(true, new String[]{"set-proxy", "4", iface.getServiceName(), "", "", ""});		
		}
	}
}
