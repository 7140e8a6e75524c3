/*
 * Watches the 802.1X supplicant state of one network interface on a background thread until
 * authentication succeeds, a deadline passes, or stop is called. The constructor sets an absolute
 * deadline and starts the thread itself, so polling begins as soon as the object is built. Each
 * pass reads the summary state through MacEapCmd: a long Disconnected run leads to
 * authenticationHung or authenticationDelayed, a long stay in any other unauthenticated state
 * leads to authenticationDelayed, and Authenticated notifies the listener and ends the loop. The
 * running flag is shared by run and stop, and it decides whether the listener is told of a
 * timeout.
 */
package com.telsavan.common.os.mac.leopard.network.eap;

import com.telsavan.common.os.mac.common.network.airport.AuthenticationListener;
import com.telsavan.common.os.mac.leopard.eapol.LeopardEapState;
import com.telsavan.common.os.mac.leopard.eapol.MacEapCmd;
import com.telsavan.common.util.Util;

import org.apache.log4j.Logger;

public class LeopardAuthenticationMonitor implements Runnable {

    private static final Logger log = Logger.getLogger(LeopardAuthenticationMonitor.class);

    /**
     * Cleared by stop or on success, so the check after the loop tells those exits apart from
     * reaching the deadline.
     */
    private boolean running = true;

    private final String interfaceName;
    private final Thread thread;
    private final int backoffRate;
    /**
     * Not final because it grows by backoffRate after every sleep: with 1000 and 500 the waits are
     * 1000, 1500, 2000 ms.
     */
    private int pollingInterval;
    private final long timeout;
    private final AuthenticationListener authenticationListener;
    private final MacEapCmd macEapCmd;
    private final LeopardEap eapConfig;
    private final String userPassword;
    private final boolean restartIfNecessary;
    private final int retryCount;

    /**
     * Counts calls to authenticationDelayed, and its parity chooses between a retry and a full
     * stop and start.
     */
    private int delayedCount = 0;

    public LeopardAuthenticationMonitor(String name, String interfaceName, int pollingInterval, int backoffRate, long timeout,
            AuthenticationListener authenticationListener, LeopardEap eapConfig, String userPassword, MacEapCmd macEapCmd,
            boolean restartIfNecessary, int retryCount) {

        log.info("\n\n\n***** STARTING AUTH MONITOR ***********\n\n\n");
        this.interfaceName = interfaceName;
        this.pollingInterval = pollingInterval;
        this.backoffRate = backoffRate;
        log.info("Authentication timeout is " + timeout);
        // Kept as an absolute time in epoch millis, and any value of zero or less falls back to 35
        // seconds from now.
        this.timeout = timeout > 0 ? System.currentTimeMillis() + timeout : System.currentTimeMillis() + 35000L;
        this.authenticationListener = authenticationListener;
        this.macEapCmd = macEapCmd;
        this.eapConfig = eapConfig;
        this.userPassword = userPassword;
        this.restartIfNecessary = restartIfNecessary;
        this.retryCount = retryCount;

        // Started last, after every field is assigned, because run reads them on the new thread.
        this.thread = Util.runThread(getClass().getSimpleName() + "-" + name, this);
    }

    /**
     * The interrupt cuts short a pending sleep, and because running is already false the listener
     * gets no timeout call.
     */
    public void stop(boolean join) {
        running = false;
        thread.interrupt();
        if (join) {
            try {
                thread.join();
            } catch (Exception e) { /* ignore */
            }
        }
    }

    public boolean isClosed() {
        return !thread.isAlive();
    }

    public void run() {

        // The number of Disconnected checks allowed before the first restart while no other state
        // has been seen yet.
        int backoffCount = 3;
        boolean everNotDisconnected = false;
        int eapStateChecks = 0;

        while (running && System.currentTimeMillis() < timeout) {
            try {

                eapStateChecks++;

                LeopardEapState.SummaryState summaryState = macEapCmd.getEapState(interfaceName).getSummaryState();
                log.debug("State is " + summaryState + " Count: " + eapStateChecks + " EveryNotDisconnected? "
                        + everNotDisconnected);

                if (summaryState.equals(LeopardEapState.SummaryState.DISCONNECTED)) {
                    log.debug("Supplicant remains in 'Disconnected' state.");

                    // Trace while still never out of Disconnected: the third check raises
                    // backoffCount to 4 and calls authenticationHung. After the reset, the fourth
                    // check raises it to 5 and calls authenticationDelayed. Once another state has
                    // been seen, only more than 10 checks trigger a restart.
                    if (eapStateChecks > 10 || (!everNotDisconnected && eapStateChecks >= backoffCount)) {

                        backoffCount++;
                        log.debug("Supplicant is still disconnected.  BackoffCount: " + backoffCount + " EapStateChecks: "
                                + eapStateChecks);
                        if (backoffCount == 5 || backoffCount == 10) {
                            log.debug("Will attempt to restart authentication using method B.");
                            authenticationDelayed();
                        } else {
                            log.debug("Will attempt to restart authentication using method A.");
                            authenticationHung();
                        }

                        eapStateChecks = 0;

                    } else {
                        log.debug("Will wait for supplicant to activate.");
                    }
                } else if (summaryState.equals(LeopardEapState.SummaryState.AUTHENTICATED)) {
                    log.debug("Authentication has completed successfully.");
                    authenticationSuccessful();
                    running = false; // Important!
                } else {
                    log.debug("Eap state checks is " + eapStateChecks);
                    // On the first state other than Disconnected, the count restarts so that
                    // earlier Disconnected checks don't count toward spurring the supplicant.
                    if (!everNotDisconnected) {
                        log.debug("Supplicant has remained at 'Disconnected' state the entire time.");
                        eapStateChecks = 0;
                    }
                    everNotDisconnected = true;

                    if (eapStateChecks > 5) {
                        log.debug("Will attempt to spur the supplicant along.");
                        authenticationDelayed();
                        eapStateChecks = 0;
                    }
                }
            } catch (Exception e) {
                log.error("ERROR", e);
            }

            // After success no sleep happens, so the thread exits at once.
            if (running) {
                try {
                    Thread.sleep(pollingInterval);
                } catch (Exception e) {
                    // A stop interrupts the sleep with running already false, so only an
                    // unexpected interrupt is logged.
                    if (running) {
                        log.debug("Thread failed to sleep.", e);
                    }
                }
                pollingInterval += backoffRate;
            }
        }

        // Still running here means the loop ended only because the deadline passed.
        if (running) {
            log.debug("Will notify authentication listener that authentication timed out.");
            authenticationListener.authenticationTimedout(retryCount);
        }

        log.debug(getClass().getSimpleName() + " thread is exiting.");
    }

    /**
     * Restarts authentication only when restartIfNecessary is set and an EAP configuration is
     * present.
     */
    public void authenticationHung() {
        if (restartIfNecessary) {
            log.debug("Notified that authentication is hung.  Will restart it.");
            if (eapConfig != null) {

                macEapCmd.start8021x(interfaceName, userPassword, eapConfig);

            } else {
                log.debug("Profile is null.  Unable to start 802.1X.");
            }
        } else {
            log.debug("Notified that authentication is hung.  Will nnot restart it due to lack of cached creds.");
        }
    }

    public void authenticationDelayed() {
        delayedCount++;
        if (restartIfNecessary) {
            log.debug("Notified that authentication is delayed.  Will retry it.");

            // The first, third and other odd calls retry. Even calls stop 802.1X, pause 200 ms,
            // then start it again, and do nothing when eapConfig is null.
            if (delayedCount % 2 == 0) {
                if (eapConfig != null) {
                    log.info("Stopping 802.1X.");
                    macEapCmd.stop8021x(interfaceName);
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) { /* ignore */
                    }

                    log.info("Starting 802.1X.");
                    macEapCmd.start8021x(interfaceName, userPassword, eapConfig);
                }
            } else {
                log.info("Retrying 802.1X");
                macEapCmd.retry8021x(interfaceName);
            }
        } else {
            log.debug("Notified that authentication is delayed.  Will not retry it due to lack of cached creds.");
        }
    }

    public void authenticationSuccessful() {
        log.debug("Notified that authentication was successful.");
        authenticationListener.authenticationSuccessful();
    }
}
