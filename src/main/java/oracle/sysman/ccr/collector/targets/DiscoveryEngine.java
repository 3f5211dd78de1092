/*
 * Runs each discovery script listed in discover.lst with perl and collects what the scripts print
 * as target XML. getDiscoveryScripts reads the script names, discover(String) runs one script,
 * discover() joins the output of all of them, and discover(File) writes that output inside a
 * Targets element. A single shared instance is created on first use. Its constructor builds the
 * child environment once from Java system properties, and every script run reuses that array.
 */
package oracle.sysman.ccr.collector.targets;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.DiscoveryCommandException;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.UplinkHomeConfig;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.Hostname;
import oracle.sysman.ccr.util.UplinkPath;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

public class DiscoveryEngine {
  private static Logger s_log = Logger.getInstance(DiscoveryEngine.class);

  // Environment variables
  private final String ENV_CCR_HOME = "CCR_HOME";
  private final String ENV_CCR_JAVA_HOME = "CCR_JAVA_HOME";
  private final String ENV_CLUSTER_NAME = "CLUSTER_NAME";
  private final String ENV_CRS_HOME = "CRS_HOME";
  private final String ENV_EMAGENT_PERL_TRACE_DIR = "EMAGENT_PERL_TRACE_DIR";
  private final String ENV_EMAGENT_PERL_TRACE_LEVEL = "EMAGENT_PERL_TRACE_LEVEL";
  private final String ENV_EMDROOT = "EMDROOT";
  private final String ENV_LD_PRELOAD = "LD_PRELOAD";
  private final String ENV_LL_ORACLE_HOME = "LL_ORACLE_HOME"; // Must be same as ORACLE_HOME
  private final String ENV_ORACLE_HOME = "ORACLE_HOME";
  private final String ENV_ORAINST_LOC = "ORAINST_LOC";
  private final String ENV_PERL5LIB = "PERL5LIB";
  private final String ENV_SYSTEMROOT = "SYSTEMROOT";
  private final String ENV_TNS_ADMIN = "TNS_ADMIN";
  private final String ENV_USER_ORACLE_HOME = "USER_ORACLE_HOME";
  private final String ENV_AGENT_HOME = "AGENT_HOME";

  // UplinkHomeConfig property to get perl bin path
  private final String PROP_PERLBIN = "perlBin";

  // perl executable
  private final String PERL_EXE = "perl";
  private final String EXE_EXT = ".exe"; // used in Windows OS platforms

  // Name of the HOME environment variable
  private static final String ENV_HOME = "HOME";

  // Java property holding the user's home directory
  private static final String USER_HOME_PROP = "user.home";

  /**
   * Resolved against the Oracle home and the discover directory, the same directory the scripts
   * themselves are run from.
   */
  private static final String DISCOVERY_LST = "discover.lst";
  // Regular expression patterns to parse discover.lst.
  private static RE m_discoverLstPattern = null;
  static {
    try {
      // Splits a line into three pipe-separated fields with non-greedy groups. For example
      // "10|a.pl|-x" gives "10", "a.pl" and "-x", while "a|b|c|d" gives "a", "b" and "c|d" because
      // the last group must reach the end. A line with fewer than two pipes does not match and is
      // skipped.
      m_discoverLstPattern = new RE("^(.*?)\\|(.*?)\\|(.*?)$");
    } catch (RESyntaxException e) {
      // A bad pattern here fails class initialisation, so no engine can be created.
      throw new RuntimeException("Invalid pattern\n" + e.getMessage());
    }
  }
  /**
   * Holds NAME=value entries built by the constructor. System property changes made after the
   * first getInstance call are never seen by later scripts.
   */
  private String envVarsArray[] = null;

  /**
   * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
   * engine to other threads.
   */
  private static volatile DiscoveryEngine m_instance = null;

  private DiscoveryEngine() {
    envVarsArray = getEnvironmentVars();
  }

  /**
   * discover targets and put them in xml format in a
   * <code>StringBuffer</code>
   * 
   * @return The discovered target list
   */
  public StringBuffer discover() throws DiscoveryCommandException {
    // Script outputs are appended in file order with no separator. A script list that is empty or
    // missing yields an empty buffer.
    StringBuffer sb = new StringBuffer();

    Vector discoveryScripts = getDiscoveryScripts();
    for (int i = 0; i < discoveryScripts.size(); i++) {
      try {
        // Output is appended only after discover(String) returns, so a script that fails adds
        // nothing, even if it printed text before failing.
        sb.append(discover((String) discoveryScripts.get(i)).toString());
      } catch (DiscoveryCommandException dce) {
        /*
         * Rethrow when running with fail-on-error, otherwise log the error
         * and continue with the next script
         */
        if (Collector.failOnError()) {
          // When fail-on-error is set, the first failing script stops the loop and the remaining
          // scripts are not run.
          throw dce;
        }
        Collector.logExceptionChainToStderr(dce);
      }
    }
    return sb;
  }

  /**
   * perform discovery for all discovery scripts specified in discover.lst into
   * the specified file.
   * 
   * @param targetXMLfile -
   *          target.xml file name.
   * @throws DiscoveryCommandException
   */
  public void discover(File targetXMLfile) throws DiscoveryCommandException {
    // Declared outside the try so the finally block can close it on every path.
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(targetXMLfile);
      PrintWriter pw = new PrintWriter(fos);
      BufferedWriter writer = new BufferedWriter(pw);
      writer.write("<Targets>\n");
      // A DiscoveryCommandException from discovery is not caught here. It passes to the caller
      // after the finally block closes the stream, and by then the target file has already been
      // created or truncated.
      writer.write(discover().toString());
      writer.write("</Targets>\n");
      // Closing the outer writer flushes the buffered text through the PrintWriter to the file.
      writer.close();
    } catch (FileNotFoundException fnfe) {
      throw new DiscoveryCommandException("Unable to create list of discovered targets",
          fnfe);
    } catch (IOException e) {
      throw new DiscoveryCommandException("Unable to write the targets.xml file", e);
    } finally {
      // Releases the file when a script or a write failed before the close above.
      try {
        if (fos != null) fos.close();
      } catch (IOException e1) {
        e1.printStackTrace();
      }
    }
  }

  /**
   * Perform discovery
   * 
   * @param script -
   *          The discovery script to be run
   * 
   * @return The stdout
   * 
   * @throws DiscoveryCommandException
   */
  private StringBuffer discover(String script) throws DiscoveryCommandException {
    // Supplies the perl bin directory used to build the command below.
    Config config = UplinkHomeConfig.getInstance();

    StringBuffer sb = new StringBuffer();
    String strScriptName = FileSpec.catfile(new String[] { Collector.getOracleHome(),
        UplinkPath.DISCOVER_PATH, script });

    String perlExe = PERL_EXE;
    String strCurPlatform = System.getProperty("os.name");
    // On Windows the executable name becomes "perl.exe".
    if (strCurPlatform.startsWith("Windows")) {
      perlExe += EXE_EXT;
    }

    // The command is perl, then the script path, then the live link directory under the Oracle
    // home, then the local host name. The script receives the last two as its arguments.
    String argv[] = { FileSpec.catfile(new String[] { config.getProperty(PROP_PERLBIN),
        perlExe }), strScriptName,
        FileSpec.catfile(new String[] { Collector.getOracleHome(),
            UplinkPath.LIVE_LINK_PATH }), Hostname.getHostname() };

    try {
      // Trace method invocation.
      if (s_log.isEnabledFor(Logger.DEBUG)) {
        s_log.debug("Executing discovery using cmd: ");
        String temp = "";
        for (int i = 0; i < argv.length; i++) {
          temp += argv[i] + " ";
        }
        s_log.debug("  " + temp);
      }

      // Passes the environment array prepared at construction, so every script gets the same
      // variables.
      oracle.sysman.ccr.util.Process process = oracle.sysman.ccr.util.Process.exec(argv, envVarsArray);
      // The buffer gathers the script output. It becomes the return value on success and part of
      // the error message on failure.
      int exit = process.waitFor(sb);

      // Any nonzero exit code counts as a failed discovery.
      if (exit != 0) { // Check discovery script return code
        throw new DiscoveryCommandException("Unable to perform discovery using "
            + script + " Terminated with " + sb.toString());
      }
    } catch (InterruptedException e) {
      // Interruption and I/O failures are both wrapped in a DiscoveryCommandException with the
      // script name, keeping the original as the cause.
      throw new DiscoveryCommandException("Error in performing discovery using "
          + script, e);
    } catch (IOException e) {
      throw new DiscoveryCommandException("Error in performing discovery using "
          + script, e);
    }

    return sb;
  }

  /**
   * Read discover.lst file to get scripts list.
   * 
   * @return The discover scripts
   */
  private Vector getDiscoveryScripts() {
    Vector vectorScripts = new Vector();
    
    File discoveryLst = new File(FileSpec.catfile(new String[] {
        Collector.getOracleHome(), UplinkPath.DISCOVER_PATH, DISCOVERY_LST }));
    BufferedReader reader = null;
    
    try {
      FileReader fr = new FileReader(discoveryLst);
      reader = new BufferedReader(fr);
  
      String line;
      while ((line = reader.readLine()) != null) {
        // Everything from the first '#' onward is dropped, so "10|a.pl|x # note" becomes
        // "10|a.pl|x", and a line that starts with '#' becomes blank.
        int nCommentPos = line.indexOf("#");
        
        // Found comment
        if (nCommentPos > 0) {
          // Remove comment part
          line = line.substring(0, nCommentPos);
        }
        // Exclude any line having comment in the beginning
        else if (nCommentPos == 0) {
          line = "";
        }
        line = line.trim();
        
        // Line is not empty
        if (line.length() != 0) {
          
          // Pull out discover script names
          if (m_discoverLstPattern.match(line)) {
            m_discoverLstPattern.getParen(1); // Execution seq.
            // The middle field is the script name relative to the discover directory.
            // discover(String) joins it with that directory.
            String strScript = m_discoverLstPattern.getParen(2);
            m_discoverLstPattern.getParen(3); // Parameters
            
            // Duplicate names are kept, so a script listed twice runs twice.
            vectorScripts.add(strScript);
          }
        }
      }
      reader.close();
    } catch (FileNotFoundException e1) {
      // No discover.lst: no scripts to run
    } catch (IOException e1) {
      e1.printStackTrace();
    }
    finally {
      try {
        if (reader != null) reader.close();
      } catch (IOException e1) {
        e1.printStackTrace();
      }
    }
    
    // Returns an empty vector when the list file is absent or has no matching lines.
    return vectorScripts;
  }

  /**
   * Get list of environment variables to be passed to the perl process as envp
   * param to Process
   * 
   * @return the environment variable <code>String</code>[]
   */
  private String[] getEnvironmentVars() {
    String strLDPreload, strTNSAdmin, strUserOracleHome, ccrJavaHome, emagentTraceLevel, gaMode;
    // Values come from Java system properties, not the process environment, and each entry has the
    // form NAME=value.
    Vector vectorRes = new Vector();

    // LD_PRELOAD
    strLDPreload = null;
    // LD_PRELOAD, TNS_ADMIN and USER_ORACLE_HOME are added whenever the property exists, even when
    // its value is empty.
    if (( strLDPreload = System.getProperty(ENV_LD_PRELOAD)) != null) {
      vectorRes.add(ENV_LD_PRELOAD + "=" + strLDPreload);
    }

    // TNS_ADMIN
    strTNSAdmin = null;
    if (( strTNSAdmin = System.getProperty(ENV_TNS_ADMIN)) != null) {
      vectorRes.add(ENV_TNS_ADMIN + "=" + strTNSAdmin);
    }

    // USER_ORACLE_HOME
    strUserOracleHome = null;
    if (( strUserOracleHome = System.getProperty(ENV_USER_ORACLE_HOME)) != null) {
      vectorRes.add(ENV_USER_ORACLE_HOME + "=" + strUserOracleHome);
    }

    // PERL5LIB
    vectorRes.add(ENV_PERL5LIB + "=" + getPerl5LibPath());

    // EMAGENT_PERL_TRACE_DIR
    vectorRes.add(ENV_EMAGENT_PERL_TRACE_DIR + "=" +
        FileSpec.catfile(new String[] { Collector.getOracleHome(),
            UplinkPath.LOG_PATH }));

    // CCR_JAVA_HOME
    ccrJavaHome = null;
    if (( ccrJavaHome = System.getProperty(ENV_CCR_JAVA_HOME)) != null) {
      vectorRes.add(ENV_CCR_JAVA_HOME + "=" + ccrJavaHome);
    }

    // LL_ORACLE_HOME
    vectorRes.add(ENV_LL_ORACLE_HOME + "=" + Collector.getOracleHome());

    // CCR_HOME
    vectorRes.add(ENV_CCR_HOME + "=" +
        FileSpec.catfile(new String[] { Collector.getOracleHome(),
            UplinkPath.LIVE_LINK_PATH }));

    // CRS_HOME
    String strCrsHome = System.getProperty(ENV_CRS_HOME);
    // CRS_HOME, CLUSTER_NAME, ORAINST_LOC and SYSTEMROOT are added only when the property is set
    // and non-empty.
    if (strCrsHome != null && strCrsHome.length() > 0) {
      vectorRes.add(ENV_CRS_HOME + "=" + strCrsHome);
    }

    // CLUSTER_NAME
    String strClusterName = System.getProperty(ENV_CLUSTER_NAME);
    if (strClusterName != null && strClusterName.length() > 0) {
      vectorRes.add(ENV_CLUSTER_NAME + "=" + strClusterName);
    }

    // ORAINST_LOC
    String strOrainst = System.getProperty(ENV_ORAINST_LOC);
    if (strOrainst != null && strOrainst.length() > 0) {
      vectorRes.add(ENV_ORAINST_LOC + "=" + strOrainst);
    }

    // SYSTEMROOT
    String strSystemRoot = System.getProperty(ENV_SYSTEMROOT);
    if (strSystemRoot != null && strSystemRoot.length() > 0) {
      vectorRes.add(ENV_SYSTEMROOT + "=" + strSystemRoot);
    }

    // HOME, taken from the user.home property
    String strHome;
    // The script's HOME is taken from the user.home property rather than from a HOME property.
    if (( strHome = System.getProperty(USER_HOME_PROP)) != null) {
      vectorRes.add(ENV_HOME + "=" + strHome);
    }

    // EMAGENT_PERL_TRACE_LEVEL
    if (( emagentTraceLevel =
        System.getProperty(ENV_EMAGENT_PERL_TRACE_LEVEL)) != null) {
      vectorRes.add(ENV_EMAGENT_PERL_TRACE_LEVEL + "=" + emagentTraceLevel);
    }
    
    // shlib var
    String ldLibraryPathVar = System.getProperty("SHLIB_VAR");
    // SHLIB_VAR is expected to hold a complete NAME=value entry and is added unchanged, with no
    // name prefix.
    if (ldLibraryPathVar != null) {
      vectorRes.add(ldLibraryPathVar);
    }
    
    // AGENT_HOME is a flag rather than a path: "1" in grid agent mode and "0" otherwise.
    gaMode = UplinkPath.gridAgentMode() ? "1" : "0";
    vectorRes.add(ENV_AGENT_HOME + "=" + gaMode);
    
    String envp[] = new String[vectorRes.size()];
    vectorRes.copyInto(envp);

    // Log the environment variables to be set
    if (s_log.isEnabledFor(Logger.DEBUG)) {
      s_log.debug("Discovery environment array is:");
      for (int i = 0; i < envp.length; i++) {
        s_log.debug("\t" + envp[i]);
      }
    }

    return envp;
  }

  public static DiscoveryEngine getInstance() {
    // The first check skips locking once the instance exists. The second check, made under the
    // class lock, keeps two racing threads from each building an engine.
    if (m_instance == null) {
      synchronized(DiscoveryEngine.class) {
        if (m_instance == null) {
          m_instance = new DiscoveryEngine();
        }
      }
    }
    return m_instance;
  }

  /**
   * Returns the PERL5LIB path.
   */
  private String getPerl5LibPath() {
      // Reads the Java system property named PERL5LIB, not the environment variable.
      return System.getProperty(ENV_PERL5LIB);
  }

  // Test code
  public static final void main(String[] args) {
    // Runs full discovery and prints the combined target XML without the surrounding Targets
    // element.
    DiscoveryEngine discovery = DiscoveryEngine.getInstance();
    try {
      System.out.println(discovery.discover().toString());
    } catch (DiscoveryCommandException dce) {
      Throwable t = dce;
      // Prints the message of each exception in the cause chain, outermost first.
      while (t != null) {
        System.err.println(t.getMessage());
        t = t.getCause();
      }
    }
  }
}
