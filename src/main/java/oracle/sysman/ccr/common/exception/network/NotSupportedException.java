/*
 * ServerException subtype with no added state; a catch of ServerException or CCRException also
 * handles it.
 */
package oracle.sysman.ccr.common.exception.network;

public class NotSupportedException extends ServerException
{
  public NotSupportedException(String strMessage)
  {
    super(strMessage);
  }
  
  public NotSupportedException(String strMessage, Throwable t)
  {
    super(strMessage, t);
  }
  
}
