package oracle.sysman.ccr.collector.softwareMgr;

import oracle.sysman.ccr.common.exception.CCRException;

/** ComponentVerificationException denotes any Collector Infrastructure
 * Collector component specific verification error.
 */
public class ComponentVerificationException extends CCRException
{
  /** Class constructor if only message supplied.
   * @param strMessage A message describing the exception
   */
  public ComponentVerificationException(String strMessage)
  {
    super(strMessage);
  }

  /** Class constructor if message and cause supplied.
   * @param strMessage A message describing the exception
   * @param cause The original cause of this exception
   */
  public ComponentVerificationException(String strMessage, Throwable cause)
  {
    // Keeps the underlying exception as the cause, so the verification error can be reported
    // together with what triggered it.
    super(strMessage, cause);
  }
}
