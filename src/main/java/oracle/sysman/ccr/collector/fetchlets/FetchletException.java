/*
 * Exception that can carry the MetricResult of a failed fetchlet call; every constructor funnels
 * into the three-argument one, leaving the parts it omits null, and equals compares message and
 * result.
 */
package oracle.sysman.ccr.collector.fetchlets;

import oracle.sysman.ccr.common.exception.CCRException;

public class FetchletException extends CCRException
{
  protected MetricResult result;

  public FetchletException()
  {
    this(null, null, null);
  }

  public FetchletException(String reason)
  {
    this(reason, null, null);
  }

  public FetchletException(String   reason,
                           Throwable nestedException)
  {
    this(reason, nestedException, null);
  }

  /**
   * Only this constructor stores the result; the others pass null for whatever they leave out.
   */
  public FetchletException(String       reason,
                           Throwable    nestedException,
                           MetricResult result)
  {
    super(reason, nestedException);

    this.result = result;
  }

  public FetchletException(String reason, MetricResult result)
  {
    this(reason, null, result);
  }

  public FetchletException(Throwable nestedException)
  {
    this(null, nestedException, null);
  }

  public FetchletException(Throwable nestedException, MetricResult result)
  {
    this(null, nestedException, result);
  }

  public FetchletException(MetricResult result)
  {
    this(null, null, result);
  }

  public boolean equals(Object o)
  {
    if ( this == o ) { return true; }
    if ( !(o instanceof FetchletException) ) { return false; }

    FetchletException that = (FetchletException)o;

    // Equality is one-sided: a null message or null result on this side is skipped, so a bare
    // exception equals any FetchletException, though the reverse comparison may fail.
    String thisMessage = this.getMessage();
    if ( thisMessage != null )
    {
      if ( !thisMessage.equals(that.getMessage()) ) { return false; }
    }

    MetricResult thisMetricResult = this.getMetricResult();
    if ( thisMetricResult != null )
    {
      if ( !thisMetricResult.equals(that.getMetricResult()) ) { return false; }
    }
    return true;
  }


  /**
   * Returns the result given at construction, or null if none was given.
   */
  public MetricResult getMetricResult() { return this.result; }
}
