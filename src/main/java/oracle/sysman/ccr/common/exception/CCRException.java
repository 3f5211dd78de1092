package oracle.sysman.ccr.common.exception;

public class CCRException
  extends Exception
{
/**
 * Throwable object can be set to be cause of this exception.
 * CCRException allows setting a cause in the constructor and getCause() returns the
 * throwable set in the constructor.
 */
  private Throwable m_root = null;
  
  public CCRException(String strMessage)
  {
    super(strMessage);
  }
  
  public CCRException(String strMessage, Throwable t)
  {
    super(strMessage);
    m_root = t;
  }
  
  /**
   * Overrides Throwable.getCause, so only the throwable passed to the constructor is reported. It
   * is null when the message-only constructor was used.
   */
  public Throwable getCause()
  {
    return m_root;
  }


  
}
