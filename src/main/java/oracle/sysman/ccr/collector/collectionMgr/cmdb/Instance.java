package oracle.sysman.ccr.collector.collectionMgr.cmdb;

import java.text.FieldPosition;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import oracle.sysman.ccr.collector.collectionMgr.UploadTags;
import oracle.sysman.ccr.collector.collectionMgr.XMLUploadWriter;

/**
 * One parsed instance, written as one ROW of its type's rowset.
 */
public class Instance implements UploadTags{
	/** Hold the Instances object for this Instance.
	 */
	private Instances m_instanceType = null;

	/** The GUID for the Instance
	 */
	private String m_guid = null;
	/**  The GUID for the parent Instance
	 */
	private String m_parentGuid = null;
	/**  The modeled property used to associate this instance to its parent
	 */
	private String m_parentProperty = null;
	/** The instance package name for the parent Instance
	 */
	private String m_parentPackageName = null;
	/**  The instance type name for the parent Instance
	 */
	private String m_parentTypeName = null;

	/** The position of this instance in its parents property collection
	 */
	private int m_position = 0;

	/** the properties for this instance.
	 */
	private HashMap m_properties = new HashMap();

	/** Set if this Instance is an Item in a List
	 */
	private boolean m_isListItem = false;

	/** If the Instance is in a List then this is its index pos
	 * in the list. Is also added as the cmdbPosition property
	 * of the Instance.
	 */
	private int m_listIndex = 0;

	public Instance(Instances instType){
		m_instanceType = instType;
	}


	/**
	 * A second value for the same name replaces the first.
	 */
	public void addProperty(String name, String value){
		m_properties.put(name,value);
	}
        /**
	 * Method to generate the upload XML for the instance.
	 * The generated XML is returned as a string.
	 */
	public String generateUploadXml()
	{
		StringBuffer sb = new StringBuffer();
		FieldPosition fieldPos = new FieldPosition(1);

		sb.append(BEGIN_ROW);
		// IVID is always required for each Instance
		Object[] obFields  = {CMDB_IVID_PROPERTY, m_guid};
		// Each format call appends its output to sb.
		ROW_FORMAT.format(obFields, sb, fieldPos);
		// Parent columns are written only for nested instances, whose parent GUID initInstance
		// set.
		if (m_parentGuid != null)
		{
		    obFields = new String[] {CMDB_PARENTIVID_PROPERTY, m_parentGuid};
		    ROW_FORMAT.format(obFields, sb, fieldPos);
		    obFields = new Object[] {CMDB_PARENT_PROPERTY, m_parentProperty};
		    ROW_FORMAT.format(obFields, sb, fieldPos);
		    obFields = new Object[] {CMDB_PARENT_PACKAGE_NAME, m_parentPackageName};
		    ROW_FORMAT.format(obFields, sb, fieldPos);
		    obFields = new Object[] {CMDB_PARENT_TYPE_NAME, m_parentTypeName};
		    ROW_FORMAT.format(obFields, sb, fieldPos);
		}
		// cmdbPosition holds the 0-based index given by the parser.
		if (m_isListItem){
		  // if this instance is a list item then we want to output the
		  // position that its in the list as a property
		  obFields = new Object[] {CMDB_POSITION_PROPERTY, Integer.toString(m_listIndex)};
		  ROW_FORMAT.format(obFields, sb, fieldPos);
		}
		/* Spool the instance properties
		 */
		Set props = m_properties.keySet();

		// HashMap iteration order, so the order of property columns is not fixed.
		Iterator i = props.iterator();
		while(i.hasNext()){
				String propName = (String)i.next();
				String value = (String)m_properties.get(propName);
				// A null or empty value is written as a column with no value.
				if (value == null || value.length()== 0){
					obFields = new Object[] { propName };
					ROW_NOVALUE_FORMAT.format(obFields, sb, fieldPos);
				}else{
					// Values flagged by hasSpecialChars use the CDATA row format; all others use
					// the plain row format.
					if (XMLUploadWriter.hasSpecialChars(value)){
						obFields = new Object[] {propName, value};
						ROW_CDATA_FORMAT.format(obFields, sb, fieldPos);
					}else{
						obFields = new Object[] { propName, value};
						ROW_FORMAT.format(obFields, sb, fieldPos);
					}
			}
		}
		sb.append(END_ROW);
		return sb.toString();
	}
	/** Method to get the GUID for this instance.
	 */
	public String getGuid(){
	  return m_guid;
	}

	public String getPackageName(){
	  return this.m_instanceType.getPackageName();
	}

	public String getTypeName(){
	  return this.m_instanceType.getTypeName();
	}

	public void setGuid(String guid){
		m_guid = guid;
	}

	public void setListItem(int listIndex){
	  m_isListItem = true;
	  m_listIndex = listIndex;
	}

	public void setParentGuid(String guid){
		m_parentGuid = guid;
	}

	public void setParentPackageName(String pkgName){
		m_parentPackageName = pkgName;
	}

	public void setParentProperty(String property) {
		m_parentProperty = property;
	}

	public void setParentTypeName(String typeName){
		m_parentTypeName = typeName;
	}
}
