package oracle.sysman.ccr.collector.targets.metadata;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class represents the Property entity from the target metadata
 */
public class Property
  implements Cloneable
{
  static final String TAGNAME = "Property";

  // predefined set of values for SCOPE attribute
  final static int SCOPEID_INVALID = -1;
  final static int SCOPEID_GLOBAL = 0;
  final static int SCOPEID_INSTANCE = 1;
  final static int SCOPEID_USER = 2;
  final static int SCOPEID_SYSGLOB = 3;
  final static int SCOPEID_RUNTIME = 4;
  final static int SCOPEID_CONDITION = 5;
  final static int SCOPEID_ENV = 6;
  /**
   * setScopeId(int) accepts exactly the ids in MIN_SCOPEID..MAX_SCOPEID, so scope ids must stay
   * contiguous. A scope added after ENV needs MAX_SCOPEID moved to it.
   */
  final static int MIN_SCOPEID = SCOPEID_GLOBAL;
  final static int MAX_SCOPEID = SCOPEID_ENV;

  private final static String SCOPE_GLOBAL = "GLOBAL";
  private final static String SCOPE_INSTANCE = "INSTANCE";
  private final static String SCOPE_USER = "USER";
  private final static String SCOPE_SYSGLOB = "SYSTEMGLOBAL";
  private final static String SCOPE_RUNTIME = "RUNTIME";
  private final static String SCOPE_CONDITION = "CONDITION";
  private final static String SCOPE_ENV = "ENV";
  static HashMap m_scopeTable = null;


  // predefined attribute names
  private final static String ATTR_NAME = "NAME";
  private final static String ATTR_SCOPE = "SCOPE";
  private final static String ATTR_OPTIONAL = "OPTIONAL";

  // instance attributes
  private String m_name = null;
  private int m_scopeId = SCOPEID_GLOBAL;
  private boolean m_optional = false;
  private String m_contents = null;

  /**
   * Scope names are matched case-sensitively, so "global" is rejected while "GLOBAL" maps to 0.
   */
  static
  {
    m_scopeTable = new HashMap();
    m_scopeTable.put( SCOPE_GLOBAL, new Integer( SCOPEID_GLOBAL ) );
    m_scopeTable.put( SCOPE_INSTANCE, new Integer( SCOPEID_INSTANCE ) );
    m_scopeTable.put( SCOPE_USER, new Integer( SCOPEID_USER ) );
    m_scopeTable.put( SCOPE_SYSGLOB, new Integer( SCOPEID_SYSGLOB ) );
    m_scopeTable.put( SCOPE_RUNTIME, new Integer( SCOPEID_RUNTIME ) );
    m_scopeTable.put( SCOPE_CONDITION, new Integer( SCOPEID_CONDITION ) );
    m_scopeTable.put( SCOPE_ENV, new Integer( SCOPEID_ENV ) );
  }

  /**
   * Constructs the Property object
   * @param name the property name
   * @param scopeId the property scope id
   * @throws SAXException
   */
  public Property( String name, int scopeId )
  throws SAXException
  {
    setName( name );
    setScopeId( scopeId );
  }

  /**
   * Constructs the Property object from a name, a scope string and contents
   * @throws SAXException
   */
  public Property( String name, String scope, String contents )
  throws SAXException
  {
    setName( name );
    setScopeId( scope );
    setContents( contents );
  }

  /**
   * Creates Property object from DTD XML Element
   * @throws SAXException
   */
  public Property( Element propNode )
  throws SAXException
  {
    // DOM getAttribute returns "" for a missing NAME or SCOPE, and both are rejected. Both
    // attributes are therefore mandatory in the XML.
    setName( propNode.getAttribute( ATTR_NAME ) );
    setScopeId( propNode.getAttribute( ATTR_SCOPE ) );
    // Only "true" in any letter case makes the property optional. Any other value, or no
    // attribute, leaves it false.
    if ( propNode.hasAttribute( ATTR_OPTIONAL ) )
      setOptional( propNode.getAttribute( ATTR_OPTIONAL ) );
    setContents( propNode );
  }

  /**
   * Duplicates the Property object.
   */
  public Object clone()
  throws CloneNotSupportedException
  {
    // Object.clone copies each field. Every field is a primitive or a String, so the copy shares
    // nothing that can change.
    return super.clone();
  }

  /**
   * Gets the content of the property
   * @return the property contents (empty string if no contents)
   */
  public String getContents()
  {
    // Unset contents are reported as "" and never as null.
    return m_contents == null ? "" : m_contents;
  }

  /**
   * Gets the property name
   */
  public String getName()
  {
    return m_name;
  }

  /**
   * Gets the scope id for this property.
   */
  public int getScopeId()
  {
    return m_scopeId;
  }

  /**
   * Converts the scope to id.
   * @param scope the scope string
   * @return the scope id (-1 if invalid)
   */
  private int getScopeId( String scope )
  {
    // Unlike setScopeId(String), an unknown or null scope yields -1 rather than an exception.
    int scopeId = SCOPEID_INVALID;

    if ( m_scopeTable.containsKey( scope ) )
    {
      Integer intScope = (Integer)m_scopeTable.get( scope );
      scopeId = intScope.intValue();
    }
    return scopeId;
  }

  /**
   * Determines if the property is optional or not.
   * @return true if the property is optional; false otherwise.
   */
  public boolean isOptional()
  {
    return m_optional;
  }

  /**
   * Sets the contents of the property.
   * @param contents
   */
  public void setContents( String contents )
  {
    m_contents = contents;
  }

  /**
   * Sets the contents of the property from the text child nodes of the
   * element; the last text node wins.
   * @param propElement Element associated with this property
   */
  public void setContents( Element propElement )
  {
    NodeList children = propElement.getChildNodes();
    for ( int i = 0 ; i < children.getLength() ; i++ )
    {
      Node child = children.item( i );
      // CDATA sections have their own DOM node type and are not read here. Without any text child,
      // the contents keep their previous value.
      if ( child.getNodeType() == Node.TEXT_NODE )
      {
        setContents( child.getNodeValue() );
      }
    }
  }

  /**
   * Sets the property name
   */
  public void setName( String name )
  throws SAXException
  {
    if ( ( name == null ) || ( name.equals( "" ) ) )
    {
      throw new SAXException( "Invalid value for " + ATTR_NAME + " in " + TAGNAME );
    }
    m_name = name;
  }

  /**
   * Sets the optional indicator.
   */
  private void setOptional( String optional )
  {
    if ( ( optional != null ) && ( optional.equalsIgnoreCase( "TRUE" ) ) )
    {
      m_optional = true;
    }
    else
    {
      m_optional = false;
    }
  }

  /**
   * Sets this property optional
   * @param optional true if this property is optional; false if not optional.
   * (Default is false)
   */
  public void setOptional( boolean optional )
  {
    m_optional = optional;
  }

  /**
   * Sets the scope id for this property
   * @param scopeId the scope id
   * @throws SAXException
   */
  public void setScopeId( int scopeId )
  throws SAXException
  {
    // For example, -1 or 7 is rejected.
    if ( ( scopeId < MIN_SCOPEID ) || ( scopeId > MAX_SCOPEID ) )
    {
      throw new SAXException( "Invalid value for scope : " + scopeId + " in " + TAGNAME );
    }
    m_scopeId = scopeId;
  }

  /**
   * Sets the SCOPEID of the Property from its scope string.
   * The valid values are GLOBAL, INSTANCE, USER, SYSTEMGLOBAL, RUNTIME,
   * CONDITION or ENV.
   * @param scope the property scope
   * @throws SAXException
   */
  private void setScopeId( String scope )
  throws SAXException
  {
    // A null scope is not a key, so it raises the exception with "null" in the message.
    if ( m_scopeTable.containsKey( scope ) )
    {
      Integer intType = (Integer)m_scopeTable.get( scope );
      setScopeId( intType.intValue() );
    }
    else
    {
      throw new SAXException( new StringBuffer("Invalid Property SCOPE specified, ").append(scope).toString() );
    }
  }
}
