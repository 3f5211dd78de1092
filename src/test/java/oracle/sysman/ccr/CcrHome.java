/*
 * Builds a temporary collector install for tests and drives it through child processes. The
 * constructor copies the project's ccr/ tree into a fresh temp folder and links target/ beside it.
 * setting appends key=value lines to files under ccr/config. emccr, ok and java all go through
 * run, which starts the process with env merged in and stores the combined output in out. Every
 * run overwrites out, so check it before the next call. Nothing removes the folder except delete,
 * which each test must call when done.
 */
package oracle.sysman.ccr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * A throw-away install home for tests: a copy of the shipped ccr/ folder with the project's
 * target/ linked beside it, so its ccr/bin/emCCR runs the built collector as a user would.
 */
public class CcrHome
{
   /** The project root, where the tests run. */
   public static final Path PROJECT = Paths.get("").toAbsolutePath();

   /**
    * Root of the temporary install; every relative path given to file, read and setting resolves
    * against it.
    */
   public final File home;
   /**
    * Extra environment variables laid over the inherited environment for every process that run
    * starts; an entry here replaces an inherited one with the same name.
    */
   public final Map<String, String> env = new java.util.HashMap<String, String>();

   /** The ORACLE_HOME that {@link #java} passes: the home itself unless a test changes it. */
   public File oracleHome;

   /** Output of the last run: standard output and error together. */
   public String out;

   /** Makes a home with the licence agreement accepted. */
   public CcrHome() throws IOException
   {
      this(true);
   }

   /**
    * With accepted false no agreement signer is written, so the launcher's licence check is left
    * for the test to drive.
    */
   public CcrHome(boolean accepted) throws IOException
   {
      home = Files.createTempDirectory("ccrhome").toFile();
      oracleHome = home;
      // The copy has to come before setting, because FileWriter needs ccr/config to exist already.
      copy(PROJECT.resolve("ccr"), home.toPath().resolve("ccr"));
      // A link rather than a copy, so the home always runs whatever is currently built into the
      // project's target/; this needs a file system that allows symbolic links.
      Files.createSymbolicLink(home.toPath().resolve("target"), PROJECT.resolve("target"));
      if (accepted)
         setting("collector.properties", "ccr.agreement_signer", "Tester");
   }

   /** Adds a setting to the user override file ccr/config/NAME. */
   public void setting(String file, String key, String value) throws IOException
   {
      // Append mode: repeated calls add lines in call order and never rewrite earlier ones, so a
      // key set twice appears twice in the file.
      try (FileWriter w = new FileWriter(file("ccr/config/" + file), true))
      {
         w.write(key + "=" + value + "\n");
      }
   }

   /** Points the collector at a server. */
   public void endpoint(String url) throws IOException
   {
      setting("ccr.properties", "ccr.endpoint", url);
   }

   public File file(String path)
   {
      return new File(home, path);
   }

   public String read(String path) throws IOException
   {
      return new String(Files.readAllBytes(file(path).toPath()), "UTF-8");
   }

   /** Runs ccr/bin/emCCR with the arguments; returns its exit code and keeps its output. */
   public int emccr(String... args) throws Exception
   {
      List<String> cmd = new ArrayList<String>();
      cmd.add(file("ccr/bin/emCCR").getPath());
      cmd.addAll(Arrays.asList(args));
      return run(cmd, null);
   }

   /** Runs ccr/bin/emCCR and fails, showing its output, unless it exits 0. */
   public void ok(String... args) throws Exception
   {
      int rc = emccr(args);
      // out is the assertion message, so the process's own output is shown when the exit code is
      // not 0.
      org.junit.Assert.assertEquals(out, 0, rc);
   }

   /** Runs a main class with the launcher's settings and extra -D options. */
   public int java(String mainClass, String[] props, String... args) throws Exception
   {
      List<String> cmd = new ArrayList<String>();
      cmd.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
      cmd.add("-cp");
      // Class path of the compiled classes plus every jar in target/dependency; the trailing
      // wildcard reaches java unexpanded, because no shell is involved.
      cmd.add(PROJECT.resolve("target/classes") + File.pathSeparator + PROJECT.resolve("target/dependency/*"));
      // oracleHome is read at call time, so a test can repoint it between runs.
      cmd.add("-DORACLE_HOME=" + oracleHome);
      // The -D options go before the main class so the JVM takes them; args go after it and reach
      // main.
      cmd.addAll(Arrays.asList(props));
      cmd.add(mainClass);
      cmd.addAll(Arrays.asList(args));
      return run(cmd, null);
   }

   /** Runs a command with the given standard input. */
   public int run(List<String> cmd, String input) throws Exception
   {
      // Merging standard error into standard output leaves one pipe to drain, so the child cannot
      // block on an unread error stream.
      ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
      pb.environment().putAll(env);
      Process p = pb.start();
      if (input != null)
         p.getOutputStream().write(input.getBytes("UTF-8"));
      // Always closed, so a child that reads standard input sees end of input and does not hang;
      // null input means empty input.
      p.getOutputStream().close();
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      try (InputStream in = p.getInputStream())
      {
         // All output is read before waitFor, so a child writing more than the pipe holds can
         // still finish.
         in.transferTo(bos);
      }
      int rc = p.waitFor();
      out = bos.toString("UTF-8");
      return rc;
   }

   /** Removes the home. */
   public void delete() throws IOException
   {
      try (Stream<Path> s = Files.walk(home.toPath()))
      {
         // Reverse order deletes children before their parents; a failed delete only returns false
         // and is ignored. Files.walk does not follow the target link, so only the link is
         // removed, not the project's target/.
         s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
      }
   }

   /** Copies a folder tree. */
   public static void copy(Path from, Path to) throws IOException
   {
      try (Stream<Path> s = Files.walk(from))
      {
         for (Path p : (Iterable<Path>) s::iterator)
         {
            // Resolving the relative path as a string maps, for example, from/bin/emCCR to
            // to/bin/emCCR; walk yields each folder before its contents, so parents exist before
            // files are copied. COPY_ATTRIBUTES keeps attributes such as permissions, and an
            // existing destination file makes Files.copy throw.
            Path dst = to.resolve(from.relativize(p).toString());
            if (Files.isDirectory(p))
               Files.createDirectories(dst);
            else
               Files.copy(p, dst, StandardCopyOption.COPY_ATTRIBUTES);
         }
      }
   }
}
