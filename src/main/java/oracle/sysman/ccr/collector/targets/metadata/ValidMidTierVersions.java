package oracle.sysman.ccr.collector.targets.metadata;

import oracle.sysman.ccr.collector.softwareMgr.ComponentVersion;
import oracle.sysman.ccr.collector.softwareMgr.InvalidComponentVersionException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
* Description:
* Inside Metric tag; holds the START_VER, END_VER and PLUG_IN
* attributes of the midtier version range.
*/

public class ValidMidTierVersions
{
   	static final String TAGNAME = "ValidMidTierVersions";

	private static final String     ATTR_STARTVER        = "START_VER";   	// inclusive of start
	private static final String     ATTR_ENDVER          = "END_VER";		// not inclusive of end

	// ValidMidTierVersions has optional PlugIn attribute
	// if plugin attribute exists, then it refers to midtier plugin version 
	private static final String     ATTR_PLUGIN          = "PLUG_IN";

	/**
	 * Attributes that are absent stay null and are passed as null to the comparison.
	 */
	private String m_startVer = null;
	private String m_endVer = null;
	private String m_plugin = null;

	public ValidMidTierVersions(Element elementNode)
	{
		if(elementNode.hasAttribute(ATTR_STARTVER))
			m_startVer = elementNode.getAttribute(ATTR_STARTVER);

		if(elementNode.hasAttribute(ATTR_ENDVER))
			m_endVer = elementNode.getAttribute(ATTR_ENDVER);

		if(elementNode.hasAttribute(ATTR_PLUGIN))
			m_plugin = elementNode.getAttribute(ATTR_PLUGIN);

	}

	/**
	 * Half-open range: START_VER <= version < END_VER. Example: START_VER 10.2 and END_VER 11.1
	 * accept 10.2 and 11.0 but not 11.1.
	 */
	public boolean evaluate() throws SAXException
	{
		String omsVersion = null;

		try
		{
			// With PLUG_IN the plug-in's version is compared; otherwise the CCR metadata version
			// is.
			if(m_plugin != null)
			{
				omsVersion = CCRMetadataVer.getPluginVer(m_plugin);
			}
			else
			{
				omsVersion = CCRMetadataVer.getMetadataVer();
			}
		}catch(RuntimeException re)
		{
			// Lookup failures and a null version both surface as SAXException, the one type
			// callers catch.
			throw new SAXException(re.getMessage());
		}
		
		if(omsVersion == null)
		{
			throw new SAXException("OMS Version is null");
		}
		
		try
		{
			if((ComponentVersion.compare(m_startVer, omsVersion) <= 0) &&
				(ComponentVersion.compare(omsVersion, m_endVer) < 0))
			{
				return true;
			}
			else
				return false;
		}catch(InvalidComponentVersionException ie)
		{
			throw new SAXException(ie.getMessage());
		}
	}

}
