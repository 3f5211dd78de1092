package oracle.sysman.ccr.common.exception.network;

/**
 * This exception is thrown when the client
 * receives an invalid formatted NAPIMessage
 * json string and is unable to process it
 */
public class InvalidResponseException extends ServerException
{
  public InvalidResponseException(String strMessage)
  {
    super(strMessage);
  }
  
  /**
   * A ServerException, so server error handlers catch malformed responses; t is kept.
   */
  public InvalidResponseException(String strMessage, Throwable t)
  {
    super(strMessage, t);
  }
  
}
