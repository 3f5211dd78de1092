/*
 * Command error thrown for a missing, unknown or malformed command qualifier.
 */
package oracle.sysman.ccr.collector.cmd;

public class InvalidQualifierException extends CommandException
{
  public InvalidQualifierException(String s)
  {
    super(s);
  }

  public InvalidQualifierException(String s, Throwable cause)
  {
    super(s, cause);
  }
}
