package oracle.sysman.ccr.common.exception;

/**
 * This exception is thrown when the hostId stored in configuration store
 * is different from that in the incoming Request or Session.
 */
public class KeyMismatchException extends CCRException
{
  public KeyMismatchException(String strMessage)
  {
    super(strMessage);
  }

  /**
   * t is stored as the cause, so Logger logs its message too.
   */
  public KeyMismatchException(String strMessage, Throwable t)
  {
    super(strMessage, t);
  }


}
