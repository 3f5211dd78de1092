package oracle.sysman.ccr.collector.collectionMgr;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.metadata.TableDescriptor;

/**
 * Class containing the result of a metric collection, together with the
 * table descriptor describing it.
 */
public class CollectionResult
  implements Serializable
{
  // Serialization id
  private static final long serialVersionUID = 3732978400813986760L;

  /** Name of this metric collection. */
  private String m_strMetricCollection = null;
  /** Is this result an incremental metric collection? */
  private boolean m_isIncrementalMetric = false;
  /** Is this metric result in CMDB format? */
  private boolean m_isCmdbFormat = false;
  /** The metric result. */
  private MetricResult m_metricResult = null;
  /** Metadata (table descriptor) associated with these results. */
  private TableDescriptor m_metricTableDescr = null;

  /**
   * Keeps the references as passed, with no null checks; diffRows later removes rows from the
   * passed result's row vector in place.
   */
  public CollectionResult(String metricCollection, boolean isIncrementalMetric,
      boolean isCmdbFormat,
      TableDescriptor metricTableDescr, MetricResult result)
  {
    m_strMetricCollection = metricCollection;
    m_isIncrementalMetric = isIncrementalMetric;
    m_isCmdbFormat = isCmdbFormat;
    m_metricTableDescr = metricTableDescr;
    m_metricResult = result;
  }

  /**
   * Remove all rows from this collection result that have the same contents as
   * rows from the parameter CollectionResult.  Both collection results arrays
   * are expected to be sorted.
   *
   * @param prev the previously taken metric collection result
   */
  public void diffRows(CollectionResult prev)
  {
    Vector currRows = null;       // rows to process (this collection result)
    Vector prevRows = null;       // previous rows on which to compare
    Iterator currIter = null;     // iterator for current rows
    Iterator prevIter = null;     // iterator for previous rows
    ValueRow currRow = null;      // current row value
    ValueRow prevRow = null;      // compare with prev row value
    String currRowString = null;  // string value of current row
    String prevRowString = null;  // string value of previous row

    // Get the iterators for current, prev metric collection results
    try {
      // A null metric result, a null prev, a null prev result or a null row vector ends up here,
      // and the rows are left unchanged.
      currRows = m_metricResult.getValueRows();
      // Get iterator of rows, pointer to object refs (ValueRow)
      prevRows = prev.getCollectionResult().getValueRows();
      currIter = currRows.iterator();
      prevIter = prevRows.iterator();
    }
    catch (NullPointerException npe)
    {
      return;
    }
    // Advance past leading null previous elements (ValueRow)
    while (prevIter.hasNext())
    {
      // Skips null rows and rows with no string, so the walk starts at the first previous row that
      // has one.
      prevRow = (ValueRow)prevIter.next();
      if (prevRow != null)
      {
        prevRowString = prevRow.getRowString();
      }
      if (prevRowString != null) break;
    }

    if (prevRowString == null)
    {
      // Current rows with no string are kept too, because the removal loop is never reached.
      return; // only null strings in prev – nothing to do
    }

    /*
     * Loop through the new rows and remove each row whose string
     * is also found in the old rows.
     */
    while (currIter.hasNext())
    {
      // Reset so a null row is not mistaken for the string of the row before it.
      currRowString = null;

      currRow = (ValueRow)currIter.next();

      if (currRow != null)
      {
        currRowString = currRow.getRowString();
      }

      /*
       * If the row has no string, remove the ValueRow
       */
      if (currRowString == null) {
        // A row with no string is dropped whether or not the previous result had one.
        currIter.remove();
        continue;
      }

      //while prev rows have strings
      while (prevIter.hasNext())
      {
        // Stop once the previous string is not less than the current one.
        if (prevRowString != null && currRowString.compareTo(prevRowString) <= 0)
          break;
        
        // Merge walk: both lists must be sorted ascending by compareTo. The previous iterator only
        // moves forward past strings that are less than the current one. Example: prev [a, c] and
        // curr [b, c]: b stops at c and is kept; c matches and is removed.
        prevRowString = null;
        prevRow = (ValueRow)prevIter.next();
        if (prevRow != null)
        {
          prevRowString = prevRow.getRowString();
        }
      }
      // If got here w/o a string, that’s the end of the road.  Nothing
      // more can be compared.
      if (prevRowString == null)
      {
        // A previous row with no string ends the diff, and all remaining current rows stay.
        return;
      }
      // Remove the current row if it matches the previous row
      if (currRowString.compareTo(prevRowString) == 0)
      {
        // The previous row is not advanced here, so duplicate current rows equal to it are all
        // removed. This changes the vector held by m_metricResult.
        currIter.remove();
      }
    }
  }

  /**
   * Meaningful equals() implementation for CollectionResult;
   * @param o the other CollectionResult object to check equality
   * @return boolean indicating if the two objects are equal;
   */
  public boolean equals(Object o)
  {
    if (!(o instanceof CollectionResult))
    {
      return false;
    }
    CollectionResult result = (CollectionResult)o;
    // Check metric name, table descriptor
    if (!getMetricCollectionName().equals(result.getMetricCollectionName()))
    {
      return false;
    }
    if (!getMetricTableDescriptor().equals(result.getMetricTableDescriptor()))
    {
      return false;
    }
    // Two null metric results count as equal; a null and a non-null one never do.
    MetricResult resVal = result.getCollectionResult();
    // Check result is non-null, then equals();
    if (m_metricResult != null)
    {
      if (resVal != null)
      {
        return getCollectionResult().equals(resVal);
      }
      else
      {
        return false;
      }
    }
    else if (resVal != null)
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  public MetricResult getCollectionResult()
  {
    return m_metricResult;
  }

  public String getMetricCollectionName()
  {
    return m_strMetricCollection;
  }

  public TableDescriptor getMetricTableDescriptor()
  {
    return m_metricTableDescr;
  }

  public boolean isCmdbFormat()
  {
    return m_isCmdbFormat;
  }

  public boolean isIncrementalMetric()
  {
    return m_isIncrementalMetric;
  }
}
