package oracle.sysman.ccr.collector.fetchlets;

import java.util.Properties;

/**
 * A fetchlet gathers the rows of one metric. The properties come from the metric's query
 * descriptor, with their values already substituted.
 */
public interface Fetchlet
{
   /**
    * Gathers the metric's rows.
    *
    * @param props the query descriptor's properties
    * @return the metric's rows
    * @throws FetchletException if the data cannot be gathered
    */
   public MetricResult getMetric(Properties props)
      throws FetchletException;
}
