package oracle.sysman.ccr.common.exception;

/**
 * This exception is thrown when the current SR has an
 * EndPoint different from what is in the client bundle
 * 
 */
public class InvalidEndPointException extends InvalidConfigParamException
{
  public InvalidEndPointException(String strMessage)
  {
    super(strMessage);
  }

  /**
   * An InvalidConfigParamException; t is stored as the cause that Logger prints.
   */
  public InvalidEndPointException(String strMessage, Throwable t)
  {
    super(strMessage, t);
  }


}
