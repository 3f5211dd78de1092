/*
 * Starts a SupportServer on a free port in a temp folder, over plain http or over https, and wires
 * a CcrHome to it. For https it first has keytool generate an RSA key pair into a PKCS12 keystore.
 * use then exports that certificate and imports it into the home's ccr/admin/security/certca
 * store, so the collector accepts the server. Whether m_keystore is set decides the scheme in url
 * and whether use adds the trust step.
 */
package oracle.sysman.ccr;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import supportserver.SupportServer;

/**
 * Starts the support-server stand-in for a test, over http or over https with a throw-away
 * keystore whose certificate a home can trust.
 */
public class ServerFixture
{
   public final File folder;
   public final SupportServer server;
   /**
    * Null for http.
    */
   private File m_keystore;

   public ServerFixture(boolean https) throws Exception
   {
      this(https, "CN=localhost, OU=Test, O=Test, C=US");
   }

   /** With https, the server's certificate has the subject given. */
   public ServerFixture(boolean https, String subject) throws Exception
   {
      folder = Files.createTempDirectory("ccrserver").toFile();
      if (https)
      {
         m_keystore = new File(folder, "server.p12");
         // The subject becomes the certificate's distinguished name; the default constructor
         // passes CN=localhost, matching the host that use puts in the endpoint.
         keytool("-genkeypair", "-alias", "srv", "-keyalg", "RSA", "-keysize", "2048",
                 "-dname", subject, "-validity", "2",
                 "-keystore", m_keystore.getPath(), "-storetype", "PKCS12", "-storepass", "changeit");
      }
      // Port 0 lets the server pick a free port, which url reads back through getPort.
      server = SupportServer.start(0, folder, https ? m_keystore.getPath() : null, "changeit");
   }

   /** The server's address as a home's ccr.endpoint, for a host name. */
   public String url(String host)
   {
      // Joins the scheme, the given host and the server's actual port with a colon.
      return (m_keystore == null ? "http://" : "https://") + host + ":" + server.getPort();
   }

   /**
    * Points a home at this server, with the account register sends, trusting the server's
    * certificate when https.
    */
   public void use(CcrHome home) throws Exception
   {
      home.endpoint(url("localhost"));
      // Fixed account values sent by register.
      home.setting("ccr.properties", "ccr.support_id", "12345678");
      home.setting("ccr.properties", "ccr.metalink_id", "user@example.com");
      home.setting("ccr.properties", "ccr.country_code", "us");
      if (m_keystore != null)
      {
         File cer = new File(folder, "server.cer");
         // The certificate is exported again on every call, so several homes can each be pointed
         // at the same fixture.
         keytool("-exportcert", "-alias", "srv", "-keystore", m_keystore.getPath(),
                 "-storepass", "changeit", "-file", cer.getPath());
         keytool("-importcert", "-noprompt", "-alias", "srv", "-file", cer.getPath(), "-keystore",
                 home.file("ccr/admin/security/certca").getPath(), "-storetype", "JKS",
                 "-storepass", "changeit");
      }
   }

   public void stop()
   {
      server.stop();
   }

   private static void keytool(String... args) throws Exception
   {
      String[] cmd = new String[args.length + 1];
      cmd[0] = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
      System.arraycopy(args, 0, cmd, 1, args.length);
      Process p = new ProcessBuilder(Arrays.asList(cmd)).redirectErrorStream(true).start();
      p.getOutputStream().close();
      // The output is drained so keytool cannot block on a full pipe, then discarded; a failure
      // reports only the arguments.
      p.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
      if (p.waitFor() != 0)
         throw new IllegalStateException("keytool failed: " + Arrays.asList(args));
   }
}
