/*
 * Concrete SRException subtype with no added state; message and optional cause pass straight
 * through to CCRException.
 */
package oracle.sysman.ccr.common.exception;

public class InvalidSRException
  extends SRException
{
  public InvalidSRException(String strMessage)
  {
    super(strMessage);
  }
  
  public InvalidSRException(String strMessage, Throwable t)
  {
    super(strMessage, t);
  }
  
}
