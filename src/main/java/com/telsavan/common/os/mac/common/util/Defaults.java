package com.telsavan.common.os.mac.common.util;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.command.CommandResponse;
import com.telsavan.common.util.Util;

import java.io.File;

import org.apache.log4j.Logger;

public class Defaults
{
	private static final Logger log = Logger.getLogger(Defaults.class);

	/**
	 * Reads str_Key as an integer: 0 gives false, any positive value true, and any negative value,
	 * including the -1 that getInt returns on failure, gives bln_Default.
	 */
	public static final boolean getBoolean(CommandHandler cls_CommandHandler, File cls_PlistFile, String str_Key, boolean bln_Default)
	{
		// getInt returns -1 if an error occurred
		int i = getInt(cls_CommandHandler, cls_PlistFile, str_Key);

		// Negative value, return default value
		if(i < 0) return bln_Default;
		return (i > 0);
	}
	
	/**
	 * Returns -1 on any failure. A missing file, a missing key or non-numeric output all end up
	 * there.
	 */
	public static final int getInt(CommandHandler cls_CommandHandler, File cls_PlistFile, String str_Key)
	{
		String str_File = cls_PlistFile.getAbsolutePath();
		// A missing file is only logged. The defaults call still runs and its failure returns -1.
		if(!cls_PlistFile.exists()) log.warn("A read was requested from non-existent plist file: " + cls_PlistFile.getAbsolutePath());

		// Remove .plist from file if it is provided
		if(str_File.toLowerCase().endsWith(".plist")) str_File = str_File.substring(0, str_File.length() - 6);
		
		// Create defaults call
		String str_Cmd[] = {"defaults", "read", str_File, str_Key, "-int"};

		try
		{
			// Execute command and wait for response.
			CommandResponse cls_Response = cls_CommandHandler.executeCommand(str_Cmd);
			// Waits so the output is complete before it is parsed.
			cls_Response.waitFor();

			// Read command response
			String str_Integer = Util.join(cls_Response.getOutput());

			// Convert response to integer
			try
			{
				int i = Integer.parseInt(str_Integer);
				return i;
			}
			catch(NumberFormatException e)
			{
				// Output was not an integer
				log.error("An error occurred while trying to format '" + str_Integer + "'.  StdErr was '" + Util.join(cls_Response.getError()) + "'.", e);
				
				// Report error
				return -1;
			}
		}
		catch(Exception e)
		{
			// Problem running defaults
			log.error("An error occurred while reading defaults for '" + str_File + "' and '" + str_Key + "'.", e);
			
			// Report error
			return -1;
		}
	}
}
