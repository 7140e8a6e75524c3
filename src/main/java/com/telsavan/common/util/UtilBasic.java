/*
 * General static helpers reached through Util: time-unit constants and date formats, ${key}
 * template substitution, daemon thread launch, toString and join formatting, recursive file
 * deletion, stream copying, hex and colour parsing, HTML line-break conversion, X.509 loading with
 * SHA-1 thumbprints, and wildcard-to-Pattern conversion. The methods are independent of each other
 * and keep no state apart from the shared static date formats. The overloads funnel into one
 * general form: for example, replaceVariables calls replaceVariable once per map key, and every
 * thumbprint reader ends in the private getThumbprint.
 */
package com.telsavan.common.util;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

import java.util.Base64;

public class UtilBasic {
	public static final long MILLIS_IN_SECOND   = 1000;
	public static final long MILLIS_IN_MINUTE   = MILLIS_IN_SECOND * 60;
	public static final long MILLIS_IN_HOUR     = MILLIS_IN_MINUTE * 60;
	public static final long MILLIS_IN_DAY      = MILLIS_IN_HOUR   * 24;
	
	public static final long SECONDS_IN_MINUTE  = 60;
	public static final long SECONDS_IN_HOUR    = SECONDS_IN_MINUTE * 60;
	public static final long SECONDS_IN_DAY     = SECONDS_IN_HOUR   * 24;
	public static final long SECONDS_IN_WEEK    = SECONDS_IN_DAY    * 7;
	/**
	 * A month is fixed at 30 days, i.e. 2,592,000 seconds.
	 */
	public static final long SECONDS_IN_MONTH   = SECONDS_IN_DAY    * 30;
	
	/**
	 * hh is the 12-hour clock and there is no AM/PM marker, so 1:00 and 13:00 format alike.
	 */
	public static final SimpleDateFormat FULL_DATE = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss", Locale.US);
	public static final SimpleDateFormat FILE_DATE = new SimpleDateFormat("yyyyMMdd", Locale.US);
	/**
	 * Same pattern as FILE_DATE but pinned to GMT, so a time near midnight can give a different
	 * day string than FILE_DATE does in the local zone.
	 */
	public static final SimpleDateFormat FILE_DATE_GMT = new SimpleDateFormat("yyyyMMdd", Locale.US);
	static {
		FILE_DATE_GMT.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
	
	public static final String CERT_HEADER = "-----BEGIN CERTIFICATE-----";
	public static final String CERT_FOOTER = "-----END CERTIFICATE-----";
	
	public static boolean isBlank(String s) {
		return s == null || s.length() == 0;
	}
	
	public static String getNonNull(String s) {
		return s == null ? "" : s;
	}
	
	public static String replaceVariable(String data, String key, String value) {
		return replaceVariable(data, key, value, false);
	}
	
	/**
	 * Returns data unchanged, including null, when it has no "${" or map is null; otherwise it
	 * applies each key in keySet order. Keys are copied under a lock on the map, so other code
	 * synchronizing on it cannot change it mid-loop. A key with a null value is replaced by "". A
	 * null data returns null here, but "" from replaceVariable.
	 */
	public static String replaceVariables(String data, HashMap<String, String> map, boolean isUrl) {
		if (data != null && data.contains("${")) {
			if (map != null) {
				synchronized(map) {
					String[] keys = new String[map.keySet().size()];
					map.keySet().toArray(keys);
					
					for (int i = 0; i < keys.length; i++) {
						data = replaceVariable(data, keys[i], map.get(keys[i]), isUrl);
					}
				}
			}
		} 
		
		return data;
	}
	
	/**
	 * The key is wrapped in \Q..\E, so a key such as "a.b" matches literally. "Hi ${name}" with
	 * key "name" and value "Bob" gives "Hi Bob". With isUrl, "a b" is inserted as "a+b".
	 */
	public static String replaceVariable(String data, String key, String value, boolean isUrl) {
		// Encoded first, so that the escapes below are not encoded as part of the value.
		if (isUrl && value != null) {
			try {
				value = URLEncoder.encode(value, "UTF-8"); 
				
			} catch (UnsupportedEncodingException e) {
			}
		}
		// replaceAll treats backslash and $ in its replacement as escapes, so each backslash is
		// doubled and each $ gets a backslash. Backslashes go first, or the ones added before $
		// would be doubled too. Value "a$b" becomes "a\$b" and is inserted as "a$b".
		if (value != null) {
			value = value
				.replaceAll("\\Q\\\\E", "\\\\\\\\")
				.replaceAll("\\Q$\\E", "\\\\\\$");
		}
		
		// Nulls become "", so a null key replaces a literal "${}" and a null value deletes the
		// placeholder.
		data = data == null ? "" : data;
		value = value == null ? "" : value;
		key = key == null ? "" : key;
		
		return data.replaceAll("\\Q${" + key + "}\\E", value);
	}
	
	public static final Thread runThread(String threadName, Runnable r) {
		return runThread(Thread.currentThread().getThreadGroup(), threadName, r);
	}
	
	/**
	 * The thread is a daemon, so it never keeps the JVM alive on its own, and it is already
	 * started when returned.
	 */
	public static final Thread runThread(ThreadGroup group, String threadName, Runnable r) {
		Thread t = new Thread(group, r);
		t.setName(threadName);
		t.setDaemon(true);
		t.start();
		return t;
	}
	
	public static final String createToString(Class<?> clazz) {
		return createToString(clazz, null, null);
	}
	
	/**
	 * Creates and returns a value to be returned for toString() calls.<br>
	 * values can be null.<br>
	 * e.g: [Interface ipv4=203.0.113.4]
	 */
	public static final String createToString(Class<?> clazz, String fieldName, Object value) {
		// A null fieldName drops the field part, giving for example "[Interface]". A null clazz
		// gives "[[NULL]]" via getShortName.
		return "[" + getShortName(clazz) + (fieldName != null ? (" " + fieldName + "=" + value) : "") + "]";
	}
	
	/**
	 * Each long is turned into a string and the results are joined with newlines.
	 */
	public static final String join(long[] values) {
		String[] vals = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			vals[i] = values[i] + "";
		}
		return join(vals);
	}
	
	public static final String join(String[] values) {
		return join(values, '\n');
	}
	
	/**
	 * The delimiter is added only once the buffer is non-empty, so leading empty strings produce
	 * no delimiter: {"", "a"} gives "a". Null entries append "null", and a null array gives "".
	 */
	public static final String join(String[] values, char delim) {
		StringBuffer sb = new StringBuffer();
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				if (sb.length() > 0) {
					sb.append(delim);
				}
				
				sb.append(values[i]);
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Same joining rule with a string delimiter, but the array is indexed directly, so a null
	 * array throws NullPointerException.
	 */
	public static final String join(String[] values, String delim) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			if (sb.length() > 0) {
				sb.append(delim);
			}
			
			sb.append(values[i]);
		}
		
		return sb.toString();
	}
	
	public static String getStackTrace(Throwable t) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);

        t.printStackTrace(pw);
        return sw.toString();
    }
	
	/**
	 * Strips the package from the binary name: "com.telsavan.common.util.Util" gives "Util".
	 * Nested classes keep their $ form, such as "Outer$Inner".
	 */
	public static String getShortName(Class<?> clazz) {
        if (clazz == null) {
            return "[NULL]";
        }

        final int idx = clazz.getName().lastIndexOf('.');
        final int start = idx >= 0 ? (idx + 1) : 0;
        return clazz.getName().substring(start);
    }
	
	/**
	 * Unlike getShortName, a null gives "NULL" without brackets.
	 */
	public static String getClassName(Object o) {
		return o != null ? getShortName(o.getClass()) : "NULL";
	}
	
	/**
	 * Comparison is exact and case-sensitive. A null or empty list, or a null val, gives false.
	 * Null entries simply don't match, because equals is called on val.
	 */
	public static boolean contains(String[] list, String val) {
		if (list != null && list.length != 0 && val != null) {
			for (int i = 0; i < list.length; i++) {
				if (val.equals(list[i])) {
					return true;
				}
			}
		} else {
			return false;
		}
		
		return false;
	}
	
	/**
	 * Walks the whole tree, registering each directory's children before the directory itself.
	 */
	public static void deleteOnExit(File file){
		if(file.isDirectory()){
			File[] children = file.listFiles();
			for(int i=0; i < children.length; i++){
				deleteOnExit(children[i]);
			}
		}
		file.deleteOnExit();
	}
	
	/**
	 * Children are removed first because File.delete only removes empty directories. Failures go
	 * unreported, since the boolean results are ignored.
	 */
	public static void delete(File file){
		if(file.isDirectory()){
			File[] children = file.listFiles();
			for(int i=0; i < children.length; i++){
				delete(children[i]);
			}
		}
		file.delete();
	}
	
	/**
	 * Copies the stream byte for byte into the file in 512-byte chunks, without decompressing
	 * anything. The caller keeps ownership of in and must close it.
	 */
	public static void unzip(InputStream in, File outputFile) throws IOException{
		FileOutputStream out = new FileOutputStream(outputFile);
		
		byte buf[] = new byte[512];
		int len;
		while ((len = in.read(buf)) != -1){
			out.write(buf, 0, len);
		}
		out.close();
	}
	
	/**
	 * Drops one leading quote, then cuts at the next quote found past index 0. "\"abc\" x" gives
	 * "abc" and "abc" is unchanged. "\"\"" stays as a single quote, because the remaining quote
	 * sits at index 0.
	 */
	public static String trimQuotes(String val){
		if(val != null){
			if(val.startsWith("\"")){
				val = val.substring(1);
			}
			if(val.indexOf("\"") > 0){
				val = val.substring(0, val.indexOf("\""));
			}
		}
		return val;
	}
	
	/**
	 * Parses base 16 and falls back to def on any failure, including null or a leading '#'.
	 * "FF0000" gives 16711680, while "#FF0000" gives def.
	 */
	public static int convertHex(String hex, int def){
        int color = def;
        try{
            color = Integer.parseInt(hex, 16);
        }catch(Exception e){
        }

        return color;
    }
	
	/**
	 * Converts a hex string to a color obj.
	 */
	public static Color getColor(String hex){
        // Color(int) reads the low 24 bits as RGB and makes the colour opaque, so unparseable text
        // gives black.
        return new Color(convertHex(hex, 0x00000000));
    }
	
	public static File getTempDirectory() {        
		String property = "java.io.tmpdir";
        String tempDir = System.getProperty(property);
        return new File(tempDir);
	}
	
	/**
	 * Generates a unique identifier and returns it. 
	 * Please note that this makes use of the Java GUID call.
	 * @return The generated and formatted GUID.
	 */
	public static final String generateGuid() {
		// Yields the 36-character hyphenated form in upper case.
		return UUID.randomUUID().toString().toUpperCase(Locale.US);
	}
	
	public static String getSplitLines(String msg) {
		if (msg == null) {
			msg = "";
		} 
		
		msg = msg.replaceAll("\n", "<br>");
		msg = msg.replaceAll("//", "<br>");
		msg = msg.replaceAll("http:<br>", "http://");
		msg = msg.replaceAll("https:<br>", "https://");
		
		return msg;
	}
	
	public static String formatCertificateThumbprint(String value) {
		if (value == null) {
			value = "";
		}
		// "ab:cd ef" gives "ABCDEF", so colon- or space-separated thumbprints compare as plain
		// uppercase hex.
		return value.replace(":", "").replace(" ", "").toUpperCase();
	}
	
	public static String getThumbprintFromCertFile(File file) throws Exception{
		String thumbprint = getThumbprintFromCert(new FileInputStream(file));
		
		return thumbprint;
	}
	
	public static String getThumbprintFromCert(String inString) throws Exception{
		// getBytes uses the platform default charset.
		String thumbprint = getThumbprintFromCert(new ByteArrayInputStream(inString.getBytes()));
		
		return thumbprint;
	}
	
	/**
	 * Only the first certificate in the stream is hashed; any parse failure is printed and ""
	 * returned. The stream is closed here after parsing. getThumbprint resolves to the private one
	 * below even when called through Util, because static methods are not overridden.
	 */
	public static String getThumbprintFromCert(InputStream inStream) throws Exception{
		String thumbprint = "";
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		X509Certificate cert;
		try{
			Collection c = cf.generateCertificates(inStream);
			Iterator i = c.iterator();
			while(i.hasNext()){
				cert = (X509Certificate) i.next();
				thumbprint = getThumbprint(cert);
				break;
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		//clean up
		inStream.close();
		return thumbprint;
	}
	
	
	private static String getThumbprint(Certificate cert) throws Exception{
		// Generate a SHA1 thumbprint
		byte[] encodedCert = cert.getEncoded();
		// Hashes the DER encoding from getEncoded, so a certificate gives the same thumbprint
		// whether it was read from PEM or DER input.
		MessageDigest md = MessageDigest.getInstance("SHA1");
		byte[] digest = md.digest(encodedCert);
		
		return BinaryUtil.convertToHexByBytes(digest, false);
	}
	
	/**
	 * Returns null when the stream holds no parseable certificate.
	 */
	public static X509Certificate getCertificateFromFile(InputStream in){
		X509Certificate cert = null;
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			cert = (X509Certificate) cf.generateCertificate(in);

			//TODO is it OK to leave the stream open?

		} catch (CertificateException e) {
			e.printStackTrace();
		}

		return cert;
	}
	
	/**
	 * Collects every certificate in the stream into an array, or returns null on a
	 * CertificateException.
	 */
	public static X509Certificate[] getCertificatesFromFile(InputStream in){
		X509Certificate[] certArray = null;
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			Collection col = cf.generateCertificates(in);
			
			certArray = new X509Certificate[col.size()];
			col.toArray(certArray);
			
			//TODO is it OK to leave the stream open?

		} catch (CertificateException e) {
			e.printStackTrace();
		}

		return certArray;
	}
	
	/**
	 * Header and footer markers are removed, then the MIME decoder ignores the line breaks and any
	 * other characters outside the Base64 alphabet. A null certStr throws NullPointerException.
	 */
	public static X509Certificate[] getCertificatesFromBase64(String certStr) throws Exception{
		certStr = certStr.replace(CERT_HEADER, "");
		certStr = certStr.replace(CERT_FOOTER, "");
		
		byte[] certBytes;
		certBytes = Base64.getMimeDecoder().decode(certStr);
		
		//inputStream needs to be marked
		InputStream inStream = new BufferedInputStream(new ByteArrayInputStream(certBytes));

		return getCertificatesFromFile(inStream);
	}
	
	/**
	 * Null or empty gives null, and a lone "*" becomes ".*" to match anything. Anything else is
	 * compiled as a regex, so "*.txt" throws PatternSyntaxException rather than acting as a
	 * wildcard.
	 */
	public static Pattern convertRegexToPattern(String regex){
		  Pattern pattern = null;
		  if(regex != null && regex.length() != 0){
			  //See if we need to make the pattern
			  if("*".equals(regex)){
				  pattern = Pattern.compile(".*");
			  }else{
				  pattern = Pattern.compile(regex);
			  }
		  }
		  return pattern;
	  }
}
