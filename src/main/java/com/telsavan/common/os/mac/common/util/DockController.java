/*
 * Returns the files listed as persistent apps in the current user's Dock preferences. The public
 * overload loads the plist under the user's home directory through PlistUtil and hands it to the
 * protected overload. That overload walks the persistent-apps array and reads each tile-data,
 * file-data and _CFURLString value. Missing arrays and dictionaries fall back to empty defaults,
 * so absent keys give fewer entries rather than an exception.
 */
package com.telsavan.common.os.mac.common.util;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.os.mac.common.plist.PlistUtil;
import com.telsavan.common.os.mac.common.plist.pojo.Dict;
import com.telsavan.common.os.mac.common.plist.pojo.Plist;
import com.telsavan.common.os.mac.common.plist.pojo.ValueArray;
import com.telsavan.common.util.FileHandler;

import java.io.File;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class DockController
{
	private static final Logger log = Logger.getLogger(DockController.class);

	public static File[] getPersistentApps(FileHandler cls_FileHandler, CommandHandler cls_CommandHandler)
	{
		// The child path begins with a slash, which File still resolves beneath the home
		// directory.
		final File cls_DockPlistFile = new File(System.getProperty("user.home"), "/Library/Preferences/com.apple.dock.plist");
		Plist cls_PlistInfo = PlistUtil.getCurrentPlist(cls_FileHandler, cls_CommandHandler, cls_DockPlistFile, null);
		return getPersistentApps(cls_PlistInfo);
	}

	
	/**
	 * Works on a plist that is already loaded; a null plist yields a zero-length array, never
	 * null.
	 */
	protected static File[] getPersistentApps(Plist cls_PlistInfo)
	{
		log.debug("Will get persistent app from dock plist.");

		ArrayList<File> array_Apps = new ArrayList<File>();
		if(cls_PlistInfo != null)
		{
			// Get the persistent applications
			ValueArray cls_PersistentApps = cls_PlistInfo.getDict().getArray("persistent-apps", new ValueArray());
			final int i_Count = cls_PersistentApps.getValueCount();
			log.debug(" - Dock contains " + cls_PersistentApps.getValueCount() + " items.");
			for(int i = 0; i < i_Count; i++)
			{
				// Get application from tile-data / file-data / _CFURLString
				final String str_App = ((Dict)cls_PersistentApps.getValue(i)).getDict("tile-data", new Dict()).getDict("file-data", new Dict()).getString("_CFURLString", null);
				if(str_App != null && str_App.length() > 0)
				{
					// Add application to the array.
					File cls_File = new File(str_App);
					log.debug("  - Loaded " + cls_File.getAbsolutePath());
					array_Apps.add(cls_File);
				}
			}
			log.debug(" - Done looking at dock application.");
		}
		
		// Create a File array
		File cls_Output[] = new File[array_Apps.size()];
		array_Apps.toArray(cls_Output);
		
		// Return output
		log.debug(" - Returning Dock applications.");
		return cls_Output;
	}
}
