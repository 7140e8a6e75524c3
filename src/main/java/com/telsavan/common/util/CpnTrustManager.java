/*
 * Builds an X509 trust manager whose trust comes from the certificates passed to its constructor.
 * The constructor loads them into a new, empty in-memory JKS keystore and has a PKIX
 * TrustManagerFactory build trust managers from it. It keeps the first extended manager the
 * factory returns, and every check and getAcceptedIssuers then delegates to that stored manager.
 */
package com.telsavan.common.util;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * <p><b><u>Description</u><br/><b/>
 * Provides programmatic access to trust management.
 *
 */
public class CpnTrustManager extends X509ExtendedTrustManager
{
		/**
		 * Set once by the constructor, and each override below forwards to it unchanged.
		 */
		private X509ExtendedTrustManager pkixTrustManager;

		public CpnTrustManager(List<X509Certificate> trusted) throws IOException, CertificateException, NoSuchAlgorithmException, KeyStoreException {

				// Create a new keystore.
				KeyStore ks = KeyStore.getInstance("JKS");

				// Initialize it empty.
				ks.load(null, null);

				// Add each trusted cert.
				for (int i = 0; trusted != null && i < trusted.size(); i++) {
						// Aliases Cert-0, Cert-1 and so on follow list order, so each index gives
						// a distinct entry, while a null list adds none.
						ks.setCertificateEntry("Cert-" + i, trusted.get(i));
				}

				TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
				// The keystore's certificate entries become the trust anchors that the factory's
				// managers validate chains against.
				tmf.init(ks);

				TrustManager tms [] = tmf.getTrustManagers();

				for (int i = 0; i < tms.length; i++)
				if (tms [i] instanceof X509ExtendedTrustManager) {
					this.pkixTrustManager = (X509ExtendedTrustManager) tms[i];
					// Stops at the first match, so any later managers from the factory are
					// ignored.
					break;
				}
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
				this.pkixTrustManager.checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
						throws CertificateException {
				// Throws CertificateException when the server chain does not lead to one of the
				// keystore certificates.
				this.pkixTrustManager.checkServerTrusted(chain, authType);
		}

	    @Override
	    public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
		pkixTrustManager.checkClientTrusted(chain, authType, socket);
	    }
	    
	    @Override
	    public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
		pkixTrustManager.checkClientTrusted(chain, authType, engine);
	    }
	    
	    @Override
	    public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
		pkixTrustManager.checkServerTrusted(chain, authType, socket);
	    }
	    
	    @Override
	    public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
		pkixTrustManager.checkServerTrusted(chain, authType, engine);
	    }
	    
		@Override
		public X509Certificate[] getAcceptedIssuers() {
				// Returns the issuers derived from the keystore certificates.
				return this.pkixTrustManager.getAcceptedIssuers();
		}
}
