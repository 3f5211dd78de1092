package oracle.sysman.ccr.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * This class contains the retrieve method for TrustedKeystore
 */
public class TrustedKeystore
{
	private static KeyStore s_keystore = null;
	private static final String CA_KEYSTORE = "certca";

	/**
	 * Gets a reference to the CCR trusted keystore.
	 * @return KeyStore object representing the keystore
	 * @throws TrustedKeystoreException
	 */
	public static final KeyStore getInstance() throws TrustedKeystoreException
	{
		if (s_keystore == null)
		{
			
			// The lock is the TrustedKeystore class object. s_keystore is
			// checked again inside the lock because another thread may have loaded it while this
			// one waited.
			synchronized (TrustedKeystore.class)
			{
				// This reads the ORACLE_HOME system property, not the oracle.home property that
				// PropConfig uses.
				String oracleHome = System.getProperty("ORACLE_HOME");
				if (s_keystore == null)
				{
    				String strKeystore = FileSpec.catfile(new String[] {oracleHome, UplinkPath.SECURITY_PATH, CA_KEYSTORE});
    				FileInputStream kis = null;
    				try
    				{
    					KeyStore keystore = KeyStore.getInstance("JKS");
    					kis = new FileInputStream(strKeystore);
    					// With a null password the keystore is loaded without an integrity check.
    					keystore.load(kis, null);
    					kis.close();
    					// Kept only once loaded, so a failed load is tried again on the next call.
    					s_keystore = keystore;
    				}
    				catch (KeyStoreException e)
    				{
    					throw new TrustedKeystoreException("Requested Keystore type (JKS) is not available", e);
    				}
    				catch (FileNotFoundException e)
    				{
    					throw new TrustedKeystoreException("Unable to locate Oracle Configuration Manager Trusted Keystore", e);
    				}
    				catch (NoSuchAlgorithmException e)
    				{
    					throw new TrustedKeystoreException("Unable to verify keystore integrity", e);
    				}
    				catch (CertificateException e)
    				{
    					throw new TrustedKeystoreException("Unable to load a trusted certificate", e);
    				}
    				catch (IOException e)
    				{
    					throw new TrustedKeystoreException("Error reading keystore file", e);
    				}
    				finally
    				{
    					// This second close covers the paths where an exception skipped the close
    					// above. A failure here is ignored so it cannot replace the exception
    					// already being thrown.
    					if (kis != null)
    					{
	    					try
	    					{
	    						kis.close();
	    					} catch (IOException e) {}
    					}
    				}
				}
			}
		}
		return s_keystore;
	}
}
