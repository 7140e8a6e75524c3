package com.telsavan.common.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.log4j.Logger;

/**
 * <p><b><u>Description</u><br/></b>
 * Verifies hostnames against an optional expected hostname (which may
 * contain '*' wildcards); defers to the platform's default verifier
 * when none is expected.
 *
 * @see javax.net.ssl.HttpsURLConnection#setHostnameVerifier(javax.net.ssl.HostnameVerifier)
 */
public class CpnHostnameVerifier implements HostnameVerifier
{
    private static Logger log = Logger.getLogger(CpnHostnameVerifier.class);

    /**
     * Captured once at class load, so a default verifier installed later through
     * HttpsURLConnection.setDefaultHostnameVerifier is not used by this class.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    private final String expectedHostname;

    /**
     * <p><b><u>Description</u><br/></b>
     * Uses the platform's default hostname verification.
     */
    public CpnHostnameVerifier()
    {
        this.expectedHostname = null;
    }

    /**
     * <p><b><u>Description</u><br/></b>
     * Matches a particular hostname.
     *
     * @param expectedHostname - the hostname to expect, may contain '*' wildcards.
     */
    public CpnHostnameVerifier(String expectedHostname)
    {
        this.expectedHostname = expectedHostname;
    }

    /**
     * <p><b><u>Description</u><br/></b>
     * Validate the hostname by the expectedHostname if it exists,
     * otherwise defer to the platform's default verifier.
     *
     * @param hostname - server hostname against which to validate
     * @param sslSession - server SSLSession
     */
    public boolean verify(String hostname, SSLSession sslSession)
    {
        log.info("Verifying hostname '" + hostname + "'.");
        // An empty expected hostname is treated like null and falls back to platform verification.
        if (expectedHostname == null || expectedHostname.length() == 0) {
            return PLATFORM_VERIFIER.verify(hostname, sslSession);
        }
        if (hostname == null) {
            return false;
        }
        // Dots are escaped and each '*' becomes ".*", so "*.example.com" also matches
        // "a.b.example.com". The whole hostname must match, and case matters.
        if (expectedHostname.contains("*")) {
        	return hostname.matches(expectedHostname.replace(".", "\\.").replace("*", ".*"));
        }
        // Exact, case-sensitive match. The SSLSession is never consulted on this path or the
        // wildcard path.
        return hostname.equals(expectedHostname);
    }
}
