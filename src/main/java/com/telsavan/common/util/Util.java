/*
 * Static helpers layered on UtilBasic: a logging check for blank arguments, an abuse report that
 * posts form-encoded user and locale data (plus, on a Mac, a network interface address and a
 * system id) to a remote endpoint, SHA-1 certificate thumbprints, hex encoding and lenient integer
 * parsing. Callers reach both classes' helpers through Util because it extends UtilBasic. Static
 * methods are not overridden, though, so UtilBasic's own code keeps calling its private thumbprint
 * routine, not the one here. The only shared state is the cached SHA-1 digest, guarded by
 * synchronizing getThumbprint.
 */
package com.telsavan.common.util;

import com.telsavan.common.command.CommandHandlerImpl;
import com.telsavan.common.os.mac.common.ioreg.IoRegController;
import com.telsavan.common.os.mac.common.network.ifconfig.IfconfigReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Locale;

import org.apache.log4j.Logger;

public class Util extends UtilBasic {
	
	private static final Logger log = Logger.getLogger(Util.class);
	
	//Keys for Images
	public static final String IMAGE_ERROR_ICON = "/error.gif";
	public static final String IMAGE_INFO = "/info.gif";

	/**
	 * Only logs and never throws, so the caller carries on with the blank value. The new Exception
	 * makes the log record the caller's stack. obj only supplies the short class name: a Foo
	 * instance with fieldName "id" and a null value gives "Foo is being called with an invalid
	 * 'id' of 'null'."
	 */
	public static void assertNotBlank(Object obj, String fieldName, String value) {
		if (value == null || value.length() == 0) {
			String s = getClassName(obj) 
				+ " is being called with an invalid '" + fieldName + "' of '" + value + "'.";
			log.error(s, new Exception(s));
		}
	}
	

	
	/**
	 * Builds a form-encoded body with message, user_name, country and country_iso, then POSTs it.
	 * IO failures are printed as stack traces instead of being thrown to the caller.
	 */
	public static void reportAbuse(String message){
		String data = "";
		try{
    		// Each name and value is URL-encoded as UTF-8 and pairs are joined with '&'. If
    		// encoding fails part way, whatever was appended so far is still sent.
    		data += URLEncoder.encode("message", "UTF-8") + "=" + URLEncoder.encode(message, "UTF-8");
    		data += "&" + URLEncoder.encode("user_name", "UTF-8") + "=" + URLEncoder.encode(System.getProperty("user.name"), "UTF-8");
    		data += "&" + URLEncoder.encode("country", "UTF-8") + "=" + URLEncoder.encode(Locale.getDefault().getDisplayCountry(), "UTF-8");
    		data += "&" + URLEncoder.encode("country_iso", "UTF-8") + "=" + URLEncoder.encode(Locale.getDefault().getISO3Country(), "UTF-8");
		}catch(IOException e){
			e.printStackTrace();
		}

		// Each Mac-only field has its own try, so a failure reading either value just omits that
		// pair. The MAC address failure is dropped silently, while the system id failure is
		// printed.
		if(OsConstants.isMac()){
			try{
				//Send us the MAC address
	        	String macAddress = (new IfconfigReader(new CommandHandlerImpl())).readInterface("en0").getMacAddress();    
	    	    data += "&" + URLEncoder.encode("mac_address", "UTF-8") + "=" + URLEncoder.encode(macAddress, "UTF-8");
			}catch(Exception e){
				
			}

			try{
				String systemId = IoRegController.getSystemId(new CommandHandlerImpl());    
	    	    data += "&" + URLEncoder.encode("system_id", "UTF-8") + "=" + URLEncoder.encode(systemId, "UTF-8");
		    	
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	    
		// The outer try is there for the URL constructor's MalformedURLException; connection and
		// stream errors are caught by the inner try.
		try{
	    	// Send data
			URL url = new URL("https://reports.vendor.example/report_abuse.php?");
	    	OutputStreamWriter writer = null;
	    	BufferedReader reader = null;
		    try{
	    	    URLConnection conn = url.openConnection();
	    	    // setDoOutput(true) makes the HTTP connection send the written body as a POST.
	    	    conn.setDoOutput(true);
	    	    writer = new OutputStreamWriter(conn.getOutputStream());
	    	    writer.write(data);
	    	    writer.flush();

    	        // Get the response
	    	    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	    	    String line;
	    	    while ((line = reader.readLine()) != null) {
	    	       //TODO is there anything we should be sending back?
		    	}
	    	}catch (IOException e){
	    		e.printStackTrace();
	    	}finally{
	    		System.out.println("DONE");
	    		if(reader != null) try { reader.close(); } catch (Exception e2) {}
	    		if(writer != null) try { writer.close(); } catch (Exception e2) {}
	    	}
		}catch(IOException e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Lazily created and shared; it is only touched inside the synchronized getThumbprint because
	 * a MessageDigest holds state between update and digest.
	 */
	private static MessageDigest SHA1 = null;

    /**
     * digest() both returns the hash and resets the shared instance for the next call. The digest
     * is created even for a null cert, which yields "". Otherwise the result is 40 uppercase hex
     * characters, since SHA-1 gives 20 bytes.
     */
    public static synchronized String getThumbprint(X509Certificate cert)
            throws NoSuchAlgorithmException, CertificateEncodingException {
        if (SHA1 == null) {
            SHA1 = MessageDigest.getInstance("SHA-1");
        }
        if (cert == null) {
            return "";
        }
        byte[] encCert = cert.getEncoded();
        SHA1.update(encCert);
        return hexify(SHA1.digest());
    }

    public static String hexify(byte bytes[]) {
        char hexDigit[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        StringBuffer buf = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; ++i) {
            // Masking with 0xf0 and 0x0f drops Java's sign extension: byte 0xAF (-81) gives
            // indexes 10 and 15, i.e. "af", which is uppercased to "AF" at the end. Output is
            // always twice the input length.
            buf.append(hexDigit[(bytes[i] & 0xf0) >> 4]);
            buf.append(hexDigit[bytes[i] & 0x0f]);
        }
        return buf.toString().toUpperCase();
    }
    
    
    /**
     * parseInt throws NumberFormatException for null as well as for text such as "4x", so both
     * give defaultVal. "42" gives 42, but " 42" gives defaultVal because spaces are not trimmed.
     */
    public static int getStringAsInt(String str, int defaultVal) {
        int val = defaultVal;
        
        try {
            val = Integer.parseInt(str);
        } catch (NumberFormatException e) {
        }
        
        return val;
    }
}
