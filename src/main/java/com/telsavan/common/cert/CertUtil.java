package com.telsavan.common.cert;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertStore;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class contains a collection of certificate utilities.
 *
 * This class contains the following basic groups of utilities or functions:
 *  - Keystore and certificate manipulation
 *  - Thumbprint <-> string conversions
 *  - Certificate utilities, determining if a certificate is an intermediary CA, root CA, server certificate, etc.
 *  - Common name retrieval
 *  - String delimiting
 */
public class CertUtil
{
	//Static Variables
	private final static Logger log = Logger.getLogger(CertUtil.class);
	/**
	 * Created on first use by getCertificateFactory and then reused for all X.509 parsing here.
	 */
	private static CertificateFactory CERTIFICATE_FACTORY = null;

	//Keystore and certificate manipulation
	//This section contains most of the functions involved in the manipulation of keystores, certificates, and the like.

	/**
	 * Returns the CertificateFactory.  The static variable is initialize if needed.
	 *
	 * @return A reference to the CertificateFactory.
	 * @throws CertificateException
	 */
	public static CertificateFactory getCertificateFactory() throws CertificateException
	{
		if(CERTIFICATE_FACTORY == null) CERTIFICATE_FACTORY = CertificateFactory.getInstance("X.509");
		return(CERTIFICATE_FACTORY);
	}

	/**
	 * Returns a blank keystore, initializing it so it can be used.
	 *
	 * @return a blank keystore.
	 * @throws KeyStoreException
	 */
	public static KeyStore getBlankKeystore() throws KeyStoreException
	{
		KeyStore
			cls_KeyStore = null;

		cls_KeyStore = KeyStore.getInstance("jks");
		// Failures from load are swallowed, so a KeyStore instance is always returned.
		try
		{
			cls_KeyStore.load(null);   //Ensures that keystore is initialized.
		}
		catch(CertificateException e) {}
		catch(NoSuchAlgorithmException e) {}
		catch(IOException e) {}
		return(cls_KeyStore);
	}

	/**
	 * Determines if a certificate is self-signed.
	 *
	 * @param cls_X509Certificate the certificate
	 * @return true if self-signed
	 */
	public static boolean isSelfSigned(X509Certificate cls_X509Certificate)
	{
		//Test signature (not issuer/subject patterns)
		try
		{
			// Verifying against its own public key succeeds only if the certificate signed itself;
			// another signer ends in one of the exceptions below.
			cls_X509Certificate.verify(cls_X509Certificate.getPublicKey());
			return(true);
		}
		catch(SignatureException e)
		{
			return(false);
		}
		catch(InvalidKeyException e)
		{
			return(false);
		}
		catch(NoSuchProviderException e)
		{
			return(false);
		}
		catch(CertificateException e)
		{
			return(false);
		}
		catch(NoSuchAlgorithmException e)
		{
			// When the signature algorithm is unavailable, this falls back to comparing issuer and
			// subject DNs; a null issuer counts as self-signed.
			return(cls_X509Certificate.getIssuerDN() == null || cls_X509Certificate.getIssuerDN().equals(cls_X509Certificate.getSubjectDN()));
		}
	}

	/**
	 * Returns a certificate from a filename.
	 *
	 * @param f_CertificateFile the certificate file
	 * @return the certificate from a filename
	 * @throws CertificateException
	 * @throws FileNotFoundException
	 */
	public static X509Certificate getCertificateFromFile(File f_CertificateFile) throws CertificateException, FileNotFoundException
	{
		return(getCertificateFromFile(f_CertificateFile, getCertificateFactory()));
	}

	/**
	 * Returns a certificate from a filename.
	 *
	 * @param f_CertificateFile the certificate file
	 * @param cls_CertificateFactory reference to the certificate factory
	 * @return the certificate from a filename
	 * @throws CertificateException
	 * @throws FileNotFoundException
	 */
	public static X509Certificate getCertificateFromFile(File f_CertificateFile, CertificateFactory cls_CertificateFactory) throws CertificateException, FileNotFoundException
	{
		FileInputStream
			cls_FileInputStream = new FileInputStream(f_CertificateFile);
		try
		{
			return((X509Certificate)cls_CertificateFactory.generateCertificate(cls_FileInputStream));
		}
		finally
		{
			try { cls_FileInputStream.close(); } catch(IOException e) {}
		}
	}

	/**
	 * Returns a certificate from a string presenting the certificate.
	 *
	 * @param s_Cert the certificate as a string
	 * @return the certificate
	 * @throws CertificateException
	 */
	public static X509Certificate getCertificateFromString(String s_Cert) throws CertificateException
	{
		return(getCertificateFromString(s_Cert, getCertificateFactory()));
	}

	/**
	 * Returns a certificate from a string presenting the certificate.
	 *
	 * @param s_Cert the certificate as a string
	 * @param cls_CertificateFactory the CertificateFactory
	 * @return the certificate
	 * @throws CertificateException
	 */
	public static X509Certificate getCertificateFromString(String s_Cert, CertificateFactory cls_CertificateFactory) throws CertificateException
	{
		// The string is encoded with the platform default charset.
		return((X509Certificate)cls_CertificateFactory.generateCertificate(new ByteArrayInputStream(s_Cert.getBytes())));
	}

	/**
	 * Add a certificate to the keystore.
	 *
	 * @param cls_KeyStore the keystore
	 * @param cls_X509Certificate the certificate
	 * @throws CertificateEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws KeyStoreException
	 */
	public static void addCertificateToKeystore(KeyStore cls_KeyStore, X509Certificate cls_X509Certificate) throws CertificateEncodingException, NoSuchAlgorithmException, KeyStoreException
	{
		// The alias is the SHA-1 thumbprint, so adding the same certificate twice replaces the
		// entry rather than duplicating it.
		cls_KeyStore.setCertificateEntry(getThumbprint(cls_X509Certificate), cls_X509Certificate);
	}

	/**
	 * Load all of the certificates in the folder and subfolders.
	 *
	 * @param f_CertFolder the folder to retrieve certificates from
	 * @return the list of certificates
	 * @throws Exception
	 */
	public static X509Certificate[] getCertificatesFromFolder(File f_CertFolder) throws Exception
	{
		return(getCertificatesFromFolder(f_CertFolder, getCertificateFactory()));
	}

	/**
	 * Load all of the certificates in the folder and subfolders.
	 *
	 * @param f_CertFolder the folder to retrieve certificates from
	 * @param cls_CertificateFactory the certificate factory
	 * @return The list of certificates.
	 * @throws Exception
	 */
	public static X509Certificate[] getCertificatesFromFolder(File f_CertFolder, CertificateFactory cls_CertificateFactory) throws Exception
	{
		ArrayList
			alist_Certs = new ArrayList();
		X509Certificate[]
			arr_CertsInThisPath = null,
			arr_Certs = null;

		// A null folder gives an empty array. A plain file is read as one certificate; directories
		// are walked recursively, and any file that cannot be parsed as a certificate makes the
		// whole load throw.
		if(f_CertFolder != null)
		{
			if(f_CertFolder.isFile())
			{
				alist_Certs.add(
					getCertificateFromFile(f_CertFolder, cls_CertificateFactory));
			}
			else
			{
				File []
					arr_CertFiles = f_CertFolder.listFiles();
				// listFiles returns null for an unreadable directory, which is treated as empty.
				for(int i = 0; arr_CertFiles != null && i < arr_CertFiles.length; i++)
				{
					if(arr_CertFiles[i].isFile())
					{
						alist_Certs.add(
							getCertificateFromFile(arr_CertFiles[i], cls_CertificateFactory));
					}
					else
					{
						arr_CertsInThisPath = getCertificatesFromFolder(arr_CertFiles[i], cls_CertificateFactory);
						if(arr_CertsInThisPath != null)
						{
							for(int i2 = 0; i2 < arr_CertsInThisPath.length; i2++)
							{
								alist_Certs.add(arr_CertsInThisPath[i2]);
							}
						}
					}
				}
			}
		}   //if(f_CertFolder != null)

		arr_Certs = new X509Certificate[alist_Certs.size()];
		alist_Certs.toArray(arr_Certs);
		return(arr_Certs);
	}

	/**
	 * Returns a CertificateChain object, given a series of (optional) root certificates, a series of (optional) intermediate certificates
	 * (i.e., certificate authorities (CAs)), and an end-entity certificate (i.e., user or server certificate).  There must be at least
	 * one root CA in order to determine how the certificate chains.
	 * If there are no certificates available to chain the end entity certificate to, it is immediately identified as untrusted and a CertificateChain
	 * object is returned quickly.
	 *
	 * @param arr_RootCertificates list of root certificates used for signing operations.
	 * @param arr_IntermediaryCertificates list of intermediary CAs (skip if there are no sub-CAs involved).
	 * @param cls_CertificateToTest the certificate that must be tested.
	 * @param b_PrintToStdErr true if information should be printed to STDOUT or FALSE otherwise
	 * @return a CertificateChain object.
	 * @throws Exception
	 */
	public static CertificateChain getCertificateChain(X509Certificate[] arr_RootCertificates, X509Certificate[] arr_IntermediaryCertificates, X509Certificate cls_CertificateToTest, boolean b_PrintToStdErr) throws Exception
	{
		CertificateChain
			cls_CertificateChain = null;
		X509Certificate
			cls_NewestAIA = null;
		KeyStore
			cls_KeyStore = null;
		List
			list_Certificates = null;
		X509CertSelector
			cls_X509CertSelector = null;
		X509Certificate[]
			arr_ChainToBestTrust = null,
			arr_ChainToMinimalTrust = null;

		//Base Cases:  No certificate given or cannot chain to a root
		if(cls_CertificateToTest == null)
		{
			if(b_PrintToStdErr) System.out.println("Certificate is null.");
			return(
				new CertificateChain(
					cls_CertificateToTest,
					null,
					false,
					new X509Certificate[0],
					new X509Certificate[0],
					false,
					new X509Certificate[0]));
		}
		// Computed before the trust checks so even untrusted results report a newer certificate
		// with the same key.
		cls_NewestAIA = getNewestCert(
			findSupercedingCertificate(arr_RootCertificates, cls_CertificateToTest),
			findSupercedingCertificate(arr_IntermediaryCertificates, cls_CertificateToTest));

		//Advanced Base Case:  Cannot chain to a root
		cls_KeyStore = KeyStore.getInstance("jks");
		cls_KeyStore.load(null);  //Ensures that keystore is initialized.
		if(arr_RootCertificates != null)
		{
			for(int i = 0; i < arr_RootCertificates.length; i++)
			{
				if(arr_RootCertificates[i] != null)
				{
					if(b_PrintToStdErr) System.out.println("Root CA: " + getThumbprint(arr_RootCertificates[i]));
					// Null roots are skipped, and roots are keyed by thumbprint, so duplicates
					// collapse into one entry.
					cls_KeyStore.setCertificateEntry(getThumbprint(arr_RootCertificates[i]), arr_RootCertificates[i]);
				}
			}
		}
		// With no usable root, the result is reported as untrusted here rather than letting
		// PKIXBuilderParameters reject a keystore without trusted entries.
		if(cls_KeyStore.size() == 0)
		{
			if(b_PrintToStdErr) System.out.println("Keystore is blank.");
			return(
				new CertificateChain(
					cls_CertificateToTest,
					cls_NewestAIA,
					false,
					new X509Certificate[0],
					new X509Certificate[0],
					false,
					new X509Certificate[0]));
		}

		//Add each of the certificates to a list for processing
		list_Certificates = new ArrayList<>();
		if(arr_IntermediaryCertificates != null)
		{
			for(int i = 0; i < arr_IntermediaryCertificates.length; i++)
			{
				list_Certificates.add(arr_IntermediaryCertificates[i]);
				if(b_PrintToStdErr) System.out.println("Intermediary CA: " + getThumbprint(arr_IntermediaryCertificates[i]));
			}
		}
		// The end-entity certificate must also be in the store, since the selector only names it.
		list_Certificates.add(cls_CertificateToTest);   //End entity cert to test

		//Search for first chain
		cls_X509CertSelector = new X509CertSelector();
		cls_X509CertSelector.setCertificate(cls_CertificateToTest);   //Chain to this certificate

		CertPathBuilder
			cls_CertPathBuilder = CertPathBuilder.getInstance("PKIX");
		PKIXBuilderParameters
			cls_PKIXBuilderParameters = new PKIXBuilderParameters(cls_KeyStore, cls_X509CertSelector);

		cls_PKIXBuilderParameters.setRevocationEnabled(false);   //Revocation is not checked here
		cls_PKIXBuilderParameters.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(list_Certificates)));
		try
		{
			PKIXCertPathBuilderResult
				cls_PKIXCertPathBuilderResult = null;
			boolean
				b_IsSelfSigned = false;
			List
				list_ChainToBestTrust = null;

			//Find the first chain
			cls_PKIXCertPathBuilderResult = (PKIXCertPathBuilderResult)cls_CertPathBuilder.build(cls_PKIXBuilderParameters);
			X509Certificate
				cls_TrustedCert = cls_PKIXCertPathBuilderResult.getTrustAnchor().getTrustedCert();
			list_ChainToBestTrust = cls_PKIXCertPathBuilderResult.getCertPath().getCertificates();
			// e.g. a path of leaf and one intermediate gives three entries, with the anchor at
			// index 2.
			arr_ChainToBestTrust = new X509Certificate[list_ChainToBestTrust.size() + 1];   //The cert path does not contain the trust anchor, so it is appended
			list_ChainToBestTrust.toArray(arr_ChainToBestTrust);
			arr_ChainToBestTrust[arr_ChainToBestTrust.length - 1] = cls_TrustedCert;
			arr_ChainToMinimalTrust = arr_ChainToBestTrust;

			//Test to see if the root certificate is self-signed or recursively search for a chain all the way
			b_IsSelfSigned = isSelfSigned(cls_TrustedCert);
			// An anchor that is not self-signed is chained further by recursing with the anchor as
			// the certificate to test.
			if(!b_IsSelfSigned)
			{
				CertificateChain
					cls_CertificateChain2 = null;
				// arr_RootCertificates cannot be null here, since no roots meant an early return
				// above.
				X509Certificate
					arr_RootCertificatesNew[] = new X509Certificate[arr_RootCertificates.length],
					arr_IntermediaryCertificatesNew[] = new X509Certificate[arr_IntermediaryCertificates != null ? arr_IntermediaryCertificates.length : 0];

				//Get remainder of chain, excluding the trusted certificate so that it cannot be reused
				System.arraycopy(arr_RootCertificates, 0, arr_RootCertificatesNew, 0, arr_RootCertificates.length);
				if(arr_IntermediaryCertificates != null) System.arraycopy(arr_IntermediaryCertificates, 0, arr_IntermediaryCertificatesNew, 0, arr_IntermediaryCertificates.length);
				// Every root and intermediate sharing the anchor's public key is removed, so each
				// level drops at least one root and the recursion ends.
				for(int i = 0; i < arr_RootCertificatesNew.length; i++)
				{
					if(arr_RootCertificatesNew[i] != null && arr_RootCertificatesNew[i].getPublicKey().equals(cls_TrustedCert.getPublicKey()))
					{
						arr_RootCertificatesNew[i] = null;
					}
				}
				for(int i = 0; i < arr_IntermediaryCertificatesNew.length; i++)
				{
					if(arr_IntermediaryCertificatesNew[i] != null && arr_IntermediaryCertificatesNew[i].getPublicKey().equals(cls_TrustedCert.getPublicKey()))
					{
						arr_IntermediaryCertificatesNew[i] = null;
					}
				}
				cls_CertificateChain2 = getCertificateChain(arr_RootCertificatesNew, arr_IntermediaryCertificatesNew, cls_PKIXCertPathBuilderResult.getTrustAnchor().getTrustedCert(), b_PrintToStdErr);
				if(cls_CertificateChain2 != null)
				{
					X509Certificate[]
						arr_ChainToRoot = cls_CertificateChain2.getChainToRoot();
					if(arr_ChainToRoot.length >= 2)  //First certificate is the trusted certificate, which already ends this chain; only the certs above it are added
					{
						//Extend the chain with the remainder of the chain to the root
						arr_ChainToMinimalTrust = new X509Certificate[arr_ChainToBestTrust.length + arr_ChainToRoot.length - 1];
						System.arraycopy(arr_ChainToBestTrust, 0, arr_ChainToMinimalTrust, 0, arr_ChainToBestTrust.length);
						System.arraycopy(arr_ChainToRoot, 1, arr_ChainToMinimalTrust, arr_ChainToBestTrust.length, arr_ChainToRoot.length - 1);
					}
					// The recursive result's root flag replaces the anchor's own self-signed test.
					b_IsSelfSigned = cls_CertificateChain2.isChainedToRoot();
				}   //if(cls_CertificateChain2 != null)
			}   //if(!b_IsSelfSigned)
			// Removing the first anchor lets the second search find a chain to a different root,
			// if one exists.
			cls_KeyStore.deleteEntry(getThumbprint(cls_TrustedCert));

			//Search again for another possible chain, in case the keystore has additional chains
			X509Certificate[]
				arr_ChainToAnyTrust = new X509Certificate[0];
			// If no second chain is found, arr_ChainToAnyTrust stays empty and the first chain
			// still counts as trusted.
			if(cls_KeyStore.size() > 0)
			{
				try
				{
					cls_PKIXBuilderParameters = new PKIXBuilderParameters(cls_KeyStore, cls_X509CertSelector);
					cls_PKIXBuilderParameters.setRevocationEnabled(false);   //Revocation is not checked here
					cls_PKIXBuilderParameters.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(list_Certificates)));
					cls_PKIXCertPathBuilderResult = (PKIXCertPathBuilderResult)cls_CertPathBuilder.build(cls_PKIXBuilderParameters);
					cls_TrustedCert = cls_PKIXCertPathBuilderResult.getTrustAnchor().getTrustedCert();
					List list_ChainToAnyTrust = cls_PKIXCertPathBuilderResult.getCertPath().getCertificates();
					arr_ChainToAnyTrust = new X509Certificate[list_ChainToAnyTrust.size() + 1];   //The cert path does not contain the trust anchor, so it is appended
					list_ChainToAnyTrust.toArray(arr_ChainToAnyTrust);
					arr_ChainToAnyTrust[arr_ChainToAnyTrust.length - 1] = cls_TrustedCert;
				}
				catch(CertPathBuilderException e)
				{
					if(b_PrintToStdErr) e.printStackTrace();
				}
			}   //if(cls_KeyStore.size() > 0)

			//Return the result of the entire operation in a complete CertificateChain object
			cls_CertificateChain = new CertificateChain(
				cls_CertificateToTest,
				cls_NewestAIA,
				true,
				arr_ChainToBestTrust,
				arr_ChainToAnyTrust,
				b_IsSelfSigned,
				arr_ChainToMinimalTrust);
		}
		catch(CertPathBuilderException e)
		{
			if(b_PrintToStdErr) e.printStackTrace();
			// Failing to build any chain is reported as untrusted with empty chains, not as an
			// exception.
			return(
				new CertificateChain(
					cls_CertificateToTest,
					cls_NewestAIA,
					false,
					new X509Certificate[0],
					new X509Certificate[0],
					false,
					new X509Certificate[0]));
		}   //try{}catch{}

		//Return the result
		return(cls_CertificateChain);
	}

	/**
	 * Determines if a certificate is a CA certificate or not.  Note that the implementation relies on the basic constraints extension
	 * and for certificates below V3, the self-signed logic as identified in isSelfSigned()
	 *
	 * @param cls_X509Certificate the certificate
	 * @return true if the certificate is a CA
	 */
	public static boolean isCaCertificate(X509Certificate cls_X509Certificate)
	{
		// V1 and V2 certificates have no basic constraints, so self-signed ones count as CAs. For
		// V3, getBasicConstraints is -1 for a non-CA or a missing extension and otherwise the path
		// length limit.
		if(cls_X509Certificate.getVersion() < 3)
		{
			//Return self-signed logic for all V1/V2 certificates
			return(isSelfSigned(cls_X509Certificate));
		}
		else
		{
			//Use basic constraints extension on V3 certificates
			if(cls_X509Certificate.getBasicConstraints() < 0) return(false); else return(true);
		}
	}

	/**
	 * Determines if the certificate is a root CA.  This is done by referencing the return values of isCaCertificate and isSelfSigned.
	 *
	 * @param cls_X509Certificate
	 * @return true if the CA is a root CA.
	 */
	public static boolean isRootCa(X509Certificate cls_X509Certificate)
	{
		return(isCaCertificate(cls_X509Certificate) && isSelfSigned(cls_X509Certificate));
	}

	/**
	 * Determines if the certificate is an an intermediary CA.  This is done by referencing the return values of isCaCertificate and isSelfSigned.
	 *
	 * @param cls_X509Certificate
	 * @return true if the CA is an intermediary CA.
	 */
	public static boolean isIntermediaryCa(X509Certificate cls_X509Certificate)
	{
		return(isCaCertificate(cls_X509Certificate) && !isSelfSigned(cls_X509Certificate));
	}

	/**
	 * Determines if the certificate is a server certificate.
	 *
	 * @param cls_X509Certificate
	 * @return true if the certificate is not a CA.
	 */
	public static boolean isServerCertificate(X509Certificate cls_X509Certificate)
	{
		return(!isCaCertificate(cls_X509Certificate));
	}

	/**
	 * Retrieves the issuing CA for a given end-entity certificate.
	 *
	 * @param f_RootCertificatesFolder
	 * @param f_IntermediaryCertificatesFolder
	 * @param f_CertificateToTest
	 * @param b_PrintToStdErr
	 * @return the selected certificate
	 * @throws Exception
	 */
	public static String getCertificateIssuerThumbprint(File f_RootCertificatesFolder, File f_IntermediaryCertificatesFolder, File f_CertificateToTest, boolean b_PrintToStdErr) throws Exception
	{
		X509Certificate
			arr_RootCertificates[] = null,
			arr_IntermediaryCertificates[] = null,
			cls_CertificateToTest = null;
		CertificateChain
			cls_CertificateChain = null;

		//Load the certificates; a root CA has no issuer
		arr_RootCertificates = getCertificatesFromFolder(f_RootCertificatesFolder);
		arr_IntermediaryCertificates = getCertificatesFromFolder(f_IntermediaryCertificatesFolder);
		cls_CertificateToTest = getCertificateFromFile(f_CertificateToTest);
		// A root CA has no issuer, so an empty string is returned; the same is returned when the
		// chain is untrusted or has a single entry.
		if(isRootCa(cls_CertificateToTest)) return("");

		//Determine intermediary CA
		cls_CertificateChain = getCertificateChain(arr_RootCertificates, arr_IntermediaryCertificates, cls_CertificateToTest, b_PrintToStdErr);
		if(b_PrintToStdErr) System.out.println("Chain Summary: \n" + cls_CertificateChain.getSummary());
		if(cls_CertificateChain.isChainedToTrust())
		{
			if(cls_CertificateChain.getChainToTrust().length > 1)
			{
				// Index 0 is the certificate itself, so index 1 is its direct issuer.
				return(getThumbprint(cls_CertificateChain.getChainToTrust()[1]));
			}
			else
			{
				if(b_PrintToStdErr) System.out.println("Chain length is: " + cls_CertificateChain.getChainToTrust().length);
			}
		}
		else
		{
			if(b_PrintToStdErr) System.out.println("Certificate is not trusted.");
		}
		return("");
	}

	//Thumbprint <-> string conversions
	//This section contains functions for converting between thumbprints and strings of various forms.

	/**
	 * Static reference to a SHA-1 digest.
	 */
	private static MessageDigest
		SHA1 = null;

	/**
	 * Returns a thumbprint based on a certificate.
	 *
	 * @param cls_Certificate the certificate
	 * @return the thumbprint
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateEncodingException
	 */
	public static synchronized String getThumbprint(X509Certificate cls_Certificate) throws NoSuchAlgorithmException, CertificateEncodingException
	{
		byte
			arr_CertificateContent[] = null,
			arr_Thumbprint[] = null;

		// The digest is created before the null check, so an unavailable SHA-1 throws even for a
		// null certificate, which otherwise gives "".
		if(SHA1 == null) SHA1 = MessageDigest.getInstance("SHA-1");
		if(cls_Certificate == null) return("");
		arr_CertificateContent = cls_Certificate.getEncoded();
		SHA1.update(arr_CertificateContent);
		// digest() also resets the shared instance for the next call.
		arr_Thumbprint = SHA1.digest();
		return(hexify(arr_Thumbprint));
	}

	/**
	 * Creates a cleaned up string representation for debugging and display purposes.
	 *
	 * @param arr_Bytes
	 * @return the string
	 */
	public static String hexify(byte[] arr_Bytes)
	{
		char[]
			arr_Digits = {
				'0',
				'1',
				'2',
				'3',
				'4',
				'5',
				'6',
				'7',
				'8',
				'9',
				'a',
				'b',
				'c',
				'd',
				'e',
				'f'};
		StringBuffer
			cls_SB = new StringBuffer(arr_Bytes.length * 2);

		for(int i = 0; i < arr_Bytes.length; i++)
		{
			// Masking before shifting avoids sign extension of negative bytes, e.g. byte -93
			// (0xA3) gives 'a' then '3'.
			cls_SB.append(arr_Digits[(arr_Bytes[i] & 0x000000F0) >> 4]);
			cls_SB.append(arr_Digits[arr_Bytes[i] & 0x0000000F]);
		}
		// SHA-1 thumbprints come out as 40 uppercase hex characters.
		return(cls_SB.toString().toUpperCase());
	}

	/**
	 * Formats a thumbprint for storage in the database.
	 *
	 * @param s_Thumbprint
	 * @return string stored in the database
	 */
	public static String formatThumbprintForDb(String s_Thumbprint)
	{
		String
			s_ThumprintForDb = "";

		// Splits into space-separated lowercase pairs, e.g. "A3F0" becomes "a3 f0"; an odd length
		// makes substring throw on the last pair.
		for(int i = 0; i < s_Thumbprint.length(); i += 2)
		{
			if(s_ThumprintForDb.length() > 0) s_ThumprintForDb += " ";
			s_ThumprintForDb += s_Thumbprint.substring(i, i + 2);
		}   //for(int i = 0; i < s_Thumbprint.length(); i += 2)
		return(s_ThumprintForDb.toLowerCase());
	}

	//Common name retrieval (including email addresses)
	//This section contains retrieval functions, allowing the user to easily get at the common name or email from a certificate.
	//Certificate objects are converted to their subject DN string names and dissected for the information prior to return.

	/**
	 * Gets the common name from the subject DN (javax security package).
	 *
	 * @param cls_Certificate
	 * @return the common name
	 */
	public static String getCommonName(javax.security.cert.X509Certificate cls_Certificate)
	{
		return(getCommonName(cls_Certificate.getSubjectDN().toString(), false));
	}

	/**
	 * Gets the common name from the subject DN (java security cert package).
	 *
	 * @param cls_Certificate
	 * @return the common name
	 */
	public static String getCommonName(X509Certificate cls_Certificate)
	{
		return(getCommonName(cls_Certificate.getSubjectDN().toString(), false));
	}

	/**
	 * Gets the email address from the subject DN, falling back to the common name (javax security package).
	 *
	 * @param cls_Certificate
	 * @return the email address or common name
	 */
	public static String getEmailAddress(javax.security.cert.X509Certificate cls_Certificate)
	{
		return(getCommonName(cls_Certificate.getSubjectDN().toString(), true));
	}

	/**
	 * Gets the email address from the subject DN, falling back to the common name (java security cert package).
	 *
	 * @param cls_Certificate
	 * @return the email address or common name
	 */
	public static String getEmailAddress(X509Certificate cls_Certificate)
	{
		return(getCommonName(cls_Certificate.getSubjectDN().toString(), true));
	}

	/**
	 * Gets the common name from the subject DN (helper function for the others above).
	 *
	 * @param s_SubjectDN
	 * @param b_Email true if the email address should be looked up first
	 * @return the common name, or null if none is found
	 */
	public static String getCommonName(String s_SubjectDN, boolean b_Email)
	{
		String
			s_CommonName = null;
		String[]
			arr_SubjectTemp = null,
			arr_SubjectDN = null;
		ArrayList
			list_SubjectDN = new ArrayList();
		int
			i_DnNameGroup = -1;

		log.debug("Will get common name from '" + s_SubjectDN + "'.");

		//Split the subject DN up, dealing with the fact that quoted values could contain a comma
		arr_SubjectTemp = s_SubjectDN.split(",");
		// Fragments are walked from last to first; while a fragment holds exactly one quote mark,
		// text from the preceding fragment is moved into it to rejoin a quoted value that
		// contained a comma.
		for(i_DnNameGroup = arr_SubjectTemp.length - 1; i_DnNameGroup >= 0; i_DnNameGroup--)
		{
			int
				i_DnCurrentGroup = i_DnNameGroup;

			while(arr_SubjectTemp[i_DnCurrentGroup].indexOf('"') >= 0 && arr_SubjectTemp[i_DnCurrentGroup].indexOf('"') == arr_SubjectTemp[i_DnCurrentGroup].lastIndexOf('"'))
			{
				int
					i_DnLastGroup = i_DnNameGroup - 1;
				String
					s_DnCurrentGroup = "",
					s_DnLastGroup = arr_SubjectTemp[i_DnLastGroup];

				//ie, abc", I'mEndOfThisPart, def="1234
				//Standard in the beginning and end
				if(s_DnLastGroup.indexOf('"') >= 0)
				{
					s_DnCurrentGroup = s_DnLastGroup;
					s_DnLastGroup = "";
				}
				else
				{
					s_DnCurrentGroup = s_DnLastGroup;
					s_DnLastGroup = "";
				}
				arr_SubjectTemp[i_DnCurrentGroup] = s_DnCurrentGroup + "," + arr_SubjectTemp[i_DnCurrentGroup];
				arr_SubjectTemp[i_DnLastGroup] = s_DnLastGroup;
				if(s_DnLastGroup.length() == 0) i_DnNameGroup--;
			}
			// Entries are added last first, so the lookups below return the last matching
			// attribute in the DN string.
			list_SubjectDN.add(arr_SubjectTemp[i_DnCurrentGroup]);
		}
		arr_SubjectDN = new String[list_SubjectDN.size()];
		list_SubjectDN.toArray(arr_SubjectDN);
		// Quote marks are stripped from all values before matching.
		for(int i = 0; i < arr_SubjectDN.length; i++) arr_SubjectDN[i] = arr_SubjectDN[i].replace("\"", "");

		//Get the common name
		String[]
			arr_EntryParsed = null;

		//Get the e-Mail address if requested
		if(b_Email)
		{
			// Only the text between the first and second '=' is kept, so a value containing '=' is
			// cut short.
			for(int i = 0; s_CommonName == null && i < arr_SubjectDN.length; i++)
			{
				arr_EntryParsed = arr_SubjectDN[i].split("=");   //ie, CN="Client Certificate 003"; may have multiple CN values
				if("EMAILADDRESS".equals(arr_EntryParsed[0].trim())) s_CommonName = arr_EntryParsed[1];
			}
		}   //if(b_Email)

		//Get the common name
		for(int i = 0; s_CommonName == null && i < arr_SubjectDN.length; i++)
		{
			arr_EntryParsed = arr_SubjectDN[i].split("=");   //ie, CN="Client Certificate 003"; may have multiple CN values
			if("CN".equals(arr_EntryParsed[0].trim()))
			{
				if(arr_EntryParsed.length > 1)
					s_CommonName = arr_EntryParsed[1];
				else
					s_CommonName = "";
			}
		}

		//Get the organizational unit
		for(int i = 0; s_CommonName == null && i < arr_SubjectDN.length; i++)
		{
			arr_EntryParsed = arr_SubjectDN[i].split("=");
			if("OU".equals(arr_EntryParsed[0].trim()))
			{
				if(arr_EntryParsed.length > 1)
					s_CommonName = arr_EntryParsed[1];
				else
					s_CommonName = "";
			}
		}

		//Get the organization
		for(int i = 0; s_CommonName == null && i < arr_SubjectDN.length; i++)
		{
			arr_EntryParsed = arr_SubjectDN[i].split("=");
			if("O".equals(arr_EntryParsed[0].trim()))
			{
				if(arr_EntryParsed.length > 1)
					s_CommonName = arr_EntryParsed[1];
				else
					s_CommonName = "";
			}
		}

		return(s_CommonName);
	}

	/**
	 * Find the superceding certificate in the list of certificates for a given certificate, i.e. a certificate with the same
	 * public key, a different thumbprint and a later expiry.
	 *
	 * @param arr_Certificates the certificates to search
	 * @param cls_CertificateToTest the certificate that may be superceded
	 * @return the newest superceding certificate, or null if there is none
	 */
	public final static X509Certificate findSupercedingCertificate(X509Certificate[] arr_Certificates, X509Certificate cls_CertificateToTest) throws Exception
	{
		//Variables
		X509Certificate
			cls_SupercedingCertificate = null;
		String
			s_Thumbprint = getThumbprint(cls_CertificateToTest);

		//Find the newest AIA
		for(int i = 0; arr_Certificates != null && i < arr_Certificates.length; i++)
		{
			// The thumbprint check excludes the certificate itself; a null certificate to test
			// matches nothing.
			if(arr_Certificates[i] != null && arr_Certificates[i].getPublicKey() != null && cls_CertificateToTest != null && arr_Certificates[i].getPublicKey().equals(cls_CertificateToTest.getPublicKey()) && !s_Thumbprint.equals(getThumbprint(arr_Certificates[i])) && arr_Certificates[i].getNotAfter().after(cls_CertificateToTest.getNotAfter()))
			{
				// Each recursive step needs a strictly later expiry, so it ends; the result comes
				// from the last qualifying entry in the array, not necessarily the latest overall.
				cls_SupercedingCertificate = findSupercedingCertificate(arr_Certificates, arr_Certificates[i]);
				if(cls_SupercedingCertificate == null) cls_SupercedingCertificate = arr_Certificates[i];
			}
		}

		//Return the result
		return(cls_SupercedingCertificate);
	}

	/**
	 * Finds the newest certificate.
	 *
	 * @param cls_X509Certificate1
	 * @param cls_X509Certificate2
	 * @return newest
	 */
	public final static X509Certificate getNewestCert(X509Certificate cls_X509Certificate1, X509Certificate cls_X509Certificate2)
	{
		// On equal expiry the first argument is returned.
		if(cls_X509Certificate2 == null && cls_X509Certificate1 == null)
		{
			//Neither certificate was given
			return(null);
		}
		else if(cls_X509Certificate2 == null)
		{
			//Maybe one cert was null, the other was not
			return(cls_X509Certificate1);
		}
		else if(cls_X509Certificate1 == null)
		{
			//Maybe one cert was null, the other was not
			return(cls_X509Certificate2);
		}
		else if(cls_X509Certificate2.getNotAfter().after(cls_X509Certificate1.getNotAfter()))
		{
			//Maybe the second cert certificate is newer
			return(cls_X509Certificate2);
		}
		else
		{
			//Must be the first certificate since the default was the other conditions were not met
			return(cls_X509Certificate1);
		}
	}

	//String delimiting
	//This section contains a number of delimiting functions or similar string manipulation methods.

	/**
	 * Delimits strings for use as part of a DN.
	 *
	 * @param s_StringValue
	 * @return the string delimited
	 */
	public static String delimitForDn(String s_StringValue)
	{
		if(s_StringValue != null)
		{
			// Backslash is escaped first so the backslashes added by the later replacements are
			// not doubled. A null value is returned unchanged.
			s_StringValue = s_StringValue
				.replace("\\", "\\\\")
				.replace(",", "\\,")
				.replace("#", "\\#")
				.replace("+", "\\+")
				.replace("<", "\\<")
				.replace(">", "\\>")
				.replace(";", "\\;")
				.replace("\"", "\\\"")
				.replace("=", "\\=");
		}   //if(s_StringValue != null)
		return(s_StringValue);
	}

}
