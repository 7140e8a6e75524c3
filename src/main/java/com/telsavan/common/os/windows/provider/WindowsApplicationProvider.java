/*
 * Finds, starts, stops and counts applications and services, passing process and service control
 * to a Wzccmd instance. getApplicationLocation finds an executable by trying, in order, a per-name
 * cache, the name as a path (expanded by the FilePathProvider when one is given), running
 * processes, and finally a recursive search of two folders from SpecialFolders. Results, including
 * misses, are kept in lastFoundLocation under the lower-cased file name. A miss after a full
 * search also sets lastFoundFullPass, which suppresses further full searches for two minutes until
 * flushCache or refresh clears both.
 */
package com.telsavan.common.os.windows.provider;

import com.telsavan.common.os.common.ApplicationProvider;
import com.telsavan.common.os.common.FilePathProvider;
import com.telsavan.common.os.windows.util.InstalledApplication;
import com.telsavan.common.os.windows.util.ProcessDetail;
import com.telsavan.common.os.windows.util.ProcessDetails;
import com.telsavan.common.os.windows.util.SpecialFolders;
import com.telsavan.common.os.windows.util.Wzccmd;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class WindowsApplicationProvider implements ApplicationProvider 
{
	private static final Logger log = Logger.getLogger(WindowsApplicationProvider.class);
	
	private final Wzccmd wzccmd;
	private final FilePathProvider filePathProvider;
	/**
	 * Maps a lower-cased file name to its executable; a key mapped to null records a name that a
	 * full search failed to find. Every other .exe seen during a directory search is added here
	 * too.
	 */
	private final HashMap<String, File> lastFoundLocation = new HashMap<String, File>(); 
	/**
	 * Time in milliseconds of the last full search that ended without a match; 0 means none since
	 * construction or the last flush.
	 */
	private long lastFoundFullPass = 0L;
	
	public WindowsApplicationProvider(Wzccmd wzccmd, FilePathProvider filePathProvider)
	{
		this.wzccmd = wzccmd;
		this.filePathProvider = filePathProvider;
	}
	
	/**
	 * Cheap checks run first: the cache, then the name as an existing path, then the registry
	 * lookup. Only if all of them miss does it fall back to the full getApplicationLocation
	 * search. The path check here does not fill the cache; the one in getApplicationLocation does.
	 */
	public boolean isApplicationInstalled(String applicationName) 
	{
		log.debug("Is application '" + applicationName + "' installed?");
		File f = getFileFromCache(applicationName);
		if (f != null)
		{
			log.debug("Found application '" + applicationName + "' in cache at " + f.getAbsolutePath() + ".");
			return true;
		}
		
		f = getApplicationByFullPath(applicationName);
		if (f != null)
		{
			log.debug("Found application '" + applicationName + "' by its full path (" + f.getAbsolutePath() + ").");
			return true;
		}
		
		InstalledApplication ia[] = getApplicationByRegistry(applicationName, false);
		if (ia != null && ia.length > 0)
		{
			log.debug("Found application '" + applicationName + "' by its uninstall entry. (" + ia[0].getDescription() + ")");
			return true;
		}
		
		
		return getApplicationLocation(applicationName) != null;
	}
	
	public String getApplicationVersion(String applicationName) 
	{
		return "";
	}
	
	public InstallResult installApplication(File clientApplicationFile, String silentInstallParameters, String expectedInstalledApplicationName) 
	{
		return InstallResult.GENERAL_FAILURE;
	}

	public final void killApplication(String applicationName)
	{
		wzccmd.setProcessState(applicationName, false);
	}
	
	/**
	 * Launching runs the full location search, so a cache miss can cost a recursive folder scan; a
	 * located file is passed to Wzccmd by its absolute path.
	 */
	public final void launchApplication(String applicationName)
	{
		File app = getApplicationLocation(applicationName);
		if (app != null)
		{
			log.debug("Will launch: " + app.getAbsolutePath());
			wzccmd.setProcessState(app.getAbsolutePath(), true);
		}
		else 
		{
			log.debug("Could not locate file for '" + applicationName + "'.  Will attempt using '" + applicationName + "'.");
			wzccmd.setProcessState(applicationName, true);
		}
	}
	
	public final int getProcessCount(String applicationName)
	{
		log.debug("Will get process count for '" + applicationName + "'.");
		return wzccmd.getProcessCount(applicationName);
	}
	

	/**
	 * State 1 passes true to Wzccmd and any other value except 2 passes false; for example, state
	 * 0 passes false.
	 */
	public final void setServiceState(String service, int state)
	{
		// state 2 (suspend) is not supported
		if (state != 2)
		{
			wzccmd.setServiceState("Changing", service, state == 1, true);
		}
	}
	
	public final int getServiceState(String service)
	{
		return wzccmd.getServiceState(service);
	}

	public void refresh()
	{
		flushCache();	
	}
	
	/**
	 * Resetting lastFoundFullPass to 0 makes isFileNotFoundByCache return false, so the next miss
	 * triggers a full search again.
	 */
	public final void flushCache()
	{
		lastFoundLocation.clear();
		lastFoundFullPass = 0L;
	}
	
	private File getApplicationByFullPath(String applicationName)
	{
		File f = (filePathProvider != null ? filePathProvider.getFileByPath(applicationName) : new File(applicationName));
		return f.exists() ? f : null;
	}	

	private InstalledApplication[] getApplicationByRegistry(String applicationName, boolean allowNamePortion)
	{
		return new InstalledApplication[0];
	}
	
	private File getApplicationBySystemPath(String applicationName)
	{
		return null;
	}
	
	/**
	 * Depth-first search of d for an .exe whose name equals applicationName, ignoring case. A
	 * negative depth never reaches 0 and so searches without limit, while depth 3 descends three
	 * levels below d. Returns null if d cannot be listed.
	 */
	private File getApplicationInDirectory(String applicationName, File d, int depth)
	{
		final String applicationNameL = (applicationName != null ? applicationName.toLowerCase() : null);
		File files[] = d.listFiles(new FileFilter()
		{
			public boolean accept(File file)
			{
				if (file.isDirectory())
				{
					return true;
				}
				else
				{
					String filePath = file.getName().toLowerCase();
					return filePath.endsWith(".exe");
				}
			}
		});
		
		if (files == null)
		{
			return null;
		}
		
		for (int i=0; i<files.length; i++)
		{
			if (files[i].isDirectory())
			{
				if (depth != 0)
				{
					File f = getApplicationInDirectory(applicationNameL, files[i], depth - 1);
					if (f != null)
					{
						return f;
					}
				}
			}
			else if (files[i].getName().toLowerCase().endsWith(".exe"))
			{
				if (files[i].getName().toLowerCase().equals(applicationNameL))
				{
					return files[i];
				}
				else
				{
					// Every non-matching executable seen is cached under its lower-cased name, so
					// a later lookup for it returns from getFileFromCache without a search.
					lastFoundLocation.put(files[i].getName().toLowerCase(), files[i]);
				}
			}
		}

		return null;
	}
	
	/**
	 * Steps run from cheapest to costliest, and each hit is cached under the lower-cased name so
	 * the next call returns at the top. The negative-cache check comes after the process lookups,
	 * so a running process can still be found within the two-minute window.
	 */
	public File getApplicationLocation(String applicationName)
	{
		File f = getFileFromCache(applicationName);
		if (f != null)
		{
			log.debug("Found application '" + applicationName + "' in cache at " + f.getAbsolutePath() + ".");
			return f;
		}
		
		f = getApplicationByFullPath(applicationName);
		if (f != null)
		{
			log.debug("Found application '" + applicationName + "' by its full path (" + f.getAbsolutePath() + ").");
			lastFoundLocation.put(applicationName.toLowerCase(), f);
			return f; 
		}
		
		f = getApplicationBySystemPath(applicationName);
		if (f != null)
		{
			log.debug("Found application '" + applicationName + "' because it is on the system path (" + f.getAbsolutePath() + ").");
			lastFoundLocation.put(applicationName.toLowerCase(), f);
			return f;
		}

		// Running processes are matched first by executable file name, then by original name; the
		// first match whose stored lower-cased path exists is returned.
		ProcessDetails pp = wzccmd.getProcessDetails();
		ProcessDetail[] pa = pp.getProcessesByExeName(applicationName);
		if (pa != null && pa.length > 0)
		{
			for (int i=0; i<pa.length; i++)
			{
				File fAppTmp = new File(pa[i].getPath());
				if (fAppTmp.exists())
				{
					lastFoundLocation.put(applicationName.toLowerCase(), fAppTmp);
					return fAppTmp;
				}
			}
		}
		
		pa = pp.getProcessesByOriginalName(applicationName);
		if (pa != null && pa.length > 0)
		{
			for (int i=0; i<pa.length; i++)
			{
				File fAppTmp = new File(pa[i].getPath());
				if (fAppTmp.exists())
				{
					lastFoundLocation.put(applicationName.toLowerCase(), fAppTmp);
					return fAppTmp;
				}
			}
		}
		
		//make sure that we haven't recently tried a full pass
		if (isFileNotFoundByCache(applicationName))
		{
			log.info("Based on last search results, '" + applicationName + "' cannot be found.");
			return null;
		}
		
		
		SpecialFolders sf = wzccmd.getSpecialFolders();
		String programFiles = sf.getProgramFiles();
		
		f = getApplicationInDirectory(applicationName, new File(programFiles), -1);
		if (f != null)
		{
			log.debug("Found application '" + applicationName + "' in program files (" + f.getAbsolutePath() + ").");
			lastFoundLocation.put(applicationName.toLowerCase(), f);
			return f;
		}
		
		// This second folder is searched only three levels deep, unlike the unlimited search
		// above.
		f = getApplicationInDirectory(applicationName, new File(sf.getPath(0L)), 3);
		if (f != null)
		{
			log.debug("Found application '" + applicationName + "' in the user's home directory (" + f.getAbsolutePath() + ").");
			lastFoundLocation.put(applicationName.toLowerCase(), f);
			return f;
		}
		
		// Records the miss and opens the two-minute window that isFileNotFoundByCache checks.
		lastFoundLocation.put(applicationName.toLowerCase(), null);
		lastFoundFullPass = System.currentTimeMillis();
		
		log.debug("Could not find application '" + applicationName + ".");
		return null;
	}
	
	
	/**
	 * A null entry ("searched, not found") is reported as a miss here, the same as an absent key;
	 * applicationName must be non-null.
	 */
	private File getFileFromCache(String applicationName)
	{
		if (lastFoundLocation.containsKey(applicationName.toLowerCase()))
		{
			File f = lastFoundLocation.get(applicationName.toLowerCase());
			if (f != null)
			{
				return f;
			}
		}
		
		return null;
	}
	
	private boolean isFileNotFoundByCache(String applicationName)
	{
		// Answers from the cache only within 120000 ms of the last failed full pass; for example,
		// a pass at 1,000,000 ms covers calls until 1,119,999 ms. Outside that window it returns
		// false and the caller searches again.
		if (lastFoundFullPass + 120000L > System.currentTimeMillis())
		{
			log.debug("Making decision on '" + applicationName + "' by last search results.");
			return !lastFoundLocation.containsKey(applicationName.toLowerCase()) || lastFoundLocation.get(applicationName.toLowerCase()) == null;
		}
		
		return false;
	}
	
	
}
