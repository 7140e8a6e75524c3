/*
 * Obtains a client certificate for a user and installs it in a macOS keychain by running the
 * openssl and certtool command-line tools through a CommandHandler. generateClientCertificate
 * calls generateCsr to build a key and CSR in a temp directory. It then calls sendCsr to post the
 * CSR to a templated server URL, and wraps the raw reply with the key in an IssuedCertificate.
 * saveClientCertificate turns that reply into PEM, reads its common name and email from a DER
 * parse, and removes matching keychain entries. It then hands off to saveCertificate, which
 * imports the certificate and key and exports a password-protected PKCS #12 copy. The last key and
 * CSR are kept in static fields and reused when the same username is requested again.
 */
package com.telsavan.common.os.mac.leopard.cert;

import com.telsavan.common.cert.CertUtil;
import com.telsavan.common.cert.IssuedCertificate;
import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.command.CommandResponse;
import com.telsavan.common.os.mac.leopard.cmd.Maccmd;
import com.telsavan.common.util.BanishedWords;
import com.telsavan.common.util.FileUtil;
import com.telsavan.common.util.UrlLoader2;
import com.telsavan.common.util.Util;
import com.telsavan.common.util.UtilBasic;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashMap;

import javax.security.cert.X509Certificate;

import org.apache.log4j.Logger;

/**
 * Stateless apart from the CSR cache fields, so every operation is a static method; most steps
 * write temp files, run an external command on them and read the result back.
 */
public class CertificateLoader {
	private static final Logger log = Logger.getLogger(CertificateLoader.class);
	
	/**
	 * Generates the public/private key set and signs the public key with the server.
	 * @param commandHandler The command handler.
	 * @param certificateServerUrl The certificate server url.
	 * @param username The username.
	 * @param password The password.
	 * @param values The replacement values.
	 * @return The retrieved certificate.
	 * @throws CertificateGenerationException 
	 */
	public static IssuedCertificate generateClientCertificate(final CommandHandler commandHandler, final String certificateServerUrl, final String username, final String password, final HashMap<String, String> values) throws CertificateGenerationException {
		log.info("Will retrieve certificate from '" + certificateServerUrl + "' for '" + username + "'.");
		
		//	Generate private key and CSR.
		final String[] signsAndKey = generateCsr(commandHandler, username);
		
		// generateCsr either returns a two-element array or throws, so the else branch only guards
		// against a change in that contract.
		if(signsAndKey != null && signsAndKey.length == 2) {
			if(signsAndKey[0] == null) { throw new CertificateGenerationException(GenerationResult.CSR_ERROR, "Did not receive CSR.", null); }
			if(signsAndKey[1] == null) { throw new CertificateGenerationException(GenerationResult.PRIVATE_KEY_ERROR, "Did not receive private key.", null); }
			final String CSR = signsAndKey[0];
			final String privateKey = signsAndKey[1];
			
			//	Send CSR to server.
			log.debug("Will query URL: " + certificateServerUrl);
			// sendCsr never returns null (it substitutes an empty array), so the String conversion
			// below cannot fail on null.
			final byte[] publicCert_binary = sendCsr(certificateServerUrl, CSR, username, password, values);
			final String publicCert_string = new String(publicCert_binary);
			log.debug("Public Cert is:\n" + publicCert_string);
			
			// A reply containing an html tag in any letter case is treated as an error page, e.g.
			// a login or error page from a proxy, rather than certificate data.
			if(publicCert_string != null && publicCert_string.toLowerCase().contains("<html>")) {
				throw new CertificateGenerationException(GenerationResult.SERVER_ERROR, "It appears we received an HTML page instead of the certificate.", null);
			}
			// Only logged; a reply containing a mobileconfig payload is still accepted and passed
			// on as the certificate.
			if(publicCert_string != null && publicCert_string.toLowerCase().contains("payloadcontent")) {
				log.info("The response appears to be a mobileconfig file.");
			}
			
			// An empty reply is rejected here, after the HTML check, so a zero-length body yields
			// SERVER_ERROR rather than an empty IssuedCertificate.
			if(publicCert_string == null || publicCert_string.length() ==0 ) {
				throw new CertificateGenerationException(GenerationResult.SERVER_ERROR, "Did not receive certificate.", null);
			} else {			
				return new IssuedCertificate(publicCert_binary, privateKey, username);
			}
		} else {
			throw new CertificateGenerationException(GenerationResult.CSR_AND_PRIVATE_KEY_ERROR, "Did not receive CSR nor private key.", null);
		}
		
	}

	/**
	 * Converts the issued certificate to PEM, reads its subject details, clears older keychain
	 * entries with the same names, then imports it; forSystem chooses the system import path in
	 * saveCertificate instead of certtool.
	 */
	public static CertificateResponse saveClientCertificate(final Maccmd maccmd, final IssuedCertificate certificate, final boolean forSystem) throws CertificateGenerationException {
		final String certData = certificate.getCertificateData();
		final String pemCert_string = convertTextToPem(maccmd.getCommandHandler(), certData);
		String commonName = certificate.getDefaultCommonName();
		// Both names start as the certificate's default common name, so if DER parsing below fails
		// the response still carries a usable value for each.
		String emailAddress = certificate.getDefaultCommonName();
		try {
			log.debug("Will convert certificate to DER...");
			// DER is needed because X509Certificate.getInstance is given raw bytes here; a PKCS #7
			// reply is first reduced to PEM inside convertTextToDer.
			final byte[] publicCert_der = convertTextToDer(maccmd.getCommandHandler(), pemCert_string);
			final X509Certificate X509Cert = X509Certificate.getInstance(new ByteArrayInputStream(publicCert_der));
			
			commonName = CertUtil.getCommonName(X509Cert);
			emailAddress = CertUtil.getEmailAddress(X509Cert);

			log.debug("Common name is '" + commonName + "'.  Email address is '" + emailAddress + "'.");
			// Deleting by the parsed names happens only when parsing succeeds; on failure the
			// catch below just logs and the save still goes ahead.
			maccmd.deleteCertificate(commonName, emailAddress);
			
		} catch(Exception e) {
			log.error("An error occurred while converting cert types.", e);
			log.debug("CERT: " + certData);
			log.debug("PEM CERT: " + pemCert_string);
		}
		// An empty keychain filename makes saveCertificate use certtool's default keychain for a
		// user import.
		final CertificateResponse certificateResponse = saveCertificate(maccmd, maccmd.getCommandHandler(), pemCert_string, certificate.getPrivateKey(), "", forSystem);
		// saveCertificate returns null when the PKCS #12 export reports errors, so that case
		// propagates to the caller as null rather than an exception.
		if(certificateResponse == null) {
			return null;
		}
		certificateResponse.setCommonName(commonName);
		certificateResponse.setEmailAddress(emailAddress);
		return certificateResponse;
	}
	
	/**
	 * Builds an openssl config with no prompting and a 2048-bit key whose subject is just the CN;
	 * a null or empty username becomes "USER", so "" yields the line "CN = USER".
	 */
	public static String getCnfContents(String username) {
		if(username == null || username.length() == 0) {
			username = "USER";
		}
		return "RANDFILE=$ENV::HOME/.rnd\n" +
		    "[ req ]\n" +
		    "default_bits = 2048\n" +
		    "distinguished_name = req_distinguished_name\n" +
		    "prompt = no\n\n" +
		    "[ req_distinguished_name ]\n" +
		    "CN = " + username + "\n";
	}

	/**
	 * Cache of the last generated key pair, keyed only by username and shared by all callers in
	 * the JVM; it is replaced on every successful generation.
	 */
	private static String CACHE_LAST_COMMONNAME = null;
	private static String CACHE_LAST_PRIVATE_KEY = null;
	private static String CACHE_LAST_CSR = null;
	
	/**
	 * Returns {csr, privateKey}; all three cache fields must be set and the username must match
	 * for the cached pair to be returned instead of running openssl.
	 */
	public static String[] generateCsr(final CommandHandler handler, final String username) throws CertificateGenerationException {

		if(CACHE_LAST_COMMONNAME != null && CACHE_LAST_COMMONNAME.equals(username) && CACHE_LAST_PRIVATE_KEY!= null && CACHE_LAST_CSR != null) {
			log.info("Cached CSR exists for common name '" + username + "'.  Will use it.");
			return new String[] {CACHE_LAST_CSR, CACHE_LAST_PRIVATE_KEY};
		}
		
		//	Create temp files.
		final String tempPrefix = Util.generateGuid();
		final File cnfFile = new File("/tmp/" + tempPrefix + "/openssl.cnf");
		final File tempFilesRoot = new File("/tmp/" + tempPrefix);
		if(!tempFilesRoot.exists()) { tempFilesRoot.mkdirs(); }
		
		final File keyFile = new File(tempFilesRoot, "newreq.pem");
		final File csrFile = new File(tempFilesRoot, "tmp.pem");
		if(keyFile.exists()) { keyFile.delete(); }
		if(csrFile.exists()) { csrFile.delete(); }
		
		//	Write CNF file.
		try {
			final String cnfContents = getCnfContents(username);
			try {
				FileUtil.write(cnfFile.getAbsolutePath(), cnfContents);
			} catch(IOException e) {
				throw new CertificateGenerationException(GenerationResult.FILE_ERROR, "Error creating CNF file.", e);
			}
			
			//	Create private key.
			try {
				// -nodes leaves the key unencrypted, and -keyout and -out point at the same file,
				// so it ends up holding both the key and a self-signed certificate; the next
				// command reads that one file for both roles.
				final CommandResponse response = handler.executeCommand(new String[] { "openssl", "req", "-nodes", "-new", "-x509", "-keyout", keyFile.getAbsolutePath(), "-out", keyFile.getAbsolutePath(), "-days", "365", "-config", cnfFile.getAbsolutePath() });
				// Waiting is required because the CSR step reads the file this command writes.
				response.waitFor();
				log.debug(Util.join(response.getOutput()));
				log.debug(Util.join(response.getError()));
			} catch(IOException e) {
				throw new CertificateGenerationException(GenerationResult.EXEC_ERROR, "Error creating private key.", e);
			}

			//	Create CSR
			try {
				// -x509toreq turns the self-signed certificate into a request signed with the same
				// key, giving a CSR whose subject matches the config CN.
				final CommandResponse response = handler.executeCommand(new String[] { "openssl", "x509", "-x509toreq", "-in", keyFile.getAbsolutePath(), "-signkey", keyFile.getAbsolutePath(), "-out", csrFile.getAbsolutePath() });
				response.waitFor();
				log.debug(Util.join(response.getOutput()));
				log.debug(Util.join(response.getError()));
			} catch(IOException e) {
				throw new CertificateGenerationException(GenerationResult.EXEC_ERROR, "Error creating csr.", e);				
			}
			
			// openssl failures are only logged above, so the output file's existence is the real
			// success check.
			if(!csrFile.exists()) { throw new CertificateGenerationException(GenerationResult.EXEC_ERROR, "CSR file does not exist.", null); }
			
			
			String csrText = null;
			try {
				csrText = FileUtil.read(csrFile);
				log.debug("CSR: " + csrText);
			} catch(IOException e) {
				throw new CertificateGenerationException(GenerationResult.FILE_ERROR, "Error reading csr.", e);
			}
			// The PEM headers are rewritten to the NEW CERTIFICATE REQUEST form before the text is
			// sent; only the header and footer lines change.
			if(csrText != null) { csrText = csrText.replace("-----BEGIN CERTIFICATE REQUEST-----", "-----BEGIN NEW CERTIFICATE REQUEST-----").replace("-----END CERTIFICATE REQUEST-----", "-----END NEW CERTIFICATE REQUEST-----"); }
			
			String privateKey = null;
			try {
				// The whole key file is returned as the private key, so it includes the
				// self-signed certificate written alongside the key.
				privateKey = FileUtil.read(keyFile);
				log.debug("Private Key Length: " + privateKey.length());
			} catch(IOException e) {
				throw new CertificateGenerationException(GenerationResult.FILE_ERROR, "Error reading private key.", e);
			}
			
			// The cache is updated only after both reads succeed, so a failed run never leaves a
			// partial entry.
			CACHE_LAST_COMMONNAME = username;
			CACHE_LAST_PRIVATE_KEY = privateKey;
			CACHE_LAST_CSR = csrText;
			return new String[] { csrText, privateKey };
			
		} finally {
			//	Delete temp files.
			if(keyFile != null && !keyFile.delete()) { keyFile.deleteOnExit(); }
			if(csrFile != null && !csrFile.delete()) { csrFile.deleteOnExit(); }
			if(cnfFile != null && !cnfFile.delete()) { cnfFile.deleteOnExit(); }
			if(tempFilesRoot != null && !tempFilesRoot.delete()) { tempFilesRoot.deleteOnExit(); }
		}
	}
	
	/**
	 * Substitutes the CSR and the extra values into the URL template, then splits at the first "?"
	 * so the query becomes the request body.
	 */
	public static byte[] sendCsr(final String baseurl, final String csrText, final String username, final String password, final HashMap<String, String> values) throws CertificateGenerationException {
		final String baseurlModified1 = UtilBasic.replaceVariable(baseurl, "CSR", csrText, true);
		final String baseurlModified2 = Util.replaceVariables(baseurlModified1, values, true);
		String newBase = baseurlModified2;
		String data = "";
		if(baseurlModified2.indexOf("?") > 0) {
			newBase = baseurlModified2.substring(0, baseurlModified2.indexOf("?"));
			data = baseurlModified2.substring(baseurlModified2.indexOf("?") + 1);
		}
		
		try {
			// Built only to validate the base; a malformed URL raises MalformedURLException, which
			// is an IOException and becomes URL_ERROR.
			new URL(newBase);
		} catch(IOException e) {
			throw new CertificateGenerationException(GenerationResult.URL_ERROR, "Error creating url '" + newBase + "'.", e);
		}

		log.info("Will query URL: " + newBase);
		byte[] response = new byte[] {};
        try {	
        	byte [] postData;
    		try {
    			postData = data.getBytes("UTF-8");
    		} catch(UnsupportedEncodingException e) {
    			log.warn("UTF-8 not supported.", e);
    			postData = data.getBytes();
    		}
    		
    		// The cache is flushed before each fetch so the reply is freshly fetched for this CSR.
    		UrlLoader2.flushWwwCache();

    		response = UrlLoader2.fetchURLAsBinary(newBase, username, password, true, postData, 40000, null, true);
        	// A null reply is normalised to an empty array here and again before returning, so
        	// callers always get a non-null array.
        	if(response == null) { response = new byte[] {}; }
        	final String responseStr = new String(response);
        	// The server signals failures in-band through text prefixes; for ERROR the first seven
        	// characters are dropped, so "ERROR: bad csr" gives the message "bad csr".
        	if(responseStr.startsWith("ERROR:")) {
        		log.debug("RESPONSE: " + responseStr);
        		throw new CertificateGenerationException(GenerationResult.SERVER_ERROR, responseStr.substring(7));
        	} else if(responseStr.startsWith("AUTH_FAILURE:")) {
        		throw new CertificateGenerationException(GenerationResult.AUTHENTICATION_ERROR, responseStr.toString(), null);
        	} else if(responseStr.startsWith("MACHINE_FAILURE:")) {
        		throw new CertificateGenerationException(GenerationResult.MACHINE_ERROR, responseStr.toString(), null);
        	}
        } catch(IOException e) {
        	throw new CertificateGenerationException(GenerationResult.SERVER_ERROR, e.getMessage(), e);
        }
        
		if(response == null) { response = new byte[] {}; }
        return response;
	}
	
	/**
	 * Result of a save: the PKCS #12 bytes with the random password that protects them, plus the
	 * subject names, which saveClientCertificate sets afterwards and which default to "".
	 */
	public static class CertificateResponse {
		private final String pkcs12Password;
		private final byte[] pkcs12Certificate;
		private String commonName = "";
		private String emailAddress = "";
		
		public CertificateResponse(final String pkcs12Password, final byte[] pkcs12Certificate) {
			this.pkcs12Password = pkcs12Password;
			this.pkcs12Certificate = pkcs12Certificate;
		}

		public String getPkcs12Password() { return pkcs12Password; }
		public byte[] getPkcs12Certificate() { return pkcs12Certificate; }
		public void setCommonName(final String commonName) { this.commonName = commonName; }
		public String getCommonName() { return commonName; }
		
		public void setEmailAddress(final String emailAddress) { this.emailAddress = emailAddress; }
		public String getEmailAddress() { return emailAddress; }
	}
	
	/**
	 * Writes the key and certificate to temp files, removes conflicting keychain entries, imports
	 * them, then exports a PKCS #12 bundle; returns null if the export reports errors.
	 */
	public static CertificateResponse saveCertificate(final Maccmd maccmd, final CommandHandler handler, final String publicCert, final String privateKey, final String tempKeychainFilename, final boolean forSystem) throws CertificateGenerationException {
		// The presence of this marker file turns on extra logging and keeps the temp files on disk
		// after the call.
		final boolean debug = new File("/tmp/cloudpath.debug").exists();
		
		File pvkFile = null;
		File certFile = null;
		File p12File = null;
		CertificateResponse certificateResponse = null;
		try {
			//	 Create temp files.
			try {
				pvkFile = File.createTempFile("cpn_pvk_", ".cer");
				FileUtil.write(pvkFile.getAbsolutePath(), privateKey);
				certFile = File.createTempFile("cpn_pub_", ".pem");
				FileUtil.write(certFile.getAbsolutePath(), publicCert);
				log.debug("CERT exists (A): " + certFile.exists());
			} catch(IOException e) {
				throw new CertificateGenerationException(GenerationResult.FILE_ERROR, "Error while handling private key and cert files.", e);
			}
			
			try {
				log.debug("Will delete conflicting certificates...");
				log.debug(FileUtil.read(certFile));
				// Failures here are logged but do not stop the import.
				final String deleteResponse = maccmd.deleteConflictingCertificates(certFile);
				log.debug("RESPONSE: " + deleteResponse);
				log.debug("Done deleting conflicting certificates.");
			} catch(Exception e) {
				log.error("Error occurred while trying to delete conflicting certs.", e);
			}
			
			//	Import cert.
			log.debug("Will import certificate...");
			log.debug("CERT exists (B): " + certFile.exists());
			try {
				if(forSystem) {
					log.debug("Will add system certificate...");
					
					final boolean result = maccmd.addSystemCertificate(certFile, pvkFile);
					log.debug("Added system certificate.  Result=" + result);
					if(!result) {
						throw new CertificateGenerationException(GenerationResult.EXEC_ERROR, "Error while importing system certificate into keychain.", null);
					}
					
				} else {
					log.debug("Will add user certificate...");
					
					final String[] command;
					// A non-empty filename targets that keychain via k=; otherwise certtool uses
					// the default keychain; r= supplies the private key either way.
					if(tempKeychainFilename != null && tempKeychainFilename.length() > 0) {
						log.debug("Will add to keychain: " + tempKeychainFilename);
						command = new String[]{ "certtool", "i", certFile.getAbsolutePath(), "k=" + tempKeychainFilename, "r=" + pvkFile.getAbsolutePath() };	
					} else {
						log.debug("Will add to default keychain");
						command = new String[] { "certtool", "i", certFile.getAbsolutePath(), "r=" + pvkFile.getAbsolutePath() };
					}
					if(debug) { log.debug(Util.join(command)); }
					
					final CommandResponse response = handler.executeCommand(command);
					response.waitFor();
					if(response == null) {
						log.debug("Response is null.");
						throw new CertificateGenerationException(GenerationResult.EXEC_ERROR, "Error while importing certificate into keychain.  Received null response.", null);
					}
					if(debug) {
						log.info("Standard Out: " + Util.join(response.getOutput(), "\n"));
						log.info("Standard Err: " + Util.join(response.getError(), "\n"));
						log.debug("CERT FILE: " + certFile.getAbsolutePath());
						log.debug("CERT: " + certFile.exists());
					}
					// Any stderr output, even a warning, is treated as a failed import.
					if(Util.join(response.getError()).length() > 0) {
						log.debug("CERT FILE: " + certFile.getAbsolutePath());
						log.debug("CERT: " + certFile.exists());
						log.debug("STDERR: " + Util.join(response.getError()));
						log.debug("STDOUT: " + Util.join(response.getOutput()));
						throw new CertificateGenerationException(GenerationResult.SAVE_TO_KEYCHAIN_ERROR, "Error writing to keychain: " + Util.join(response.getError()), null);
					}
				}
			} catch(IOException e) {
				throw new CertificateGenerationException(GenerationResult.EXEC_ERROR, "Error while importing certificate into keychain.", e);
			}
			
			//	Convert to PKCS #12.
			final String p12password = (Math.random() + "-" + Util.generateGuid() + Util.generateGuid());
			BanishedWords.add(p12password, "[PKCS12]");
			try {
				
				p12File = File.createTempFile("cpn_pub_", ".pkcs12");
				final String[] command = new String[] { "openssl", "pkcs12", "-export", "-in", certFile.getAbsolutePath(), "-inkey", pvkFile.getAbsolutePath(), "-out", p12File.getAbsolutePath(), "-password", "pass:" + p12password };
				
				if(debug) { log.debug(command); }
				final CommandResponse response = handler.executeCommand(command);
				response.waitFor();
				// Unlike the import, an export error only logs a warning and leaves
				// certificateResponse null.
				if(Util.join(response.getError()).length() > 0) {
					log.warn("An error occurred while processing pkcs12 file.  Err: " + Util.join(response.getError()));
					
				} else {
					final byte[] pkcs12Cert = FileUtil.readBytes(p12File);
					certificateResponse = new CertificateResponse(p12password, pkcs12Cert);
				}
			} catch(IOException e) {
				log.info("Error while creating P12.");
				throw new CertificateGenerationException(GenerationResult.EXEC_ERROR, "Error while importing certificate into keychain.", e);
			}
		} finally {
			// Deletion is skipped in debug mode so the files can be inspected; otherwise
			// undeletable files are removed at JVM exit.
			if(!debug && pvkFile != null && !pvkFile.delete()) { pvkFile.deleteOnExit(); }
			if(!debug && certFile != null && !certFile.delete()) { certFile.deleteOnExit(); }
			if(!debug && p12File != null && !p12File.delete()) { p12File.deleteOnExit(); }
		}

		if(debug && certificateResponse != null) {
			log.debug("COMMON NAME: " + certificateResponse.getCommonName());
			log.debug("EMAIL: " + certificateResponse.getEmailAddress());
			// The password itself is never logged, only whether it is present.
			log.debug("P12 PWD: " + (certificateResponse.getPkcs12Password() != null ? "[hidden]" : "null"));
			log.debug("P12 CERT: " + (certificateResponse.getPkcs12Certificate() != null ? certificateResponse.getPkcs12Certificate().length : "-1" ));
		}
		return certificateResponse;
	}
	
	/**
	 * Text with neither a PKCS7 nor a CERTIFICATE PEM header (matched in any case) is assumed to
	 * be DER already and returned as its platform-default bytes.
	 */
	public static byte[] convertTextToDer(final CommandHandler handler, final String certText) throws CertificateGenerationException {
		
		log.debug("Will convert cert to DER...");
		final boolean isPkcs7 = certText != null && certText.toUpperCase().indexOf("-----BEGIN PKCS7-----") >= 0;
		final boolean isPem = certText != null && certText.toUpperCase().indexOf("-----BEGIN CERTIFICATE-----") >= 0;
		log.debug("  Cert is:  PKCS#7: " + isPkcs7 + "  PEM: " + isPem);
		File certFile = null;	
		
		if(!isPkcs7 && !isPem) {
			log.debug("Certificate text appears to already be a DER.");
			return certText.getBytes();
		}

		// Reduces a PKCS #7 bundle to PEM first, so the openssl x509 step below always receives
		// PEM input.
		final String pemCert_text = convertTextToPem(handler, certText);
		
		//	If we got here, hopefully we have a PEM cert.

		try {
			//	Create temp file.
			try {
				certFile = File.createTempFile("cpn_pem_", ".pem");
				FileUtil.write(certFile.getAbsolutePath(), pemCert_text);
				log.debug("  Temp file is " + certFile.getAbsolutePath());
			} catch(IOException e) {
				throw new CertificateGenerationException(GenerationResult.FILE_ERROR, "Error while creating private key and cert files.", e);
			}

			//	Convert cert to DER.
			try {
				log.debug("Will convert PEM...");
				// Input and output are the same file, so the PEM text is replaced in place by DER
				// bytes.
				final CommandResponse response2 = handler.executeCommand(new String[] { "openssl", "x509", "-inform", "PEM", "-outform", "DER", "-in", certFile.getAbsolutePath(), "-out", certFile.getAbsolutePath() });
				response2.waitFor();
				log.debug("  Cert file: " + certFile.exists());
				log.debug("  Cert File AS DER: " + FileUtil.read(certFile));
				
				// Any stderr output is treated as failure, even if a DER file was written.
				if(Util.join(response2.getError()).length() > 0) {
					throw new CertificateGenerationException(GenerationResult.EXEC_ERROR, "Error received while transform certificate.", null);
				}

			} catch(IOException e) {
				throw new CertificateGenerationException(GenerationResult.EXEC_ERROR, "Error while transforming certificate.", e);
			}
					
			//	Read DER bytes.
			try {
				log.debug("  Cert file at reading bytes: " + certFile.exists());
				return FileUtil.readBytes(certFile);
			} catch(IOException e) {
				throw new CertificateGenerationException(GenerationResult.FILE_ERROR, "Error while reading DER certificate.", e);
			}
			
		} finally {
			if(certFile != null && !certFile.delete()) { certFile.deleteOnExit(); }
		}		
	}

	/**
	 * PEM input is returned unchanged; PKCS #7 is converted with openssl; any other text is
	 * written to a temp file and read back unchanged.
	 */
	public static String convertTextToPem(final CommandHandler handler, final String certText) throws CertificateGenerationException {
		
		log.debug("Will convert cert to Pem...");
		final boolean isPkcs7 = certText != null && certText.toUpperCase().indexOf("-----BEGIN PKCS7-----") >= 0;
		final boolean isPem = certText != null && certText.toUpperCase().indexOf("-----BEGIN CERTIFICATE-----") >= 0;
		log.debug("  Cert is:  PKCS#7: " + isPkcs7 + "  PEM: " + isPem);
		File certFile = null;	
		
		if(isPem) {
			//	Nothing to do.  Certificate looks okay.
			return certText;
		}
		
		try {
			//	Create temp file.
			try {
				certFile = File.createTempFile("cpn_pkcs7_", ".p7b");
				FileUtil.write(certFile.getAbsolutePath(), certText);
				log.debug("  Temp file is " + certFile.getAbsolutePath());
			} catch(IOException e) {
				throw new CertificateGenerationException(GenerationResult.FILE_ERROR, "Error while creating private key and cert files.", e);
			}

			//	Convert cert to PEM.
			if(isPkcs7) {
				log.debug("Will convert PKCS7...");
				try {
					// -print_certs extracts the certificates from the bundle as PEM, overwriting
					// the input file in place.
					final CommandResponse response2 = handler.executeCommand(new String[] { "openssl", "pkcs7", "-print_certs", "-outform", "PEM", "-in", certFile.getAbsolutePath(), "-out", certFile.getAbsolutePath() });
					response2.waitFor();
					log.debug("  Cert file: " + certFile.exists());
					log.debug("  Cert File AS PEM: " + FileUtil.read(certFile));
					
					if(Util.join(response2.getError()).length() > 0) {
						throw new CertificateGenerationException(GenerationResult.EXEC_ERROR, "Error received while transforming certificate from PKCS7 to PEM.", null);
					}
					
				} catch(IOException e) {
					throw new CertificateGenerationException(GenerationResult.EXEC_ERROR, "Error while transforming certificate from PKCS7 to PEM.", e);
				}
			}
			
			//	Read PEM text.
			try {
				log.debug("  Cert file at reading bytes: " + certFile.exists());
				final String pem = FileUtil.read(certFile);
				return pem;
			} catch(IOException e) {
				throw new CertificateGenerationException(GenerationResult.FILE_ERROR, "Error while reading PEM certificate.", e);
			}
			
		} finally {
			if(certFile != null && !certFile.delete()) { certFile.deleteOnExit(); }
		}		
	}
	
	public enum GenerationResult {
		SUCCESSFUL,
		ENCODING_ERROR,
		URL_ERROR,
		CSR_AND_PRIVATE_KEY_ERROR,
		CSR_ERROR,
		PRIVATE_KEY_ERROR,
		SERVER_ERROR,
		AUTHENTICATION_ERROR,
		MACHINE_ERROR,
		SAVE_TO_KEYCHAIN_ERROR,
		UNKNOWN_ERROR,
		FILE_ERROR,
		EXEC_ERROR
	}
	/**
	 * Carries a GenerationResult code with the plain message; the three-argument form appends the
	 * code, so FILE_ERROR with "Error reading csr." gives "Error reading csr.(ERROR: FILE_ERROR)",
	 * while the two-argument form keeps the message as is.
	 */
	public static class CertificateGenerationException extends Exception {
		private static final long serialVersionUID = 1L;
		private GenerationResult errorCode;
		private String basicMessage;
		public CertificateGenerationException(final GenerationResult errorCode, final String basicMessage, final Exception e) {
			super(basicMessage + "(ERROR: " + errorCode.name() + ")", e);
			this.basicMessage = basicMessage;
			this.errorCode = errorCode;
		}
		public CertificateGenerationException(final GenerationResult errorCode, final String basicMessage) {
			super(basicMessage, null);
			this.basicMessage = basicMessage;
			this.errorCode = errorCode;
		}
		public String getBasicMessage() { return basicMessage; }
		public GenerationResult getErrorCode() { return errorCode; }
		
	}
	
}
