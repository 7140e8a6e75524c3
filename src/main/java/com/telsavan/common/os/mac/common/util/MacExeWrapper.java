package com.telsavan.common.os.mac.common.util;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.command.CommandResponse;
import com.telsavan.common.command.Mocker;
import com.telsavan.common.util.FileUtil;
import com.telsavan.common.util.MissingDependencyException;
import com.telsavan.common.util.OsConstants;
import com.telsavan.common.util.Util;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Unzips an .app bundle into the temp directory and runs its executable, or maccmd2 on 10.9 and
 * newer, optionally as another user.
 */
public abstract class MacExeWrapper
{
	private static final Logger log = Logger.getLogger(MacExeWrapper.class);
	/**
	 * Command-line logging is on while this file exists. It is checked on every call, so it can be
	 * toggled without a restart.
	 */
	private static final File DEBUG_FILE = new File("/tmp/xpc-debug");

	/**
	 * An instance of CommandHandler that can be used to execute commands.
	 */
	protected final CommandHandler cls_CommandHandler;

	/**
	 * The .app directory extracted by this class.
	 */
	private final File cls_DotAppDirectory;
	
	/**
	 * Directory containing maccmd2.
	 */
	private final File cls_Maccmd2Directory;
	
	/**
	 * Full path to executable on MacOS 10.8 and older.
	 */
	private final File cls_ExeFilePreMavericks;
	
	/**
	 * Full path to executable on MacOS 10.9 and newer.
	 */
	private final File cls_ExeFileMavericks;

	/**
	 * Initializes this wrapper.
	 * @param shc This argument contains the instance of CommandHandler that will be used to execute exes.
	 * @throws MissingDependencyException If the exe was not properly copied to the temporary directory, and an error occurred.
	 */
	protected MacExeWrapper(CommandHandler shc, String appName, String exeName)
	{
		// Initialize CommandHandler
		log.info(Util.getClassName(this) + " is intializing...");
		cls_CommandHandler = shc;
		
		// Get temporary directory for MacOS
		File cls_TempDirectory = Util.getTempDirectory();

		// Get temporary directory for this exe within MacOS temp directory
		File cls_TargetDirectory = new File(cls_TempDirectory, appName);
		
		// Try a few times to delete and create this file
		for(int i = 0; i < 3; i++)
		{
			// If temp directory exists, try to delete it
			if(cls_TargetDirectory.exists())
			{
				// Remove existing directory
				Util.delete(cls_TargetDirectory);
				// If the delete fails, the next pass tries a name suffixed with the current time.
				// After three failures the last such name is used unchecked. A target that never
				// existed is used as is.
				if(cls_TargetDirectory.exists())
				{
					// Failed to delete existing directory, will use an alternate.
					log.warn("Failed to delete existing '" + cls_TargetDirectory.getAbsolutePath() + "'.  Will try alternate location.");
					
					// Wait 10ms in an attempt to allow delete to complete
					try{ Thread.sleep(10); }catch(Exception e){ }
					
					// Update next target directory
					cls_TargetDirectory = new File(cls_TempDirectory, appName + "_" + System.currentTimeMillis());
				}
				else
				{
					// Will use global name.
					log.warn("Will use temp directory " + cls_TargetDirectory.getAbsolutePath() + ".");
					// The original name was freed, so it is reused.
					break;
				}
			}
		}
		
		// Build path to the .app directory
		cls_DotAppDirectory = new File(cls_TargetDirectory, appName+".app");
		
		// Build path to the maccmd2 directory
		cls_Maccmd2Directory = new File(cls_TargetDirectory, "maccmd2");

		// Unzip and provide zip file for exe
		try
		{
			// Unzip file
			FileUtil.unzipFileToFolder(appName+".app", cls_TargetDirectory, shc);
			// A failure here ends the constructor with MissingDependencyException. It is
			// unchecked, since the constructor declares no throws.
			log.debug("Unzipped " + appName + " to temp directory.");
		}
		catch(IOException e)
		{
			// Throw exception because the exe was not found.
			throw new MissingDependencyException("Unable to find and use "+appName+".", e);
		}
		
		// Attempt to rename exe file
		File cls_ExeDirectory = new File(cls_DotAppDirectory + File.separator + "Contents" + File.separator + "MacOS");
		// The bundle's executable is named after appName and is renamed so it runs under exeName.
		File cls_ExeFile = new File(cls_ExeDirectory, appName);
		try
		{
			// Try to rename to indicate the exe
			File cls_RenamedExe = new File(cls_ExeDirectory, exeName);
			// An old copy at the destination is removed first, because renameTo may fail when the
			// target exists.
			if(cls_RenamedExe.exists()) cls_RenamedExe.delete();
			// If the rename fails, the original name is kept. Exceptions here are ignored.
			if(cls_ExeFile.renameTo(cls_RenamedExe))
			{
				// Will use the renamed exe
				cls_ExeFile = cls_RenamedExe;
			}
		}catch(Exception e){ }
		
		// Store renamed.
		cls_ExeFilePreMavericks = cls_ExeFile;
		
		// Attempt to use the new maccmd2
		cls_ExeFile = new File(cls_Maccmd2Directory, "maccmd2");
		try
		{
			// Try to rename to indicate the exe
			File cls_RenamedExe = new File(cls_Maccmd2Directory, exeName);
			if(cls_RenamedExe.exists()) cls_RenamedExe.delete();
			if(cls_ExeFile.renameTo(cls_RenamedExe))
			{
				// Will use the renamed exe
				cls_ExeFile = cls_RenamedExe;
			}
		}catch(Exception e){ }
		// Same rename for maccmd2. Its existence is not checked, so a bundle without it fails only
		// when run.
		cls_ExeFileMavericks = cls_ExeFile;
	}

	/**
	 * Runs the exe using as a standard exe (not as an elevated MacOS process).
	 * @param cmd The arguments to the exe.
	 * @param str_UserName The user to run as, or null.
	 * @param str_Password The password of that user, or null.
	 * @return The response that can be used to read the output.
	 * @throws IOException If the exe could not be executed.
	 */
	protected CommandResponse runStandardExeFull(String cmd[], String str_UserName, String str_Password) throws IOException
	{
		if(isDebugMode()) log.info(" - Will run non-eleveated.");
		// Always the bundle executable, even on 10.9 and newer.
		return runExeDirect(cls_CommandHandler, cls_ExeFilePreMavericks, cmd, str_UserName, str_Password);
	}

	/**
	 * Runs the exe using maccmd2 on MacOS 10.9 or greater, otherwise as a standard exe.
	 * @param cmd The command to be executed.
	 * @return The command handler that can be used to read the output.
	 * @throws IOException If the exe could not be executed.
	 */
	protected CommandResponse runElevatedExeFull(String cmd[], String str_UserName, String str_Password) throws IOException
	{
		// Check for Mavericks
		if(OsConstants.isMacMavericksOrGreater())
		{
			// MacOS 10.9 or greater, run using maccmd2
			if(isDebugMode()) log.info(" - System is Mac 10.9 or greater.");
			// On 10.9 and newer, elevated calls go through the maccmd2 copy.
			return runExeDirect(cls_CommandHandler, cls_ExeFileMavericks, cmd, str_UserName, str_Password);
		}
		else
		{
			// MacOS 10.8 or less, run as standard exe
			if(isDebugMode()) log.info(" - System is older than Mac 10.9.");
			// Before 10.9, elevated and standard runs are identical.
			return runStandardExeFull(cmd, str_UserName, str_Password);
		}
	}

	/**
	 * Runs a console command directly, must be used cautiously.
	 * @param shc The command handler.
	 * @param exeLocation The executable location,
	 * @param cmd The arguments.
	 * @return The response that can be written.
	 * @throws IOException If the exe could not be executed.
	 */
	public static CommandResponse runExeDirect(CommandHandler shc, File exeLocation, String cmd[], String str_UserName, String str_Password) throws IOException
	{
		// Build command array
		String str_Cmd[] = getCommandLine(cmd, exeLocation, shc instanceof Mocker);

		// Log command that will be executed
		if(isDebugMode()) log.info(" - Actual command line is: " + Util.join(str_Cmd));
		
		// Check for switch user request
		if((str_UserName != null && str_UserName.length() > 0) &&
				(str_Password != null && str_Password.length() > 0) &&
				!str_UserName.equals(System.getProperty("user.name")))
		{
			// Quote each argument for the shell started by su
			for(int i = 0; i < str_Cmd.length; i++)
				str_Cmd[i] = quoteForShell(str_Cmd[i]);
	
			// Build the elevated command
			String str_Command = "sudo -S " + Util.join(str_Cmd, ' ');

			// Wrap call with su so the command runs as the given user
			str_Cmd = new String[] { "su", str_UserName, "-c", str_Command };

			// Execute command and return response
			return shc.executeCommand(str_Cmd, str_Password);
		}
		else
		{
			// Execute command and return response
			if(isDebugMode()) log.info(" - Will execute through command handler.");
			// Reached when user or password is empty or the user is the current one. The argument
			// array runs unquoted, without su or sudo.
			return shc.executeCommand(str_Cmd);
		}
	}

	/**
	 * sudo -k drops cached sudo credentials so the next sudo asks again. The call blocks until it
	 * finishes.
	 */
	public static void clearSudo(CommandHandler shc) throws IOException
	{
		shc.executeCommand(new String[]{"sudo", "-k"}).waitFor();
	}
	
	/**
	 * Returns a string array containing the command line for the executable to be run.
	 * @param cls_Args The arguments to the executable.
	 * @param cls_Executable The executable that will be run.
	 * @param bln_IsMocker TRUE if the CommandHandler provided is a Mocker.
	 * @return A string array that can be passed to a CommandHandler.
	 */
	public static String[] getCommandLine(String cls_Args[], File cls_Executable, boolean bln_IsMocker)
	{
		// An executable takes slot 0 and shifts arguments by one. For example, 2 arguments give a
		// length of 3. With null, only the arguments are returned.
		int i_Offset = (cls_Executable != null ? 1 : 0);
		String str_CmdLine[] = new String[cls_Args.length + i_Offset];
		int i_Index = 0;

		// Set executable if one was provided
		if(cls_Executable != null)
		{
			// Using the path for normal handlers
			str_CmdLine[i_Index] = cls_Executable.getAbsolutePath();
			
			// if CommandHandler is a mocker use the executable name
			if(bln_IsMocker)
			{
				// Mocker - Use the name of the executable
				str_CmdLine[i_Index] = cls_Executable.getName();
			}
		}

		// Copy arguments to array
		for(int i = 0; i < cls_Args.length; i++) str_CmdLine[i + i_Offset] = cls_Args[i];

		// Return the command line
		return str_CmdLine;
	}

	/**
	 * Returns the Resources directory of the .app.
	 * @return File pointing to the Resources directory.
	 */
	public File getResourcesDirectory()
	{
		// Derived from the bundle path. Its existence is not checked.
		return new File(cls_DotAppDirectory + File.separator + "Contents" + File.separator + "Resources");
	}
	
	private static boolean isDebugMode()
	{
		return DEBUG_FILE.exists();
	}

	/**
	 * Wraps the argument in single quotes and turns each embedded quote into '\''. For example,
	 * it's becomes 'it'\''s', and null becomes ''.
	 */
	private static String quoteForShell(String str_Arg)
	{
		if(str_Arg == null) str_Arg = "";
		return "'" + str_Arg.replace("'", "'\\''") + "'";
	}
}
