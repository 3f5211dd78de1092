package oracle.sysman.ccr.collector.cmd;

import HTTPClient.HTTPConnection;
import HTTPClient.URI;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.UplinkSystemConfig;
import oracle.sysman.ccr.netmgr.EndPoint;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.util.Hostname;

/**
 * Connectivity self-check run in a fixed order: proxy first, then the server address, then a fetch
 * of the upload URI, and finally optional registration.
 */
public class TestCmd extends CollectorCmd
  {
    
    static final String COMMAND          = "test"; //$NON-NLS-1$
    private static final String TEST_URI = "/em/upload"; //$NON-NLS-1$
    private static final MessageBundle s_bundle = MessageBundle.getInstance(CollectorCmdMsgID.FACILITY);
    
    public static final String REGISTER_QUALIFIER = "register"; //$NON-NLS-1$
    public static final String VERBOSE_QUALIFIER = "verbose"; //$NON-NLS-1$
    
    /**
     * Creates a new TestCmd object.
     */
    public TestCmd()
    {
    }
    
    /**
     * Creates a TestCmd object
     *
     * @param bExplicitlyRequested Indicates if the command was explicitly requested
     */
    public TestCmd(boolean bExplicitlyRequested)
    {
      super(bExplicitlyRequested);
    }
    
    /**
     * Attempts connection to the server and fetches the test URI.
     *
     * @throws TestCmdException    Thrown if the connection or the test
     *                             request failed.
     */
    private EndPoint connect(URI serverURI)
      throws TestCmdException
      {
        EndPoint endPoint = null;
        InputStream is = null;
        String strHostname = Hostname.getHostname();
        String strHomePath = Collector.getOracleHome();
        
        try 
        {
          // The last two arguments are null, whereas UploadCmd passes the customer org id and
          // authentication key there. The check therefore runs without those values.
          endPoint = new EndPoint(serverURI, strHostname, strHomePath, null, null);
        }
        catch (NetworkException e) 
        {
          throw new TestCmdException(s_bundle.getMessage(CollectorCmdMsgID.SERVER_CONNECT_ERR, false), 
                                     e);
        
        }
        
        // Only whether the fetch succeeds matters. The stream is never read, and the finally block
        // closes it.
        try
        {
          is = endPoint.getFile(TEST_URI);
        }
        catch(NetworkException e) 
        {
          throw new TestCmdException(s_bundle.getMessage(CollectorCmdMsgID.REQUEST_ERR, false), 
                                     e);
        }
        catch (FileNotFoundException e) 
        {
          throw new TestCmdException(s_bundle.getMessage(CollectorCmdMsgID.TEST_URI_GET_ERR, false), 
                                     e);
        }
        finally
        {
          // A close failure is ignored so that it cannot replace a success or the exception
          // already being thrown.
          try
          {
            if (is != null)
            {
              is.close();
            }
          }
          catch (IOException e) 
          {
            // ignore if file can't be closed
          }
        }
        
        // execute ignores the returned endpoint.
        return endPoint;
      }

    /**
     * Executes the command
     *
     * @throws CommandException    Thrown if the proxy, the server address or
     *                             the connection could not be verified.
     */
    
    private void execute()
      throws CommandException
    {

      URI testUri = null;
      
      // Test the connection to the Proxy/CCR by attempting to resolve the
      // address and connecting to the proxy/CCR.
      System.out.println(s_bundle.getMessage(CollectorCmdMsgID.VERIFY_PROXY, false));
      // This runs before the server URI is built, so a proxy problem is reported first and stops
      // the test.
      verifyProxy();
      
      try
      {
        testUri = getEndpointUri(TEST_URI);
        String[] astrArgs = {testUri.getHost()};
        System.out.println(s_bundle.getMessage(CollectorCmdMsgID.CCR_SERVER, false, astrArgs));
      }
      catch (CommandException e)
      {
        // Any failure to build the endpoint URI is reported as a server address error, keeping the
        // cause.
        throw new TestCmdException(s_bundle.getMessage(CollectorCmdMsgID.SERVER_ADDR_ERR, false), e);
      }
      
      try
      {
        Config systemConfig = UplinkSystemConfig.getInstance();
        String proxyHost    = systemConfig.getProperty("http.proxyHost"); //$NON-NLS-1$
        // When the uplink config names an HTTP proxy, the local DNS lookup of the server is
        // skipped, because the request is routed through the proxy.
        if (proxyHost == null)
        {
          System.out.println(s_bundle.getMessage(CollectorCmdMsgID.RESOLVE_SERVER_ADDR, false));
          // resolveAddr returns null when a security manager denies the lookup. The result is
          // ignored here, so a denied lookup still passes.
          resolveAddr(testUri.getHost());
        }
        else
        {
          System.out.println(s_bundle.getMessage(CollectorCmdMsgID.SKIP_SERVER_ADDR_RESOLVE, false));
        }
      }
      catch (UnknownHostException e)
      {
        // The UnknownHostException is not attached as the cause.
        throw new TestCmdException(s_bundle.getMessage(CollectorCmdMsgID.SERVER_ADDR_LOOKUP_ERR, false));
      }
      
      // Attempt to fetch a test page
      System.out.println(s_bundle.getMessage(CollectorCmdMsgID.CONNECT_SERVER, false));
      connect(testUri);
      
      // we got so far, all that remains is to check if auto-register is
      // requested - if so, call RegisterCmd directly.
      if (Collector.qualifierSpecified(REGISTER_QUALIFIER))
      {
        System.out.println(s_bundle.getMessage(CollectorCmdMsgID.REGISTERING, false));
        // This is reached only after every check passed. RegisterCmd's return code is discarded.
        new RegisterCmd().processRequest();
      }
    }

    /**
     * Carries out the processing required to process the command
     *
     * @return        Returns the result of the command processing. A value of
     *                5 indicates that being called by enable or disable will
     *                notify, a value of 0 indicates no notification is necessary,
     *                Any other value indicates the exit status of the command.
     * @exception     CommandException    Thrown to indicate any exception encountered
     *                                    during processing
     */
    public int processRequest()
      throws CommandException
    {
      // Only the side effect of getting the instance is wanted here; the value is not kept.
      UplinkSystemConfig.getInstance();
      
      if (Collector.qualifierSpecified(VERBOSE_QUALIFIER))
      {
        // -1 sets every bit of the HTTPClient log mask. It is set before execute creates any
        // HTTPConnection.
        System.setProperty("HTTPClient.log.mask", Integer.toString(-1)); //$NON-NLS-1$
      }
      
      execute();
      System.out.println();
      System.out.println(s_bundle.getMessage(CollectorCmdMsgID.CMD_SUCCESS, false));
      
      // Success always returns 0, so no notification is sent. Every failure leaves through a
      // CommandException.
      return 0;
    }

    /**
     * Resolves the address of the given host.
     *
     * @param strHost  The host name
     * @return         The resolved address, or null if lookups are not allowed
     * @throws TestCmdException     Thrown if no host name was given
     * @throws UnknownHostException Thrown if the host could not be resolved
     */
    private InetAddress resolveAddr(String strHost)
      throws TestCmdException, UnknownHostException
      {
        // Checked explicitly, because InetAddress.getByName(null) would return the loopback
        // address instead of failing.
        if (strHost == null)
        {
          throw new TestCmdException(s_bundle.getMessage(CollectorCmdMsgID.NO_HOSTNAME, false));
        }
      
        InetAddress addr = null;
        try
        {
          addr = InetAddress.getByName(strHost);
        }
        catch(SecurityException e)
        {
          // A denied lookup is reported but is not a failure; null is returned.
          System.out.println(s_bundle.getMessage(CollectorCmdMsgID.NO_ADDR_LOOKUP_ALLOWED, false));
        }
      
        return addr;
      }
    
    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
      return COMMAND;
    }

    /**
     * Verifies that a configured proxy can be resolved and connected to.
     *
     * @throws TestCmdException
     */
    private void verifyProxy()
      throws TestCmdException
    {
      // The URL only determines which proxy HTTPClient reports. Everything checked below concerns
      // that proxy.
      HTTPConnection conn = new HTTPConnection("http://www.vendor.example"); //$NON-NLS-1$
      String proxyHost    = conn.getProxyHost();
      if (proxyHost != null)
      {
        int proxyPort = conn.getProxyPort();
        String[] astrArgs = {proxyHost, String.valueOf(proxyPort)};
        System.out.println(s_bundle.getMessage(CollectorCmdMsgID.PROXY_SETTINGS, false, astrArgs));
        try
        {
          resolveAddr(proxyHost);
        }
        catch(UnknownHostException e)
        {
          throw new TestCmdException(s_bundle.getMessage(CollectorCmdMsgID.PROXY_ADDR_LOOKUP_ERR, false));
        }
        

        try
        {
          // Any exception, checked or unchecked, is reported as missing connectivity, with the
          // cause kept.
          conn.connect();
        }
        catch(Exception e)
        {
          throw new TestCmdException(s_bundle.getMessage(CollectorCmdMsgID.NO_CONNECTIVITY, false), e);
        }
        
      }
      else
      {
        // Having no proxy is not an error. execute then resolves the server address directly.
        System.out.println(s_bundle.getMessage(CollectorCmdMsgID.NO_PROXY, false));
      }
      
    }
    
}
