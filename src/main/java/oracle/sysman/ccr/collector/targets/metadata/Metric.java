package oracle.sysman.ccr.collector.targets.metadata;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import oracle.sysman.ccr.collector.fetchlets.FetchletException;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class represents a DTD for metric entity
 */
public class Metric
{
  // global static attributes
  static final Logger s_log
    = Logger.getInstance(Metric.class);
  static MessageBundle s_bundle
    = MessageBundle.getInstance(TargetsMetadataMsgID.FACILITY);
  static final String TAGNAME = "Metric";

  // predefined attribute names
  private static final String ATTR_ID = "NAME";
  private static final String ATTR_TYPE = "TYPE";
  private static final String ATTR_USAGETYPE = "USAGE_TYPE";
  private static final String ATTR_REPOS_PLSQL = "REPOS_PLSQL";
  private static final String ATTR_CUSTOM = "CUSTOM";
  private static final String ATTR_INCREMENTAL = "INCREMENTAL";
  private static final String ATTR_CMDB_FORMAT = "CMDB_FORMAT";

  // predefined set of values for TYPE attribute : must be in same order as below
  final static int TYPEID_INVALID = -1;
  /**
   * Each id is the index of its name in TYPES, and getTypeId(String) depends on that. For example,
   * "RAW" sits at index 3, which is TYPEID_RAW. A new type must be added to both lists at the same
   * position.
   */
  final static int TYPEID_NUMBER = 0;
  final static int TYPEID_STRING = 1;
  final static int TYPEID_TABLE = 2;
  final static int TYPEID_RAW = 3;
  final static int TYPEID_EXTERNAL = 4;
  final static int TYPEID_REPOSITORY_TABLE = 5;
  final static int TYPEID_REPOSITORY_NUMBER = 6;
  final static int TYPEID_REPOSITORY_STRING = 7;

  private final static String TYPE_NUMBER = "NUMBER";
  private final static String TYPE_STRING = "STRING";
  private final static String TYPE_TABLE = "TABLE";
  private final static String TYPE_RAW = "RAW";
  private final static String TYPE_EXTERNAL = "EXTERNAL";
  private final static String TYPE_REPOSITORY_TABLE = "REPOSITORY_TABLE";
  private final static String TYPE_REPOSITORY_NUMBER = "REPOSITORY_NUMBER";
  private final static String TYPE_REPOSITORY_STRING = "REPOSITORY_STRING";

  public final static String[] TYPES =
  {
    TYPE_NUMBER,
    TYPE_STRING,
    TYPE_TABLE,
    TYPE_RAW,
    TYPE_EXTERNAL,
    TYPE_REPOSITORY_TABLE,
    TYPE_REPOSITORY_NUMBER,
    TYPE_REPOSITORY_STRING
  };

  // predefined set of values for USAGE_TYPE attribute : must be in same order as below
  final static int USAGETYPEID_INVALID = -1;
  final static int USAGETYPEID_VIEW_COLLECT = 0;
  final static int USAGETYPEID_DISPLAY_ONLY = 1;
  final static int USAGETYPEID_MULTI_KEY = 2;
  final static int USAGETYPEID_COLLECT_ONLY = 3;

  final static String USAGETYPE_VIEW_COLLECT = "VIEW_COLLECT";
  final static String USAGETYPE_DISPLAY_ONLY = "DISPLAY_ONLY";
  final static String USAGETYPE_MULTI_KEY = "MULTI_KEY";
  final static String USAGETYPE_COLLECT_ONLY = "COLLECT_ONLY";

  final static String[] USAGE_TYPES = 
  {
    // order must correspond to sequential order of USAGETYPEID_* constants.
    USAGETYPE_VIEW_COLLECT,
    USAGETYPE_DISPLAY_ONLY,
    USAGETYPE_MULTI_KEY,
    USAGETYPE_COLLECT_ONLY
  };


  /**
   * A column id that indicates the column is not found in the metric.
   */
  static final int COLUMN_NOT_EXIST = -1;

  // instance attributes
  private String m_metricId = null;
  private int m_typeId = TYPEID_NUMBER;
  private int m_usageTypeId = USAGETYPEID_VIEW_COLLECT;
  private boolean m_isIncremental = false;
  private String m_reposPlSql = null;
  private String m_custom = null;
  private HashSet m_ValidIfSet = new HashSet();
  private HashSet m_ValidMidTierVerSet = new HashSet();
  private TableDescriptor m_tblDesc = null;
  private QueryDescriptor m_queryDesc = null;
  private Vector m_colDescs = new Vector();
  private Element m_metricElement = null;
  private boolean m_isCmdbFormat = false;

  private static HashMap m_hashMetricElements = null;

  // support modes of the child elements of a metric
  private static final int UNKNOWN_ELEMENT = -1;
  private static final int IGNORED_ELEMENT = 0;
  private static final int SUPPORTED_ELEMENT = 1;
  private static final int UNSUPPORTED_ELEMENT = 2;

  /**
   * Child element names are matched case-sensitively against this map. A name that is absent makes
   * validateElement return -1, and construction then fails. Only ValidIf, ValidMidTierVersions,
   * QueryDescriptor and TableDescriptor are turned into objects by the constructor.
   */
  static
  {
    m_hashMetricElements = new HashMap();
    m_hashMetricElements.put( "ValidIf", new Integer( SUPPORTED_ELEMENT ) );
    m_hashMetricElements.put( "ValidMidTierVersions", new Integer( SUPPORTED_ELEMENT ) );
    m_hashMetricElements.put( "Display", new Integer( IGNORED_ELEMENT ) );
    m_hashMetricElements.put( "CategoryValue", new Integer( IGNORED_ELEMENT ) );
    m_hashMetricElements.put( "TableDescriptor", new Integer( SUPPORTED_ELEMENT ) );
    m_hashMetricElements.put( "QueryDescriptor", new Integer( SUPPORTED_ELEMENT ) );
    m_hashMetricElements.put( "ExecutionDescriptor", new Integer( SUPPORTED_ELEMENT ) );
    m_hashMetricElements.put( "PushDescriptor", new Integer( SUPPORTED_ELEMENT ) );
  }

  /**
   * Constructs a object from the corresponding <code>Element</code> node.
   * @param elementNode the metric DTD Element node
   * @throws SAXException
   */
  public Metric( Element elementNode )
  throws SAXException
  {
    // This constructor does not read TYPE or USAGE_TYPE. A metric built only this way keeps the
    // defaults NUMBER and VIEW_COLLECT, so it counts as a simple metric until init() assigns a
    // type.
    m_metricId = elementNode.getAttribute(ATTR_ID);
    if ( s_log.isEnabledFor(Logger.DEBUG) )
      s_log.debug(new StringBuffer("Working on metric ").append(m_metricId).toString());

    // Specially handle the incremental attribute
    String incremental = elementNode.getAttribute(ATTR_INCREMENTAL);
    // DOM getAttribute returns an empty string for a missing attribute. An absent INCREMENTAL
    // therefore leaves the flag false instead of failing on null.
    if (incremental.equalsIgnoreCase("true"))
    {
      m_isIncremental = true;
    }

    // Specially handle the CMDB format attribute
    String cmdbFormat = elementNode.getAttribute(ATTR_CMDB_FORMAT);
    if (cmdbFormat.equalsIgnoreCase("true"))
    {
      m_isCmdbFormat = true;
    }
    

    m_metricElement = elementNode; //save the original element

    NodeList children = elementNode.getChildNodes();
    boolean bErrorInChild = false;

    // Every child element is examined before the constructor throws. Each unexpected or
    // unsupported child is therefore logged once, not just the first one. Children marked as
    // ignored (Display, CategoryValue) never set the error flag.
    for ( int loop_index = 0 ; loop_index < children.getLength(); ++ loop_index )
    {
      Node child = children.item( loop_index );
      if (child.getNodeType() == Node.ELEMENT_NODE)
      {
        String strElementType = child.getNodeName();
        int nElementState = validateElement( strElementType );
        if (( nElementState == UNSUPPORTED_ELEMENT ) ||
            ( nElementState == UNKNOWN_ELEMENT ))
        {
          bErrorInChild = true;
        }

        // Recognised children are parsed even when the error flag is already set. A repeated
        // QueryDescriptor or TableDescriptor replaces the earlier one, so the last one wins.
        if (child.getNodeName().equals("ValidIf")) {
          m_ValidIfSet.add( new ValidIf((Element)child));
        }
        if (child.getNodeName().equals("ValidMidTierVersions")) {
          m_ValidMidTierVerSet.add( new ValidMidTierVersions((Element)child));
        }
        if (child.getNodeName().equals("QueryDescriptor")) {
          setQueryDesc(new QueryDescriptor((Element)child));
        }
        if (child.getNodeName().equals("TableDescriptor")) {
          setTblDesc(new TableDescriptor((Element) child));
        }
      }
    }
    if ( bErrorInChild )
    {
      throw new SAXException( "Unexpected ELEMENT encountered" );
    }
  }

  /**
   * Collects this metric and returns the metric result.
   * @param targetInstance a target instance required for running the query
   * @return the collected metric result
   * @throws SAXException if error parsing the XML element
   * @throws FetchletException 
   */
  public MetricResult collect( Target targetInstance )
  throws SAXException, FetchletException
  {
    MetricResult result = null;
    QueryDescriptor qd = getQueryDesc();
    // This is null when no QueryDescriptor child was parsed or set.
    if ( qd != null )
      result = qd.collect( targetInstance );
    return result;
  }

  /**
   * Finds the position id of the column in this metric.
   * @param name the column name
   * @return the position id of the column in this metric or COLUMN_NOT_EXIST if not found
   */
  public int findColumnId( String name )
  {
    // name must not be null. The index of the first column whose getName() matches is returned.
    if ( m_colDescs == null )
      return COLUMN_NOT_EXIST;
    for ( int i = 0 ; i < m_colDescs.size() ; i++ )
    {
      ColumnDescriptor colDesc = (ColumnDescriptor)m_colDescs.elementAt( i );
      if ( name.equals( colDesc.getName() ) )
        return i;
    }
    return COLUMN_NOT_EXIST;
  }

  /**
   * Gets the simple column display name
   * @param col the column id
   * @return the short column display name
   */
  public String getColumnDisplayName( int col )
  {
    return getDisplayLabel();
  }

  /**
   * Gets the simple column display unit
   * @param col the column id
   * @return the short column display unit
   */
  public String getColumnDisplayUnitName( int col )
  {
    return "";
  }

  /**
   * Gets the column name
   * @param col the column id
   * @return the column name
   */
  public String getColumnName( int col )
  {
    // Simple metrics have no column descriptors. For other types, col must lie in
    // 0..getColumnNumber()-1, or elementAt throws ArrayIndexOutOfBoundsException.
    if ( isSimpleMetric() )
      return null;
    ColumnDescriptor colDesc = (ColumnDescriptor)m_colDescs.elementAt( col );
    return colDesc.getColumnName();
  }

  /**
   * Gets the nested table object descriptor of a column
   * @param col the column id
   * @return the nested table descriptor of the column
   */
  public TableDescriptor getColumnNestedTblDesc( int col )
  {
    if ( isSimpleMetric() )
      return null;
    ColumnDescriptor colDesc = (ColumnDescriptor)m_colDescs.elementAt( col );
    return colDesc.getNestedTblDesc();
  }

  /**
   * Gets the total number of columns in this metric
   * @return the number of columns in this metric
   */
  public int getColumnNumber()
  {
    // A simple metric's single value counts as exactly one column.
    if ( isSimpleMetric() )
      return 1;
    return m_colDescs.size();
  }

  /**
   * Gets the short column name
   * @param col the column id
   * @return always null
   */
  public String getColumnShortName( int col )
  {
    return null;
  }

  /**
   * Gets the column type id
   * @param col the column id
   * @return the column type id
   */
  public int getColumnType( int col )
  {
    // For a simple metric every column id reports the metric's own type.
    if ( isSimpleMetric() )
      return getTypeId();
    ColumnDescriptor colDesc = (ColumnDescriptor)m_colDescs.elementAt( col );
    return colDesc.getTypeId();
  }

  /**
   * Gets the custom string
   * @return the custom string
   */
  public String getCustomString()
  {
    return m_custom;
  }

  /**
   * Gets the list of all date columns (column with date type) in the metric
   * @param rawColDesc the column descriptor of the ccr_raw (nested table) that contains the date columns
   * @return a Vector of date column names (case sensitive String)
   */
  public Vector getDateColumns( ColumnDescriptor rawColDesc )
  {
    // Only RAW metrics report date columns. When no date column exists the result is null, not an
    // empty Vector.
    if ( ( isRawMetric() ) && ( m_colDescs != null ) )
    {
      Vector colDescs = m_colDescs;
      // When a raw container column is given, its nested table's columns are scanned instead of
      // this metric's own.
      if ( rawColDesc != null )
        colDescs = rawColDesc.getNestedTblDesc().getColDescs();
      if ( colDescs == null )
        return null;
      Vector ret = null;
      for ( int i = 0; i < colDescs.size(); i++ )
      {
        ColumnDescriptor colDesc = (ColumnDescriptor)colDescs.elementAt( i );
        if ( ( colDesc != null ) && ( colDesc.isDate() ) )
        {
          if ( ret == null )
            ret = new Vector();
          ret.addElement( colDesc.getColumnName() );
        }
      }
      return ret;
    }
    else
    {
      return null;
    }
  }

  /**
   * Gets the metric display label
   */
  public String getDisplayLabel()
  {
    return m_metricId;
  }

  /**
   * Gets the id of the metric's first key column
   * @return the column id or COLUMN_NOT_EXIST if not found
   */
  public int getKeyColumnId()
  {
    if ( m_colDescs == null )
      return COLUMN_NOT_EXIST;
    for ( int i = 0 ; i < m_colDescs.size() ; i++ )
    {
      ColumnDescriptor colDesc = (ColumnDescriptor)m_colDescs.elementAt( i );
      if ( colDesc.isKey() )
        return i;
    }
    return COLUMN_NOT_EXIST;
  }

  /**
   * Gets the metric key column ids (single or multi-column)
   * @return the column ids in an int array
   */
  public int[] getKeyColumnIds()
  {
    // Ids are collected in ascending column order. A metric without key columns yields an empty
    // array, not null.
    Vector keyCols = new Vector();
    for ( int i = 0 ; i < m_colDescs.size() ; i++ )
    {
      ColumnDescriptor colDesc = (ColumnDescriptor)m_colDescs.elementAt( i );
      if ( colDesc.isKey() )
      {
        keyCols.addElement( new Integer( i ) );
      }
    }
    int[] keyColIds = new int[keyCols.size()];
    for ( int i = 0 ; i < keyColIds.length ; i++ )
    {
      keyColIds[i] = ( (Integer) keyCols.elementAt( i ) ).intValue();
    }
    return keyColIds;
  }

  /**
   * Gets the key name of the metric.
   * @return The name of the first key column of the metric, or null if no key column exists
   */
  public String getKeyName()
  {
    String primaryKey = null;
    if ( m_colDescs == null )
      return null;
    for ( int i = 0 ; i < m_colDescs.size() ; i++ )
    {
      ColumnDescriptor col = (ColumnDescriptor)m_colDescs.elementAt( i );
      if ( col.isKey() )
      {
        primaryKey = col.getName();
        break;
      }
    }
    return primaryKey;
  }

  /**
   * This method does not support multi-key metric.
   * @param row a collected ValueRow
   * @return a single key column data
   */
  public String getKeyValue( ValueRow row )
  {
    String value = null;
    if ( m_colDescs == null )
      return null;
    // Only the first key column is read. For MULTI_KEY metrics use the overload that takes all key
    // column ids.
    for ( int i = 0 ; i < m_colDescs.size() ; i++ )
    {
      ColumnDescriptor col = (ColumnDescriptor)m_colDescs.elementAt( i );
      if ( col.isKey() )
      {
        value = row.getValue( i );
        break;
      }
    }
    return value;
  }

  /**
   * Gets the key data (concat multiple keys to one) in a String.
   * @param row a collected ValueRow
   * @param keyColIds the column ids of all the key columns
   * @return the concatenated data of the key columns
   */
  public String getKeyValue( ValueRow row, int[] keyColIds )
  {
    String value = null;
    String separator = "";
    StringBuffer buf = new StringBuffer();
    // Example: key values "host1" and "8080" give "host1,8080". A null value adds neither its text
    // nor its comma.
    for ( int i = 0 ; i < keyColIds.length ; i++ )
    {
      value = row.getValue( keyColIds[i] );
      if ( value != null )
      {
        buf.append( separator ).append( value );
        separator = ",";
      }
    }
    return buf.toString();
  }
  
  /**
   * Gets the metric id
   * @return metric id
   */
  public String getMetricId()
  {
    return m_metricId;
  }

  /**
   * Gets the full primary key of the metric
   * @param rawColDesc for raw metric, the top-level CCR_RAW column descriptor that contains this metric
   * @return a String vector that contains the primary key columns
   */
  public Vector getPrimaryKey( ColumnDescriptor rawColDesc )
  {
    // Without a table descriptor the result is null, even if a column list is present.
    if ( m_tblDesc == null )
      return null;
    Vector k = null;
    for ( int i = 0 ; i < m_colDescs.size() ; i++ )
    {
      ColumnDescriptor colDesc = (ColumnDescriptor)m_colDescs.elementAt( i );
      if ( colDesc.isKey() )
      {
        if ( k == null )
          k = new Vector();
        k.addElement( colDesc.getColumnName() );
      }
    }
    // The container's key columns are appended after this metric's own. For example, own key A
    // plus container key B gives [A, B]. The result stays null when neither table has a key
    // column.
    if ( rawColDesc != null )
    {
      Vector colDescs = rawColDesc.getNestedTblDesc().getColDescs();
      for ( int i = 0 ; i < colDescs.size() ; i++ )
      {
        ColumnDescriptor colDesc = (ColumnDescriptor)colDescs.elementAt( i );
        if ( colDesc.isKey() )
        {
          if ( k == null )
            k = new Vector();
          k.addElement( colDesc.getColumnName() );
        }
      }
      return k;
    }
    return k;
  }

  /**
   * Gets the query descriptor for this metric.
   */
  public QueryDescriptor getQueryDesc()
  {
    return m_queryDesc;
  }

  /**
   * Gets the repository pl/sql name used for this metric.
   */
  public String getReposPlSql()
  {
    return m_reposPlSql;
  }

  /**
   * Gets this metric table name.
   * @return the table name
   */
  public String getTableName()
  {
    if ( m_tblDesc == null )
      return null;
    return m_tblDesc.getTableName();
  }

  /**
   * Gets the table descriptor for this metric
   * @return the table descriptor for this metric
   */
  public TableDescriptor getTblDesc()
  {
    return m_tblDesc;
  }

  /**
   * Returns the type id for this metric.
   */
  public int getTypeId()
  {
    return m_typeId;
  }

  /**
   * Gets the type id for a particular type.
   * @param type a type string
   * @return the type id for the specified type
   */
  static public int getTypeId( String type )
  {
    // The lookup is case-sensitive, and a null argument never matches. For example,
    // "REPOSITORY_TABLE" gives 5, while "raw" or null gives TYPEID_INVALID.
    int typeId = TYPEID_INVALID;
    for ( int iter = 0 ; iter < TYPES.length ; ++iter )
    {
      if ( TYPES[iter].equals( type ) )
      {
        typeId = iter;
        break;
      }
    }
    return typeId;
  }

  /**
   * Returns the usage type id for this metric.
   */
  public int getUsageTypeId()
  {
    return m_usageTypeId;
  }

  /**
   * Gets the usage type id for a particular type.
   * @param usageType a usage type string
   * @return the usage type id
   */
  public static int getUsageTypeId( String usageType )
  {
    int usageTypeId = USAGETYPEID_INVALID;

    // Absence of the attribute means the default usage. A non-empty value that is not listed
    // returns USAGETYPEID_INVALID, which init() rejects.
    if ((usageType == null) || (usageType.length() == 0))
    {
      usageTypeId = USAGETYPEID_VIEW_COLLECT; // default
    }
    else
    {
      for ( int iter = 0 ; iter < USAGE_TYPES.length ; ++iter )
      {
        if ( USAGE_TYPES[iter].equals( usageType ) )
        {
          usageTypeId = iter;
          break;
        }
      }
    }
    return usageTypeId;
  }

  /**
   * Checks if the metric has computed actual table column definition.
   */
  public boolean hasComputedColumn()
  {
    return m_tblDesc != null && m_tblDesc.hasComputedColumn();
  }

  /**
   * Initializes the metric from predefined SAX attributes
   * @param atts document attributes (will be added below)
   * @throws SAXException
   */
  public void init( Attributes atts )
  throws SAXException
  {
    // get the attribute value
    m_metricId = atts.getValue( ATTR_ID );

    // A missing TYPE resolves to TYPEID_INVALID and is rejected below. A missing USAGE_TYPE falls
    // back to VIEW_COLLECT instead.
    m_typeId = getTypeId( atts.getValue( ATTR_TYPE ) );
    m_usageTypeId = getUsageTypeId( atts.getValue( ATTR_USAGETYPE ) );
    m_reposPlSql = atts.getValue( ATTR_REPOS_PLSQL );
    m_custom = atts.getValue( ATTR_CUSTOM );


    // validate string attribute values
    if ( ( m_metricId == null ) || ( m_metricId.equals( "" ) ) )
    {
      throw new SAXException( "Invalid value for " + ATTR_ID + " in " + TAGNAME );
    }

    // validate repo plsql attribute values
    if ( ( ( m_typeId == TYPEID_REPOSITORY_TABLE )
        || ( m_typeId == TYPEID_REPOSITORY_NUMBER )
        || ( m_typeId == TYPEID_REPOSITORY_STRING ) )
        && ( ( m_reposPlSql == null ) || ( m_reposPlSql.equals( "" ) ) ) )
    {
      throw new SAXException( "Invalid value for " + ATTR_REPOS_PLSQL + " in " + TAGNAME + ":"
          + m_metricId );
    }

    // validate integer attribute values
    if ( ( m_typeId == TYPEID_INVALID ) )
    {
      throw new SAXException( "Invalid value for type  : "
          + atts.getValue( ATTR_TYPE ) + " in " + TAGNAME + ":" + m_metricId );
    }

    if ( ( m_usageTypeId == USAGETYPEID_INVALID ) )
    {
      throw new SAXException( "Invalid value for usage type  : "
          + atts.getValue( ATTR_USAGETYPE ) + " in " + TAGNAME + ":" + m_metricId );
    }
  }

  /**
   * Returns if this metric is for cmdb collection
   */
  public boolean isCmdbFormat()
  {
    return( m_isCmdbFormat );
  }

  /**
   * Determines if this metric should be used for CCR Summary UI.
   * @param col the column id
   * @return always false
   */
  public boolean isForSummaryUI( int col )
  {
    return false;
  }

  /**
   * Determines if this metric should be collected incrementally or not
   */
  public boolean isIncremental()
  {
    return m_isIncremental;
  }

  /**
   * Determines if a column is a key column.
   * @param col the column id
   * @return true if the column is a key column
   */
  public boolean isKeyColumn( int col )
  {
    if ( isSimpleMetric() )
      return false;
    // An out-of-range column id returns false here instead of throwing.
    if ( ( col >= 0 ) && ( col < m_colDescs.size() ) )
    {
      ColumnDescriptor colDesc = (ColumnDescriptor)m_colDescs.elementAt( col );
      return colDesc.isKey();
    }
    return false;
  }

  /**
   * Determines if a column is long text or not.
   * @param col the column id
   * @return true if the column is long text
   */
  public boolean isLongText( int col )
  {
    if ( isSimpleMetric() )
      return false;
    if ( ( col >= 0 ) && ( col < m_colDescs.size() ) )
    {
      ColumnDescriptor colDesc = (ColumnDescriptor)m_colDescs.elementAt( col );
      return colDesc.isLongText();
    }
    return false;
  }

  /**
   * Determines if this metric is valid for the target instance.
   * Based on the ValidIf specified in the metric. If the ValidIf set is empty, then
   * the metric is considered valid. A metric is valid if any of the ValidIf in the
   * set evaluate to true.
   * @param instance the target instance
   */
  public boolean isMetricValid( Target instance )
  throws SAXException
  {
    // An empty set places no restriction. HashSet iteration order is unspecified, and evaluation
    // stops at the first true, so no ValidIf can rely on being evaluated before another.
    if ( m_ValidIfSet.size() == 0 )
    {
      return true;
    }
    for ( Iterator iter = m_ValidIfSet.iterator() ; iter.hasNext() ; )
    {
      ValidIf vi = (ValidIf)iter.next();
      if ( vi.evaluate( instance ) )
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Determines if this mid tier is valid based on the list of valid mid tier versions
   * specified in the metric. If the set is empty, then the metric is considered valid.
   * A metric is valid if any of the valid mid tier versions in the set evaluate to true.
   */
  public boolean isMidTierValid()
  throws SAXException
  {
    // Same rule as isMetricValid: an empty set is valid, and any single true entry makes the
    // metric valid.
    if ( m_ValidMidTierVerSet.size() == 0 )
    {
      return true;
    }
    for ( Iterator iter = m_ValidMidTierVerSet.iterator(); iter.hasNext() ; )
    {
      ValidMidTierVersions vm = (ValidMidTierVersions) iter.next();
      if ( vm.evaluate() )
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Determines if this is a raw metric or not.
   */
  public boolean isRawMetric()
  {
    return ( getTypeId() == TYPEID_RAW );
  }

  /**
   * Determines if this is a simple metric (number, string, external)
   */
  public boolean isSimpleMetric()
  {
    // TABLE, RAW and all REPOSITORY_* types read their columns through column descriptors.
    return ( ( getTypeId() == TYPEID_NUMBER ) || ( getTypeId() == TYPEID_STRING ) || ( getTypeId() == TYPEID_EXTERNAL ) );
  }

  /**
   * Determines if a column is transient or not.
   * @param col the column id
   * @return true if the column is transient
   */
  public boolean isTransientColumn( int col )
  {
    if ( isSimpleMetric() )
      return false;
    if ( ( col >= 0 ) && ( col < m_colDescs.size() ) )
    {
      ColumnDescriptor colDesc = (ColumnDescriptor)m_colDescs.elementAt( col );
      return colDesc.isTransient();
    }
    return false;
  }

  /**
   * Sets the metric QueryDescriptor.
   */
  public void setQueryDesc( QueryDescriptor queryDesc )
  {
    m_queryDesc = queryDesc;
  }

  /**
   * Sets the metric TableDescriptor.
   */
  public void setTblDesc( TableDescriptor tblDesc )
  {
    m_tblDesc = tblDesc;
    // A null descriptor clears m_tblDesc but leaves the previous column list in place.
    if ( tblDesc == null )
      return;
    // The column list is shared with the table descriptor, so the column ids used by this class
    // are positions in that descriptor's list.
    m_colDescs = tblDesc.getColDescs();
  }

  /**
	 * Looks up the support mode of a metric child element, logs it and
	 * returns it (UNKNOWN_ELEMENT if the element is not known).
	 */
  private int validateElement( String strElementType )
  {
    // UNKNOWN_ELEMENT is returned for any name not in the map.
    int nSupportMode = UNKNOWN_ELEMENT;
    Integer supportMode = (Integer) m_hashMetricElements.get( strElementType );
    if ( supportMode != null )
    {
      nSupportMode = supportMode.intValue();
      switch ( nSupportMode )
      {
        case IGNORED_ELEMENT:
	        if ( s_log.isEnabledFor(Logger.DEBUG) )
	          s_log.debug( s_bundle.getMessage(TargetsMetadataMsgID.IGNORED_METRIC_CHILD, false, new String[] { strElementType } ));
	        break;

        case SUPPORTED_ELEMENT:
	        if ( s_log.isEnabledFor(Logger.DEBUG) )
	          s_log.debug( s_bundle.getMessage(TargetsMetadataMsgID.SUPPORTED_METRIC_CHILD, false, new String[] { strElementType } ));
	        break;

        case UNSUPPORTED_ELEMENT:
	        if ( s_log.isEnabledFor(Logger.WARN) )
	          s_log.warn( TargetsMetadataMsgID.UNSUPPORTED_METRIC_CHILD, new String[] { strElementType } );
	        break;

        default:
        	// should never happen, internal processing error
          break;
      }
    }
    else
    { // we encountered unexpected data in the xml file
      // Unknown children are always logged at error level. The constructor throws only after the
      // whole child list has been scanned.
      s_log.error( TargetsMetadataMsgID.UNEXPECTED_METRIC_CHILD, new String[] { strElementType });
    }
    return nSupportMode;
  }
}
