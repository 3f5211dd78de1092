/*
 * Drives the targets.xml SAX parsers directly on small XML fragments and inspects the results
 * through the TargetManager singleton. That singleton keeps its targets for the whole JVM, so each
 * test uses its own TYPE to keep counts apart. The tests check that a target saved back to XML
 * keeps its properties. They also check that a parse refused halfway through does not spoil the
 * next parse with a new parser.
 */
package oracle.sysman.ccr.collector.targets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import oracle.sysman.ccr.CcrHome;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The targets.xml parsers and the saved form of a target, called directly: a run parses each
 * file once and never saves a target.
 */
public class TargetsXMLParserTest
{
   /** The target manager reads its settings from the shipped home. */
   @BeforeClass
   public static void shippedHome()
   {
      // Set before any test runs, so the first TargetManager.getInstance already sees it.
      System.setProperty("ORACLE_HOME", CcrHome.PROJECT.toString());
   }

   private static void parse(TargetsXMLParser parser, String targets) throws Exception
   {
      // Wraps the fragment in a Targets root and passes the parser as the SAX handler, so every
      // element goes through its callbacks.
      SAXParserFactory.newInstance().newSAXParser()
         .parse(new InputSource(new StringReader("<Targets>" + targets + "</Targets>")), parser);
   }

   /** Parses what a parser must refuse. */
   private static void refused(TargetsXMLParser parser, String targets) throws Exception
   {
      // Any SAXException counts as refused; a parse that completes reaches fail().
      try
      {
         parse(parser, targets);
         fail();
      }
      catch (SAXException e)
      {
      }
   }

   @Test
   public void aSavedTargetKeepsItsProperties() throws Exception
   {
      parse(new TargetsXMLParser(), "<Target TYPE=\"saved\" NAME=\"a\"><Property NAME=\"OS\" VALUE=\"Linux\"/></Target>");
      String xml = TargetManager.getInstance().getTargetInstances("saved")[0].toXML();
      assertTrue(xml, xml.contains("<Property NAME=\"OS\" VALUE=\"Linux\""));
   }

   @Test
   public void aParseStoppedInsideATargetLeavesTheNextParseWhole() throws Exception
   {
      // A Property with COLOR instead of NAME and VALUE is refused inside target a. The count of 2
      // then shows that a is still held next to b from the following parse.
      refused(new TargetsXMLParser(), "<Target TYPE=\"stopped\" NAME=\"a\"><Property COLOR=\"red\"/></Target>");
      parse(new TargetsXMLParser(), "<Target TYPE=\"stopped\" NAME=\"b\"/>");
      assertEquals(2, TargetManager.getInstance().getTargetInstances("stopped").length);
   }

   @Test
   public void aRefusedCustomTargetLeavesTheNextCustomParseWhole() throws Exception
   {
      parse(new TargetsXMLParser(), "<Target TYPE=\"custom\" NAME=\"a\"/>");
      // Target a already exists. The custom parser refuses the unknown COLOR attribute, and the
      // next custom parse of the same name applies DISABLED to that existing first instance.
      refused(new CustomTargetsXMLParser(), "<Target TYPE=\"custom\" NAME=\"a\" COLOR=\"red\"/>");
      parse(new CustomTargetsXMLParser(), "<Target TYPE=\"custom\" NAME=\"a\" DISABLED=\"true\"/>");
      assertTrue(TargetManager.getInstance().getTargetInstances("custom")[0].isDisabled());
   }
}
