/*
 * Checked CCRException subtype that forwards a message and optional cause; getCause returns that
 * cause, else null.
 */
package oracle.sysman.ccr.common.exception;

public class CredentialsNotFoundException
  extends CCRException
{
  public CredentialsNotFoundException(String strMessage)
  {
    super(strMessage);
  }

  public CredentialsNotFoundException(String strMessage, Throwable t)
  {
    super(strMessage, t);
  }


}
