/*
 * getMetric checks the command property and builds an environment with getEnvironment. It then
 * runs the command under /bin/sh -c, waits for it, and hands the collected output to parseOutput
 * only when the exit code is 0. parseOutput splits the lines into ValueRows and sorts them with
 * s_rowOrder before adding them to a MetricResult. The class keeps no instance state, and
 * getEnvironment and parseOutput are static and package-visible, so they can be called without
 * running a command.
 */
package oracle.sysman.ccr.collector.fetchlets;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

import oracle.sysman.ccr.common.logging.Logger;

/**
 * Fetchlet that runs an operating system command and turns its output into rows: one row per
 * non-blank output line, with the line split into column values on a delimiter.
 * <P>
 * The properties read from the query descriptor are:
 * <UL>
 * <LI><CODE>command</CODE> (required): the command line, run by <CODE>/bin/sh -c</CODE>.</LI>
 * <LI><CODE>delimiter</CODE> (required): the literal text that separates the values of a line. Empty values are kept, so column positions never shift.</LI>
 * <LI>Every property whose name starts with <CODE>ENV</CODE>: the command's whole environment,
 * named without that prefix (<CODE>ENVORACLE_HOME</CODE> gives <CODE>ORACLE_HOME</CODE>). Nothing
 * else is inherited, not even <CODE>PATH</CODE>, so commands should name programs by absolute
 * path.</LI>
 * </UL>
 * Value i of a line becomes column i of the metric's table descriptor. The rows are returned in
 * ascending order of <CODE>ValueRow.getRowString()</CODE>, the order that
 * <CODE>CollectionResult.diffRows</CODE> expects for incremental metrics. A command that ends with
 * a non-zero exit code fails the metric with its output in the message.
 */
public class OSLineToken
  implements Fetchlet
{
  static final Logger s_log = Logger.getInstance(OSLineToken.class);

  /** Name of the property that holds the command line. */
  public static final String PROP_COMMAND   = "command";

  /** Name of the property that holds the value delimiter. */
  public static final String PROP_DELIMITER = "delimiter";

  /** Prefix of the properties that make up the command's environment. */
  static final String ENV_PREFIX = "ENV";

  /**
   * The shell parses the command string, so pipes, quoting and redirection work in it.
   */
  private static final String SHELL         = "/bin/sh";
  private static final String SHELL_FLAG    = "-c";

  /**
   * Orders rows the way diffRows walks them: by row string, rows without one first.
   */
  private static final Comparator s_rowOrder = new Comparator()
  {
    public int compare( Object o1, Object o2 )
    {
      String s1 = ((ValueRow)o1).getRowString();
      String s2 = ((ValueRow)o2).getRowString();

      if ( s1 == null )
      {
        return (s2 == null) ? 0 : -1;
      }
      if ( s2 == null )
      {
        return 1;
      }
      // String.compareTo compares UTF-16 code units, so the order is case-sensitive: "Zeta" sorts
      // before "alpha".
      return s1.compareTo( s2 );
    }
  };

  /**
   * Runs the command and returns its output as rows.
   *
   * @param props the query descriptor's properties
   * @return the rows, or a result without rows when the command printed nothing
   * @throws FetchletException if the command property is missing, the command cannot be run or it
   *         ends with a non-zero exit code
   */
  public MetricResult getMetric( Properties props )
    throws FetchletException
  {
    String strCommand = props.getProperty( PROP_COMMAND );
    // A whitespace-only command is rejected before any process starts.
    if ( strCommand == null || strCommand.trim().length() == 0 )
    {
      throw new FetchletException( "No " + PROP_COMMAND + " property given to the OSLineToken fetchlet" );
    }

    String strDelimiter = props.getProperty( PROP_DELIMITER );

    String[] envp = getEnvironment( props );
    String[] argv = { SHELL, SHELL_FLAG, strCommand };

    if ( s_log.isEnabledFor( Logger.DEBUG ) )
    {
      s_log.debug( "Running command: " + strCommand );
    }

    StringBuffer sbOutput = new StringBuffer();
    int nExit;
    try
    {
      oracle.sysman.ccr.util.Process process = oracle.sysman.ccr.util.Process.exec( argv, envp );
      // Both catch branches throw, so nExit is always set when control reaches the exit-code
      // check.
      nExit = process.waitFor( sbOutput );
    }
    catch ( IOException e )
    {
      throw new FetchletException( "Unable to run the command " + strCommand, e );
    }
    catch ( InterruptedException e )
    {
      // Restores the interrupt status that InterruptedException cleared, so callers further up can
      // still see the interrupt.
      Thread.currentThread().interrupt();
      throw new FetchletException( "Interrupted while running the command " + strCommand, e );
    }

    if ( nExit != 0 )
    {
      // For example, exit code 2 with output "no such file\n" gives "... terminated with exit code
      // 2: no such file"; empty output adds nothing after the code.
      String strOutput = sbOutput.toString().trim();
      throw new FetchletException( "The command " + strCommand + " terminated with exit code "
                                   + nExit + (strOutput.length() > 0 ? ": " + strOutput : "") );
    }

    return parseOutput( sbOutput.toString(), strDelimiter );
  }

  /**
   * Builds the command's environment from the properties named with the ENV prefix.
   *
   * @return the NAME=VALUE entries, sorted by name
   */
  static String[] getEnvironment( Properties props )
  {
    Vector vecEnv = new Vector();

    for ( Enumeration e = props.propertyNames(); e.hasMoreElements(); )
    {
      String strName = (String)e.nextElement();
      // The length test skips a property named exactly ENV. For example, ENVPATH=/usr/bin becomes
      // the entry PATH=/usr/bin.
      if ( strName.startsWith( ENV_PREFIX ) && strName.length() > ENV_PREFIX.length() )
      {
        vecEnv.addElement( strName.substring( ENV_PREFIX.length() ) + "="
                           + props.getProperty( strName ) );
      }
    }
    // The entries are sorted so the array does not depend on the hash order in which Properties
    // enumerates names.
    Collections.sort( vecEnv );

    String[] envp = new String[vecEnv.size()];
    vecEnv.copyInto( envp );
    return envp;
  }

  /**
   * Turns the command output into sorted rows: one per non-blank line, split on the delimiter.
   *
   * @param strOutput the command's standard output
   * @param strDelimiter the literal delimiter text
   * @return the result; it has no rows when no line holds text
   */
  static MetricResult parseOutput( String strOutput, String strDelimiter )
  {
    MetricResult result = new MetricResult();
    Vector vecRows = new Vector();
    // Quoting makes the delimiter literal: "|" splits at each bar, whereas the unquoted regex
    // would match the empty string everywhere.
    Pattern delimiter = Pattern.compile( Pattern.quote( strDelimiter ) );
    // Both LF and CRLF endings are accepted. split drops trailing empty strings, so a final
    // newline adds no line, and empty output gives one blank line, which is skipped.
    String[] lines = strOutput.split( "\r?\n" );

    for ( int i = 0; i < lines.length; i++ )
    {
      // Only whitespace-only lines are skipped; values keep their surrounding spaces, because
      // nothing is trimmed.
      if ( lines[i].trim().length() == 0 )
      {
        continue;
      }

      // The limit -1 keeps trailing empty values.
      String[] tokens = delimiter.split( lines[i], -1 );
      ValueRow row = new ValueRow();
      // For example, delimiter "," and line "a,,b," give the values a, empty, b and empty in
      // columns 0 to 3.
      for ( int j = 0; j < tokens.length; j++ )
      {
        row.setValue( j, tokens[j] );
      }
      vecRows.addElement( row );
    }

    // Collections.sort is stable, so rows with equal row strings keep their output order.
    Collections.sort( vecRows, s_rowOrder );
    for ( int i = 0; i < vecRows.size(); i++ )
    {
      result.addValueRow( (ValueRow)vecRows.elementAt( i ) );
    }
    return result;
  }
}
