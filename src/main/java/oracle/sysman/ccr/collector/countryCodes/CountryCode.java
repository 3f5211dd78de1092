package oracle.sysman.ccr.collector.countryCodes;

/**
 * The CountryCode class represents one country code.  The country code consists of a
 * short Country Code, a numeric code, a regional code and the Country Name.
 */
public class CountryCode
{
  /**
   * Members of the CountryCode class
   */
  private String m_strCCShortName  = "";
  private String m_strCCLongName   = "";
  private String m_strCCRegion     = "";
  private int    m_nCCValue        = -1;

  /**
   * Builds a country code; the numeric code must parse as an int
   */
  public CountryCode( String strShort, String strNumberCode, String strLong, String strRegion )
    throws NumberFormatException
  {
    // Strings are stored as given, including null. parseInt runs last and throws on null, empty,
    // non-digit or out-of-int-range text, so a half-built object is never returned.
    m_strCCShortName = strShort;
    m_strCCLongName  = strLong;
    m_strCCRegion    = strRegion;
    m_nCCValue = Integer.parseInt( strNumberCode );
  }

  /**
   * Returns the country's long (full) name
   */
  public String getLongName(){ return m_strCCLongName; }

  /**
   * Returns the country's regional code
   */
   public String getRegion(){ return m_strCCRegion; }

  /**
   * Returns the country's short name
   */
  public String getShortName(){ return m_strCCShortName; }

  /**
   * Returns the country's numeric country code
   */
  public int getValue(){ return m_nCCValue; }

}
