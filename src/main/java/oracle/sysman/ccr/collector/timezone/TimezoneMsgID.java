package oracle.sysman.ccr.collector.timezone;

import oracle.sysman.ccr.common.ResourceID;

/**
 * Defines message IDs, associated resource keys and formats for the time zone lookup.
 * This interface's static members are referenced directly and
 * used to decipher message resource IDs. The texts are in the bundle
 * resources/oracle/sysman/ccr/collector/timezone/TimezoneMsg.properties.
 */
public interface TimezoneMsgID {
  
  /**
   * Every ID below is built from this facility plus its own key string. Adding a message means
   * adding another ResourceID with the same facility and a new key. It must equal the name the
   * callers pass to MessageBundle.getInstance.
   */
  public static final String FACILITY = "oracle.sysman.ccr.collector.timezone.Timezone";
  
  //*********************************************************************
  //    Defines message IDs, associated keys and message formats.
  //*********************************************************************
  //
  // time zone data
  /** Arguments: {0} = file path. */
  public static final ResourceID TIMEZONE_DATA_FNF =
      new ResourceID(FACILITY, "TIMEZONE_DATA_FNF");

  /** Arguments: {0} = file path. */
  public static final ResourceID TIMEZONE_READERR =
      new ResourceID(FACILITY, "TIMEZONE_READERR");

  //
  //*********************************************************************

}
