/*
 * Desktop entry point for the XpressConnect client, with a -reconnect mode that forwards to the
 * reconnector tool. Otherwise mainInternal picks an implementation for the OS release, gathers
 * credentials and runs a Controller, after which main exits the JVM. Credentials start from the
 * command-line Arguments. They are replaced by the enrollment GUID and authorization token from
 * session.properties when both are present and non-empty, which also marks the system as an
 * enrollment system in WizardUtil.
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
import com.telsavan.common.util.Arguments;
import com.telsavan.common.util.FileUtil;
import com.telsavan.common.util.GuiShutdownListener;
import com.telsavan.common.util.OsConstants;
import com.telsavan.common.util.OsInfo;
import com.telsavan.common.util.Util;
import com.telsavan.common.util.WizardUtil;
import com.telsavan.gui.factor.LogFrame;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.ByteArrayInputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Launch {
    private static final Logger log = Logger.getLogger(Launch.class.getName());
    
    /**
     * Keys looked up in session.properties; both must be present with non-empty values for the
     * session to replace the command-line credentials.
     */
    public static final String ARG_ENROLLMENT_GUID = "enrollmentGuid";
    public static final String ARG_AUTHORIZATION_TOKEN = "authorizationToken";
    
    public static final void main(String[] args) {
        // Only the first argument is checked; the rest are passed on unchanged, so "-reconnect
        // auth en0 Office" gives the reconnector auth, en0 and Office, and a lone "-reconnect"
        // gives it an empty array, which makes it read its preferences file.
        if (args != null && args.length > 0 && "-reconnect".equals(args[0])) {
            // Hand the remaining arguments over to the reconnector
            String[] reconnectArgs = new String[args.length - 1];
            System.arraycopy(args, 1, reconnectArgs, 0, reconnectArgs.length);
            
            com.telsavan.app.reconnector.Launch.main(reconnectArgs);
            
        } else {
            // On the normal path the controller's shutdown ends the process with status 0.
            GuiShutdownListener shutdownListener = new GuiShutdownListener() {
                public void shutdown() { System.exit(0); }
            };
            
            // A load failure is shown in a LogFrame with the stack trace, and the JVM stays up
            // until that frame is hidden. The exit status is 0 either way.
            try { mainInternal(args, shutdownListener); System.exit(0); }
            catch (Exception e) {
                LogFrame frame = new LogFrame();
                frame.addComponentListener(new ComponentAdapter() {
                    public void componentHidden(ComponentEvent event) { System.exit(0); }
                });
                frame.setMessage("An error occurred during loading:\n\n" + Util.getStackTrace(e));
                frame.setVisible(true);
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Any exception outside the session lookup propagates to main, which shows it in the error
     * frame.
     */
    public static final void mainInternal(String[] args, GuiShutdownListener shutdownListener) throws Exception {
        log.log(Level.FINEST, "Launching...");
        log.log(Level.FINEST, "System Properties: " + System.getProperties());
        
        LaunchUtil.setLookAndFeel();
        
        XpressConnect xpc = null;
        // Releases are tested from oldest to newest and the first match wins; the real
        // command-line arguments reach the chosen implementation.
        if (OsConstants.isMacTiger()) {
            log.info("System is Mac Tiger.");
            xpc = new TigerXpressConnect(args, shutdownListener);
            
        } else if (OsConstants.isMacLeopard()) {
            log.info("System is Mac Leopard.");
            xpc = new LeopardXpressConnect(args, shutdownListener);
            
        } else if (OsConstants.isMacSnowLeopard()) {
            log.info("System is Mac Snow Leopard.");
            xpc = new SnowLeopardXpressConnect(args, shutdownListener);
            
        } else if (OsConstants.isMacLion()) {
            log.info("System is Mac Lion.");
            xpc = new LionXpressConnect(args, shutdownListener);
            
        } else if (OsConstants.isMacMountainLion()) {
            log.info("System is Mac Mountain Lion.");
            xpc = new MountainLionXpressConnect(args, shutdownListener);
            
        } else if (OsConstants.isMacMavericks()) {
            log.info("System is Mac Mavericks.");
            xpc = new MavericksXpressConnect(args, shutdownListener);
            
        } else if (OsConstants.isMacYosemite()) {
            log.info("System is Mac Yosemite.");
            xpc = new YosemiteXpressConnect(args, shutdownListener);
            
        } else if (OsConstants.isMacElCapitan()) {
            log.info("System is Mac El Capitan.");
            xpc = new ElCapitanXpressConnect(args, shutdownListener);
            
        } else {
            System.err.println("Unknown operating system: " + OsInfo.getInfo());
            xpc = new UnsupportedXpressConnect(args, shutdownListener);
        }
        
        // Start empty rather than null, so setParams always gets non-null strings; a null or empty
        // argument leaves its default.
        String username = "";
        String password = "";
        
        Arguments arguments = new Arguments(args);
        if (arguments.getUsername() != null && arguments.getUsername().length() > 0) { username = arguments.getUsername(); }
        if (arguments.getPassword() != null && arguments.getPassword().length() > 0) { password = arguments.getPassword(); }
        
        log.info("Will check for session information...");
        // Any failure in reading or parsing, including a missing file, is caught as Throwable and
        // logged as not found, and the command-line credentials stay in place.
        try {
            String sessionInfo = FileUtil.read("session.properties");
            
            log.info("Session information read.");
            if (sessionInfo != null) {
                Properties properties = new Properties();
                // The text is parsed as standard properties lines such as key=value.
                properties.load(new ByteArrayInputStream(sessionInfo.getBytes()));

                if (properties.containsKey(ARG_ENROLLMENT_GUID) && properties.containsKey(ARG_AUTHORIZATION_TOKEN)) {
                    log.info("Session information found...");

                    // Properties.load stores each value as a String, so these casts succeed.
                    String enrollmentGuid = (String) properties.get(ARG_ENROLLMENT_GUID);
                    String authorizationToken = (String) properties.get(ARG_AUTHORIZATION_TOKEN);

                    // A key that is present but has an empty value still leaves the command-line
                    // credentials in place.
                    if (enrollmentGuid != null && enrollmentGuid.length() > 0 && authorizationToken != null && authorizationToken.length() > 0) {
                        log.info("Session information loaded.");
                      
                        // Session credentials take precedence over command line credentials
                        username = enrollmentGuid;
                        password = authorizationToken;
                        WizardUtil.setIsEnrollmentSystem(true, enrollmentGuid, authorizationToken);
                        log.info("Enrollment GUID: " + WizardUtil.getEnrollmentGuid());
                        // Only the GUID is logged; the token is not written here.
                        log.info("Authorization Token: <hidden>");
                    }
                }
            }
        } catch (Throwable t) { log.info("Did not locate session.properties."); }
        
        xpc.setParams(username, password);
        
        // When waitFor returns, control goes back to main, which exits the JVM with status 0.
        Controller controller = new Controller(xpc, shutdownListener);
        controller.waitFor();
    }
}
