package oracle.sysman.ccr.collector.softwareMgr;

import oracle.sysman.ccr.common.ResourceID;

/**
 * Defines message IDs, associated resource keys and formats for the software update manager.
 * This interface's static members are referenced directly and
 * used to decipher message resource IDs. The texts are in the bundle
 * resources/oracle/sysman/ccr/collector/softwareMgr/SoftwareMgrMsg.properties.
 */
public interface SoftwareMgrMsgId {
  
  /**
   * Every ID below is built from this facility plus its own key string. Adding a message means
   * adding another ResourceID with the same facility and a new key. It must equal the name the
   * callers pass to MessageBundle.getInstance.
   */
  public static final String FACILITY = "oracle.sysman.ccr.collector.softwareMgr.SoftwareMgr";
  
  //*********************************************************************
  //    Defines message IDs, associated keys and message formats.
  //*********************************************************************
  //
  // component updates
  /** Arguments: {0} = parser message, {1} = response. */
  public static final ResourceID CS_RESPONSE_ERR =
      new ResourceID(FACILITY, "CS_RESPONSE_ERR");

  /** Arguments: {0} = component file. */
  public static final ResourceID DOWNLOAD_UNAVAILABLE =
      new ResourceID(FACILITY, "DOWNLOAD_UNAVAILABLE");

  /** Arguments: {0} = component name, {1} = detail. */
  public static final ResourceID DOWNLOAD_VERIFICATION_FAILURE =
      new ResourceID(FACILITY, "DOWNLOAD_VERIFICATION_FAILURE");

  /** Arguments: {0} = component package. */
  public static final ResourceID INV_COMPONENT =
      new ResourceID(FACILITY, "INV_COMPONENT");

  //
  //*********************************************************************

}
