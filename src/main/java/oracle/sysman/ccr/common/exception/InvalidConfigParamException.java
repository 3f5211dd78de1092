/*
 * Abstract, so only subclasses such as InvalidEndPointException can be thrown; both constructors
 * forward message and cause upward.
 */
package oracle.sysman.ccr.common.exception;

public abstract class InvalidConfigParamException
  extends CCRException
{
  public InvalidConfigParamException(String strMessage)
  {
    super(strMessage);
  }

  public InvalidConfigParamException(String strMessage, Throwable t)
  {
    super(strMessage, t);
  }


}
