package oracle.sysman.ccr.collector.targets;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class CustomTargetsXMLParser extends TargetsXMLParser
{
	private static Logger s_log = Logger.getInstance(CustomTargetsXMLParser.class);

	/**
	 * Whether this parser is inside a TARGET element.
	 */
	private boolean m_inTarget = false;

	/**
	 * The bundle for message resource access.
	 */
	private static MessageBundle s_bundle = MessageBundle.getInstance(TargetsMsgID.FACILITY);

	/**
	 * Every target created by this parser is a CustomTarget.
	 */
	public Target createTarget(Attributes attrib) throws SAXException
	{
		return new CustomTarget(attrib);
	}

	/**
	 * This method signals the end of the custom targets xml document.
	 */
	public void endDocument() throws SAXException
	{
		// The level check avoids the logging call when INFO is off.
		if (s_log.isEnabledFor(Logger.INFO)) s_log.info(TargetsMsgID.ENDING_PARSE_OF_CUSTOM_TARGETS);
	}

	/**
	 * This method signals the end of the element of the handler
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// If TARGET, reset specific flags
		if (qName.equalsIgnoreCase(TARGET))
			m_inTarget = false;
	}

	/**
	 * This method signals the start of the custom targets xml document.
	 */
	public void startDocument() throws SAXException
	{
		if (s_log.isEnabledFor(Logger.INFO)) s_log.info(TargetsMsgID.STARTING_PARSE_OF_CUSTOM_TARGETS);
	}

	/**
	 * This method signals the start of each new element.
	 *
	 * Arguments:
	 *
	 * uri        the name space URI, or the empty string if
	 *            there is no namespace or namespace processing
	 *            is not being performed.
	 * localName  the local name (without prefix), or the
	 *            empty string if namespace processing is
	 *            not being performed.
	 * qName      the qualified name (with prefix), or the
	 *            empty string if qualified names are not available
	 * attrib     the attributes attached to the element.  If
	 *            there are no attributes, it shall be an
	 *            empty Attributes object.  The value of this
	 *            object after startElement returns is undefined
	 *
	 * @throws SAXException any SAX exception, possibly wrapping another exception
	 *
	 * @see ContentHandler#startElement
	 */
	public void startElement(String uri, String localName, String qName, Attributes attrib) throws SAXException
	{
		TargetManager targetManager = TargetManager.getInstance();

		//
		// process TARGET element
		//
		if (qName.equalsIgnoreCase(TARGET))
		{
			// There should not be a nested target element
			if (m_inTarget)
				throw new SAXException(s_bundle.getMessage(TargetsMsgID.NESTED_TARGET_ELEMENT_ERR, false));

			// The flag is set before the target is built, so if the constructor throws, the flag
			// stays set in this parser, which ends its parse.
			m_inTarget = true;

			// Add the target to the overrideTarget list of the target manager
			targetManager.overrideTarget(new CustomTarget(attrib));
		}
	}
}
