/*
 * Abstract base for InvalidSRException, SRClosedException and SRFormatException, so one catch
 * handles all three.
 */
package oracle.sysman.ccr.common.exception;

public abstract class SRException
  extends CCRException
{
  public SRException(String strMessage)
  {
    super(strMessage);
  }
  
  public SRException(String strMessage, Throwable t)
  {
    super(strMessage, t);
  }
  
}
