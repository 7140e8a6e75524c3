package com.telsavan.common.os.mac.snowleopard.network.airport;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.command.CommandResponse;
import com.telsavan.common.os.common.WirelessAssociation;
import com.telsavan.common.os.common.WirelessProvider;
import com.telsavan.common.os.mac.common.network.airport.AirportReader;
import com.telsavan.common.os.mac.leopard.network.airport.LeopardAirportAssociation;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardEapProfile;
import com.telsavan.common.os.mac.snowleopard.network.networksetup.SnowLeopardNetworkSetupReader;
import com.telsavan.common.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Implements the wireless provider on top of the airport utility, which is used only for
 * association info and scans. Association, power and disconnect go through the network setup
 * reader.
 */
public class SnowLeopardAirportReader implements WirelessProvider, AirportReader {
  private static final Logger log = Logger.getLogger(SnowLeopardAirportReader.class);

  /**
   * Candidate locations of the airport utility.
   */
  public static final String[] PATHS = { "/System/Library/PrivateFrameworks/Apple80211.framework/Versions/Current/Resources/airport",
      "/System/Library/PrivateFrameworks/Apple80211.framework/Resources/airport", "/System/Library/PrivateFrameworks/Apple80211.framework/Versions/A/Resources/airport" };
  /**
   * The command handler.
   */
  private final CommandHandler commandHandler;

  /**
   * The path to the airport command.
   */
  private final String path;

  /**
   * The network setup command.
   */
  private final SnowLeopardNetworkSetupReader networkSetup;

  /**
   * Cache for speedy lookup.
   */
  private final Map<String, Boolean> ssidsExist;

  /**
   * Instantiate with the pre-initialized command handler.
   * 
   * @param commandHandler The command handler.
   * @param networkSetup The network setup command.
   */
  public SnowLeopardAirportReader(CommandHandler commandHandler, SnowLeopardNetworkSetupReader networkSetup) {
    this.commandHandler = commandHandler;
    this.networkSetup = networkSetup;
    this.ssidsExist = new HashMap<String, Boolean>();

    String setter = null;
    // Candidates are probed in array order, and the first path that exists wins, so the order of
    // PATHS sets the preference.
    for (int i = 0; setter == null && i < PATHS.length; ++i) {
      if (new File(PATHS[i]).exists()) {
        setter = PATHS[i];
        log.info("Airport utility exists at " + setter);
      }
    }
    // With no candidate on disk, construction still succeeds using the first path. Failures then
    // show up only when a command is run.
    if (setter == null) {
      log.error("\n*** Could not locate the airport utility binary.***\n");
      setter = PATHS[0];
    }
    this.path = setter;
  }

  /**
   * @return The command handler specialized to this command.
   */
  private final CommandHandler getCommandHandler() {
    return this.commandHandler;
  }

  /*
   * (non-Javadoc)
   * @see
   * com.telsavan.common.os.common.WirelessProvider#getCurrentAssociation(java.lang.String)
   */
  public final WirelessAssociation getCurrentAssociation(String interfaceName) throws Exception {
    // noLoop is false, so a blank "-I" response is re-run up to four more times before it is
    // parsed.
    String[] output = execute(new String[] { path, "-I" }, false);
    LeopardAirportAssociation association = new LeopardAirportAssociation(Util.join(output));
    log.debug("Association is: " + association);
    return association;
  }

  public final void connectToOpenSsid(String interfaceName, String ssid) {
    this.networkSetup.associateToSsid(interfaceName, ssid, "");
  }

  public final void connectToPskSsid(String interfaceName, String ssid, String passphrase) {
    // A null or empty passphrase takes the open path, which hands network setup "" rather than
    // null.
    if (passphrase == null || passphrase.length() == 0) {
      this.connectToOpenSsid(interfaceName, ssid);
    } else {
      this.networkSetup.associateToSsid(interfaceName, ssid, passphrase);
    }
  }

  /*
   * (non-Javadoc)
   * @see com.telsavan.common.os.common.WirelessProvider#setPowerState(java.lang.String,
   * boolean)
   */
  public boolean setPowerState(String interfaceName, boolean state) {
    this.networkSetup.setAirportPower(interfaceName, state);
    // The set call reports nothing, so success means the power state read back equals the
    // requested one.
    return (this.networkSetup.getAirportPower(interfaceName) == state);
  }

  /*
   * (non-Javadoc)
   * @see com.telsavan.common.os.common.WirelessProvider#disconnect(java.lang.String)
   */
  public void disconnect(String interfaceName) {
    this.networkSetup.disassociate();
  }

  /*
   * (non-Javadoc)
   * @see com.telsavan.common.os.common.WirelessProvider#abandon()
   */
  public void abandon() throws IOException {
    // Nothing to do here.
  }

  public void associationComplete() throws Exception {
    closeSystemPreferences();
  }

  public void closeSystemPreferences() throws Exception {
    getCommandHandler().executeCommand(new String[] { "killall", "System Preferences" });
  }

  public final void connectToDot1xSsid(String ssid, LeopardEapProfile profile, String interfaceName) {
    this.connectToDot1xSsid(ssid, profile, interfaceName, true);
  }

  public final void connectToDot1xSsid(String ssid, LeopardEapProfile profile, String interfaceName, boolean forceCreate) {
    // The 802.1X path passes a null passphrase, unlike the "" used for open networks.
    this.networkSetup.associateToSsid(interfaceName, ssid, null);
  }

  /**
   * Execute a command.
   * 
   * @param tokens The command.
   * @param noLoop If true, do not retry on a blank response.
   * @return The results.
   * @throws Exception
   */
  private String[] execute(String[] tokens, boolean noLoop) throws Exception {
    // Runs the command once. Unless noLoop is set, a blank result (no lines, or one empty line) is
    // re-run up to maxRetry times, 100 ms apart. That gives at most 5 runs and 400 ms of sleep. A
    // result still blank after that is logged and returned as is, never thrown.
    CommandResponse r = this.commandHandler.executeCommand(tokens);
    r.waitFor();

    String[] results = r.getOutput();

    // Counts re-runs after the first attempt, so 4 means 5 runs in total.
    int maxRetry = 4;
    if (noLoop) {
      return results;
    }

    for (int i = 0; (results.length == 0 || (results.length == 1 && results[0].length() == 0)) && i < maxRetry; ++i) {
      log.debug("Airport returned a blank response.  Will retry.");
      Thread.sleep(100L); // Sleep for 1/10th of a second
      r = this.commandHandler.executeCommand(tokens);
      r.waitFor();

      results = r.getOutput();
    }

    if (results.length == 0 || (results.length == 1 && results[0].length() == 0)) {
      log.error("Unable to get a response from airport.");
    }

    return results;
  }

  /*
   * (non-Javadoc)
   * @see com.telsavan.common.os.common.WirelessProvider#ssidIsInScanList(java.lang.String,
   * java.lang.String)
   */
  public boolean ssidIsInScanList(String interfaceName, String ssid) {
    // Check the cache.
    Object cached = this.ssidsExist.get(ssid);
    // Both positive and negative answers are cached per SSID for the life of this instance. A hit
    // skips power-up and the scan entirely.
    if (cached != null) {
      return ((Boolean) cached).booleanValue();
    }

    // The interface is powered on and given 3 s before scanning. An interrupted sleep is logged
    // and the scan goes ahead anyway.
    this.setPowerState(interfaceName, true);

    try {
      Thread.sleep(3000L);
    } catch (InterruptedException e) {
      log.error("Couldn't sleep when bringing up the interface.  The SSID may be missed in the scan.");
    }

    String[] scanResults = null;
    try {
      // A failed scan returns false without caching, so the next call scans again.
      scanResults = this.execute(new String[] { this.path, "-s", "-x" }, false);
    } catch (Exception e) {
      log.error("Unable to scan with the airport command!");
      return false;
    }

    if (ssid == null) {
      log.error("The target SSID is not known.");
      return false;
    }

    // In the "-x" output, a key line containing SSID_STR is directly followed by its value line.
    // The loop stops one short so that i + 1 stays in range. The value test matches the whole
    // string element.
    for (int i = 0; i < (scanResults.length - 1); ++i) {
      if (scanResults[i] != null && scanResults[i].contains("SSID_STR") && (scanResults[i + 1] != null && scanResults[i + 1].contains("<string>" + ssid + "</string>"))) {
        this.ssidsExist.put(ssid, true);
        return true;
      }
    }

    // A miss is cached as false, like a hit.
    this.ssidsExist.put(ssid, false);
    return false;
  }
}
