package oracle.sysman.ccr.collector.collectionMgr;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Describes an instance of a Default Collection in the XML structure. Note that
 * there may be several such items that comprise a TargetCollection
 * 
 */
public class Collection 
{
	
	// Common config metrics for the collection repeated within this item in the XML 
	private TreeMap m_configMetrics = new TreeMap();
	
	// XML tags and attributes
	public static final String TAGNAME = "CollectionItem"; 	// tag name for a collection item
	   
	// XML attributes
	public static final String ATTR_CONFIG = "CONFIG";		
	/**
	 * Public because CollectionList reads the same NAME and CONFIG attributes when selecting
	 * items.
	 */
	public static final String ATTR_NAME         	= "NAME";	
	   
	// XML attributes of a collection item
	private static final String ATTR_LEVEL 						= "LEVEL";
	private static final String ATTR_UPLOAD				      	= "UPLOAD";
	private static final String ATTR_UPLOAD_ON_FETCH			= "UPLOAD_ON_FETCH";
	private static final String ATTR_ATOMIC_UPLOAD				= "ATOMIC_UPLOAD";
	private static final String ATTR_POSTLOAD_PROC				= "POSTLOAD_PROC";
	private static final String ATTR_PRELOAD_PROC				= "PRELOAD_PROC";
	private static final String ATTR_CONFIG_METADATA_VERSION	= "CONFIG_METADATA_VERSION";
	private static final String ATTR_TIMEOUT					= "TIMEOUT";
	private static final String ATTR_COLLECT_WHEN_DOWN			= "COLLECT_WHEN_DOWN"; 	
	private static final String ATTR_COLLECT_WHEN_ALTSKIP		= "COLLECT_WHEN_ALTSKIP";
	private static final String ATTR_COMBINE_WITH_OTHER_COLLECTION
																= "COMBINE_WITH_OTHER_COLLECTION";
	private static final String ATTR_PROXY_TARGET_NAME 			= "PROXY_TARGET_NAME";
	private static final String ATTR_PROXY_TARGET_TYPE 			= "PROXY_TARGET_TYPE";
	private static final String ATTR_PROXY_TARGET_TZ		 	= "PROXY_TARGET_TZ";
	private static final String ATTR_PROXY_TARGET_TZ_REGION 	= "PROXY_TARGET_TZ_REGION";
	private static final String ATTR_INITIAL_UPLOADS		 	= "INITIAL_UPLOADS";	
	private static final String ATTR_DISABLED					= "DISABLED";	
	private static final String ATTR_REQUIRED					= "REQUIRED";	
	
    // the name of this collection
    private String m_strCollectionName = null;
 
	// common properties of this item
	private String  m_strLevel      	= "";
	private String  m_strUpload     	= "";
	private boolean m_bUploadOnFetch	= false;
	private boolean m_bAtomicUpload 	= false;
	private String  m_strPostloadProc	= "";
	private String  m_strPreloadProc	= "";
	private boolean m_bConfig       	= false;
	private String  m_strConfigMetadataVersion   	= "";
	private String  m_strTimeout					= "";
	private boolean m_bCollectWhenDown				= false;
	private boolean m_bCollectWhenAltSkip			= false;
	private boolean m_bCombineCollections			= false;
	private String  m_strProxyTargetName			= "";
	private String  m_strProxyTargetType			= "";
	private String  m_strProxyTargetTz				= "";
	private String  m_strProxyTargetTzRegion		= "";
	private String  m_strInitialUploads				= "";
	private boolean m_bDisabled						= false;
	private boolean m_bRequired						= false;
	
	private static final String METRIC_COL 		 = "MetricColl";	
	   
	/**
	 * Collection Constructor 
	 * @param strCollectionName the collection name of the virtual collection
	 */
	public Collection(String strCollectionName)
	{
		// Unlike the DOM constructor, this one does not add the name as a metric, so getMetrics is
		// empty until addMetric is called.
		m_strCollectionName = strCollectionName;
	}
	
	/** 
	 * Collection Constructor
	 * Creates a Collection node from DOM based on the XML element for 
	 * a &lt;CollectionItem&gt;.
	 * @param element DOM element with <code>&lt;CollectionItem&gt;</code>
	 * @throws SAXException
	 */
	public Collection(Element element) throws SAXException
	{
		// The name must be read first: getCollectionMetrics adds it as a metric and uses it in its
		// error text. A missing NAME throws here, before any other attribute is read.
		setName(element);
		m_strLevel      		 = getAttr(element, ATTR_LEVEL, "");
		m_strUpload     		 = getAttr(element, ATTR_UPLOAD, "");
		m_bUploadOnFetch 	 = getAttr(element, ATTR_UPLOAD_ON_FETCH, false);
		m_bAtomicUpload 	 = getAttr(element, ATTR_ATOMIC_UPLOAD, false);
		m_strPostloadProc	 = getAttr(element, ATTR_POSTLOAD_PROC, "");
		m_strPreloadProc	 = getAttr(element, ATTR_PRELOAD_PROC, "");
		m_bConfig       	 = getAttr(element, ATTR_CONFIG, false);
		m_strConfigMetadataVersion  = getAttr(element, ATTR_CONFIG_METADATA_VERSION, "");
		m_strTimeout			 = getAttr(element, ATTR_TIMEOUT, "");
		m_bCollectWhenDown		 = getAttr(element, ATTR_COLLECT_WHEN_DOWN, false);
		m_bCollectWhenAltSkip	 = getAttr(element, ATTR_COLLECT_WHEN_ALTSKIP, false);
		m_bCombineCollections	 = getAttr(element, ATTR_COMBINE_WITH_OTHER_COLLECTION, false);
		m_strProxyTargetName	 = getAttr(element, ATTR_PROXY_TARGET_NAME, "");
		m_strProxyTargetType	 = getAttr(element, ATTR_PROXY_TARGET_TYPE, "");
		m_strProxyTargetTz		 = getAttr(element, ATTR_PROXY_TARGET_TZ, "");
		m_strProxyTargetTzRegion = getAttr(element, ATTR_PROXY_TARGET_TZ_REGION, "");
		m_strInitialUploads		 = getAttr(element, ATTR_INITIAL_UPLOADS, "");
		m_bDisabled				 = getAttr(element, ATTR_DISABLED, false);
		m_bRequired				 = getAttr(element, ATTR_REQUIRED, false);
		// This must run after setName, because the metric set always starts with the collection
		// name itself.
		getCollectionMetrics(element);
	}
	
	/**
	 * Add the metricName to the list of metrics
	 * @param strMetricName to be added to the list
	 */
	public void addMetric(String strMetricName)
	{
		// only the keys are used
		m_configMetrics.put(strMetricName, null);
	}
		
	/**
	 * Get the value of the attribute of a DOM element or a default if 
	 * no such attribute.
	 * @param element DOM element
	 * @param attribute Name of the attribute
	 * @param defaultVal default value of the attribute if there is no 
	 * such attribute
	 * @return value of the attribute or the default value, if no such attribute
	 */
	private String getAttr(Element element, String attribute, String defaultVal) 
	{
        String retVal = defaultVal;
        if (element.hasAttribute(attribute)) 
        {
            // The default is used only when the attribute is absent. A present but empty attribute
            // returns "".
            retVal = element.getAttribute(attribute);
        }
        return retVal;
	}
	
	/**
	 * Get the value of the attribute of a DOM element or a default if 
	 * no such attribute.
	 * @param element DOM element
	 * @param attribute Name of the attribute
	 * @param defaultVal default value of the attribute if there is no 
	 * such attribute
	 * @return value of the attribute or the default value, if no such attribute
	 */
	private boolean getAttr(Element element, String attribute, boolean defaultVal) 
	{
        boolean retVal = defaultVal;
        if (element.hasAttribute(attribute)) 
        {
        	String strValue = element.getAttribute(attribute);
            // Boolean.valueOf gives true only for "true" in any letter case. Any other present
            // value, such as "yes", "1" or "", yields false rather than the default.
            retVal = Boolean.valueOf(strValue).booleanValue();
        }
        return retVal;
	}
	
	/**
	 * Get the metrics for this collection item. These are the 
	 * "NAME" attribute of the &lt;CollectionItem&gt; and the "NAME"
	 * attributes of its &lt;MetricColl&gt; elements
	 * @param element DOM element "CollectionItem"
	 * @throws SAXException
	 */
	private void getCollectionMetrics(Element element) throws SAXException
    {
        // add the name of this collection as if it is a metricName
        addMetric(getCollectionName());
 
        // getElementsByTagName matches every descendant in document order, not only direct
        // children, so nested MetricColl elements are collected too.
        NodeList metricColList = element.getElementsByTagName(METRIC_COL);
        for (int i=0; i<metricColList.getLength(); i++) 
        {
            if (metricColList.item(i).getNodeType() == Node.ELEMENT_NODE) 
            {
                Element metricCol = (Element)metricColList.item(i);
                if (metricCol.hasAttribute(ATTR_NAME)) 
                {
                    addMetric(metricCol.getAttribute(ATTR_NAME));
                } 
                else 
                {
                    // One MetricColl without NAME aborts construction of the whole item. An empty
                    // NAME is still accepted.
                    throw new SAXException("MetricCol is missing the metricName in collection "+m_strCollectionName);
                }
            }
        }
    }
	
	/**
	 * Get the name of this collection
	 * @return name of the collection
	 */
	public String getCollectionName()
	{
		return m_strCollectionName;
	}
	
	/**
	 * Get all the metrics in this Collection
	 * @return Vector of the metric names
	 */
	public Vector getMetrics()
	{
		// The names come back in TreeMap key order, which is natural String order, with duplicates
		// collapsed. For example, collection "b" with metrics "c", "a", "c" gives [a, b, c]. A new
		// Vector is built on each call, so changes to it do not alter this collection.
		Vector retVector = new Vector();
		Set metricSet = m_configMetrics.keySet();
	    Iterator iterKeys = metricSet.iterator();
	    while (iterKeys.hasNext())
	    {
	    	String metricName = (String)iterKeys.next();
	    	retVector.add(metricName);
	    }
	    return retVector;
	}
	
	/**
	 * Get the name of the collection
	 * @return name of collection
	 */
	private String getName()
	{
		return m_strCollectionName;
	}

	/**
	 * Set the name of the collection.
	 * @param element DOM element (<code>&lt;CollectionItem&gt;</code>) that has the "NAME"
	 * attribute
	 * @throws SAXException if the collection "Name" attribute is missing
	 */
	private void setName(Element element) throws SAXException
	{
		if (!element.hasAttribute(ATTR_NAME))
		{
			throw new SAXException("Name is missing from the Collection");
		}
		// Only absence of NAME throws; an empty value is stored as the name.
		m_strCollectionName = element.getAttribute(ATTR_NAME);		
	}	
}
