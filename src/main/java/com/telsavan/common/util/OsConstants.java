package com.telsavan.common.util;

/**
 * Provides convenience methods for evaluating the current OS.
 */
public class OsConstants {

    // Mac OS X
    public static final String OS_MAC = "mac";

    /**
     * OsInfo matches the Mac versions as prefixes of its stored version. For Mac, the stored
     * version holds only major and minor, such as "10.6".
     */
    public static final String VERSION_PUMA = "10.1";
    public static final String VERSION_JAGUAR = "10.2";
    public static final String VERSION_PANTHER = "10.3";
    public static final String VERSION_TIGER = "10.4";
    public static final String VERSION_LEOPARD = "10.5";
    public static final String VERSION_SNOW_LEOPARD = "10.6";
    public static final String VERSION_LION = "10.7";
    public static final String VERSION_MTN_LION = "10.8";
    public static final String VERSION_MAVERICKS = "10.9";
    public static final String VERSION_YOSEMITE = "10.10";
    public static final String VERSION_EL_CAPITAN = "10.11";

    // Windows

    public static final String OS_WINDOWS = "windows";

    /**
     * OsInfo compares the Windows versions for exact equality with the full, unmodified os.version
     * property. So "5.1" matches only when the property is exactly "5.1".
     */
    public static final String VERSION_2000 = "5.0";
    public static final String VERSION_XP = "5.1";
    public static final String VERSION_2003 = "5.2";
    public static final String VERSION_VISTA = "6.0";

    /**
     * Global instance that is associated with the current operating system.
     */
    private static final OsInfo OS_INFO = new OsInfo();

    /**
     * Returns true if this is any Mac OSX operating system.
     *
     * @return true if this is any Mac OSX operating system.
     */
    public static boolean isMac() {
        // Every static query delegates to OS_INFO. It is built once, when this class loads, from
        // the os.name and os.version properties, and later property changes are not seen.
        return OS_INFO.isMac();
    }

    /**
     * Returns true if this is Mac OSX Tiger or before.
     *
     * @return true if this is Mac OSX Tiger or before.
     */
    public static boolean isMacTigerOrBefore() {
        return OS_INFO.isMacTigerOrBefore();
    }

    /**
     * Returns true if this is Mac OSX Tiger or later.
     *
     * @return true if this is Mac OSX Tiger or later.
     */
    public static boolean isMacTigerOrLater() {
        return OS_INFO.isMacTigerOrLater();
    }

    /**
     * Returns true if this is Mac OSX Leopard or before.
     *
     * @return true if this is Mac OSX Leopard or before.
     */
    public static boolean isMacLeopardOrBefore() {
        return OS_INFO.isMacLeopardOrBefore();
    }

    /**
     * Returns true if this is Mac OSX Leopard or later.
     *
     * @return true if this is Mac OSX Leopard or later.
     */
    public static boolean isMacLeopardOrLater() {
        return OS_INFO.isMacLeopardOrLater();
    }

    /**
     * Returns true if this is Mac OSX Snow Leopard or before.
     *
     * @return true if this is Mac OSX Snow Leopard or before.
     */
    public static boolean isMacSnowLeopardOrBefore() {
        return OS_INFO.isMacSnowLeopardOrBefore();
    }

    /**
     * Returns true if this is Mac OSX Snow Leopard or later.
     *
     * @return true if this is Mac OSX Snow Leopard or later.
     */
    public static boolean isMacSnowLeopardOrLater() {
        return OS_INFO.isMacSnowLeopardOrLater();
    }

    /**
     * Returns true if this is Mac OSX Lion or later.
     *
     * @return true if this is Mac OSX Lion or later.
     */
    public static boolean isMacLionOrLater() {
        return OS_INFO.isMacLionOrLater();
    }

    /**
     * Returns true if this is Mac OSX Mountain Lion or later.
     *
     * @return true if this is Mac OSX Mountain Lion or later.
     */
    public static boolean isMacMountainLionOrLater() {
        return OS_INFO.isMacMountainLionOrLater();
    }

    /**
     * Returns true if this is Mac OSX Puma (10.1).
     *
     * @return true if this is Mac OSX Puma (10.1).
     */
    public static boolean isMacPuma() {
        return OS_INFO.isMacPuma();
    }

    /**
     * Returns true if this is Mac OSX Jaguar (10.2).
     *
     * @return true if this is Mac OSX Jaguar (10.2).
     */
    public static boolean isMacJaguar() {
        return OS_INFO.isMacJaguar();
    }

    /**
     * Returns true if this is Mac OSX Panther (10.3).
     *
     * @return true if this is Mac OSX Panther (10.3).
     */
    public static boolean isMacPanther() {
        return OS_INFO.isMacPanther();
    }

    /**
     * Returns true if this is Mac OSX Tiger (10.4).
     *
     * @return true if this is Mac OSX Tiger (10.4).
     */
    public static boolean isMacTiger() {
        return OS_INFO.isMacTiger();
    }

    /**
     * Returns true if this is Mac OSX Leopard (10.5).
     *
     * @return true if this is Mac OSX Leopard (10.5).
     */
    public static boolean isMacLeopard() {
        return OS_INFO.isMacLeopard();
    }

    /**
     * Returns true if this is Mac OSX Snow Leopard (10.6).
     *
     * @return true if this is Mac OSX Snow Leopard (10.6).
     */
    public static boolean isMacSnowLeopard() {
        return OS_INFO.isMacSnowLeopard();
    }

    /**
     * Returns true if this is Leopard with an update level below 4.
     *
     * @return TRUE if the update level is less than 4 (for example 10.5.3).
     * 
     */
    public static boolean isMacLeopardBeforeUpdate4() {
        return OS_INFO.isMacLeopardBeforeUpdate4();
    }

    /**
     * Tests if this is Snow Leopard with an update level of 2 or greater.
     *
     * @return TRUE if this is Snow Leopard and the update level is 2 or greater.
     */
    public static boolean isMacSnowLeopardUpdate2OrGreater() {
        return OS_INFO.isMacSnowLeopardUpdate2OrGreater();
    }

    /**
     * Returns true if this is Mac OSX Lion (10.7).
     *
     * @return true if this is Mac OSX Lion (10.7).
     */
    public static boolean isMacLion() {
        return OS_INFO.isMacLion();
    }

    /**
     * Returns true if this is Mac OSX Mountain Lion (10.8).
     *
     * @return true if this is Mac OSX Mountain Lion (10.8).
     */
    public static boolean isMacMountainLion() {
        return OS_INFO.isMacMountainLion();
    }

    /**
     * Tests if this is a Mac OS before Mountain Lion update 2.
     *
     * @return TRUE if this is Lion or before, or Mountain Lion with an update level less than 2 (for example 10.8 or 10.8.1).
     */
    public static boolean isBeforeMacMountainLionUpdate2() {

        return OS_INFO.isBeforeMacMountainLionUpdate2();

    }

    /**
     * Returns true if this is Mac OSX Mavericks (10.9).
     *
     * @return true if this is Mac OSX Mavericks (10.9).
     */
    public static boolean isMacMavericks() {
        return OS_INFO.isMacMavericks();
    }

    /**
     * Returns true if this is Mac OSX Yosemite (10.10).
     *
     * @return true if this is Mac OSX Yosemite (10.10).
     */
    public static boolean isMacYosemite() {
        return OS_INFO.isMacYosemite();
    }

    /**
     * Returns true if this is Mac OSX El Capitan (10.11).
     *
     * @return true if this is Mac OSX El Capitan (10.11).
     */
    public static boolean isMacElCapitan() {
        return OS_INFO.isMacElCapitan();
    }

    /**
     * Returns true if this is Mac OSX Mavericks or later.
     *
     * @return true if this is Mac OSX Mavericks or later.
     */
    
    public static boolean isMacMavericksOrGreater() {
        return OS_INFO.isMacMavericksOrLater();
    }

    /**
     * Returns true if this is Mac OSX Yosemite or later.
     *
     * @return true if this is Mac OSX Yosemite or later.
     */
    public static boolean isMacYosemiteOrGreater() {
        return OS_INFO.isMacYosemiteOrLater();
    }
    /**
     * Returns true if this is any Windows operating system.
     *
     * @return true if this is any Windows operating system.
     */
    public static boolean isWindows() {
        return OS_INFO.isWindows();
    }

    /**
     * Returns true if this is Windows XP (5.1).
     *
     * @return true if this is Windows XP (5.1).
     */
    public static boolean isWindowsXp() {
        return OS_INFO.isWindowsXp();
    }

    /**
     * Returns true if this is Windows Vista (6.0).
     *
     * @return true if this is Windows Vista (6.0).
     */
    public static boolean isWindowsVista() {
        return OS_INFO.isWindowsVista();
    }

    /**
     * Returns true if this is Windows 2000 (5.0).
     *
     * @return true if this is Windows 2000 (5.0).
     */
    public static boolean isWindows2000() {
        return OS_INFO.isWindows2000();
    }

    /**
     * Returns true if this is Windows 2003 (5.2).
     *
     * @return true if this is Windows 2003 (5.2).
     */
    public static boolean isWindows2003() {
        return OS_INFO.isWindows2003();
    }

    /**
     * Returns true if this is Windows XP or before.
     *
     * @return true if this is Windows XP or before.
     */
    public static boolean isWindowsXpOrBefore() {
        return OS_INFO.isWindowsXpOrBefore();
    }

    /**
     * Returns true if this is Windows 2000 or later.
     *
     * @return true if this is Windows 2000 or later.
     */
    public static boolean isWindows2000OrLater() {
        return OS_INFO.isWindows2000OrLater();
    }

    /**
     * Returns true if this is Windows XP or later.
     *
     * @return true if this is Windows XP or later.
     */
    public static boolean isWindowsXpOrLater() {
        return OS_INFO.isWindowsXpOrLater();
    }

    /**
     * Returns true if this is Windows Vista or later.
     *
     * @return true if this is Windows Vista or later.
     */
    public static boolean isWindowsVistaOrLater() {
        return OS_INFO.isWindowsVistaOrLater();
    }

    /**
     * Returns the OsInfo instance for this computer.
     *
     * @return the OsInfo instance for this computer.
     */
    public static final OsInfo getOsInfo() {
        // This is the shared instance for the running system. Its fields are final, so callers see
        // the same name and version for the life of the class.
        return OS_INFO;
    }

    /**
     * Returns an OsInfo instance representing OS X Puma.
     *
     * @return an OsInfo instance representing OS X Puma.
     */
    public static final OsInfo createMacPuma() {
        // These factories build OsInfo values from the constants without reading system
        // properties. Checks can then be run against a chosen OS rather than the running one.
        return new OsInfo(OS_MAC, VERSION_PUMA);
    }

    /**
     * Returns an OsInfo instance representing OS X Jaguar.
     *
     * @return an OsInfo instance representing OS X Jaguar.
     */
    public static final OsInfo createMacJaguar() {
        return new OsInfo(OS_MAC, VERSION_JAGUAR);
    }

    /**
     * Returns an OsInfo instance representing OS X Panther.
     *
     * @return an OsInfo instance representing OS X Panther.
     */
    public static final OsInfo createMacPanther() {
        return new OsInfo(OS_MAC, VERSION_PANTHER);
    }

     /**
     * Returns an OsInfo instance representing OS X Tiger.
     *
     * @return an OsInfo instance representing OS X Tiger.
     */
    public static final OsInfo createMacTiger() {
        return new OsInfo(OS_MAC, VERSION_TIGER);
    }

    /**
     * Returns an OsInfo instance representing OS X Leopard.
     *
     * @return an OsInfo instance representing OS X Leopard.
     */
    public static final OsInfo createMacLeopard() {
        return new OsInfo(OS_MAC, VERSION_LEOPARD);
    }

    /**
     * Returns an OsInfo instance representing Windows XP.
     *
     * @return an OsInfo instance representing Windows XP.
     */
    public static final OsInfo createWindowsXp() {
        return new OsInfo(OS_WINDOWS, VERSION_XP);
    }

    /**
     * Returns an OsInfo instance representing Windows Vista.
     *
     * @return an OsInfo instance representing Windows Vista.
     */
    public static final OsInfo createWindowsVista() {
        return new OsInfo(OS_WINDOWS, VERSION_VISTA);
    }
    /**
     * Only an exact major.minor string is recognised. Null, an unlisted version or a three-part
     * value such as "10.6.8" gives "Unknown". The literals mirror the VERSION_ constants above.
     */
    public static String getMacFriendlyName(String osVersion) {
        String name = "Unknown";
        if ("10.1".equals(osVersion)) {
            name = "Puma";
        }
        else if ("10.2".equals(osVersion)) {
            name = "Jaguar";
        }
        else if ("10.3".equals(osVersion)) {
            name = "Panther";
        }
        else if ("10.4".equals(osVersion)) {
            name = "Tiger";
        }
        else if ("10.5".equals(osVersion)) {
            name = "Leopard";
        }
        else if ("10.6".equals(osVersion)) {
            name = "Snow Leopard";
        }
        else if ("10.7".equals(osVersion)) {
            name = "Lion";
        }
        else if ("10.8".equals(osVersion)) {
            name = "Mountain Lion";
        }
        else if ("10.9".equals(osVersion)) {
            name = "Mavericks";
        }
        else if ("10.10".equals(osVersion)) {
            name = "Yosemite";
        }
        else if ("10.11".equals(osVersion)) {
            name = "El Capitan";
        }
        return name;

    }

    /**
     * osVersion must not be null, since matches is called on it. String.matches must cover the
     * whole string, hence the trailing ".*" that admits build numbers. The result always ends in a
     * service pack: ("5.1.2600", 3, null) gives "Windows XP SP3", and a servicePack of 0 gives "
     * SP0".
     */
    public static String getWindowsFriendlyName(String osVersion, long servicePack, String productType) {

        String base = "Windows ";

        String main = null;

        if (osVersion.matches("5.1.*")) {
            main = base + "XP";
        }
        else if (osVersion.matches("6.0.*")) {
            // productType is checked for null first. Only "2" or "3" on a 6.0 version names the
            // 2008 release; any other value or null names Vista.
            if (productType != null && (productType.equals("2") || productType.equals("3"))) {
                main = base + "2008";
            }
            else {
                main = base + "Vista";
            }
        }
        else if (osVersion.matches("5.2.*")) {
            main = base + "2003";
        }
        else if (osVersion.matches("5.0.*")) {
            main = base + "2000";
        }
        else if (osVersion.matches("4.*")) {
            main = base + "NT 4.0";
        }
        else if (osVersion.matches("3.*")) {
            main = base + "NT 3.51";
        }

        // A version that no pattern matches keeps its raw text. For example, "6.1.7601" with
        // servicePack 1 gives "Windows 6.1.7601 SP1".
        if (main == null) {
            main = base + osVersion;
        }

        return main + " SP" + servicePack;

    }
    
    /**
         * Returns a String object representing the information regarding the OS that the
         * computer is running.
         *
         * @return A String object representing the information regarding the OS that the
         * computer is running.
         */
    public static String getInfo() {

        // This reads the raw properties rather than OS_INFO, so Mac versions appear untruncated.
        // An absent property prints as "null".
        return "[OS: " + System.getProperty("os.name") + " - " + System.getProperty("os.version") + "]";

    }
}
