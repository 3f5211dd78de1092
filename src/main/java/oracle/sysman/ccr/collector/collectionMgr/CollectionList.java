package oracle.sysman.ccr.collector.collectionMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A list of Collection items. 
 *
 *
 */
public class CollectionList extends Vector {

	
	/**
	 * Logger instance
	 */
	private static Logger s_log = Logger
	.getInstance(CollectionList.class);

	// target type name and name for this collection
	private String m_strTargetType;
	private String m_strName;
	private String m_strLevel;
	
	// the systemID for XML parses 
	private static String	m_strSystemId = null;
	
	// XML tags and attributes 
	public static final String TAGNAME = "TargetCollection";
    public static final String ATTR_NAME    	= "NAME"; 

	/**
	 * Constructor which parses and gets the items of the default collection
	 * for the Target Type.
	 *    
	 * @param strTargetType the target type of this default collection
	 * @throws SAXException
	 * @throws FileNotFoundException if the default collection file is missing
	 */
	public CollectionList(String strTargetType) throws SAXException, FileNotFoundException 
	{
		// This must be set before parseCollection, because the file name and all error messages
		// use it.
		m_strTargetType = strTargetType;
		Document doc = parseCollection();
		Element targetCollectionElement = getRootElement(doc);
		getCollectionItems(targetCollectionElement);
	}
		

	/** 
	 * Add collection item to the Vector
	 * 
	 * @param collectionItem to be added to this Vector
	 */
	private void addCollection(Collection collectionItem)
	{
		add(collectionItem);
	}
	

	/** 
	 * Obtain all the CollectionItem's from the root &lt;TargetCollection&gt;
	 *  element. 
	 * 
	 * @param targetElement DOM element for the targetCollection
	 * @throws SAXException
	 */
	private void getCollectionItems(Element targetElement) throws SAXException
	{
		NodeList collectionItemList = targetElement.getElementsByTagName(Collection.TAGNAME);		
	
	   	// get the cached target type and collection item; if set for this
	   	// target type only that collection item is used
		CollectionMgr cm = CollectionMgr.getInstance();
	   	String collectionItem = null;
	   	boolean bFoundCollectionItem = false;
	    String collectionTargetType=null;
		try 
	    {
			// When the cached target type equals this list's type, only the one named item is
			// loaded; otherwise every CONFIG item is loaded. m_strTargetType must not be null.
			collectionTargetType = cm.getCollectionTargetType();
			if (collectionTargetType!=null && m_strTargetType.equals(collectionTargetType))
			{
		    	collectionItem = cm.getCollectionItem();			
			}
		} catch (CommandException e) {
			// CommandException is rethrown as SAXException so callers handle one checked type;
			// only the message text is kept.
			throw new SAXException(e.getMessage());
	    }

		for (int i=0; i<collectionItemList.getLength(); i++)			
		{
		    if (collectionItemList.item(i).getNodeType() == Node.ELEMENT_NODE) 
		    {			    	   	
		        Element element = (Element)collectionItemList.item(i);
		        if (element.hasAttribute(Collection.ATTR_CONFIG))
		        {
		        	String config = element.getAttribute(Collection.ATTR_CONFIG);
		        	// CONFIG must be "true" in any letter case. Other items are skipped even when
		        	// their name matches the requested one, so requesting a non-CONFIG item ends
		        	// in the exception below.
		        	if (Boolean.valueOf(config).booleanValue())
		        	{		        		
		        		if (collectionItem != null)
		        		{
		        			// find the collection only the one name
		        			String n = element.getAttribute(ATTR_NAME);
		        			// The break means the first matching item wins and later items with
		        			// the same name are ignored. Without a requested item, duplicates are
		        			// all added.
		        			if (collectionItem.equals(n))
		        			{
		        				// The Collection constructor throws SAXException for a missing
		        				// NAME on the item or on a MetricColl, which aborts the whole
		        				// list.
		        				addCollection(new Collection(element));
		        				bFoundCollectionItem = true;
		        				// break out of the loop
		        				break;
		        			}
		        		}
		        		else
		        		{
		        		    // only those tagged as CONFIG are used 
		        			addCollection(new Collection(element));
		        		}
		        	}
		        }
		    } // if (collectionItemList.item(i).getNodeType() == Node.ELEMENT_NODE)
		} // for
		// if missing collection item from for that target type
	    if (collectionItem != null && !bFoundCollectionItem)
	    {
	    	throw new SAXException("CollectionItem "+collectionItem+" not found in default collection for type "+m_strTargetType);
	    }
	}


	/** 
	 * Get the root element of a collection XML file.
	 * 
	 * @param doc DOM document of a default collection XML file
	 * @return element if the name attribute is *not* set to a string 
	 * (i.e default_collection element)
	 * @throws SAXException 
	 */
	private Element getRootElement(Document doc) throws SAXException
	{
		Element rootElement = null;
		NodeList nodes = doc.getChildNodes();
		// A well-formed document has a single root element, so this succeeds only when that root
		// is TargetCollection without a NAME attribute.
		for (int i=0; i < nodes.getLength() && rootElement == null; i++) 
		{
		    Node node = nodes.item(i);
		    if (node.getNodeType() == Node.ELEMENT_NODE) 
		    {
		        if (node.getNodeName().equals(TAGNAME)) 
		        {
		            Element targetElement = (Element)node;
		            if (! targetElement.hasAttribute(ATTR_NAME)) 
		            {
		                // elements with a NAME attribute are skipped
		                rootElement = targetElement;
		            }
	            }
		    }
		}
		if (rootElement == null)
		{
			throw new SAXException("TargetCollection root element for default collection for type "+m_strTargetType+" not found.");
		}		
		return rootElement;
	}


	/** 
	 * Return the pathname for the default collection directory in the XML path 
	 * string format. This is the SYSTEM id in the XML parse and is only used to 
	 * resolve the entity refrerences in the XML file (if any). 
	 * 
	 * @throws SAXException 
	 */
	private String getSystemId() throws SAXException
	{
		
		// The system id is computed once and shared by all instances. The second null check inside
		// the lock stops two threads from both building it.
		if (m_strSystemId==null)
		{							
			// The lock is the class object, the same one the logger uses.
			synchronized (CollectionList.class) 
			{				
				if (m_strSystemId==null)
				{
					try 
					{
						String path[] = {
							oracle.sysman.ccr.collector.Collector.getOracleHome(),
							UplinkPath.DEFAULT_COLLECTION_PATH};
						
						File fileSystemId = new File(FileSpec.catfile(path));
						// File.toURL ends the URL with a slash only if the directory exists at
						// this moment. Relative references resolve inside the directory only with
						// that slash.
						m_strSystemId = fileSystemId.toURL().toExternalForm();
					}
					catch (MalformedURLException e) 
					{
						throw new SAXException("Error in constructing URL for metadata SystemID\n"+e.getMessage());
						
					}
				}
			}
						
		}
		return m_strSystemId;	
	}
	
	
	/** 
	 * Parse the default collection metadata XML file and get a DOM Document for 
	 * this target type.
	 * @return DOM Document of the default collection file
	 * @throws SAXException
	 * @throws FileNotFoundException if the file does not exist
	 */	
	private Document parseCollection() throws SAXException, FileNotFoundException 
	{
		// The file is named after the target type. For example, type "host" reads host.xml in the
		// default collection directory under the Oracle home.
		File collectionFile = new File(
				FileSpec.catfile(new String[] {
						oracle.sysman.ccr.collector.Collector.getOracleHome(),
						UplinkPath.DEFAULT_COLLECTION_PATH,
						m_strTargetType + ".xml"}));
			
		Document document = null;
		try (FileInputStream fis = new FileInputStream(collectionFile))
		{
			if (s_log.isEnabledFor(Logger.DEBUG)) {
				s_log.debug("Parsing default collection file for "+m_strTargetType);
			}
			InputSource is = new InputSource(fis);
			// The system id gives relative entity references in the file a base to resolve
			// against, which is the default collection directory.
			is.setSystemId(getSystemId());
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();			
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(is);
			return document;
		} catch (FileNotFoundException e) {			
			// FileNotFoundException is a subclass of IOException. It must be caught first so it
			// reaches the caller unwrapped instead of becoming a SAXException.
			throw e;
		} catch (SAXException e) {			
			throw new SAXException("Default Collection parser failure\n"+e.getMessage());
		} catch (IOException e) {
			throw new SAXException("IO Error parsing default collection for "+m_strTargetType+"\n"+e.getMessage());		
		} catch (ParserConfigurationException e) {
			throw new SAXException("Problem with configuring parser for defaultCollection for "+m_strTargetType+"\n"+e.getMessage());
		} 		
	}

}
