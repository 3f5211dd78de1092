package oracle.sysman.ccr.collector.fetchlets;

import java.io.Serializable;
import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * Holds either string contents or nested ValueRows. m_nstConts records that nested rows were set,
 * even when they were set to null.
 */
public class MetricValue implements Serializable
{
  /** 
   * Serial version ID
   */
  private static final long serialVersionUID = -7851255376539011803L;
  
  // Data members
  private boolean      m_nstConts   = false; 
  
  private String       m_contents   = null;
  private Vector       m_valueRows   = null;
  
  // Class variables
  
  // Tag name
  static final String TAGNAME = "MetricValue";
  
  // Constructor Methods
  
  public MetricValue(){ }

  public MetricValue( float fltValue )
  {
    // Stored as String.valueOf text: 100f becomes "100.0" and 1.5f becomes "1.5".
    m_contents = String.valueOf( fltValue );
  }

  public MetricValue( String value ){ m_contents = value; }
  
  /**
   * Constructor which set the nested metric values
   * @param valueRows
   */
  public MetricValue(Vector valueRows)
  {
    m_nstConts = true;
    m_valueRows = valueRows;
  }
  
  
  // Instance Methods
  
  /**
   * Adds a nested ValueRow to this MetricValue object
   * 
   * @param valueRow
   */
  public void addNestedValueRow(ValueRow valueRow)
  {
    if(null == m_valueRows)
      m_valueRows = new Vector();
    
    m_nstConts = true;
    m_valueRows.addElement(valueRow);
  }
  
  
  /**
   * An element-by-element comparison in order. A null entry matches only a null entry.
   */
  private boolean checkNestedValueEquality( MetricValue mv )
  {
    Vector rows = m_valueRows;
    
    if ( null == rows ) 
    { 
      return (null == mv.getNestedRows());
    }
    
    final Vector rows2 = mv.getNestedRows();

    if ( null == rows2 ) { return false; }

    final int nrows = rows.size();
    
    if ( nrows != rows2.size() ) { return false; }
    
    for ( int i = 0; i < nrows; i++ ) 
    { 
      Object v = rows.elementAt(i);
      
      if ( null == v ) 
      {
        if ( null != rows2.elementAt(i) ) 
        { 
          return false;
        }
      } 
      else 
      {
        if ( !v.equals(rows2.elementAt(i)) ) 
        {
          return false; 
        }
      }
    }
 
    return true;    
  }
  
  /**
   * Overrides the default method so that we can do deep equality comparison
   */
  public boolean equals( Object o )
  {
    // Non-null contents decide equality on their own, and nested rows are ignored. Nested rows are
    // compared only when both contents are null. The nested flag is never compared.
    if ( !(o instanceof MetricValue ) ) { return false; }
    
    MetricValue mv = (MetricValue)o;
    
    String contents = getContents();
    
    if ( null == contents ) 
    { 
      if ( null != mv.getContents() ) { return false; }
      return checkNestedValueEquality( mv );
    } 
    else if ( !contents.equals(mv.getContents()) )
    {
      return false;
    }
    
    return true;
  }

  public String getContents(){  return m_contents; }
  
  /**
   * @return Returns the valueRows field (nested metrics grouped into ValueRows).
   */
  public Vector getNestedRows()
  {
    return m_valueRows;
  }
  
  /**
   * @return Returns whether there are nested metrics (MetricValue contents are ValueRows)
   */
  public boolean hasNestedContents()
  {
    return m_nstConts;
  }
  
  /**
   * Initializes from XML attributes; no attributes are used.
   */ 
  public void init( Attributes atts )
  {
  }
  
  public void setContents( String contents ){  m_contents = contents; }
  
  /**
   * @param valueRows Sets the Vector of ValueRow objects for this value.
   */
  public void setNestedRows( Vector valueRows )
  {
    m_nstConts   = true;
    m_valueRows = valueRows;
  }
}
