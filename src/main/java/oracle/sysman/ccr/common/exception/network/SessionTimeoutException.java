package oracle.sysman.ccr.common.exception.network;

/**
 * This exception is thrown when the <code>sessionId</code> present in
 * the HTTPSession is not equivalent to the <code>sessionId</code> present
 * in the incoming NAPIMessage
 *
 * */
public class SessionTimeoutException extends ServerException
{
  public SessionTimeoutException(String strMessage)
  {
    super(strMessage);
  }
  
  /**
   * Also a ServerException; pass the underlying failure as t to keep it in getCause.
   */
  public SessionTimeoutException(String strMessage, Throwable t)
  {
    super(strMessage, t);
  }
  
}
