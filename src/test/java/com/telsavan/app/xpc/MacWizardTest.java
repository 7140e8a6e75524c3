package com.telsavan.app.xpc;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;

/**
 * J1 on the Mac stand-in (stubs/mac, installed by .ci/run): the wizard, as on El Capitan, walks the
 * WPA2-Personal sample until the Mac's tools show its profile installed and its SSID joined.
 * The program runs in a class loader of its own, as OsConstants reads the OS once per loader.
 */
public class MacWizardTest {

    @Test(timeout = 120000)
    public void elCapitanInstallsTheProfileAndJoinsTheNetwork() throws Exception {
        assumeTrue("Mac stand-in installed", new File("/usr/local/bin/macstand").exists());
        run("macstand", "reset");
        String osName = System.getProperty("os.name"), osVersion = System.getProperty("os.version");
        ClassLoader mac = macLoader();
        mac.loadClass("com.telsavan.stubs.MacHost").getMethod("become", String.class).invoke(null, "10.11");
        Class<?> listener = mac.loadClass("com.telsavan.common.util.GuiShutdownListener");
        Object none = Proxy.newProxyInstance(mac, new Class<?>[] { listener }, (p, m, a) -> null);
        String url = new File("stubs/configserver/wpa2-personal.xml").toURI().toString();
        Thread wizard = new Thread(() -> {
            try {
                mac.loadClass("com.telsavan.app.xpc.Launch").getMethod("mainInternal", String[].class, listener)
                    .invoke(null, new String[] { "-url", url }, none);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        wizard.setDaemon(true);
        wizard.start();
        try {
            while (!run("networksetup", "-getairportnetwork", "en0").contains("CampusHome")) {
                Thread.sleep(500);
            }
            assertTrue(run("profiles", "-Lv").contains("profileIdentifier: edu.example.campus.home"));
            assertTrue(run("networksetup", "-listpreferredwirelessnetworks", "en0").startsWith("Preferred networks on en0:\n\tCampusHome"));
        } finally {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
            System.setProperty("os.name", osName);
            System.setProperty("os.version", osVersion);
        }
    }

    /** The test's class path, the sample configurations' folder and the given folders, loaded apart from the test's own classes. */
    public static ClassLoader macLoader(File... folders) throws Exception {
        List<URL> urls = new ArrayList<>();
        for (File folder : folders) {
            urls.add(folder.toURI().toURL());
        }
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        urls.add(new File("stubs/configserver/").toURI().toURL());
        return new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
    }

    public static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (Scanner scanner = new Scanner(process.getInputStream()).useDelimiter("\\A")) {
            String out = scanner.hasNext() ? scanner.next() : "";
            process.waitFor();
            return out;
        }
    }
}
