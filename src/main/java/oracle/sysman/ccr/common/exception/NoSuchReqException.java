package oracle.sysman.ccr.common.exception;

/**
 * This exception is thrown when the <code>requestId</code> is
 * not identifiable in the Request store
 *
 */
public class NoSuchReqException
  extends InvalidRequestException
{
  public NoSuchReqException(String strMessage)
  {
    super(strMessage);
  }

  /**
   * An InvalidRequestException, so request error handlers catch it; t is kept.
   */
  public NoSuchReqException(String strMessage, Throwable t)
  {
    super(strMessage, t);
  }


}
