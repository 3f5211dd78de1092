package oracle.sysman.ccr.common.exception;

/**
 * This exception is thrown when the current SR has been closed.
 */
public class SRClosedException
  extends SRException
{
  public SRClosedException(String strMessage)
  {
    super(strMessage);
  }
  
  /**
   * Caught by SRException handlers; t is kept as the cause.
   */
  public SRClosedException(String strMessage, Throwable t)
  {
    super(strMessage, t);
  }
  
}
