package oracle.sysman.ccr.common.exception;

/**
 * This exception is thrown when the current SR has a
 * CSI different from what is in the end point
 *
 */
public class CSIMismatchException extends CCRException
{
  public CSIMismatchException(String strMessage)
  {
    super(strMessage);
  }

  /**
   * t is kept as the cause that getCause returns and Logger prints.
   */
  public CSIMismatchException(String strMessage, Throwable t)
  {
    super(strMessage, t);
  }


}
