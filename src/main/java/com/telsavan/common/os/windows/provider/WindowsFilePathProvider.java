/*
 * Turns a path string into a File after replacing %VARIABLE% tokens with folders from
 * SpecialFolders, the temp directory or the user name. STANDARD_VARIABLES pairs each token with a
 * numeric code stored as a string. replaceStandardVariables resolves each code through getCsidl,
 * which handles the negative custom codes itself and passes every other code to
 * SpecialFolders.getPath.
 */
package com.telsavan.common.os.windows.provider;

import com.telsavan.common.os.common.FilePathProvider;
import com.telsavan.common.os.windows.util.SpecialFolders;
import com.telsavan.common.util.Util;

import java.io.File;

import org.apache.log4j.Logger;

public class WindowsFilePathProvider implements FilePathProvider
{
	private static final Logger log = Logger.getLogger(WindowsFilePathProvider.class);
	
	private static final int CUSTOM_SYSTEM_DRIVE = -2000;
	private static final int CUSTOM_TEMP = -2001;
	private static final int CUSTOM_USERNAME = -2002;
	
	private static final Object STANDARD_VARIABLES[][] = {
		{"%DESKTOP%", "0"},
		{"%HOME%", "40"},
		{"%APPDATA%", "26"},
		{"%PROGRAMFILES%", "38"},
		{"%SYSTEMROOT%", "36"},
		{"%WINDIR%", "36"},
		{"%HOME%", "40"},
		{"%USERPROFILE%", "40"},
		{"%SYSTEMDRIVE%", "" + CUSTOM_SYSTEM_DRIVE},
		{"%TMP%", "" + CUSTOM_TEMP},
		{"%TEMP%", "" + CUSTOM_TEMP},
		{"%USERNAME%", "" + CUSTOM_USERNAME}
	};
	
	private final SpecialFolders specialFolders;
	
	public WindowsFilePathProvider(SpecialFolders specialFolders)
	{
		this.specialFolders = specialFolders;
	}
	
	public File getFileByPath(String path)
	{
		String fullPath = replaceStandardVariables(specialFolders, path);
		
		return new File(fullPath);
	}
	
	
	protected static String replaceStandardVariables(SpecialFolders specialFolders, String value)
	{
		// A null string, or one without '%', is returned untouched.
		if (value != null && value.indexOf('%') >= 0)
		{
			log.debug("Will replace variables in '" + value + "'.");
			for (int i=0; i<STANDARD_VARIABLES.length; i++)
			{
				String variable = (String)STANDARD_VARIABLES[i][0];
				// Only the all-upper or all-lower spelling of a token matches, so %Temp% is left
				// as it is.
				if (value.contains(variable.toLowerCase()) || value.contains(variable.toUpperCase()))
				{
					String clsid = (String)STANDARD_VARIABLES[i][1];
					log.debug("  - Found variable '" + variable + "' with clsid " + clsid + ".");
					String replacement = getCsidl(specialFolders, Long.parseLong(clsid));
					// A null replacement leaves the token in the string.
					if (replacement != null)
					{
						value = value.replace(variable.toUpperCase(), replacement).replace(variable.toLowerCase(), replacement);
					}
				}
			}
			log.debug("Path after variable replacement is: " + value);
		}
		return value;
	}
	
	private static String getCsidl(SpecialFolders specialFolders, long csidl)
	{
		if (csidl == CUSTOM_SYSTEM_DRIVE)
		{
			// Climbs from the folder the table maps %SYSTEMROOT% to up to its root; for a path
			// C:\a\b that gives C:\.
			File f = new File(specialFolders.getPath(36L));
			while (f.getParentFile() != null)
			{
				f = f.getParentFile();
			}
			return f.getAbsolutePath();
		}
		else if (csidl == CUSTOM_TEMP)
		{
			return Util.getTempDirectory().getAbsolutePath();
		}
		else if (csidl == CUSTOM_USERNAME)
		{
			return System.getProperty("user.name");
		}
		
		return specialFolders.getPath(csidl);
	}
	

}
