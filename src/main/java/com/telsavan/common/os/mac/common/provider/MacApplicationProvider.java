/*
 * Finds, versions, launches, kills, counts and installs macOS applications by running commands
 * through the CommandHandler and reading bundle Info.plist files. getApplicationLocation resolves
 * a name by trying an absolute path, then a static last-known cache, then bounded scans of fixed
 * folders and Dock entries, caching each bundle it passes. Both caches are static, so all
 * instances share them and flushCaches empties them for all. Most other operations start from that
 * lookup: version reads the found bundle's plist, launch opens it, process counting matches its
 * path against ps output, and installation ends by checking it.
 */
package com.telsavan.common.os.mac.common.provider;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.command.CommandResponse;
import com.telsavan.common.os.common.ApplicationProvider;
import com.telsavan.common.os.mac.common.plist.PlistUtil;
import com.telsavan.common.os.mac.common.plist.pojo.Plist;
import com.telsavan.common.os.mac.common.util.DockController;
import com.telsavan.common.os.mac.leopard.cmd.Maccmd;
import com.telsavan.common.util.FileHandler;
import com.telsavan.common.util.FileUtil;
import com.telsavan.common.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class MacApplicationProvider implements ApplicationProvider {
    private static final Logger log = Logger.getLogger(MacApplicationProvider.class);
    
    /**
     * Keyed by application name with any .app suffix removed (see setLastKnown), so Foo and
     * Foo.app share one entry; an entry whose file no longer exists is skipped.
     */
    private static final HashMap<String, File> lastKnownLocations = new HashMap<String, File>();
    /**
     * Maps a bundle directory to its CFBundleName plus .app; entries are added only by a scan
     * running with verify set, and are checked before any plist is read again.
     */
    private static final HashMap<File, String> verifiedApplications = new HashMap<File, String>();
    
    private final Maccmd maccmd;
    private final FileHandler fileHandler;
    private final CommandHandler commandHandler;
    
    public MacApplicationProvider(FileHandler fileHandler, CommandHandler commandHandler, Maccmd maccmd) {
        this.fileHandler = fileHandler;
        this.commandHandler = commandHandler;
        this.maccmd = maccmd;
    }
    
    @Override
    public void refresh() {}

    @Override
    public boolean isApplicationInstalled(String name) {
        log.debug("Will check if application '" + name + "' is installed.");
        // Installed means the lookup chain returned a file; the bundle contents are not checked,
        // and a successful lookup also fills the last-known cache.
        return getApplicationLocation(name) != null;
    }

    @Override
    public String getApplicationVersion(String name) {
        log.debug("Will check version for application '" + name + "'.");
        File applicationLocation = getApplicationLocation(name);

        if (applicationLocation == null || !applicationLocation.exists()) {
            log.debug("  - Application doesn't exist (" + applicationLocation + ")");
            return "";
        }
        
        // The child path starts with a slash, but File(parent, child) still resolves it under the
        // bundle, e.g. /Applications/Foo.app/Contents/Info.plist.
        File plistFile = new File(applicationLocation, "/Contents/Info.plist");
        
        if (!plistFile.exists()) {
            log.debug("  - Info not available.");
            return "";
        }
        
        Plist plistSettings = PlistUtil.getCurrentPlist(fileHandler, commandHandler, plistFile, null);
        if (plistSettings == null) { log.debug("  - Couldn't load version info."); return ""; }
        
        // The short version string is preferred; if it is absent or empty, CFBundleVersion is
        // returned, which may itself be the empty default.
        String version = plistSettings.getDict().getString("CFBundleShortVersionString", "");
        if (version != null && version.length() > 0) {
            log.debug("  - Version (Short) found to be " + version);
            return version;
        } else {
            version = plistSettings.getDict().getString("CFBundleVersion", "");
            log.debug("  - Version found to be " + version);
            return version;
        }
    }

    @Override
    public final void killApplication(String name) {
        // Delegates to the static form, so the name goes to killall as a process name and is not
        // resolved to a bundle path.
        killApplication(commandHandler, name);
    }

    @Override
    public final void launchApplication(String name) {
        // Resolving first means an absolute path to an existing file, such as an unzipped package,
        // is opened directly, while a bare name goes through the full search.
        File application = getApplicationLocation(name);
        
        if (application != null) {
            log.debug("Will launch: " + application.getAbsolutePath());
            
            // open receives the bundle's absolute path, and the call waits on the command response
            // before returning.
            String[] command = new String[] {"/usr/bin/open", application.getAbsolutePath()};
            
            try {
                commandHandler.executeCommand(command).waitFor();
            } catch (IOException e) {
                log.warn("An error occurred while kill application '" + name + "'.", e);
            }
        } else {
            log.info("Could not location application '" + name + "'.");
        }
    }

    @Override
    public final int getProcessCount(String application) throws IOException {
        int count = 0;
        File appFile = getApplicationLocation(application);
        String[] lines = getProcesses();
        String path = "";
        boolean fullSearch;
        
        // Without a resolved bundle, counting falls back to substring matching: for Installer,
        // every command line containing /Installer counts, including paths that only contain that
        // text.
        if (appFile == null) {
            path = "/" + application;
            fullSearch = false;
        } else {
            path = appFile.getAbsolutePath();
            fullSearch = true;
        }
        
        log.info("Will check process state for '" + path + "' (FullSearch=" + fullSearch + ").");
        
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] != null) {
                // With a resolved path, a process counts only if its command line begins with the
                // bundle path, e.g. /Applications/Foo.app/Contents/MacOS/Foo under
                // /Applications/Foo.app.
                if (fullSearch && lines[i].startsWith(path)) {
                    count++;
                } else if (!fullSearch && lines[i].contains(path)) {
                    count++; //Full path was not available, limited search.
                }
            }
        }
        
        return count;
    }

    @Override
    public void setServiceState(String name, int state) {
        //Not supported on Mac OS.
    }

    @Override
    public int getServiceState(String name) {
        //Not supported on Mac OS.
        return 0;
    }
    
    
    /**
     * Stops at the first hit in a fixed order, so an earlier folder wins over a later one holding
     * a bundle of the same name, and caches the hit under the requested name. Returns null when
     * nothing matches, after dropping the last-known entry for that name.
     */
    public File getApplicationLocation(String applicationName) {
        log.debug(applicationName + " - Will find location of application '" + applicationName + "'.");
        
        File applicationFile;
        File result;
        
        //If a path was provided, try that...
        if (applicationName.startsWith("/")) {
            applicationFile = new File(applicationName);
            if (applicationFile.exists()) {
                log.debug(applicationName + " - Application was located at the full path provided: " + applicationFile.getAbsolutePath());
                return applicationFile;
            }
        }
        
        //First check the last known cache...
        result = getLastKnown(applicationName);
        if (result != null && result.exists()) { //Last known might no longer exist if the application was removed.
            log.debug(applicationName + " - Application was located via the last-known cache at: " + result.getAbsolutePath());
            return result;
        }
        
        //Check common locations (Applications, CoreServices, Application Support, Desktop, Documents)...
        result = getApplicationLocation(new File("/Applications"), applicationName, false, 0, 4);
        if (result != null) {
            log.debug(applicationName + " - Application '" + applicationName + "' located in Applications at " + result.getAbsolutePath());
            setLastKnown(applicationName, result);
            return result;
        }
        
        result = getApplicationLocation(new File("/System/Library/CoreServices"), applicationName, false, 0, 1);
        if (result != null) {
            log.debug(applicationName + " - Application '" + applicationName + "' located in CoreServices at " + result.getAbsolutePath());
            setLastKnown(applicationName, result);
            return result;
        }
        
        result = getApplicationLocation(new File("/Library/Application Support"), applicationName, false, 0, 4);
        if (result != null) {
            log.debug(applicationName + " - Application '" + applicationName + "' located in Application Support at " + result.getAbsolutePath());
            setLastKnown(applicationName, result);
            return result;
        }
        
        // user.home gives the current user's home folder, so these two searches cover only the
        // direct contents of Desktop and Documents.
        result = getApplicationLocation(new File(System.getProperty("user.home"), "Desktop"), applicationName, false, 0, 1);
        if (result != null) {
            log.debug(applicationName + " - Application '" + applicationName + "' located in Desktop at " + result.getAbsolutePath());
            setLastKnown(applicationName, result);
            return result;
        }
        
        result = getApplicationLocation(new File(System.getProperty("user.home"), "Documents"), applicationName, false, 0, 1);
        if (result != null) { log.debug(applicationName + " - Application '" + applicationName + "' located in Documents at " + result.getAbsolutePath()); setLastKnown(applicationName, result); return result; }

        // Check common locations (Dock)...
        try {
            // Each persistent Dock entry is scanned at depth 1; because the helper returns its
            // starting point when that folder's name matches, an entry that is the bundle itself
            // is found directly.
            File[] files = DockController.getPersistentApps(fileHandler, commandHandler);
            if (files != null) {
                for(int i = 0; i < files.length; i++) {
                    if(files[i] != null && files[i].exists()) {
                        result = getApplicationLocation(files[i], applicationName, false, 0, 1);
                        if (result != null) {
                            log.debug(applicationName + " - Application '" + applicationName + "' located via Dock in " + files[i].getAbsolutePath());
                            setLastKnown(applicationName, result);
                            return result;
                        }
                    } else {
                        log.debug(applicationName + "     - Dock path doesn't exist: " + files[i].getAbsolutePath());
                    }

                }
            }
        } catch (Exception e) {
            log.debug(applicationName + " - An exception occurred while checking the applications in the Dock.", e);
        }
        
        //We couldn't find it, so we'll remove the last known location, it might no longer be available...
        try {
            log.debug(applicationName + " - Will remove last known location of '" + applicationName + "'...");
            // Reaching here means any cached path was missing, so the entry is dropped; the key
            // used is the name exactly as it was requested.
            lastKnownLocations.remove(applicationName);
            log.debug(applicationName + " - Last known location of '" + applicationName + "' removed.");
        } catch (Exception e) {
            log.debug(applicationName + " - Error occurred while trying to remove last known location of '" + applicationName + "'.", e);
        }
        
        //At this point it was not found and we aren't going to do a full-system search...
        log.debug(applicationName + " - GetApplicationLocation is returning null.");
        return null;
    }
    
    /**
     * Scans one directory's child folders for a bundle named applicationName and recurses into
     * non-bundle folders while current < depth - 1; current also sets the log indent. Folders
     * ending in .app are never descended into, and plain files are ignored. Returns the first
     * match or null.
     */
    private File getApplicationLocation(File startingPoint, String applicationName, boolean verify, int current, int depth) {
        String prefix = applicationName + " - ";
        
        for (int i = 0; i < current; i++) {
            prefix += "  ";
        }
        
        log.debug(prefix + "Will find location of '" + applicationName + "' from " + startingPoint.getAbsolutePath());
        
        // Names are compared with the .app suffix, so a request for Foo matches a folder named
        // Foo.app; the suffix is added only when it is missing.
        if (applicationName != null && !applicationName.endsWith(".app")) {
            applicationName += ".app";
        }
        
        File[] files;
        String name;
        File result;
        String internalName;
        
        if (startingPoint != null && startingPoint.exists() && startingPoint.isDirectory()) {
            // A starting point that is itself the bundle, as with a Dock entry, is returned
            // without being listed.
            if (startingPoint.getName().equals(applicationName)) {
                return startingPoint;
            } else {
                files = startingPoint.listFiles();
                
                if (files != null) {
                    // File.listFiles gives no guaranteed order, so if duplicates exist, which one
                    // is returned depends on the file system.
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory()) {
                            name = files[i].getName();
                            if (name.equals(applicationName)) {
                                log.debug("  - Found by name.");
                                return files[i];
                            } else if (name.endsWith(".app")) {
                                // Every other bundle seen is cached under its folder name, so a
                                // later lookup for it can be answered from the last-known cache
                                // without a scan.
                                log.debug(prefix + "Found another application: " + files[i].getAbsolutePath());
                                
                                //Add this to the last known cache...
                                setLastKnown(files[i].getName(), files[i]);
                                
                                //Check if this was already verified...
                                internalName = verifiedApplications.get(files[i]);
                                
                                // A name cached from an earlier verifying scan is trusted as is;
                                // only bundles not yet in the map have their plist read, and only
                                // when verify is set.
                                if (internalName != null) {
                                    if (internalName.equals(applicationName)) {
                                        return files[i];
                                    }
                                } else if (verify) {
                                    internalName = getInternalName(files[i]);
                                    
                                    // An empty name, from a missing or unreadable plist, is
                                    // neither cached nor matched, so that bundle is read again on
                                    // the next verifying scan.
                                    if (internalName.length() > 0) {
                                        internalName = internalName + ".app";
                                        verifiedApplications.put(files[i], internalName);
                                        
                                        // When the plist name differs from the folder name, e.g.
                                        // folder X.app with CFBundleName Y, the bundle is cached
                                        // under Y as well and matches a request for Y.
                                        if (!internalName.equals(files[i].getName())) {
                                            log.debug(prefix + "  - Internal manifest name is " + internalName + " (vs " + files[i].getName() + ").");
                                            setLastKnown(internalName, files[i]);
                                        
                                            if (internalName.equals(applicationName)) {
                                                return files[i];
                                            }
                                        }
                                    }
                                }
                            } else if (current < depth - 1) {
                                log.debug(prefix + "- Current depth is " + current + " of " + depth);
                                result = getApplicationLocation(files[i], applicationName, verify, current + 1, depth);
                                if (result != null) { return result; }
                            }
                        }
                    }
                }
            }    
        }
        
        log.debug(prefix + "- Done looking.  Returning null.");
        return null;
    }
    
    /**
     * Kills an application by the name provided.  Note: an active process must 
     * have the name provided and the case must match exactly.
     * 
     * @param commandHandler The command handler to use when executing the underlying command.
     * @param name The process name to kill.
     */
    public final static void killApplication(CommandHandler commandHandler, String name) {
        // killall matches by process name, so every process with that exact name is targeted;
        // failure to run the command is only logged.
        String[] command = new String[] {"killall", name};
        
        try {
            commandHandler.executeCommand(command).waitFor();
        } catch (IOException e) {
            log.warn("An error occurred while kill application '" + name + "'.", e);
        }
    }
    
    /**
     * Kills the System Preferences application.
     * @param commandHandler The command handler to use when executing the command.
     */
    public static void killSystemPreferences(CommandHandler commandHandler) {
        killApplication(commandHandler, "System Preferences");
    }
    
    /**
     * Installs the application from the file provided.
     * 
     * @param file The package file (dmg, zip or other package).
     * @param name The name of the application to check for and launch afterwards.
     * @param installParams The parameters for installation of the file.
     * @return The result of the installation.
     * @throws IOException If an underlying command could not be executed.
     */
    @Override
    public InstallResult installApplication(File file, String name, String installParams) throws IOException {
        // Flags are found by substring, so a string such as /Utilities /Open sets both, and a null
        // string sets neither.
        boolean utilities = installParams != null && installParams.contains("/Utilities");
        boolean open = installParams != null && installParams.contains("/Open");
        
        // Suffixes are tested in this order so that .app.zip and .mpkg.zip are handled before the
        // catch-all .zip branch.
        if (file.getAbsolutePath().endsWith(".dmg")) {
            log.info("Will open DMG file: " + file.getAbsolutePath() + ".");
            // The DMG path is absolute and exists, so getApplicationLocation returns it directly
            // and open is run on it. Open is then cleared so the named app is not launched
            // afterwards, and the result still comes from the final installed check.
            launchApplication(file.getAbsolutePath());
            open = false;
        } else if (file.getAbsolutePath().endsWith(".app.zip")) {
            // A failure reported by maccmd is only logged; the returned result comes from the
            // final isApplicationInstalled check.
            if (!maccmd.installApplication(file, utilities)) {
                log.info("Maccmd reported that installation failed.");
            }
        } else if (file.getAbsolutePath().endsWith(".mpkg.zip")) {
            log.info("Will open MPKG file from zip: " + file.getAbsolutePath() + ".");
            FileUtil.unzipFileToFolder(file, FileUtil.getUserTmpDir(), commandHandler);
            // The package path is the zip's own path minus the four-character .zip, e.g.
            // /tmp/X.mpkg.zip gives /tmp/X.mpkg.
            String packageName = file.getAbsolutePath().substring(0, file.getAbsolutePath().length() - 4);
            
            if (new File(packageName).exists()) {
                log.debug("File '" + packageName + "' exists.  Will set execute bit on '" + new File(packageName).getAbsolutePath() + "'.");
                // chmod -R +x sets the execute bit on everything inside the package; its error and
                // output text are logged once it finishes.
                CommandResponse response = commandHandler.executeCommand(new String[] {"/bin/chmod", "-R", "+x", new File(packageName).getAbsolutePath()});
                response.waitFor();
                log.info(Util.join(response.getError()));
                log.info(Util.join(response.getOutput()));
                
                log.debug("File '" + packageName + "' exists.  Will launch.");
                launchApplication(packageName);
                // Installer is polled once right away, then up to three more times 500 ms apart,
                // about 1.5 s in all; the logged check number counts the first poll as check 1.
                // Both outcomes return here, skipping the open step and the final installed check.
                if (getProcessCount("Installer") > 0) { log.info("Installer is running."); return InstallResult.SUCCESS_INSTALLER_RUNNING; }
                for (int i = 0; i < 3; i++) {
                    try { Thread.sleep(500); } catch (Exception e) {}
                    if (getProcessCount("Installer") > 0) { log.info("Installer is running on check " + (i + 1 + 1) + "."); return InstallResult.SUCCESS_INSTALLER_RUNNING; }
                }
                log.info("Installer is not running.");
                return InstallResult.FAILED_TO_LOAD_FILE;
            } else {
                return InstallResult.FAILED_TO_UNZIP_FILE;
            }
        } else if (file.getAbsolutePath().endsWith(".pkg.zip") || file.getAbsolutePath().endsWith(".zip")) {
            log.info("Will open PKG file from zip: " + file.getAbsolutePath() + ".");
            FileUtil.unzipFileToFolder(file, FileUtil.getUserTmpDir(), commandHandler);
            log.info("Zip file unzipped.");
            
            String packageName = file.getAbsolutePath().substring(0, file.getAbsolutePath().length() - 4);
            // A plain /tmp/X.zip becomes /tmp/X.pkg, while /tmp/X.pkg.zip already ends in .pkg
            // after the cut and stays /tmp/X.pkg.
            if (!packageName.endsWith(".pkg")) { packageName = packageName + ".pkg"; }
            
            log.info("Package name is '" + packageName + ".");
            
            if (new File(packageName).exists()) {
                log.debug("File '" + packageName + "' exists.  Will launch.");
                launchApplication(packageName);
                log.debug("File '" + packageName + " launched.");
                if (getProcessCount("Installer") > 0) { log.info("Installer is running."); return InstallResult.SUCCESS_INSTALLER_RUNNING; }
                for (int i = 0; i < 3; i++) {
                    try {
                        log.debug("Waiting for installer to launch.");
                        Thread.sleep(500); 
                    } catch (Exception e) {}
                    if (getProcessCount("Installer") > 0) { log.info("Installer is running on check " + (i + 1 + 1) + "."); return InstallResult.SUCCESS_INSTALLER_RUNNING; }
                }
                log.info("Installer is not running.");
                return InstallResult.FAILED_TO_LOAD_FILE;
            } else {
                log.info("Couldn't determine unzipped file type.");
                return InstallResult.FAILED_TO_UNZIP_FILE;
            }
        } else {
            // Any other suffix goes to maccmd with the utilities flag, the same as .app.zip.
            if (!maccmd.installApplication(file, utilities)) {
                log.info("Maccmd reported that installation failed.");
            }
        }
        
        // Only the DMG and maccmd branches reach this point, and open was cleared for DMG, so only
        // maccmd installs can launch the app here.
        if (open) {
          log.info("Will launch application '" + name + "'.");
          launchApplication(name);          
        }
        
        // Success is judged only by whether a lookup for the name now finds a bundle, whatever
        // maccmd reported.
        return (isApplicationInstalled(name) ? InstallResult.SUCCESS : InstallResult.GENERAL_FAILURE);
    }
    
    
    
    
    /**
     * Gets an array of all running processes.
     * 
     * @return An array of all running processes.
     * @throws IOException If there was a problem executing the underlying command to ask for process information.
     */
    protected final String[] getProcesses() throws IOException {
        // command= selects the full command line and its empty header name suppresses the header
        // row, so each output line describes one process.
        CommandResponse response = commandHandler.executeCommand(new String[] {"ps", "-A", "-o", "command="});
        response.waitFor();
        return response.getOutput();
    }  
    
    /**
     * Returns CFBundleName from the bundle's Info.plist, or empty when the plist is missing or
     * cannot be loaded; the caller treats empty as unverifiable.
     */
    private String getInternalName(File file) {
        File plistFile = new File(file, "/Contents/Info.plist");
        
        if (!plistFile.exists()) {
            log.debug("  - Info not available.");
            return "";
        }
        
        Plist plistSettings = PlistUtil.getCurrentPlist(fileHandler, commandHandler, plistFile, null);
        if (plistSettings == null) { log.debug("  - Couldn't load version info."); return ""; }
        
        return plistSettings.getDict().getString("CFBundleName", "");
    }
    
    /**
     * Clears the last-known location and verified application caches.
     */
    public void flushCaches() {
        log.debug("Flushing caches...");
        // Both maps are static, so this clears the caches of every instance.
        lastKnownLocations.clear();
        verifiedApplications.clear();
    }
    
    /**
     * Writes to standard output instead of the logger, listing last-known names and then verified
     * bundles, each in HashMap iteration order.
     */
    public void printCaches() {
        Object[] keys = lastKnownLocations.keySet().toArray();
        for(int i = 0; i < keys.length; i++) { System.out.println(keys[i] + " -> " + lastKnownLocations.get(keys[i])); }
        
        System.out.println("\n\nVerified Names\n");
        keys = verifiedApplications.keySet().toArray();
        for(int i = 0; i < keys.length; i++) { System.out.println(keys[i] + " -> " + verifiedApplications.get(keys[i])); }
    }
    
    private File getLastKnown(String name) {
        // Stripping .app makes Foo and Foo.app read the same entry; only that exact lowercase
        // suffix is removed, so other case differences still give separate keys.
        if(name.endsWith(".app")) { name = name.substring(0, name.length() - 4); }
        return lastKnownLocations.get(name);
    }
    
    private void setLastKnown(String name, File path) {
        if(name.endsWith(".app")) { name = name.substring(0, name.length() - 4); }
        lastKnownLocations.put(name, path);
    }
}
