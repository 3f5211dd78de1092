/*
 * Holds one target property read from an XML Property element: its name, its value, a dynamic flag
 * and a three-state encryption marker. Attribute names and the ENCRYPTED value are matched without
 * regard to case, and an unknown attribute or encryption value ends parsing with a SAXException.
 * In grid agent mode the class loads one shared key at class load, and getValue decrypts values
 * marked encrypted on every call. toXML always writes the stored value unchanged.
 */
package oracle.sysman.ccr.collector.targets;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import oracle.sysman.ccr.common.AgentConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.util.Hostname;
import oracle.sysman.ccr.util.UplinkPath;
import oracle.sysman.ccr.util.Utils;
import oracle.sysman.ccr.util.XMLOps;
import oracle.sysman.util.crypt.Crypt;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class represents the properties defined in the target metadata file.
 */
public class TargetProperty
{
	// name of the property
	private String m_strName = null;

	// value of the property
	private String m_strValue = "";

	// specifies whether the property value is dynamic or static
	private boolean m_bDynamic = false;

	/**
	 * Maps the ENCRYPTED attribute strings to their int codes; the attribute constructor reads it
	 * one way and toXML reverses it.
	 */
	private static HashMap m_hashEncryptValueMap = null;
	/** property is NOT encrypted */
	public static final int ENCRYPT_FALSE = 0;
	/** property IS encrypted */
	public static final int ENCRYPT_TRUE = 1;
	/** property encryption is not applicable */
	public static final int ENCRYPT_NOT_APPLICABLE = 2;
	/** implicit encryption value */
	private int m_nEncrypted = ENCRYPT_NOT_APPLICABLE;

	// attributes of the Target element of the target metadata file
	private static final String ATTR_VALUE = "VALUE";
	private static final String ATTR_NAME = "NAME";
	private static final String ATTR_ENCRYPTED = "ENCRYPTED";
	private static final String ATTR_IS_DYNAMIC = "IS_DYNAMIC";

	// values for ENCRYPTED attribute
	private static final String ENCRYPT_TRUE_STR = "TRUE";
	private static final String ENCRYPT_FALSE_STR = "FALSE";
	private static final String ENCRYPT_NA_STR = "NA";

	/** The property tag name in the XML file */
	public static final String PROPERTY = "Property";
	/**
	 * Set only in grid agent mode; otherwise it stays null and getValue never decrypts.
	 */
	private static String m_encryptionKey = null;	

	private static final String AGENT_SEED = "agentSeed";
	
	// whether running in grid agent mode
	private static boolean gridAgentMode = false;	

	static
	{
		m_hashEncryptValueMap = new HashMap();
		m_hashEncryptValueMap.put(ENCRYPT_FALSE_STR, new Integer(ENCRYPT_FALSE));
		m_hashEncryptValueMap.put(ENCRYPT_TRUE_STR, new Integer(ENCRYPT_TRUE));
		m_hashEncryptValueMap.put(ENCRYPT_NA_STR, new Integer(ENCRYPT_NOT_APPLICABLE));

		if (UplinkPath.gridAgentMode())
		{
			gridAgentMode = true;

			Config config =	AgentConfig.getInstance();
			Properties props = config.getProperties();
			m_encryptionKey = props.getProperty(AGENT_SEED);

			// When agentSeed is absent, the key is the host name, or the Property tag name if none
			// is found, followed by the decimal string of 1.5 times its length. For example, a
			// 10-character name gets 15.0 appended.
			if (m_encryptionKey == null)
			{
				// Lets see if we can get the machine name
				// or we will just use "Property"
				String hostName = Hostname.getHostname();
				if (hostName == null)
				{
					hostName =PROPERTY;
				}
				// Construct a key based on the hostName
				m_encryptionKey = 
					new String(hostName.concat(String.valueOf(((hostName.length())*1.5))));

			}

		}
	}

	/** 
	 * Constructor
	 *
	 * @param pName  name of the property
	 * @param pValue value of the property
	 */
	public TargetProperty(String pName, String pValue)
	{
		m_strName = pName;
		// pValue is stored as given, and the property stays non-dynamic with encryption not
		// applicable.
		m_strValue = pValue;
	}

	/**
	 * Creates a TargetProperty from an existing one
	 *  
	 * @param property  source to create the TargetProperty from
	 */
	public TargetProperty(TargetProperty property)
	{
		m_strName = property.m_strName;
		m_strValue = property.m_strValue;
		m_bDynamic = property.m_bDynamic;
		m_nEncrypted = property.m_nEncrypted;
	}

	/**
	 * Represents a constructor that accepts an attribute list. It parses the
	 * attributes within the attribute list and initializes the cache values
	 * accordingly
	 * 
	 * @param attrib Represents the attributes of the Target element of the 
	 * XML
	 */
	public TargetProperty(Attributes attrib) throws SAXException
	{
		String qName = null;
		// Attributes that are absent keep their defaults: null name, empty value, not dynamic,
		// encryption not applicable.
		for (int i = 0; i < attrib.getLength(); i++)
		{
			qName = attrib.getQName(i);
			// Names are compared case-insensitively. IS_DYNAMIC is true only for the text TRUE in
			// any case, and anything else, FALSE included, gives false.
			if (qName.equalsIgnoreCase(ATTR_NAME))
				m_strName = attrib.getValue(i);
			else if (qName.equalsIgnoreCase(ATTR_VALUE))
				m_strValue = attrib.getValue(i);
			else if (qName.equalsIgnoreCase(ATTR_IS_DYNAMIC))
				m_bDynamic = 
					attrib.getValue(i).equalsIgnoreCase(ENCRYPT_TRUE_STR);
			else if (qName.equalsIgnoreCase(ATTR_ENCRYPTED))
			{
				String strEncryptValue = attrib.getValue(i);
				// Upper-casing lets true, True and TRUE all map to ENCRYPT_TRUE; any value other
				// than TRUE, FALSE or NA throws.
				strEncryptValue = strEncryptValue.toUpperCase();
				Integer intEncryptValue = 
					(Integer)m_hashEncryptValueMap.get(strEncryptValue);
				if (intEncryptValue == null)
					throw new SAXException("Unexpected value to ENCRYPTION property.");
				else
					m_nEncrypted = intEncryptValue.intValue();
			}
			else
				throw new SAXException("Unknown Target attribute ("+qName+") encountered.");
		}
	}

	private String decryptValue(String encValue)
	{
		Crypt cryptContext = new Crypt();
		// The stored text is turned into bytes and decrypted with the bytes of the shared key, and
		// the resulting string is trimmed.
		byte[] encrValArray = Utils.asciiStringToByteArray(encValue);
		byte[] decrValArray = 
			cryptContext.decryptAsByteArray(encrValArray, m_encryptionKey.getBytes());
		return (new String(decrValArray)).trim();
	}

	/**
	 * Returns whether two TargetProperty objects are equal. The name, value,
	 * dynamic and encryption values are compared
	 *
	 * @param property TargetProperty to compare to
	 * 
	 * @return <tt>true</tt> if and only if the name, value, dynamic, and
	 *     encrypt attributes of the two TargetProperty objects are equal,
	 *     <tt>false</tt> otherwise.
	 */
	public boolean equals(TargetProperty property)
	{
		boolean flag = false;

		if (property != null)
		{
			// Two properties match only when all four fields agree and this object's name and
			// value are not null. This overloads Object.equals rather than overriding it, so it is
			// chosen only when the argument is typed as TargetProperty.
			if (property == this)
				flag = true;
			else if (m_strName != null && m_strName.equals(property.m_strName) && 
								m_strValue != null && m_strValue.equals(property.m_strValue) &&
								m_bDynamic == property.m_bDynamic &&
								m_nEncrypted == property.m_nEncrypted)
				flag = true;
		}
		return flag;
	}

	/**
	 * Represents the name of the property
	 *  
	 * @return String representing the name of the property
	 */ 
	public final String getName()
	{
		return m_strName;
	}
	
	/**
	 * Represents the value of the property
	 *  
	 * @return String representing the value of the property
	 */ 
	public final String getValue()
	{
		// Outside grid agent mode an encrypted value is returned exactly as stored.
		if (m_nEncrypted == ENCRYPT_TRUE && gridAgentMode)
			return decryptValue(m_strValue);
		else
			return m_strValue;
	}

	/**
	 * Indicates whether the value of the property is static / dynamic
	 * 
	 * @return the value of the dynamic attribute
	 */
	public final boolean isDynamic()
	{
		return m_bDynamic;
	}

	/**
	 * Indicates whether the value of the property is encrypted
	 * @return TargetProperty.ENCRYPT_TRUE if encrypted,
	 *         TargetProperty.ENCRYPT_FALSE if not encrypted,
	 *         TargetProperty.ENCRYPT_NOT_APPLICABLE if encryption not applicable.
	 */
	public final int isEncrypted()
	{
		return m_nEncrypted;
	}

	/**
	 * Return an XML Stream representing the TargetProperty
	 *  
	 * @return StringBuffer
	 */
	public StringBuffer toXML()
	{
		StringBuffer xmlStr = new StringBuffer();
		xmlStr.append("<").append(PROPERTY).append(" ");
		xmlStr.append(XMLOps.makeNVPair(ATTR_NAME, m_strName));
		// The raw stored value is written, so an encrypted value stays encrypted in the output.
		xmlStr.append(XMLOps.makeNVPair(ATTR_VALUE, m_strValue));
		xmlStr.append(
			XMLOps.makeNVPair(ATTR_IS_DYNAMIC, String.valueOf(m_bDynamic)));
		// Finds the string for the current code by reverse lookup; the three codes are distinct,
		// so at most one key matches and iteration order does not matter.
		Set encryptKeys = m_hashEncryptValueMap.keySet();
		Iterator it = encryptKeys.iterator();
		while (it.hasNext())
		{
			String key = (String)it.next();
			int val = ((Integer)m_hashEncryptValueMap.get(key)).intValue();
			if (val == m_nEncrypted)
			{
				xmlStr.append(XMLOps.makeNVPair(ATTR_ENCRYPTED, key));
				break;
			}
		}
		xmlStr.append("/>");
		xmlStr.append(System.getProperty("line.separator"));
		return xmlStr;
	}
}
