package oracle.sysman.ccr.common;

/**
 * Defines message IDs, associated resource keys and formats for the configuration classes.
 * This interface's static members are referenced directly and
 * used to decipher message resource IDs. The texts are in the bundle
 * resources/oracle/sysman/ccr/common/CommonMsg.properties.
 */
public interface CommonMsgID {
  
  /**
   * Every ID below is built from this facility plus its own key string. Adding a message means
   * adding another ResourceID with the same facility and a new key. It must equal the name the
   * callers pass to MessageBundle.getInstance.
   */
  public static final String FACILITY = "oracle.sysman.ccr.common.Common";
  
  //*********************************************************************
  //    Defines message IDs, associated keys and message formats.
  //*********************************************************************
  //
  // configuration files
  /** Arguments: {0} = file path. */
  public static final ResourceID FILE_READ_ERR =
      new ResourceID(FACILITY, "FILE_READ_ERR");

  /** Arguments: {0} = file path. */
  public static final ResourceID FILE_OPEN_ERR =
      new ResourceID(FACILITY, "FILE_OPEN_ERR");

  /** Arguments: {0} = file path. */
  public static final ResourceID FILE_WRITE_ERR =
      new ResourceID(FACILITY, "FILE_WRITE_ERR");

  // property substitution
  /** Arguments: {0} = regular expression. */
  public static final ResourceID INVALID_PATTERN =
      new ResourceID(FACILITY, "INVALID_PATTERN");

  /** Arguments: {0} = expression, {1} = property name. */
  public static final ResourceID SUBSTRING_SUBST_ERR =
      new ResourceID(FACILITY, "SUBSTRING_SUBST_ERR");

  //
  //*********************************************************************

}
