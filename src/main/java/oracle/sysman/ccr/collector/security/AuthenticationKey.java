package oracle.sysman.ccr.collector.security;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/** AuthenticationKey represents a content containing the registration key
 * of a collector.
 */
public class AuthenticationKey
{

  /**
   * Read by initFromFile and written by persistKeyFile at the same path:
   * Collector.getOracleHome(), then UplinkPath.DEFAULT_CONFIG_PATH, then this file name.
   */
  static final String LIVELINK_REGISTRATION_STORE = "uplinkreg.bin";
  static final String KEY_VERSION = "key.version";
  static final String KEY_STR = "key.value";
  static final String KEY_GCID = "key.id";
  static final String KEY_DATE = "key.registered";
  static final Logger s_log = Logger.getInstance(AuthenticationKey.class);

  /**
   * Shared by all instances; it gives day, abbreviated month, four-digit year, then 24-hour time.
   */
  static final SimpleDateFormat s_dateFormatRegistration = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

// constructor(s)
  
  /** Initializes the Authentication key from uplinkreg.bin file unless
   * the collector is running disconnected
   * 
   * @throws oracle.sysman.ccr.collector.security.AuthenticationFailure if there is any failure reading key from uplinkreg.bin file
    */
  public AuthenticationKey()
      throws AuthenticationFailure
  {
    // When disconnected no file is read, so key and GCID keep their empty-string initial values
    // and the registration date stays null.
    if (!Collector.isDisconnected())
      initFromFile();
  }

  /**
   *  Taking the xml stream (String) containing the key registration , build the
   *  key object. These steps are taken
   * <UL>
   *  <LI>Parse the Key xml stream contains key object
   *  <LI>Extract key and GCID (custromer id) from key object after parsing
   *  <LI>Generate Registartion Date (Current Date)
   *  <LI>Create a Java Properties Object
   *  <LI>Add key(KEY_STR), version(KEY_VERSION), GCID(KEY_GCID), registration
   *      date(KEY_DATE) properties to this properties object
   *  <LI>All the key related info is stored to uplinkreg.bin file for all succeeding runs 
   * </UL>
   * @param strKey - String Object supplied (presumably as input to Collector program) representing key registration record
   * @throws oracle.sysman.ccr.collector.security.AuthenticationFailure if unable to parse XML Stream to construct key or persisting Key information
  */
  public AuthenticationKey(String strKey)
      throws AuthenticationFailure
  {
    AuthenticationKeyParser keyDoc = new AuthenticationKeyParser(this);
    try
    {
      // The parser is loaded by class name; if it cannot be created, the SAXException is reported
      // as a parse failure.
      XMLReader xmlReader = XMLReaderFactory.createXMLReader("oracle.xml.parser.v2.SAXParser");
      try
      {
        // These features stop the parser from fetching external entities named in the key text. A
        // parser that rejects them is still used.
        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      }
      catch (SAXException e)
      {
        // parser does not support these features
      }
	    xmlReader.setContentHandler(keyDoc);

      StringReader strReader = new StringReader(strKey);
      InputSource source = new InputSource(strReader);
      xmlReader.parse(source);
    }
    catch (SAXException e)
    {
      throw new AuthenticationFailure("Unable to parse XML Stream to construct key",e);
    }
    catch (IOException e)
    {
		// non-expect
    }

    // The version is fixed for keys built from XML. Keys loaded by initFromFile take whatever
    // key.version the file holds.
    m_strKeyID = "2.0"; // API version of key
    // Either value stays null when its element is missing from the XML. validateKey in
    // persistKeyFile then rejects it before the file is opened.
    this.m_strKey = keyDoc.getKey();
    this.m_strGCID = keyDoc.getGCID();
    m_strRegistrationDate = s_dateFormatRegistration.format(new Date());

    // Writing happens only after all fields are set. A failure here leaves the object unusable,
    // because the constructor throws.
    persistKeyFile();
  }

  /** 
   * Returns the global customer id (GCID) for initialized AuthenticationKey 
   * @return Returns the GCID
   */
  public String getGCID()
  {
    return this.m_strGCID;
  }

  /** 
   * Returns the key for initialized AuthenticationKey 
   * @return Returns the key
   */
  public String getKey()
  {
    return this.m_strKey;
  }

  /**
   * Load the key from uplinkreg.bin file
   * @throws oracle.sysman.ccr.collector.security.AuthenticationFailure if registration file can not be found or unable to open registration file or
   * unable to read registration information 
   */
  private void initFromFile()
      throws AuthenticationFailure
  {
    Properties keyValues = new Properties();

    String strLiveLinkPath =
      FileSpec.catfile(
        new String[]
            {
            Collector.getOracleHome(), UplinkPath.DEFAULT_CONFIG_PATH,
            LIVELINK_REGISTRATION_STORE
            });
    FileInputStream fis = null;
    try
    {
      // A missing file means registration has not been done yet, so that case is reported without
      // a cause.
      fis = new FileInputStream(strLiveLinkPath);
      BufferedInputStream bis = new BufferedInputStream(fis);
      keyValues.load(bis);
    }
    catch (SecurityException e)
    {
      throw new AuthenticationFailure("Unable to open Oracle Configuration Manager registration file",e);
    }
    catch (FileNotFoundException e)
    {
      throw new AuthenticationFailure("Oracle Configuration Manager registration has not been performed yet. Please register before performing any functions."); 
    }
    catch (IOException e)
    {
      throw new AuthenticationFailure("Unable to read Oracle Configuration Manager registration information",e);
    }
    finally
    {
      // Closing fis is enough, because bis only wraps it for reading.
      if (fis != null)
      {
        try
        {
          fis.close();
        }
        catch (IOException e)
        {
        }
      }
    }

    // Missing properties come back as null. validateKey rejects a null version, key or GCID, but a
    // null registration date is accepted.
    m_strKeyID = keyValues.getProperty(KEY_VERSION);
    m_strKey = keyValues.getProperty(KEY_STR);
    m_strGCID = keyValues.getProperty(KEY_GCID);
    m_strRegistrationDate = keyValues.getProperty(KEY_DATE);
    validateKey();
  }

  /** 
   * Persist the properties to <code>LIVELINK_REGISTRATION_STORE</code> under config directory
   * @throws oracle.sysman.ccr.collector.security.AuthenticationFailure if unable to persist the
   * registration data 
   */
  private void persistKeyFile()
      throws AuthenticationFailure
  {
    // Validation runs before the output stream is opened. Opening a FileOutputStream truncates the
    // file, so a rejected key leaves the existing store untouched.
    validateKey();

    String strLiveLinkPath =
      FileSpec.catfile(
        new String[]
            {
            Collector.getOracleHome(), UplinkPath.DEFAULT_CONFIG_PATH,
            LIVELINK_REGISTRATION_STORE
            });
    FileOutputStream fos = null;
    Properties prop = new Properties();
    // Properties rejects null values. The first three are checked above, and the date is always
    // set by the constructor before this call.
    prop.put(KEY_VERSION, this.m_strKeyID);
    prop.put(KEY_STR,this.m_strKey);
    prop.put(KEY_GCID,this.m_strGCID);
    prop.put(KEY_DATE, this.m_strRegistrationDate);
    try
    {
      fos = new FileOutputStream(strLiveLinkPath);
      BufferedOutputStream bos = new BufferedOutputStream(fos);
      // Even with an empty comment, store writes a comment line and a timestamp line before the
      // properties.
      prop.store(bos, "");
    }
    catch (FileNotFoundException e)
    {
     throw new AuthenticationFailure("Unable to persist the registration data",e);
    }
    catch (SecurityException e)
    {
      throw new AuthenticationFailure("Unable to persist the registration data",e);
    }
    catch (IOException e)
    {
      throw new AuthenticationFailure("Unable to persist the registration data",e);
    }
    finally
    {
      if (fos != null)
      {
        try
        {
          // store flushes its output through bos, so after a successful store, closing fos alone
          // loses no data.
          fos.close();
        }
        catch (IOException e)
        {
          // non-expected, close() will attempt to flush buffer
        }
      }
    }
  }
  
  /** 
   * Validate key, gcid and key id 
   * @throws oracle.sysman.ccr.collector.security.AuthenticationFailure if any of these properties are null
   */
  private void validateKey()
    throws AuthenticationFailure
    {
      // Only null fails these checks; empty strings pass. The first missing field in this order
      // decides the message.
      if (this.m_strKeyID == null)
        throw new AuthenticationFailure( 
          "Incomplete registration. Please register again. Keystate missing KeyID");

      if (this.m_strKey == null)
        throw new AuthenticationFailure( 
          "Incomplete registration. Please register again. Keystate missing key");

      if (this.m_strGCID == null)
        throw new AuthenticationFailure( 
          "Incomplete registration. Please register again. Keystate missing gcid");
    }

  private String m_strKeyID = "";
  private String m_strKey = "";
  private String m_strGCID = "";
  private String m_strRegistrationDate = null;

  /** AuthenticationKeyParser is a SAX-based implementation for parsing 
   * key registration file
   */ 
  static class AuthenticationKeyParser extends DefaultHandler
  {
    private final AuthenticationKey m_outer;
    private String m_strKey;
    private String m_strGCID;

    /**
     * Only Key and Orgid elements are read. ClientKey and any other element are passed over.
     */
    static final String CLIENT_KEY_ELEM = "ClientKey";
    static final String KEY_ELEM = "Key";
    static final String KEY_ORGID = "Orgid";
    static final String KEY_VALUE_ATTR = "VALUE";

    AuthenticationKeyParser(AuthenticationKey outer)
    {
      m_outer = outer;
      m_strKey = null;
      m_strGCID = null;
    }

    /** Return the GCID (global customer id) */
    public String getGCID()
    {
      return this.m_strGCID;
    }

    /** Returns the key */
    public String getKey()
    {
      return this.m_strKey;
    }
    
    /** Parses the start element 
     * @param uri The namespace for this startElement, or empty string is namespace is unresolved 
     * @param localName Name of start element without namespace prefix
     * @param qname The start element's qualified name, empty string is qualified names unavailable
     * @param attributes The attributes attached to the element.
     * @throws SAXException if any error occurs in parsing the XML
     */ 
    public void startElement(
      String uri,
      String localName,
      String qname,
      Attributes attributes)
        throws SAXException
    {
      super.startElement(uri, localName, qname, attributes);
      // If an element appears more than once, the last occurrence wins.
      if (localName.equals(KEY_ELEM))
      {
        // The attribute name VALUE is matched case-sensitively.
        m_strKey = attributes.getValue(KEY_VALUE_ATTR);
        if (m_strKey == null)
          throw new SAXException("Missing KEY Value specification");
      }
      else if (localName.equals(KEY_ORGID))
      {
        m_strGCID = attributes.getValue(KEY_VALUE_ATTR);
        if (m_strGCID == null)
          throw new SAXException("Missing ORGID value specification");
      }
    }
  }
  
}
