/*
 * Command-line tool that starts 802.1X authentication for a named EAP profile on one network
 * interface. Behavior, interface and profile come from exactly three arguments, or, with none,
 * from the reconnector preferences plist in the user's Library/Preferences and then the system
 * one. It refreshes the EAP binding plist, loads the profile manager for the interface, and looks
 * the profile up by name. It then drives 802.1X directly on the interface through MacEapCmd, or,
 * when the profile names a wireless network, hands that SSID to SnowLeopardAirportReader.
 */
package com.telsavan.app.reconnector;

import com.telsavan.common.command.CommandHandlerImpl;
import com.telsavan.common.os.mac.common.MacUtil;
import com.telsavan.common.os.mac.common.plist.PlistUtil;
import com.telsavan.common.os.mac.common.plist.pojo.Plist;
import com.telsavan.common.os.mac.leopard.cmd.Maccmd;
import com.telsavan.common.os.mac.leopard.eapol.LeopardEapState;
import com.telsavan.common.os.mac.leopard.eapol.MacEapCmd;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardEapBindingPlist;
import com.telsavan.common.os.mac.leopard.network.eap.LeopardEapProfile;
import com.telsavan.common.os.mac.snowleopard.network.airport.SnowLeopardAirportReader;
import com.telsavan.common.os.mac.snowleopard.network.eap.SnowLeopardEapProfileManager;
import com.telsavan.common.os.mac.snowleopard.network.networksetup.SnowLeopardNetworkSetupReader;
import com.telsavan.common.util.FileUtil;
import com.telsavan.common.util.OsConstants;

import java.io.File;

public class Launch {
    public static void main(String[] args) {
        String behavior = null;
        String iface = null;
        String profileName = null;
        // Stays true only when no arguments were given, which makes the three settings come from
        // the preferences plist.
        boolean readPreferences = true;
        
        if (args != null && args.length != 0) {
            // Any count other than zero or three prints usage and exits; null or empty args fall
            // through to the preferences path.
            if (args.length < 3 || args.length > 3) {
                System.out.println("Usage:  <behavior> <interface> <profile name>");
                System.out.println("");
                System.out.println("Behavior:  auth, reauth");
                System.out.println("Interface Name:  en0, en1");
                return;
                
            } else {
                // Any first argument other than exactly "auth" becomes "reauth", so "Auth" or a
                // typo triggers a reauthentication.
                behavior = "auth".equals(args[0]) ? "auth" : "reauth";
                iface = args[1];
                profileName = args[2];
                
                readPreferences = false;
            }
        }
        
        // Checked after argument parsing, so a bad argument count shows usage even on an
        // unsupported system.
        if (!OsConstants.isMacSnowLeopardOrLater()) {
            System.out.println("ERROR:  Only supported on Mac 10.6 and greater.");
            return;
        }
        
        CommandHandlerImpl cmd = new CommandHandlerImpl();
        FileUtil fu = new FileUtil();
        
        Maccmd macCmd = new Maccmd(cmd);
        
        // Left empty if the lookup throws; the trace is printed and the empty id is still passed
        // to the binding plist.
        String systemId = "";
        try { systemId = MacUtil.getSystemId(cmd); }
        catch (Exception e) { e.printStackTrace(); }
        
        if (readPreferences) {
            // The user copy is tried first; the system-wide file is read only when this returns
            // null, and the run stops if both are null.
            Plist plist = PlistUtil.getCurrentPlist(fu, cmd, new File(new File(new File(FileUtil.getUserHome(), "Library"), "Preferences"), "net.cloudpath.reconnector.plist"), null);
            if (plist == null) {
                System.out.println("Using system preferences file.");
                plist = PlistUtil.getCurrentPlist(fu, cmd, new File("/Library/Preferences/net.cloudpath.reconnector.plist"), null);
                if (plist == null) {
                    System.out.println("ERROR:  Unable to read preferences file.");
                    return;
                }
            
            } else {
                System.out.println("Using user preferences file.");
            }
            // Missing keys default to empty strings, and behavior is not normalized here, so a
            // value other than auth or reauth leads to no 802.1X action when the profile has no
            // SSID.
            profileName = plist.getDict().getString("profile", "");
            behavior = plist.getDict().getString("behavior", "");
            iface = plist.getDict().getString("interface", "");
        }
        
        System.out.println("Behavior: " + behavior);
        System.out.println("Interface Name: " + iface);
        System.out.println("Profile Name: " + profileName);
        
        // The binding plist is refreshed before the profile manager is built on it, and the
        // manager is refreshed for the chosen interface before the lookup by name.
        LeopardEapBindingPlist bindingPlist = new LeopardEapBindingPlist(fu, cmd, systemId);
        bindingPlist.refresh();
        
        SnowLeopardNetworkSetupReader setupReader = new SnowLeopardNetworkSetupReader(cmd, macCmd);
        SnowLeopardEapProfileManager profileMgr = new SnowLeopardEapProfileManager(fu, cmd, macCmd, bindingPlist, setupReader);
        profileMgr.refresh(iface);
        
        MacEapCmd eapCmd = new MacEapCmd(fu, cmd, macCmd);
        
        LeopardEapProfile profile = profileMgr.getProfileByName(profileName);
        // A null profile prints the known profile names and exits; the message points at a wrong
        // interface name as one cause.
        if (profile == null) {
            System.out.println("ERROR: Unable to locate profile '" + profileName + "'.");
            System.out.println("Available Profiles: " + profileMgr.getProfileNames());
            System.out.println("Is interface name correct?");
            return;
        }
        
        String ssid = profile.getWirelessNetwork();
        System.out.println("SSID: " + ssid);
        // A null or empty SSID sends the profile down the interface path, where the action depends
        // on the current EAP state.
        if (ssid == null || ssid.length() == 0) {
            LeopardEapState state = eapCmd.getEapState(iface);
            System.out.println("Previous state: " + state);

            if ("auth".equals(behavior)) {
                // auth starts 802.1X only when the interface is not already AUTHENTICATED, so a
                // repeated run leaves a working session alone.
                if (state.getSummaryState() != LeopardEapState.SummaryState.AUTHENTICATED) {
                    eapCmd.start8021x(false, iface, null, profile.getEapConfig());
                }

            } else if ("reauth".equals(behavior)) {
                // reauth stops an authenticated session and waits 3000 ms first; start8021x runs
                // in every reauth case, authenticated or not.
                if (state.getSummaryState() == LeopardEapState.SummaryState.AUTHENTICATED) {
                    eapCmd.stop8021x(iface);

                    // An interruption only shortens the pause and is ignored.
                    try { Thread.sleep(3000); }
                    catch (Exception e) { }
                }

                eapCmd.start8021x(false, iface, null, profile.getEapConfig());
            }
            
        } else {
            // With an SSID the airport reader makes the connection, and the EAP state is never
            // read.
            SnowLeopardAirportReader airportReader = new SnowLeopardAirportReader(cmd, setupReader);
            airportReader.connectToDot1xSsid(ssid, profile, iface);
        }
    }
}
