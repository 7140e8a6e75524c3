package com.telsavan.stubs;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;

import javax.swing.UIManager;

/**
 * Stand-in for a Mac host: a start that makes the JVM report Mac OS X with the given version, then
 * runs the wizard (com.telsavan.app.xpc.Launch) with the remaining arguments. The Mac's tools are
 * the stand-ins that stubs/mac/install.sh puts in place.
 *
 * Usage: MacHost [10.4 .. 10.11] [wizard arguments...]   (the version defaults to 10.11)
 */
public class MacHost {

    public static void main(String[] args) {
        String version = "10.11";
        if (args.length > 0 && args[0].matches("10\\.\\d+(\\.\\d+)?")) {
            version = args[0];
            args = Arrays.copyOfRange(args, 1, args.length);
        }
        become(version);
        com.telsavan.app.xpc.Launch.main(args);
    }

    /**
     * Sets os.name and os.version. Swing's font set-up and the JDK's socket options on Linux read
     * os.name once, so they are loaded first; OsConstants reads the properties once too, so this runs
     * before it loads.
     */
    public static void become(String version) {
        jdk.net.ExtendedSocketOptions.TCP_KEEPIDLE.name();
        if (!GraphicsEnvironment.isHeadless()) {
            GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        }
        new Font(Font.DIALOG, Font.PLAIN, 12).getFamily();
        UIManager.getLookAndFeel();
        System.setProperty("os.name", "Mac OS X");
        System.setProperty("os.version", version);
    }
}
