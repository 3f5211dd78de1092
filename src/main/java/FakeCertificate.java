/*
 * mkOracleHome makes a fresh directory in the system temp location, records it in s_madeHomes as
 * its absolute path mapped to the home it was copied from, and copies up to three files into it.
 * The table never shrinks. removeDirs and the shutdown hook use it to tell a made home from any
 * other directory. Every table read, copy and delete runs under the lock on s_madeHomes, so they
 * never interleave.
 */
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.sysman.ccr.util.UplinkPath;
import oracle.sysman.ccr.util.Utils;

/**
 * Throw-away install homes for the installer panels' connection and registration tests. While a
 * test runs, ORACLE_HOME points at such a home, so EndPoint finds there the files it reads under
 * ORACLE_HOME: the trusted CA keystore (certca, read by TrustedKeystore for https) and the
 * collector.properties files that hold the network timeouts (read by UplinkHomeConfig). They are
 * copied from the given home when it has them.
 * removeDirs deletes only a directory that mkOracleHome made; any other directory, such as the
 * user's own install home, is left alone. Homes still there when the JVM ends are deleted then.
 */
public class FakeCertificate {

  private static final String HOME_PREFIX = "ccrhome";
  private static final String CA_KEYSTORE = "certca";
  private static final String CONFIG_FILE = "collector.properties";

  /**
   * Every home made in this JVM, by absolute path, with the home it was copied from.
   */
  private static Hashtable s_madeHomes = new Hashtable();

  static {
    // This hook is registered once, when the class loads. removeDirs never removes keys, so the
    // hook may meet paths that are already deleted, and delete skips those quietly.
    Runtime.getRuntime().addShutdownHook(new Thread() {
      public void run() {
        synchronized (s_madeHomes) {
          for (Enumeration e = s_madeHomes.keys(); e.hasMoreElements(); ) {
            delete(new File((String)e.nextElement()));
          }
        }
      }
    });
  }

  public FakeCertificate() {
  }

  /**
   * Makes a new temporary home holding copies of the files EndPoint reads under the given home.
   * A home made here is returned unchanged while it exists; one that removeDirs has deleted is
   * made again from the home it was first copied from.
   * @param oracleHome the install home to copy from; it need not exist
   * @return the absolute path of the throw-away home, or oracleHome itself if no temporary
   *     directory could be made
   */
  public String mkOracleHome(String oracleHome) {
    // The absolute path is the table key, so a relative name and an absolute name for the same
    // made home match.
    String path = new File(oracleHome).getAbsolutePath();
    synchronized (s_madeHomes) {
      String source = (String)s_madeHomes.get(path);
      // A path not made here is copied from itself. A made home that is still a directory is
      // returned as it is. A made home that removeDirs deleted is rebuilt from its recorded
      // source, so a copy is never taken from a temp home.
      if (source == null) {
        source = path;
      } else if (new File(path).isDirectory()) {
        return path;
      }
      try {
        // createTempFile reserves a unique name as an empty file with no suffix; deleting it and
        // then making a directory of that name turns it into the home.
        File home = File.createTempFile(HOME_PREFIX, "");
        if (!home.delete() || !home.mkdir()) {
          throw new IOException("Unable to make the directory " + home);
        }
        // The home is recorded before the copies, so a home left half-filled by a failed copy is
        // still deleted by removeDirs or at shutdown.
        s_madeHomes.put(home.getAbsolutePath(), source);
        copy(source, home, new String[] {UplinkPath.SECURITY_PATH, CA_KEYSTORE});
        copy(source, home, new String[] {UplinkPath.DEFAULT_CONFIG_PATH, CONFIG_FILE});
        copy(source, home, new String[] {UplinkPath.CONFIG_PATH, CONFIG_FILE});
        return home.getAbsolutePath();
      } catch (IOException e) {
        // The fallback is the argument as given, not its absolute form.
        return oracleHome;
      }
    }
  }

  /**
   * Deletes a home made by mkOracleHome with everything in it. Any other directory is left alone.
   * @param dir the home to delete
   */
  public static void removeDirs(File dir) {
    synchronized (s_madeHomes) {
      if (s_madeHomes.containsKey(dir.getAbsolutePath())) {
        delete(dir.getAbsoluteFile());
      }
    }
  }

  /**
   * Copies one file, named by its path parts under the home, if the source home has it.
   */
  private static void copy(String source, File home, String[] parts) throws IOException {
    File from = new File(source);
    File to = home;
    for (int i = 0; i < parts.length; i++) {
      from = new File(from, parts[i]);
      to = new File(to, parts[i]);
    }
    // A missing source file, or a directory with that name, is skipped, and the home is left
    // without it.
    if (from.isFile()) {
      to.getParentFile().mkdirs();
      Utils.copyFile(from, to);
    }
  }

  /**
   * Deletes a home made here, which holds only the files copied into it; failures are ignored.
   */
  private static void delete(File file) {
    File[] children = file.listFiles();
    for (int i = 0; children != null && i < children.length; i++) {
      delete(children[i]);
    }
    // Children are deleted first because File.delete fails on a non-empty directory; listFiles
    // returns null for a plain or missing file, which ends the recursion.
    file.delete();
  }
} // end FakeCertificate class
