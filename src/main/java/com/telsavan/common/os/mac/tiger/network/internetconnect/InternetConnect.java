/*
 * Reads and writes the Internet Connect preferences plist in the user's home folder, and starts
 * and stops the Internet Connect application. Before a read, a missing file is first created by
 * launching the application hidden, waiting two seconds and quitting it; the plist is then parsed
 * into an InternetConnectPlist. A write serializes the wrapped plist back to the same path, but
 * only when it is marked dirty. All file and process actions go through the supplied handlers.
 */
package com.telsavan.common.os.mac.tiger.network.internetconnect;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.command.CommandResponse;
import com.telsavan.common.os.mac.common.MacUtil;
import com.telsavan.common.os.mac.common.plist.PlistConstants;
import com.telsavan.common.os.mac.common.plist.pojo.Plist;
import com.telsavan.common.util.FileHandler;
import com.telsavan.common.util.FileUtil;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class InternetConnect {

    private static final Logger log = Logger.getLogger(InternetConnect.class);
    /**
     * The path is relative to the user's home folder, not the file-system root.
     */
    public static final String PATH = "/Library/Preferences/com.apple.internetconnect.plist";
    private final FileHandler fileHandler;
    private final CommandHandler commandHandler;

    public InternetConnect(FileHandler fileHandler, CommandHandler commandHandler) {
        this.fileHandler = fileHandler;
        this.commandHandler = commandHandler;
    }

    public final InternetConnectPlist read() throws Exception {
        return InternetConnect.readX(this.commandHandler, this.fileHandler);
    }

    /**
     * Returns a wrapper even when reading fails: any parse error is logged and a wrapper around a
     * new empty Plist is returned. Launch and quit failures are only logged.
     */
    public static final InternetConnectPlist readX(CommandHandler commandHandler, FileHandler fileHandler) {
        File internetConnect = new File(FileUtil.getUserHome(), PATH);

        // Launching and then quitting the application is the step relied on to create the missing
        // file. The pause gives the application time before the quit is sent.
        if (!internetConnect.exists()) {
            log.debug("InternetConnect config file doesn't exist.  We need to initialize it.");
            try {
                openApplication(commandHandler, fileHandler, false);
            } catch (Exception e) {
                log.debug("Failed to open internet connect", e);
            }

            try {
                // An interruption during the pause is swallowed, and the read goes ahead.
                Thread.sleep(2000);
            } catch (Exception e) {}

            String script = "tell application \"Internet Connect\"\n" +
                "quit\n" +
                "end tell";
            try {
                MacUtil.runApplescript(commandHandler, fileHandler, script);
            } catch (Exception e) {
                log.debug("Failed to quit internet connect.");
            }
        }

        try {
            Plist plist = PlistConstants.readPlist(commandHandler, fileHandler, internetConnect);
            InternetConnectPlist icp = new InternetConnectPlist();
            icp.setPlist(plist);
            return icp;
        } catch (Exception e) {
            log.error("An error occurred while reading internetConnect.plist.  Will return blank.", e);

            InternetConnectPlist icp = new InternetConnectPlist();
            icp.setPlist(new Plist());
            return icp;
        }
    }

    /**
     * Returns true only when it wrote the file. A plist that is not dirty is skipped, so callers
     * can call this without checking first.
     */
    public final boolean write(InternetConnectPlist plist) throws IOException {
        log.debug("Write of internetconnect.plist requested.");
        if (plist.isDirty()) {
            String rawText = plist.getPlist().getXml();
            log.debug("Will write:\n" + rawText);
            fileHandler.writeFile(new File(FileUtil.getUserHome(), PATH), rawText);
            log.debug("Internetconnect.plist written.");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Any running instance is killed first so the launch starts fresh. When open is false, the
     * Finder is told to hide the process right after the open command is issued. The wait on the
     * open command comes only after that. The first file-system root is "/" on the Mac.
     */
    public final static void openApplication(CommandHandler commandHandler, FileHandler fileHandler, boolean open) throws IOException {
        killApplication(commandHandler);
        CommandResponse response = commandHandler.executeCommand(new String[] { "/usr/bin/open", new File(File.listRoots()[0], "/Applications/Internet Connect.app").getAbsolutePath() });
        if (!open) {
            String script = "tell application \"Finder\" to set visible of process \"Internet Connect\" to false";
            try {
                MacUtil.runApplescript(commandHandler, fileHandler, script);
            } catch (Exception e) {
                log.debug("Failed to hide internet connect.", e);
            }
        }
        response.waitFor();
    }

    /**
     * The killall result is not checked, so the call just returns when no instance is running.
     */
    public final static void killApplication(CommandHandler commandHandler) throws IOException {
        commandHandler.executeCommand(new String[] { "killall", "Internet Connect" }).waitFor();
    }

}
