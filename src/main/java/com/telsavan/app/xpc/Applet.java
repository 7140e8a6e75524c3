/*
 * Browser applet that picks an XpressConnect implementation for the running Mac OS release and
 * runs it under a Controller on a background thread named MainApplet. Username and password come
 * from the applet parameters. Two volatile fields are shared between that thread and the applet
 * lifecycle: stop() sets the shutting-down flag and shuts down the current XpressConnect, and the
 * worker reads the flag to decide whether a failure is reported. Failures are reported to the
 * hosting page by asking the browser to show a javascript: URL.
 */
package com.telsavan.app.xpc;

import com.telsavan.app.common.LaunchUtil;
import com.telsavan.app.xpc.launch.ElCapitanXpressConnect;
import com.telsavan.app.xpc.launch.LeopardXpressConnect;
import com.telsavan.app.xpc.launch.LionXpressConnect;
import com.telsavan.app.xpc.launch.MavericksXpressConnect;
import com.telsavan.app.xpc.launch.MountainLionXpressConnect;
import com.telsavan.app.xpc.launch.SnowLeopardXpressConnect;
import com.telsavan.app.xpc.launch.TigerXpressConnect;
import com.telsavan.app.xpc.launch.UnsupportedXpressConnect;
import com.telsavan.app.xpc.launch.XpressConnect;
import com.telsavan.app.xpc.launch.YosemiteXpressConnect;
import com.telsavan.common.app.Controller;
import com.telsavan.common.util.GuiShutdownListener;
import com.telsavan.common.util.JnlpUtil;
import com.telsavan.common.util.OsConstants;
import com.telsavan.common.util.OsInfo;
import com.telsavan.common.util.Util;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessControlException;

import javax.swing.JApplet;

import org.apache.log4j.Logger;

public class Applet extends JApplet {
    public static final long serialVersionUID = 1L;
    
    private static final Logger log = Logger.getLogger(Applet.class);
    
    /**
     * Set by stop() so that an exception thrown while the applet is torn down is printed as a
     * shutdown note rather than as a load failure.
     */
    private volatile boolean cls_ShuttingDown;
    /**
     * Written by the worker thread once the OS check picks an implementation; it stays null until
     * then, in which case stop() has nothing to shut down.
     */
    private volatile XpressConnect cls_XpressConnect;
    
    public Applet() {
        cls_ShuttingDown = false;
        cls_XpressConnect = null;
    }
    
    public void start() {
        // Registered before the worker thread starts, so it is already set for any code that
        // thread runs.
        JnlpUtil.setApplet(this);
        
        // Read on the calling thread and captured as finals for the worker; getParameter returns
        // null for an absent parameter, and the values go to setParams unchanged.
        final String defaultUsername = getParameter("username");
        final String defaultPassword = getParameter("password");
        
        Util.runThread("MainApplet", new Runnable() {
            public void run() {
                // A shutdown requested by the application runs stop() first, setting the flag and
                // shutting the XpressConnect down, then destroy().
                GuiShutdownListener shutdownListener = new GuiShutdownListener() {
                    public void shutdown() {
                        System.out.println("Will stop applet.");
                        stop();
                        destroy();
                    }
                };
                
                try {
                    log.debug("Launching...");
                    log.debug("System Properties: " + System.getProperties());
                    
                    LaunchUtil.setLookAndFeel();
                    
                    // Releases are tested from oldest to newest and the first match wins; a system
                    // matching none of the checks gets UnsupportedXpressConnect.
                    if (OsConstants.isMacTiger()) {
                        log.info("System is Mac Tiger.");
                        // An applet has no command line, so each implementation gets an empty
                        // argument array.
                        cls_XpressConnect = new TigerXpressConnect(new String[]{}, shutdownListener);
                        
                    } else if (OsConstants.isMacLeopard()) {
                        log.info("System is Mac Leopard.");
                        cls_XpressConnect = new LeopardXpressConnect(new String[]{}, shutdownListener);
                        
                    } else if (OsConstants.isMacSnowLeopard()) {
                        log.info("System is Mac Snow Leopard.");
                        cls_XpressConnect = new SnowLeopardXpressConnect(new String[]{}, shutdownListener);
                        
                    } else if (OsConstants.isMacLion()) {
                        log.info("System is Mac Lion.");
                        cls_XpressConnect = new LionXpressConnect(new String[]{}, shutdownListener);
                        
                    } else if (OsConstants.isMacMountainLion()) {
                        log.info("System is Mac Mountain Lion.");
                        cls_XpressConnect = new MountainLionXpressConnect(new String[]{}, shutdownListener);
                        
                    } else if (OsConstants.isMacMavericks()) {
                        log.info("System is Mac Mavericks.");
                        cls_XpressConnect = new MavericksXpressConnect(new String[]{}, shutdownListener);
                        
                    } else if (OsConstants.isMacYosemite()) {
                        log.info("System is Mac Yosemite.");
                        cls_XpressConnect = new YosemiteXpressConnect(new String[]{}, shutdownListener);
                        
                    } else if (OsConstants.isMacElCapitan()) {
                        log.info("System is Mac El Capitan.");
                        cls_XpressConnect = new ElCapitanXpressConnect(new String[]{}, shutdownListener);
                        
                    } else {
                        System.err.println("Unknown operating system: " + OsInfo.getInfo());
                        cls_XpressConnect = new UnsupportedXpressConnect(new String[]{}, shutdownListener);
                    }
                    
                    // Credentials here come only from the applet parameters and may be null.
                    cls_XpressConnect.setParams(defaultUsername, defaultPassword);
                    
                    Controller controller = new Controller(cls_XpressConnect, shutdownListener);
                    
                    // Runs on the worker thread, so any wait here does not hold up start().
                    controller.waitFor();
                    
                } catch (AccessControlException e) {
                    System.out.println("Permissions were not granted.");
                    
                    // A MalformedURLException here is printed and the thread ends anyway.
                    try {getAppletContext().showDocument(new URL("javascript:permissionDenied();")); }
                    catch (MalformedURLException mue) {
                        System.out.println("Malformed url exception on permissionDenied: " + mue.getMessage());
                        mue.printStackTrace();
                    }
                    System.out.println("Returning due to permissions being denied.");
                    
                } catch (Throwable t) {
                    // Errors arriving after stop() has set the flag only print a shutdown note;
                    // any other error prints its trace and calls skipJavaTest() in the page.
                    if (!cls_ShuttingDown) {
                        System.out.println("Unknown exception occurred.  Cannot load applet.");
                        t.printStackTrace();

                        try {getAppletContext().showDocument(new URL("javascript:skipJavaTest();")); }
                        catch (MalformedURLException mue) {
                            System.out.println("Malformed url exception on skipJavaTest: " + mue.getMessage());
                            mue.printStackTrace();
                        }
                        System.out.println("Returning due to exception occurring.");
                        
                    } else {
                        System.out.println("Applet is shutting down...");
                    }
                }
            }
        });
    }
    
    /**
     * Part of the applet lifecycle and also called from the shutdown listener; it may run before
     * the worker has created an XpressConnect, hence the null check.
     */
    public void stop() {
        cls_ShuttingDown = true;
        if (cls_XpressConnect != null) { cls_XpressConnect.shutdown(); }
    }
}
