/*
 * Runs OuiTestComms as a separate Java main, with settings given as system properties. It checks
 * that a full set registers the CSI with the server. It also checks that leaving one required
 * property out exits 1 with the usage message.
 */
package oracle.sysman.ccr.netmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import oracle.sysman.ccr.CcrHome;
import oracle.sysman.ccr.ServerFixture;

import org.junit.Test;

/**
 * The installer's test of connection and registration, run as its main against the stand-in.
 */
public class OuiTestCommsTest
{
   @Test
   public void testsConnectionAndRegistrationAndRefusesAMissingValue() throws Exception
   {
      CcrHome home = new CcrHome();
      ServerFixture server = new ServerFixture(false);
      try
      {
         // These -D arguments go to the child JVM. The endpoint uses the name localhost.
         String[] props = { "-DCCR.endPoint=" + server.url("localhost"), "-DCSI=12345678",
                            "-DMETALINK=user@example.com", "-DCC=840" };
         assertEquals(home.out, 0, home.java(OuiTestComms.class.getName(), props));
         assertTrue(new String(java.nio.file.Files.readAllBytes(new java.io.File(server.folder,
            "registrations.properties").toPath())).contains("csi.12345678="));

         // METALINK is swapped for an unrelated property, so a required value is missing.
         props[2] = "-DCOMMENT=no METALINK";
         assertEquals(home.out, 1, home.java(OuiTestComms.class.getName(), props));
         assertTrue(home.out, home.out.contains("CSI, METALINK, CC and ORACLE_HOME are required System Properties."));
      }
      finally
      {
         server.stop();
         home.delete();
      }
   }
}
