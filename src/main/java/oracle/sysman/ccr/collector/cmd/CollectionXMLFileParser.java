package oracle.sysman.ccr.collector.cmd;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * SAX handler that reads the proxy attributes of the UPLOAD element in one collection file. All
 * parsing happens in the constructor.
 */
public class CollectionXMLFileParser extends DefaultHandler
{
	private static final String UPLOAD_TAG = "UPLOAD";
	private boolean m_isProxyTarget = false;
	/**
	 * Host and home stay empty unless an UPLOAD element is marked as a proxy and carries both
	 * attributes.
	 */
	private String m_proxyHost = "";
	private String m_proxyHome = "";
	
	public CollectionXMLFileParser(File collectionFile) throws SAXException
		{
		// Get an XML reader by creating it directly, not using JAXP.

		try
			{
			// Uses the Oracle v2 SAX parser by class name. A SAXException results if that class
			// cannot be loaded.
			XMLReader xmlReader = XMLReaderFactory.createXMLReader("oracle.xml.parser.v2.SAXParser");
			xmlReader.setContentHandler(this);

			// Do not resolve external entities, where the parser supports it
			try
				{
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				}
			catch(SAXException e)
				{
				// feature not supported by this parser
				}
			try
				{
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}
			catch(SAXException e)
				{
				// feature not supported by this parser
				}

			// Create an input source from the input stream
			try (FileInputStream collInputStream = new FileInputStream(collectionFile))
				{
				InputSource collInputSource = new InputSource(collInputStream);

				xmlReader.parse(collInputSource);
				}
			}
		catch(IOException e)
			{
			throw new SAXException(e.toString());
			}
		catch(SAXException e)
			{
			// Assume the error is due to bad proxy parameters or missing attribute.
			// Either way, throw a new SAXException to notify the caller of this.
			throw new SAXException("Proxy parameter parsing failed for file " + collectionFile.getName() + 
				". " + e.toString());
			}
			
		}

	public void endDocument() throws SAXException
		{

		}
	public void endElement(String uri, String localName, String qName)
		throws SAXException
		{
		}

	public String getProxyHome()
		{
		return m_proxyHome;
		}

	public String getProxyHost()
		{
		return m_proxyHost;
		}

	public boolean isProxyTarget()
		{
		return m_isProxyTarget;
		}	
	
	public void startDocument() throws SAXException
		{
		}
	

	public void startElement(String uri, String localName, 
		String qName, Attributes attrib) throws SAXException
		{
		// Tag match ignores case. Each UPLOAD element overwrites the fields, so the last one wins.
		if (qName.equalsIgnoreCase(UPLOAD_TAG))
			{
			String proxyTargetAttrVal = attrib.getValue("PROXY");
			if (proxyTargetAttrVal != null)
				{
				// Only "true" in any case gives true. A missing PROXY attribute leaves the fields
				// unchanged.
				m_isProxyTarget = (Boolean.valueOf(proxyTargetAttrVal)).booleanValue();
				if (m_isProxyTarget)
					{
					// Only the presence of the attributes is checked, so empty values are
					// accepted.
					if ((attrib.getIndex("PHOST") == -1) || 
							(attrib.getIndex("PHOME") == -1))
							{
						throw new SAXException(new StringBuffer("For a proxy target, both ").append(
							"PHOST and PHOME attributes must be present in the UPLOAD tag.").toString());
						}
					else
						{						
						m_proxyHost = attrib.getValue("PHOST");
						m_proxyHome = attrib.getValue("PHOME");						
						}
					}
		}
		}
	}
}
