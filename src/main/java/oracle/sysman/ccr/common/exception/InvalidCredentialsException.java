/*
 * Checked CCRException subtype; when Logger logs it, Logger follows the cause given here through
 * getCause and logs its message.
 */
package oracle.sysman.ccr.common.exception;

public class InvalidCredentialsException
  extends CCRException
{
  public InvalidCredentialsException(String strMessage)
  {
    super(strMessage);
  }

  public InvalidCredentialsException(String strMessage, Throwable t)
  {
    super(strMessage, t);
  }


}
