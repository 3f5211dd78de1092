/*
 * Declares message identifiers for network-manager errors as interface constants, which are
 * implicitly public, static and final and so are read without an instance. Each constant builds a
 * ResourceID from the one facility name below and a key spelled exactly like the constant itself,
 * so a constant and its key string are renamed together.
 */
package oracle.sysman.ccr.netmgr;

import oracle.sysman.ccr.common.ResourceID;

/**
 * Defines message IDs, associated resource keys and formats.
 * This interface's static members are referenced directly and 
 * used to decipher message resource IDs.
 */
public interface NetMgrMsgID {
  
  /**
   * Every identifier here is built with this facility, so changing it changes the facility of all
   * of them at once.
   */
  public static final String FACILITY = "oracle.sysman.ccr.netmgr.NetMgr";
  
  //*********************************************************************
  //    Defines message IDs, associated keys and message formats.
  //*********************************************************************
  //
  public static final ResourceID CANNOT_CONNECT =
      new ResourceID(FACILITY, "CANNOT_CONNECT");

  public static final ResourceID ERROR_SENDING =
      new ResourceID(FACILITY, "ERROR_SENDING");

  public static final ResourceID ERROR_READING =
      new ResourceID(FACILITY, "ERROR_READING");

  public static final ResourceID HANDSHAKE_FAILED =
      new ResourceID(FACILITY, "HANDSHAKE_FAILED");

  public static final ResourceID INVALID_RESPONSE =
      new ResourceID(FACILITY, "INVALID_RESPONSE");

  public static final ResourceID PROXY_CONFIG =
      new ResourceID(FACILITY, "PROXY_CONFIG");

  public static final ResourceID UNKNOWN_HOST =
      new ResourceID(FACILITY, "UNKNOWN_HOST");
  
  public static final ResourceID UNKNOWN_HOST_UNCATEGORIZED =
      new ResourceID(FACILITY, "UNKNOWN_HOST_UNCATEGORIZED");

  public static final ResourceID INVALID_PORT =
      new ResourceID(FACILITY, "INVALID_PORT");
  
    public static final ResourceID ILLEGAL_CONNECT_INFO =
        new ResourceID(FACILITY, "ILLEGAL_CONNECT_INFO");

  public static final ResourceID CCR_ENDPOINT_CONFIG =
    new ResourceID(FACILITY, "CCR_ENDPOINT_CONFIG");
  
  /**
   * New identifiers follow the same pattern: the FACILITY value plus a key equal to the constant's
   * own name.
   */
  public static final ResourceID CCR_PROXY_CONFIG =
    new ResourceID(FACILITY, "CCR_PROXY_CONFIG");

  //
  //*********************************************************************

}
