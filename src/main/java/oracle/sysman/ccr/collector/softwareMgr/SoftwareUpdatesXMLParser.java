package oracle.sysman.ccr.collector.softwareMgr;

import java.util.Vector;

import oracle.sysman.ccr.common.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects one Component per File element; the collected list only grows, so one
 * instance serves one document.
 */
public class SoftwareUpdatesXMLParser
    extends DefaultHandler {
private Vector m_vecFiles = new Vector();


static Logger
    s_log = Logger.getInstance(SoftwareUpdatesXMLParser.class);

  /**
   * XML file root element
   */
  static final String CONTENT_SERVER_FILES_ELEMENT = "ContentServerFiles";

  /**
   * single file element
   */
  static final String FILES_ELEMENT = "File";

  /**
   * File name attribute
   */
  static final String FILES_NAME_ATTR = "name";

  /**
   * package name attribute
   */
  static final String FILES_PACKAGE_ATTR = "package";

  /**
   * package version attribute
   */
  static final String FILES_VERSION_ATTR = "version";

  /**
   * true if package is mandatory
   */
  static final String FILES_MANDATORY_ATTR = "mandatory";


  /**
   * Returns an array of Component
   */
  public Component[] getFilesForDownload() {
    // The array is sized to the collected count, so a document without File elements yields an
    // empty array, never null.
    Component []componentArray = new Component[m_vecFiles.size()];
    m_vecFiles.copyInto(componentArray);
    return componentArray;
  }

  /**
   * parses an XML document in order to build an array of component
   * 
   * @param uri - ignored
   * 
   * @param localName - ignored
   * 
   * @param qname
   *          - <code>String</code> the qualified name (with prefix) or the
   *          empty string if qualified names are not available
   * 
   * @param attributes
   *          - <code>Attributes</code> the attributes attached to the element.
   *          If there are no attributes, it shall be an empty Attributes
   *          object. The value of this object after startElement returns is
   *          undefined
   * 
   * @exception - <code>SAXException</code> Parsing exception
   * 
   * @see DefaultHandler.startElement
   */
  public void startElement(String uri, String localName, String qname,
      Attributes attributes) throws SAXException {
    super.startElement(uri, localName, qname, attributes);

    // Find out what kind of element we are starting
    if (localName.equals(FILES_ELEMENT)) {
      String strVersion = attributes.getValue(FILES_VERSION_ATTR);
      String strMandatory = attributes.getValue(FILES_MANDATORY_ATTR);
      String strPackage = attributes.getValue(FILES_PACKAGE_ATTR);
      String strFile = attributes.getValue(FILES_NAME_ATTR);
      // name, version and package are required and checked in that order; mandatory may be absent
      // and is passed on as null.
      if (strFile == null) {
        throw new SAXException("Missing name of package file for upload");
      }
      if (strVersion == null) {
        throw new SAXException("Missing version of package for upload");
      }
      if (strPackage == null) {
        throw new SAXException("Missing package bundle type");
      }
      try {
        m_vecFiles.add(new Component(strPackage, strVersion, strMandatory,
            strFile));
      } catch (InvalidComponentException ice) {
        // The cause is not kept, so the message from InvalidComponentException does not reach the
        // caller.
        throw new SAXException("Invalid component definition");
      }
    }
  }
}
