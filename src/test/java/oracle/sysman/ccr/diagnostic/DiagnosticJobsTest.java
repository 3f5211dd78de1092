/*
 * Covers the diagnostic upload, status and clear commands against a server fixture that records
 * packages under diag/<SR>/. Packages are repeatable random files written into a home that setUp
 * has registered. Each upload leaves a state XML under ccr/state/diagnostic/<SR>/, and the tests
 * read its STATE and PROGRESS values. Progress counts bytes in steps of CHUNK. Several tests stop
 * the server or make it time out, then check the launcher's exit code and the saved progress.
 */
package oracle.sysman.ccr.diagnostic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sysman.ccr.CcrHome;
import oracle.sysman.ccr.ServerFixture;
import oracle.sysman.util.crypt.Crypt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import supportserver.SupportServer;

/**
 * Diagnostic package upload, restart, status and clear through the launcher, against the
 * support-server stand-in, and the failures the uploader maps to exit codes.
 */
public class DiagnosticJobsTest
{
   /**
    * A well-formed SR number. A bare "1234" is refused with 51.
    */
   private static final String SR = "1234.567";
   private static final String STATES = "ccr/state/diagnostic/";
   /**
    * 524288 bytes, the step in which PROGRESS advances in these tests.
    */
   private static final int CHUNK = 512 * 1024;

   private CcrHome m_home;
   private ServerFixture m_server;
   /**
    * A second server started only by the restart test, so tearDown stops it only when it was set.
    */
   private SupportServer m_restarted;

   @Before
   public void setUp() throws Exception
   {
      m_home = new CcrHome();
      m_server = new ServerFixture(false);
      m_server.use(m_home);
      m_home.ok("-silent", "register");
   }

   @After
   public void tearDown() throws Exception
   {
      m_server.stop();
      if (m_restarted != null)
         m_restarted.stop();
      m_home.delete();
   }

   /** Makes a package of random bytes in the home. */
   private File pkg(String name, int size) throws Exception
   {
      byte[] data = new byte[size];
      // Seeding with the size makes equal sizes give equal bytes across runs, and different sizes
      // give different files.
      new Random(size).nextBytes(data);
      File f = m_home.file(name);
      Files.write(f.toPath(), data);
      return f;
   }

   /** Runs emCCR with a user and password on standard input. */
   private int emccr(String user, String pswd, String... args) throws Exception
   {
      List<String> cmd = new ArrayList<String>();
      cmd.add(m_home.file("ccr/bin/emCCR").getPath());
      cmd.addAll(Arrays.asList(args));
      // The two lines answer the user and password prompts; the launcher's exit code is returned.
      return m_home.run(cmd, user + "\n" + pswd + "\n");
   }

   private int upload(File pkg, String... more) throws Exception
   {
      List<String> args = new ArrayList<String>(Arrays.asList("upload", diag(SR, pkg)));
      args.addAll(Arrays.asList(more));
      // Always answers with the same user and password, so tests that need other credentials call
      // emccr directly.
      return emccr("me", "secret", args.toArray(new String[0]));
   }

   private static String diag(String sr, File pkg)
   {
      // For example -diagnostic=(SR=1234.567,FILE=/…/a.bin).
      return "-diagnostic=(SR=" + sr + ",FILE=" + pkg + ")";
   }

   private String state(File pkg) throws Exception
   {
      // For a.bin this reads ccr/state/diagnostic/1234.567/a.bin.xml.
      return m_home.read(STATES + SR + "/" + pkg.getName() + ".xml");
   }

   /** The stand-in holds a file identical to the package. */
   private void assertReceived(File pkg) throws Exception
   {
      File got = new File(m_server.folder, "diag/" + SR + "/" + pkg.getName());
      assertArrayEquals(Files.readAllBytes(pkg.toPath()), Files.readAllBytes(got.toPath()));
   }

   @Test
   public void uploadsInChunksWithPromptedOrStoredCredentials() throws Exception
   {
      // 3,000,000 bytes is five full chunks (2,621,440) plus 378,560. PROGRESS records the full
      // byte count once completed.
      File a = pkg("a.bin", 3 * 1000 * 1000);
      assertEquals(m_home.out, 0, upload(a));
      assertTrue(m_home.out, m_home.out.contains("Support password:"));
      assertTrue(state(a), state(a).contains("STATE=\"COMPLETED\" PROGRESS=\"3000000\""));
      assertReceived(a);

      // Sent again: the server says it has it already, the state stays COMPLETED.
      assertEquals(m_home.out, 54, upload(a, "-force"));
      assertTrue(m_home.out, m_home.out.contains("already been uploaded"));
      assertTrue(state(a), state(a).contains("COMPLETED"));

      // -nointeractive reads <SR>.crd (encrypted with its CRYPT_SEED) and deletes it afterwards.
      File b = pkg("b.bin", 700 * 1000);
      Crypt crypt = new Crypt();
      File crd = m_home.file(STATES + SR + "/" + SR + ".crd");
      // Each value is encrypted with the seed written on the third line.
      Files.write(crd.toPath(), ("METALINK_USER=" + crypt.encrypt("crduser", "seed7") + "\nMETALINK_PSWD="
         + crypt.encrypt("pw", "seed7") + "\nCRYPT_SEED=seed7\n").getBytes());
      m_home.ok("upload", diag(SR, b), "-nointeractive");
      assertFalse(m_home.out, m_home.out.contains("Support password:"));
      assertReceived(b);
      // The server notes the sender in a hidden .b.bin.properties file. crduser there proves the
      // credentials came from the .crd file and not from standard input.
      assertTrue(new String(Files.readAllBytes(new File(m_server.folder, "diag/" + SR + "/.b.bin.properties").toPath()))
         .contains("user=crduser"));
      assertFalse(crd.exists());
      // The .crd file is gone, so a non-interactive run has no credentials and exits 74.
      assertEquals(74, m_home.emccr("upload", diag(SR, b), "-nointeractive", "-force"));
   }

   @Test
   public void brokenOffUploadIsFinishedByRestart() throws Exception
   {
      // 8 MiB is sixteen chunks, so stopping after the first leaves most of the file unsent.
      File big = pkg("big.bin", 8 * 1024 * 1024);
      File part = new File(m_server.folder, "diag/" + SR + "/.big.bin.part");
      Thread stopper = new Thread(() -> {
         // Past the first chunk, the client has had its first answer.
         for (long end = System.currentTimeMillis() + 60000; part.length() <= CHUNK && System.currentTimeMillis() < end;)
            java.util.concurrent.locks.LockSupport.parkNanos(200000);
         m_server.stop();
      });
      stopper.start();
      // A lost server gives 61 and leaves the state FAILED.
      assertEquals(m_home.out, 61, upload(big));
      stopper.join();
      Matcher m = Pattern.compile("STATE=\"FAILED\" PROGRESS=\"(\\d+)\"").matcher(state(big));
      assertTrue(state(big), m.find());
      long progress = Long.parseLong(m.group(1));
      // The saved progress is a whole, non-zero number of chunks, short of the file length, so a
      // restart can resume from a chunk boundary.
      assertTrue(state(big), progress >= CHUNK && progress < big.length() && progress % CHUNK == 0);
      assertEquals(0, m_home.emccr("status", "-diagnostic"));
      assertTrue(m_home.out, m_home.out.contains("FAILED at"));

      // Port 0 takes any free port. The same folder keeps the partial file, and the endpoint is
      // pointed at the new port.
      m_restarted = SupportServer.start(0, m_server.folder, null, null);
      m_home.endpoint("http://localhost:" + m_restarted.getPort());
      byte[] data = Files.readAllBytes(big.toPath());
      // Changing the first byte, which was already sent, makes the restart refuse with 66. The
      // byte is then put back.
      data[0]++;
      Files.write(big.toPath(), data);
      assertEquals(m_home.out, 66, upload(big, "-restart"));
      data[0]--;
      Files.write(big.toPath(), data);
      assertEquals(m_home.out, 0, upload(big, "-restart"));
      // COUNT is 1 after both restart attempts; only the successful restart is recorded.
      assertTrue(state(big), state(big).contains("STATE=\"COMPLETED\"") && state(big).contains("<Restart COUNT=\"1\"/>"));
      assertReceived(big);
   }

   @Test
   public void statusListsUploadsOrShowsOne() throws Exception
   {
      File a = pkg("a.bin", 600 * 1000);
      File b = pkg("b.bin", 100 * 1000);
      assertEquals(m_home.out, 0, upload(a));
      assertEquals(m_home.out, 0, upload(b));

      assertEquals(0, m_home.emccr("status", "-diagnostic"));
      assertTrue(m_home.out, m_home.out.contains("SR Number"));
      // Splitting on a newline followed by the SR and a space gives one more piece than there are
      // matches. Three pieces means two listed uploads.
      assertEquals(m_home.out, 2, m_home.out.split("\n" + Pattern.quote(SR) + " ", -1).length - 1);

      assertEquals(0, m_home.emccr("status", diag(SR, b)));
      assertTrue(m_home.out, m_home.out.contains(b.getPath()) && !m_home.out.contains(a.getPath()));
      // (?s) lets .* cross line breaks, so the Status line can sit anywhere in the output.
      assertTrue(m_home.out, m_home.out.matches("(?s).*Status: +COMPLETED\n.*"));
   }

   @Test
   public void clearRemovesCompletedThenFailedThenInvalidStates() throws Exception
   {
      File a = pkg("a.bin", 100 * 1000);
      assertEquals(m_home.out, 0, upload(a));
      File done = m_home.file(STATES + SR + "/a.bin.xml");
      File failed = m_home.file(STATES + SR + "/f.bin.xml");
      File invalid = m_home.file(STATES + "88.1/x.bin.xml");
      // Two more states: a copy of a's state marked FAILED, and a file with unparseable content
      // under another SR directory.
      Files.write(failed.toPath(), state(a).replace("COMPLETED", "FAILED").getBytes());
      invalid.getParentFile().mkdirs();
      Files.write(invalid.toPath(), "not a state".getBytes());

      assertEquals(0, m_home.emccr("clear", "-diagnostic", "-completed"));
      assertTrue(!done.exists() && failed.exists() && invalid.exists());
      // Without -force the invalid state survives and the output says to use -force. The FAILED
      // state goes, and so does the now-empty SR directory.
      assertEquals(0, m_home.emccr("clear", "-diagnostic"));
      assertTrue(m_home.out, m_home.out.contains("Use -force"));
      assertTrue(!failed.exists() && invalid.exists() && !done.getParentFile().exists());
      assertEquals(0, m_home.emccr("clear", "-diagnostic", "-force"));
      assertFalse(invalid.getParentFile().exists());
      assertEquals(0, m_home.emccr("clear", "-diagnostic"));
      assertTrue(m_home.out, m_home.out.contains("No diagnostic upload requests found"));
   }

   @Test
   public void sessionTimeoutsAreRetriedThroughRestartUploadUpToTheLimit() throws Exception
   {
      // Every continuation times out: each chunk goes again to /emdiag/restartUpload with a
      // SESSIONTIMEOUT 10% higher, fifteen times at most (150 to 600 seconds).
      m_server.server.setSessionTimeout(0);
      // Four chunks stay within the retry limit and arrive whole.
      File few = pkg("few.bin", 4 * CHUNK);
      assertEquals(m_home.out, 0, upload(few));
      assertReceived(few);

      File many = pkg("many.bin", 16 * CHUNK);
      // Sixteen chunks run past the limit: exit 63, with progress stopped at 15 × 524288 =
      // 7,864,320 bytes.
      assertEquals(m_home.out, 63, upload(many));
      assertTrue(state(many), state(many).contains("STATE=\"FAILED\" PROGRESS=\"" + 15 * CHUNK + "\""));
   }

   @Test
   public void mistakesAndRefusalsGiveTheirOwnMessagesAndCodes() throws Exception
   {
      File a = pkg("a.bin", 1000);
      assertEquals(51, m_home.emccr("upload", diag("1234", a)));
      assertTrue(m_home.out, m_home.out.contains("Invalid service request number"));
      assertEquals(55, m_home.emccr("upload", "-diagnostic=(SR=" + SR + ")"));
      assertTrue(m_home.out, m_home.out.contains("No package file given"));
      assertEquals(55, m_home.emccr("upload", diag(SR, a), "-bogus"));
      assertTrue(m_home.out, m_home.out.contains("Invalid qualifier for a diagnostic command: bogus"));
      assertEquals(52, m_home.emccr("upload", diag(SR, a), "-restart"));
      assertTrue(m_home.out, m_home.out.contains("No earlier upload request"));

      // An empty password is rejected by the server with 73, and no state file is written.
      assertEquals(m_home.out, 73, emccr("me", "", "upload", diag(SR, a)));
      assertTrue(m_home.out, m_home.out.contains("user name or password is not valid"));
      assertFalse(m_home.file(STATES + SR + "/a.bin.xml").exists());
   }
}
