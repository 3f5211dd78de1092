/*
 * Reads a display short name and label from a Display DOM element; each stays an empty string when
 * its element is absent. Both lookups use getElementsByTagName, which searches all descendants and
 * not only direct children.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class Display {

	private static final String	NODE_SHORT_NAME = "ShortName";
	private static final String	NODE_LABEL		= "Label";

	public final static String	TAGNAME			= "Display";

	private String				m_shortName		= "";
	private String				m_strDisplayName= "";
	/**
     * Creates Display from a doc node
     * 
     * @param node
     *            document node
     */
	public Display(Element node) throws SAXException {

		// The match is exact and case-sensitive; any other element name aborts with SAXException.
		if (!node.getNodeName().equals(TAGNAME)) {
			throw new SAXException("Non " + TAGNAME + " element passed to Display");
		}

		setShortName(node);
		setDisplayName(node);
	}

	/**
     * Returns Name for display
     * 
     * @return actual name to display
     */
	public String getDisplayName() {
		return m_strDisplayName;
	}

	/**
     * Returns SHORTNAME for display
     * 
     * @return shortname for display
     */
	public String getDisplayShortName() {
		return m_shortName;
	}

	private void setDisplayName(Element node) {

		NodeList childrenNodes = node.getElementsByTagName(NODE_LABEL);

		// Every Label found contributes, so two Label elements with "Disk" and "Usage" yield
		// "DiskUsage".
		for (int i = 0; i < childrenNodes.getLength(); i++) {
			Node child = childrenNodes.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {

				NodeList textList = child.getChildNodes();
				for (int j = 0; j < textList.getLength(); j++) {
					Node textNode = textList.item(j);
					// The value of every child node is appended, so a label split across several
					// text nodes is joined in document order.
					m_strDisplayName += textNode.getNodeValue();
				}
			}
		}
	}

	private void setShortName(Element node) {

		NodeList childrenNodes = node.getElementsByTagName(NODE_SHORT_NAME);

		for (int i = 0; i < childrenNodes.getLength(); i++) {
			Node child = childrenNodes.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {

				NodeList shortNameList = child.getChildNodes();
				for (int j = 0; j < shortNameList.getLength(); j++) {
					Node pcData = shortNameList.item(j);
					// Only text nodes are read here; other child types are skipped.
					if (pcData.getNodeType() == Node.TEXT_NODE) {
						Text textNode = (Text) pcData;
						// Plain assignment rather than append: the last text node seen across all
						// ShortName elements replaces earlier ones.
						m_shortName = textNode.getData();
					}
				}
			}
		}

	}

}
