/*
 * Runs register and test through the launcher against a server fixture over http or https. Each
 * test chooses the scheme by calling setUp itself. assertRegistered checks that the key stored in
 * the home matches one the server issued.
 */
package oracle.sysman.ccr.netmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import oracle.sysman.ccr.CcrHome;
import oracle.sysman.ccr.ServerFixture;

import org.junit.After;
import org.junit.Test;

/**
 * register and test against the support-server stand-in, over http and https.
 */
public class ServerJobsTest
{
   private CcrHome m_home;
   private ServerFixture m_server;

   @After
   public void tearDown() throws Exception
   {
      // The fields stay null when a test fails before setUp, so each is checked.
      if (m_server != null)
         m_server.stop();
      if (m_home != null)
         m_home.delete();
   }

   private void setUp(boolean https) throws Exception
   {
      m_home = new CcrHome();
      m_server = new ServerFixture(https);
      m_server.use(m_home);
   }

   /** The key stored in uplinkreg.bin is one the server issued. */
   private void assertRegistered() throws Exception
   {
      Properties reg = new Properties();
      reg.load(new java.io.StringReader(m_home.read("ccr/config/default/uplinkreg.bin")));
      String issued = new String(java.nio.file.Files.readAllBytes(
         new java.io.File(m_server.folder, "registrations.properties").toPath()));
      // The server records each issued key as key.<value>=<id>, and the home must hold the same
      // pair.
      assertTrue(issued, issued.contains("key." + reg.getProperty("key.value") + "=" + reg.getProperty("key.id")));
   }

   @Test
   public void registerStoresTheIssuedKey() throws Exception
   {
      setUp(false);
      m_home.ok("-silent", "register");
      assertRegistered();
   }

   @Test
   public void registerWithoutCsiShowsTheServersRefusal() throws Exception
   {
      setUp(false);
      // An empty support id reaches the server, which refuses it; the launcher exits 3.
      m_home.setting("ccr.properties", "ccr.support_id", "");
      assertEquals(3, m_home.emccr("-silent", "register"));
      assertTrue(m_home.out, m_home.out.contains("Insufficient arguments"));
   }

   @Test
   public void registerRefusesAnUnknownCountry() throws Exception
   {
      setUp(false);
      m_home.setting("ccr.properties", "ccr.country_code", "QQ");
      assertEquals(3, m_home.emccr("-silent", "register"));
      // A refused country leaves no registration file behind.
      assertTrue(m_home.out, !m_home.file("ccr/config/default/uplinkreg.bin").exists());
   }

   @Test
   public void testReportsServerUpAndDown() throws Exception
   {
      setUp(false);
      m_home.ok("-silent", "test", "-register");
      assertTrue(m_home.out, m_home.out.contains("Command completed successfully"));
      assertRegistered();

      m_server.stop();
      // With the server stopped, test exits 3 and reports the refused connection.
      assertEquals(3, m_home.emccr("-silent", "test"));
      assertTrue(m_home.out, m_home.out.contains("Connection refused"));
   }

   @Test
   public void testReportsAnUnknownHost() throws Exception
   {
      setUp(false);
      // The .invalid domain never resolves, so the failure is in name lookup.
      m_home.endpoint("http://nosuchhost.invalid:1");
      assertEquals(3, m_home.emccr("-silent", "test"));
      assertTrue(m_home.out, m_home.out.contains("Unable to resolve the server address"));
   }

   @Test
   public void httpsChecksTheCertificateName() throws Exception
   {
      setUp(true);
      m_home.ok("-silent", "test", "-register");
      assertRegistered();
      m_home.ok("-silent", "discover");
      m_home.ok("-silent", "collect");
      m_home.ok("-silent", "upload");
      // The first folder under uploads must hold two files after one upload run.
      assertEquals(2, new java.io.File(m_server.folder, "uploads").listFiles()[0].list().length);

      // The same server reached by IP address no longer matches the name in its certificate.
      m_home.endpoint(m_server.url("127.0.0.1"));
      assertEquals(3, m_home.emccr("-silent", "test"));
      assertTrue(m_home.out, m_home.out.contains("does not match the name of the site"));
   }

   @Test
   public void httpsTakesACertificateWithOnlyACommonName() throws Exception
   {
      m_home = new CcrHome();
      // A certificate with only a common name, which must still be accepted.
      m_server = new ServerFixture(true, "CN=localhost");
      m_server.use(m_home);
      m_home.ok("-silent", "test");
   }
}
