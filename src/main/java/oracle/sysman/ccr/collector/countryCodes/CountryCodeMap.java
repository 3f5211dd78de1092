package oracle.sysman.ccr.collector.countryCodes;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * CountryCodeMap wraps a HashMap plus helper methods.  This takes the file
 * country_codes.properties from the config directory of the Oracle Home and converts
 * the format of that file into a java.util.Map and then serves up that data.
 * 
 * The format of country_codes.properties is the short_name == numeric code / country name / regional code 
 */
public class CountryCodeMap
{
  // File name for the countr code data
  private static final String FILENAME = "country_codes.properties";
  
  // Singleton instance
  private static volatile CountryCodeMap s_instance    = null;

  // HashMap key CountryCode.getShortName(), value CountryCode
  private static HashMap        s_countryCodes = new HashMap();

  // log class
  private static Logger   s_log        = Logger.getInstance(CountryCodeMap.class);
  
  // Message bundle
  private static final MessageBundle s_msgBundle = 
    MessageBundle.getInstance(CountryCodeMsgID.FACILITY);

  /**
   * Runs before any instance is built. s_parseString is declared further down without an
   * initializer, so the value set here is kept.
   */
  static 
  {
    s_parseString    = null;

    try
    {
      // The value format is digits / name / region. The greedy middle group reaches the last
      // slash, so a name may contain slashes: "12/A/B/R1" gives code 12, name "A/B" and region
      // "R1".
      s_parseString    = new RE( "^(\\d+)\\/(.*)\\/(.*?)$" );
    } catch (RESyntaxException ex)
    {
      // This should never happen
    }
  }

  private CountryCodeMap() throws CountryCodeException
  {
    // A load failure throws before any entry is added, so the shared map stays empty and the
    // constructor aborts.
    Properties codes = load();

    for( Enumeration enumCCNames = codes.propertyNames(); enumCCNames.hasMoreElements(); )
    {
      String      strCCShortName = (String)   enumCCNames.nextElement();
      // Declared outside the try so the NumberFormatException handler can log the number that
      // failed.
      String      strCCNumber    = "";

      try
      {
        String strData = codes.getProperty( strCCShortName );

        // getParenCount counts the whole match as paren 0, so 4 means all three groups matched. An
        // entry that does not match is logged and skipped, and the load still succeeds.
        if( s_parseString.match( strData ) && 4 == s_parseString.getParenCount() )
        {
          strCCNumber = s_parseString.getParen( 1 );
          String strCCLongName    = s_parseString.getParen( 2 );
          String strCCRegion      = s_parseString.getParen( 3 );
        
          // \d+ accepts digit runs too long for an int. parseInt then throws, and the entry is
          // logged as invalid.
          CountryCode code = new CountryCode(
            strCCShortName,
            strCCNumber,
            strCCLongName,
            strCCRegion
          );
  
          // The key is the property name as written in the file. getCountryCode upper-cases its
          // argument, so only keys stored in upper case can be found.
          s_countryCodes.put( strCCShortName, code );
        }
        else
        {
          s_log.warn( CountryCodeMsgID.COUNTRY_CODE_INCOMPLETE,
            new String[]{ strCCShortName, codes.getProperty( strCCShortName ) } );
        }
      }
      catch (NumberFormatException e)
      {
        s_log.warn( CountryCodeMsgID.INV_COUNTRY_CODE,
          new String[]{ strCCShortName, strCCNumber } );
      }
    }
  }
  /**
   * Returns the specified CountryCode.  The only key assuredly unique is the short name
   * which is used as the key on put
   * 
   * @param String strShortName
   * @return CountryCode 
   * @throws NoSuchCountryCodeException
   */
  public CountryCode getCountryCode( String strShortName ) throws NoSuchCountryCodeException
  {
    // The argument is upper-cased before the lookup. A null argument throws NullPointerException.
    CountryCode code = (CountryCode)s_countryCodes.get( strShortName.toUpperCase() );
    
    if ( null == code )
    {
      String msg = s_msgBundle.getMessage(CountryCodeMsgID.NO_SUCH_CODE, false,
                                          new String[]{strShortName});
      throw new NoSuchCountryCodeException(msg);
    }
    
    return code;
  }
  /**
   * Returns the list of all CountryCodes as an array
   * 
   * @return CountryCode[]
   */
  public CountryCode[] getCountryCodesList()
  {
    // The order follows HashMap iteration and is unspecified. Each call returns a new array that
    // holds the shared CountryCode objects.
    Collection countryCodes = s_countryCodes.values();
    int i=0;
    CountryCode[] cc = new CountryCode[ countryCodes.size() ];

    for( Iterator it=countryCodes.iterator(); it.hasNext(); ){ cc[i++] = (CountryCode)it.next(); }

    return cc;
  }
  
  private static RE s_parseString;

  /**
   * If the constructor fails, s_instance stays null, so a later call retries the load.
   */
  public static CountryCodeMap getInstance() throws CountryCodeException
  {
    if( null == s_instance )
    {
      synchronized( CountryCodeMap.class )
      {
        if( null == s_instance ){ s_instance = new CountryCodeMap(); }
      }
    }

    return s_instance;
  }

  /**
   * This loads the country code data into memory.
   *
   * <P>The country codes are stored in a Java Properties file in the
   * config directory of the Oracle Home.
   *
   */
  private Properties load() throws CountryCodeException
  {
    // The path is built from ORACLE_HOME, read as a Java system property rather than the
    // environment, plus the config path and country_codes.properties.
    Properties     countryCodes = new Properties();
    String         strCountryCodes   =  FileSpec.catfile( new String[]{
                     System.getProperty( "ORACLE_HOME" ),
                     UplinkPath.DEFAULT_CONFIG_PATH,
                     FILENAME
    });
    BufferedInputStream bis = null;

    try
    {
      File           fileCountryCodes = new File( strCountryCodes );
      FileInputStream fis       = new FileInputStream( fileCountryCodes );

      bis = new BufferedInputStream( fis );
      countryCodes.load( bis );
      bis.close();
    }
    catch( FileNotFoundException e )
    {
      // This handler must come before the IOException one, because FileNotFoundException extends
      // IOException. Only this message names the path.
      String msg = s_msgBundle.getMessage(CountryCodeMsgID.COUNTRY_CODE_DATA_FNF, false,
        new String[]{ strCountryCodes });
      
      throw new CountryCodeException(msg, e);      
    }
    catch( IOException e )
    {
      String msg = s_msgBundle.getMessage(CountryCodeMsgID.COUNTRY_CODE_READERR, false,
        new String[0]);
      
      throw new CountryCodeException(msg, e);
    }
    finally
    {
      // bis is null when opening the file failed. This close matters when load threw; after a
      // normal read the stream was already closed in the try.
      if( null != bis )
      {
        try{ bis.close(); }catch( IOException e ){}
      }
    }

    return countryCodes;
  }
}
