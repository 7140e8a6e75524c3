/*
 * Implements the wireless reader for this Mac variant using the airport status tool and the
 * Internet Connect application. The current association comes from the tool's status output.
 * Connecting to an 802.1X network edits the Internet Connect preferences and then opens the
 * application. Disconnect and completion send AppleScript to that application, and abandon kills
 * it with killall. Power control and the scan-list check return fixed values without doing any
 * work.
 */
package com.telsavan.common.os.mac.tiger.network.airport;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.os.common.WirelessAssociation;
import com.telsavan.common.os.mac.common.MacUtil;
import com.telsavan.common.os.mac.common.network.airport.AbstractAirportReader;
import com.telsavan.common.os.mac.tiger.network.internetconnect.InternetConnect;
import com.telsavan.common.os.mac.tiger.network.internetconnect.InternetConnectPlist;
import com.telsavan.common.util.FileHandler;
import com.telsavan.common.util.Util;

import java.io.IOException;

import org.apache.log4j.Logger;

public class TigerAirportReader extends AbstractAirportReader {

    private static final Logger log = Logger.getLogger(TigerAirportReader.class);
    /**
     * Built from the same file and command handlers as this reader, so preference reads and writes
     * use those handlers.
     */
    private final InternetConnect internetConnect;

    public TigerAirportReader(FileHandler fileHandler, CommandHandler commandHandler) {
        super(fileHandler, commandHandler);
        this.internetConnect = new InternetConnect(fileHandler, commandHandler);
    }

    @Override
    public final WirelessAssociation getCurrentAssociation(String primarySsid) throws Exception {
        // The output lines are joined back into one text, because TigerAirportAssociation splits
        // it into lines itself.
        String[] data = execute(new String[] { "/System/Library/PrivateFrameworks/Apple80211.framework/Versions/Current/Resources/airport", "-I" }, false);
        TigerAirportAssociation association = new TigerAirportAssociation(Util.join(data));
        log.debug("Association is: " + association);
        return association;
    }

    /**
     * Always reports false and never touches the interface.
     */
    public boolean setPowerState(String interfaceName, boolean on) {
        //  Nothing to do here.
        return false;
    }

    @Override
    public void connectToDot1xSsid(String ssid, String networkId) {
        try {
            log.debug("Will update internet connect.");
            // The 802.1X, service, collapse and profile setters mark the plist dirty only when
            // they change a value that already exists. setLocation marks it dirty whenever the
            // window frame key holds a string. Keys missing from the file are never added.
            InternetConnectPlist icPlist = internetConnect.read();
            icPlist.set8021X(true);
            icPlist.setServiceIdTo8021x();
            icPlist.setCollapseWindow(false);
            icPlist.setSelected8021xProfile(networkId);
            icPlist.setLocation(725, 368);
            if (icPlist.isDirty()) {
                internetConnect.write(icPlist);
            }
        } catch (Exception e) {
            log.error("An error occured while attempting to update internetConnect file.", e);
        }

        try {
            log.debug("Will open internet connect.");
            // Passing true leaves the application visible. openApplication first kills any running
            // instance.
            InternetConnect.openApplication(getCommandHandler(), getFileHandler(), true);
        } catch (IOException e) {
            log.error("Error occurred while attempting to open internet connect.", e);
        }
    }

    @Override
    public void disconnect(String ssidToDisassociate) throws Exception {
        // The script sends disconnect twice and then quits the application.
        MacUtil.runApplescript(getCommandHandler(), getFileHandler(), "tell application \"Internet Connect\"\n" +
            "disconnect\n" +
            "disconnect\n" +
            "quit\n" +
            "end tell");
    }

    @Override
    public void abandon() throws IOException {
        InternetConnect.killApplication(getCommandHandler());
    }

    @Override
    public void associationComplete() throws Exception {
        log.debug("Association was completed.");
        MacUtil.runApplescript(getCommandHandler(), getFileHandler(), "tell application \"Internet Connect\"\n" +
            "save\n" +
            "quit\n" +
            "end tell");
    }

    public boolean ssidIsInScanList(String ssid, String scanOutput) {
        //  On tiger the provided SSID is assumed to be in the scan list.
        return true;
    }
}
