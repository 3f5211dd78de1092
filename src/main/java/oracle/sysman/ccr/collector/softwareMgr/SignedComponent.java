/*
 * Checks that a component jar is signed throughout by a certificate held in the trusted keystore.
 * verify opens the jar, and verifySignatures reads every entry to its end so the JDK checks
 * digests and attaches signer certificates. verifyCertificates then checks each non-META-INF entry
 * against the keystore. Any failure surfaces as ComponentVerificationException, and main runs
 * verify over its command-line paths.
 */
package oracle.sysman.ccr.collector.softwareMgr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;

import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.util.TrustedKeystore;
import oracle.sysman.ccr.util.TrustedKeystoreException;

public class SignedComponent extends Component {

	public SignedComponent(File fileComponent) throws InvalidComponentException {
		super(fileComponent, true);
	}

	public static void main(String[] args) {
		if (args.length == 0)
			System.out.println("No Jar files identified to verify");
		else {
			try {
				for (int i = 0; i < args.length; i++)
					verify(args[i]);
			} catch (CCRException e) {
				// Prints the message of each exception in the cause chain, following causes only
				// while the current one is a CCRException; the first failing file ends the loop,
				// so later paths are not checked.
				Throwable t = e;
				while (t != null) {
				    System.err.println(t.getMessage());
				    if (t instanceof CCRException) {
				        t = t.getCause();
				    } else
				        t = null;
				}
			} catch (FileNotFoundException e) {
				System.err.println(e.getMessage());
			}
		}
	}

	public static void verify(String strFilename)
		throws ComponentVerificationException, InvalidComponentException, FileNotFoundException {
		SignedComponent softwareComp = null;
		
		try {
			softwareComp = new SignedComponent(new File(strFilename));
			
			Vector vecElements = softwareComp.verifySignatures();
			
			// Entries are checked only after verifySignatures has read them fully, since a jar
			// entry exposes its certificates only once its data has been read.
			softwareComp.verifyCertificates(vecElements);
		} finally {
			if (softwareComp != null)
				softwareComp.close();
		}
	}
	
	private void verifyCertificates(Vector vecJarElements)
		throws ComponentVerificationException {
		KeyStore trustedKeystore = null;
		
		try {
			trustedKeystore = TrustedKeystore.getInstance();
		} catch (TrustedKeystoreException e) {
			throw new ComponentVerificationException("Unable to verify certificates for signed jar", e);
		}
		
		// Counts the non META-INF elements checked in the loop below
		int nSignedElements = 0;

		Enumeration enumeration = vecJarElements.elements();
		while (enumeration.hasMoreElements()) {
			java.util.jar.JarEntry je =
				(java.util.jar.JarEntry) enumeration.nextElement();
			String strJarEntry = je.getName();

			// Upper-casing makes the skip case-insensitive, so both META-INF/MANIFEST.MF and
			// meta-inf/x are left out of the checks and the count.
			if( ! strJarEntry.toUpperCase().startsWith("META-INF/") ) {
				// We ignore META-INF resources for verification
				nSignedElements++;

				//Retrieve the certificates for this JarEntry
				java.security.cert.Certificate[] certs = je.getCertificates();

				if (certs == null) {
					// Unsigned JarEntry from verified jar
					throw new ComponentVerificationException(
						"Component Element "
							+ strJarEntry
							+ " was not signed");
				}

				// Check for unresolved keys.
				if (certs.length > 0) {
					try {
						// Only the entry's first certificate is looked up; getCertificateAlias
						// returns null when no keystore entry holds a matching certificate.
						String keystoreAlias = trustedKeystore.getCertificateAlias(certs[0]);
						if (keystoreAlias == null) {
							throw new ComponentVerificationException(
								"Certificate validation problem encountered for " + strJarEntry,
								new ComponentVerificationException("Component signed by an unknown certificate")
							);
						}
					} catch (KeyStoreException e) {
						throw new ComponentVerificationException(
							"Certificate validation problem encountered for " + strJarEntry, e);
					}
				}
			}
		}
		
		// A jar holding only META-INF entries, or no entries at all, is rejected here.
		if (nSignedElements <= 0) {
			throw new ComponentVerificationException("Component contains no elements");
		}
	}
	
	private Vector verifySignatures()
		throws FileNotFoundException, ComponentVerificationException {

		JarEntry je = null;
		Vector vecJarElements = new Vector();
		int n;
		byte[] buffer = new byte[8192];

		try {
			Enumeration enumJarElements = m_jarFile.entries();
			while (enumJarElements.hasMoreElements()) {
				je = (JarEntry) enumJarElements.nextElement();

				// Keep the entries read here for the certificate checks that follow
				vecJarElements.add(je);

				// Reading each stream to its end is what triggers the signature check; a digest
				// mismatch raises SecurityException during the read.
				InputStream jei = m_jarFile.getInputStream(je);

				while ((n = jei.read(buffer, 0, buffer.length)) != -1);
					// Enforce jar signature constraints
					
				jei.close();
			}

			return vecJarElements;
		} catch (IOException e) {
			throw new ComponentVerificationException(
				"An error was encountered reading the component package "
					+ m_jarFile.getName(),
				e);
		} catch (SecurityException e) {
			// je is the entry being read when the check failed, so the message names that entry.
			throw new ComponentVerificationException(
				je.getName()
					+ " in signed JAR file has been tampered with",
				e);
		} finally {
			close();
		}
	}
}
