/*
 * Exception for country code failures; each constructor hands its message, and any cause, to
 * CCRException.
 */
package oracle.sysman.ccr.collector.countryCodes;

import oracle.sysman.ccr.common.exception.CCRException;

public class CountryCodeException extends CCRException
{
  public CountryCodeException(String message)
  {
    super(message);
  }

  public CountryCodeException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
