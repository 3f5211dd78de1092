/*
 * Stand-in for the maker's XML parser, which the code loads by this class name. It hands
 * every call on to the JDK's namespace-aware SAX reader.
 */
package oracle.xml.parser.v2;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.XMLFilterImpl;

/**
 * A SAX reader that delegates to the JDK's parser.
 */
public class SAXParser extends XMLFilterImpl
{
   public SAXParser() throws ParserConfigurationException, org.xml.sax.SAXException
   {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      setParent(factory.newSAXParser().getXMLReader());
   }
}
