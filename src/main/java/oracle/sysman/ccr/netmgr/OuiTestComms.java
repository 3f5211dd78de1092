package oracle.sysman.ccr.netmgr;

import HTTPClient.AuthorizationInfo;
import HTTPClient.AuthorizationPrompter;
import HTTPClient.NVPair;
import HTTPClient.ParseException;
import HTTPClient.URI;

import java.util.Properties;

import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.util.Hostname;

import org.apache.log4j.PropertyConfigurator;

/**
 * Internal CCR class used for verifying the comms module connection and registration from OUI. 
 */
public final class OuiTestComms implements AuthorizationPrompter
{	
	private static final String CORPORATE_ENDPOINT = "https://ccr.oracle.com";
	private static final String CCR_ENDPOINT_PROPERTY = "CCR.endPoint";
	private static final String CCR_PROXY_USER = "http.proxyUser";
	private static final String CCR_PROXY_PASSWORD = "http.proxyPassword";
	
	private static Properties m_httpConnectionProperties = new Properties();
	
	static {
		// Initialize Log4j with our logging configuration
		Properties props = new Properties();
		// Configured once at class load: console output only, at WARN and above, so lower-level
		// logging stays quiet during the test.
		props.put( "log4j.appender.Console", "org.apache.log4j.ConsoleAppender" );
		props.put( "log4j.appender.Console.layout", "org.apache.log4j.PatternLayout" );
		props.put( "log4j.appender.Console.layout.ConversionPattern", "%d [%t] %-5p - %m%n"  );
		props.put( "log4j.rootCategory", "WARN, Console" );
		PropertyConfigurator.configure( props );	
    }
	
	//----------------------------------------------------------------------------------------------
	private static EndPoint connect( String strURI, String strOracleHome, Properties proxyProperties ) throws NetworkException
	{ 
		// Must be stored before the EndPoint is created. The prompter reads this static field, not
		// its own copy, when a proxy challenge arrives.
		m_httpConnectionProperties = proxyProperties;
		// Pre-load the EndPoint with the class to use for prompting the proxy AuthorizationInfo, 
		// which obtains the username/password from the supplied proxy properties. 
		EndPoint.setAuthorizationHandler(new OuiTestComms());
		
		// Determine the CCR end-point to which we will be communicating
		String strEndPoint = System.getProperty(CCR_ENDPOINT_PROPERTY);
		// The CCR.endPoint system property, when set, replaces the default endpoint.
		if(strEndPoint == null)
		{
			strEndPoint = CORPORATE_ENDPOINT;
		}
		
		// Create the connection URI from the end-point and the requested path
		URI fullUri = null;
		try
		{
			fullUri = new URI(strEndPoint);
			fullUri = new URI(fullUri.getScheme(), fullUri.getHost(), fullUri.getPort(), strURI); 
		}
		catch(ParseException e)
		{
			// A malformed CCR.endPoint surfaces as an unchecked exception, not a NetworkException.
			throw new RuntimeException("Unable to construct URI for " + strEndPoint);
		}
		
		return new EndPoint( fullUri, Hostname.getHostname(), strOracleHome, null, null, proxyProperties);
	}	
	
	//----------------------------------------------------------------------------------------------
	/**
	 * Formats all of the exception messages in the chain.
	 * 
	 * @param  e  The CCRException at the head of the chain
	 * @return    A StringBuffer containing all of the exception message in the chain separated by newlines
	 */
	public static StringBuffer formatExceptionChain(CCRException e)
	{
		StringBuffer sb = new StringBuffer();
		   
		Throwable exception = e;
		// The walk follows causes only through CCRException links. The first other throwable adds
		// its message and ends the chain. Messages are joined by newlines with none trailing, and
		// a null message appears as "null".
		while(exception != null)
		{
			// add the message from this exception
			sb.append(exception.getMessage());
		   
			// get the next exception, if available
			if(exception instanceof CCRException)
			{
				exception = exception.getCause();
			}
			else
			{
				exception = null;
			}
		   
			// append newline if more exceptions to follow
			if(exception != null)
			{
				sb.append("\n");
			}
		}
		
		return sb;
	}

	//----------------------------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see HTTPClient.AuthorizationPrompter#getUsernamePassword(HTTPClient.AuthorizationInfo, boolean)
	 */
	public NVPair getUsernamePassword(AuthorizationInfo info, boolean blnProxyAuthorization)
	{
		NVPair mvAuthInfo = null;
		
		// pull the web proxy authorization information from the connection properties
		String strUsername = m_httpConnectionProperties.getProperty(CCR_PROXY_USER);
		String strPassword = m_httpConnectionProperties.getProperty(CCR_PROXY_PASSWORD);
		// Both values are required. With either one missing, null is returned and no proxy
		// credentials are supplied.
		if(strUsername != null && strPassword != null)
		{
			mvAuthInfo = new NVPair(strUsername, strPassword);
		}
		
		return mvAuthInfo;
	}

	//----------------------------------------------------------------------------------------------
	// http.proxyHost		The host for the HTTP Proxy 
	// http.proxyPort		The port for the HTTP Proxy
	// http.proxyUser		The username for the HTTP Proxy
	// http.proxyPassword	The password for the HTTP Proxy

	/**
	 * Test connectivity from OUI. Verifies the comms module connection and
	 * registration from OUI.
	 * 
	 *  CCR.endPoint: CCR end point to connect to, if not set then uses https://ccr.oracle.com
	 * 
	 * @param      args      Unused
	 */
	public static void main(String[] args) {
		Properties props = new Properties();
		try {

			String strValue;
			// Only proxy settings actually present are copied, because Properties rejects null
			// values.
			if ((strValue = System.getProperty("http.proxyHost")) != null) {
				props.put("http.proxyHost", strValue);
			}
			if ((strValue = System.getProperty("http.proxyPort")) != null) {
				props.put("http.proxyPort", strValue);
			}
			if ((strValue = System.getProperty("http.proxyUser")) != null) {
				props.put("http.proxyUser", strValue);
			}
			if ((strValue = System.getProperty("http.proxyPassword")) != null) {
				props.put("http.proxyPassword", strValue);
			}

			System.out.println("Testing connection");
			OuiTestComms.testConnect(props);

			System.out.println("Testing registration");
			final String CSI = System.getProperty("CSI");
			final String METALINK = System.getProperty("METALINK");
			final String CC = System.getProperty("CC");
			final String ORACLE_HOME = System.getProperty("ORACLE_HOME");
			// Registration is tried only after the connection test has returned. Any missing
			// property ends the run with exit status 1.
			if (CSI == null || METALINK == null || CC == null ||  ORACLE_HOME == null) {
				System.err.println("CSI, METALINK, CC and ORACLE_HOME are required System Properties.");
				System.exit(1);
			}
			// A non-numeric CC throws NumberFormatException, which the CCRException handler does
			// not catch. Registration is passed all system properties, not the filtered set used
			// for the connection test.
			OuiTestComms.testRegister(CSI, METALINK, Integer.parseInt(CC), ORACLE_HOME, System.getProperties());
		} catch (CCRException e) {
			System.err.println(formatExceptionChain(e));
			System.exit(1);
		}
	}
	
	//----------------------------------------------------------------------------------------------
	/**
	 * Tests the connection to the end-point. 
	 * @throws NetworkException Thrown if an error occurs connected to the URI
	 */
	public static void testConnect(Properties proxyProperties) throws NetworkException {
		// An empty Oracle home is passed; this checks connectivity only.
		OuiTestComms.connect("/em/upload", "", proxyProperties);
	}

	//----------------------------------------------------------------------------------------------
	/**
	 * Tests the connection to the end-point and registers the user with
	 * Oracle Support.
	 * 
	 * @param strCSI                  The users Oracle Support CSI
	 * @param strMetalinkID           The users Oracle Support username
	 * @param nCountryCode            The users country code
	 * @param strOracleHome           The parent ORACLE HOME the collection is targeted for
	 * @throws NetworkException       Thrown if an error occurs connected to the URI
	 */
	public static void testRegister(String strCSI, String strMetalinkID, int nCountryCode, String strOracleHome, Properties proxyProperties) throws NetworkException  
	{		
		EndPoint endPoint = OuiTestComms.connect(EndPoint.REGISTRATION_URI, strOracleHome, proxyProperties);
		endPoint.registerUser(strCSI, strMetalinkID, Integer.toString(nCountryCode));
	}
}
