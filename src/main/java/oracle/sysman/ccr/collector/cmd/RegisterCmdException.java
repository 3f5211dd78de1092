/*
 * Command error for registration failures; RegisterCmd wraps the underlying cause in it.
 */
package oracle.sysman.ccr.collector.cmd;

public class RegisterCmdException extends CommandException
{
  public RegisterCmdException(String s)
  {
    super(s);
  }

  public RegisterCmdException(String s, Throwable throwable)
  {
    super(s, throwable);
  }
}
