/*
 * Holds a certificate with its optional replacement and up to three issuer chains (to trust, an
 * alternate trust chain, and to root), and renders them all as a text report. The constructor
 * stores an empty array for any chain whose flag is false, so those chains report length zero.
 * Entry 1 of a chain is read as the issuer of the certificate. getSummary prints the certificate
 * first, then the replacement, then each chain from entry 1 onward.
 */
package com.telsavan.common.cert;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CertificateChain {

	private final X509Certificate cls_Certificate;
	private final X509Certificate cls_ReplacementCertificate;

	private final boolean cls_IsChainedToTrust;
	private final X509Certificate[] cls_ChainToTrust;
	private final X509Certificate[] cls_AltChainToTrust;

	private final boolean cls_IsChainedToRoot;
	private final X509Certificate[] cls_ChainToRoot;
	
	public CertificateChain(X509Certificate cls_Certificate, X509Certificate cls_ReplacementCertificate,
							boolean cls_IsChainedToTrust, X509Certificate[] cls_ChainToTrust, X509Certificate[] cls_AltChainToTrust,
							boolean cls_IsChainedToRoot, X509Certificate[] cls_ChainToRoot) {
		
		this.cls_Certificate = cls_Certificate;
		this.cls_ReplacementCertificate = cls_ReplacementCertificate;

		this.cls_IsChainedToTrust = cls_IsChainedToTrust;
		// A chain passed with its flag false is dropped, not stored.
		this.cls_ChainToTrust = cls_IsChainedToTrust ? cls_ChainToTrust : new X509Certificate[0];
		// The alternate chain is kept only when the trust flag is true and an array was given;
		// otherwise it becomes empty.
		this.cls_AltChainToTrust = cls_IsChainedToTrust ? (cls_AltChainToTrust != null ? cls_AltChainToTrust : new X509Certificate[0]) : new X509Certificate[0];

		this.cls_IsChainedToRoot = cls_IsChainedToRoot;
		this.cls_ChainToRoot = cls_IsChainedToRoot ? cls_ChainToRoot : new X509Certificate[0];

	}
	
	public X509Certificate getCertificate() {
		return cls_Certificate;
	}
	
	public X509Certificate getReplacementCertificate() {
		return cls_ReplacementCertificate;
	}
	
	public boolean isChainedToTrust() {
		return cls_IsChainedToTrust;
	}
	
	public X509Certificate[] getChainToTrust() {
		return cls_ChainToTrust;
	}

	public X509Certificate[] getAltChainToTrust() {
		return cls_AltChainToTrust;
	}
	
	public boolean isChainedToRoot() {
		return cls_IsChainedToRoot;
	}

	public X509Certificate[] getChainToRoot() {
		return cls_ChainToRoot;
	}

	public boolean hasAlternateTrustChain() {
		return cls_AltChainToTrust != null && cls_AltChainToTrust.length > 0;
	}

	public X509Certificate getAlternateIssuer() {
		// Entry 1 is read as the alternate issuer, so an alternate chain of length 0 or 1 yields
		// null.
		if (getAltChainToTrust().length > 1)
			return getAltChainToTrust()[1];
		return null;
	}
	
	/**
	 * Return the intermediate cert that issued the cert in the chain.
	 * 
	 * @return the issuing certificate, or null if none is known
	 */
	public X509Certificate getParentCertificate() {
		// The trust chain wins over the root chain; for example, a trust chain of length 1 and a
		// root chain of length 3 return the root chain's entry 1.
		if (isChainedToTrust() && getChainToTrust().length > 1) {
			return getChainToTrust()[1];
		}
		if (isChainedToRoot() && getChainToRoot().length > 1) {
			return getChainToRoot()[1];
		}
		
		return null; //the cert itself is root
	}
	
	/**
	 * Builds the report by string concatenation, calling the private per-certificate getSummary
	 * for each certificate shown.
	 */
	public String getSummary() throws Exception {
		String s_Summary = "*****CERTIFICATE INFORMATION*****\n" + getSummary(getCertificate()) + "\n" +
						   "Behavior:\n" + 
						   "IsChainedToTrust: " + isChainedToTrust() + "\n" + 
						   "TrustChainSize: " + getChainToTrust().length + "\n" + 
						   "IsChainedToRoot: " + isChainedToRoot() + "\n" + 
						   "RootChainSize: " + getChainToRoot().length + "\n";
		
		if (getReplacementCertificate() == null) {
			s_Summary += "Certificate has not been replaced.\n";
		} else {
			s_Summary += "\n\n*** Certificate has been replaced by:\n\n" + getSummary(getReplacementCertificate());
		}
		
		// Each loop starts at index 1, skipping entry 0, so a chain of length 1 adds no section.
		if (getChainToRoot().length > 1) {
			s_Summary += "\n\nChain To Root:\n\n";
			for (int i = 1; i < getChainToRoot().length; i++) {
				s_Summary += getSummary(getChainToRoot()[i]) + "\n\n";
			}
		}

		if (getChainToTrust().length > 1) {
			s_Summary += "\n\nChain To Trust:\n\n";
			for (int i = 1; i < getChainToTrust().length; i++) {
				s_Summary += getSummary(getChainToTrust()[i]) + "\n\n";
			}
		}

		if (getAltChainToTrust().length > 1) {
			s_Summary += "\n\nChain To Alt Trust:\n\n";
			for (int i = 1; i < getAltChainToTrust().length; i++) {
				s_Summary += getSummary(getAltChainToTrust()[i]) + "\n\n";
			}
		}
		
		return s_Summary;
	}
	
	/**
	 * SimpleDateFormat keeps mutable state and is not thread-safe, so this shared instance is only
	 * used inside synchronized(DATE_FORMAT).
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	
	private String getSummary(X509Certificate cert) {
		String thumbprint = "Unknown";
		
		// If the thumbprint cannot be computed, the report shows "Unknown" instead of failing.
		try {
			thumbprint = CertUtil.getThumbprint(cert);
		} catch (Exception e) {
		}
		
		String s_NotAfter;
		String s_NotBefore;
		synchronized (DATE_FORMAT) {
			s_NotAfter = DATE_FORMAT.format(cert.getNotAfter());
			s_NotBefore = DATE_FORMAT.format(cert.getNotBefore());
		}
		
		String s_Summary = "-----------------------------------------------------------------\n" +
						   "Thumbprint: " + thumbprint + "\n" + 
				   		   "Common Name: " + CertUtil.getCommonName(cert) + "\n" + 
				   		   "Email Address: " + CertUtil.getEmailAddress(cert) + "\n" + 
				   		   "Subject: " + cert.getSubjectDN() + "\n" + 
				   		   "Public Key: " + CertUtil.hexify(cert.getPublicKey().getEncoded()) + "\n" +
				   		   "Expiration Date: " + s_NotAfter + "\n" + 
				   		   "Start Date: " + s_NotBefore + "\n" + 
				   		   "-----------------------------------------------------------------";
		
		return s_Summary;
	}

}
