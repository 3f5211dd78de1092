package oracle.sysman.ccr.netmgr;

import HTTPClient.AuthorizationPrompter;
import HTTPClient.CookieModule;
import HTTPClient.DefaultAuthHandler;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.HttpOutputStream;
import HTTPClient.ModuleException;
import HTTPClient.NVPair;
import HTTPClient.ParseException;
import HTTPClient.ProtocolNotSuppException;
import HTTPClient.URI;
import HTTPClient.http.Handler;


import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import oracle.sysman.ccr.collector.cmd.CollectionXMLFileParser;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.UplinkHomeConfig;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.Hostname;
import oracle.sysman.ccr.util.TrustedKeystore;
import oracle.sysman.ccr.util.TrustedKeystoreException;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;
import org.xml.sax.SAXException;

/**
 * Class for sending messages to an HTTPEndPoint.
 *
 */
public class EndPoint
{
  //  Variables
  private static Logger s_logger
    = Logger.getInstance(EndPoint.class);
  private static MessageBundle s_msgBundle =
    MessageBundle.getInstance(NetMgrMsgID.FACILITY);
  private static final String UPLOAD_RESPONSE_HEADER_NAME= "EM_UPLOAD_NOTIF_RESPONSE";
  private static final int PACKAGE_SIZE= 4096;
  public static final String REGISTRATION_URI = "/emccr/registerUser";
  private static final String HTTP_PROTOCOL = "http";
  private static final String HTTPS_PROTOCOL = "https";
  private URL m_URL = null;
  private HTTPConnection m_connection = null;
  private long m_collFileSize = 0;
  private static final String COLLECTOR_PROTOCOL_VER = "10.2.2.0.0";
  private static final int HTTP_INTERNAL_ERROR = 500;
  private String m_strOrgId = null;
  private String m_strHostname = null;
  private String m_strHomePath = null;
  private String m_strRegistrationKey = null;
  private static boolean s_bSSLInitialized = false;
  private static SecureRandom s_secureRandom = null;
  private static KeyStore s_caKeystore = null;
  private static SSLContext s_sslContext = null;
  private static TrustManager[] s_trustManagers = null;
  private static RE s_unknownHostRE = null;
  private static RE s_portOutOfRangeRE = null;
  private static RE s_patternCN = null;
  private static RE s_patternDot = null;
  private static RE s_patternWildcard = null;
  /**
   * These defaults apply when the configuration is missing or throws IllegalStateException.
   */
  private static int DEFAULT_CONNECT_TIMEOUT = 0;
  private static int DEFAULT_READ_TIMEOUT = 0;
  /**
   * 60 * 1000 ms = 60000 ms.
   */
  private static int DEFAULT_REGISTER_TIMEOUT = (60 * 1000);   // Set default to 1 minute

  // Static Initializers
  static {
      // This is a static initializer, so it runs after the field initializers above it. s_logger
      // and s_msgBundle must therefore stay declared above it.
      // Allows authentication challenges to reach the prompter installed on the next line.
      HTTPConnection.setDefaultAllowUserInteraction(true);
      DefaultAuthHandler.setAuthorizationPrompter(new CCRProxyAuthorization());
      // With no policy handler, cookies are handled without asking any policy.
      CookieModule.setCookiePolicyHandler(null);
      // Get connection and read timeouts from the configuration
      HTTPConnection.setDefaultTimeout(getReadTimeout());
      if (s_logger.isDebugEnabled())
         s_logger.debug(new StringBuffer(
               "Setting default read timeout to ").append(getReadTimeout()).append("ms.").toString());
      HTTPConnection.setDefaultConnectionTimeout(getConnectionTimeout());
      if (s_logger.isDebugEnabled())
         s_logger.debug(new StringBuffer(
               "Setting default connection timeout to ").append(getConnectionTimeout()).append("ms.").toString());
      // Setup some regular expressions to help us parse error messages
      try {
          // Group 1 is the text before the first colon of the exception message. For example,
          // "proxy.local: Name not known" gives "proxy.local".
          s_unknownHostRE = new RE("^(.*?)(:.*)?$");
          // For example, "port out of range:70000" captures "70000".
          s_portOutOfRangeRE = new RE("^port out of range:(\\d+)$");
          s_patternCN = new RE("^CN=([^,]*)");
          s_patternDot = new RE("([.])");
          s_patternWildcard = new RE("([*])");
      }
      catch(RESyntaxException e){}
  }

 /**
  * Create a new connection to a collector upload server with the specified
  * URI, hostname, Oracle home, and organization ID.
  * The registration key is optional, and only provided for registered
  * collector sessions.
  *
  * @param uri
  *     The URI user for the URL connection.
  * @param strHostname
  *     The hostname of the calling OCM collector system.
  * @param strOracleHome
  *     The Oracle home path of the calling OCM collector system.
  * @param strOrgId
  *     The organization ID used by the calling OCM collector system.
  * @param strRegistrationKey
  *     The registration (or de-registration) key for the calling OCM 
  *     collector system (or null if no registration key).
  *
  * @throws NetworkException
  */
  public EndPoint(URI uri, String strHostname, String strOracleHome, String strOrgId,
      String strRegistrationKey)
      throws NetworkException
  {
    initialize(uri, strHostname, strOracleHome, strOrgId, strRegistrationKey, new Properties());
  }


 /**
  * Create a new connection to a collector upload server with the specified
  * URI, hostname, Oracle home, organization ID, registration key and http properties.
  *
  * @param uri
  *     The URI user for the URL connection.
  * @param strHostname
  *     The hostname of the calling OCM collector system.
  * @param strOracleHome
  *     The Oracle home path of the calling OCM collector system.
  * @param strOrgId
  *     The organization ID used by the calling OCM collector system.
  * @param strRegistrationKey
  *     The registration (or de-registration) key for the calling OCM 
  *     collector system (or null if no registration key).
  * @param httpProperties
  *     The HTTP Properties; "http.proxyHost" and "http.proxyPort"
  *     override the proxy settings of the connection.
  *
  * @throws NetworkException
  */
  public EndPoint(URI uri, String strHostname, String strOracleHome, String strOrgId,
      String strRegistrationKey, Properties httpProperties)
      throws NetworkException
  {
    initialize(uri, strHostname, strOracleHome, strOrgId, strRegistrationKey, httpProperties);
  }


  /**
   * Check to see if the CNAME of a given DN matches the URL host or not.
   *
   * @param strDName
   *     The DN from the server certificate.
   * @param strHost
   *     The URL host.
   *
   * @return true or false
   *
   * @throws NetworkException
   *     Thrown if an invalid certification is replied from the server
   *     containing invalid characters not accounted for in creating the
   *     regular expression for the CNAME.
   */
  private boolean DNequalURLhost(String strDName, String strHost)
    throws NetworkException
  {
      String strCNAME = extractCName(strDName);
      String strPeerHost = escapePeerChars(strCNAME);
      try {
          // The whole host name has to match the CNAME
          RE hostPattern = new RE("^" + strPeerHost.toLowerCase() + "$");
          return hostPattern.match(strHost.toLowerCase());
      }
      catch (RESyntaxException e) {
          throw new NetworkException(new StringBuffer(
              "Invalid characters in the server certificate CNAME (").append(
              strCNAME).append(").").toString());
      }
  }



   /**
   * Helper - Connects and if https it will verify the SSL cert
   *
   * @throws NetworkException
   */
   private void connect(URL URL, String strProxyHostOverride,
                        String strProxyPortOverride) 
       throws NetworkException
   {
      try {
          m_connection = new HTTPConnection(URL);
          // Set any overridden proxy information
          int nProxyPort = m_connection.getProxyPort();
          // The port override is used only together with a host override; on its own it changes
          // nothing. A non-numeric port throws NumberFormatException. That exception is an
          // IllegalArgumentException, so it ends up in the ILLEGAL_CONNECT_INFO branch below.
          if (strProxyPortOverride != null)
              nProxyPort = Integer.parseInt(strProxyPortOverride);
          if (strProxyHostOverride != null)
              m_connection.setCurrentProxy(strProxyHostOverride, nProxyPort);
          // The shared context is built once by sslInit(). initialize() always calls sslInit()
          // before connect() for https URLs.
          if (m_connection.getProtocol().equals(HTTPS_PROTOCOL))
              m_connection.setSSLSocketFactory(s_sslContext.getSocketFactory());
          if (s_logger.isEnabledFor(Logger.INFO)
              && m_connection.getProxyHost() != null)
              s_logger.info(
                  NetMgrMsgID.PROXY_CONFIG,
                  new Object[]{ 
                      m_connection.getProxyHost(), 
                      new Long(m_connection.getProxyPort())
                  }
              );

          m_connection.connect();

          // The host check runs after connect() because the SSL session and the peer certificates
          // exist only once the connection is established.
          if (m_connection.getProtocol().equals(HTTPS_PROTOCOL))
              verifyConnection();
      }
      catch (UnknownHostException e) {
          // Determine the appropriate value to use in the error message
          String msgException = e.getMessage();
          String msg = null;
          if (s_unknownHostRE.match(msgException)) {
            String strConfig =
                s_msgBundle.getMessage(NetMgrMsgID.CCR_ENDPOINT_CONFIG, false);
            String strHost = s_unknownHostRE.getParen(1);
            String strProxyHost = m_connection.getProxyHost();
            // If the unresolved host is the proxy host, the error message points at the proxy
            // configuration.
            if ((strProxyHost != null) &&
                 (strHost.equalsIgnoreCase(strProxyHost)))
              strConfig =
                 s_msgBundle.getMessage(NetMgrMsgID.CCR_PROXY_CONFIG, false);
            msg = s_msgBundle.getMessage(NetMgrMsgID.UNKNOWN_HOST,
                false, new String[] {strConfig, strHost});
          }
          else
            msg = s_msgBundle.getMessage(NetMgrMsgID.UNKNOWN_HOST_UNCATEGORIZED,
                false, new String[] {msgException});
          throw new NetworkException(msg);
      }
      catch (IllegalArgumentException e) {
          // Determine the appropriate value to use in the error message
          String msgException = e.getMessage();
          String msg = null;
          if (s_portOutOfRangeRE.match(msgException)) {
              String strConfig =
                  s_msgBundle.getMessage(NetMgrMsgID.CCR_ENDPOINT_CONFIG, false);
              String strPort = s_portOutOfRangeRE.getParen(1);
              long nPort = Long.parseLong(strPort);
              // If the rejected port equals the proxy port, the error message points at the proxy
              // configuration instead of the endpoint configuration.
              if (nPort == m_connection.getProxyPort())
                  strConfig =
                     s_msgBundle.getMessage(NetMgrMsgID.CCR_PROXY_CONFIG, false);
              msg = s_msgBundle.getMessage(NetMgrMsgID.INVALID_PORT,
                  false, new Object[] {strConfig, new Long(nPort)});
          }
          else
              msg = s_msgBundle.getMessage(NetMgrMsgID.ILLEGAL_CONNECT_INFO,
                  false, new String[] {msgException});
          throw (new NetworkException(msg));
      }
      catch ( ProtocolNotSuppException e) {
          throw new NetworkException("ProtocolNotSuppException caught : " +
                                     e.getMessage(), e);
      }
      catch (IOException e) {
         throw new NetworkException("Error connecting to server", e);
      }
   }


    /**
     * This method escapes any special characters expected to be in the CNAME
     * to make sure they are properly interpreted as the literal characters by
     * the RegularExpression parser.
     *
     * @param strCNAME
     *     The CNAME used to create the regular expression.
     *
     * @return
     *     The CNAME with special characters escaped.
     */
    private String escapePeerChars(String strCNAME)
    {
        String strEscapedCNAME = null;
        if (strCNAME != null) {
            // The order matters. Dots are escaped first, and only then is each '*' turned into
            // ".*". Reversing the two steps would escape the dot inside ".*" and turn it into
            // "\.*". For example, "*.example.com" becomes ".*\.example\.com".
            strEscapedCNAME = s_patternDot.subst(strCNAME, "\\.");
            strEscapedCNAME = s_patternWildcard.subst(strEscapedCNAME, ".*");
        }
        return strEscapedCNAME;
    }


   /**
   * Utility to extract the CNAME from the X500 name in a certificate.
   *
   * @param DN
   *     String containing the DN of a certificate
   *
   * @return A String containing the CN (corresponds to hostname), or null
   *     if unsuccessful in finding the CN.
   */
   private String extractCName(String DN)
   {
      String strPeerHost = null;

      // Returns null when the DN does not fit s_patternCN, for example when CN is not first in the
      // DN.
      if (s_patternCN.match(DN))
          strPeerHost = s_patternCN.getParen(1);

      return strPeerHost;
   }


   /**
    * Returns the default connection timeout specified in the configuration.
    */
   static int getConnectionTimeout()
   {
       int nTimeout;
       try {
           Config config = UplinkHomeConfig.getInstance();
           nTimeout = config.getProperty("ccr.netmgr.timeout.connect",
               DEFAULT_CONNECT_TIMEOUT);
       }
       catch (IllegalStateException e) {
           nTimeout = DEFAULT_CONNECT_TIMEOUT;
       }
       return nTimeout;
   }


  /**
   * Method to support sending a request to the collector upload server
   * for a file at a specified location.
   *
   * @param file
   *     Relative URI path of the file (relative to the Endpoint base)
   *
   * @return The file if it was read and returned successfully
   *
   * @throws FileNotFoundException
   *     If the requested resource/file could not be found
   * @throws NetworkException
   *     If there was an error in making the request or receiving the response
   */
  public InputStream getFile(String file)
    throws FileNotFoundException, NetworkException
  {
      try {
          HTTPResponse response = m_connection.Get(file);
          int nStatusCode = response.getStatusCode();
          // Any status of 300 or above is treated as a failure. A 404 is reported as
          // FileNotFoundException so callers can tell a missing file apart from a server fault.
          if (nStatusCode >= 300) {
              switch (nStatusCode) {
                  case 404:
                      throw new FileNotFoundException(new StringBuffer(
                          "Unable to download file - ").append(
                          response.getEffectiveURI().toExternalForm())
                          .toString());

                  case HTTP_INTERNAL_ERROR:
                      throw new NetworkException(new StringBuffer(
                          "Error encountered in retrieving update. "
                          + "Oracle Configuration Manager Server is unavailable ("
                              ).append(nStatusCode).append(")").toString());

                  default:
                      throw new NetworkException(new StringBuffer(
                          "Unable to download file - "
                          ).append(response.getEffectiveURI().toExternalForm()
                          ).append(" (error ").append(nStatusCode).append(")").toString());
              }
          }
          else // If received a good file, then return it
            return response.getInputStream();
      }
      catch (FileNotFoundException e) {
          throw e;
      }
      catch (IOException e) {
          String msg = s_msgBundle.getMessage(NetMgrMsgID.ERROR_SENDING, false,
              new Object[]{ m_URL.toString(), e.getMessage() });
          s_logger.error(NetMgrMsgID.INVALID_RESPONSE,
              new Object[]{ m_URL.toString(), e.getMessage() });
          throw new NetworkException(msg);
      }
      catch (ModuleException e) {
          String msg = s_msgBundle.getMessage(NetMgrMsgID.ERROR_SENDING, false,
                                   new String[]{ m_URL.toString(), e.getMessage() });
          s_logger.error(NetMgrMsgID.INVALID_RESPONSE,
              new String[]{ m_URL.toString(), e.getMessage() });
          throw new NetworkException(msg, e);
      }
  }


   /**
    * Returns the default read timeout specified in the configuration.
    */
   static int getReadTimeout()
   {
       int nTimeout;
       try {
           Config config = UplinkHomeConfig.getInstance();
           nTimeout = config.getProperty("ccr.netmgr.timeout.read",
               DEFAULT_READ_TIMEOUT);
       }
       catch (IllegalStateException e) {
           nTimeout = DEFAULT_READ_TIMEOUT;
       }
       return nTimeout;
   }


   /**
    * Method to obtain the array of trust managers (CA certificates) for the
    * keystore.
    *
    * @param caKeystore
    *    The trusted keystore to obtain the Trust Managers (CA Certificates)
    *    from.
    *
    * @return
    *    An array of TrustManagers.
    */
   private static TrustManager[] getTrustManagers(KeyStore caKeystore)
       throws SSLInitializationException
   {
      TrustManagerFactory tmFactory;
      try {
          // The trust managers built here accept only certificates that chain to entries in
          // caKeystore.
          tmFactory = TrustManagerFactory.getInstance("SunX509");
          tmFactory.init(caKeystore);
      }
      catch ( NoSuchAlgorithmException e ) {
          throw new SSLInitializationException(
              "Unable to initialize TrustManagerFactory for CA Keystore", e);
      }
      catch ( KeyStoreException e ) {
          throw new SSLInitializationException("Unable to initialize the "
              + "TrustManager", e);
      }
      return ( tmFactory.getTrustManagers() );
   }


   /**
    * Method to obtain the trusted CA keystore.
    *
    * @return
    *    The trusted CA keystore.
    *
    * @throws SSLInitializationException
    */
   private static KeyStore getTrustedCAKeystore()
      throws SSLInitializationException
   {
      KeyStore caKeystore = null;
      try {
          caKeystore = TrustedKeystore.getInstance();
      }
      catch (TrustedKeystoreException e) {
          throw new SSLInitializationException("Unable to initialize SSL connection", e);
      }
      return caKeystore;
   }


   /**
    * Returns a value representing the Parameter String extracted
    * from the specified name-value array.
    *
    * @return
    *     The parameter string extracted from the name-value array.
    */
   private String getURLParamString(NVPair[] paramArray)
   {
     int i;
     StringBuffer urlBuf = new StringBuffer();

     // Extract the URL parameters from the array and build a
     // parameter string.
     for ( i = 0; i < paramArray.length; i++ ) {
         // Process only the non-null values.
         if ( paramArray[i].getValue() != null ) {
            // A separator is added only between pairs that are appended, and pairs with a null
            // value are skipped. For example, (a,1), (b,null), (c,3) gives "a=1&c=3", and an empty
            // array gives "".
            if (urlBuf.length() > 0)
               urlBuf.append("&");
            urlBuf.append(paramArray[i].getName());
            urlBuf.append("=");
            urlBuf.append(paramArray[i].getValue());
         }
     }

     return urlBuf.toString();
   }


  /**
   * Method to support the query for available updates.
   *
   * @param vecParams
   *    The Vector containing the NVPair parameters.
   *
   * @return
   *    The XML response from the server as a String.
   *
   * @throws NetworkException
   *     If there was an error making the request or reading the response.
   */
   public String getUpdates(Vector vecParams)
     throws NetworkException
  {
     String retXML= null; // return XML

     try {
         // The array has one slot more than the vector, so the protocol version always ends up
         // last. Every element of vecParams must be an NVPair, or copyInto throws
         // ArrayStoreException.
         NVPair[] params= new NVPair[vecParams.size() + 1];
         vecParams.copyInto(params);

         // Put in protocol version as last header.
         params[params.length - 1] = new NVPair("X-ORCL-CCRCOLLPROT",
             COLLECTOR_PROTOCOL_VER);

         if (s_logger.isDebugEnabled()) {
             StringBuffer sbFullParam = new StringBuffer();
             for (int i = 0;i < params.length; i++) {
                 if (i > 0)
                     sbFullParam.append("&");
                 sbFullParam.append(params[i].getName()).append("=").append(params[i].getValue());
             }
             s_logger.debug(new StringBuffer(
                   "Sending getUpdates request to ").append(m_URL.toExternalForm()).toString());
             s_logger.debug(new StringBuffer("\tParams = ").append(sbFullParam.toString()).toString());
         }
         HTTPResponse response = m_connection.Post(m_URL.getFile(), params);
         int nStatusCode = response.getStatusCode();
         // Any status of 300 or above fails the request. A 500 gets its own message; every other
         // failure includes the reason line and the body text.
         if (nStatusCode >= 300) {
             switch (nStatusCode) {
                 case HTTP_INTERNAL_ERROR:
                     throw new NetworkException(new StringBuffer(
                         "Error encountered in retrieving update. "
                         + "Oracle Configuration Manager Server is unavailable ("
                             ).append(nStatusCode).append(")").toString());

                 default:
                     throw new NetworkException(new StringBuffer(
                         "HTTP Failure ").append(nStatusCode
                         ).append("\n").append("Received Error: "
                         ).append(response.getReasonLine() ).append("\n"
                         ).append(response.getText()).toString());
             }
         }

         // Get response text, if there is any
         retXML = response.getText();
         if (s_logger.isDebugEnabled())
             s_logger.debug(new StringBuffer(
                 "Result from the getUpdates() request is: ").append(retXML).toString());
     }
     catch (IOException e) {
         String msg = s_msgBundle.getMessage(NetMgrMsgID.ERROR_SENDING, false,
                                  new String[]{ m_URL.toString(), e.getMessage() });
         s_logger.error(NetMgrMsgID.INVALID_RESPONSE,
             new String[]{ m_URL.toString(), e.getMessage() });
         throw new NetworkException(msg);
     }
     catch (ModuleException e) {
         String msg = s_msgBundle.getMessage(NetMgrMsgID.ERROR_SENDING, false,
                                  new String[]{ m_URL.toString(), e.getMessage() });
         s_logger.error(NetMgrMsgID.INVALID_RESPONSE,
             new String[]{ m_URL.toString(), e.getMessage() });
         throw new NetworkException(msg, e);
     }
     catch (ParseException e) {
     }

     return retXML;
  }


   /**
   * Helper - Sets up the collector upload server URL connection state information
   *
   * @param uri
   *    The URI to be used for the URL Connection
   * @param strHostname
   *    The hostname of the calling OCM collector
   * @param strOracleHome
   *    The Oracle home of the calling OCM collector
   * @param strOrgId
   *    The organization ID of the calling OCM collector
   * @param strRegistrationKey
   *    The registration (or de-registration) key for the calling OCM
   *    collector system (or null if there is no registration key).
   * @param httpProperties
   *    The HTTP Properties; "http.proxyHost" and "http.proxyPort"
   *    override the proxy settings of the connection.
   *
   * @throws NetworkException
   */
  private void initialize(URI uri, String strHostname, String strOracleHome,
      String strOrgId, String strRegistrationKey, Properties httpProperties)
     throws NetworkException
  {
      m_strOrgId = strOrgId;
      m_strHostname = strHostname;
      m_strHomePath = strOracleHome;
      // An empty key is treated the same as no key. In that case the X-ORCL-EMAK header is not
      // sent and the log masking is skipped.
      if ( strRegistrationKey != null && strRegistrationKey.length() > 0 )
          m_strRegistrationKey = strRegistrationKey;
      else
          m_strRegistrationKey = null;
      try {
        m_URL = registerURLHandlers(uri);
        // Set the ssl context for the TrustManager and SecureRandom variables.
        if (m_URL.getProtocol().equals(HTTPS_PROTOCOL))
          sslInit();
        // Connect to the server
        connect(m_URL, httpProperties.getProperty("http.proxyHost"), 
                httpProperties.getProperty("http.proxyPort") );
      }
     catch (MalformedURLException e) {
         throw new NetworkException("Unable to convert connection URL", e);
     }
     catch (ProtocolNotSuppException e) {
         throw new NetworkException("Unable to convert connection URL", e);
     }
  }


  /**
   * Helper method to create the URL handler for the specified
   * connection URI.
   *
   * @param uri
   *    The URI to be used for the URL handler
   *
   * @return
   *    The URL for the protocol handler
   *
   * @throws MalformedURLException
   *     If the URL cannot be created with the specified URI
   */
  private URL registerURLHandlers(URI uri)
      throws MalformedURLException, ProtocolNotSuppException
  {
      URL retURL = null;

      // Only "http" and "https" get a handler. Any other scheme raises MalformedURLException,
      // which initialize() wraps in a NetworkException.
      if (uri.getScheme().equals(HTTP_PROTOCOL))
          retURL = new URL(null, uri.toExternalForm(), new Handler());
      else if (uri.getScheme().equals(HTTPS_PROTOCOL))
          retURL = new URL(null, uri.toExternalForm(),
              new HTTPClient.https.Handler());
      else
        throw new MalformedURLException(new StringBuffer(
            "Unsupported protocol in \"").append(uri.toExternalForm()).append(
            "\"").toString());
      return retURL;
  }


  /**
   * Method to support registering a user with the collector upload server.
   *
   * @param strSupportId
   *     The customer support identifier for the user.
   * @param strMetalinkId
   *     The MetaLink identifier for the user.
   * @param strCountryCode
   *     The user's country code.
   *
   * @return
   *     The response text from the registration server.
   *
   * @throws NetworkException
   *     If there was an error making the request or reading the response.
   */
   public String registerUser(String strSupportId, String strMetalinkId,
       String strCountryCode)
       throws NetworkException
   {
       String retXML = "";
       NVPair[] params = {
           new NVPair("X-ORCL-CUST", strSupportId),
           new NVPair("X-ORCL-META", strMetalinkId),
           new NVPair("X-ORCL-CTRY", strCountryCode),
           new NVPair("X-ORCL-HOST", m_strHostname),
           new NVPair("X-ORCL-HOME", m_strHomePath),
           new NVPair("X-ORCL-CCRCOLLPROT", COLLECTOR_PROTOCOL_VER)
       };

       if (s_logger.isDebugEnabled()) {
           StringBuffer sbFullParam = new StringBuffer();
           for (int i = 0; i < params.length; i++) {
               if (i > 0)
                   sbFullParam.append("&");
               sbFullParam.append(params[i].getName()).append("=").append(
                   params[i].getValue());
           }
           s_logger.debug(new StringBuffer(
               "Sending registerUser request to ").append(m_URL.toExternalForm()
               ).toString());
           s_logger.debug(new StringBuffer("\tParams = ").append(
               sbFullParam.toString()).toString());
       }

       int nRegisterTimeout;
       try {
           Config config = UplinkHomeConfig.getInstance();
           nRegisterTimeout = config.getProperty("ccr.netmgr.timeout.register", DEFAULT_REGISTER_TIMEOUT);
       }
       catch (IllegalStateException e) {
           nRegisterTimeout = DEFAULT_REGISTER_TIMEOUT;
       }
       // The register timeout replaces this connection's read timeout. It stays in effect for any
       // later request made through the same EndPoint.
       m_connection.setTimeout(nRegisterTimeout);
       if (s_logger.isDebugEnabled())
           s_logger.debug(new StringBuffer(
               "Registering with a read timeout of ").append(nRegisterTimeout).append(
               "ms.").toString());
       // The connect timeout is read again from the configuration here, instead of relying on the
       // default set at class load.
       m_connection.setConnectionTimeout(getConnectionTimeout());

       HTTPResponse response = null;
       try {
           response = m_connection.Post(m_URL.getFile(), params);
           int nStatusCode = response.getStatusCode();
           if (nStatusCode >= 300) {
               switch(nStatusCode) {
                   case HTTP_INTERNAL_ERROR:
                       throw new NetworkException(new StringBuffer(
                           "Error encountered in registering. "
                           + "RegistrationService is unavailable ("
                               ).append(nStatusCode).append(")").toString());

                   // 1001 to 1004 are status codes specific to the registration server. They fall
                   // outside the standard HTTP range and are matched before the generic failure
                   // below.
                   case 1001:
                       throw new NetworkException(
                           "Invalid credentials specified");

                   case 1002:
                       throw new NetworkException(new StringBuffer(
                           "Registration Server encountered a SQL Exception\n"
                               ).append(response.getReasonLine()).toString());

                   case 1003:
                       throw new NetworkException("Internal Error: "
                           + "Duplicate ID detected - please contact "
                           + "Oracle Support");

                   case 1004:
                       throw new NetworkException(
                         "Internal Error: Insufficient arguments specified.");

                   default:
                       throw new NetworkException(new StringBuffer(
                           "HTTP Failure ").append(nStatusCode
                           ).append("\n").append("Received Error: "
                           ).append(response.getReasonLine() ).append("\n"
                           ).append(response.getText()).toString());
               }
           }

           // Get response text, if there is any
           retXML = response.getText();
           if (s_logger.isDebugEnabled())
               s_logger.debug(new StringBuffer(
                   "Result from the registerUser() request is: ").append(
                   retXML).toString());
           return retXML;
       }
       catch (InterruptedIOException e) {
          // Close the InputStream of the response if it was opened
          // before the timeout.
          InputStream is = null;
          // Any partly opened response stream is released after a timeout. Errors while closing
          // are ignored so that the timeout stays the reported cause.
          try {
             if (response != null) {
                 is = response.getInputStream();
                 if (is != null)
                     is.close();
             }
          }
          catch (Exception e1) {}
          throw new NetworkException("Error communicating with the " +
                  "Oracle Configuration Manager registration server", e);
       }
       catch (IOException e) {
            throw new NetworkException("Error communicating with the " +
                  "Oracle Configuration Manager registration server", e);
       }
       catch (ModuleException e) {
            throw new NetworkException("Error in establishing link with server", e);
       }
       catch (ParseException e) {
            throw new NetworkException("Error interpretting response from " +
                  "Oracle Configuration Manager registration server", e); 
       }
   }



  /**
   * Method to support sending a file to the collector upload server.
   *
   * @param collectionFile
   *    A File object containing the content to be sent to the endpoint.
   *
   * @throws NetworkException
   *    If there is an error in sending the file to the endpoint.
   */
  public void sendContent(File collectionFile)
    throws NetworkException
  {
      // The length must be stored before delegating, because the private overload sizes the output
      // stream from m_collFileSize.
      m_collFileSize = collectionFile.length();
      CollectionInputStream collection =
        new CollectionInputStream(collectionFile);
      try {
        sendContent(collection);
      }
      finally {
        // Releases the collection file, whether the upload succeeded or failed.
        try { collection.close(); } catch (IOException e) { }
      }
  }


  /**
   * Method to support sending a collection to the collector upload server.
   *
   * @param collection
   *    A CollectionInputStream object containing the content to be sent to the endpoint.
   *
   * @throws NetworkException
   *    If there is an error in sending the file to the endpoint.
   */
  private void sendContent(CollectionInputStream collection)
    throws NetworkException
  {
    NVPair headers[] = null;
    String urlParamString = null;
    String handshakeResponse = null;
    String urlFile = null;
    HttpOutputStream os = null;
    HTTPResponse response = null;
    int size = 0;
    byte buffer[] = new byte[PACKAGE_SIZE];

    try {
      // The length given to the stream comes from m_collFileSize. Only the public
      // sendContent(File) sets that value, just before calling this method.
      os = new HttpOutputStream( (int) m_collFileSize);
      CollectionXMLFileParser parser = 
        new CollectionXMLFileParser(collection.getCollectionFile());
      headers = setupHeaders(parser);
      // The same pairs are sent both as the query string and, in the Post below, as request
      // headers. Null-valued pairs are left out of the query string.
      urlParamString = getURLParamString(headers);

      // Now get the actual URI/file.
      urlFile = m_URL.getFile();
      if (urlParamString.length() > 0)
        urlFile = new StringBuffer(String.valueOf(urlFile)).append("?").append(urlParamString).toString();

      // Log the upload request at the debug level.
      if (s_logger.isDebugEnabled()) {
          s_logger.debug(new StringBuffer("Sending load request to ").append(m_URL.toExternalForm()).toString());
          // Keep the registration key out of the log
          String strLogFile = urlFile;
          // initialize() keeps the key non-null only when it is non-empty. Only the logged copy is
          // masked; urlFile still carries the key.
          if (m_strRegistrationKey != null)
              strLogFile = strLogFile.replace(m_strRegistrationKey, "********");
          s_logger.debug(new StringBuffer("\tParams = ").append(strLogFile).toString());
      }

      // Pass in the URI and optional parameters.
      response = m_connection.Post(urlFile, os, headers);

      // Obtain the collection XML input stream and write its contents
      // to the output stream.
      while((size = collection.read(buffer)) > 0)
        os.write(buffer, 0, size);

      // Clean everything up and close up streaming to buffers
      os.flush();
      // The stream must be closed before the response headers are queried below, because the body
      // is complete only at close.
      os.close();

      // Now we get the packet and check it out
      handshakeResponse = response.getHeader("X-ORCL-EMRS");

      // Check for HANDSHAKE_FAILED, if there is a handshake response
      if (handshakeResponse != null && !handshakeResponse.equalsIgnoreCase("SUCCESS")) {
        // Handshake failed, return resulting exception
        String msg = s_msgBundle.getMessage(NetMgrMsgID.HANDSHAKE_FAILED, false,
          new Object[] { m_URL.toString(), handshakeResponse });
        s_logger.error(NetMgrMsgID.HANDSHAKE_FAILED, new Object[] { m_URL.toString(), handshakeResponse });
        throw new NetworkException(msg);
      }
      else {
        String reply= response.getHeader(UPLOAD_RESPONSE_HEADER_NAME);
        // The upload reply is checked as a case-sensitive prefix. "SUCCESS" followed by further
        // text is accepted, while a missing header or any other value fails the upload.
        if (reply == null || reply.startsWith("SUCCESS") == false) {
          // Without a reply header, the reason line of the response
          // describes the failure
          String reason = null;
          if(reply == null)
            reason = response.getReasonLine();
          else
            reason = reply;
          String msg = s_msgBundle.getMessage(NetMgrMsgID.INVALID_RESPONSE, false,
            new Object[] { m_URL.toString(), reason });
          s_logger.error(NetMgrMsgID.INVALID_RESPONSE,
            new Object[] { m_URL.toString(), reason });

          throw new NetworkException(msg);
        }
      }
    }
    catch(SAXException e) {
        throw new NetworkException(e.toString());
    }
    catch (IOException e) {
      String msg = s_msgBundle.getMessage(NetMgrMsgID.ERROR_SENDING, false,
        new Object[] { m_URL.toString(), e.getMessage() });
      s_logger.error(NetMgrMsgID.INVALID_RESPONSE,
        new Object[] { m_URL.toString(), e.getMessage() });

      throw new NetworkException(msg);
    }
    catch(ModuleException e) {
      String msg = s_msgBundle.getMessage(NetMgrMsgID.ERROR_SENDING, false,
        new String[] { m_URL.toString(), e.getMessage() });
      s_logger.error(NetMgrMsgID.INVALID_RESPONSE,
        new String[] { m_URL.toString(), e.getMessage() });

      throw new NetworkException(msg, e);
    }
  }


  /**
   * Method to post a diagnostic request to the given URI.
   */
  public byte[] sendDiagnosticRequest(String uriPath, byte[] data, NVPair[] headers)
      throws NetworkException
  {
      String urlFile = uriPath;
      String paramString = null;
      HTTPResponse response = null;

      // Send the diagnostic request to the upload server.
      try {
          // Create the parameter string.
          paramString = getURLParamString(headers);

          if (paramString != null && paramString.length() > 0) {
              urlFile = new StringBuffer(String.valueOf(urlFile)).append("?").append(
                  paramString).toString();
          }

          // Log the upload request at the debug level.
          if (s_logger.isDebugEnabled()) {
              s_logger.debug("Sending upload request to diagnostic server. ");
              s_logger
                  .debug(new StringBuffer("URI: ")
                      .append(urlFile)
                      .toString());
          }

          // Submit the request.
          response = m_connection.Post(urlFile, data, headers);
          int nStatusCode = response.getStatusCode();
          if (s_logger.isDebugEnabled())
              s_logger.debug(new StringBuffer(
                  "Server response code for diagnostic request:  ").append(
                  nStatusCode).toString());
          // See if we got an unsuccessful response.
          if (nStatusCode >= 300) {
              String msg = s_msgBundle.getMessage(NetMgrMsgID.ERROR_SENDING,
                  false, new Object[] { m_URL.toString(), response.getReasonLine() });
              NetworkException e = new NetworkException(msg);
              s_logger.error(NetMgrMsgID.ERROR_SENDING,
                  new Object[] { m_URL.toString(), response.getReasonLine() });
              throw e;
          }

          // If debug, log the response.
          if (s_logger.isDebugEnabled()) {
              s_logger.debug("Response received from server: ");
              s_logger.debug(new String(response.getData()));
          }

          // Return the response.
          return response.getData();
      }
      catch (IOException e) {
          String msg =
              s_msgBundle.getMessage(
                  NetMgrMsgID.ERROR_SENDING,
                  false,
                  new Object[] { m_URL.toString(), e.getMessage() });
          s_logger.error(NetMgrMsgID.INVALID_RESPONSE, new Object[] {
              m_URL.toString(), e.getMessage() });

          throw new NetworkException(msg);
      }
      catch (ModuleException e) {
          String msg = s_msgBundle.getMessage(NetMgrMsgID.ERROR_SENDING, false,
              new String[] {m_URL.toString(), e.getMessage()});
          s_logger.error(NetMgrMsgID.INVALID_RESPONSE, new String[] {
              m_URL.toString(), e.getMessage()});

          throw new NetworkException(msg, e);
      }
  }


   /**
    * Allows a non-standard prompter to be used.
    *
    * @param prompter The prompter to use when authenticating
    */
   static void setAuthorizationHandler(AuthorizationPrompter prompter)
   {
      // The prompter is static, so it replaces the one installed at class load for every
      // connection.
      DefaultAuthHandler.setAuthorizationPrompter(prompter);
   }


  /**
   * Set up the header parameters necessary for the collector upload servlet and
   * return them in an array of name-value pairs.
   *
   * @param parser
   *    The parser of the collector XML for the collection.
   *
   * @return
   *    An array of name-value pairs constructed from the specified parameter list.
   *
   * @throws NetworkException
   */
  private NVPair[] setupHeaders(CollectionXMLFileParser parser)
      throws NetworkException
  {
      String hostname = null;
      ArrayList list = new ArrayList();

      hostname = Hostname.getHostname();

      // Set up the header fields and arguments
      list.add(new NVPair("type", "data"));
      list.add(new NVPair("X-ORCL-EMCV", "4.0.0.0.0"));  //Specification Version
      list.add(new NVPair("X-ORCL-EMSV", "4.0.0.0.0"));  //Software Version
      list.add(new NVPair("X-ORCL-EMOV", "4.0.0.0.0"));  //Interface Version

      String emd_url = new StringBuffer("http://").append(hostname).append(
              "/CCR/").toString();
      list.add(new NVPair("EMD_URL", emd_url));
      list.add(new NVPair("X-ORCL-EMUR", emd_url));
      list.add(new NVPair("X-ORCL-CCRCOLLPROT", COLLECTOR_PROTOCOL_VER));
      list.add(new NVPair("X-ORCL-HOST", m_strHostname));
      list.add(new NVPair("X-ORCL-ORGI", m_strOrgId));
      list.add(new NVPair("X-ORCL-HOME", m_strHomePath));
      // The three proxy pairs are added only for a proxy target. X-ORCL-PROXY is therefore always
      // "true" when present.
      if (parser.isProxyTarget()) {
        list.add(new NVPair("X-ORCL-PROXY", new Boolean(parser.isProxyTarget()).toString()));
        list.add(new NVPair("X-ORCL-PHOST", parser.getProxyHost()));
        list.add(new NVPair("X-ORCL-PHOME", parser.getProxyHome()));
      }
      // The key pair is added only when a non-empty registration key was supplied.
      if (m_strRegistrationKey != null)
        list.add(new NVPair("X-ORCL-EMAK", m_strRegistrationKey));

      NVPair[] paramArray = new NVPair[list.size()];
      list.toArray(paramArray);
      return paramArray;
  }


  /**
   * Initialize the required security and trust manageer informtion to enable
   * SSL connections using HTTPS.
   *
   * @throws SSLInitializationException
   */
  final static void sslInit()
    throws SSLInitializationException
  {

    if (s_bSSLInitialized == false)
    {
      // Double-checked locking on the class object. The outer test skips the lock once setup is
      // done, and the inner test stops a second waiting thread from building the context again.
      synchronized (EndPoint.class)
      {
        if (s_bSSLInitialized == false)
        {
          try
          {
            // SHA1PRNG from the SUN provider is preferred. If either the algorithm or the provider
            // is unavailable, the platform's default SecureRandom is used instead.
            s_secureRandom = SecureRandom.getInstance("SHA1PRNG", "SUN");
          }
          catch (NoSuchAlgorithmException e)
          {
            s_secureRandom = new SecureRandom();
          }
          catch (NoSuchProviderException e)
          {
            s_secureRandom = new SecureRandom();
          }

          s_caKeystore = getTrustedCAKeystore();
          s_trustManagers = getTrustManagers(s_caKeystore);

          try
          {
            s_sslContext = SSLContext.getInstance("SSL");
          }
          catch (NoSuchAlgorithmException e1)
          {
            throw new SSLInitializationException(
                "Unable to construct SSLContext", e1);
          }
          try
          {
            // With null here, the provider's default key managers are kept. Only trust is
            // customised, through the CA keystore.
            s_sslContext.init(null, // default key manager
                s_trustManagers, s_secureRandom);
          }
          catch (KeyManagementException e2)
          {
            throw new SSLInitializationException(
                "Unable to initialize SSLContext", e2);
          }

          // This flag is set only after every step above has succeeded. An exception leaves it
          // false, so a later call starts the whole setup again from the beginning.
          s_bSSLInitialized = true;
        }
      }
    }
  }

  /**
   * Method to verify the peer of the SSL connection
   *
   * @throws NetworkException, SSLPeerUnverifiedException
   */

  private void verifyConnection() 
      throws NetworkException, SSLPeerUnverifiedException
  {
      SSLSession sslSession = m_connection.getSSLSession();
      if(sslSession != null) {
          Certificate[] cert = sslSession.getPeerCertificates();
          // Only the first certificate in the chain, the peer's own, is checked for its subject.
          // An empty chain is rejected outright.
          if(cert.length == 0) {
              throw new SSLPeerUnverifiedException("Peer Certificates not found for SSL Connection");
          }
          Principal principal = ((X509Certificate) cert[0]).getSubjectDN();
          if(principal == null)
            throw new SSLPeerUnverifiedException("Unable to determine Subject from target SSL Certificate");
          String certificateDN = principal.getName();
          if(certificateDN == null)
            throw new SSLPeerUnverifiedException("Unable to getName of the Principal Certificate.");

          // A name mismatch raises NetworkException, which connect() passes through unchanged. The
          // SSLPeerUnverifiedExceptions above are IOExceptions, so connect() wraps them as "Error
          // connecting to server".
          if(DNequalURLhost(certificateDN, m_URL.getHost()) == false) {
              throw new NetworkException(
                      "The name on the security certificate does not match the name of the site.");
          }
      }
      else {
          throw new SSLPeerUnverifiedException(
                  "Unable to verify SSL Connection - No SSL Session established.");
      }
        
  }
}
