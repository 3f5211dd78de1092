/*
 * Parent of MessageFormatException, NoSuchReqException and InvalidSessionException; constructors
 * pass message and cause to CCRException.
 */
package oracle.sysman.ccr.common.exception;

public class InvalidRequestException
  extends CCRException
{
  public InvalidRequestException(String strMessage)
  {
    super(strMessage);
  }

  public InvalidRequestException(String strMessage, Throwable t)
  {
    super(strMessage, t);
  }


}
