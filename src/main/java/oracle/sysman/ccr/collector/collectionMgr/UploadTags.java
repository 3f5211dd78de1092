/*
 * Holds the fixed XML text for building an upload document: the UPLOAD element opening, ROWSET
 * openings for plain, CMDB, mapping and long-text tables, one line per column in a ROW, and the
 * closing tags. Callers fill the MessageFormat templates by argument index and write them in
 * nesting order: the upload header, then each rowset with its rows, then END_UPLOAD. As interface
 * fields, all are implicitly public, static and final, so every user shares one instance of each
 * MessageFormat. MessageFormat is not synchronized, so formatting from several threads at once
 * needs outside locking.
 */
package oracle.sysman.ccr.collector.collectionMgr;

import java.text.MessageFormat;

public interface UploadTags
{
  /**
   * These names match the attributes written by PROXY_OPTIONAL_ATTRIBUTES.
   */
  final static String UPLOAD_ATTR_IS_PROXY = "PROXY";
  final static String UPLOAD_ATTR_PROXY_HOST = "PHOST";
  final static String UPLOAD_ATTR_PROXY_HOME = "PHOME";
  

  /**
   * Argument 2 fills both MERGE_TIMESTAMP and COLLECTION_TIMESTAMP. Argument 7 goes directly
   * before the closing bracket, so it must be empty or the output of PROXY_OPTIONAL_ATTRIBUTES,
   * whose leading space keeps it apart from ON_TARGET.
   */
  final static MessageFormat AGENT_UPLOAD_FORMAT = new MessageFormat(
      "<UPLOAD OMS_PROTOCOL_VERSION=\"{0}\" UPLOAD_TYPE=\"uploadonfetch\" EMD_URL=\"{1}\" " +
      "MERGE_TIMESTAMP=\"{2}\" CONFIG=\"TRUE\" TARGET_GUID=\"{3}\" " +
      "COLLECTION_TIMESTAMP=\"{2}\" COLLECTION_NAME=\"{4}\" " +
      "PRELOAD_PROC=\"ECM_LL.LL_PRELOAD_CALLBACK\" POSTLOAD_PROC=\"ECM_LL.LL_POSTLOAD_CALLBACK\" " +
      "COLLECTOR_DIFF=\"{5}\" ON_TARGET=\"{6}\"{7}>\n");

  final static MessageFormat PROXY_OPTIONAL_ATTRIBUTES = new MessageFormat(
      " PROXY=\"{0}\" PHOST=\"{1}\" PHOME=\"{2}\"");

  /**
   * Same header as AGENT_UPLOAD_FORMAT but without ON_TARGET or proxy attributes, so only
   * arguments 0 to 5 are used.
   */
  final static MessageFormat LIVELINK_UPLOAD_FORMAT =
      new MessageFormat("<UPLOAD OMS_PROTOCOL_VERSION=\"{0}\" UPLOAD_TYPE=\"uploadonfetch\" EMD_URL=\"{1}\" " +
                        "MERGE_TIMESTAMP=\"{2}\" CONFIG=\"TRUE\" TARGET_GUID=\"{3}\" " +
                        "COLLECTION_TIMESTAMP=\"{2}\" COLLECTION_NAME=\"{4}\" " +
                        "PRELOAD_PROC=\"ECM_LL.LL_PRELOAD_CALLBACK\" POSTLOAD_PROC=\"ECM_LL.LL_POSTLOAD_CALLBACK\" " +
                        "COLLECTOR_DIFF=\"{5}\">\n");
  /**
   * Argument 2 fills both TARGET_GUID and TARGET_NAME.
   */
  final static MessageFormat LIVELINK_MAPPING_FORMAT =
      new MessageFormat(
          "<ROWSET OMS_PROTOCOL_VERSION=\"{0}\" SINGLE_ROW=\"TRUE\" TABLE=\"{1}\">\n" +
          "  <ROW>\n" +
          "      <TARGET_GUID>{2}</TARGET_GUID>\n" +
          "      <TARGET_NAME>{2}</TARGET_NAME>\n" +
          "      <ORG_ID>{3}</ORG_ID>\n" +
          "      <HOST_NAME>{4}</HOST_NAME>\n" +
          "      <AGENT_TARGET_NAME>{5}</AGENT_TARGET_NAME>\n" +
          "      <TARGET_TYPE>{6}</TARGET_TYPE>\n" +
          "      <ORACLE_HOME>{7}</ORACLE_HOME>\n" +
          "      <TIMEZONE_REGION>{8}</TIMEZONE_REGION>\n" +
          "  </ROW>\n" +
          "</ROWSET>\n");
  final static String LIVELINK_SNAPSHOT_ANNOTATION_ROWSET_HDR =
      "<ROWSET TABLE=\"MGMT_ECM_SNAPSHOT_ANNOTATION\">\n";

  final static MessageFormat BEGIN_ROWSET_FORMAT =
      new MessageFormat("<ROWSET OMS_PROTOCOL_VERSION=\"{0}\" TABLE=\"{1}\" META_VER=\"{2}\" INCREMENTAL=\"{3}\" CONFIG=\"TRUE\">\n");
  final static MessageFormat CMDB_BEGIN_ROWSET_FORMAT =
      new MessageFormat("<ROWSET OMS_PROTOCOL_VERSION=\"{0}\" TABLE=\"{1}\" " +
          "META_VER=\"{2}\" INCREMENTAL=\"{3}\" " +
          "PACKAGE_NAME=\"{4}\" TYPE_NAME=\"{5}\" " +
          "MODEL_TYPE=\"{6}\" CONFIG=\"TRUE\">\n");
  final static MessageFormat LONG_TEXT_ROWSET_HDR =
      new MessageFormat("<ROWSET OMS_PROTOCOL_VERSION=\"{0}\" TABLE=\"MGMT_LONG_TEXT\">\n");
  final static String BEGIN_ROW = "  <ROW>\n";
  /**
   * Argument 0 is the column name and serves as both the opening and the closing tag. For example,
   * arguments NAME and x give an element NAME holding x, indented four spaces.
   */
  final static MessageFormat ROW_FORMAT = new MessageFormat(
      "    <{0}>{1}</{0}>\n");
  /**
   * CDATA keeps markup characters in the value unescaped, but a value containing the sequence ]]>
   * would end the section early.
   */
  final static MessageFormat ROW_CDATA_FORMAT =
      new MessageFormat("    <{0}><![CDATA[{1}]]></{0}>\n");
  final static MessageFormat ROW_NOVALUE_FORMAT =
      new MessageFormat("    <{0}/>\n");
  final static String END_ROW = "  </ROW>\n";
  final static String END_ROWSET = "</ROWSET>\n";
  final static String END_UPLOAD = "</UPLOAD>\n";
  final static String CMDB_IVID_PROPERTY = "IVID";
  final static String CMDB_PARENTIVID_PROPERTY = "cmdbParentIVID";
  final static String CMDB_PARENT_PROPERTY = "cmdbParentPropertyName";
  final static String CMDB_PARENT_PACKAGE_NAME = "cmdbParentPackageName";
  final static String CMDB_PARENT_TYPE_NAME = "cmdbParentTypeName";
  final static String CMDB_POSITION_PROPERTY = "cmdbPosition";
  final static String CMDB_TABLE_NAME = "CMDB";
}
