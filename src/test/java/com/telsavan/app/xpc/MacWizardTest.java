package com.telsavan.app.xpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

/**
 * The wizard's jobs on the Mac stand-in (stubs/mac, installed by .ci/run), as on El Capitan with the
 * WPA2-Personal sample. A plain start walks until the Mac's tools show its profile installed and its
 * SSID joined. The program runs in a class loader of its own, as OsConstants reads the OS once per
 * loader.
 */
public class MacWizardTest {

    @Test(timeout = 120000)
    public void elCapitanInstallsTheProfileAndJoinsTheNetwork() throws Exception {
        assumeTrue("Mac stand-in installed", new File("/usr/local/bin/macstand").exists());
        try {
            startWizard(new String[0]);
            while (!run("networksetup", "-getairportnetwork", "en0").contains("CampusHome")) {
                Thread.sleep(500);
            }
            assertTrue(run("profiles", "-Lv").contains("profileIdentifier: edu.example.campus.home"));
            assertTrue(run("networksetup", "-listpreferredwirelessnetworks", "en0").startsWith("Preferred networks on en0:\n\tCampusHome"));
        } finally {
            leaveMac();
        }
    }

    /** "-continue revert" with no snapshot saved yet configures the network, as a plain start does. */
    @Test(timeout = 120000)
    public void continueRevertWithNothingSavedConfigures() throws Exception {
        assumeTrue("Mac stand-in installed", new File("/usr/local/bin/macstand").exists());
        String tmpdir = System.getProperty("java.io.tmpdir");
        try {
            System.setProperty("java.io.tmpdir", Files.createTempDirectory("persistence").toString());
            startWizard(new String[] { "-continue", "revert" });
            waitFor("ConnectedForm");
        } finally {
            System.setProperty("java.io.tmpdir", tmpdir);
            leaveMac();
        }
    }

    /** The connected form's "revert now" link undoes the profile and rejoins the network the Mac was on. */
    @Test(timeout = 120000)
    public void revertNowRestoresTheMac() throws Exception {
        assumeTrue("Mac stand-in installed", new File("/usr/local/bin/macstand").exists());
        try {
            startWizard(new String[0]);
            HyperlinkListener connected = (HyperlinkListener) waitFor("ConnectedForm");
            SwingUtilities.invokeAndWait(() -> connected.hyperlinkUpdate(
                new HyperlinkEvent(connected, HyperlinkEvent.EventType.ACTIVATED, null, "CPN_REVERT_NOW")));
            waitFor("RevertCompleteForm");
            assertFalse(run("profiles", "-Lv").contains("edu.example.campus.home"));
            assertTrue(run("networksetup", "-getairportnetwork", "en0").contains("HomeNet"));
        } finally {
            leaveMac();
        }
    }

    /** The menu bar's helpdesk entry shows the network's contact, and the support file lands on the Desktop. */
    @Test(timeout = 120000)
    public void menusShowTheContactAndWriteTheSupportFile() throws Exception {
        assumeTrue("Mac stand-in installed", new File("/usr/local/bin/macstand").exists());
        File desktop = new File(System.getProperty("user.home"), "Desktop");
        for (File old : desktop.listFiles((dir, name) -> name.endsWith(" Support.txt"))) {
            old.delete();
        }
        try {
            startWizard(new String[0]);
            JMenuBar menus = ((JFrame) SwingUtilities.getWindowAncestor(waitFor("ConnectedForm"))).getJMenuBar();
            SwingUtilities.invokeAndWait(() -> item(menus, "Network Helpdesk Contact Information...").doClick());
            assertTrue(LaunchTest.showing("Name: Campus IT help desk"));
            assertTrue(LaunchTest.showing("Phone: 555-0100"));
            assertTrue(LaunchTest.showing("Email: helpdesk@example.edu"));
            SwingUtilities.invokeLater(() -> item(menus, "Generate Support File").doClick());
            while (!LaunchTest.showing("The support file has been generated")) {
                Thread.sleep(200);
            }
            File[] written = desktop.listFiles((dir, name) -> name.endsWith(" Support.txt"));
            assertEquals(1, written.length);
            assertTrue(new String(Files.readAllBytes(written[0].toPath())).contains("LOG FILE:"));
        } finally {
            leaveMac();
        }
    }

    /** With enable_remote_upload, the wizard posts its session updates to the network's server_address. */
    @Test(timeout = 120000)
    public void sessionUpdatesReachTheServerAddress() throws Exception {
        assumeTrue("Mac stand-in installed", new File("/usr/local/bin/macstand").exists());
        StringBuffer received = new StringBuffer();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/report", exchange -> {
            received.append(new String(exchange.getRequestBody().readAllBytes()));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            startWizard(new String[0], "<contact>", "<server_address>http://localhost:" + server.getAddress().getPort() + "/report</server_address>\n<contact>",
                "<network_item ", "<network_item enable_remote_upload=\"6\" ");
            while (!received.toString().contains("SessionUpdate")) {
                Thread.sleep(200);
            }
            assertTrue(received.toString().startsWith("xmlData="));
        } finally {
            leaveMac();
            server.stop(0);
        }
    }

    /** The OS this JVM reports, which leaveMac restores. */
    private static final String OS_NAME = System.getProperty("os.name"), OS_VERSION = System.getProperty("os.version");

    /**
     * Starts the wizard as on a fresh El Capitan, in a class loader of its own, with the WPA2-Personal
     * sample, changed by the given pairs of texts; it validates against the sample's file, not the server.
     */
    private static void startWizard(String[] arguments, String... replacements) throws Exception {
        String text = new String(Files.readAllBytes(new File("stubs/configserver/wpa2-personal.xml").toPath()))
            .replace("http://localhost:8080/validate.txt", new File("stubs/configserver/validate.txt").toURI().toString());
        for (int i = 0; i < replacements.length; i += 2) {
            text = text.replace(replacements[i], replacements[i + 1]);
        }
        File config = File.createTempFile("wpa2-personal", ".xml");
        Files.write(config.toPath(), text.getBytes());
        run("macstand", "reset");
        ClassLoader mac = becomeElCapitan();
        Class<?> listener = mac.loadClass("com.telsavan.common.util.GuiShutdownListener");
        Object none = Proxy.newProxyInstance(mac, new Class<?>[] { listener }, (p, m, a) -> null);
        String url = config.toURI().toString();
        Thread wizard = new Thread(() -> {
            try {
                mac.loadClass("com.telsavan.app.xpc.Launch").getMethod("mainInternal", String[].class, listener)
                    .invoke(null, Stream.concat(Stream.of("-url", url), Stream.of(arguments)).toArray(String[]::new), none);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        wizard.setDaemon(true);
        wizard.start();
    }

    /** Closes the windows left open and reports this JVM's own OS again. */
    public static void leaveMac() {
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
        System.setProperty("os.name", OS_NAME);
        System.setProperty("os.version", OS_VERSION);
    }

    /** Waits until a visible window shows a component of the given class (simple name) and returns it. */
    private static Component waitFor(String simpleName) throws InterruptedException {
        while (true) {
            for (Window window : Window.getWindows()) {
                Component found = window.isVisible() ? find(window, simpleName) : null;
                if (found != null) {
                    return found;
                }
            }
            Thread.sleep(200);
        }
    }

    private static Component find(Component component, String simpleName) {
        if (component.getClass().getSimpleName().equals(simpleName)) {
            return component;
        }
        for (Component child : component instanceof Container ? ((Container) component).getComponents() : new Component[0]) {
            Component found = find(child, simpleName);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static JMenuItem item(MenuElement menu, String text) {
        for (MenuElement element : menu.getSubElements()) {
            JMenuItem found = element instanceof JMenuItem && text.equals(((JMenuItem) element).getText())
                ? (JMenuItem) element : item(element, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A class loader of the test's class path, the sample configurations' folder and the given
     * folders, apart from the test's own classes, after MacHost has made this JVM report El Capitan;
     * leaveMac undoes it.
     */
    public static ClassLoader becomeElCapitan(File... folders) throws Exception {
        List<URL> urls = new ArrayList<>();
        for (File folder : folders) {
            urls.add(folder.toURI().toURL());
        }
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        urls.add(new File("stubs/configserver/").toURI().toURL());
        ClassLoader mac = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
        mac.loadClass("com.telsavan.stubs.MacHost").getMethod("become", String.class).invoke(null, "10.11");
        return mac;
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
