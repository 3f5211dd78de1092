package oracle.sysman.ccr.collector.targets;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.collectionMgr.XMLUploadWriter;
import oracle.sysman.ccr.collector.fetchlets.FetchletException;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.targets.metadata.DynamicProperties;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.collector.timezone.Timezone;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.Hostname;
import oracle.sysman.ccr.util.XMLOps;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This represents a target instance.
 *
 * A target is considered to be an instance of a specific type of entity.
 * It can have properties which define it.
 */
public class Target implements Serializable
{

    /**
     * Only the non-transient fields are written on serialization. Field initializers do not run on
     * deserialization, so the logger, bundle, both maps and the collection date come back null.
     */
    private static final long serialVersionUID = 768435564043165981L;

    /**
     * The logger for this class
     * @see oracle.sysman.ccr.common.logging.Logger
     */
    private transient Logger m_log =
      Logger.getInstance(Target.class);

    /** The MessageBundle class containing target messages */
    private transient MessageBundle m_bundle =
     MessageBundle.getInstance(TargetsMsgID.FACILITY);
    
    /**
     * The properties of the target. The key is the name of the
     * property.
     */
    private transient HashMap m_hashProperties = null;

    /**
     * The environment properties of the target. The key is the name of the
     * property.
     */
    public transient HashMap m_env = null;

    /** The name of the target */
    private String m_strTargetName = null;

    /** The type of the target */
    private String m_strTargetType = null;

    /** The time zone of the target */
    private String m_strTimeZone = null;

    /** The display name of the target */
    private String m_strDisplayName = "";

    /** The remote host this target instance is discovered on */
    private String m_strOnHost = "";

    /** Is the target disabled? */
    private boolean m_bDisabled = false;

    /** The target version */
    private String m_strVersion = "";

    /** 
     * This flag is misnamed - it holds the NO_EMD_URL attribute
     */
    private boolean m_bOnHost = false;

    /** The home of the Oracle instance */
    private String m_oracleHome = Collector.getOracleHome();

    /** The name of the host on which the Oracle instance resides */
    private String m_hostName = Hostname.getHostname();

    /** 
     * Flag for determining if the target is a "proxy" for remote ccr
     */
    private boolean m_isProxyTarget = false; 

    /** 
     * Globally Unique ID for this target in the case of multiple target with
     * similar properties in different OracleHomes, hosts, etc.
     */
     private String m_strGUID = null;

     /**
      * non traditional_host_guid target types
      */
      
     private static final String HOST_TARGET = "host";
     /**
      * Used only to drop the host from the GUID; the home still counts.
      */
     private static final String RAC_DATABASE = "rac_database";
     /**
      * BEA and WebSphere drop only the home from the GUID. The host is kept unless the metadata
      * says the type crosses hosts.
      */
     private static final String WEBSPHERE_TARGET = "ibm";
     private static final String BEA_TARGET = "bea";

     /**
      * Farm and cluster targets drop both host and home from the GUID.
      */
     private static final String FARM_TARGET = "oracle_ias_farm";
     private static final String CLUSTER_TARGET = "oracle_ias_cluster";
          
     /**
      * Collection timestamp of the target
      */
     private transient Date m_dateCollection = null;
           
     /**
      * Name of instance property that indicates that a target is a "proxy"
      * target.  The value of this property is a "boolean" (i.e. "true"/"false").
      */
     public static final String INSTANCE_PROP_IS_PROXY_TARGET = "IsProxyTarget";
    
     /**
     * Name of instance property that indicates what host to use as the
     * "proxy" for a non-ocm'ed "proxy" target.
     * The value of this property is a hostname.
     */
     public static final String INSTANCE_PROP_OCM_PROXY_HOST = "OcmProxyHost";
    
    /**
     * Name of instance property that indicates what oracle home to use as
     * the "proxy" for a non-ocm'ed "proxy" target.
     * The value of this property is an ORACLE_HOME.
     */
    public static final String INSTANCE_PROP_OCM_PROXY_ORACLE_HOME = "OcmProxyOracleHome";

    /**
     * A property name that will be used to set the collection timestamp
     */
    private static final String CCR_COLLECTION_TIMESTAMP_OVERRIDE = "CCR_COLLECTION_TIMESTAMP_OVERRIDE";

    /** The attribute name of the <code>TYPE</code> attribute of the target */
    public static final String ATTR_TYPE = "TYPE";

    /** The attribute name of the <code>NAME</code> attribute of the target */
    public static final String ATTR_NAME = "NAME";

    /** The attribute name of the <code>DISPLAY_NAME</code> attribute of the target */
    public static final String ATTR_DISPLAY_NAME = "DISPLAY_NAME";

    /** The attribute name of the <code>ON_HOST</code> attribute of the target */
    public static final String ATTR_ON_HOST = "ON_HOST";

    /** The attribute name of the <code>ATTR_NO_EMD_URL</code> attribute of the target */
    public static final String ATTR_NO_EMD_URL = "NO_EMD_URL";

    /** The attribute name of the <code>ATTR_TIMEZONE_REGION</code> attribute of the target */
    public static final String ATTR_TIMEZONE_REGION = "TIMEZONE_REGION";

    /** The attribute name of the <code>ATTR_DISABLED</code> attribute of the target */
    public static final String ATTR_DISABLED = "DISABLED";

    /** The attribute name of the <code>VERSION</code> attribute of the target */
    public static final String ATTR_VERSION = "VERSION";

    /** The name of the target element */
    public static final String TARGET = "Target";

    /**
     * Creates an instance of a target.
     *
     * @param        attrib        The attributes of the target.
     *
     * @throws                SAXException    If the target cannot be created.
     */
    public Target(Attributes attrib)
       throws SAXException
    {
        // Both maps must exist before the loop, because the ON_HOST branch already calls
        // addProperty().
        m_hashProperties = new HashMap();
        m_env            = new HashMap();

        for (int i = 0; i < attrib.getLength(); i++)
        {
            String qName = attrib.getQName(i);
            if ( qName.equals(ATTR_NAME) )
            {
                m_strTargetName = attrib.getValue(i);
            }
            else if (qName.equals(ATTR_TYPE))
            {
                m_strTargetType = attrib.getValue(i);
            }
            else if (qName.equals(ATTR_DISABLED))
            {
                // Only "true" in any letter case gives true. Any other value, including an empty
                // one, gives false.
                m_bDisabled = Boolean.valueOf(attrib.getValue(i)).booleanValue();
            }
            else if (qName.equals(ATTR_DISPLAY_NAME))
            {
                m_strDisplayName = attrib.getValue(i);
            }
            else if (qName.equals(ATTR_NO_EMD_URL))
            {
                // NO_EMD_URL lands in m_bOnHost. Its only uses are equals().
                m_bOnHost = Boolean.valueOf(attrib.getValue(i)).booleanValue();
            }
            else if (qName.equals(ATTR_ON_HOST))
            {
                    // Any ON_HOST, even an empty one, makes this a proxy target. m_strOnHost keeps
                    // the given case, while m_hostName and the OcmProxyHost property get the
                    // lower-cased form.
                    m_strOnHost = attrib.getValue(i);
                    m_isProxyTarget = true;
                    m_hostName = attrib.getValue(i).toLowerCase();
                    addProperty(INSTANCE_PROP_OCM_PROXY_HOST, m_hostName);
            }
            else if (qName.equals(ATTR_TIMEZONE_REGION))
            {
                // setTimeZone() always runs after this loop and replaces this value, so the
                // attribute does not survive construction.
                m_strTimeZone = attrib.getValue(i);
            }
            else if (qName.equals(ATTR_VERSION))
            {
                m_strVersion = attrib.getValue(i);
            }
            else
            {
                // Any attribute outside this list rejects the whole Target element.
                throw new SAXException("Unknown Target Attribute " + qName);
            }
        }

        // NAME and TYPE are required. All other attributes keep their field defaults when absent.
        if ((m_strTargetName == null) || (m_strTargetType == null))
        {
            throw new SAXException("TARGET element does not have a " +
                   ATTR_NAME + " or " + ATTR_TYPE);
        }

        // add our defaulted instance properties that are 'special' here
        addDefaultInstanceProperties();
        // and set the time zone
        setTimeZone();
        
        // Runs after addDefaultInstanceProperties() and setTimeZone(). Those need the final name,
        // type, display name and proxy flag from the whole attribute loop.
        m_log.info(TargetsMsgID.PROCESSING_TARGET,
                   new String[] {getTargetName(), getTargetType()});
        
    }

    void addDefaultInstanceProperties() throws SAXException
    {        
        // add 'special' properties we need to add here
        addProperty(ATTR_NAME, getTargetName());
        addProperty(ATTR_TYPE, getTargetType());
        addProperty(ATTR_DISPLAY_NAME, getDisplayName());
        // Every target gets an IsProxyTarget property
        addProperty(INSTANCE_PROP_IS_PROXY_TARGET,
                    (new Boolean(m_isProxyTarget)).toString());

    }

    /** Add a "normal" property. This is a property which is included
     * in the XML for the target, and is also used to generate the GUID
     */
    void addProperty(String name, String value)
    {
        // make this target property be added as non-encrypted
        m_hashProperties.put(name, new TargetProperty(name, value));
        // see if this is the timestamp override
        setCollectionTimestamp(name, value);
    }

    /** Add a property from the XML for the target.
      */
     void addProperty(Attributes attrib)
          throws SAXException
     {
         TargetProperty property = new TargetProperty(attrib);
         // If we are a proxy target, our proxy host property is
         // set from ON_HOST while the Target is being instantiated,
         // so the one from the XML is ignored.
         if( m_isProxyTarget && property.getName().equals(INSTANCE_PROP_OCM_PROXY_HOST) )
         {
            if ( m_log.isEnabledFor(Logger.WARN) )
            {
                m_log.warn(TargetsMsgID.PROXY_HOST_PROP_IGNORED,
                  new String[] {m_strTargetName});
            }
            return;
         }
         // put() replaces any property of the same name, including the defaults added in the
         // constructor, such as NAME or IsProxyTarget.
         m_hashProperties.put(property.getName(), property);
         // See if this is the timestamp override
         setCollectionTimestamp(property.getName(), property.getValue());
         // if this is a proxy target and the property is the
         // oracle home, grab the property and replace any
         // m_oracleHome that was passed in to the "NON" proxy target
         if( m_isProxyTarget && property.getName().equals(INSTANCE_PROP_OCM_PROXY_ORACLE_HOME) )
         {
                // Only proxy targets take their home from OcmProxyOracleHome. A non-proxy target
                // keeps Collector.getOracleHome() even when the property is present.
                m_oracleHome = property.getValue();
         }
     }
 
    /**
     * Enables or disables a target.
     */
    public void disable(boolean bDisabled)
    {
        m_bDisabled = bDisabled;
    }

    /**
     * Determines if two instances of a <code>Target</code> are equal.
     *
     * The generic target attributes are compared first, then the target
     * properties and the environment elements.
     *
     * @param        obj        The object to test.
     *
     * @return Return true if the two objects are equal.
     */
    public boolean equals(Target obj)
    {
        boolean bEquals = false;

        // This takes a Target, not an Object, so it overloads rather than overrides Object.equals.
        // Collections and callers using an Object reference do not reach it, and hashCode is not
        // defined here.
        if (obj == null) return bEquals;

        if (obj == this)
        {
            bEquals = true;
        }
        else
        {
            // first start with the generic target related attributes
            if ( ( m_strTargetName.equals(obj.m_strTargetName) ) &&
                 ( m_strTargetType.equals(obj.m_strTargetType) )   &&
                 ( m_strDisplayName.equals(obj.m_strDisplayName) ) &&
                 ( m_strOnHost.equals(obj.m_strOnHost) )           &&
                 ( m_strTimeZone.equals(obj.m_strTimeZone) )       &&
                 ( m_strVersion.equals(obj.m_strVersion) )         &&
                 ( m_bDisabled == obj.m_bDisabled )                &&
                 ( m_bOnHost == obj.m_bOnHost ) )
            {
                // Now deal with the target properties
                Set set = m_hashProperties.keySet();
                Set objSet = obj.m_hashProperties.keySet();
                Iterator iter = set.iterator();

                bEquals = true;
                // Check size first
                if ( set.size() != objSet.size() )
                    bEquals = false;

                while( iter.hasNext() && bEquals )
                {
                    String propname = (String)iter.next();
                    TargetProperty tp1 = (TargetProperty)m_hashProperties.get(propname);
                    TargetProperty tp2 = (TargetProperty)obj.m_hashProperties.get(propname);
                    bEquals = tp1.equals( tp2 );
                }

                // Now deal with the environment elements
                if ( bEquals )
                {
                    set = m_env.keySet();
                    objSet = obj.m_env.keySet();
                    iter = set.iterator();

                    // Check size first
                    if ( set.size() != objSet.size() )
                        bEquals = false;

                    while( iter.hasNext() && bEquals )
                    {
                        String envName = (String)iter.next();
                        String s1 = (String)m_env.get(envName);
                        String s2 = (String)obj.m_env.get(envName);
                        // A name missing from obj's environment gives null here and so false.
                        bEquals = s1.equals( s2 );
                    }
                }
            }
        }

        return bEquals;
    }

    /**
     * Evaluate all the dynamic properties of this target.
     */
    public void evaluateDynProps( Vector dynProps  )
        throws SAXException, FetchletException
    {
        for (int i = 0; i < dynProps.size(); i++)
        {
            // Properties are evaluated in Vector order. The first exception stops the rest from
            // being evaluated.
            DynamicProperties d = (DynamicProperties) dynProps.get(i);
            d.evaluate( this );
        }
    }

    /**
     * Generate the GUID for this Target
     */
     private String generateGUID()
        throws SAXException
     {
        try
        {
        	SecurityMgr securityMgr = SecurityMgr.getInstance();
           
            String strOrgId = securityMgr.getCustomerOrgId();
            MessageDigest md = MessageDigest.getInstance("MD5");
            
            String msg = strOrgId + ":" + getTargetHostForGUID();
            // Key layout is orgId:host:name:home:type. The org id and host are lower-cased
            // together, and the type on its own, but name and home keep their case. For example,
            // org "X1", host "MyHost", name "db1", home "/u01/oh" and type "Oracle_DB" give
            // "x1:myhost:db1:/u01/oh:oracle_db". A host or home left out by the helpers still
            // leaves its colon, as in "x1::db1::host".
            msg = msg.toLowerCase() + ":"  + getTargetName() + ":" + getTargetHomeForGUID() + ":" + getTargetType().toLowerCase();
            if (m_log.isEnabledFor(Logger.DEBUG) )
            {
                 m_log.debug("Target " + getTargetName() + "," +  getTargetType()
                                 + " is using a MD5 key of: " + msg );
            }
                        
            // getBytes() uses the platform default charset, so non-ASCII names or homes can give a
            // different digest, and so a different GUID, under another default encoding.
            byte[] byteMD5 = md.digest(msg.getBytes());
            StringBuffer sb = new StringBuffer();

            // Loop through the 16 bytes
            for (int i = 0; i < byteMD5.length; i++)
            {
                // Convert to hex
                int ndata = byteMD5[i] & 0xFF;
                String hex = Integer.toHexString( ndata );
                // Pads single digits so every byte is two characters, e.g. 10 becomes "0a". The 16
                // digest bytes always yield 32 characters.
                if ( hex.length() == 1 )
                {
                    hex = "0" + hex;
                }
                
                sb.append(hex);
            }
            
            return sb.toString().toUpperCase();
          }
        
          catch (NoSuchAlgorithmException e)
          {
            throw new SAXException("Unable to get MD5 GUID\n" + e.getMessage());
          }         
    }    
    
    /** Call after all instance properties have been added, and the target is ready to be
      * saved. Generates the target GUID.
      */
    void generateTargetGUIDProperty() throws SAXException
    {
                // Must run after every addProperty(Attributes) call. For a proxy target those
                // calls can replace m_oracleHome, which feeds the GUID. Until this runs, getGUID()
                // throws.
                m_strGUID = generateGUID();
        addProperty("GUID",m_strGUID);
    }      
          
    /**
     * Get all the attributes from this target as one string
     */
    private String getAttributesStr()
    {
        Boolean booleanOnHost = new Boolean(m_bOnHost);
        Boolean booleanDisabled = new Boolean(m_bDisabled);
        StringBuffer attribs = new StringBuffer();

        attribs.append(XMLOps.makeNVPair(ATTR_NAME, m_strTargetName));
        attribs.append(XMLOps.makeNVPair(ATTR_TYPE, m_strTargetType));        
        // ON_HOST is written from the lower-cased m_hostName, not the value as read.
        if( m_isProxyTarget)
            attribs.append(XMLOps.makeNVPair(ATTR_ON_HOST, m_hostName));
        attribs.append(XMLOps.makeNVPair(ATTR_DISABLED, booleanDisabled.toString()));

        return attribs.toString().trim();
    }

    public Date getCollectionTimestamp()
    {
        return m_dateCollection;
    }
    
    /**
     * Returns the same field as getCollectionTimestamp(). Both are null unless an override
     * property was seen.
     */
    public Date getCollectionTimestampOverride()
    {
        return m_dateCollection;
    }   
   
    public String getDisplayName()
    {
        return m_strDisplayName;
     }

    /**
       Get Globally Unique ID for this target. This will only be valid after the 
        GUID has been generated for the target.
     */
    public String getGUID()
    {
        // Valid only after generateTargetGUIDProperty(). Any earlier call throws.
        if (m_strGUID != null)
        {
            return ( m_strGUID );
        }
        else
        {
            throw new RuntimeException( "Target is not fully instatiated!" );
        }
    }
    
    /**
     * Get all the property elements of this target as one string,
     * using the names of the properties and their values.
     */
    private String getPropertyElmtsStr()
    {
        Set set                        = m_hashProperties.keySet();
        StringBuffer elements        = new StringBuffer();

        Iterator iter = set.iterator();
        while( iter.hasNext() )
        {
            String propName = (String)iter.next();
            // The GUID is skipped here, so it is not written back out and is always regenerated.
            if(propName.equals("GUID"))
                continue; // Dont add it there... otherwise it might be saved!
            TargetProperty p = (TargetProperty)m_hashProperties.get(propName);
            elements.append(p.toXML().toString());
        }

        return elements.toString();
    }

    /**
     * Get the Oracle Home for this target.  
     * 
     *  @return String - the ORACLE_HOME of the target.
     */
    public final String getTargetHome()
    {
        return m_oracleHome;
    }
    
    
    /**
     * The home is not used in the GUID of host, BEA, WebSphere, farm and
     * cluster targets.
     */
    private String getTargetHomeForGUID()
    {
        // Type names are matched here ignoring case. getTargetHostForGUID() compares RAC_DATABASE,
        // farm and cluster exactly.
        if ( getTargetType().equalsIgnoreCase(HOST_TARGET) ||
            getTargetType().equalsIgnoreCase(BEA_TARGET) ||
            getTargetType().equalsIgnoreCase(WEBSPHERE_TARGET) ||
            getTargetType().equalsIgnoreCase(FARM_TARGET) ||
            getTargetType().equalsIgnoreCase(CLUSTER_TARGET)
            )
        {
            return "";
        }
        else
        {
            return m_oracleHome;
        }
    }
    
    /**
     * Get the host name for this target.  
     * 
     *  @return String - the name of the target host.
     */
    public final String getTargetHost()
    {
        return m_hostName;
    }

    /**
     * Get the host used for generating the GUID. It is empty for target types
     * which cross hosts and for RAC database, farm and cluster targets.
     */
    private String getTargetHostForGUID()
    {
    	TargetManager tmgr = TargetManager.getInstance();
    	TargetMetadata tm = tmgr.getTargetMetadata(getTargetType());
    	
        // Host is dropped from the GUID when the type's metadata says it crosses hosts, or for RAC
        // database, farm and cluster. The same host then shares one GUID for those types.
        if( tm.targetTypeCrossesHosts() || 
            getTargetType().equals(RAC_DATABASE) ||
        	getTargetType().equals(FARM_TARGET)  ||
        	getTargetType().equals(CLUSTER_TARGET)
          )
          return "";
        else
           return m_hostName;
    }
    
    
    /**
     * Get the target key for this target.
     *
     * @return A set of strings, in order: target host, target home, target type, target name
     */
    public Vector getTargetKey()
    {
        return getTargetKey( getTargetHost(), getTargetHome(), getTargetType(), getTargetName() );
    }
    /**
      * Get all the four elements which make up the 'identity' of a target in CCR
      * as a string collection. This collection can be reused for string matches.
      */
    public static Vector getTargetKey(String host, String home, String type, String name)
    {
        // The order is host, home, type, name. Unlike the GUID, this uses the full host and home
        // for every target type.
        Vector key = new Vector(4);
        key.addElement(host);
        key.addElement(home);
        key.addElement(type);
        key.addElement(name);
        return key;
    }

    /**
     * Get the target name.
     */
    public final String getTargetName()
    {
        return m_strTargetName;
    }

    /**
     * Get the value of a property from this target.
     *
     * We consult the m_env if a property is not found in m_hashProperties, to allow for properties
     * which are updated using the "env" element
     *
     * @return The property value.
     */
    public String getTargetProperty(String propertyName)
    {
        // Properties take priority. The environment is checked only when no property of that name
        // exists, and null comes back when neither has it.
        TargetProperty p = (TargetProperty)m_hashProperties.get(propertyName);
        if (p == null)
        {
            // See if this is in the "environment properties"
            String strEnv = (String)m_env.get(propertyName);
            if ( (strEnv == null) && (m_log.isEnabledFor(Logger.DEBUG)) )
            {
                m_log.debug("Instance Property ("+propertyName+") not found for target ("+getTargetName()+","+getTargetType()+")");
            }
            return strEnv;
        }

        return (p.getValue());
    }

    public final String getTargetType()
    {
        return m_strTargetType;
    }

    /**
     * Get the time zone
     */
    public String getTimeZone()
    {
        return m_strTimeZone;
    }


    /**
     * Determines if a target is disabled.
     */
    public boolean isDisabled()
    {
        return m_bDisabled;
    }

    /** check if a target proxy target (or not )*/
    public boolean isProxyTarget()
    {
    	return m_isProxyTarget;
    }
    /**
     * Determines if the target has an on-host value, i.e. is remote.
     */
    public boolean isRemote()
    {
        // True only for a non-empty ON_HOST. An empty ON_HOST still makes the target a proxy but
        // not remote.
        if ((m_strOnHost != null) && (m_strOnHost.length() > 0))
        {
            return true;
        }

        return false;
    }

    /**
     * Set the collection timestamp
     */
    private void setCollectionTimestamp(String name, String value)
    {
        // This runs on every property added, so the last CCR_COLLECTION_TIMESTAMP_OVERRIDE wins.
        // The name match is case-sensitive. A value that fails to parse sets the date to null,
        // dropping any earlier valid override.
        if (name.equals(CCR_COLLECTION_TIMESTAMP_OVERRIDE))
        {
            m_dateCollection = XMLUploadWriter.parseCollectionDate(value);
            if ((m_dateCollection == null) &&
                    (m_log.isEnabledFor(Logger.WARN)) )
            {
                m_log.warn(TargetsMsgID.INVALID_COLLECTION_TS_OVERRIDE, new String[]{m_strTargetName,m_strTargetType,value});
            }
        }
    }

    /**
     * Set time zone information.
     */
    private void setTimeZone()
    {
        Timezone l_timezone = Timezone.getInstance();
        m_strTimeZone = l_timezone.getSupportedRegion();
    }

    /**
     * Get a human readable representation of the data in this target
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("Target (name,value) = ");
        sb.append(m_strTargetName);
        sb.append(", ");
        sb.append(m_strTargetType);
        sb.append("\n");
        Set set = m_hashProperties.keySet();
        Iterator iter = set.iterator();
        while( iter.hasNext() )
        {
            String propName = (String)iter.next();
            sb.append("\t\t");            
            TargetProperty p = (TargetProperty)m_hashProperties.get(propName);
            sb.append("Name = ");
            sb.append(p.getName());
            sb.append(", Value = ");
            sb.append(p.getValue());
            sb.append(", Encrypted = ");
            sb.append(p.isEncrypted());
            sb.append(", isDynamic = ");
            sb.append(p.isDynamic());
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Get an XML representation of the target
     */
    public String toXML()
    {
        StringBuffer xmlStr = new StringBuffer();

        // The element carries NAME, TYPE, DISABLED and, for proxies, ON_HOST, and a Property child
        // for each property but the GUID. Display name, version and time zone are not attributes.
        xmlStr.append("<" + TARGET + " ");
        xmlStr.append(getAttributesStr());
        xmlStr.append(">");
        xmlStr.append(getPropertyElmtsStr());
        xmlStr.append(XMLOps.getEndTag(TARGET));
        xmlStr.append(System.getProperty("line.separator"));

        return xmlStr.toString();
    }
}
