/*
 * Supplies this Mac variant's behaviour for building a plain-text diagnostic report and for
 * running a shell script. The report is built in one buffer from four kinds of input: folder
 * listings, output from system and network tools, the raw dial-up and 802.1X preference plists,
 * and the application log. It is then written to a text file on the user's desktop. Running a
 * script writes it to a temporary file, marks the file executable and launches it through the
 * shared Mac command wrapper. Both methods use the file and command handlers held by the parent
 * provider.
 */
package com.telsavan.common.os.mac.tiger;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.os.mac.common.MacOsProvider;
import com.telsavan.common.os.mac.common.plist.PlistConstants;
import com.telsavan.common.os.mac.common.util.MacExeWrapper;
import com.telsavan.common.util.FileHandler;
import com.telsavan.common.util.FileUtil;
import com.telsavan.common.util.LogUtil;
import com.telsavan.common.util.Resources;
import com.telsavan.common.util.Util;

import java.io.File;

import org.apache.log4j.Logger;

public class TigerOsProvider extends MacOsProvider {

    private static final Logger log = Logger.getLogger(TigerOsProvider.class);

    public TigerOsProvider(FileHandler fileHandler, CommandHandler comamndHandler) {
        super(fileHandler, comamndHandler);
    }

    /**
     * Sections are appended in a fixed order, and each handle call adds one command's output.
     * Errors while reading a plist or the log are appended as text and do not stop the report. The
     * returned path is the target file's path whether or not the final write succeeded.
     */
    @Override
    public String generateSupportFile() {
        log.debug("Generating support file.");
        // The file name is the product name followed by " Support.txt", placed in the Desktop
        // folder under the user's home.
        File file = new File(FileUtil.getUserHome(), "/Desktop/" + Resources.ResourceString.PRODUCT_NAME.getValue() + " Support.txt");
        StringBuffer buffer = new StringBuffer();
        
        // Folder listings come first, then general system and process details, then wireless
        // status and scan output.
        handle(buffer, new String[] { "/bin/ls", "-la", "/System/Library/CoreServices/RemoteManagement/ARDAgent.app/Contents/Support/" });
        handle(buffer, new String[] { "/bin/ls", "-la", "/System/Library/PrivateFrameworks/Apple80211.framework/Versions/Current/Resources/" });
        handle(buffer, new String[] { "/bin/ls", "-la", FileUtil.getUserHome() + "/Library/Preferences/" });
        handle(buffer, new String[] { "/bin/ls", "-la", FileUtil.getUserHome() + "/Library/Preferences/ByHost/" });

        handle(buffer, new String[] { "/bin/pwd" });
        handle(buffer, new String[] { "ifconfig", "-a" });
        handle(buffer, new String[] { "ifconfig" });
        handle(buffer, new String[] { "ifconfig", "-l" });
        handle(buffer, new String[] { "whoami" });
        handle(buffer, new String[] { "date" });
        handle(buffer, new String[] { "uname" });
        handle(buffer, new String[] { "sw_vers" });
        handle(buffer, new String[] { "ps", "-A" });

        // The airport tool runs three times with different flags; its -I status output is the same
        // text that TigerAirportAssociation parses.
        handle(buffer, new String[] { "/System/Library/PrivateFrameworks/Apple80211.framework/Versions/Current/Resources/airport", "-I" });
        handle(buffer, new String[] { "/System/Library/PrivateFrameworks/Apple80211.framework/Versions/Current/Resources/airport", "-S" });
        handle(buffer, new String[] { "/System/Library/PrivateFrameworks/Apple80211.framework/Versions/Current/Resources/airport", "-s" });

        buffer.append("\n\nInternetConnect file\n");
        File internetConnect = new File(FileUtil.getUserHome(), "/Library/Preferences/com.apple.internetconnect.plist");
        buffer.append("Path: " + internetConnect.getAbsolutePath() + "\n");
        try {
            // If the plist is missing or cannot be read, its stack trace goes into the report in
            // place of the contents.
            String contents = PlistConstants.readRawPlist(getCommandHandler(), getFileHandler(), internetConnect);
            buffer.append("\n\n" + contents + "\n\n");
        } catch (Exception e) {
            buffer.append(Util.getStackTrace(e));
        }

        buffer.append("\n\nNetworkConnect file\n");
        File networkConnectRoot = new File(FileUtil.getUserHome(), "/Library/Preferences/ByHost");
        buffer.append("Path: " + networkConnectRoot.getAbsolutePath() + "\n");
        // listFiles returns null when the ByHost folder is missing or unreadable. The null check
        // in the loop condition then skips the loop, leaving only the path line.
        File[] files = networkConnectRoot.listFiles();
        for (int index=0; files != null && index<files.length; index++) {
            // Every file name is listed, but only files whose names start with
            // com.apple.networkConnect have their contents copied between the FOUND FILE and END
            // OF FILE markers.
            buffer.append("FILE: " + files[index].getName() + "\n");

            if (files[index].getName().startsWith("com.apple.networkConnect")) {
                buffer.append("-- FOUND FILE: " + files[index].getAbsolutePath() + "\n");
                try {
                    String contents = PlistConstants.readRawPlist(getCommandHandler(), getFileHandler(), files[index]);
                    buffer.append("\n\n" + contents + "\n\n");
                } catch (Exception e) {
                    buffer.append(Util.getStackTrace(e));
                }

                buffer.append("\nEND OF FILE: " + files[index].getAbsolutePath() + "\n\n");
            }
        }

        buffer.append("\n\nLOG FILE:\n");
        // LOG_FILE is null when no log file was set up, and a placeholder line is written instead.
        if (LogUtil.LOG_FILE != null) {
            try {
                buffer.append(FileUtil.read(LogUtil.LOG_FILE));
                buffer.append("END OF LOG FILE.\n\n");
            } catch (Exception e) {
                buffer.append("Error while reading log file.  Error: " + e.getMessage());
            }
        } else {
            buffer.append("No log file.\n");
        }

        try {
            getFileHandler().writeFile(file, buffer.toString());
        } catch (Exception e) {}

        return file.getAbsolutePath();
    }

    @Override
    public void runScript(String script, boolean quotesAlreadyEscaped) throws Exception {
        File file = File.createTempFile("xpc_post_", ".sh");
        try {
            getFileHandler().writeFile(file, script);
            // waitFor makes chmod finish before the script launches; without it the run could
            // start before the file is executable.
            getCommandHandler().executeCommand(new String[] { "chmod", "+x", file.getAbsolutePath() }).waitFor();
            // Builds the command line from the script file with an empty argument list, and the
            // following waitFor blocks until the script exits.
            String[] cmds = MacExeWrapper.getCommandLine(new String[] { }, file, false);
            getCommandHandler().executeCommand(cmds).waitFor();
        } finally {
            // The temporary script is removed whether the run succeeded or threw. If deletion
            // fails right away, the JVM is asked to delete it at exit.
            if (!file.delete()) {
                file.deleteOnExit();
            }
        }
    }
}
