/*
 * Checks that a TrustedKeystore load failing for a missing trust store is not cached. After an
 * empty store is written, the next getInstance loads it.
 */
package oracle.sysman.ccr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.FileOutputStream;
import java.security.KeyStore;

import oracle.sysman.ccr.CcrHome;

import org.junit.Test;

/**
 * The trusted keystore after a failed first load. No short run loads it twice, so it is called here.
 */
public class TrustedKeystoreTest
{
   @Test
   public void aFailedLoadIsTriedAgain() throws Exception
   {
      CcrHome home = new CcrHome();
      System.setProperty("ORACLE_HOME", home.home.getPath());
      try
      {
         try
         {
            // A new home has no ccr/admin/security/certca, so loading fails.
            TrustedKeystore.getInstance();
            fail();
         }
         catch (TrustedKeystoreException e)
         {
         }
         KeyStore ks = KeyStore.getInstance("JKS");
         ks.load(null, null);
         try (FileOutputStream out = new FileOutputStream(home.file("ccr/admin/security/certca")))
         {
            ks.store(out, "changeit".toCharArray());
         }
         // The second call reads the empty JKS written above; a size of 0 shows a fresh load
         // rather than the cached failure.
         assertEquals(0, TrustedKeystore.getInstance().size());
      }
      finally
      {
         home.delete();
      }
   }
}
