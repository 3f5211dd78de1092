/*
 * Sits between CCRException and InvalidResponseException, NotSupportedException and
 * SessionTimeoutException; constructors pass message and cause up unchanged.
 */
package oracle.sysman.ccr.common.exception.network;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * Base class of all server exceptions.
 */
public class ServerException
  extends CCRException
{
  public ServerException(String strMessage)
  {
    super(strMessage);
  }
  
  public ServerException(String strMessage, Throwable t)
  {
    super(strMessage, t);
  }
  
}
