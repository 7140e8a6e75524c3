package com.telsavan.gui.component;

import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * <p>The core listing of static constants used across all components</p>
 */
public class XpcComponentConstants 
{
	private static final Logger log = Logger.getLogger(XpcComponentConstants.class);

	public static enum OsType { WINDOWS, MAC, UNKNOWN };
	
	/**
	 * This is set once at class load from the look and feel name, so a later look and feel change
	 * is not reflected.
	 */
	private static OsType OS;
	static {
		final String s_name = UIManager.getLookAndFeel().getName().toLowerCase();
		
		log.debug("Look & feek type is " + s_name);

		// The match is a substring of the lower-cased name, testing "windows" before "mac os";
		// anything else is UNKNOWN.
		if (s_name.indexOf("windows") >= 0) {
			OS = OsType.WINDOWS;
		}
		else if (s_name.indexOf("mac os") >= 0) {
			OS = OsType.MAC;
		}
		else {
			OS = OsType.UNKNOWN;
		}
	}
	
	/**
	 * <p>Static test for Windows</p>
	 * 
	 * @return True if the current look and feel is the Windows one, otherwise false.
	 */
	public static boolean isWindows() 
	{
		return OsType.WINDOWS.equals(OS);
	}
	
	
	/**
	 * <p>Static test for OSX</p>
	 * 
	 * @return True if the current look and feel is the Mac OS one, otherwise false.
	 */
	public static boolean isMac() 
	{
		return OsType.MAC.equals(OS);
	}

	public static boolean isUnknown() 
	{
		return OsType.UNKNOWN.equals(OS);
	}

}
