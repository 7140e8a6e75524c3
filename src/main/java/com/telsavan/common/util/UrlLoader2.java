/*
 * Performs HTTP and HTTPS requests with optional credentials, cookie, extra headers, POST body and
 * timeout, and returns either an HttpResult with status, headers and text, or the raw response
 * bytes. The fetchURL overloads each fill in defaults and delegate to the nine-argument one, which
 * builds the connection, sends any body, reads the response line by line and records the outcome,
 * turning failures into status values rather than exceptions. Class loading installs an SSL socket
 * factory as the JVM-wide HTTPS default and keeps it for these connections. Each connection gets
 * its own MyAuthenticator, and flushWwwCache clears the JDK's shared HTTP authentication cache.
 */
package com.telsavan.common.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Logger;

public class UrlLoader2
{
	private static final Logger log = Logger.getLogger(UrlLoader2.class);
    
    public static HttpResult fetchUrlViaPost(String url, String user, String pswd, int timeout, String cookie)
    {
        // Everything after the first '?' becomes the POST body and is removed from the URL; with
        // no '?', or one at index 0, the URL stays whole and the body is empty. For example
        // "…/submit?a=1&b=2" posts "a=1&b=2" to "…/submit".
        String query = "";
        if (url.indexOf("?") > 0) {
            String u = url;
            url = u.substring(0, u.indexOf("?"));
            query = u.substring(u.indexOf("?") + 1);
        }

        log.info("Will query URL: " + url);

        byte[] postParams = new byte[0];
        try {
            postParams = query.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.warn("UTF-8 not supported.", e);
            // Falls back to the platform charset; every JVM is required to support UTF-8, so this
            // branch is not expected to run.
            postParams = query.getBytes();
        }

        return fetchURL(url, user, pswd, true, postParams, timeout, cookie);
    }

    public static HttpResult fetchURL(String url, String user, String pswd)
    {
        // A GET with no body, cookie or extra headers; the timeout of 0 becomes 10000 ms for HTTP
        // connections, and redirects are not followed.
        return fetchURL(url, user, pswd, false, null, 0, null);
    }

    public static HttpResult fetchURL(String url, String user, String pswd, boolean isPost, byte[] postParams, int timeout, String cookie)
    {
        return fetchURL(url, user, pswd, isPost, postParams, timeout, cookie, false);
    }

    public static HttpResult fetchURL(String url, String user, String pswd, boolean isPost, byte[] postParams, int timeout, String cookie, boolean followRedirects)
    {
        return fetchURL(url, user, pswd, isPost, postParams, timeout, cookie, followRedirects, null);
    }

    public static HttpResult fetchURL(String url, String user, String pswd, boolean isPost, byte[] postParams, int timeout, String cookie, boolean followRedirects, String[][] headers)
    {
    	URLConnection conn = null;
        InputStream response = null;
        StringBuffer rslt = new StringBuffer();
        // These defaults are what callers get back for a malformed URL, and they stay partly in
        // place when a failure handler cannot read the connection's status.
        HttpResult status = new HttpResult();
        status.setStatusCode(404L);
        status.setStatusText("Not Found");
        status.setContentType("text/html");
        status.setContent("");

        try {
            conn = (new URL(url)).openConnection();
            conn.setUseCaches(false);

            // The credentials are given to this connection alone, not to every connection in the
            // JVM.
            if (conn instanceof HttpURLConnection) ((HttpURLConnection)conn).setAuthenticator(new MyAuthenticator(user, pswd));
            if (conn instanceof HttpURLConnection) ((HttpURLConnection)conn).setInstanceFollowRedirects(followRedirects);
            // This block covers non-HTTP connections; for HTTP the block below replaces a
            // non-positive timeout with 10000 ms, so HTTP requests always have both timeouts set.
            if (timeout > 0) {
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
            }

            if (conn instanceof HttpURLConnection) {
                if (timeout <= 0) timeout = 10000;
                ((HttpURLConnection) conn).setConnectTimeout(timeout);
                ((HttpURLConnection) conn).setReadTimeout(timeout);
                if (cookie != null && cookie.length() > 0) {
                    ((HttpURLConnection)conn).setRequestProperty("Cookie", cookie);
                }
            }

            if (headers != null && headers.length > 0) {
                for (int i = 0; i < headers.length; i++) {
                    // Rows that are null, have fewer than two entries, or have a null name or
                    // value are skipped; addRequestProperty keeps earlier values for the same name
                    // rather than replacing them.
                    if (headers[i] != null && headers[i].length > 1 && headers[i][0] != null && headers[i][1] != null) {
                        conn.addRequestProperty(headers[i][0], headers[i][1]);
                    }
                }
            }

            // HttpsURLConnection is a subclass of HttpURLConnection, so the timeout is already set
            // by this point; this block adds the class-wide socket factory and the platform host
            // name verifier.
            if (conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(FACTORY);
                ((HttpsURLConnection) conn).setHostnameVerifier(HOSTNAME_VERIFIER);

                if (timeout <= 0) timeout = 10000;
                ((HttpsURLConnection) conn).setConnectTimeout(timeout);
                ((HttpsURLConnection) conn).setReadTimeout(timeout);
            }

            // POST needs an HTTP connection because of the cast. The body is written before
            // connect, and getOutputStream opens the connection itself, so the later connect call
            // has no further effect.
            if (isPost) {
                ((HttpURLConnection) conn).setRequestMethod("POST");
                conn.setDoOutput(true);

                if (postParams != null) {
                    // Write out the bytes of the content string to the stream.
                    conn.addRequestProperty("Content-Length", Integer.toString(postParams.length));
                    OutputStream out = conn.getOutputStream();
                    out.write(postParams);
                    out.close();
                }
            }

            conn.connect();

            // Read response from the input stream.
            response = conn.getInputStream();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(response));
            // Lines are decoded with the platform default charset and rejoined with '\n', so
            // original line endings are lost and non-empty content ends with a newline.
            for (String line = reader.readLine(); line != null; line = reader
                    .readLine()) {
                rslt.append(line);
                rslt.append('\n');
            }

            status.setContent(rslt.toString());

            // Status, type and headers are read only after the body, and headers are recorded only
            // on this successful path.
            if (conn instanceof HttpURLConnection) {
                status.setStatusCode(((HttpURLConnection) conn).getResponseCode());
                status.setStatusText(((HttpURLConnection) conn).getResponseMessage());
                status.setContentType(((HttpURLConnection) conn).getContentType());
                status.setHeaders(((HttpURLConnection) conn).getHeaderFields());
                ((HttpURLConnection) conn).disconnect();
            }
        } catch (FileNotFoundException e) {
        	// HttpURLConnection raises this for 404 and 410 responses; the real code, text and
        	// type replace the defaults when they can be read, and content stays empty. A non-HTTP
        	// connection fails the cast, which is caught, so the status stays 404.
        	if (conn != null) {
                try {
                	status.setStatusCode(((HttpURLConnection) conn).getResponseCode());
                	status.setStatusText(((HttpURLConnection) conn).getResponseMessage());
                	status.setContentType(((HttpURLConnection) conn).getContentType());
                } catch (Exception ex) {
                	// don't care.
                }
            }
            
            log.info("A fileNotFound error occurred while loading url '"+url+"'.  This is normally a 404.", e);
        } catch (MalformedURLException e) {
            log.error("The URL specified is malformed.  URL = "+url+"", e);
        } catch(IOException e) {
            // -2 marks an I/O failure with no readable HTTP status, such as a timeout or a refused
            // connection; it is replaced by the server's code whenever one can be read, for
            // example for a 500 response.
            status.setStatusCode(-2l);

            if (conn != null) {
                try {
                	status.setStatusCode(((HttpURLConnection)conn).getResponseCode());
                	status.setStatusText(((HttpURLConnection)conn).getResponseMessage());
                    status.setContentType(((HttpURLConnection) conn).getContentType());
                } catch (Exception ex) {
                	// don't care.
                }
            }
            
            log.error("An error occurred while loading url '"+url+"'.", e);
        } finally {
            if (response != null) {
                try {
                    response.close();
                } catch (IOException e) {
                    // don't care.
                }
            }
            // Runs on every path, including after the success path has already disconnected.
            if (conn instanceof HttpURLConnection) ((HttpURLConnection) conn).disconnect();
        }

        return status;
    }

    /**
     * Supplies one fixed user and password for any challenge on the connection it is attached to;
     * null inputs become empty strings.
     */
    static class MyAuthenticator extends Authenticator
    {
        private String userName;
        private String password;

        public MyAuthenticator(String user, String password) {
            this.userName = (user != null) ? user : "";
            this.password = (password != null) ? password : "";
        }

        @Override
        public PasswordAuthentication getPasswordAuthentication()
        {
        	String requestingScheme = getRequestingScheme();

            return getPasswordAuthentication(requestingScheme);
        }

        PasswordAuthentication getPasswordAuthentication(String requestingScheme)
        {
            String user = this.userName;

            // for NTLM, turn "name@domain" into "domain\name"
            if (requestingScheme != null && requestingScheme.toLowerCase().equals("ntlm") && user != null) {
                if (user.contains("@") && !user.contains("\\")) {
                    String domain = user.substring(user.indexOf("@") + 1);
                    if (domain != null && domain.length() > 0) {
                        String name = user.substring(0, user.indexOf("@"));
                        user = domain + "\\" + name;
                    }
                }
            }

            return new PasswordAuthentication(user, this.password.toCharArray());
        }
    }

    private static final SSLSocketFactory FACTORY;

    static {
        // Create a socket factory that uses the platform's default trust managers
        SSLSocketFactory thisFactory = null;
        // Initializing with null key and trust managers makes the context use the platform
        // defaults. Besides setting FACTORY, this replaces the default factory for every
        // HttpsURLConnection in the JVM, not only those made here. The block can use log because
        // static initializers run in textual order; on failure FACTORY stays null.
        try {
            log.debug("Setting default SSL socket factory...");
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new SecureRandom());
            thisFactory = sc.getSocketFactory();
            HttpsURLConnection.setDefaultSSLSocketFactory(thisFactory);
            log.debug("Default SSL socket factory set.");
        } catch (GeneralSecurityException e) {
            log.error("Error occurred while instantiating SSL socket factory.", e);
        }

        FACTORY = thisFactory;
    }

    // Use the platform's default host name verifier

    private static final HostnameVerifier HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Same connection setup as fetchURL, but failures propagate as exceptions instead of a status,
     * and the response is read as raw bytes in 16384-byte chunks into memory; no status or headers
     * are returned. Once reading starts, the response stream and HTTP connection are closed
     * whether it succeeds or not.
     */
    public static byte[] fetchURLAsBinary(String url, String user, String pswd, boolean isPost, byte[] postParams, int timeout, String cookie, boolean followRedirects) throws IOException
    {
        StringBuffer rslt = new StringBuffer();

        URLConnection conn = (new URL(url)).openConnection();
        conn.setUseCaches(false);

        if (conn instanceof HttpURLConnection) ((HttpURLConnection)conn).setAuthenticator(new MyAuthenticator(user, pswd));
        if (conn instanceof HttpURLConnection) ((HttpURLConnection) conn).setInstanceFollowRedirects(followRedirects);
        if (timeout > 0) {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
        }

        if (conn instanceof HttpURLConnection) {
            if (timeout <= 0) timeout = 10000;
            ((HttpURLConnection) conn).setConnectTimeout(timeout);
            ((HttpURLConnection) conn).setReadTimeout(timeout);
            if (cookie != null && cookie.length() > 0) {
                ((HttpURLConnection)conn).setRequestProperty("Cookie", cookie);
            }
        }

        if (conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(FACTORY);
            ((HttpsURLConnection) conn).setHostnameVerifier(HOSTNAME_VERIFIER);

            if (timeout <= 0) timeout = 10000;
            ((HttpsURLConnection) conn).setConnectTimeout(timeout);
            ((HttpsURLConnection) conn).setReadTimeout(timeout);
        }

        if (isPost) {
            ((HttpURLConnection) conn).setRequestMethod("POST");
            conn.setDoOutput(true);

            if (postParams != null) {
                // Write out the bytes of the content string to the stream.
                conn.addRequestProperty("Content-Length", Integer.toString(postParams.length));
                OutputStream out = conn.getOutputStream();
                out.write(postParams);
                out.close();
            }
        }

        conn.connect();

        // Read response from the input stream.
        InputStream response = null;
        try {
            response = conn.getInputStream();

            ByteArrayOutputStream os = new ByteArrayOutputStream();

            byte[] buffer = new byte[16384];
            int nRead;
            while ((nRead = response.read(buffer, 0, buffer.length)) != -1) {
                os.write(buffer, 0, nRead);
            }

            os.flush();
            return os.toByteArray();
        } finally {
            if (response != null) response.close();
            if (conn instanceof HttpURLConnection) ((HttpURLConnection) conn).disconnect();
        }
    }

    /**
     * Swaps the JDK's process-wide HTTP authentication cache for an empty AuthCacheImpl by
     * reflection on internal classes, so credentials cached from earlier connections are
     * forgotten. Any failure, such as those classes being absent or inaccessible on the running
     * JVM, only prints a stack trace.
     */
    public static void flushWwwCache()
    {
        try {
            Class authCache, authCacheValue, authCacheImpl;

            // replace the JDK's cached HTTP authentication with a fresh cache
            authCacheValue = Class.forName("sun.net.www.protocol.http.AuthCacheValue");
            authCache = Class.forName("sun.net.www.protocol.http.AuthCache");
            authCacheImpl = Class.forName("sun.net.www.protocol.http.AuthCacheImpl");
            authCacheValue.getMethod("setAuthCache", new Class[] {authCache}).invoke(null, new Object[] {authCacheImpl.newInstance()});
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
