package oracle.sysman.ccr.collector.softwareMgr;

import oracle.sysman.ccr.common.exception.CCRException;

/** InvalidComponentException denotes any Collector Infrastructure
 * Collector component specific error.
 */
public class InvalidComponentException extends CCRException
{
  /** Class constructor if only message supplied.
   * @param strMessage A message describing the exception
   */
  public InvalidComponentException(String strMessage)
  {
    super(strMessage);
  }

  /** Class constructor if message and cause supplied.
   * @param strMessage A message describing the exception
   * @param cause The original cause of this exception
   */
  public InvalidComponentException(String strMessage, Throwable cause)
  {
    // Component uses this form to keep the jar, manifest or version error that caused a package to
    // be rejected.
    super(strMessage, cause);
  }
}
