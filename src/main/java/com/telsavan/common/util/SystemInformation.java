/*
 * Holds an operating system name, version string and service pack number, which are set only
 * through override or its XP and Vista shortcuts. The Windows checks compare exact strings against
 * the version constants. Before any override the fields are null and zero, so every check is false
 * and getOsName returns "Unknown OS".
 */
package com.telsavan.common.util;

/**
 * Holds the operating system information.
 */
public class SystemInformation  {
	private static final String WINDOWS_XP = "Windows XP";
	private static final String WINDOWS_VISTA = "Windows Vista";
	private static final String OS_UNKNOWN = "Unknown OS";
	
	public static final String OS_WINDOWS = "windows";
	public static final String OS_MAC = "mac";
	public static final String OS_LINUX = "linux";

	public static final String OS_VERSION_WIN_XP = "5.1";
	public static final String OS_VERSION_WIN_2003 = "5.2";
	public static final String OS_VERSION_WIN_VISTA = "6.0";
	
	private String cls_Os;
	private String cls_OsVersion;
	private double cls_OsServicePack;
	
	public String getOs() {
		return cls_Os;
	}

	public String getOsVersion() {
		return cls_OsVersion;
	}

	public double getOsServicePack() {
		return cls_OsServicePack;
	}
	
	public boolean getIsWindows() {
		return OS_WINDOWS.equals(getOs());
	}

	public boolean getIsWindowsXp() { 
		return getIsWindows() && OS_VERSION_WIN_XP.equals(getOsVersion());
	}

	public boolean getIsWindowsVista() { 
		return getIsWindows() && OS_VERSION_WIN_VISTA.equals(getOsVersion());
	}	
	
	/**
	 * Sets all three fields together; nothing checks that the version belongs to the given OS.
	 */
	public void override(String os, String osVersion, double osServicepack) {
		this.cls_Os = os;
		this.cls_OsVersion = osVersion;
		this.cls_OsServicePack = osServicepack;
	}

	public String getOsName() {
		if (getIsWindowsXp())
			return WINDOWS_XP;
		else if (getIsWindowsVista())
			return WINDOWS_VISTA;
		else
			return OS_UNKNOWN;
	}
		
	/**
	 * Only XP and Vista count as supported; for example, "windows" with version "5.2" returns
	 * false.
	 */
	public boolean isOsSupported() {
		return getIsWindowsVista() || getIsWindowsXp();
	}
	
	/**
	 * Equivalent to override("windows", "5.1", 2).
	 */
	public void overrideToXpSp2() {
		override(SystemInformation.OS_WINDOWS, SystemInformation.OS_VERSION_WIN_XP, 2);
	}
	
	public void overrideToVista() {
		override(SystemInformation.OS_WINDOWS, SystemInformation.OS_VERSION_WIN_VISTA, 0);
	}
}
