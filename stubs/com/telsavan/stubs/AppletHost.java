package com.telsavan.stubs;

import com.telsavan.app.xpc.Applet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;

/**
 * STAND-IN for a browser's applet host, which no JDK 17 has. It does the host's part and no more:
 * creates the Applet, answers getParameter from its own "name=value" arguments (e.g.
 * username=jdoe password=secret), prints each showDocument call, puts the applet in a frame and
 * calls start(), then stop() when the frame closes. A first argument such as 10.11 starts it as on that
 * Mac release (see MacHost).
 */
@SuppressWarnings("deprecation")
public class AppletHost implements AppletStub, AppletContext {

    private final Map<String, String> parameters = new HashMap<String, String>();
    private final Applet applet = new Applet();

    public static void main(String[] args) {
        final AppletHost host = new AppletHost();
        for (String arg : args) {
            if (arg.matches("10\\.\\d+")) {
                // as on that Mac release, on the Mac stand-in
                MacHost.become(arg);
                continue;
            }
            int eq = arg.indexOf('=');
            host.parameters.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
        host.applet.setStub(host);
        JFrame frame = new JFrame("Applet host");
        frame.add(host.applet);
        frame.setSize(200, 100);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                host.applet.stop();
                System.exit(0);
            }
        });
        frame.setVisible(true);
        host.applet.start();
    }

    public boolean isActive() { return true; }

    public URL getDocumentBase() { return getCodeBase(); }

    public URL getCodeBase() {
        try {
            return new File(".").toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getParameter(String name) { return parameters.get(name); }

    public AppletContext getAppletContext() { return this; }

    public void appletResize(int width, int height) { }

    public void showDocument(URL url) { System.out.println("showDocument: " + url); }

    public void showDocument(URL url, String target) { System.out.println("showDocument: " + url + " (" + target + ")"); }

    public AudioClip getAudioClip(URL url) { return null; }

    public Image getImage(URL url) { return null; }

    public java.applet.Applet getApplet(String name) { return null; }

    public Enumeration<java.applet.Applet> getApplets() { return Collections.enumeration(Collections.<java.applet.Applet>singletonList(applet)); }

    public void showStatus(String status) { System.out.println("status: " + status); }

    public void setStream(String key, InputStream stream) { }

    public InputStream getStream(String key) { return null; }

    public Iterator<String> getStreamKeys() { return Collections.<String>emptyIterator(); }
}
