package com.telsavan.common.os.mac.common.network.networksetup;

import com.telsavan.common.os.mac.common.MacUtil;
import com.telsavan.common.util.OsConstants;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

/** Contains information regarding the Http Proxy settings
 */
public class HttpProxyBehavior {
	private final static Logger log = Logger.getLogger(HttpProxyBehavior.class);

	/**
	 * The types of Http proxy. 
	 */
	public enum HttpProxyType {
	    
		DISABLED("Disabled", "0"),
		AUTODETECT("Auto-detect", "1"),
		MANUAL("Manual", "2"),
		AUTO_BY_URL("Auto configure via URL", "3"),
		AUTO_OR_BY_URL("Auto-detect, or configure by URL", "4");
        
		public final String Label;
		public final String DbValue;

        HttpProxyType(String label, String dbValue) {
            Label = label;
            DbValue = dbValue;
        }
        
        /**
         * Matches the exact, case-sensitive label. Null or any unknown text falls back to DISABLED
         * rather than failing.
         */
        public static HttpProxyType parse(String s) {
            for (int i = 0; i < values().length; i++) {
                if (values()[i].Label.equals(s)) {
                    return values()[i];
                }
            }
            
            return DISABLED;
        }
        
        /**
         * An unrecognised or null database value also yields DISABLED.
         */
        public static HttpProxyType getByDbValue(String s) {
        	for (int i = 0; i < values().length; i++) {
        		if (values()[i].DbValue.equals(s)) {
        			return values()[i];
        		}
        	}
		
        	return DISABLED;
        }
	}
	
	/** Creates an HttpProxy behavior of "DISABLED" */
	public final static HttpProxyBehavior DISABLED = new HttpProxyBehavior(HttpProxyType.DISABLED, "", "", "");

    /** Creates an Http proxy of "AUTODETECT" */
    public final static HttpProxyBehavior AUTODETECTED = new HttpProxyBehavior(HttpProxyType.AUTODETECT, "", "", "");

	// Line prefixes of the proxy settings output
	private final String PROXY_ENABLED = "HTTPEnable : ";
	private final String PROXY_SERVER = "HTTPProxy : ";
	private final String PROXY_PORT = "HTTPPort : ";
	private final String PROXY_AUTOCONF = "ProxyAutoConfigEnable : ";
	private final String PROXY_URLSTRING = "ProxyAutoConfigURLString : ";
	private final String PROXY_AUTODISCOVER = "ProxyAutoDiscoveryEnable : ";

	private HttpProxyType httpProxyType;
	private String httpProxyServer;
	private String httpProxyPort;
	
	// These are used for parsing
	private String proxyEnabled;
	private String proxyAutoConf;
	private String proxyUrlString;
	private String proxyAutoDiscover;
	
	/**
	 * Creates an Http Proxy settings of type "DISABLED".
	 */
	public HttpProxyBehavior() {
		this(HttpProxyType.DISABLED, "", "", "");
	}
	
	/**
	 * Creates an Http Proxy settings with the specified type.
	 * @param httpProxyType The type of proxy to create.  
	 */
	public HttpProxyBehavior(HttpProxyType httpProxyType ) {
		this(httpProxyType, "", "", "");
	} 
	
	/**
	 * The last argument becomes the autoconf URL. The parse-only flags stay null, so until parse
	 * has read an HTTPEnable line, getHttpProxyServer and getHttpProxyPort return "" unless the
	 * type is MANUAL.
	 */
	public HttpProxyBehavior(HttpProxyType httpProxyType, String httpProxyServer, String httpProxyPort, String httpProxyAutoconfUrl) {
		this.httpProxyType = httpProxyType;
		this.httpProxyServer = httpProxyServer;
		this.httpProxyPort = httpProxyPort;
		this.proxyUrlString = httpProxyAutoconfUrl;
	}
		
	//--------------------------------------------------------------------------------------------
	// Proxy Types
	//--------------------------------------------------------------------------------------------
	/**
	 * Whether or not this is a {@link HttpProxyType#DISABLED} type
	 * @return true if this proxy setting is of type {@link HttpProxyType#DISABLED}.  This is the default Http
	 * Proxy setting type.
	 */
	public boolean isDisabled() {
		return HttpProxyType.DISABLED.equals(this.httpProxyType);
	}
	
    /**
     * Whether or not this is a {@link HttpProxyType#MANUAL} type
     * 
     * @return true if this proxy setting is of type {@link HttpProxyType#MANUAL}.
     */
    public boolean isManual() {
        return HttpProxyType.MANUAL.equals(this.httpProxyType);
    }

    /**
     * Whether or not this is a {@link HttpProxyType#AUTODETECT} type
     * @return true if this proxy setting is of type {@link HttpProxyType#AUTODETECT}.
     */
    public boolean isAutodetect() {
        return HttpProxyType.AUTODETECT.equals(this.httpProxyType);
    }
    
    /**
     * Whether or not this is a {@link HttpProxyType#AUTO_BY_URL} type
     * @return true if this proxy setting is of type {@link HttpProxyType#AUTO_BY_URL}.
     */
    public boolean isAutoByUrl() {
        return HttpProxyType.AUTO_BY_URL.equals(this.httpProxyType);
    }
    
    /**
     * Whether or not this is a {@link HttpProxyType#AUTO_OR_BY_URL} type
     * @return true if this proxy setting is of type {@link HttpProxyType#AUTO_OR_BY_URL}.
     */
    public boolean isAutoOrByUrl() {
    	return HttpProxyType.AUTO_OR_BY_URL.equals(this.httpProxyType);
    }
    
    /** The current type of Http proxy that is enabled on the current setting.
	 * @return the current Http Proxy type.
	 */
	public HttpProxyType getHttpProxyType() {
		return httpProxyType;
	}
	
	//--------------------------------------------------------------------------------------------
	// Proxy Server Settings
	//--------------------------------------------------------------------------------------------
	/** Set the Http proxy server hostname
	 * @param server The hostname of the Http proxy.
	 */
	public void setHttpProxyServer(String server) {
		this.httpProxyServer = server;
	}
	
	
	/** Hostname that is used by the current Http proxy setting.  If the parsed "HTTPEnable" value
	 * is not "1", an empty string will be returned.
	 * @return the hostname associated with the current setting for the Http proxy.
	 */
	public String getHttpProxyServer() {
	    return isManualProxyEnabled() ? httpProxyServer : "";
	}
	
	//--------------------------------------------------------------------------------------------
	// Proxy Port Settings
	//--------------------------------------------------------------------------------------------
	/** Set the proxy server port
	 * @param port The port to set for the Http proxy.
	 */
	public void setHttpProxyPort(String port) {
		this.httpProxyPort = port;
	}
	
	/** Proxy port that is used by the proxy server.
	 * @return the port number that the proxy uses on the proxy host server.
	 */
	public String getHttpProxyPort() {
	    return isManualProxyEnabled() ? httpProxyPort : "";
	}
	
	//--------------------------------------------------------------------------------------------
	// Auto-Configuration URL Settings
	//--------------------------------------------------------------------------------------------
	/** Set the autoconf URL for the proxy
	 * @param url The autoconf URL to set the current Http proxy to.
	 */
	public void setHttpProxyAutoconfUrl(String url) {
		this.proxyUrlString = url;
	}
	
	/**
	 * The autoconf URL for the proxy server.
	 * @return the autoconf URL that is currently associated with the Http proxy.
	 */
	public String getHttpProxyAutoconfUrl() {
		return proxyUrlString;
	}
	
	public String getServerOnly() {
	    URL url = null;
	    try {
            url = new URL(this.httpProxyServer);
        } catch (MalformedURLException e) {
            log.info("Proxy URL '" + this.httpProxyServer + "' is malformed in HttpProxyBehavior.");
            try {
                url = new URL("http://" + this.httpProxyServer);
            } catch (MalformedURLException urlex) {
                log.debug("Modified proxy URL 'http://" + this.httpProxyServer + "' is malformed in HttpProxyBehavior.");
                // Returns "" when neither form parses.
                return "";
            }
        }
        return url.getHost();
	}
	
	//--------------------------------------------------------------------------------------------
	// Overrides
	//--------------------------------------------------------------------------------------------
	@Override
	public boolean equals(Object obj) {
	    
        if (obj != null && obj instanceof HttpProxyBehavior) {

            // Manual proxies compare the host only through getServerOnly, plus port and autoconf
            // URL. The other side's server must not already start with "http".
            if (this.getHttpProxyType().equals(HttpProxyType.MANUAL)) {
                log.info("COMPARE: This  object : " + this.toString());
                log.info("         Other object : " + obj);
                return ((HttpProxyBehavior)obj).getHttpProxyType().equals(this.getHttpProxyType())
                    && !((HttpProxyBehavior)obj).getHttpProxyServer().startsWith("http")
                    && ((HttpProxyBehavior)obj).getServerOnly().equals(this.getServerOnly())
                    && ((HttpProxyBehavior)obj).getHttpProxyPort().equals(this.getHttpProxyPort())
                    && ((HttpProxyBehavior)obj).getHttpProxyAutoconfUrl().equals(this.getHttpProxyAutoconfUrl());

            }
            
            log.info("(A) COMPARE:  This object : " + this.toString());
            log.info("             Other object : " + obj);

            if (this.getHttpProxyType().equals(HttpProxyType.AUTO_OR_BY_URL)) {
                log.debug("Will compare AUTO_OR_BY_URL.");
                // A stored AUTO_OR_BY_URL matches another object of type AUTO_BY_URL on Leopard or
                // earlier, and of type AUTODETECT on later releases. It never matches another
                // AUTO_OR_BY_URL.
                if (OsConstants.isMacLeopardOrBefore()) {
                    return ((HttpProxyBehavior)obj).getHttpProxyType().equals(HttpProxyType.AUTO_BY_URL)
                            && proxySettingsMatch(obj);
                } else {
                	// This compares as if this object's autoconf URL were empty, so a match also
                	// needs the other side's URL to be empty.
                    return ((HttpProxyBehavior)obj).getHttpProxyType().equals(HttpProxyType.AUTODETECT)
                            && ((HttpProxyBehavior)obj).getHttpProxyServer().equals(this.getHttpProxyServer())
                            && ((HttpProxyBehavior)obj).getHttpProxyPort().equals(this.getHttpProxyPort())
                            && ((HttpProxyBehavior)obj).getHttpProxyAutoconfUrl().equals("");
                }
            } else {
                return ((HttpProxyBehavior)obj).getHttpProxyType().equals(this.getHttpProxyType())
                    && proxySettingsMatch(obj);
            }

        } else {
            return false;
        }
	}
	
	private boolean proxySettingsMatch(Object _httpProxyBehavior) {
	    HttpProxyBehavior httpProxyBehavior = (HttpProxyBehavior)_httpProxyBehavior;
	    // Server and port are compared through their getters, so they take part only as those
	    // getters return them.
	    return httpProxyBehavior.getHttpProxyServer().equals(this.getHttpProxyServer()) 
	        && httpProxyBehavior.getHttpProxyPort().equals(this.getHttpProxyPort())
	        && httpProxyBehavior.getHttpProxyAutoconfUrl().equals(this.getHttpProxyAutoconfUrl());
	}
	
	//--------------------------------------------------------------------------------------------
	// Parsing
	//--------------------------------------------------------------------------------------------
	
	/**
	 * Parse an Http Proxy settings output to retrieve the type of Http proxy that is set on the
	 * current network service.  This displays the settings regardless of whether that the currently
	 * selected proxy setting type.
	 * @param output the output of the command <i>networksetup -getproxy [network_service]</i>.
	 */
	public void parse(String output) {
		// Splitting on "\n" alone leaves a trailing "\r" on each line, and parseLine trims it off
		// before matching prefixes.
		String[] arr = output.split("\n");
        log.info("Lines : " + arr.length);
		parse(arr);
	}
	
	// Parse based on collected proxy data
	private boolean isManualProxyEnabled() {
	    return proxyEnabled != null ? proxyEnabled.contentEquals("1") : isManual();
	}
	
    /**
     * Parse an Http Proxy settings output to retrieve the type of Http proxy that is set on the
     * current network service.  This displays the settings regardless of whether that the currently
     * selected proxy setting type.
     * @param arr the lines of the output of the command <i>networksetup -getproxy [network_service]</i>.
     */
    public void parse(String[] arr) {
		// All lines are read before the type is decided, because the type depends on the three
		// flags together. The branches below are tested in order. All three "0" gives DISABLED
		// even when a server is present. Otherwise HTTPEnable "1" wins over any auto flag. One
		// auto flag alone gives AUTO_BY_URL or AUTODETECT, and both give AUTO_OR_BY_URL. When no
		// branch applies, for example when a flag line is missing, the previous type is kept.
		for (int i = 0; i < arr.length; i++) {
			parseLine(arr[i]);
		}

		//Resets if all three are disabled, even if proxy server settings are present
		if (proxyEnabled != null && proxyEnabled.contentEquals("0")
				&& proxyAutoConf != null && proxyAutoConf.contentEquals("0")
				&& proxyAutoDiscover != null && proxyAutoDiscover.contentEquals("0")) {
			httpProxyType = HttpProxyType.DISABLED;
		} else if (proxyEnabled != null && proxyEnabled.contentEquals("1")) {
			httpProxyType = HttpProxyType.MANUAL;
		} else if (proxyAutoConf != null && proxyAutoConf.contentEquals("1")
				&& (proxyAutoDiscover == null || proxyAutoDiscover.contentEquals("0"))) {
			httpProxyType = HttpProxyType.AUTO_BY_URL;
		} else if (proxyAutoDiscover != null && proxyAutoDiscover.contentEquals("1")
				&& (proxyAutoConf == null || proxyAutoConf.contentEquals("0"))) {
			httpProxyType = HttpProxyType.AUTODETECT;
		} else if (proxyAutoDiscover != null && proxyAutoDiscover.contentEquals("1")
				&& proxyAutoConf != null && proxyAutoConf.contentEquals("1")) {
			httpProxyType = HttpProxyType.AUTO_OR_BY_URL;
		}
	}
	
	/** Returns "" for null, "(null)" and "none", otherwise the value itself.
	 */
	private String checkNull(String proxyLine) {
		if (proxyLine != null && !proxyLine.equals("(null)") && !proxyLine.equals("none")) {
			return proxyLine;
		}
		
		return "";
	}

	/**
	 * Prefixes include the " : " separator, so "HTTPProxy : " and "HTTPPort : " never match each
	 * other. Every value goes through checkNull, so a parsed field holds "" rather than null,
	 * "(null)" or "none". A repeated key keeps its last value.
	 */
	private void parseLine(String line) {
		line = line.trim();
		if (line.startsWith(PROXY_ENABLED)) {
			proxyEnabled = checkNull(MacUtil.parseSetting(line, PROXY_ENABLED, null));
		} else if (line.startsWith(PROXY_SERVER)) {
			httpProxyServer = checkNull(MacUtil.parseSetting(line, PROXY_SERVER, null));
		} else if (line.startsWith(PROXY_PORT)) {
			httpProxyPort = checkNull(MacUtil.parseSetting(line, PROXY_PORT, null));
		} else if (line.startsWith(PROXY_AUTOCONF)) {
			proxyAutoConf = checkNull(MacUtil.parseSetting(line, PROXY_AUTOCONF, null));
		} else if (line.startsWith(PROXY_URLSTRING)) {
			proxyUrlString = checkNull(MacUtil.parseSetting(line, PROXY_URLSTRING, null));
		} else if (line.startsWith(PROXY_AUTODISCOVER)) {
			proxyAutoDiscover = checkNull(MacUtil.parseSetting(line, PROXY_AUTODISCOVER, null));
		}
	}
	
	@Override
	public String toString() {
	    StringBuilder builder = new StringBuilder();
	    builder.append("[HttpProxyBehavior type='").append(getHttpProxyType()).append("' ");
	    builder.append("httpProxyServer='").append(getHttpProxyServer()).append("' ");
	    builder.append("serverOnly='").append(getServerOnly()).append("' ");
	    builder.append("proxyPort='").append(getHttpProxyPort()).append("' ");
	    builder.append("autoconfUrl='").append(getHttpProxyAutoconfUrl()).append("']");
	    return builder.toString();
	}
}
