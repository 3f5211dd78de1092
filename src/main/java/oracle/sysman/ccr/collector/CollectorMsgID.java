/*
 * Holds constants only. Each ResourceID pairs FACILITY with a key string that has to match an
 * entry in the named bundle, and an Arguments note gives the placeholders the text fills, in
 * order. Interface fields are implicitly public static final, so an implementing class can name
 * these IDs unqualified.
 */
package oracle.sysman.ccr.collector;

import oracle.sysman.ccr.common.ResourceID;

/**
 * Defines message IDs, associated resource keys and formats for the collector entry point.
 * This interface's static members are referenced directly and
 * used to decipher message resource IDs. The texts are in the bundle
 * resources/oracle/sysman/ccr/collector/CollectorMsg.properties.
 */
public interface CollectorMsgID {
  
  /**
   * Every ID below is built from this facility plus its own key string. Adding a message means
   * adding another ResourceID with the same facility and a new key. It must equal the name the
   * callers pass to MessageBundle.getInstance.
   */
  public static final String FACILITY = "oracle.sysman.ccr.collector.Collector";
  
  //*********************************************************************
  //    Defines message IDs, associated keys and message formats.
  //*********************************************************************
  //
  // start-up
  public static final ResourceID BANNER =
      new ResourceID(FACILITY, "BANNER");

  /**
   * This ID carries no Arguments note, so check its bundle text before passing any values.
   */
  public static final ResourceID ORACLE_HOME_UNDEF =
      new ResourceID(FACILITY, "ORACLE_HOME_UNDEF");

  /** Arguments: {0} = the requested operation(s). */
  public static final ResourceID PERL5LIB_UNDEF =
      new ResourceID(FACILITY, "PERL5LIB_UNDEF");

  // errors
  /** Arguments: {0} = error message. */
  public static final ResourceID EXIT_ERROR_WRAPPER =
      new ResourceID(FACILITY, "EXIT_ERROR_WRAPPER");

  //
  //*********************************************************************

}
