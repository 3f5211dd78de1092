/*
 * SAX handler that turns a targets XML document into Target objects and registers them with the
 * TargetManager singleton. A TARGET start element builds a Target from its attributes and adds it
 * to the manager at once. Each PROPERTY element that follows attaches its attributes to that
 * current target until the TARGET end element clears it. Three cases abort the parse with a
 * SAXException: a TARGET nested in another, a PROPERTY outside any TARGET, and a proxy target that
 * lacks the OcmProxyOracleHome property.
 */
package oracle.sysman.ccr.collector.targets;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class TargetsXMLParser extends DefaultHandler {
	private static Logger			s_log			= Logger.getInstance(TargetsXMLParser.class);
	private static MessageBundle	s_bundle		= MessageBundle.getInstance(TargetsMsgID.FACILITY);
	/**
	 * The target being read, held by this parser alone. It is reset when a TARGET element ends;
	 * each parse of a file uses a new parser.
	 */
	private Target			m_targetLastFound	= null;

	final static String				TARGET			= "TARGET";
	final static String				PROPERTY		= "PROPERTY";

	public Target createTarget(Attributes attrib) throws SAXException {
		return new Target(attrib);
	}

	public void endDocument() throws SAXException {
		if (s_log.isEnabledFor(Logger.INFO)) {
			s_log.info(TargetsMsgID.ENDING_PARSE_OF_TARGETS);
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (qName.equalsIgnoreCase(TARGET)) {
			// The proxy check runs at the end tag because properties arrive as child elements
			// after the TARGET opens.
			if(m_targetLastFound.isProxyTarget()) {
				if(m_targetLastFound.getTargetProperty(Target.INSTANCE_PROP_OCM_PROXY_ORACLE_HOME) == null) {
					throw new SAXException("Property OcmProxyOracleHome not found for proxy target "+m_targetLastFound.getTargetName());
				}
			}
			// Clearing the current target makes the next TARGET legal and turns any stray PROPERTY
			// into an error.
			m_targetLastFound = null;
		}
	}

	public void startDocument() throws SAXException {
		if (s_log.isEnabledFor(Logger.INFO)) {
			s_log.info(TargetsMsgID.STARTING_PARSE_OF_TARGETS);
		}
	}

	public void startElement(String uri, String localName, String qName, Attributes attrib) throws SAXException {
		// Looked up on every start element, so the manager must be set up before parsing begins.
		TargetManager tMgr = TargetManager.getInstance();

		if (tMgr == null) {
			throw new SAXException("TargetManager is not initialized");
		}

		if (qName.equalsIgnoreCase(TARGET)) {
			if (m_targetLastFound != null) {
				throw new SAXException(s_bundle.getMessage(TargetsMsgID.NESTED_TARGET_ELEMENT_ERR, false));
			}
			m_targetLastFound = createTarget(attrib);
			// The target is registered before its properties are read or the proxy check runs, so
			// a parse that fails later can leave it in the manager.
			tMgr.addTarget(m_targetLastFound);
		}

		if (qName.equalsIgnoreCase(PROPERTY)) {
			if (m_targetLastFound == null) {
				throw new SAXException("PROPERTY element encountered outside of target");
			}
			m_targetLastFound.addProperty(attrib);
		}
	}

}
