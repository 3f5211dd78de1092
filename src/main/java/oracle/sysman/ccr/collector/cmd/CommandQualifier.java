/*
 * Splits a command-line argument that starts with a dash into a lower-cased name and an optional
 * value separated by the first '='. A single precompiled pattern is shared by every instance.
 */
package oracle.sysman.ccr.collector.cmd;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

public class CommandQualifier
{
  private String m_strQualifierName = "";
  private String m_strQualifierValue = null;

  private static RE s_qualifierPattern = null;
  /**
   * If the pattern fails to compile, the exception is swallowed and s_qualifierPattern stays null.
   */
  static
  {
    try
    { s_qualifierPattern = new RE("-([^=]*)=?(.*)"); }
    catch (RESyntaxException e)
    { }
  }

  public CommandQualifier(String qualifierString)
  {
    // The shared pattern holds match state, so matching is serialized
    synchronized (CommandQualifier.class)
    {
      // Callers must check isQualifier first, because a string the pattern does not match throws
      // RuntimeException. For example, "-SR=1=2" gives name "sr" and value "1=2", since [^=]*
      // stops at the first '='.
      if (!s_qualifierPattern.match(qualifierString))
        throw new RuntimeException("Invalid calling sequence. Should have " +
                                   "checked to see if this is a qualifier.");

      m_strQualifierName = s_qualifierPattern.getParen(1).toLowerCase();
      m_strQualifierValue = s_qualifierPattern.getParen(2);

      // A missing or empty value becomes null. Both "-force" and "-force=" therefore give the
      // value null.
      if (m_strQualifierValue.length() == 0)
        m_strQualifierValue = null;
    }
  }

  public String getQualifierName()
  { return m_strQualifierName; }

  public String getQualifierValue()
  { return m_strQualifierValue; }

  public static boolean isQualifier(String qualifierString)
  { return qualifierString.startsWith("-"); }
}
