package oracle.sysman.ccr.collector.fetchlets;

import java.io.Serializable;
import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * An ordered row of MetricValue slots. Any slot may be null.
 */
public class ValueRow implements Serializable
{
  private static final long serialVersionUID = 2649938427171024864L;
  
  // Data members
  private Vector m_values = null;
  private MetricResult    m_result = null;
  
  // Class variables

  // Tag name
  static final String TAGNAME = "ValueRow";
  
  // Constructor Methods
  
  public ValueRow(){ m_values = new Vector(); }

  public ValueRow( int size )
  {
    // setSize fills the row with size null slots, so addValue appends after them: ValueRow(3)
    // followed by addValue puts the value at index 3.
    m_values = new Vector( size );
    m_values.setSize( size );
  }
  
  // Instance Methods
  
  /**
   * Appends a MetricValue object to this row
   * 
   * @param val  The MetricValue object to add
   */
  public void addValue( MetricValue val )
  {
    m_values.addElement( val );
  }

  /**
   * Overrides the default method so that we can do deep equality comparison
   */
  public boolean equals( Object o )
  {
    // m_result is not compared. Comparing it would recurse, since MetricResult.equals compares its
    // rows.
    if ( !(o instanceof ValueRow ) ) { return false; }
    
    final ValueRow row = (ValueRow)o;
    final int      nvals = m_values.size();
  
    if ( nvals != row.m_values.size() ) { return false; }
    
    for ( int i = 0; i < nvals; i++ ) 
    { 
      Object v = m_values.elementAt(i);
      
      if ( null == v ) 
      {
        if ( null != row.m_values.elementAt(i) ) { return false; }
      } 
      else if ( !v.equals( row.m_values.elementAt(i)) )
      {
        return false; 
      }
    }
    
    return true;
  }
  
  /**
   * Gets the MetricValue object at the specified position.  A null MetricValue
   * object is returned if the position is < 0 or >= the size of the vector of contents
   * e.g. ValueRow has 5 values if position < 0 or pos >= 5 then null is returned.
   * 
   * @param pos
   * @return MetricValue object.  The MetricValue could contain nested 
   *  MetricValue contents if this MetricValue represents the MetricValue
   *  of another metric fetchlet, embedded in this metric fetchlet
   */
  public MetricValue getMValue( int pos  )
  {
    MetricValue mv = null;
    int numEls = m_values.size();
    
    if ( pos >= 0 && pos < numEls )
    {
      // The cast throws ClassCastException if something other than a MetricValue was placed
      // through getValues.
      mv = (MetricValue)m_values.elementAt( pos );
    }

    return mv;
  }
  
  /**
   * Gets the MetricValue object at the specified position and returns the contents
   * as a Vector of ValueRow objects.
   * <P>
   * To get the contents as a String use getValue( int pos ).
   * </P>
   * @return Vector  Vector of ValueRow objects representing the nested contents, or null
   */
  public Vector getNestedValues( int pos )   
  {
    Vector valueRows = null;
    MetricValue mv = getMValue( pos );
    
    if ( null != mv )
    {
      valueRows = mv.getNestedRows();
    }
    
    return valueRows;
  }
  
  /**
   * Gets the contents of the MetricValue object at the specified position as a float.
   * <P>
   * To get the contents of the MetricValue as a Vector of ValueRows, the contents of the MetricValue
   * itself is another set of ValueRow objects, use getNestedValues( int pos ) 
   * </P>
   * @return The contents as a float
   * @throws NumberFormatException  The String value contents cannot be changed to a float
   */
  public float getNumValue( int pos ) throws NumberFormatException   
  {
    // A missing value reaches Float.valueOf as null, which throws NullPointerException rather than
    // NumberFormatException.
    final String strValue = getValue( pos );
    
    return Float.valueOf( strValue).floatValue();
  }
  
  /**
   * Returns the row, separating each value with the pipe ("|") delimiter.
   * @return Returns null if there are no values in this ValueRow   
   */
  public String getRowString()
  {
    StringBuffer row = null;

    for( int i = 0; i < m_values.size(); i++ )
    {
      // Null values, including values with only nested rows, are skipped rather than left as empty
      // fields. "a", null, "b" gives "a|b", so column positions are not kept.
      String value = getValue( i );

      if ( null != value )
      {
        if ( null == row )
        {
          row = new StringBuffer( value );
        }
        else
        {
          row.append( "|" ).append( value );
        }
      }
    }
    
    if ( null == row )
    {
      return null;
    }
    
    return row.toString();
  }

  /**
   * If the value at the specified position is null or the position is < 0 or >= the length
   * then return null.  
   * <P>
   * Otherwise get the MetricValue contents at the given position.
   * </P>
   * @return The contents of the MetricValue object as a String
   */
  public String getValue( int pos )      
  {
    String value = null;
    
    MetricValue mv = getMValue( pos );
    
    if ( null != mv )
    {
      value = mv.getContents();
    }
    
    return value;
  }
  
  /**
   * Returns the live vector. Changes made through it bypass the setValue methods.
   */
  public Vector getValues(){ return m_values; }
  
  public void init( Attributes atts )
  {
  }
  
  /**
   * Sets this Metric Result as the value ValueRow.result field
   */
  public void setResult( MetricResult result )
  {
    m_result = result;
  }
  
  /**
   * Sets a new MetricValue object at the specified index position.  If the position
   * is beyond the current size, then grow the vector to pos + 1 elements.
   * 
   * @param pos  The 0 based position 
   * 
   */
  public void setValue( int pos )
  {
    // Grows with null slots: on a row of size 2, setValue(5) gives size 6 with slots 2 to 4 null.
    // A negative pos throws ArrayIndexOutOfBoundsException. The new MetricValue has null contents
    // and no nested rows.
    if ( pos >= m_values.size() ) { m_values.setSize( pos + 1 ); }      
    
    m_values.setElementAt( new MetricValue(), pos );
  }
  
  /**
   * Sets the MetricValue object at a specific position with a MetricValue object that
   * has a float as contents.  
   * 
   * <P>
   * If the position is beyond the Vector of values, then increase the size of the Vector.
   * </P>
   * 
   * @param pos     The 0 based position 
   * @param numVal  The float value for the contents of the new MetricValue object.
   */
   public void setValue( int pos, float numVal )
  {
    // Same growth rule as setValue(int).
    if ( pos >= m_values.size() ) { m_values.setSize( pos + 1 ); }      
    
    m_values.setElementAt( new MetricValue(numVal), pos );
  }
   
   /**
    * Sets the MetricValue object at a specific position with a MetricValue object that
    * has a String as contents.  
    * <P>
    * If the position is beyond the Vector of values, then increase the size of the Vector.</P>
    * @param pos     The 0 based position 
    * @param strVal  The String value for the contents of the new MetricValue object.
    */
   public void setValue( int pos, String strVal )
  {
     // Same growth rule as setValue(int).
     if ( pos >= m_values.size() ) { m_values.setSize( pos + 1 ); }     
     
     m_values.setElementAt( new MetricValue(strVal), pos );
  }
   
   /**
    * Sets the MetricValue object at the specified position with a MetricValue object that
    * is the contents of the ValueRows passed in as an argument.
    * 
    * @param pos  Sets the MetricValue object contents as the Vector of ValueRow contents
    *        being passed in 
    */
   public void setValue( int pos, Vector valueRows )
   {
     if ( pos >= m_values.size() ) { m_values.setSize( pos + 1 ); }      

     // The vector is stored as given, not copied, so later changes to it show in this value.
     m_values.setElementAt( new MetricValue(valueRows), pos );
   }  
}
