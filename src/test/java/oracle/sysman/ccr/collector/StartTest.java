/*
 * Runs the launcher and several main classes as child processes to check start-up: the banner and
 * command check, licence acceptance through the interactive config command, the PERL5LIB
 * requirement, the stack-trace logging option, how user override files layer over defaults, and
 * the rewriting of a plain proxy password. Each test builds its own home, and tearDown deletes it.
 * Exit code 3 is what every refused start provoked here returns.
 */
package oracle.sysman.ccr.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import oracle.sysman.ccr.CcrHome;

import org.junit.After;
import org.junit.Test;

/**
 * The launcher's start: banner, licence, PERL5LIB and command checks, the merged configuration
 * and the proxy password kept encrypted.
 */
public class StartTest
{
   private CcrHome m_home;

   @After
   public void tearDown() throws Exception
   {
      if (m_home != null)
         m_home.delete();
   }

   @Test
   public void unknownCommandIsRefusedAfterTheBanner() throws Exception
   {
      m_home = new CcrHome();
      // The banner is printed before the unknown command is rejected.
      assertEquals(3, m_home.emccr("frobnicate"));
      assertTrue(m_home.out, m_home.out.startsWith("Configuration Collector"));
      assertTrue(m_home.out, m_home.out.contains("Invalid collector command"));

      // -silent suppresses the banner even when the run fails.
      assertEquals(3, m_home.emccr("-silent", "frobnicate"));
      assertFalse(m_home.out, m_home.out.contains("Configuration Collector"));
   }

   @Test
   public void licenceMustBeAccepted() throws Exception
   {
      m_home = new CcrHome(false);
      assertEquals(3, m_home.emccr("discover"));
      assertTrue(m_home.out, m_home.out.contains("License Agreement has not been accepted"));

      // Set before config runs, so the exact file content checked below lists this line first.
      m_home.setting("collector.properties", "ccr.disconnected", "true");
      List<String> config = new ArrayList<String>();
      config.add(m_home.file("ccr/bin/emCCR").getPath());
      config.add("config");
      // An empty answer on standard input gives exit 12 and accepts nothing, so discover below
      // still fails.
      assertEquals(12, m_home.run(config, "\n"));
      assertEquals(3, m_home.emccr("-silent", "discover"));
      // A name on standard input is accepted and stored as the signer.
      assertEquals(0, m_home.run(config, "Jane Doe\n"));
      m_home.ok("-silent", "discover");
      // The exact content shows that config appended only the signer line after the existing
      // setting.
      assertEquals("ccr.disconnected=true\nccr.agreement_signer=Jane Doe\n", m_home.read("ccr/config/collector.properties"));
   }

   @Test
   public void perl5libMustBeSet() throws Exception
   {
      m_home = new CcrHome();
      // No -DPERL5LIB among the options, and the launcher script is bypassed.
      assertEquals(3, m_home.java("oracle.sysman.ccr.collector.Collector", new String[0], "discover", "-silent"));
      assertTrue(m_home.out, m_home.out.contains("discover operation: PERL5LIB is not set"));
   }

   @Test
   public void stackTracePropertyAppendsATrace() throws Exception
   {
      m_home = new CcrHome();
      // The exit code is ignored; only the trace written to the log matters.
      m_home.java("oracle.sysman.ccr.collector.Collector", new String[] { "-Dlogging.append.stacktrace=INFO" }, "discover");
      String log = m_home.read("ccr/log/collector.log");
      assertTrue(log, log.contains("INFO  root - Configuration Collector\njava.lang.Throwable\n\tat "));
   }

   @Test
   public void userOverrideWinsOverDefaults() throws Exception
   {
      m_home = new CcrHome();
      m_home.setting("collector.properties", "perlBin", "/opt/perl");
      m_home.setting("ccr.properties", "ccr.endpoint", "http://example.invalid:1");
      // The home configuration merges the user overrides with the defaults, including the signer
      // the constructor wrote.
      assertEquals(0, m_home.java("oracle.sysman.ccr.common.UplinkHomeConfig", new String[0]));
      assertTrue(m_home.out, m_home.out.contains("perlBin=/opt/perl"));
      assertTrue(m_home.out, m_home.out.contains("ccr.agreement_signer=Tester"));

      // A -D system property shows up in the system configuration next to the override file's
      // endpoint.
      assertEquals(0, m_home.java("oracle.sysman.ccr.common.UplinkSystemConfig",
                                  new String[] { "-Doracle.sysman.ccr.hostname=h1" }));
      assertTrue(m_home.out, m_home.out.contains("ccr.endpoint=http://example.invalid:1"));
      assertTrue(m_home.out, m_home.out.contains("oracle.sysman.ccr.hostname=h1"));
   }

   @Test
   public void proxyPasswordIsStoredEncrypted() throws Exception
   {
      m_home = new CcrHome();
      m_home.setting("ccr.properties", "http.proxyPassword", "secret");
      // An unknown command is enough: the password is rewritten at start even though the run is
      // refused.
      m_home.emccr("-silent", "frobnicate");
      String stored = m_home.read("ccr/config/ccr.properties");
      assertFalse(stored, stored.contains("secret"));
      assertTrue(stored, stored.contains("ccr.proxyPaswdEncrypted=true"));
      assertTrue(stored, stored.contains("ccr.proxypswd.seed="));

      // The next run reads the encrypted value and leaves it as it is.
      m_home.emccr("-silent", "frobnicate");
      // Byte-for-byte equal, so an already encrypted value is not encrypted again.
      assertEquals(stored, m_home.read("ccr/config/ccr.properties"));
   }
}
