package oracle.sysman.ccr.collector.fetchlets;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * Represents the result of calling a metric fetchlet.  A metric fetchlet
 * is a fetchlet with an associated metric type ID.
 */
public class MetricResult implements Serializable
{
  private static final long serialVersionUID = 160178115819757282L;
  
  /**
   * Constants
   */
  static final String TAGNAME  = "MetricResult";
  private static final String ATTR_TYPE  = "TYPE";
  private static final String ATTR_DATE  = "DATE";
  private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
  
  private static final SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
   
  /**
   * The metric type ID of this result.
   */
  private int m_typeId;
  
  /**
   * The begin time of the computation in milliseconds.
   */
  private long m_computeTime;
  
  /**
   * If set, returned by getComputeDate() instead of a date built from m_computeTime.
   */
  private Date m_computeDate = null;
  
  /**
   * The MetricValue for this result.  This is a value for a call to a fetchlet that is not
   * providing tabular data.  If not set, the first value of the first ValueRow is used.
   */
  private MetricValue m_value     = null;
  
  /**
   * The tabular data for this result
   */
  private Vector      m_valueRows = null; 

  private static DecimalFormat m_df = null;

  static
  {
    // The US locale keeps the decimal separator a period. With at most two fraction digits and no
    // grouping, 1234.567 formats as "1234.57".
    NumberFormat f = NumberFormat.getInstance(Locale.US);
    
    if ( null != f )
    {
      m_df = (DecimalFormat)f;
      m_df.setMaximumFractionDigits(2);
      m_df.setGroupingUsed(false);
    }
  }

  public MetricResult()
  {
    // Defaults to construction time until setComputeTime is called.
    m_computeTime = System.currentTimeMillis();
  }

  /**
   * Adds a new ValueRow to this object and returns the added ValueRow object
   * 
   * @return ValueRow that was added
   */
  public ValueRow addValueRow()
  {
    ValueRow row = new ValueRow();   
    addValueRow(row);    
    return row;
  }
  
  /**
   * Adds a new ValueRow to this object and returns the added ValueRow object
   * @param rowSize
   * @return ValueRow that was added
   */
  public ValueRow addValueRow(int rowSize)
  {
    ValueRow row = new ValueRow(rowSize);   
    addValueRow(row);    
    return row;
  }
  
  /**
   * Adds a new ValueRow to this object
   * @param valueRow
   */
  public void addValueRow(ValueRow valueRow)
  {
    // Created lazily, so getValueRows returns null until the first row is added.
    if(null == m_valueRows)
      m_valueRows = new Vector();
    
    // Links the row back to this result before it is added. A null row throws
    // NullPointerException.
    valueRow.setResult(this);
    m_valueRows.addElement( valueRow );
  }
  
  public boolean equals( Object o )
  {
    // Type id and compute time are not compared. When this result has a single value set, only
    // that value is compared and the rows are ignored; otherwise the rows are compared in order.
    if ( !(o instanceof MetricResult) ) { return false; }
    
    MetricResult result = (MetricResult)o;
    
    // compare single value
    if ( null != m_value ) 
    { 
      MetricValue resVal = result.getValue();
      
      if ( null != resVal )
      {
        return getValue().equals( resVal );
      }
      else
      {
        return false;
      }
    } 
    
    // compare value rows
    Vector rows = getValueRows(); 
    
    if ( null == rows ) 
    { 
      // Two results without rows are equal.
      return (null == result.getValueRows());
    }
    
    final Vector rows2 = result.getValueRows(); 
    
    if ( null == rows2 ){ return false; }
    
    final int nrows = rows.size();
    
    if ( nrows != rows2.size() ) { return false; }
    
    for ( int i = 0; i < nrows; i++ ) 
    { 
      Object v = rows.elementAt(i);
      
      if ( null == v ) 
      {
        if ( null != rows2.elementAt(i) ) { return false; }
      } 
      else if ( !v.equals(rows2.elementAt(i)) ) 
      {
        return false; 
      }
    }
 
    return true;
  }
  
  /**
   * Returns the compute date of this object, (set in the constructor)
   * 
   * @return Date computeDate  The date of the computation as set in the constructor
   */
  public Date getComputeDate()
  {
    // Without m_computeDate, a new Date is built on every call, so callers cannot change the
    // stored time through it.
    if( null != m_computeDate )
      return m_computeDate;
    
    return new Date(m_computeTime);
  }
  
  /**
   * Returns the compute time of this object in milliseconds.
   * 
   * @return long computeTime  The time of the computation expressed as milliseconds
   */
   public long getComputeTime()
   {
     return m_computeTime;
   }

   /**
    * Returns the metric type ID for this result, or 0 if none was set.
    */
   public int getTypeId() { return m_typeId; }

   /**
    * Returns the MetricValue for this result  
    */
   public MetricValue getValue()
   {
     // Derives the value from the first value of the first row and caches it in m_value. Later
     // edits to that row are not reflected, and from then on equals compares only this value. A
     // first row with no values throws NoSuchElementException.
     if(null == m_value && null != m_valueRows)
     {
       ValueRow firstRow = (ValueRow)m_valueRows.firstElement();
       m_value = (MetricValue)firstRow.getValues().firstElement();
     }
    
     return m_value;
   }
   
   /**
    * Returns the tabular data for this result
    */
   public Vector getValueRows()
   {
     return m_valueRows;
   }

   /**
    * Set the time that this result was computed in milliseconds.
    */
  public void setComputeTime(long computeTime) { m_computeTime = computeTime; }
  
  /** 
   * Sets this Metric Result as the value ValueRow.result field  
   */
  public void setRsltPointers() 
  { 
     // addValueRow already links the rows it adds. This relinks every row in the vector and does
     // nothing when there are none.
     int numRows = (m_valueRows == null) ? 0 : m_valueRows.size();
    
    for ( int iter = 0; iter < numRows; iter++ )
    {
      ValueRow valueRow = (ValueRow)m_valueRows.elementAt( iter );
      valueRow.setResult( this );
    }
  }
  
  /**
   * Set the metric type ID for this result.
   */
  public void setTypeId(int typeId) { m_typeId = typeId; }

  /**
   * Set the MetricValue of this result
   * 
   * @param value 
   */
  public void setValue(MetricValue value){ m_value = value; }
}
