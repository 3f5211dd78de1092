package oracle.sysman.ccr.diagnostic.common;

import oracle.sysman.ccr.common.ResourceID;

/**
 * Defines message IDs, associated resource keys and formats for the diagnostic state classes.
 * This interface's static members are referenced directly and
 * used to decipher message resource IDs. The texts are in the bundle
 * resources/oracle/sysman/ccr/diagnostic/common/DiagnosticMsg.properties.
 */
public interface DiagnosticMsgID {
  
  /**
   * Every ID below is built from this facility plus its own key string. Adding a message means
   * adding another ResourceID with the same facility and a new key. It must equal the name the
   * callers pass to MessageBundle.getInstance.
   */
  public static final String FACILITY = "oracle.sysman.ccr.diagnostic.common.Diagnostic";
  
  //*********************************************************************
  //    Defines message IDs, associated keys and message formats.
  //*********************************************************************
  //
  // state files
  /** Arguments: {0} = detail. */
  public static final ResourceID STATE_ACCESS_ERROR =
      new ResourceID(FACILITY, "STATE_ACCESS_ERROR");

  //
  //*********************************************************************

}
