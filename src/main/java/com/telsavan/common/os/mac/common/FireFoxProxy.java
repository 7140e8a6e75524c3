package com.telsavan.common.os.mac.common;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.command.CommandHandlerImpl;
import com.telsavan.common.command.CommandResponse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Reads and rewrites network.proxy.type in each profile listed in profiles.ini. This class treats
 * the value 5 as the system proxy setting.
 */
public class FireFoxProxy {
    private static final Logger log = Logger.getLogger(FireFoxProxy.class);

    /**
     *
     * @param fullPathToUserProfileDir the full <b>directory</b> path to the profile that needs to be read
     * @return <code>true</code> if the profile's proxy type is set to system, otherwise <code>false</code>.
     */
    private boolean isFirefoxProfileProxySettingSystem(String fullPathToUserProfileDir) {
        String prefsPath = fullPathToUserProfileDir + "/prefs.js";
        boolean isSetToSystem = false;

        log.info("Looking at : " + prefsPath);

        File myprints = new File(prefsPath);
        try {
            BufferedReader input = new BufferedReader(new FileReader(myprints));

            String line = null;

            // Any matching line holding 5 makes the result true. A later matching line with
            // another number does not reset it.
            while (( line = input.readLine()) != null)
            {
                if (line.contains("network.proxy.type")) {
                    // Takes the first run of digits on the line. For example,
                    // user_pref("network.proxy.type", 5); gives "5". The key itself holds no
                    // digits.
                    Matcher matcher = Pattern.compile("\\d+").matcher(line);
                    if (! matcher.find()) {
                        log.error("Unable to read the proxy type from the string!");
                        continue;
                    }
                    String val = line.substring(matcher.start(), matcher.end());
                    if (val.equals("5")) {
                        isSetToSystem = true;
                    }
                }
            }
            input.close();
            return isSetToSystem;
        } catch (IOException e) {
            // A missing or unreadable prefs.js counts as not set to system.
            log.error(e);
            return isSetToSystem;
        }
    }

    public boolean isFirefoxInstalled() {
        String fullPathToSearchForProfiles = System.getProperty("user.home") + "/Library/Application Support/Firefox";
        String pathToFirefoxProfiles = fullPathToSearchForProfiles + "/profiles.ini";
        File checkForFirefox = new File (pathToFirefoxProfiles);
        return checkForFirefox.exists();
    }

    public boolean areFirefoxProxySettingsSystem() {
        String fullPathToSearchForProfiles = System.getProperty("user.home") + "/Library/Application Support/Firefox";
        return areFirefoxProxySettingsSystemInDir(fullPathToSearchForProfiles);
    }
    public boolean areFirefoxProxySettingsSystemInDir(String fullPathToSearchForProfiles) {
        String pathToFirefoxProfiles = fullPathToSearchForProfiles + "/profiles.ini";
        log.info("Firefox profile.ini is at : " + pathToFirefoxProfiles);

        // Starts true, so a profiles.ini listing no profiles reports system. The first profile not
        // set to system ends the scan with false.
        boolean isSetToSystem = true;

        File myprints = new File(pathToFirefoxProfiles);

        try
        {
            BufferedReader input = new BufferedReader(new FileReader(myprints));

            String line = null;
            String profileName = "";

            boolean readNext = false;
            while (( line = input.readLine()) != null)
            {
                line = line.trim();
                // A header such as "[Profile0]" gives profileName "Profile0". readNext stays true
                // after the first profile section, so any later Path= line is also used.
                if (line.startsWith("[Profile")) {
                    readNext = true;
                    String noBracket = line.substring(1);
                    profileName = noBracket.substring(0, noBracket.length() - 1);
                    log.info("Working with profile : " + profileName);
                } else if (readNext && line.startsWith("Path=")) {
                    // "Path=" is 5 characters. The rest is joined to the Firefox folder with "/".
                    String relativePath = line.substring(5);
                    log.info("Checking profile " + profileName + " with path of " + relativePath);

                    boolean curIsSystem = this.isFirefoxProfileProxySettingSystem(fullPathToSearchForProfiles + "/" + relativePath);
                    if (!curIsSystem) {
                        isSetToSystem = false;
                        break;
                    }
                }
            }
            input.close();
            return isSetToSystem;
        } catch (IOException e) {
            // An unreadable profiles.ini reports false, the same as a profile not set to system.
            log.error(e);
            return false;
        }
    }

    /**
     * Writes the whole rewritten prefs to one fixed temp file, then copies it over prefs.js with
     * cp, so prefs.js is only replaced once the rewrite is complete. Every call reuses the same
     * temp path.
     */
    private void setFirefoxProfileProxySettingSystem(String fullPathToUserProfileDir) {
        String prefsPath = fullPathToUserProfileDir + "/prefs.js";
        boolean foundTheProxySetting = false;

        String tempFirefoxPrefsPath = "/tmp/firefoxchanges.tmp";

        try {
            CommandHandler commandExecutor = new CommandHandlerImpl();

            File origPrefs = new File(prefsPath);
            File tempForChanges = new File (tempFirefoxPrefsPath);

            BufferedReader input = new BufferedReader(new FileReader(origPrefs));
            BufferedWriter outputTemp = new BufferedWriter(new FileWriter(tempForChanges));

            String line = null;

            while (( line = input.readLine()) != null)
            {
                // Every line naming the key is replaced with the value 5. If no line names it, one
                // is appended after the loop.
                if (line.contains("network.proxy.type")) {
                    foundTheProxySetting = true;
                    outputTemp.append("user_pref(\"network.proxy.type\", 5);\n");
                } else {
                    outputTemp.append(line + "\n");
                }
            }

            if (! foundTheProxySetting) {
                outputTemp.append("user_pref(\"network.proxy.type\", 5);\n");
            }

            // The writer must be closed, and so flushed, before cp runs, or the copy could be cut
            // short.
            outputTemp.close();
            input.close();

            CommandResponse updateProfChanges = commandExecutor.executeCommand(new String[]{"cp", tempFirefoxPrefsPath, prefsPath});
            // Waiting keeps the copy done before the next profile overwrites the same temp file.
            updateProfChanges.waitFor();
        } catch (IOException e) {
            log.error(e);
        }
    }

    public void changeFirefoxProxySettingsToSystem() {
        String fullPathToSearchForProfiles = System.getProperty("user.home") + "/Library/Application Support/Firefox";
        changeFirefoxProxySettingsInDirToSystem(fullPathToSearchForProfiles);
    }

    /**
     * Updates every Path= entry found. An IOException in one profile is logged inside the setter
     * and does not stop the rest.
     */
    public void changeFirefoxProxySettingsInDirToSystem(String fullPathToSearchForProfiles) {
        String pathToFirefoxProfiles = fullPathToSearchForProfiles + "/profiles.ini";

        CommandHandler commandExecutor = new CommandHandlerImpl();

        log.info("Firefox profile.ini is at : " + pathToFirefoxProfiles);

        File myprints;
        myprints = new File(pathToFirefoxProfiles);

        try
        {
            BufferedReader input = new BufferedReader(new FileReader(myprints));

            String line = null;
            boolean readNext = false;
            String profileName = "";

            while (( line = input.readLine()) != null)
            {
                line = line.trim();
                if (line.startsWith("[Profile")) {
                    readNext = true;
                    String noBracket = line.substring(1);
                    profileName = noBracket.substring(0, noBracket.length() - 1);
                    log.info("Working with profile : " + profileName);
                } else if (readNext && line.startsWith("Path=")) {
                    String relativePath = line.substring(5);
                    log.info("Updating profile " + profileName + " with path of " + relativePath);

                    setFirefoxProfileProxySettingSystem(fullPathToSearchForProfiles + "/" + relativePath);
                }
            }
            input.close();
        } catch (IOException e) {
            log.error(e);
        }
    }
}
