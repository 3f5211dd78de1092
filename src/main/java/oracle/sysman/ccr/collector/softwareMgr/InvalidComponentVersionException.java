package oracle.sysman.ccr.collector.softwareMgr;

/** InvalidComponentVersionException denotes any errors
 * from components of an invalid version specification.
 */
public class InvalidComponentVersionException extends InvalidComponentException
{
  /** Class constructor if only message supplied.
   * @param strMessage A message describing the exception
   */
  public InvalidComponentVersionException(String strMessage)
  {
    // Thrown by ComponentVersion for unparsable versions. As a subclass, it is also caught by
    // InvalidComponentException handlers.
    super(strMessage);
  }

  /** Class constructor if message and cause supplied.
   * @param strMessage A message describing the exception
   * @param cause The original cause of this exception
   */
  public InvalidComponentVersionException(String strMessage, Throwable cause)
  {
    super(strMessage, cause);
  }
}
