package oracle.sysman.ccr.collector.targets.metadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Class Description: 	
 * Represents the metadata for a target.
 * Parses the XML metadata into DOM objects and stores the
 * relevant config metric defns in a hash map.
 *	
*/
        
public class TargetMetadata
{
	// List the dynamic property fetchlet IDs that we
	// currently support. Don't parse DynProps with fetchlet
	// IDs not in this.
	//
	private static String[] SUPPORTED_DYNPROP_FETCHLET_IDS =
	{
		"VersionRangeComputer",
		"OSLineToken"
	};

	/**
	 * Fetchlet IDs are matched exactly against this fixed list; a DynamicProperties element with
	 * any other ID is skipped, not rejected.
	 */
	private static List m_supportedDynPropFetchletIDs =
		Arrays.asList(SUPPORTED_DYNPROP_FETCHLET_IDS);

	private static Logger log = Logger.getInstance(TargetMetadata.class);
	// Get the Bundle object for the ResourceBundle.
	private static MessageBundle bundle =
		 MessageBundle.getInstance(TargetsMetadataMsgID.FACILITY);

	/**
	 * Shared by all instances; built once, lazily, in getMetadataSystemId.
	 */
	private static String m_strMetadataSystemId = null;

	private String			m_strTargetType = null;
	private String			m_metadataVersion = null;	// CCR Metadata Version
	private Element			m_elementMetadataRoot = null;  // XML Doc Elem:"TargetMetadata"
	/**
	 * Maps a metric NAME to a HashSet of Metric objects, holding only CONFIG="TRUE" metrics valid
	 * for the midtier.
	 */
	private HashMap			m_hashConfigMetrics = null;
	private Vector			m_dynamicProps = null;
	private Display			m_displayNode = null;
	/**
	 * Set once any kept config metric has COLLECT_ON_ALL_NODES true; never reset afterwards.
	 */
	private boolean			m_bCollectedAcrossNodes = false;

	private static final String ATTR_META_VER = "META_VER";
	
	/**
	 * Order matters: the root must be parsed first since every later step reads it, and the
	 * Display node is set before the version so the missing-version warning can use the pretty
	 * name. FileNotFoundException means no metadata file exists for this type.
	 */
	public TargetMetadata(String strTargetType) throws SAXException, FileNotFoundException
	{
	   	m_strTargetType = strTargetType;

		if (log.isEnabledFor(Logger.DEBUG))
			log.debug("Parsing metadata for \"" + strTargetType + "\"");

		m_elementMetadataRoot = getTargetMetadata();
		
		// Get the Display element to support getting a pretty name
		setDisplayNode();

		// Setup targetMetadataVersion
		setTargetMetadataVersion();

		m_dynamicProps = dynamicProps();
		m_hashConfigMetrics = configMetricDefns();
	}

	//
	//	Parsing METRIC attributes
	//	(1) NAME
	//	(2) CONFIG
	//	(3) COLLECT_ON_ALL_NODES
	//	Metrics within a Target Metadata "should" be unique.
	//  a hashmap will be created that contains metric names as key
	//  and collection of metric elements with same name as hashset elements
	//  for valid midtier validIf evaluation
	//
	private HashMap configMetricDefns() throws SAXException
	{
		// getElementsByTagName searches all descendants, so Metric elements are found at any
		// depth. A repeated NAME adds to the existing set instead of replacing it.
		HashMap hashMetrics = new HashMap();
		HashSet s = null;
		
		NodeList metricList = m_elementMetadataRoot.getElementsByTagName("Metric");

		for(int i = 0; i < metricList.getLength(); i++)
		{
			Node node = metricList.item(i);
			if(node.getNodeType() == Node.ELEMENT_NODE)
			{
				NamedNodeMap attribs = node.getAttributes();
				Node nodeMetricName = attribs.getNamedItem("NAME");
				Node nodeConfigAttrib = attribs.getNamedItem("CONFIG");
				Node nodeCollectOnAllNodesAttrib = attribs.getNamedItem("COLLECT_ON_ALL_NODES");

				// Configuration metrics have CONFIG attribute set to TRUE.
				if((nodeConfigAttrib != null) && (nodeConfigAttrib.getNodeValue().equals("TRUE")))
				{
					// Reached only when CONFIG equals "TRUE" exactly; the test is case-sensitive,
					// so "true" is not a config metric.
					Metric metricNode = new Metric((Element)node);
					// Only metrics valid for the CCR midtier are collected
					if (metricNode.isMidTierValid())
					{
						String key = nodeMetricName.getNodeValue();
						if(hashMetrics.containsKey(key)) {
							s = (HashSet) hashMetrics.get(key);
							s.add(metricNode);
						}
						else {
							s = new HashSet();
							s.add(metricNode);
							hashMetrics.put(key, s);
						}
						
						if(nodeCollectOnAllNodesAttrib != null)
						{
							String strCollectOnAllNodesValue = nodeCollectOnAllNodesAttrib.getNodeValue();
							
							// Boolean.valueOf ignores case, so "TRUE" or "true" set the flag and
							// any other value leaves it as it was.
							boolean bCollectOnAllNodes = Boolean.valueOf(strCollectOnAllNodesValue).booleanValue();
							if(bCollectOnAllNodes)
							{
								m_bCollectedAcrossNodes = true;
							}
						}
					}	
				}
			}

		}
		return hashMetrics;
	}

	//
	//	Parsing DYNAMICPROPERTIES attributes
	//
	private Vector dynamicProps() throws SAXException
	{
		// Only direct children of the first InstanceProperties element are read; deeper
		// DynamicProperties are ignored.
		Vector dynProps = new Vector();
        HashSet dynPropNames = new HashSet();

		NodeList instancePropList = m_elementMetadataRoot.getElementsByTagName("InstanceProperties");

		// Only the first InstanceProperties element is used.
		if ( instancePropList.getLength() > 0)
		{
			Node instancePropNode = instancePropList.item(0);
			if(instancePropNode.getNodeType() != Node.ELEMENT_NODE) return dynProps;

			NodeList dynPropList = instancePropNode.getChildNodes();

			for(int i = 0; i < dynPropList.getLength(); i++)
			{
				Node node = dynPropList.item(i);
				if((node.getNodeType() == Node.ELEMENT_NODE) &&
						node.getNodeName().equals("DynamicProperties"))
				{
					NamedNodeMap attribs = node.getAttributes();
	
					Node nodeName = attribs.getNamedItem("NAME");
	
					Node nodeProp_List = attribs.getNamedItem("PROP_LIST");
	
					String propName = nodeName.getNodeValue();
	
					// Elements without PROP_LIST are skipped silently.
					if(nodeProp_List != null) // dynamic properties must have a PROP_LIST
					{
	                    // Only accepted names are recorded, so a name whose fetchlet is
	                    // unsupported does not count as a duplicate if it appears again.
	                    if ( dynPropNames.contains(propName) )
	                        throw new SAXException(propName + " dynamic property defined twice");
	                    DynamicProperties dp =
							new DynamicProperties((Element)node);
	
						// Do we support this fetchlet?
						if (m_supportedDynPropFetchletIDs.contains(dp.getFetchletId()))
						{
							dynProps.add(dp);
                            dynPropNames.add(propName);
						}
					}
				}
			}
		}
		return dynProps;
	}
	
	private Element findMetadataRoot(Document doc) throws SAXException
	{
		Element elementMetadataRoot = null;

		NodeList nodeLst = doc.getChildNodes();

		// Only top-level children of the document are checked, and the first TargetMetadata
		// element wins.
		for (int i = 0; (i < nodeLst.getLength()) && (elementMetadataRoot == null); i++)
		{
			Node node = nodeLst.item(i);
			if ((node.getNodeType() == Node.ELEMENT_NODE) &&
				node.getNodeName().equals("TargetMetadata"))
				elementMetadataRoot = (Element) node;
		}

		if (elementMetadataRoot == null)
			throw new SAXException("Unable to locate TargetMetadata element.");
		else
			return elementMetadataRoot;
	}

	public Vector getDynProps() { return m_dynamicProps;}

	private String getMetadataSystemId() throws SAXException
	{
		// The outer test skips locking once the id is set; the inner test keeps two threads from
		// both building it.
		if (m_strMetadataSystemId == null)
		{
			synchronized (TargetMetadata.class)
			{
				if (m_strMetadataSystemId == null)
				{
					// Set the system id here for the local metadata directory,
					// used to resolve the metadata DTD.
					try
					{
						// Use UplinkPath to locate the oracle.sysman.ccr.metadata location.
						String[] path = {Collector.getOracleHome(),UplinkPath.METADATA_PATH};
						// The URL of the metadata directory becomes the parser's base for
						// resolving the DTD reference in each file.
						File fileSystemId = new File(FileSpec.catfile(path));

						// Use toURL() so that the path is turned into a proper URL.
						m_strMetadataSystemId = fileSystemId.toURL().toExternalForm();
					}
					catch(MalformedURLException e2)
					{
						throw new SAXException("Error in constructing URL for metadata SystemID", e2);
					}
				}
			}
		}

		return m_strMetadataSystemId;
	}

	public String getMetadataVersion() { return m_metadataVersion; }

	/*
	 * Returns the first metric by the name "metricName" that is
	 * valid for the given target, or null if there is none.
	 */
	public Metric getMetric(String metricName, Target targetInstance)
	{
		Metric tempMetric = null;
		ValidIf validIf = null;
		
		// get an HashSet of metrics with same name
		HashSet s = (HashSet)m_hashConfigMetrics.get(metricName);
		// Unknown names, or names with no kept config metric, give null.
		if(s == null) return null;
		Iterator iter = s.iterator();
		while(iter.hasNext())
		{
			tempMetric = (Metric) iter.next();
			// HashSet order is unspecified, so when several metrics of this name are valid, which
			// one is returned is not fixed. A SAXException from one metric is swallowed so the
			// rest are still tried.
			try {
				// if any of the metric is valid then send this metric
				if((tempMetric != null) && (tempMetric.isMetricValid(targetInstance)))
					return tempMetric;
			}catch(SAXException se) {
				//just catch invalid midtier validIf version element
			}
		}
					
		return null;
	}

	//
	//	Getting the Metadata from oracle.sysman.ccr.metadata
	//
	private Element getTargetMetadata() throws SAXException, FileNotFoundException
	{
		Element elementMetadataRoot = null;
		
		// File name is the target type plus ".xml" in the metadata directory under the Oracle
		// home.
		String[] path = {Collector.getOracleHome(),UplinkPath.METADATA_PATH,m_strTargetType + ".xml"};
		String strMetadataPath = FileSpec.catfile(path);

		try
		{
			DocumentBuilderFactory domFactory
				= DocumentBuilderFactory.newInstance();

			// Set up for creating XML DOM objects.
			// We use the coalesceing factory since we want CDATA nodes coalesced
			// into Text nodes.
			domFactory.setCoalescing(true);
			DocumentBuilder docBuilder = domFactory.newDocumentBuilder();
			Document doc;

			/* 	Build a SAX InputSource from a stream on the metadata file,
				with the metadata directory as system id so that the
				parser can resolve the Document Type Definition.
			 */
			FileInputStream metadataStream = new FileInputStream(strMetadataPath);
			InputSource typeSource = new InputSource(metadataStream);
			// Get the path for the doctype
			typeSource.setSystemId(getMetadataSystemId());

			// Parse the Document.
			try
			{
				// The stream is closed in finally so it is released even when parsing fails.
				doc = docBuilder.parse(typeSource);
			}
			finally
			{
				metadataStream.close();
			}

			elementMetadataRoot = findMetadataRoot(doc);
		}
		catch (FileNotFoundException e)
		{
			// Rethrown unchanged so callers can tell a missing file apart; this catch must precede
			// IOException, its superclass.
			throw e;
		}
		catch (IOException e)
		{
			throw new SAXException("Error reading target metadata file for type "
									+ m_strTargetType, e);
		}
		catch (SAXException e)
		{
			// Also wraps the exception from findMetadataRoot, adding the target type to the
			// message.
			throw new SAXException("Error parsing target metadata file for "
								+ m_strTargetType, e);
		}
		catch (ParserConfigurationException e)
		{
			throw new SAXException
				("Error creating DOM document for parsing metadata", e);
		}

		return elementMetadataRoot;
	}

	public String getTypeDisplayString()
	{
		if (m_displayNode != null)
			return m_displayNode.getDisplayName();

		// Without a Display element, the raw target type serves as the display name.
		return m_strTargetType;
	}

	private void setDisplayNode() throws SAXException
	{
		m_displayNode = null;
		
		NodeList mdList = m_elementMetadataRoot.getChildNodes();
		// Only direct children are checked; the first Display element wins.
		for (int i = 0; i < mdList.getLength() && m_displayNode == null; i++)
		{
			Node node = mdList.item(i);
			if ((node.getNodeType() == Node.ELEMENT_NODE) &&
				node.getNodeName().equals("Display"))
			{
				m_displayNode = new Display((Element) node);
			}
		}
	}

	private void setTargetMetadataVersion()
	{
		// A missing META_VER leaves the version null and only logs a warning.
		if (m_elementMetadataRoot.hasAttribute(ATTR_META_VER))
			m_metadataVersion = m_elementMetadataRoot.getAttribute(ATTR_META_VER);
		else if (log.isEnabledFor(Logger.WARN))
			log.warn(TargetsMetadataMsgID.META_VER_MISSING,
				new String[] {getTypeDisplayString()});
	}

	public boolean supportsConfigMetrics()
	{
		// True only if at least one config metric survived filtering.
		return m_hashConfigMetrics.size() > 0;
	}

	public boolean targetTypeCrossesHosts()
	{
		return m_bCollectedAcrossNodes;
	}
}
