package com.telsavan.app.xpc;

import static org.junit.Assume.assumeTrue;

import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * On the Mac stand-in: the applet's username and password parameters reach the credential form,
 * with the configuration read from network_config.xml on the class path.
 */
@SuppressWarnings("deprecation")
public class AppletTest {

    @Test(timeout = 120000)
    public void parametersArePrefilledInTheCredentialForm() throws Exception {
        assumeTrue("Mac stand-in installed", new File("/usr/local/bin/macstand").exists());
        MacWizardTest.run("macstand", "reset");
        File page = Files.createTempDirectory("applet").toFile();
        Files.copy(new File("stubs/configserver/wpa2-enterprise.xml").toPath(), new File(page, "network_config.xml").toPath());
        try {
            ClassLoader mac = MacWizardTest.becomeElCapitan(page);
            java.applet.Applet applet = (java.applet.Applet) mac.loadClass("com.telsavan.app.xpc.Applet").getConstructor().newInstance();
            applet.setStub((AppletStub) Proxy.newProxyInstance(mac, new Class<?>[] { AppletStub.class },
                (proxy, method, args) -> "getParameter".equals(method.getName())
                    ? ("username".equals(args[0]) ? "student" : "Campus-2015") : null));
            applet.start();
            while (!prefilled()) {
                Thread.sleep(500);
            }
        } finally {
            MacWizardTest.leaveMac();
        }
    }

    private static boolean prefilled() {
        boolean[] found = new boolean[2];
        for (Window window : Window.getWindows()) {
            if (window.isVisible()) {
                find(window, found);
            }
        }
        return found[0] && found[1];
    }

    private static void find(Component component, boolean[] found) {
        if (component instanceof JPasswordField) {
            found[1] |= Arrays.equals("Campus-2015".toCharArray(), ((JPasswordField) component).getPassword());
        } else if (component instanceof JTextField) {
            found[0] |= "student".equals(((JTextField) component).getText());
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                find(child, found);
            }
        }
    }
}
