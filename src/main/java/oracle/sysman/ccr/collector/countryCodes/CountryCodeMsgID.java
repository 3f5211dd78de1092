/*
 * Holds constants only, all under FACILITY, and each field name equals its key string, which is
 * the only part that reaches the bundle. Where a note lists two arguments, the country code is
 * {0}, so code that formats these messages passes it first. The second value differs by message.
 */
package oracle.sysman.ccr.collector.countryCodes;

import oracle.sysman.ccr.common.ResourceID;

/**
 * Defines message IDs, associated resource keys and formats for the country code map.
 * This interface's static members are referenced directly and
 * used to decipher message resource IDs. The texts are in the bundle
 * resources/oracle/sysman/ccr/collector/countryCodes/CountryCodeMsg.properties.
 */
public interface CountryCodeMsgID {
  
  /**
   * Every ID below is built from this facility plus its own key string. Adding a message means
   * adding another ResourceID with the same facility and a new key. It must equal the name the
   * callers pass to MessageBundle.getInstance.
   */
  public static final String FACILITY = "oracle.sysman.ccr.collector.countryCodes.CountryCode";
  
  //*********************************************************************
  //    Defines message IDs, associated keys and message formats.
  //*********************************************************************
  //
  // country code data
  /** Arguments: {0} = file path. */
  public static final ResourceID COUNTRY_CODE_DATA_FNF =
      new ResourceID(FACILITY, "COUNTRY_CODE_DATA_FNF");

  /**
   * Unlike COUNTRY_CODE_DATA_FNF above, which takes the file path, this ID lists no arguments, so
   * check its bundle text before passing values.
   */
  public static final ResourceID COUNTRY_CODE_READERR =
      new ResourceID(FACILITY, "COUNTRY_CODE_READERR");

  /** Arguments: {0} = country code, {1} = entry value. */
  public static final ResourceID COUNTRY_CODE_INCOMPLETE =
      new ResourceID(FACILITY, "COUNTRY_CODE_INCOMPLETE");

  /** Arguments: {0} = country code, {1} = numeric code. */
  public static final ResourceID INV_COUNTRY_CODE =
      new ResourceID(FACILITY, "INV_COUNTRY_CODE");

  /** Arguments: {0} = country code. */
  public static final ResourceID NO_SUCH_CODE =
      new ResourceID(FACILITY, "NO_SUCH_CODE");

  //
  //*********************************************************************

}
