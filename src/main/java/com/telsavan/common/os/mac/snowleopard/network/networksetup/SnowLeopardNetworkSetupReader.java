/*
 * Reads and changes Mac wireless and location settings by running the networksetup command-line
 * tool and parsing what it prints. Each query builds an argument array that starts with getPath(),
 * runs it through the inherited commandHandler, waits for it to finish and turns its output lines
 * into strings or arrays. Failures are logged and become empty results rather than exceptions.
 * Adding and removing preferred networks and disassociating go through the Maccmd helper instead
 * of a direct command. The methods that add, delete, import or switch settings first call
 * backupDataIfNecessary, which copies two system preference files once while the class stays
 * loaded.
 */
package com.telsavan.common.os.mac.snowleopard.network.networksetup;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.command.CommandResponse;
import com.telsavan.common.os.mac.common.network.networksetup.NetworkSetupReader;
import com.telsavan.common.os.mac.leopard.cmd.Maccmd;
import com.telsavan.common.os.mac.leopard.network.airport.LeopardAirportNetwork;
import com.telsavan.common.os.mac.snowleopard.network.SnowLeopardSsidManager;
import com.telsavan.common.util.FileUtil;
import com.telsavan.common.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.log4j.Logger;

public class SnowLeopardNetworkSetupReader extends NetworkSetupReader {
  /**
   * Log output from this class appears under the SnowLeopardSsidManager logger category, not under
   * this class's name.
   */
  private static final Logger log = Logger
      .getLogger(SnowLeopardSsidManager.class);

  /**
   * Handed first to the superclass constructor, ahead of the scutil path; the methods here start
   * every command with getPath().
   */
  private static final String SNOW_LEOPARD_PATH = "/usr/sbin/networksetup";
  private static final String SNOW_LEOPARD_SCUTIL_PATH = "/usr/sbin/scutil";

  /**
   * Receives the preferred-network add and remove calls and the disassociate call, which do not
   * run networksetup from this class.
   */
  private final Maccmd cls_Maccmd;

  public SnowLeopardNetworkSetupReader(CommandHandler commandHandler,
      Maccmd cls_Maccmd) {
    super(SNOW_LEOPARD_PATH, SNOW_LEOPARD_SCUTIL_PATH, commandHandler);
    this.cls_Maccmd = cls_Maccmd;
  }

  public String[] getPreferredWirelessNetworks(String sInterfaceName) {
    log.info("Will get preferred wireless networks for interface '"
        + sInterfaceName + "'.");

    // Whatever these two checks do, a null or empty name still skips the command below and yields
    // an empty array.
    checkInterfaceName(sInterfaceName);

    Util.assertNotBlank(this, "InterfaceName", sInterfaceName);

    if ((sInterfaceName != null) && (sInterfaceName.length() > 0)) {
      try {
        String[] asCommand = { this.getPath(), "-listpreferredwirelessnetworks",
            sInterfaceName };
        CommandResponse cls_CommandResponse = this.commandHandler
            .executeCommand(asCommand);
        cls_CommandResponse.waitFor();

        String[] asNetworks = cls_CommandResponse.getOutput();

        ArrayList<String> alisPreferred = new ArrayList<String>();

        // The first output line is a header, not a network.
        for (int i = 1; i < asNetworks.length; i++) {
          alisPreferred.add(asNetworks[i].trim());
        }

        // Output lines are trimmed, and the first is dropped as a header. For example, a header
        // followed by "\tHome" and "\tWork" gives ["Home", "Work"]. A header plus one blank line
        // gives [""], which this test turns into an empty array; a header alone gives an empty
        // list and so an empty array as well.
        if ((alisPreferred.size() == 1)
            && (alisPreferred.get(0).length() == 0)) {
          return new String[0];
        } else {
          asNetworks = new String[alisPreferred.size()];
          alisPreferred.toArray(asNetworks);
          return asNetworks;
        }
      } catch (Exception e) {
        // Any failure, including one from waitFor, is only logged and falls through to the empty
        // array below.
        log.warn("An error occurred while getting preferred wireless networks.",
            e);
      }
    }
    return new String[0];
  }

  public void addPreferredWirelessNetwork(String sInterfaceName, String sSsid,
      int iWeight, LeopardAirportNetwork.SecurityType eSecurityType,
      String sPassword) {
    log.info("Will add wireless preferred network '" + sSsid
        + "' on interface '" + sInterfaceName + "' with security '"
        + eSecurityType + "'.");

    checkInterfaceName(sInterfaceName);

    Util.assertNotBlank(this, "InterfaceName", sInterfaceName);
    Util.assertNotBlank(this, "Ssid", sSsid);

    // The one-time backup runs before the input test, so a call with a blank SSID can still
    // trigger it.
    backupDataIfNecessary();

    if ((sInterfaceName != null) && (sInterfaceName.length() > 0)
        && (sSsid != null) && (sSsid.length() > 0)) {
      // The security type is passed as its SnowLeopardOsName field, the form that Maccmd takes
      // here.
      cls_Maccmd.addPreferredWirelessNetwork(sInterfaceName, sSsid, iWeight,
          eSecurityType.SnowLeopardOsName, sPassword);
    }
  }

  public void deletePreferredWirelessNetwork(String sInterfaceName, String sSsid) {
    log.info("Will delete wireless preferred network '" + sSsid
        + "' on interface '" + sInterfaceName + "'.");

    checkInterfaceName(sInterfaceName);

    Util.assertNotBlank(this, "InterfaceName", sInterfaceName);
    Util.assertNotBlank(this, "Ssid", sSsid);

    // Backup comes before removal so the saved files hold the list as it was before the first
    // change.
    backupDataIfNecessary();

    if ((sInterfaceName != null) && (sInterfaceName.length() > 0)
        && (sSsid != null) && (sSsid.length() > 0)) {
      cls_Maccmd.removePreferredWirelessNetwork(sInterfaceName, sSsid);
    }
  }

  public String getCurrentSsid(String sInterfaceName) {
    log.debug("Will get current ssid on interface '" + sInterfaceName + "'.");

    checkInterfaceName(sInterfaceName);

    Util.assertNotBlank(this, "InterfaceName", sInterfaceName);

    if ((sInterfaceName != null) && (sInterfaceName.length() > 0)) {
      try {
        String[] asCommand = { getPath(), "-getairportnetwork", sInterfaceName, };
        CommandResponse cls_CommandResponse = this.commandHandler
            .executeCommand(asCommand);
        cls_CommandResponse.waitFor();

        // The output lines are joined into one string, and everything after the first ": " is
        // returned. For example, "Current AirPort Network: Home" gives "Home", and an SSID that
        // itself contains ": " stays whole. Text without the separator, or with it at position 0,
        // gives "".
        String sOutput = Util.join(cls_CommandResponse.getOutput());
        if ((sOutput != null) && (sOutput.indexOf(": ") > 0)) {
          return sOutput.substring(sOutput.indexOf(": ") + 2);
        } else {
          return "";
        }
      } catch (Exception e) {
        log.warn(
            "An error occurred while getting current wireless network for '"
                + sInterfaceName + "'.", e);
      }
    }
    return "";
  }

  public void disassociate() {
    log.info("Will disassociate...");

    // No interface check and no backup happen here; the call goes straight to Maccmd.
    cls_Maccmd.disassociate();
  }

  public void associateToSsid(String sInterfaceName, String sSsid,
      String sPassword) {
    log.info("Will associate to ssid '" + sSsid + "' on interface '"
        + sInterfaceName + "'.");

    checkInterfaceName(sInterfaceName);

    Util.assertNotBlank(this, "InterfaceName", sInterfaceName);

    // Only a null SSID is refused here, so an empty SSID is still passed on to networksetup.
    if ((sInterfaceName != null) && (sInterfaceName.length() > 0)
        && (sSsid != null)) {
      try {
        String[] asCommand;
        // The password is appended only when non-empty; otherwise the four-argument form is used,
        // as for an open network.
        if ((sPassword != null) && (sPassword.length() > 0)) {
          asCommand = new String[] { getPath(), "-setairportnetwork",
              sInterfaceName, sSsid, sPassword };
        } else {
          asCommand = new String[] { getPath(), "-setairportnetwork",
              sInterfaceName, sSsid };
        }
        // The result of the association is not checked; failures are only logged, and
        // isAssociatedTo can confirm the outcome.
        commandHandler.executeCommand(asCommand).waitFor();
      } catch (Exception e) {
        log.warn("An error occurred while associating to wireless network '"
            + sSsid + "' on '" + sInterfaceName + "'.", e);
      }
    }
  }

  public boolean isSsidPreferred(String sInterfaceName, String sSSID) {
    log.debug("Will check if ssid '" + sSSID + "' is preferred on interface '"
        + sInterfaceName + "'.");

    Util.assertNotBlank(this, "InterfaceName", sInterfaceName);
    Util.assertNotBlank(this, "Ssid", sSSID);

    if ((sSSID != null) && (sSSID.length() > 0)) {
      // The SSID must match a trimmed entry exactly and case-sensitively; a failed listing returns
      // an empty array, so the answer is then false.
      String[] alPreferred = getPreferredWirelessNetworks(sInterfaceName);
      for (int i = 0; i < alPreferred.length; i++) {
        if (sSSID.equals(alPreferred[i])) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean isAssociatedTo(String sInterfaceName, String sSSID) {
    log.debug("Will check if associated to '" + sSSID + "' on interface '"
        + sInterfaceName + "'.");

    Util.assertNotBlank(this, "InterfaceName", sInterfaceName);
    Util.assertNotBlank(this, "Ssid", sSSID);

    if ((sSSID != null) && (sSSID.length() > 0)) {
      // getCurrentSsid returns "" on failure, which never equals a non-empty SSID, so a failed
      // query reads as not associated.
      return sSSID.equals(getCurrentSsid(sInterfaceName));
    } else {
      return false;
    }
  }

  /**
   * Exports the 802.1X profiles of a network service.
   *
   * @param sInterfaceName Service name to export the profiles for.
   * @param bUserLevel Passed to networksetup as "yes" or "no".
   * @return The exported profiles, or blank profiles if the export failed.
   */
  public SnowLeopardExportProfile get8021XProfiles(String sInterfaceName,
      boolean bUserLevel) {
    log.debug("Will get 802.1X profiles for service name '" + sInterfaceName
        + "'.");

    Util.assertNotBlank(this, "ServiceName", sInterfaceName);

    if ((sInterfaceName != null) && (sInterfaceName.length() > 0)) {
      File cls_File = null;
      try {
        // networksetup writes the export into this empty temporary file; its path is passed as an
        // argument.
        cls_File = File.createTempFile("cpn_", "");

        String[] asCommand = { getPath(),
            "-export8021xProfiles",
            sInterfaceName, cls_File.getAbsolutePath(),
            bUserLevel ? "yes" : "no", };

        commandHandler.executeCommand(asCommand).waitFor();

        // A missing or empty file after the command counts as a failed export and gives blank
        // profiles instead of an exception.
        if (cls_File.exists() && (cls_File.length() > 0)) {
          String sXML = FileUtil.read(cls_File);

          log.info("Got Profiles:\n" + sXML);

          return new SnowLeopardExportProfile(sXML);
        } else {
          log.warn("Failed to export eap profiles.  Will use blank.");
          return new SnowLeopardExportProfile();
        }

      } catch (Exception e) {
        log.warn(
            "An error occurred while getting all 802.1X profiles.  Will use blank.",
            e);
        return new SnowLeopardExportProfile();
      } finally {
        // Runs on every return path; if deletion fails the file is left to be removed when the JVM
        // exits.
        if ((cls_File != null) && cls_File.exists() && !cls_File.delete()) {
          cls_File.deleteOnExit();
        }
      }
    } else {
      log.error("ServiceName was invalid (" + sInterfaceName + ")");
      return new SnowLeopardExportProfile();
    }
  }

  public void set8021XProfiles(String sServiceName,
      SnowLeopardExportProfile cls_Profiles) {
    log.debug("Will set 802.1X profiles for service name '" + sServiceName
        + "'.");

    Util.assertNotBlank(this, "ServiceName", sServiceName);

    backupDataIfNecessary();

    if ((sServiceName != null) && (sServiceName.length() > 0)) {
      File cls_File = null;
      try {
        cls_File = File.createTempFile("cpn_", "");
        // The profiles are rendered to XML, written to a temporary file, and that file's path is
        // passed to the import command.
        String sXML = cls_Profiles.generate().getXml();
        FileUtil.write(cls_File.getAbsolutePath(), sXML);
        log.info("Generated Xml: \n" + sXML);

        String[] asCommand = {
            getPath(),
            "-import8021xProfiles",
            sServiceName, cls_File.getAbsolutePath(), };
        // The import result is not read back; only exceptions are logged.
        commandHandler.executeCommand(asCommand).waitFor();
      } catch (Exception e) {
        log.warn("An error occurred while importing 802.1X profiles.", e);
      } finally {
        if ((cls_File != null) && cls_File.exists() && !cls_File.delete()) {
          cls_File.deleteOnExit();
        }
      }
    }
  }

  public String getCurrentLocation() {
    log.debug("Will get current location..");
    try {
      String[] asCommand = { getPath(), "-getcurrentlocation" };
      CommandResponse cls_Response = commandHandler
          .executeCommand(asCommand);
      cls_Response.waitFor();
      // All output lines are joined without trimming, so the caller gets the text exactly as
      // Util.join produces it.
      String sCurrentLocation = Util.join(cls_Response.getOutput());
      log.debug("Current location is '" + sCurrentLocation + "'.");
      return sCurrentLocation;
    } catch (Exception e) {
      log.warn("An error occurred while getting current location.", e);
      return "";
    }
  }

  public String[] getAllLocations() {
    log.debug("Will get all locations...");
    try {
      String[] asCommand = { getPath(), "-listlocations" };
      CommandResponse cls_Response = commandHandler
          .executeCommand(asCommand);
      cls_Response.waitFor();

      String[] asLocations = cls_Response.getOutput();
      ArrayList<String> alisLocations = new ArrayList<String>();

      // Unlike the preferred-network listing, no header line is skipped; every trimmed line counts
      // as a location.
      for (int i = 0; i < asLocations.length; i++) {
        alisLocations.add(asLocations[i].trim());
      }

      // A single blank line, which an empty listing produces, becomes an empty array rather than
      // [""].
      if ((alisLocations.size() == 1) && (alisLocations.get(0).length() == 0)) {
        return new String[0];
      } else {
        asLocations = new String[alisLocations.size()];
        alisLocations.toArray(asLocations);
        return asLocations;
      }
    } catch (Exception e) {
      log.warn("An error occurred while getting list of locations.", e);
    }
    return new String[0];
  }

  public void addLocation(String sLocationName) {
    log.info("Will add location '" + sLocationName + "'.");

    Util.assertNotBlank(this, "LocationName", sLocationName);

    backupDataIfNecessary();

    if ((sLocationName != null) && (sLocationName.length() > 0)) {
      try {
        // The extra "populate" argument goes to networksetup along with the new location name.
        String[] asCommand = { getPath(), "-createlocation", sLocationName,
            "populate" };
        commandHandler.executeCommand(asCommand).waitFor();
      } catch (Exception e) {
        log.warn("An error occurred while adding location '" + sLocationName
            + "'.", e);
      }
    }
  }

  public void deleteLocation(String sLocationName) {
    log.info("Will delete location '" + sLocationName + "'.");

    Util.assertNotBlank(this, "LocationName", sLocationName);

    backupDataIfNecessary();

    if ((sLocationName != null) && (sLocationName.length() > 0)) {
      String[] asLocations = getAllLocations();
      // With fewer than two locations nothing is deleted; a failed listing also returns an empty
      // array and so stops here.
      if (asLocations.length < 2) {
        log.warn("Not deleting location because it is the last one.");
        return;
      }

      // The current location cannot simply be removed, so the code first moves to another one. It
      // tries each other location in list order, switches, and re-reads the current location to
      // confirm the switch. For example, deleting Home from [Home, Work, Office] while on Home
      // tries Work first and stops once Work reads back as current.
      if (sLocationName.equals(getCurrentLocation())) {
        boolean bFoundNewLocation = false;
        for (int i = 0; (bFoundNewLocation == false) && (i < asLocations.length); i++) {
          if ((asLocations[i] != null)
              && (sLocationName.equals(asLocations[i]) == false)) {
            switchLocation(asLocations[i]);
            if (asLocations[i].equals(getCurrentLocation())) {
              bFoundNewLocation = true;
              log.debug("Switch active location to '" + asLocations[i] + "'.");
            }
          }
        }

        // Nothing is deleted when no switch succeeded.
        if (bFoundNewLocation == false) {
          log.warn("Unable to delete location '" + sLocationName
              + "' because it is the current location and we failed to switch away "
              + "from it.");
          return;
        }
      }

      // Reached only when the location was not current or a switch away from it was confirmed.
      try {
        String[] asCommand = { getPath(), "-deletelocation", sLocationName };
        commandHandler.executeCommand(asCommand).waitFor();
      } catch (Exception e) {
        log.warn("An error occurred while deleting location '" + sLocationName
            + "'.", e);
      }
    }
  }

  public void switchLocation(String sLocationName) {
    // The switch is logged at warn level, unlike the info-level messages of the other changes.
    log.warn("Will switch location to '" + sLocationName + "'.");

    Util.assertNotBlank(this, "LocationName", sLocationName);

    // deleteLocation calls this too, but the shared flag means the backup files are copied only
    // once.
    backupDataIfNecessary();

    if ((sLocationName != null) && (sLocationName.length() > 0)) {
      try {
        String[] asCommand = { getPath(), "-switchtolocation", sLocationName };
        commandHandler.executeCommand(asCommand).waitFor();
      } catch (Exception e) {
        log.warn("An error occurred while switching location '" + sLocationName
            + "'.", e);
      }
    }
  }

  public boolean hasLocation(String sLocationName) {
    log.info("Will check if location '" + sLocationName + "' exists.");

    Util.assertNotBlank(this, "LocationName", sLocationName);

    if ((sLocationName != null) && (sLocationName.length() > 0)) {
      String[] asLocations = getAllLocations();
      // Matching is exact and case-sensitive against the trimmed names from getAllLocations.
      for (int i = 0; (asLocations != null) && (i < asLocations.length); i++) {
        if (sLocationName.equals(asLocations[i])) {
          log.info("Yes, location '" + sLocationName + "' exists.");
          return true;
        }
      }
    }

    log.info("No, location '" + sLocationName + "' does not exist.");

    return false;
  }

  /**
   * Builds the suffix for backup file names; "kk" gives hours 1 to 24, and the Locale.US setting
   * keeps the digits the same on any system locale.
   */
  private static final SimpleDateFormat FILENAME_DATE_FORMAT = new SimpleDateFormat(
      "yyyyMMddyyyy_kkmmss", Locale.US);

  /**
   * A static flag, so it is shared by every instance. It is set before copying, so a failed copy
   * is not retried on later changes.
   */
  private static boolean BACKUP_CREATED = false;
  private void backupDataIfNecessary() {
    try {
      if (BACKUP_CREATED == false) {
        BACKUP_CREATED = true;
        // Backups go into a ".network_backups" folder under the user's home; the mkdirs result is
        // not checked, and a failed cp is only swallowed.
        File cls_Directory = new File(System.getProperty("user.home")
            + File.separator + ".network_backups");
        if (cls_Directory.exists() == false) {
          cls_Directory.mkdirs();
        }

        String sFileName = "preferences.plist";
        String sBackupFileName = sFileName
            + ".bak_"
            + SnowLeopardNetworkSetupReader.FILENAME_DATE_FORMAT
                .format(System.currentTimeMillis());
        File cls_BackupFile = new File(cls_Directory, sBackupFileName);

        // cp runs as an external command copying from the system configuration folder into the
        // timestamped backup file.
        String[] asCommands = { "cp",
            "/Library/Preferences/SystemConfiguration/" + sFileName,
            cls_BackupFile.getAbsolutePath(), };
        try {
          // The copy is awaited so it completes before the change. Its exception is
          // ignored separately so the second copy is still attempted.
          commandHandler.executeCommand(asCommands).waitFor();
        } catch (Exception e) {
        }

        // This message is logged whether or not the copy succeeded.
        log.debug("Backed up original " + sFileName + " file to '"
            + cls_BackupFile.getAbsolutePath() + "'.");

        sFileName = "com.apple.airport.preferences.plist";
        // The timestamp is taken again, so this file's suffix can differ from the first file's by
        // a second.
        sBackupFileName = sFileName
            + ".bak_"
            + SnowLeopardNetworkSetupReader.FILENAME_DATE_FORMAT
                .format(System.currentTimeMillis());
        cls_BackupFile = new File(cls_Directory, sBackupFileName);

        String[] asCommands2 = { "cp",
            "/Library/Preferences/SystemConfiguration/" + sFileName,
            cls_BackupFile.getAbsolutePath(), };
        try {
          // Failures are ignored in the same way as the first copy; an exception anywhere else
          // lands in the outer catch and is also swallowed.
          commandHandler.executeCommand(asCommands2).waitFor();
        } catch (Exception e) {
        }

        log.debug("Backed up original " + sFileName + " file to '"
            + cls_BackupFile.getAbsolutePath() + "'.");
      }
    } catch (Exception ex) {
      // Backing up is best effort.
    }
  }

}
