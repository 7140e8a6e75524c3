package com.telsavan.app.reconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.telsavan.app.xpc.MacWizardTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * On the Mac stand-in (stubs/mac, installed by .ci/run): the reconnector finds the saved 802.1X
 * profile of Wi-Fi, joins its SSID so that 802.1X authenticates, names the profiles it has when
 * asked for one it lacks, and says so when run without arguments and no preferences file exists.
 */
public class ReconnectorTest {

    @Test(timeout = 60000)
    public void authJoinsTheProfilesSsidAndAWrongNameIsReported() throws Exception {
        assumeTrue("Mac stand-in installed", new File("/usr/local/bin/macstand").exists());
        MacWizardTest.run("macstand", "reset");
        File profiles = File.createTempFile("profiles", ".plist");
        Files.write(profiles.toPath(), ("<plist version=\"1.0\"><dict><key>8021X</key><dict><key>UserProfiles</key><array><dict>"
            + "<key>EAPClientConfiguration</key><dict><key>AcceptEAPTypes</key><array><integer>25</integer></array>"
            + "<key>UserName</key><string>student</string><key>UserPassword</key><string>Campus-2015</string></dict>"
            + "<key>UniqueIdentifier</key><string>1</string><key>UserDefinedName</key><string>Campus Secure</string>"
            + "<key>Wireless Network</key><string>CampusSecure</string></dict></array></dict></dict></plist>").getBytes());
        MacWizardTest.run("networksetup", "-import8021xProfiles", "Wi-Fi", profiles.getPath());

        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            ClassLoader mac = MacWizardTest.becomeElCapitan();
            System.setOut(new PrintStream(printed, true));
            mac.loadClass("com.telsavan.app.reconnector.Launch").getMethod("main", String[].class)
                .invoke(null, (Object) new String[] { "auth", "en0", "Campus Secure" });
            mac.loadClass("com.telsavan.app.reconnector.Launch").getMethod("main", String[].class)
                .invoke(null, (Object) new String[] { "auth", "en0", "Campus" });
            mac.loadClass("com.telsavan.app.reconnector.Launch").getMethod("main", String[].class)
                .invoke(null, (Object) new String[0]);
        } finally {
            System.setOut(stdout);
            MacWizardTest.leaveMac();
        }
        String out = printed.toString();
        assertTrue(out, out.contains("Behavior: auth\nInterface Name: en0\nProfile Name: Campus Secure\nSSID: CampusSecure\n"));
        assertTrue(out, out.contains("ERROR: Unable to locate profile 'Campus'.\nAvailable Profiles: [User=Campus Secure]"));
        assertTrue(out, out.contains("Using system preferences file.\nERROR:  Unable to read preferences file.\n"));
        assertEquals("Current Wi-Fi Network: CampusSecure\n", MacWizardTest.run("networksetup", "-getairportnetwork", "en0"));
        String eap = MacWizardTest.run("/usr/bin/python3", "/usr/local/lib/macstand/macstand.py", "NetworkAssistant", "state", "en0");
        assertTrue(eap, eap.contains("= Running") && eap.replaceAll("\\s", "").contains("<key>SupplicantState</key><integer>4</integer>"));
    }
}
