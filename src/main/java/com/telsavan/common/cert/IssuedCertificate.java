/*
 * Wraps a certificate response by pulling a thumbprint and certificate text out of tag-delimited
 * data, and keeps the raw bytes, a private key string and a default common name alongside. Parsing
 * happens once in the constructor; getCertificate parses the stored text into an X509Certificate
 * on each call.
 */
package com.telsavan.common.cert;

/**
 * 
 * The IssuedCertificate object contains the content of a typical certificate with some
 * additional data for retrieving the default CN or Private Key data for the CSR that was used to request the 
 * certificate.
 * 
 *
 */
public class IssuedCertificate {
	private final String cls_Thumbprint;
	private final String cls_CertificateData;
	private final byte[] cls_CertificateBytes;
	private final String cls_PrivateKey;
	private final String cls_DefaultCommonName;

	public IssuedCertificate(byte[] ba_Data, String s_PrivateKey, String s_DefaultCommonName) {
		cls_PrivateKey = s_PrivateKey;
		cls_DefaultCommonName = s_DefaultCommonName;
		
		// Decoded with the platform default charset.
		String s_Data = new String(ba_Data);
		String s_Thumbprint = "";
		// The opening tag may carry attributes, so the value starts after the first '>' that
		// follows it; for example, <thumbprint a="1">AB12</thumbprint> gives AB12. Without both
		// tags the thumbprint stays empty.
		if(s_Data.indexOf("<thumbprint") >= 0 && s_Data.indexOf("</thumbprint>") >= 0) {
			s_Thumbprint = s_Data.substring(s_Data.indexOf(">", s_Data.indexOf("<thumbprint")) + 1);
			s_Thumbprint = s_Thumbprint.substring(0, s_Thumbprint.indexOf("</thumbprint>"));
		}
		this.cls_Thumbprint = s_Thumbprint;
		
		String cert = "";
		if(s_Data.indexOf("<certificate>") >= 0 && s_Data.indexOf("</certificate>") >= 0) {
			// The text is trimmed to run from the first '-' to the last '-' before the closing
			// tag, which strips whitespace around a PEM block.
			cert = s_Data.substring(s_Data.indexOf("<certificate>") + "<certificate>".length());
			if (cert.indexOf("-") >= 0) {
				cert = cert.substring(cert.indexOf("-"));
			}
			cert = cert.substring(0, cert.indexOf("</certificate>"));
			if (cert.lastIndexOf("-") >= 0)
				cert = cert.substring(0, cert.lastIndexOf("-") + 1);
		} else {
			// Without both certificate tags, the whole decoded data is taken as the certificate.
			cert = s_Data;
		}

		this.cls_CertificateData = cert;
		System.out.println("THUMBPRINT: '" + this.cls_Thumbprint + "'");
		System.out.println("CERT: '" + this.cls_CertificateData + "'");

		this.cls_CertificateBytes = ba_Data;
	}
	public String getThumbprint() {
		return cls_Thumbprint;
	}
	public String getCertificateData() {
		return cls_CertificateData;
	}
	public java.security.cert.X509Certificate getCertificate() throws java.security.cert.CertificateException {
		return CertUtil.getCertificateFromString(cls_CertificateData);
	}
	public byte[] getCertificateBytes() {
		return cls_CertificateBytes;
	}
	public String getPrivateKey() {
		return cls_PrivateKey;
	}
	public String getDefaultCommonName() {
		return cls_DefaultCommonName;
	}

}
