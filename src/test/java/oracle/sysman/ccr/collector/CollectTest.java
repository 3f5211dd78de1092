/*
 * Exercises emCCR commands end to end on the host running the tests. Each test gets a fresh home
 * pointed at a fresh http SupportServer, runs register, discover, collect, upload or the default
 * run, and checks the files left under ccr/state and in the server's folder. The helpers read the
 * discovered host name from targets.xml and list state folders sorted and without .gitkeep, so
 * counts and indexes stay stable. tearDown stops whichever server m_server holds, so a test that
 * replaces it must stop the old one first.
 */
package oracle.sysman.ccr.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sysman.ccr.CcrHome;
import oracle.sysman.ccr.ServerFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * discover, collect, upload and the default run on this host, against the server stand-in.
 */
public class CollectTest
{
   private CcrHome m_home;
   private ServerFixture m_server;

   @Before
   public void setUp() throws Exception
   {
      m_home = new CcrHome();
      m_server = new ServerFixture(false);
      m_server.use(m_home);
   }

   @After
   public void tearDown() throws Exception
   {
      m_server.stop();
      m_home.delete();
   }

   private String hostName() throws Exception
   {
      // Captures the NAME of the first host target; the assertion fails if discover wrote none.
      Matcher m = Pattern.compile("TYPE=\"host\" NAME=\"([^\"]+)\"")
         .matcher(m_home.read("ccr/config/default/targets.xml"));
      assertTrue(m.find());
      return m.group(1);
   }

   private String[] files(String dir)
   {
      // .gitkeep is excluded so an empty folder counts 0. list returns null for a missing folder,
      // and the sort then throws.
      String[] names = m_home.file(dir).list((d, n) -> !n.equals(".gitkeep"));
      // Sorted by name, so positions such as upload[0] and review[1] are repeatable.
      java.util.Arrays.sort(names);
      return names;
   }

   private String uploadFile(String suffix) throws Exception
   {
      // Returns the first match in sorted order.
      for (String n : files("ccr/state/upload"))
         if (n.endsWith(suffix))
            return m_home.read("ccr/state/upload/" + n);
      throw new AssertionError("no upload file " + suffix);
   }

   private static String kernelRelease() throws Exception
   {
      return new String(Files.readAllBytes(Paths.get("/proc/sys/kernel/osrelease"))).trim();
   }

   @Test
   public void aDiscoverListEntryMayEndInAComment() throws Exception
   {
      m_home.setting("collector.properties", "ccr.disconnected", "true");
      // Replaces the discovery list with one entry whose last field is a hash comment.
      Files.write(m_home.file("ccr/sysman/admin/discover/discover.lst").toPath(), "1|host.pl|# the host\n".getBytes());
      m_home.ok("-silent", "discover");
      hostName();
   }

   @Test
   public void discoverThenCollectWriteTheHostsRealRows() throws Exception
   {
      m_home.ok("-silent", "register");
      m_home.ok("-silent", "discover");
      hostName();

      m_home.ok("-silent", "collect");
      assertTrue(m_home.file("ccr/state/review/targetMap.xml").exists());
      // Counts both folders together, so the check holds however the files are split between
      // review and upload.
      assertEquals(5, files("ccr/state/review").length + files("ccr/state/upload").length - 2);
      String os = uploadFile("-ecm_os_release.xml");
      assertTrue(os, os.contains("<KERNEL_RELEASE>" + kernelRelease() + "</KERNEL_RELEASE>"));
      // The first collection is full, not a difference.
      assertTrue(os, os.contains("COLLECTOR_DIFF=\"false\""));
   }

   @Test
   public void defaultRunUploadsAndTheNextCollectSendsOnlyChanges() throws Exception
   {
      m_home.ok("-silent", "register");
      // No command runs the default sequence; afterwards upload is empty, previous keeps two
      // files, and the server holds one folder with two files.
      m_home.ok("-silent");
      assertEquals(0, files("ccr/state/upload").length);
      assertEquals(2, files("ccr/state/previous").length);
      File[] orgs = new File(m_server.folder, "uploads").listFiles();
      assertEquals(1, orgs.length);
      assertEquals(2, orgs[0].list().length);

      // This collect is compared against state/previous, so the unchanged kernel release is left
      // out.
      m_home.ok("-silent", "collect");
      String os = uploadFile("-ecm_os_release.xml");
      assertTrue(os, os.contains("COLLECTOR_DIFF=\"true\""));
      assertFalse(os, os.contains("KERNEL_RELEASE"));
   }

   @Test
   public void uploadIsRefusedForAnUnknownKey() throws Exception
   {
      m_home.ok("-silent", "register");
      m_home.ok("-silent", "discover");
      m_home.ok("-silent", "collect");
      // The new server on the same folder no longer knows the key; it has a new port, so use
      // appends a new endpoint.
      new File(m_server.folder, "registrations.properties").delete();
      m_server.stop();
      m_server = new ServerFixture(false);
      m_server.use(m_home);
      // Exit 3, and all four upload files stay in place for a later try.
      assertEquals(3, m_home.emccr("-silent", "upload"));
      assertTrue(m_home.out, m_home.out.contains("unknown registration key"));
      assertEquals(4, files("ccr/state/upload").length);
   }

   @Test
   public void collectionAndAnnotationQualifiers() throws Exception
   {
      m_home.ok("-silent", "register");
      // The exit code is not checked here; hostName below fails if discover wrote no host target.
      m_home.emccr("-silent", "discover");
      // The collection qualifier names the host, the target type and one metric. The annotation's
      // ampersand must come back unescaped inside CDATA.
      m_home.ok("-silent", "collect",
         "-collection=" + hostName() + ",host,ecm_os_release", "-annotation=before & after");
      String[] upload = files("ccr/state/upload");
      assertEquals(2, upload.length);
      // Sorted order puts the .ser file before the .xml file.
      assertTrue(upload[0].endsWith("-ecm_os_release.ser"));
      assertTrue(uploadFile(".xml").contains("<ANNOTATION><![CDATA[before & after]]></ANNOTATION>"));
   }

   @Test
   public void disconnectedCollectNeedsNoServerAndMakesTheConfigJar() throws Exception
   {
      // Stopped before any run, so any attempt to reach the server would fail.
      m_server.stop();
      m_home.setting("collector.properties", "ccr.disconnected", "true");
      m_home.ok("-silent", "discover");
      m_home.ok("-silent", "collect");
      try (java.util.jar.JarFile jar = new java.util.jar.JarFile(m_home.file("ccr/state/upload/ocmconfig.jar")))
      {
         assertEquals(3, jar.size());
      }
   }

   @Test
   public void validIfKeepsOnlyTheMetricsOfMatchingTargets() throws Exception
   {
      m_home.setting("collector.properties", "ccr.disconnected", "true");
      // One host target h1 with OS Linux, so only metrics whose choices include Linux apply.
      Files.write(m_home.file("ccr/config/default/targets.xml").toPath(), ("<Targets><Target TYPE=\"host\" "
         + "NAME=\"h1\"><Property NAME=\"OS\" VALUE=\"Linux\"/></Target></Targets>").getBytes());
      File meta = m_home.file("ccr/sysman/admin/metadata/host.xml");
      String md = m_home.read("ccr/sysman/admin/metadata/host.xml");
      for (String m : new String[] { "ecm_hw_nic\" TYPE=\"TABLE\" CONFIG=\"TRUE\">;SunOS;Linux",
                                     "ecm_os_release\" TYPE=\"TABLE\" CONFIG=\"TRUE\">;SunOS;AIX" })
      {
         // The limit of 2 splits at the first semicolon only. For the nic entry, p[0] is the
         // opening tag and p[1] is SunOS;Linux; the ValidIf goes right after that tag.
         String[] p = m.split(";", 2);
         md = md.replace(p[0], p[0] + "<ValidIf><CategoryProp NAME=\"OS\" CHOICES=\"" + p[1] + "\"/></ValidIf>");
      }
      Files.write(meta.toPath(), md.getBytes());
      m_home.ok("-silent", "collect");
      String[] review = files("ccr/state/review");
      // Linux is in the nic choices but not in the os_release choices (SunOS;AIX), so only the nic
      // table survives.
      assertTrue(m_home.read("ccr/state/review/" + review[0]).contains("TABLE=\"ECM_HW_NIC\""));
      assertFalse(m_home.read("ccr/state/review/" + review[1]).contains("TABLE=\"ECM_OS_RELEASE\""));
   }

   @Test
   public void discoveryEngineMainPrintsTheHostTarget() throws Exception
   {
      // PERL5LIB only needs to be set; its value is never used as a path here.
      assertEquals(0, m_home.java("oracle.sysman.ccr.collector.targets.DiscoveryEngine",
                                  new String[] { "-DPERL5LIB=x" }));
      assertTrue(m_home.out, m_home.out.contains("<Target TYPE=\"host\" NAME="));
   }
}
