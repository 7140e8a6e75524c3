package com.telsavan.common.util;

import com.telsavan.common.compare.VersionCompare;

import org.apache.log4j.Logger;

/**
 * Provides convenience methods for evaluating the current OS.
 */
public class OsInfo {
    
        private static final Logger log = Logger.getLogger(OsInfo.class);
        
        private final String osName;
        private final String osVersion;
        
        /**
         * Normalizes the running system into a name and a version. Windows keeps the raw version,
         * Mac is cut to major.minor, and anything else keeps the lowercased name and raw version.
         * os.name must be set, because toLowerCase is called on it.
         */
        public OsInfo() {
            
            String sclName = System.getProperty("os.name").toLowerCase();
            String sclVersion = System.getProperty("os.version");
            
            log.info("Creating OsInfo with OS Name '" + sclName + "' and OS Version '" + sclVersion + "'.");
        
		if (sclName.contains(OsConstants.OS_WINDOWS)) {
	            osName = OsConstants.OS_WINDOWS;
                osVersion = sclVersion;
		}
		else if (sclName.contains("mac os x")) {

			// Mac versions are reduced to two parts so the prefix checks compare "major.minor".
			// The version defaults to "0.0" when it cannot be split, and none of the named Mac
			// checks match that.
			osName = OsConstants.OS_MAC;
			
			String version = "0.0";
			
			long[] versionArray =  VersionCompare.getSplitVersion(sclVersion);
			
			if (versionArray != null) {
				
				// A single-part version gets ".0" appended, so a split of {10} gives "10.0". With
				// more parts only the first two are kept, so {10, 6, 8} gives "10.6".
				if (versionArray.length < 2) {
					version = versionArray[0] + ".0";
				}
				else {
					version = versionArray[0] + "." + versionArray[1];
				}
			}
			
			osVersion = version;

		}
		else {

            // This name is neither Windows nor Mac, so isMac and isWindows both return false for
            // it.
            osName = sclName;
            osVersion = sclVersion;

        }
        
        log.info("Created OsInfo with name '" + osName + "' and version '" + osVersion + "'.");
        
    }
        
        /**
         * Values are stored as given, without the normalization of the no-argument constructor.
         * Mac versions should already be in "major.minor" form, and Windows versions must equal
         * the constants exactly.
         */
        public OsInfo(String name, String version) {
            
            osName = name;
            osVersion = version;
            
        }
        
        public static String getInfo() {

            return "[OS: " + System.getProperty("os.name") + " - " + System.getProperty("os.version") + "]";

        }
        
        public String getOsName() {
		
		return osName;
	}
	
        public String getOsVersion() {
		
		return osVersion;
	}
        
        /**
	 * Returns true if this is any Mac OSX operating system.
	 * 
	 * @return true if this is any Mac OSX operating system.
	 */
	public boolean isMac() {
		
		// Calling equals on the constant keeps this false, rather than throwing, when the name is
		// null.
		return OsConstants.OS_MAC.equals(getOsName());
	}

	public boolean isMacPuma() {
		
		return isMacVersion(OsConstants.VERSION_PUMA);
	}
	
	public boolean isMacJaguar() {
		return isMacVersion(OsConstants.VERSION_JAGUAR);
	}
	
	public boolean isMacPanther() {
		
		return isMacVersion(OsConstants.VERSION_PANTHER);
	}
	
	public boolean isMacTiger() {
		
		return isMacVersion(OsConstants.VERSION_TIGER);
	}
	
	public boolean isMacLeopard() {
		
		return isMacVersion(OsConstants.VERSION_LEOPARD);
	}
	
	public boolean isMacSnowLeopard() {
		
		return isMacVersion(OsConstants.VERSION_SNOW_LEOPARD);
		
	}
	
	public boolean isMacLion() {
		
	    return isMacVersion(OsConstants.VERSION_LION);
	}
	
        /**
         * 
         * @return true if the operating system is Mountain Lion
         */
	public boolean isMacMountainLion() {
		
		return isMacVersion(OsConstants.VERSION_MTN_LION);
	}
        
        /**
         * 
         * @return true if the operating system is Mavericks
         */
        public boolean isMacMavericks() {
            
            return isMacVersion(OsConstants.VERSION_MAVERICKS);
        }

        /**
         * 
         * @return true if the operating system is Yosemite
         */
        public boolean isMacYosemite() {
            
            return isMacVersion(OsConstants.VERSION_YOSEMITE);
        }

        /**
         * 
         * @return true if the operating system is El Capitan
         */
        public boolean isMacElCapitan() {
            
            return isMacVersion(OsConstants.VERSION_EL_CAPITAN);
        }

        /**
         * Compares major.minor as numbers, so "10.10" is not "10.1".
         */
        private boolean isMacVersion(String version) {
            
            long[] actual = VersionCompare.getSplitVersion(getOsVersion());
            long[] wanted = VersionCompare.getSplitVersion(version);
            return isMac() && actual.length >= 2 && actual[0] == wanted[0] && actual[1] == wanted[1];
        }

        
	
	/**
	 * Returns true if this is Mac OSX Puma or before.
	 * 
	 * @return true if this is Mac OSX Puma or before.
	 */
	public boolean isMacPumaOrBefore() {
		
		// Each OrBefore method adds one release to the previous one, from Puma upward.
		return isMacPuma();
		
	}
	
	/**
	 * Returns true if this is Mac OSX Jaguar or before.
	 * 
	 * @return true if this is Mac OSX Jaguar or before.
	 */
	public boolean isMacJaguarOrBefore() {
		
		return isMacPumaOrBefore() || isMacJaguar();
		
	}
	
	/**
	 * Returns true if this is Mac OSX Panther or before.
	 * 
	 * @return true if this is Mac OSX Panther or before.
	 */
	public boolean isMacPantherOrBefore() {
		
		return isMacJaguarOrBefore() || isMacPanther();
		
	}
	
	/**
	 * Returns true if this is Mac OSX Tiger or before.
	 * 
	 * @return true if this is Mac OSX Tiger or before.
	 */
	public boolean isMacTigerOrBefore() {
		
		return isMacPantherOrBefore() || isMacTiger();
		
	}
	
	/**
	 * Returns true if this is Mac OSX Leopard or before.
	 * 
	 * @return true if this is Mac OSX Leopard or before.
	 */
	public boolean isMacLeopardOrBefore() {
		
		return isMacTigerOrBefore() || isMacLeopard();
		
	}

	/**
	 * Returns true if this is Mac OSX Snow Leopard or before.
	 * 
	 * @return true if this is Mac OSX Snow Leopard or before.
	 */
	public boolean isMacSnowLeopardOrBefore() {
		
		return isMacLeopardOrBefore() || isMacSnowLeopard();
		
	}

	/**
	 * Returns true if this is Mac OSX Lion or before.
	 * 
	 * @return true if this is Mac OSX Lion or before.
	 */
	public boolean isMacLionOrBefore() {
		
		return isMacSnowLeopardOrBefore() || isMacLion();
	}
        
        /**
         * 
         * @return true if the system is Mountain Lion or before, in other words,
         * not Mavericks or later
         */
        public boolean isMacMountainLionOrBefore() {
            
            return isMacLionOrBefore() || isMacMountainLion();
        }
        
        /**
         * 
         * @return true if the operating system is Mavericks or before, 
         * in other words, not later than Mavericks
         */
        public boolean isMacMavericksOrBefore() {
            
            return isMacMountainLionOrBefore() || isMacMavericks();
        }
	
	/**
	 * Returns true if this is Mac OSX Tiger or later.
	 * 
	 * @return true if this is Mac OSX Tiger or later.
	 */
	public boolean isMacTigerOrLater() {
		
		// The OrLater methods negate the preceding OrBefore chain. They therefore also return true
		// on non-Mac systems and on the "0.0" default version.
		return !isMacPantherOrBefore();
		
	}

	/**
	 * Returns true if this is Mac OSX Leopard or later.
	 * 
	 * @return true if this is Mac OSX Leopard or later.
	 */
	public boolean isMacLeopardOrLater() {
		
		return !isMacTigerOrBefore();
		
	}

	/**
	 * Returns true if this is Mac OSX Snow Leopard or later.
	 * 
	 * @return true if this is Mac OSX Snow Leopard or later.
	 */
	public boolean isMacSnowLeopardOrLater() {
		
		return !isMacLeopardOrBefore();
		
	}
        
        /**
         * 
         * @return true if the operating system is Lion or later. In other 
         * words, FALSE if the system is Snow Leopard or before.
         */
        public boolean isMacLionOrLater() {
            
            return !isMacSnowLeopardOrBefore();
        }
        
        /**
         * 
         * @return true if the operating system is Mountain Lion or later.
         */
	public boolean isMacMountainLionOrLater() {
		
		return !isMacLionOrBefore();
	}

        /**
         * 
         * @return true if the operating system is Mavericks or later
         */
        public boolean isMacMavericksOrLater() {
            
            return !isMacMountainLionOrBefore();
        }

        /**
         * 
         * @return true if the operating system is Yosemite or later
         */
        public boolean isMacYosemiteOrLater() {
            
            return !isMacMavericksOrBefore();
        }
        
        /**
	 * Returns true if this is Leopard with an update level below 4.
	 * @return TRUE if the update level is &lt; 4 (for example 10.5.2).
	 * 
	 */
	public boolean isMacLeopardBeforeUpdate4() {

		return isMacLeopardBeforeUpdate(4);

	}
	
	/**
	 * Tests if this is Snow Leopard with an update level of 2 or greater.
	 * @return TRUE if this is Snow Leopard and the update level is 2 or greater.
	 */
	public boolean isMacSnowLeopardUpdate2OrGreater() {

		return isMacSnowLeopardUpdateOrAfter(2);

	}
        
        /**
         * Tests if this is a Mac OS before Mountain Lion update 2.
         * 
         * @return TRUE if this is Lion or before, or Mountain Lion with an update level less than 2.
         */
        public boolean isBeforeMacMountainLionUpdate2() {

            // Lion or earlier needs no update check. For Mountain Lion the update level comes from
            // the running system's os.version property, not from this instance. So "10.8" or
            // "10.8.1" gives true and "10.8.2" gives false.
            if (isMacLionOrBefore()) {

                return true;
            } 
            else if (isMacMountainLion() && getMacUpdateLevelAsInt() < 2) {
                return true;
            }
            return false;

        }
        
	
	/**
	 * Returns true if this is any Windows operating system.
	 * 
	 * @return true if this is any Windows operating system.
	 */
	public boolean isWindows() {
		
		return OsConstants.OS_WINDOWS.equals(getOsName());
		
	}

	/**
	 * Returns true if this is Windows 2000 (5.0).
	 * 
	 * @return true if this is Windows 2000 (5.0).
	 */
	public boolean isWindows2000() {
		
		// Windows checks use exact equality with the stored version.
		return isWindows() && OsConstants.VERSION_2000.equals(getOsVersion());
		
	}

	/**
	 * Returns true if this is Windows 2003 (5.2).
	 * 
	 * @return true if this is Windows 2003 (5.2).
	 */
	public boolean isWindows2003() {
		
		return isWindows() && OsConstants.VERSION_2003.equals(getOsVersion());
		
	}

	/**
	 * Returns true if this is Windows XP (5.1).
	 * 
	 * @return true if this is Windows XP (5.1).
	 */
	public boolean isWindowsXp() {
		
		return isWindows() && OsConstants.VERSION_XP.equals(getOsVersion());
		
	}

	/**
	 * Returns true if this is Windows Vista (6.0).
	 * 
	 * @return true if this is Windows Vista (6.0).
	 */
	public boolean isWindowsVista() {
		
		return isWindows() && OsConstants.VERSION_VISTA.equals(getOsVersion());
		
	}

	/**
	 * Returns true if this is Windows 2000 or before.
	 * 
	 * @return true if this is Windows 2000 or before.
	 */	
	public boolean isWindows2000OrBefore() {
		
		return isWindows2000();
		
	}

	/**
	 * Returns true if this is Windows 2003 or before.
	 * 
	 * @return true if this is Windows 2003 or before.
	 */	
	public boolean isWindows2003OrBefore() {
		
		// This chain ranks 2000 first, then XP, then 2003, then Vista.
		return isWindowsXpOrBefore() || isWindows2003();
		
	}

	/**
	 * Returns true if this is Windows XP or before.
	 * 
	 * @return true if this is Windows XP or before.
	 */	
	public boolean isWindowsXpOrBefore() {
		
		return isWindows2000OrBefore() || isWindowsXp();
		
	}

	/**
	 * Returns true if this is Windows Vista or before.
	 * 
	 * @return true if this is Windows Vista or before.
	 */	
	public boolean isWindowsVistaOrBefore() {
		
		return isWindows2003OrBefore() || isWindowsVista();
		
	}

	/**
	 * Returns true if this is Windows 2000 or later.
	 * 
	 * @return true if this is Windows 2000 or later.
	 */	
	public boolean isWindows2000OrLater() {
		
		return isWindows2000() || isWindowsXpOrLater();
		
	}

	/**
	 * Returns true if this is Windows 2003 or later.
	 * 
	 * @return true if this is Windows 2003 or later.
	 */	
	public boolean isWindows2003OrLater() {
		
		return isWindows2003() || isWindowsVistaOrLater();
		
	}
	
	
	/**
	 * Returns true if this is Windows XP or later.
	 * 
	 * @return true if this is Windows XP or later.
	 */
	public boolean isWindowsXpOrLater() {

		return !isWindows2000OrBefore();

	}

	/**
	 * Returns true if this is Windows Vista or later.
	 * 
	 * @return true if this is Windows Vista or later.
	 */
	public boolean isWindowsVistaOrLater() {

		// As with the Mac methods, this is a negation. It is true on any system that is not 2000,
		// 2003 or XP, including non-Windows ones.
		return !isWindows2003OrBefore();

	}
	
	
	/**
	 * Tests if this is Leopard with an update level less than the given update.
	 * @return TRUE if this is Leopard and the update level is less than the given update.
	 */
	public boolean isMacLeopardBeforeUpdate(int inntUpdate) {

		// Takes the update level from the running system's os.version property. Any parse
		// failure gives false.
		if (!isMacLeopard()) {
			
			return false;
			
		}
		
		try {
			
			String sclUpdate = getMacUpdateLevel();
			int sintUpdate = Integer.parseInt(sclUpdate);
			
			return sintUpdate < inntUpdate;

		} catch (Exception e) {
			
			// Default to false.
			return false;
			
		}
		
	}

	/**
	 * Tests if this is Snow Leopard with an update level greater than or equal to the given update.
	 * @return TRUE if this is Snow Leopard and the update level is greater than or equal to the given update.
	 */
	public boolean isMacSnowLeopardUpdateOrAfter(int inntUpdate) {

		// Unlike the Leopard check, a parse failure here gives true. An empty level, returned when
		// the property read throws, fails to parse and ends up here.
		if (!isMacSnowLeopard()) {
			
			return false;
			
		}
		
		try {
			
			String sclUpdate = getMacUpdateLevel();
			
			int sintUpdate = Integer.parseInt(sclUpdate);
			
			return sintUpdate >= inntUpdate;

		} catch (Exception e) {
			
			// Default to true.
			return true;
			
		}
		
	}
        
        /**
	 * Returns the operating system's update level as an int, or 0 if it can't be parsed.
	 * @return the operating system's update level as an int.
	 */
	public static int getMacUpdateLevelAsInt() {

		try {
			
			// This method is static, so it reflects the running system and not any instance. The
			// "" returned on a failed property read fails to parse and gives 0.
			return new Integer(getMacUpdateLevel());
			
		} catch (NumberFormatException e) {
			
			return 0;
			
		}
		
	}

	/**
	 * Returns a String object with the operating system's update level.
	 * @return a String object with the operating system's update level.
	 */
	public static String getMacUpdateLevel() {

		try {
			
			// Reads the raw property because instances keep only major.minor for Mac. Any
			// exception during the read gives an empty string.
			return getMacUpdateLevel(System.getProperty("os.version"));
			
		} catch (Exception e) {
			
			return "";
			
		}
		
	}

	/**
	 * Returns a String object with the operating system's update level.
	 * @return a String object with the operating system's update level.
	 */
	public static String getMacUpdateLevel(String osVersion) {

		try {
			
			// Null or empty input means no update, reported as "0".
			if (osVersion == null || osVersion.length() == 0) return "0";
			
			int sintDots = 0;
			int sintIndex = 0;
			
			// Counts the dots. Advancing past each match keeps the search moving, so the loop
			// ends.
			while ((sintIndex = osVersion.indexOf(".", sintIndex)) >= 0) {
				
				sintDots = sintDots + 1;
				sintIndex = sintIndex + 1;
				
			}
			
			// Fewer than two dots means there is no update part, so "10.8" gives "0" while
			// "10.8.3" gives "3".
			if (sintDots < 2) return "0";
			
			int sintDot = osVersion.lastIndexOf(".");
			
			String sclUpdate = osVersion.substring(sintDot+1);
			
			// Parsing and re-printing drops leading zeros, so "03" becomes "3". A non-numeric tail
			// is caught and gives "0".
			int sintUpdate = Integer.parseInt(sclUpdate);
			
			return sintUpdate + "";
						
		} catch (Exception e) {
			
			return "0";
			
		}
		
	}


}
