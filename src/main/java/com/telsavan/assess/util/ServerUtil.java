package com.telsavan.assess.util;

import com.telsavan.common.util.UrlLoader;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This class provides server-related utility methods.
 * 
 */
public class ServerUtil {

	/**
	 * Log object.
	 */
	private static final Logger log = Logger.getLogger(ServerUtil.class);
	
	/**
	 * Eight digits, a dash, six digits: 15 characters, matching "yyyyMMdd-kkmmss".
	 */
	public static final String TIMESTAMP_PARTIAL_REGEX = "[0-9]{8}-[0-9]{6}";
	public static final String TIMESTAMP_FULL_REGEX    = "(?s).*TIMESTAMP:" + TIMESTAMP_PARTIAL_REGEX + ".*";
	public static final SimpleDateFormat TIMESTAMP_WITHOUT_TIME = new SimpleDateFormat("yyyyMMdd");
	/**
	 * "kk" is the 1–24 hour field. Both formats parse in the JVM's default time zone.
	 */
	public static final SimpleDateFormat TIMESTAMP_WITH_TIME = new SimpleDateFormat("yyyyMMdd-kkmmss");
	
	/**
	 * This cache is shared across the process. A failed fetch stores "", and later cached calls
	 * return that "" without fetching again.
	 */
	private static String LAST_TIMESTAMP = null;

	
	/**
	 * @return the date based on the last fetched timestamp
	 */
	public static long getLastTimestamp() {
		return getTimestampAsDate(LAST_TIMESTAMP);
	}

	/**
	 * Returns the timestamp specified by a timestamp file in the form like "TIMESTAMP:20120530-172620"
	 * @param timestampFileUrl The URL of the timestamp file
	 * @param serverUrl The server URL, which is used for defaulting the timestampFileUrl parameter if not specified.
	 * @param accessCached A boolean indicating whether or not the cached copy should be accessed.
	 * @return The timestamp
	 */
	public static String getTimestampFromUrl(String timestampFileUrl, String serverUrl, boolean accessCached) {
		if (accessCached && (LAST_TIMESTAMP != null)) {
			return LAST_TIMESTAMP;
		}

		if ((timestampFileUrl == null) || (timestampFileUrl.length() == 0)) {
			Properties systemInfo = null;

			log.debug("Will attempt to load system properties from " + serverUrl);

			try {
				systemInfo = getSystemConfig(new URL(serverUrl));
			} catch (Exception e) {
				log.warn("Error while loading system config from url '" + (serverUrl) + "'.", e);
			}

			if ((systemInfo != null) && (systemInfo.size() > 0)) {
				String timestampFilename = systemInfo.getProperty("timestamp_file");

				// The file name is appended directly, so serverUrl must already end with whatever
				// separator the name needs.
				timestampFileUrl = serverUrl + timestampFilename;

				log.debug("Timestamp file is " + timestampFilename + ".  Full url is " + timestampFileUrl);
			}
		}

		log.debug("Will load timestamp from url [" + timestampFileUrl + "].");

		UrlLoader.UrlResponse ret    = UrlLoader.getTextFileFromUrl(timestampFileUrl);
		String timestamp = "";

		// Only extract the timestamp when the request succeeded
		if (ret.isSuccessful()) {
			timestamp = extractTimestamp(ret.getOutput());
		}

		// Written even when empty, so the cache always reflects the last attempt.
		LAST_TIMESTAMP = timestamp;

		return timestamp;
	}

	/**
	 * <p>Returns the timestamp contained in the serialized timestamp which is the specified content.</p>
	 * 
	 * <p>If the timestamp cannot be found, then an empty string is returned.</p>
	 * 
	 * @param timestampString The timestamp content, which holds a serialized Timestamp file.
	 * @return The captured timestamp.  Either the timestamp or an empty string if the timestamp cannot be found.
	 */
	public static String extractTimestamp(String timestampString) {
		String ret;
		
		// Requires non-null input.
		if (timestampString.matches(TIMESTAMP_FULL_REGEX)) {
			// 10 is the length of "TIMESTAMP:".
			int timestampStart = timestampString.indexOf("TIMESTAMP:") + 10;
			
			// Takes at most 15 characters (8 + 1 + 6), clipped to the end of the string.
			ret = timestampString.substring(timestampStart, timestampString.length() <= (timestampStart + 15) ? timestampString.length() : (timestampStart + 15));
		} else {
			log.debug("Did not recognize timestamp in: [" + timestampString + "]");

			ret = "";
		}
		
		return ret;
	}
	
	/**
	 * Returns the specified timestamp string in the form of yyyyMMdd-kkmmss or yyyyMMdd as the 
	 * number of milliseconds after January 1st, 1970.
	 * @param timestampString The timestamp string, in the form of yyyyMMdd-kkmmss or yyyyMMdd.
	 * @return The number of milliseconds, that is, the timestamp in Java format, or 0 if it cannot be parsed.
	 */
	public static long getTimestampAsDate(String timestampString) {
		try {
			// 0 means either no timestamp or an unparsable one; callers cannot tell them apart.
			if (timestampString == null || "".equals(timestampString)) {
				return 0;
			} else if (timestampString.contains("-")) {
				return TIMESTAMP_WITH_TIME.parse(timestampString).getTime();
			} else {
				return TIMESTAMP_WITHOUT_TIME.parse(timestampString).getTime();
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * Returns whether or not the system clock is within the specified offset.
	 * @param timestampFileUrl The timestamp string to compare the system clock against.
	 * @param maxOffsetHours   The maximum time offset, expressed in hours.
	 * @return True if the system clock is within the specified offset and false otherwise.
	 */
	public static boolean isSystemClockAcceptable(String timestampFileUrl, int maxOffsetHours) {
		long localDate = new Date().getTime();
		// The first argument is parsed as a timestamp string. If it is unparsable it becomes 0,
		// which is decades away from now, so the result is false.
		long serverDate = getTimestampAsDate(timestampFileUrl);
		
		double hours = Math.abs((double) (serverDate - localDate));
		
		// Milliseconds divided by 3,600,000 gives hours, e.g. 172,800,000 ms is 48 h.
		hours = hours / (1000 * 60 * 60);
		
		return hours <= maxOffsetHours;
	}
	
	/**
	 * Returns whether or not the system clock or the timestamp is within a reasonable bounds (1 week) as compared to the server.
	 * @param timestampFileUrl The URL of the timestamp file.  If not specified, it is derived from the server's system config.
	 * @param serverUrl The base URL of the server.
	 * @return -1 if the timestamp could not be fetched; 0 if the timestamp is not acceptable; and 1 if the timestamp is acceptable.
	 */
	public static int isSystemClockAcceptableByUrl(String timestampFileUrl, String serverUrl) {
		// The cached copy is used, so only the first call, or one after an empty cache, reaches
		// the server.
		String timestamp = getTimestampFromUrl(timestampFileUrl, serverUrl, true);
		
		if (timestamp.length() > 0) {
			// 24 * 7 = 168 hours, a one-week window in either direction.
			return isSystemClockAcceptable(timestamp, 24 * 7) ? 1 : 0;
		}
		
		return -1;
	}
	
	/**
	 * Returns information about the system, loaded from the server's system config file.
	 * 
	 * @param serverUrl The server URL, used to fetch the system config file.
	 * @return The system configuration information as name/value pairs.
	 */
	public static Properties getSystemConfig(URL serverUrl) throws Exception {
		// Resolved relative to serverUrl. If its path lacks a trailing '/', the last segment is
		// replaced rather than extended.
		URL systemInfoUrl = new URL(serverUrl, "system_config.xml");
		
		log.debug("URL is " + systemInfoUrl);
		
		URLConnection http = systemInfoUrl.openConnection();
		InputStream istream = http.getInputStream();
		Properties ret   = new Properties();
		
		try {
			ret.load(istream);
		} finally {
			istream.close();
		}
		
		return ret;
	}

}
