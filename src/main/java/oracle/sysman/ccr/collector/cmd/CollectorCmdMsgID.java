/*
 * Holds constants only, grouped by the comments into dispatch, component update, discover and
 * upload, test, and status and clear messages. Each key string equals its field name. The field
 * name plays no part in lookup, so renaming a field alone leaves the message unchanged, while
 * changing a key needs the same change in the bundle. EXIT_ERROR_WRAPPER also exists in
 * CollectorMsgID, but under another facility, so the two are separate messages from separate
 * bundles.
 */
package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.common.ResourceID;

/**
 * Defines message IDs, associated resource keys and formats for the collector commands.
 * This interface's static members are referenced directly and
 * used to decipher message resource IDs. The texts are in the bundle
 * resources/oracle/sysman/ccr/collector/cmd/CollectorCmdMsg.properties.
 */
public interface CollectorCmdMsgID {
  
  /**
   * Every ID below is built from this facility plus its own key string. Adding a message means
   * adding another ResourceID with the same facility and a new key. It must equal the name the
   * callers pass to MessageBundle.getInstance.
   */
  public static final String FACILITY = "oracle.sysman.ccr.collector.cmd.CollectorCmd";
  
  //*********************************************************************
  //    Defines message IDs, associated keys and message formats.
  //*********************************************************************
  //
  // command dispatch
  /** Arguments: {0} = command name. */
  public static final ResourceID RECVD_COMMAND =
      new ResourceID(FACILITY, "RECVD_COMMAND");

  /** Arguments: {0} = command. */
  public static final ResourceID ADDING_COMMAND =
      new ResourceID(FACILITY, "ADDING_COMMAND");

  /**
   * This ID is declared without an Arguments note, unlike the dispatch IDs above it.
   */
  public static final ResourceID CMD_SUCCESS =
      new ResourceID(FACILITY, "CMD_SUCCESS");

  /** Arguments: {0} = error message. */
  public static final ResourceID EXIT_ERROR_WRAPPER =
      new ResourceID(FACILITY, "EXIT_ERROR_WRAPPER");

  /**
   * This ID is listed without the {0} error message that EXIT_ERROR_WRAPPER above takes.
   */
  public static final ResourceID INTERNAL_ERR =
      new ResourceID(FACILITY, "INTERNAL_ERR");

  // component updates
  public static final ResourceID MAND_PACKAGE_UNKNOWN_AVAIL_ERR =
      new ResourceID(FACILITY, "MAND_PACKAGE_UNKNOWN_AVAIL_ERR");

  /** Arguments: {0} = list of components. */
  public static final ResourceID MAND_PACK_NAME_PENDING_DOWNLOAD =
      new ResourceID(FACILITY, "MAND_PACK_NAME_PENDING_DOWNLOAD");

  /**
   * This is a separate key from MAND_PACK_NAME_PENDING_DOWNLOAD, which takes the component list;
   * this one lists no arguments, so choose between them by whether names are to be shown.
   */
  public static final ResourceID MAND_PACK_PENDING_DOWNLOAD =
      new ResourceID(FACILITY, "MAND_PACK_PENDING_DOWNLOAD");

  /** Arguments: {0} = list of components. */
  public static final ResourceID MANDATORY_PENDING_DOWNLOAD =
      new ResourceID(FACILITY, "MANDATORY_PENDING_DOWNLOAD");

  /** Arguments: {0} = list of components. */
  public static final ResourceID DISABLED_PENDING_DOWNLOAD =
      new ResourceID(FACILITY, "DISABLED_PENDING_DOWNLOAD");

  /**
   * UPDATE_COMM_FAILURE and UPDATE_REQUEST_ERR are distinct keys, each listed without arguments.
   */
  public static final ResourceID UPDATE_COMM_FAILURE =
      new ResourceID(FACILITY, "UPDATE_COMM_FAILURE");

  public static final ResourceID UPDATE_REQUEST_ERR =
      new ResourceID(FACILITY, "UPDATE_REQUEST_ERR");

  // discover and upload commands
  public static final ResourceID DISCOVERY_ERR =
      new ResourceID(FACILITY, "DISCOVERY_ERR");

  /** Arguments: {0} = file name. */
  public static final ResourceID UPLOADING_FILE =
      new ResourceID(FACILITY, "UPLOADING_FILE");

  /**
   * This ID is listed with no arguments, unlike UPLOADING_FILE above, which takes the file name.
   */
  public static final ResourceID STATE_COPY_ERR =
      new ResourceID(FACILITY, "STATE_COPY_ERR");

  // test command
  public static final ResourceID VERIFY_PROXY =
      new ResourceID(FACILITY, "VERIFY_PROXY");

  /** Arguments: {0} = proxy host, {1} = proxy port. */
  public static final ResourceID PROXY_SETTINGS =
      new ResourceID(FACILITY, "PROXY_SETTINGS");

  /**
   * Unlike PROXY_SETTINGS above, this ID is listed with no host or port values.
   */
  public static final ResourceID NO_PROXY =
      new ResourceID(FACILITY, "NO_PROXY");

  public static final ResourceID PROXY_ADDR_LOOKUP_ERR =
      new ResourceID(FACILITY, "PROXY_ADDR_LOOKUP_ERR");

  public static final ResourceID NO_CONNECTIVITY =
      new ResourceID(FACILITY, "NO_CONNECTIVITY");

  /** Arguments: {0} = server host. */
  public static final ResourceID CCR_SERVER =
      new ResourceID(FACILITY, "CCR_SERVER");

  /**
   * SERVER_ADDR_ERR and SERVER_ADDR_LOOKUP_ERR below are different keys, and neither lists the
   * server host that CCR_SERVER takes.
   */
  public static final ResourceID SERVER_ADDR_ERR =
      new ResourceID(FACILITY, "SERVER_ADDR_ERR");

  /**
   * RESOLVE_SERVER_ADDR and SKIP_SERVER_ADDR_RESOLVE are separate keys, so each text is edited on
   * its own in the bundle.
   */
  public static final ResourceID RESOLVE_SERVER_ADDR =
      new ResourceID(FACILITY, "RESOLVE_SERVER_ADDR");

  public static final ResourceID SKIP_SERVER_ADDR_RESOLVE =
      new ResourceID(FACILITY, "SKIP_SERVER_ADDR_RESOLVE");

  public static final ResourceID SERVER_ADDR_LOOKUP_ERR =
      new ResourceID(FACILITY, "SERVER_ADDR_LOOKUP_ERR");

  public static final ResourceID NO_HOSTNAME =
      new ResourceID(FACILITY, "NO_HOSTNAME");

  public static final ResourceID NO_ADDR_LOOKUP_ALLOWED =
      new ResourceID(FACILITY, "NO_ADDR_LOOKUP_ALLOWED");

  /**
   * From here through REGISTERING, none of the IDs lists any arguments.
   */
  public static final ResourceID CONNECT_SERVER =
      new ResourceID(FACILITY, "CONNECT_SERVER");

  public static final ResourceID SERVER_CONNECT_ERR =
      new ResourceID(FACILITY, "SERVER_CONNECT_ERR");

  public static final ResourceID REQUEST_ERR =
      new ResourceID(FACILITY, "REQUEST_ERR");

  public static final ResourceID TEST_URI_GET_ERR =
      new ResourceID(FACILITY, "TEST_URI_GET_ERR");

  public static final ResourceID REGISTERING =
      new ResourceID(FACILITY, "REGISTERING");

  // diagnostic status and clear commands
  /** Arguments: {0} = service request number. */
  public static final ResourceID SR_NUMBER =
      new ResourceID(FACILITY, "SR_NUMBER");

  /** Arguments: {0} = package name. */
  public static final ResourceID PACKAGE_NAME =
      new ResourceID(FACILITY, "PACKAGE_NAME");

  /** Arguments: {0} = start time. */
  public static final ResourceID START_TIME =
      new ResourceID(FACILITY, "START_TIME");

  /** Arguments: {0} = submit time. */
  public static final ResourceID SUBMIT_TIME =
      new ResourceID(FACILITY, "SUBMIT_TIME");

  /** Arguments: {0} = last update time. */
  public static final ResourceID UPDATE_TIME =
      new ResourceID(FACILITY, "UPDATE_TIME");

  /** Arguments: {0} = number of restarts. */
  public static final ResourceID TOTAL_RESTARTS =
      new ResourceID(FACILITY, "TOTAL_RESTARTS");

  /** Arguments: {0} = upload status. */
  public static final ResourceID STATUS =
      new ResourceID(FACILITY, "STATUS");

  /** Arguments: {0} = elapsed time (hh:mm:ss). */
  public static final ResourceID TIME_ELAPSED =
      new ResourceID(FACILITY, "TIME_ELAPSED");

  /**
   * Each _TOP key shares its stem with an ID in the group above, such as SR_NUMBER_TOP with
   * SR_NUMBER. Each is its own key, listed without arguments, so the bundle holds its text apart
   * from the one that takes the value.
   */
  public static final ResourceID SR_NUMBER_TOP =
      new ResourceID(FACILITY, "SR_NUMBER_TOP");

  public static final ResourceID PACKAGE_NAME_TOP =
      new ResourceID(FACILITY, "PACKAGE_NAME_TOP");

  public static final ResourceID START_TIME_TOP =
      new ResourceID(FACILITY, "START_TIME_TOP");

  public static final ResourceID SUBMIT_TIME_TOP =
      new ResourceID(FACILITY, "SUBMIT_TIME_TOP");

  public static final ResourceID UPDATE_TIME_TOP =
      new ResourceID(FACILITY, "UPDATE_TIME_TOP");

  public static final ResourceID TOTAL_RESTARTS_TOP =
      new ResourceID(FACILITY, "TOTAL_RESTARTS_TOP");

  public static final ResourceID STATUS_TOP =
      new ResourceID(FACILITY, "STATUS_TOP");

  public static final ResourceID TIME_ELAPSED_TOP =
      new ResourceID(FACILITY, "TIME_ELAPSED_TOP");

  /**
   * ACCESS_DENIED through CLEAR_FAILED close the status and clear group, and none of them lists
   * arguments.
   */
  public static final ResourceID ACCESS_DENIED =
      new ResourceID(FACILITY, "ACCESS_DENIED");

  public static final ResourceID INVALID_STATE =
      new ResourceID(FACILITY, "INVALID_STATE");

  public static final ResourceID NO_UPLOAD_REQ =
      new ResourceID(FACILITY, "NO_UPLOAD_REQ");

  public static final ResourceID NO_COMP_UPLOAD_REQ =
      new ResourceID(FACILITY, "NO_COMP_UPLOAD_REQ");

  /**
   * This is the last ID; new IDs go above the closing rule, with the same FACILITY.
   */
  public static final ResourceID CLEAR_FAILED =
      new ResourceID(FACILITY, "CLEAR_FAILED");

  //
  //*********************************************************************

}
