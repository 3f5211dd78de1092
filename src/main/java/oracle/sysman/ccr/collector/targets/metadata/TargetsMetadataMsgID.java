package oracle.sysman.ccr.collector.targets.metadata;

import oracle.sysman.ccr.common.ResourceID;

/**
 * Defines message IDs, associated resource keys and formats for the target metadata classes.
 * This interface's static members are referenced directly and
 * used to decipher message resource IDs. The texts are in the bundle
 * resources/oracle/sysman/ccr/collector/targets/metadata/TargetsMetadataMsg.properties.
 */
public interface TargetsMetadataMsgID {
  
  /**
   * Every ID below is built from this facility plus its own key string. Adding a message means
   * adding another ResourceID with the same facility and a new key. It must equal the name the
   * callers pass to MessageBundle.getInstance.
   */
  public static final String FACILITY = "oracle.sysman.ccr.collector.targets.metadata.TargetsMetadata";
  
  //*********************************************************************
  //    Defines message IDs, associated keys and message formats.
  //*********************************************************************
  //
  // metadata files
  /** Arguments: {0} = target type. */
  public static final ResourceID META_VER_MISSING =
      new ResourceID(FACILITY, "META_VER_MISSING");

  /** Arguments: {0} = property. */
  public static final ResourceID DUPLICATE_QUERY_DESCRIPTOR =
      new ResourceID(FACILITY, "DUPLICATE_QUERY_DESCRIPTOR");

  // metric child elements
  /** Arguments: {0} = element name. */
  public static final ResourceID IGNORED_METRIC_CHILD =
      new ResourceID(FACILITY, "IGNORED_METRIC_CHILD");

  /** Arguments: {0} = element name. */
  public static final ResourceID SUPPORTED_METRIC_CHILD =
      new ResourceID(FACILITY, "SUPPORTED_METRIC_CHILD");

  /** Arguments: {0} = element name. */
  public static final ResourceID UNSUPPORTED_METRIC_CHILD =
      new ResourceID(FACILITY, "UNSUPPORTED_METRIC_CHILD");

  /** Arguments: {0} = element name. */
  public static final ResourceID UNEXPECTED_METRIC_CHILD =
      new ResourceID(FACILITY, "UNEXPECTED_METRIC_CHILD");

  // validity checks
  /** Arguments: {0} = category property. */
  public static final ResourceID CAT_PROP_NOT_FOUND =
      new ResourceID(FACILITY, "CAT_PROP_NOT_FOUND");

  //
  //*********************************************************************

}
