package oracle.sysman.ccr.common.exception.network;

import oracle.sysman.ccr.common.exception.InvalidRequestException;

/**
 * This exception is raised for a User-Agent when the
 * server cannot allocate a Session Object on the server
 *
 */
public class InvalidSessionException
  extends InvalidRequestException
{
  public InvalidSessionException(String strMessage)
  {
    super(strMessage);
  }
  
  /**
   * Extends InvalidRequestException, not ServerException, so request error handlers also catch it.
   */
  public InvalidSessionException(String strMessage, Throwable t)
  {
    super(strMessage, t);
  }
  
}
