package oracle.sysman.ccr.diagnostic.uploader;

import oracle.sysman.ccr.common.ResourceID;

/**
 * Defines message IDs, associated resource keys and formats for the diagnostic package uploader.
 * This interface's static members are referenced directly and
 * used to decipher message resource IDs. The texts are in the bundle
 * resources/oracle/sysman/ccr/diagnostic/uploader/UploaderMsg.properties.
 */
public interface UploaderMsgID {
  
  /**
   * Every ID below is built from this facility plus its own key string. Adding a message means
   * adding another ResourceID with the same facility and a new key. It must equal the name the
   * callers pass to MessageBundle.getInstance.
   */
  public static final String FACILITY = "oracle.sysman.ccr.diagnostic.uploader.Uploader";
  
  //*********************************************************************
  //    Defines message IDs, associated keys and message formats.
  //*********************************************************************
  //
  // common
  /** Arguments: {0} = service request number, {1} = package file. */
  public static final ResourceID COMMON_MSG_PREFIX =
      new ResourceID(FACILITY, "COMMON_MSG_PREFIX");

  /** Arguments: {0} = error message. */
  public static final ResourceID EXIT_ERROR_WRAPPER =
      new ResourceID(FACILITY, "EXIT_ERROR_WRAPPER");

  /** Arguments: {0} = detail. */
  public static final ResourceID INTERNAL_ERROR =
      new ResourceID(FACILITY, "INTERNAL_ERROR");

  // command line
  /** Arguments: {0} = qualifier. */
  public static final ResourceID INVALID_COMMAND_QUAL =
      new ResourceID(FACILITY, "INVALID_COMMAND_QUAL");

  public static final ResourceID INVALID_COMMAND_NO_DIAG_QUAL =
      new ResourceID(FACILITY, "INVALID_COMMAND_NO_DIAG_QUAL");

  public static final ResourceID INVALID_COMMAND_NO_SR_FILE =
      new ResourceID(FACILITY, "INVALID_COMMAND_NO_SR_FILE");

  public static final ResourceID INVALID_COMMAND_NO_SR =
      new ResourceID(FACILITY, "INVALID_COMMAND_NO_SR");

  public static final ResourceID INVALID_COMMAND_NO_FILE =
      new ResourceID(FACILITY, "INVALID_COMMAND_NO_FILE");

  public static final ResourceID INVALID_SR_FORMAT =
      new ResourceID(FACILITY, "INVALID_SR_FORMAT");

  // credentials
  public static final ResourceID ML_USERNAME_PROMPT =
      new ResourceID(FACILITY, "ML_USERNAME_PROMPT");

  public static final ResourceID ML_PASSWORD_PROMPT =
      new ResourceID(FACILITY, "ML_PASSWORD_PROMPT");

  public static final ResourceID INVALID_ML_CREDS =
      new ResourceID(FACILITY, "INVALID_ML_CREDS");

  public static final ResourceID MISSING_REG_KEY =
      new ResourceID(FACILITY, "MISSING_REG_KEY");

  public static final ResourceID INVALID_REG_KEY =
      new ResourceID(FACILITY, "INVALID_REG_KEY");

  // package file
  public static final ResourceID PACKAGE_FILE_NOT_FOUND =
      new ResourceID(FACILITY, "PACKAGE_FILE_NOT_FOUND");

  public static final ResourceID PACKAGE_FILE_ACCESS_ERR =
      new ResourceID(FACILITY, "PACKAGE_FILE_ACCESS_ERR");

  public static final ResourceID PACKAGE_MODIFIED_ERR =
      new ResourceID(FACILITY, "PACKAGE_MODIFIED_ERR");

  // upload state
  public static final ResourceID STATE_CREATION_ERROR =
      new ResourceID(FACILITY, "STATE_CREATION_ERROR");

  public static final ResourceID INVALID_UPLOAD_STATE =
      new ResourceID(FACILITY, "INVALID_UPLOAD_STATE");

  public static final ResourceID NO_SUCH_REQ =
      new ResourceID(FACILITY, "NO_SUCH_REQ");

  public static final ResourceID NO_SUCH_REQ_RESTART =
      new ResourceID(FACILITY, "NO_SUCH_REQ_RESTART");

  public static final ResourceID UPLOAD_REQUEST_EXISTS =
      new ResourceID(FACILITY, "UPLOAD_REQUEST_EXISTS");

  public static final ResourceID ALREADY_UPLOADED =
      new ResourceID(FACILITY, "ALREADY_UPLOADED");

  // progress
  public static final ResourceID INIT_UPLOAD =
      new ResourceID(FACILITY, "INIT_UPLOAD");

  public static final ResourceID STARTING_UPLOAD =
      new ResourceID(FACILITY, "STARTING_UPLOAD");

  public static final ResourceID RESTARTING_UPLOAD =
      new ResourceID(FACILITY, "RESTARTING_UPLOAD");

  public static final ResourceID CONNECTING =
      new ResourceID(FACILITY, "CONNECTING");

  public static final ResourceID UPLOADING =
      new ResourceID(FACILITY, "UPLOADING");

  public static final ResourceID UPLOAD_COMPLETED =
      new ResourceID(FACILITY, "UPLOAD_COMPLETED");

  // server and network
  public static final ResourceID DIAGNOSTIC_ENDPOINT_ERROR =
      new ResourceID(FACILITY, "DIAGNOSTIC_ENDPOINT_ERROR");

  public static final ResourceID NETWORK_ACCESS_ERR =
      new ResourceID(FACILITY, "NETWORK_ACCESS_ERR");

  /** Arguments: {0} = server URL. */
  public static final ResourceID SERVER_ACCESS_ERR =
      new ResourceID(FACILITY, "SERVER_ACCESS_ERR");

  /** Arguments: {0} = detail. */
  public static final ResourceID INVALID_RESPONSE =
      new ResourceID(FACILITY, "INVALID_RESPONSE");

  public static final ResourceID SESSION_TIMEOUT_ERR =
      new ResourceID(FACILITY, "SESSION_TIMEOUT_ERR");

  /** Arguments: {0} = timeout limit in seconds. */
  public static final ResourceID SESSION_TIMEOUT_LIMIT_ERR =
      new ResourceID(FACILITY, "SESSION_TIMEOUT_LIMIT_ERR");

  /** Arguments: {0} = server message. */
  public static final ResourceID NOT_SUPPORTED =
      new ResourceID(FACILITY, "NOT_SUPPORTED");

  /** Arguments: {0} = service request number. */
  public static final ResourceID CSI_MISMATCH =
      new ResourceID(FACILITY, "CSI_MISMATCH");

  /** Arguments: {0} = service request number. */
  public static final ResourceID SR_NOT_FOUND =
      new ResourceID(FACILITY, "SR_NOT_FOUND");

  /** Arguments: {0} = service request number. */
  public static final ResourceID SR_CLOSED =
      new ResourceID(FACILITY, "SR_CLOSED");

  /** Arguments: {0} = server message. */
  public static final ResourceID DUPLICATE_UPLOAD_REQ_SERVER =
      new ResourceID(FACILITY, "DUPLICATE_UPLOAD_REQ_SERVER");

  /** Arguments: {0} = failure code, {1} = server message. */
  public static final ResourceID DIAGNOSTIC_UPLOAD_ERROR =
      new ResourceID(FACILITY, "DIAGNOSTIC_UPLOAD_ERROR");

  /** Arguments: {0} = failure code, {1} = server message. */
  public static final ResourceID SERVER_ERROR =
      new ResourceID(FACILITY, "SERVER_ERROR");

  //
  //*********************************************************************

}
