/*
 * Thrown when a short name, upper-cased, matches no loaded country code; a CountryCodeException
 * subtype.
 */
package oracle.sysman.ccr.collector.countryCodes;

public class NoSuchCountryCodeException extends CountryCodeException
{
  public NoSuchCountryCodeException(String message)
  {
    super(message);
  }

  public NoSuchCountryCodeException(String message, Throwable cause)
  {
    super(message,cause);
  }
}
