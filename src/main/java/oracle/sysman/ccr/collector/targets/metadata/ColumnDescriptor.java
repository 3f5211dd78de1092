/*
 * Describes one column of a metadata table, built from a ColumnDescriptor DOM element whose
 * attributes give its name, column name, type, compute expression and boolean flags. The
 * constructor reads each optional attribute only when it is present, so absent ones keep the field
 * defaults: type NUMBER, flags false, compute expression null. The TYPE string is turned into an
 * integer id through a static lookup table. An unknown type or a wrong element name aborts with
 * SAXException. Equality compares every field and matches the nested table descriptor by
 * reference.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.io.Serializable;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ColumnDescriptor implements Serializable {

	private static final long	serialVersionUID	= 1282492329641610876L;

	static final String			TAGNAME				= "ColumnDescriptor";

	private static final String	ATTR_NAME			= "NAME";
	private static final String	ATTR_TYPE			= "TYPE";
	private static final String	ATTR_ISFILENAME		= "IS_FILENAME";
	private static final String	ATTR_IS_KEY			= "IS_KEY";
	private static final String	ATTR_TRANSIENT		= "TRANSIENT";
	private static final String	ATTR_COMPUTE_EXPR	= "COMPUTE_EXPR";
	private static final String	ATTR_COLUMN_NAME	= "COLUMN_NAME";
	private static final String ATTR_LONG_TEXT		= "IS_LONG_TEXT";
	private static final String ATTR_IS_DATE	    = "IS_DATE";
	private static final String ATTR_STATELESS_ALERTS = "STATELESS_ALERTS";
	private static final String ATTR_IS_TIMESTAMP = "IS_TIMESTAMP";

	private String				m_name				= null;
	/**
	 * Used when TYPE is absent; setColumnType replaces it with the id looked up in
	 * m_hashColumnTypes.
	 */
	private int					m_typeId			= TYPEID_NUMBER;
	private boolean				m_bIsFilename		= false;
	private boolean				m_bKey				= false;
	private boolean				m_bTransient		= false;
	private String				m_computeExpr		= null;
	private String				m_columnName		= null;
	private boolean 			m_bLongText			= false;
	private boolean 			m_bIsDate			= false;
	private boolean				m_bStatelessAlerts	= false;
	private boolean				m_bIsTimestamp		= false;

	// Nested Table Descriptor for this column
	private TableDescriptor		m_nstTblDesc		= null;

	/**
	 * Maps TYPE attribute strings to type ids; the static block below replaces this initial map
	 * with a filled one.
	 */
	static HashMap	m_hashColumnTypes	= new HashMap();

	private static final String	TYPE_NUMBER			= "NUMBER";
	private static final String	TYPE_STRING			= "STRING";
	private static final String	TYPE_RAW			= "RAW";
	private static final String	TYPE_CLOB			= "CLOB";
	private static final String	TYPE_BLOB			= "BLOB";

	final static private int	TYPEID_NUMBER		= 1;
	final static private int	TYPEID_STRING		= 2;
	final static private int	TYPEID_RAW			= 3;
	final static private int	TYPEID_CLOB			= 4;
	final static private int	TYPEID_BLOB			= 5;
	
	
	static {
		m_hashColumnTypes = new HashMap();
		m_hashColumnTypes.put(TYPE_NUMBER, new Integer(TYPEID_NUMBER));
		m_hashColumnTypes.put(TYPE_STRING, new Integer(TYPEID_STRING));
		m_hashColumnTypes.put(TYPE_CLOB, new Integer(TYPEID_CLOB));
		m_hashColumnTypes.put(TYPE_BLOB, new Integer(TYPEID_BLOB));
	}

	public ColumnDescriptor(Element elementNode) throws SAXException {
		// The node name must match exactly and is case-sensitive, so an element named
		// "columndescriptor" is rejected.
		if (!elementNode.getNodeName().equals(TAGNAME)) {
			throw new SAXException("Invalid element node passed to constructor, not " + TAGNAME);
		}

		// DOM getAttribute gives an empty string rather than null when NAME is missing;
		// COLUMN_NAME below behaves the same.
		m_name = elementNode.getAttribute(ATTR_NAME);

		if (elementNode.hasAttribute(ATTR_TYPE)) {
			setColumnType(elementNode.getAttribute(ATTR_TYPE));
		}

		m_columnName = elementNode.getAttribute(ATTR_COLUMN_NAME);

		if (elementNode.hasAttribute(ATTR_ISFILENAME)) {
			String strValue = elementNode.getAttribute(ATTR_ISFILENAME);
			// Boolean.valueOf yields true only for "true" in any letter case, so "TRUE" sets the
			// flag while "yes" or "1" leave it false; the flags below parse the same way.
			m_bIsFilename = Boolean.valueOf(strValue).booleanValue();
		}

		if (elementNode.hasAttribute(ATTR_IS_KEY)) {
			String strValue = elementNode.getAttribute(ATTR_IS_KEY);
			m_bKey = Boolean.valueOf(strValue).booleanValue();
		}

		if (elementNode.hasAttribute(ATTR_COMPUTE_EXPR)) {
			// Only the presence of COMPUTE_EXPR matters to isComputed, so even an empty attribute
			// value marks the column as computed.
			m_computeExpr = elementNode.getAttribute(ATTR_COMPUTE_EXPR);
		}

		if (elementNode.hasAttribute(ATTR_TRANSIENT)) {
			String strValue = elementNode.getAttribute(ATTR_TRANSIENT);
			m_bTransient = Boolean.valueOf(strValue).booleanValue();
		}

		if (elementNode.hasAttribute(ATTR_LONG_TEXT)) {
			String strValue = elementNode.getAttribute(ATTR_LONG_TEXT);
			m_bLongText = Boolean.valueOf(strValue).booleanValue();
		}

		if (elementNode.hasAttribute(ATTR_IS_DATE)) {
			String strValue = elementNode.getAttribute(ATTR_IS_DATE);
			m_bIsDate = Boolean.valueOf(strValue).booleanValue();
		}
		
		if (elementNode.hasAttribute(ATTR_STATELESS_ALERTS)) {
			String strValue = elementNode.getAttribute(ATTR_STATELESS_ALERTS);
			m_bStatelessAlerts = Boolean.valueOf(strValue).booleanValue();
		}
		if (elementNode.hasAttribute(ATTR_IS_TIMESTAMP)) {
						String strValue = elementNode.getAttribute(ATTR_IS_TIMESTAMP);
						m_bIsTimestamp = Boolean.valueOf(strValue).booleanValue();
					}
	}

	/**
	 * Flags, type id and the nested descriptor are tested first, the descriptor by identity. The
	 * three strings are then compared, with null equal only to null.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof ColumnDescriptor)) {
			return false;
		}
		
		ColumnDescriptor refObj = ((ColumnDescriptor) obj);

		if (m_bIsDate == refObj.m_bIsDate && m_bIsFilename == refObj.m_bIsFilename
			&& m_bIsTimestamp == refObj.m_bIsTimestamp && m_bKey == refObj.m_bKey
			&& m_bLongText == refObj.m_bLongText && m_bStatelessAlerts == refObj.m_bStatelessAlerts
			&& m_bTransient == refObj.m_bTransient
			&& m_nstTblDesc == refObj.m_nstTblDesc && m_typeId == refObj.m_typeId)
		{
			if (m_columnName == null) {
				if (refObj.m_columnName != null) {
					return false;
				}
			} else if (!m_columnName.equals(refObj.m_columnName)) {
				return false;
			}
			
			if (m_name == null) {
				if (refObj.m_name != null) {
					return false;
				}
			} else if (!m_name.equals(refObj.m_name)) {
				return false;
			}

			if (m_computeExpr == null) {
				if (refObj.m_computeExpr != null) {
					return false;
				}
			} else if (!m_computeExpr.equals(refObj.m_computeExpr)) {
				return false;
			}

			return true;
		}

		return false;
	}

	public String getColumnName() {
		return m_columnName;
	}

	public String getComputeExpr() {
		return m_computeExpr;
	}

	public String getName() {
		return m_name;
	}

	public TableDescriptor getNestedTblDesc() {
		return m_nstTblDesc;
	}

	public int getTypeId() {
		return m_typeId;
	}

	public boolean isComputed() {
		// True whenever COMPUTE_EXPR was present on the element, including an empty value.
		return (m_computeExpr != null) ? true : false;
	}

	public boolean isDate() {
		return m_bIsDate;
	}
	
	public boolean isKey() {
		return m_bKey;
	}

	public boolean isLongText() {
		return m_bLongText;
	}

	public boolean isTransient() {
		return m_bTransient;
	}

	private void setColumnType(String strType) throws SAXException {
		// The lookup is case-sensitive and only NUMBER, STRING, CLOB and BLOB are keys, so
		// "number" or any other string throws.
		if (!m_hashColumnTypes.containsKey(strType)) {
			throw new SAXException("Invalid column type specified - " + strType);
		}

		Integer intType = (Integer) m_hashColumnTypes.get(strType);
		m_typeId = intType.intValue();
	}
	
}
