package oracle.sysman.ccr.common.exception;

/**
 * Instance of this class is thrown if an error occurs when processing a message, e.g. validating napiMessage
 */
public class MessageFormatException
  extends InvalidRequestException
{
  public MessageFormatException(String strMessage)
  {
    super(strMessage);
  }

  /**
   * An InvalidRequestException; t is the cause Logger prints after this message.
   */
  public MessageFormatException(String strMessage, Throwable t)
  {
    super(strMessage, t);
  }


}
