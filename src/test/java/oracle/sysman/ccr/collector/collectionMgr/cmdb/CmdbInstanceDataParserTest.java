/*
 * Feeds small INSTANCES documents to CmdbInstanceDataParser inside the test's own JVM and checks
 * the upload XML that each Instance generates. The rows helper parses the text, walks every
 * Instances group the parser reports, keeps the groups whose type name matches, and collects
 * generateUploadXml output in order. This lets a test pick a nested type such as disk or nic.
 * ORACLE_HOME is set once for the class, before any parsing.
 */
package oracle.sysman.ccr.collector.collectionMgr.cmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import oracle.sysman.ccr.CcrHome;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The instance data parser on small documents: property text, nested instances and list positions.
 */
public class CmdbInstanceDataParserTest
{
   /** The upload rows name the shipped metadata version, read under ORACLE_HOME. */
   @BeforeClass
   public static void oracleHome()
   {
      // The property applies to the whole JVM and is never cleared; it points at the project root,
      // where the shipped metadata lives.
      System.setProperty("ORACLE_HOME", CcrHome.PROJECT.toString());
   }

   /** Parses the XML and returns the upload rows of the type's instances, in document order. */
   private static ArrayList<String> rows(String xml, String typeName) throws Exception
   {
      // parseInstanceData must run before getInstanceTypes is read.
      CmdbInstanceDataParser parser = new CmdbInstanceDataParser(xml, null, "1.0");
      parser.parseInstanceData();
      ArrayList<String> rows = new ArrayList<String>();
      for (Object o : parser.getInstanceTypes())
      {
         Instances it = (Instances)o;
         // Non-matching groups are skipped; an unknown type yields an empty list, and rows.get(0)
         // then throws.
         if (typeName.equals(it.getTypeName()))
            for (Object i : it.getInstances())
               rows.add(((Instance)i).generateUploadXml());
      }
      return rows;
   }

   @Test
   public void aValueAroundAnEntityKeepsItsSpaces() throws Exception
   {
      ArrayList<String> rows = rows("<INSTANCES PACKAGE_NAME=\"p\" TYPE_NAME=\"host\"><INSTANCE>"
         + "<PROPERTYVALUE PROPERTY=\"Owner\">Sales &amp; Support</PROPERTYVALUE></INSTANCE></INSTANCES>", "host");
      // The entity is decoded, and the spaces around it survive.
      assertTrue(rows.get(0), rows.get(0).contains("Sales & Support"));
   }

   @Test
   public void everyNestedInstanceOfAPropertyNamesIt() throws Exception
   {
      ArrayList<String> rows = rows("<INSTANCES PACKAGE_NAME=\"p\" TYPE_NAME=\"host\"><INSTANCE>"
         + "<PROPERTYVALUE PROPERTY=\"Disks\"><INSTANCES PACKAGE_NAME=\"p\" TYPE_NAME=\"disk\">"
         + "<INSTANCE><PROPERTYVALUE PROPERTY=\"Size\">10</PROPERTYVALUE></INSTANCE>"
         + "<INSTANCE><PROPERTYVALUE PROPERTY=\"Size\">20</PROPERTYVALUE></INSTANCE>"
         + "</INSTANCES></PROPERTYVALUE></INSTANCE></INSTANCES>", "disk");
      // Both disk instances inside the host's Disks property produce rows.
      assertEquals(2, rows.size());
      for (String row : rows)
         assertTrue(row, row.contains("<cmdbParentPropertyName>Disks</cmdbParentPropertyName>"));
   }

   @Test
   public void listItemsAfterANestedListKeepTheirPositions() throws Exception
   {
      // The first nic item holds its own nested BASIC list, and the second item must not be
      // shifted by it.
      ArrayList<String> rows = rows("<INSTANCES PACKAGE_NAME=\"p\" TYPE_NAME=\"host\"><INSTANCE>"
         + "<PROPERTYVALUE PROPERTY=\"Nics\"><LIST PACKAGE_NAME=\"p\" TYPE_NAME=\"nic\" MODEL_TYPE=\"CLASS\">"
         + "<ITEM><INSTANCE><PROPERTYVALUE PROPERTY=\"Addresses\">"
         + "<LIST PACKAGE_NAME=\"p\" TYPE_NAME=\"addr\" MODEL_TYPE=\"BASIC\"><ITEM>10.0.0.1</ITEM></LIST>"
         + "</PROPERTYVALUE></INSTANCE></ITEM>"
         + "<ITEM><INSTANCE><PROPERTYVALUE PROPERTY=\"Name\">eth1</PROPERTYVALUE></INSTANCE></ITEM>"
         + "</LIST></PROPERTYVALUE></INSTANCE></INSTANCES>", "nic");
      assertEquals(2, rows.size());
      // Positions count from 0, so the second item is 1.
      assertTrue(rows.get(1), rows.get(1).contains("<cmdbPosition>1</cmdbPosition>"));
   }

   @Test
   public void aTextItemOfAListWithoutModelTypeLeavesItsInstanceAlone() throws Exception
   {
      // The Tags list has no MODEL_TYPE; the Name property after it must still reach the host row.
      ArrayList<String> rows = rows("<INSTANCES PACKAGE_NAME=\"p\" TYPE_NAME=\"host\"><INSTANCE>"
         + "<PROPERTYVALUE PROPERTY=\"Tags\"><LIST PACKAGE_NAME=\"p\" TYPE_NAME=\"tag\"><ITEM>blue</ITEM></LIST>"
         + "</PROPERTYVALUE><PROPERTYVALUE PROPERTY=\"Name\">h1</PROPERTYVALUE></INSTANCE></INSTANCES>", "host");
      assertTrue(rows.get(0), rows.get(0).contains("<Name>h1</Name>"));
      // The list's text item adds no value element to the host's row.
      assertFalse(rows.get(0), rows.get(0).contains("<value>"));
   }
}
