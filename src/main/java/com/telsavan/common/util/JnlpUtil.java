package com.telsavan.common.util;

import java.applet.Applet;
import java.net.URL;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

import org.apache.log4j.Logger;

/**
 * A utility class for getting access to JNLP.
 */
public class JnlpUtil {

    /** Creates a class wide static log. */
    private static final Logger log = Logger.getLogger(JnlpUtil.class);

    private static final BasicService BASIC_SERVICE;

    private static Applet APPLET = null;

    static {
        // Looked up once, at class load. Without a JNLP launch the service stays null and the
        // applet becomes the fallback.
        BasicService basicService = null;
        try {
            basicService = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
        } catch (UnavailableServiceException unavailableEx) {
            // not started through JNLP; the service stays null
        }
        BASIC_SERVICE = basicService;
    }

    public static void setApplet(Applet applet) {
        log.info("Setting applet into JnlpUtil.");
        APPLET = applet;
    }

    /**
     * Opens a url in a browser, if it is available.
     *
     * @return true if successful, false if unable to open browser.
     */
    public static final boolean openBrowser(URL url) {
        // The JNLP service is preferred whenever it is present. The applet is used only without
        // it.
        if (BASIC_SERVICE != null && BASIC_SERVICE.isWebBrowserSupported()) {
            return BASIC_SERVICE.showDocument(url);
        } else if (APPLET != null) {
            APPLET.getAppletContext().showDocument(url);
            // AppletContext.showDocument returns nothing, so true here only means the request was
            // handed over.
            return true;
        }
        return false;
    }

    /**
     * Gets the code base from the JNLP service, or from the applet if there is no JNLP service.
     *
     * @return The code base... null, if not available.
     */
    public static final URL getCodeBase() {
        // JNLP wins even when an applet has been set.
        if (BASIC_SERVICE != null) {
            log.info("Getting code base from JNLP (" + BASIC_SERVICE.getCodeBase() + ").");
            return BASIC_SERVICE.getCodeBase();
        } else if (APPLET != null) {
            log.info("Getting code base from applet (" + APPLET.getCodeBase() + ").");
            return APPLET.getCodeBase();
        }
        return null;
    }

    public static final String getHost() {
        URL codeBase = getCodeBase();
        if (codeBase != null) {
            return codeBase.getHost();
        }
        return null;
    }
}
