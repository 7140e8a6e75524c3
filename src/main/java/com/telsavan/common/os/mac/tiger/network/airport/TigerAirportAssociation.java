/*
 * Turns the text output of the airport status command into a snapshot of the wireless link and
 * gives it a connection status. The constructor splits the text into lines and lets parseLine pick
 * out the SSID, link status, last association status and last transmit rate. It then classifies
 * the result once, and the object never changes after that. Only the ASSOCIATED status counts as
 * associated.
 */
package com.telsavan.common.os.mac.tiger.network.airport;

import com.telsavan.common.os.common.WirelessAssociation;
import com.telsavan.common.os.mac.common.MacUtil;
import com.telsavan.common.util.XmlUtil;

import org.apache.log4j.Logger;

/**
 * Represents an airport association that is specific to tiger.
 */
public class TigerAirportAssociation implements WirelessAssociation {

    private static final Logger log = Logger.getLogger(TigerAirportAssociation.class);
    private static final String SSID = "SSID: ";
    private static final String LINK_STATUS = "linkStatus: ";
    private static final String LAST_ASSOCIATION_STATUS = "lastAssocStatus: ";
    private static final String LAST_TX_RATE = "lastTxRate: ";
    private static final String AIRPORT_OFF = "AirPort: Off";
    private static final String LINK_STATUS_DISABLED = "Disabled";
    private static final String LINK_STATUS_SEARCHING = "Searching";

    /**
     * The constructor picks STARTING_AUTH and WAITING_FOR_CERT from the link status and the two
     * counters; nothing else changes the status.
     */
    public enum Status { DISCONNECTED, STARTING_AUTH, WAITING_FOR_CERT, ASSOCIATED }

    private boolean enabled;
    private String ssid;
    private int lastAssociationStatus;
    private String linkStatus;
    private int lastTxRate;
    private Status status;

    /**
     * Fields start at defaults for lines the output lacks: enabled, empty SSID and link status,
     * and zero counters.
     */
    public TigerAirportAssociation(String responseText) {
        this.enabled = true;
        this.ssid = "";
        this.lastAssociationStatus = 0;
        this.linkStatus = "";
        this.lastTxRate = 0;

        String[] data = responseText.split("\n");
        for (int index=0; index<data.length; index++) {
            parseLine(data[index]);
        }

        // Example: link status Running, association status 1 and rate 1 give WAITING_FOR_CERT. The
        // same values with rate 54 fail both WAITING_FOR_CERT tests and give ASSOCIATED. An
        // "AirPort: Off" line gives DISCONNECTED whatever the other values are.
        if (isEnabled() && !LINK_STATUS_DISABLED.equals(getLinkStatus())) {
            if (LINK_STATUS_SEARCHING.equals(getLinkStatus())) {
                this.status = Status.STARTING_AUTH;
            } else if ((getLastTxRate() == 1) && (getLastAssociationStatus() == 1)) {
                this.status = Status.WAITING_FOR_CERT;
            } else if ((getLastAssociationStatus() == 2) && (getLastTxRate() > 1)) {
                this.status = Status.WAITING_FOR_CERT;
            } else {
                this.status = Status.ASSOCIATED;
            }
        } else {
            this.status = Status.DISCONNECTED;
        }

        log.debug("Determined status to be " + status);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isAssociated() {
        return Status.ASSOCIATED.equals(this.status);
    }

    public String getSsid() {
        return this.ssid;
    }

    public String getLinkStatus() {
        return this.linkStatus;
    }

    public int getLastAssociationStatus() {
        return this.lastAssociationStatus;
    }

    public int getLastTxRate() {
        return this.lastTxRate;
    }

    /**
     * Always returns false, so callers cannot detect WPA2 from this output.
     */
    public boolean isWpa2() {
        log.error("isWpa2 not currently supported on Tiger.");
        return false;
    }

    private void parseLine(String line) {
        // Trimming lets indented lines match the prefixes. Only the first matching prefix sets a
        // field, and lines matching none are ignored.
        line = line.trim();
        if (line.startsWith(SSID)) {
            this.ssid = MacUtil.parseSetting(line, SSID, null);
        } else if (line.startsWith(LINK_STATUS)) {
            this.linkStatus = MacUtil.parseSetting(line, LINK_STATUS, null);
        } else if (line.startsWith(LAST_ASSOCIATION_STATUS)) {
            // The field's current value is passed as the fallback for a value that cannot be read
            // as a number.
            this.lastAssociationStatus = XmlUtil.getStringAsInt(MacUtil.parseSetting(line, LAST_ASSOCIATION_STATUS, null), this.lastAssociationStatus);
        } else if (line.startsWith(LAST_TX_RATE)) {
            this.lastTxRate = XmlUtil.getStringAsInt(MacUtil.parseSetting(line, LAST_TX_RATE, null), this.lastTxRate);
        } else if (line.startsWith(AIRPORT_OFF)) {
            this.enabled = false;
        }
    }

    @Override
    public String toString() {
        return "[Association enabled: " + isEnabled() + " associated: " + isAssociated() + " ssid: " + getSsid() + "]";
    }

    /**
     * True only when the radio is on, the status is ASSOCIATED and the SSID matches exactly, case
     * included. A null argument gives false.
     */
    public boolean isAssociatedTo(String ssid) {
        return isEnabled() && isAssociated() && getSsid().equals(ssid);
    }
}
