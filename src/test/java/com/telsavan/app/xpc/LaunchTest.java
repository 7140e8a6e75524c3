package com.telsavan.app.xpc;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * On an OS the ladder does not match, Launch loads the configuration and shows the network's
 * unsupported-OS message.
 */
public class LaunchTest {

    @Test(timeout = 60000)
    public void unsupportedOsShowsTheNetworksMessage() throws Exception {
        final String url = new File("stubs/configserver/unsupported.xml").toURI().toString();
        Thread launch = new Thread(() -> {
            try {
                Launch.mainInternal(new String[] { "-url", url }, () -> { });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        launch.setDaemon(true);
        launch.start();

        String message = "operating system is not supported by the Campus Guest network";
        while (!showing(message)) {
            Thread.sleep(200);
        }
        assertTrue(showing("Unsupported Operating System"));
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
    }

    static boolean showing(String text) {
        for (Window window : Window.getWindows()) {
            if (window.isVisible() && contains(window, text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(Component component, String text) {
        String shown = component instanceof JLabel ? ((JLabel) component).getText()
                : component instanceof JTextComponent ? ((JTextComponent) component).getText() : null;
        if (shown != null && shown.replaceAll("\\s+", " ").contains(text)) {
            return true;
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                if (contains(child, text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
