/*
 * Command error raised when target discovery cannot proceed.
 */
package oracle.sysman.ccr.collector.cmd;

public class DiscoveryCommandException extends CommandException
{
  public DiscoveryCommandException(String string)
  {
    super(string);
  }

  public DiscoveryCommandException(String string, Throwable throwable)
  {
    super(string, throwable);
  }
}
