package oracle.sysman.ccr.collector.security;

import oracle.sysman.ccr.common.exception.CCRException;

/** AuthenticationFailure exception is thrown by key registration classes
 * for any registration/authentication failure.
 */
public class AuthenticationFailure extends CCRException
{
  /** Class constructor if only message supplied.
   * @param strMessage A message describing the exception
   */
  public AuthenticationFailure(String strMessage)
  {
    // Used when there is no underlying exception to attach, for example a missing registration
    // file or a missing key field.
    super(strMessage);
  }

  /** Class constructor if message and cause supplied.
   * @param strMessage A message string explaining the error.
   * @param cause the cause of this exception
   */
  public AuthenticationFailure(String strMessage, Throwable cause)
  {
    // Keeps the parse or I/O exception as the cause so callers can tell why registration or
    // loading failed.
    super(strMessage, cause);
  }
}
