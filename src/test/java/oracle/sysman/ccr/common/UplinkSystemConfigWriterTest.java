/*
 * Saves a changed proxy password twice through the UplinkSystemConfigWriter singleton. After each
 * save it reads ccr.properties back and checks that the password is flagged encrypted and decrypts
 * to the value just set.
 */
package oracle.sysman.ccr.common;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Properties;

import oracle.sysman.ccr.CcrHome;
import oracle.sysman.util.crypt.Crypt;

import org.junit.Test;

/**
 * The system config writer saving a changed proxy password. No command saves the config, so the
 * writer is called here; its config reads the home named by ORACLE_HOME once, in this JVM.
 */
public class UplinkSystemConfigWriterTest
{
   @Test
   public void eachSavedPasswordIsStoredEncrypted() throws Exception
   {
      CcrHome home = new CcrHome();
      // Must be set before getInstance; the home is read once per JVM.
      System.setProperty("ORACLE_HOME", home.home.getPath());
      try
      {
         // Starts from a stored value that differs from both passwords saved below, so each check
         // can only pass after a real save.
         home.setting("ccr.properties", "http.proxyPassword", "secret");
         ConfigWriter writer = UplinkSystemConfigWriter.getInstance();

         writer.setProperty(UplinkSystemConfig.PROXY_PASSWORD, "Secret");
         writer.persistProperties();
         assertEquals("Secret", storedPassword(home));

         // A second save in the same JVM must encrypt the new value as well, not keep the first
         // result.
         writer.setProperty(UplinkSystemConfig.PROXY_PASSWORD, "other");
         writer.persistProperties();
         assertEquals("other", storedPassword(home));
      }
      finally
      {
         home.delete();
      }
   }

   /** The password in the home's ccr.properties, decrypted with its seed. */
   private static String storedPassword(CcrHome home) throws Exception
   {
      Properties p = new Properties();
      p.load(new StringReader(home.read("ccr/config/ccr.properties")));
      // The encrypted flag must read "true" after every save.
      assertEquals("true", p.getProperty(UplinkSystemConfig.PROXY_PSWD_ENCRYPTED));
      // Decrypts with the seed stored in the same file, so the value and seed must be written
      // together.
      return new Crypt().decrypt(p.getProperty(UplinkSystemConfig.PROXY_PASSWORD),
                                 p.getProperty(UplinkSystemConfig.CCR_PROXY_PSWD_SEED));
   }
}
