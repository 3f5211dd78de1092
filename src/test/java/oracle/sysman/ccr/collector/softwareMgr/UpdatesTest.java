/*
 * Checks the component update path end to end. setUp builds a private signing key, makes the home
 * trust its certificate, and deploys a signed version 1.0.0.0.0. Each test then puts jars under
 * the server's components folder and runs the launcher with getupdates, collect or the default
 * command. It checks what gets staged in ccr/inventory/pending, what gets deployed and unpacked,
 * and when collect is held back. The last test runs SignedComponent as a main to check which
 * verification failure it reports. Every jar is signed with the keystore in m_work, so setUp must
 * finish before component() signs anything.
 */
package oracle.sysman.ccr.collector.softwareMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import oracle.sysman.ccr.CcrHome;
import oracle.sysman.ccr.ServerFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * getupdates downloads, verifies and stages signed components; SignedComponent verifies jars.
 */
public class UpdatesTest
{
   private CcrHome m_home;
   private ServerFixture m_server;
   /**
    * Per-test scratch directory for signer.p12, signer.cer and the loose jars that are never
    * offered to the server.
    */
   private File m_work;

   @Before
   public void setUp() throws Exception
   {
      m_home = new CcrHome();
      m_server = new ServerFixture(false);
      m_server.use(m_home);
      m_work = Files.createTempDirectory("components").toFile();
      // Makes a two-day RSA key pair in a PKCS12 store. The alias "signer" and the store password
      // given here are the ones jarsigner uses later in component().
      tool("keytool", "-genkeypair", "-alias", "signer", "-keyalg", "RSA", "-keysize", "2048",
           "-dname", "CN=Signer, O=Test, C=US", "-validity", "2", "-keystore", path("signer.p12"),
           "-storetype", "PKCS12", "-storepass", "changeit");
      tool("keytool", "-exportcert", "-alias", "signer", "-keystore", path("signer.p12"),
           "-storepass", "changeit", "-file", path("signer.cer"));
      // Imports the exported certificate into the home's JKS trust store at
      // ccr/admin/security/certca. This is what makes jars signed by this key acceptable to
      // getupdates; the unknown-signer test replaces this file.
      tool("keytool", "-importcert", "-noprompt", "-alias", "signer", "-file", path("signer.cer"),
           "-keystore", m_home.file("ccr/admin/security/certca").getPath(), "-storetype", "JKS",
           "-storepass", "changeit");
      // The deployed version, which the server is asked to better.
      component("1.0.0.0.0", "generic", true, m_home.file("ccr/inventory/hostscripts-1.0.0.0.0.jar"));
   }

   @After
   public void tearDown() throws Exception
   {
      m_server.stop();
      m_home.delete();
   }

   private String path(String name)
   {
      return new File(m_work, name).getPath();
   }

   /**
    * Runs a tool from the bin directory of the JVM running the test, so keytool and jarsigner
    * match that runtime. Any non-zero exit fails the test, with the tool name and arguments in the
    * message.
    */
   private static void tool(String name, String... args) throws Exception
   {
      String[] cmd = new String[args.length + 1];
      cmd[0] = Paths.get(System.getProperty("java.home"), "bin", name).toString();
      System.arraycopy(args, 0, cmd, 1, args.length);
      Process p = new ProcessBuilder(Arrays.asList(cmd)).redirectErrorStream(true).start();
      // Closing standard input means any prompt reads end of stream instead of waiting forever.
      p.getOutputStream().close();
      // Output is merged with errors and drained before waitFor. Otherwise a full pipe could block
      // the child and the wait would never return.
      p.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
      assertEquals(name + Arrays.asList(args), 0, p.waitFor());
   }

   /** Writes a component jar (files only, no directory entries), signed if asked. */
   private File component(String version, String platform, boolean signed, File jar) throws Exception
   {
      Manifest man = new Manifest();
      Attributes a = man.getMainAttributes();
      a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
      // The package-* attributes describe the component to the collector. Only the version and
      // platform vary between calls; the SomeOtherOS jar relies on the platform value to be
      // refused.
      a.putValue("package-metadata-version", "1.1");
      a.putValue("package-name", "hostscripts");
      a.putValue("package-version", version);
      a.putValue("package-header", "HOSTSCRIPTS");
      a.putValue("package-platform", platform);
      try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), man))
      {
         out.putNextEntry(new JarEntry("scripts/hello.pl"));
         // The script prints its own version, so the unpacked ccr/scripts/hello.pl shows which jar
         // was deployed. For 1.0.0.0.1 it is print "1.0.0.0.1\n";.
         out.write(("print \"" + version + "\\n\";\n").getBytes());
      }
      // Signing happens only after the try block has closed the jar, because jarsigner rewrites
      // the finished file.
      if (signed)
         tool("jarsigner", "-keystore", path("signer.p12"), "-storepass", "changeit", jar.getPath(), "signer");
      return jar;
   }

   private File offered(String version, String platform, boolean signed) throws Exception
   {
      // The server fixture offers jars from its folder's components directory. Files here are
      // named hostscripts-<version>.jar.
      File dir = new File(m_server.folder, "components");
      dir.mkdirs();
      return component(version, platform, signed, new File(dir, "hostscripts-" + version + ".jar"));
   }

   private File staged()
   {
      // Where getupdates leaves a verified jar for the launcher to deploy. While it exists, an
      // update is still waiting.
      return m_home.file("ccr/inventory/pending/hostscripts.jar");
   }

   @Test
   public void getupdatesDeploysANewerSignedComponent() throws Exception
   {
      // Only 1.0.0.0.0 is deployed and nothing is offered yet, so nothing is staged.
      m_home.ok("-silent", "getupdates");
      assertFalse(staged().exists());

      // The collector stages it and exits 5; the launcher deploys it and asks again.
      File jar = offered("1.0.0.0.1", "generic", true);
      m_home.ok("-silent", "getupdates");
      assertFalse(staged().exists());
      // After the launcher's second pass, pending is empty and the old versioned jar is gone. The
      // unversioned hostscripts.jar equals the offered jar byte for byte.
      assertFalse(m_home.file("ccr/inventory/hostscripts-1.0.0.0.0.jar").exists());
      File deployed = m_home.file("ccr/inventory/hostscripts.jar");
      assertTrue(Arrays.equals(Files.readAllBytes(jar.toPath()), Files.readAllBytes(deployed.toPath())));
      assertEquals("print \"1.0.0.0.1\\n\";\n", m_home.read("ccr/scripts/hello.pl"));
      // The jar's META-INF signature directory is not unpacked into the home; only the script is.
      assertFalse(m_home.file("ccr/META-INF").exists());
   }

   @Test
   public void getupdatesRefusesAComponentSignedByAnUnknownSigner() throws Exception
   {
      // Replaces the trust store with one that holds only an unrelated key pair. The offered jar's
      // signer is then unknown.
      m_home.file("ccr/admin/security/certca").delete();
      tool("keytool", "-genkeypair", "-alias", "other", "-keyalg", "RSA", "-dname", "CN=Other",
           "-keystore", m_home.file("ccr/admin/security/certca").getPath(), "-storetype", "JKS",
           "-storepass", "changeit", "-keypass", "changeit");
      offered("1.0.0.0.1", "generic", true);
      // emccr rather than ok, because only the result matters here: nothing is staged.
      m_home.emccr("-silent", "getupdates");
      assertFalse(staged().exists());
   }

   @Test
   public void mandatoryPendingComponentStopsCollect() throws Exception
   {
      File jar = offered("1.0.0.0.1", "generic", true);
      // An empty marker named after the jar plus ".mandatory" makes the offered update mandatory.
      new File(jar.getPath() + ".mandatory").createNewFile();
      m_home.ok("-silent", "register");
      // Collect refuses with exit code 3 while a mandatory update is not yet downloaded.
      assertEquals(3, m_home.emccr("-silent", "collect"));
      assertTrue(m_home.out, m_home.out.contains("Mandatory component updates are pending download"));
      // The default run deploys it and goes on to discover, collect and upload.
      m_home.ok("-silent");
      assertTrue(m_home.file("ccr/inventory/hostscripts.jar").exists());
   }

   @Test
   public void signedComponentReportsTheFirstFailure() throws Exception
   {
      // Four jars: one valid, one unsigned, one for another platform, and one whose content will
      // change after signing.
      File good = component("1.0.0.0.1", "generic", true, new File(m_work, "good.jar"));
      File unsigned = component("1.0.0.0.1", "generic", false, new File(m_work, "unsigned.jar"));
      File linux = component("1.0.0.0.1", "SomeOtherOS", true, new File(m_work, "platform.jar"));
      File tampered = component("1.0.0.0.1", "generic", true, new File(m_work, "tampered.jar"));
      // Replace the signed entry's content, keeping the signature files.
      try (java.nio.file.FileSystem zip = java.nio.file.FileSystems.newFileSystem(tampered.toPath()))
      {
         Files.write(zip.getPath("scripts/hello.pl"), "print \"evil\\n\";\n".getBytes());
      }

      String main = "oracle.sysman.ccr.collector.softwareMgr.SignedComponent";
      m_home.java(main, new String[0], good.getPath());
      // A jar that verifies prints nothing.
      assertEquals("", m_home.out);
      m_home.java(main, new String[0], good.getPath(), unsigned.getPath(), tampered.getPath());
      // With three jars, the unsigned one is the first to fail, and its message is the one
      // checked.
      assertTrue(m_home.out, m_home.out.contains("scripts/hello.pl was not signed"));
      m_home.java(main, new String[0], tampered.getPath());
      assertTrue(m_home.out, m_home.out.contains("has been tampered with"));
      m_home.java(main, new String[0], linux.getPath());
      // The platform mismatch only needs to produce some message; its text is not checked.
      assertFalse(m_home.out, m_home.out.isEmpty());
   }
}
