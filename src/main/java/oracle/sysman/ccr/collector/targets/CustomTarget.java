package oracle.sysman.ccr.collector.targets;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Instances of this class represents a target
 * which include target specific information
 * and a list of publishable data sources.
 */
public class CustomTarget extends Target
{
  /**
   * All attribute handling is done by the Target constructor.
   */
  public CustomTarget(Attributes attrib) throws SAXException
  {
    super(attrib);
  }

}
