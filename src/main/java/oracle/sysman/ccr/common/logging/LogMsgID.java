package oracle.sysman.ccr.common.logging;

import oracle.sysman.ccr.common.ResourceID;

/**
 * Defines message IDs, associated resource keys and formats for the logging classes.
 * This interface's static members are referenced directly and
 * used to decipher message resource IDs. The texts are in the bundle
 * resources/oracle/sysman/ccr/common/logging/LogMsg.properties.
 */
public interface LogMsgID {
  
  /**
   * Every ID below is built from this facility plus its own key string. Adding a message means
   * adding another ResourceID with the same facility and a new key. It must equal the name the
   * callers pass to MessageBundle.getInstance.
   */
  public static final String FACILITY = "oracle.sysman.ccr.common.logging.Log";
  
  //*********************************************************************
  //    Defines message IDs, associated keys and message formats.
  //*********************************************************************
  //
  // both keys must exist, or a missing-message warning recurses
  /** Arguments: {0} = exception message, {1} = exception. */
  public static final ResourceID EXCEPTION_LOG =
      new ResourceID(FACILITY, "EXCEPTION_LOG");

  /** Arguments: {0} = message code (FACILITY:KEY). */
  public static final ResourceID LOCAL_MESSAGE_NOT_FOUND =
      new ResourceID(FACILITY, "LOCAL_MESSAGE_NOT_FOUND");

  //
  //*********************************************************************

}
