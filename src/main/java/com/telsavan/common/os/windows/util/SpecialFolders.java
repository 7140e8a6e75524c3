/*
 * Holds a lookup from numeric shell folder identifiers to directory paths. The constants give the
 * identifiers, addPath stores a path under one and getPath reads it back. Nothing in the class
 * fills the map itself, so callers must add paths before the getters return anything but null.
 */
package com.telsavan.common.os.windows.util;

import java.util.HashMap;

public class SpecialFolders {
    /**
     * Values follow the Windows CSIDL numbering. The list has gaps, so only the ids defined here
     * have names, though addPath accepts any long.
     */
    public static final long CSIDL_DESKTOP = 0x0000;
    public static final long CSIDL_INTERNET = 0x0001;
    public static final long CSIDL_PROGRAMS = 0x0002;
    public static final long CSIDL_CONTROLS = 0x0003;
    public static final long CSIDL_PRINTERS = 0x0004;
    public static final long CSIDL_PERSONAL = 0x0005;
    public static final long CSIDL_FAVORITES = 0x0006;
    public static final long CSIDL_STARTUP = 0x0007;
    public static final long CSIDL_RECENT = 0x0008;
    public static final long CSIDL_SENDTO = 0x0009;
    public static final long CSIDL_BITBUCKET = 0x000A;
    public static final long CSIDL_STARTMENU = 0x000B;
    public static final long CSIDL_MYDOCUMENTS = 0x000C;
    public static final long CSIDL_MYMUSIC = 0x000D;
    public static final long CSIDL_MYVIDEO = 0x000E;
    public static final long CSIDL_DESKTOPDIRECTORY = 0x0010;
    public static final long CSIDL_DRIVES = 0x0011;
    public static final long CSIDL_NETWORK = 0x0012;
    public static final long CSIDL_NETHOOD = 0x0013;
    public static final long CSIDL_FONTS = 0x0014;
    public static final long CSIDL_TEMPLATES = 0x0015;
    public static final long CSIDL_COMMON_STARTMENU = 0x0016;
    /**
     * The upper-case 0X prefix is the same hex literal form as 0x, so this is 0x17.
     */
    public static final long CSIDL_COMMON_PROGRAMS = 0X0017;
    public static final long CSIDL_COMMON_STARTUP = 0x0018;
    public static final long CSIDL_COMMON_DESKTOPDIRECTORY = 0x0019;
    public static final long CSIDL_APPDATA = 0x001A;
    public static final long CSIDL_PRINTHOOD = 0x001B;
    public static final long CSIDL_LOCAL_APPDATA = 0x001C;
    public static final long CSIDL_ALTSTARTUP = 0x001D;
    public static final long CSIDL_COMMON_ALTSTARTUP = 0x001E;
    public static final long CSIDL_COMMON_FAVORITES = 0x001F;
    public static final long CSIDL_INTERNET_CACHE = 0x0020;
    public static final long CSIDL_COOKIES = 0x0021;
    public static final long CSIDL_HISTORY = 0x0022;
    public static final long CSIDL_COMMON_APPDATA = 0x0023;
    public static final long CSIDL_WINDOWS = 0x0024;
    public static final long CSIDL_SYSTEM = 0x0025;
    public static final long CSIDL_PROGRAM_FILES = 0x0026;
    public static final long CSIDL_MYPICTURES = 0x0027;
    public static final long CSIDL_PROFILE = 0x0028;
    public static final long CSIDL_PROGRAM_FILES_COMMON = 0x002B;
    public static final long CSIDL_COMMON_TEMPLATES = 0x002D;
    public static final long CSIDL_COMMON_DOCUMENTS = 0x002E;
    public static final long CSIDL_COMMON_ADMINTOOLS = 0x002F;
    public static final long CSIDL_ADMINTOOLS = 0x0030;
	public static final long CSIDL_CDBURN_AREA = 0x003B;
	public static final long CSIDL_COMMON_MUSIC = 0x0035;
	public static final long CSIDL_COMMON_PICTURES = 0x0036;
	public static final long CSIDL_COMMON_VIDEO = 0x0037;
	public static final long CSIDL_PROFILES = 0x003E;
    
    /**
     * Keyed by the boxed id. Long compares by value, so a separately boxed key with the same
     * number finds the entry.
     */
    private final HashMap<Long, String> folderPaths = new HashMap<Long, String>();
    
    /**
     * Adding the same id again replaces its earlier path. A null path is stored and later reads as
     * if absent.
     */
    public final void addPath(long folderId, String path) {
    	folderPaths.put(new Long(folderId), path);
    }
    
    /**
     * Returns null for any id never added.
     */
    public final String getPath(long folderId) {
    	return folderPaths.get(new Long(folderId));
    }
    
    /**
     * Both shortcuts go through getPath, so they return null until the matching id has been added.
     */
    public final String getProgramFiles() { 
    	return getPath(CSIDL_PROGRAM_FILES);
    }
    
    public final String getProgramFilesCommon() {
    	return getPath(CSIDL_PROGRAM_FILES_COMMON);
    }
   
}
