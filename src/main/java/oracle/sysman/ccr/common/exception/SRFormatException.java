package oracle.sysman.ccr.common.exception;

/**
 * Instance of this class is thrown when an error occurs in
 * Service Request processing
 * Client can get causing exceptions by getCause method.
 */
public class SRFormatException
  extends SRException
{
  public SRFormatException(String strMessage)
  {
    super(strMessage);
  }

  /**
   * Client reads the underlying failure through getCause, which returns t.
   */
  public SRFormatException(String strMessage, Throwable t)
  {
    super(strMessage, t);
  }


}
