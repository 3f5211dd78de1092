package oracle.sysman.ccr.collector.softwareMgr;

import oracle.sysman.ccr.common.exception.CCRException;

/** ComponentStateException is thrown by Component class
 *  during processing information for a particular Component.
 */
public class ComponentStateException extends CCRException
{
  /** Class constructor if only message supplied.
   * @param strMessage A message string explaining the error.
   */
  public ComponentStateException(String strMessage)
  {
    // Thrown for a call that does not fit how the Component was built, such as isMandatory on one
    // read from a jar.
    super(strMessage);
  }

  /** Class constructor if message and cause supplied.
   * @param strMessage A message string explaining the error.
   * @param cause the cause of this exception
   */
  public ComponentStateException(String strMessage, Throwable cause)
  {
    super(strMessage, cause);
  }
}
