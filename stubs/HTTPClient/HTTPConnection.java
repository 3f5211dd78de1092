/*
 * Stand-in for the HTTPClient library, written for this project: the members that the project's
 * code calls, and what those need. It is not the library and contains none of its source.
 */
package HTTPClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * HTTP/1.1 requests to one server over http or https, directly or through a proxy.
 * <p>
 * Each request uses its own socket and asks the server to close it afterwards
 * ({@code Connection: close}); {@link #connect()} opens the socket the next request will use.
 * https runs over the {@link SSLSocketFactory} given with {@link #setSSLSocketFactory}
 * (the JDK default if none). Through a proxy, http requests carry the absolute URI and https
 * goes through a CONNECT tunnel. When the proxy answers 407, the {@link AuthorizationPrompter} set
 * with {@link DefaultAuthHandler} is asked once for a user name and password, which are then sent
 * as Basic proxy credentials on this connection. Redirects are not followed, cookies not kept.
 * <p>
 * Errors keep the JDK's forms the callers parse: an unknown host is an
 * {@link UnknownHostException} whose message starts with {@code "<host>:"}, a bad port an
 * {@link IllegalArgumentException} {@code "port out of range:<port>"}.
 */
public class HTTPConnection
{
    private static final String HTTP = "http";
    private static final String HTTPS = "https";

    private static int s_nDefaultTimeout = 0;
    private static int s_nDefaultConnectionTimeout = 0;
    private static boolean s_bDefaultAllowUserInteraction = true;
    private static boolean s_bDefaultProxySet = false;
    private static String s_strDefaultProxyHost = null;
    private static int s_nDefaultProxyPort = 0;

    private String m_strProtocol;
    private String m_strHost;
    private int m_nPort;
    private int m_nTimeout;
    private int m_nConnectionTimeout;
    private boolean m_bAllowUserInteraction;
    private String m_strProxyHost = null;
    private int m_nProxyPort = 0;
    private SSLSocketFactory m_sslSocketFactory = null;
    private SSLSession m_sslSession = null;
    /** The socket opened by connect() and not yet used by a request. */
    private Socket m_socket = null;
    /** The Proxy-Authorization value obtained from the prompter, if any. */
    private String m_strProxyAuthorization = null;

    /**
     * Creates a connection to the host, port and protocol of a URL (its path is not used).
     *
     * @param url an http or https URL
     * @throws ProtocolNotSuppException if the protocol is neither http nor https
     */
    public HTTPConnection(URL url)
        throws ProtocolNotSuppException
    {
        String strProtocol = url.getProtocol().toLowerCase();
        if (!strProtocol.equals(HTTP) && !strProtocol.equals(HTTPS))
            throw new ProtocolNotSuppException("Unsupported protocol '" + strProtocol + "'");
        init(strProtocol, url.getHost(), url.getPort());
    }

    /**
     * Creates an http connection to port 80 of a host.
     *
     * @param strHost the host name
     */
    public HTTPConnection(String strHost)
    {
        init(HTTP, strHost, -1);
    }

    /**
     * Sets the fields; the proxy is the one set with {@link #setProxyServer}, or else the one of
     * the system properties http.proxyHost and http.proxyPort.
     */
    private void init(String strProtocol, String strHost, int nPort)
    {
        m_strProtocol = strProtocol;
        m_strHost = strHost;
        m_nPort = nPort < 0 ? (strProtocol.equals(HTTPS) ? 443 : 80) : nPort;
        synchronized (HTTPConnection.class)
        {
            m_nTimeout = s_nDefaultTimeout;
            m_nConnectionTimeout = s_nDefaultConnectionTimeout;
            m_bAllowUserInteraction = s_bDefaultAllowUserInteraction;
            // The library reads the http.proxyHost and http.proxyPort properties once, when the
            // class loads; this stub reads them again for each new connection, so later changes to
            // them take effect here.
            if (s_bDefaultProxySet)
                setCurrentProxy(s_strDefaultProxyHost, s_nDefaultProxyPort);
            else
            {
                int nProxyPort = 0;
                try
                {
                    nProxyPort = Integer.parseInt(System.getProperty("http.proxyPort", "0").trim());
                }
                catch (NumberFormatException e)
                {
                }
                setCurrentProxy(System.getProperty("http.proxyHost"), nProxyPort);
            }
        }
    }

    /**
     * Sets the read timeout of new connections.
     *
     * @param nMillis milliseconds to wait for data from the server; 0 waits for ever
     */
    public static synchronized void setDefaultTimeout(int nMillis)
    {
        s_nDefaultTimeout = nMillis;
    }

    /**
     * Sets the connect timeout of new connections.
     *
     * @param nMillis milliseconds to wait for a TCP connection; 0 waits for ever
     */
    public static synchronized void setDefaultConnectionTimeout(int nMillis)
    {
        s_nDefaultConnectionTimeout = nMillis;
    }

    /**
     * Sets whether new connections may ask the {@link AuthorizationPrompter} (default true).
     *
     * @param bAllow true to allow it
     */
    public static synchronized void setDefaultAllowUserInteraction(boolean bAllow)
    {
        s_bDefaultAllowUserInteraction = bAllow;
    }

    /**
     * Sets the proxy of new connections, replacing the http.proxyHost / http.proxyPort system
     * properties from now on.
     *
     * @param strHost the proxy host; null or blank for no proxy
     * @param nPort   the proxy port; 0 or less means 80
     */
    public static synchronized void setProxyServer(String strHost, int nPort)
    {
        s_bDefaultProxySet = true;
        s_strDefaultProxyHost = strHost;
        s_nDefaultProxyPort = nPort;
    }

    /**
     * Sets the proxy of this connection.
     *
     * @param strHost the proxy host; null or blank for no proxy
     * @param nPort   the proxy port; 0 or less means 80
     */
    public void setCurrentProxy(String strHost, int nPort)
    {
        if (strHost == null || strHost.trim().length() == 0)
        {
            m_strProxyHost = null;
            m_nProxyPort = 0;
        }
        else
        {
            m_strProxyHost = strHost.trim();
            m_nProxyPort = nPort <= 0 ? 80 : nPort;
        }
    }

    /**
     * @return the proxy host, or null if the connection uses none
     */
    public String getProxyHost()
    {
        return m_strProxyHost;
    }

    /**
     * @return the proxy port, or 0 if the connection uses no proxy
     */
    public int getProxyPort()
    {
        return m_nProxyPort;
    }

    /**
     * @return "http" or "https"
     */
    public String getProtocol()
    {
        return m_strProtocol;
    }

    /**
     * Sets the read timeout of this connection, including a socket already opened by connect().
     *
     * @param nMillis milliseconds to wait for data from the server; 0 waits for ever
     */
    public void setTimeout(int nMillis)
    {
        m_nTimeout = nMillis;
        try
        {
            if (m_socket != null)
                m_socket.setSoTimeout(nMillis);
        }
        catch (IOException e)
        {
        }
    }

    /**
     * Sets the connect timeout of this connection.
     *
     * @param nMillis milliseconds to wait for a TCP connection; 0 waits for ever
     */
    public void setConnectionTimeout(int nMillis)
    {
        m_nConnectionTimeout = nMillis;
    }

    /**
     * Sets the factory that layers TLS over the TCP socket (after the proxy tunnel, if any) for
     * https. Without one, {@link SSLSocketFactory#getDefault()} is used.
     *
     * @param factory the factory
     */
    public void setSSLSocketFactory(SSLSocketFactory factory)
    {
        m_sslSocketFactory = factory;
    }

    /**
     * @return the TLS session of the last https socket opened, or null if there is none
     */
    public SSLSession getSSLSession()
    {
        return m_sslSession;
    }

    /**
     * Opens the connection now: TCP to the server or proxy and, for https, the proxy tunnel and the
     * TLS handshake. The next request uses this socket. Does nothing if a socket is already open.
     *
     * @throws UnknownHostException if the server or proxy host is unknown ("host: ...")
     * @throws IllegalArgumentException if the port is out of range ("port out of range:N")
     * @throws IOException if connecting, tunnelling or the handshake fails
     */
    public void connect()
        throws IOException
    {
        if (m_socket == null)
            m_socket = openSocket();
    }

    /**
     * Sends a GET request.
     *
     * @param strFile the path (and query) on the server
     * @return the response
     * @throws IOException if the request fails
     * @throws ModuleException not thrown by this stand-in
     */
    public HTTPResponse Get(String strFile)
        throws IOException, ModuleException
    {
        return request("GET", strFile, null, null, null);
    }

    /**
     * Sends a POST request whose body is the form-encoded pairs
     * ({@code application/x-www-form-urlencoded}, UTF-8; a null value is sent as "null").
     *
     * @param strFile the path (and query) on the server
     * @param form    the form fields, in order
     * @return the response
     * @throws IOException if the request fails
     * @throws ModuleException not thrown by this stand-in
     */
    public HTTPResponse Post(String strFile, NVPair[] form)
        throws IOException, ModuleException
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; form != null && i < form.length; i++)
        {
            if (sb.length() > 0)
                sb.append('&');
            sb.append(formEncode(form[i].getName())).append('=').append(
                formEncode(String.valueOf(form[i].getValue())));
        }
        return request("POST", strFile, null, sb.toString().getBytes(StandardCharsets.US_ASCII),
            "application/x-www-form-urlencoded");
    }

    /**
     * Sends a POST request with the given body ({@code application/octet-stream} unless the headers
     * name a Content-Type).
     *
     * @param strFile the path (and query) on the server
     * @param data    the body
     * @param headers extra request headers; pairs with a null value are not sent
     * @return the response
     * @throws IOException if the request fails
     * @throws ModuleException not thrown by this stand-in
     */
    public HTTPResponse Post(String strFile, byte[] data, NVPair[] headers)
        throws IOException, ModuleException
    {
        return request("POST", strFile, headers, data == null ? new byte[0] : data,
            "application/octet-stream");
    }

    /**
     * Prepares a POST request whose body is written to the given stream afterwards. The request is
     * sent when the stream is closed; the returned response can be read only from then on.
     *
     * @param strFile the path (and query) on the server
     * @param stream  the body, with its length declared
     * @param headers extra request headers; pairs with a null value are not sent
     * @return the response, filled in when the stream is closed
     * @throws IOException if the stream already belongs to another request
     * @throws ModuleException not thrown by this stand-in
     */
    public HTTPResponse Post(String strFile, HttpOutputStream stream, NVPair[] headers)
        throws IOException, ModuleException
    {
        HTTPResponse response = new HTTPResponse(effectiveURI(strFile), true);
        stream.attach(this, strFile, headers, response);
        return response;
    }

    /**
     * Sends the request of a streamed Post once its body is complete.
     */
    void sendStreamed(String strFile, byte[] data, NVPair[] headers, HTTPResponse response)
        throws IOException
    {
        response.fill(request("POST", strFile, headers, data, "application/octet-stream"));
    }

    /**
     * Sends a request and reads the response head, on the socket left open by connect() if there
     * is one. A 407 from an http proxy is answered once with credentials.
     */
    private HTTPResponse request(String strMethod, String strFile, NVPair[] headers, byte[] body,
                                 String strContentType)
        throws IOException
    {
        boolean bAsked = false;
        while (true)
        {
            Socket socket = m_socket;
            m_socket = null;
            if (socket == null)
                socket = openSocket();
            HTTPResponse response = new HTTPResponse(effectiveURI(strFile), false);
            try
            {
                byte[] head = requestHead(strMethod, strFile, headers, body, strContentType);
                OutputStream out = new BufferedOutputStream(socket.getOutputStream());
                out.write(head);
                if (body != null)
                    out.write(body);
                out.flush();
                InputStream in = new BufferedInputStream(socket.getInputStream());
                response.readHead(in);
                response.openBody(socket, in);
            }
            catch (IOException e)
            {
                // This stub makes no second attempt: the failure goes straight to the caller,
                // whereas the library's retry module resends the request when the connection
                // drops.
                closeQuietly(socket);
                throw e;
            }
            // Only a 407 from an http proxy is answered here; a 401 from the server comes back to
            // the caller as it is, whereas the library's authorization module asks the prompter
            // for it too.
            if (response.status() == 407 && usesForwardProxy() && !bAsked)
            {
                bAsked = true;
                if (askProxyCredentials(response))
                {
                    response.discard();
                    continue;
                }
            }
            // A 3xx also comes back as it is, whereas the library's redirection module follows it
            // for the request methods it may repeat.
            return response;
        }
    }

    /**
     * Builds the request line and headers.
     */
    private byte[] requestHead(String strMethod, String strFile, NVPair[] headers, byte[] body,
                               String strContentType)
    {
        StringBuffer sb = new StringBuffer(strMethod).append(' ');
        if (usesForwardProxy())
            sb.append(HTTP).append("://").append(hostAndPort());
        sb.append(strFile).append(" HTTP/1.1\r\n");
        appendHeader(sb, "Host", hostAndPort());
        // The library keeps connections open for later requests; this stub opens a new socket for
        // each request and asks the server to close it.
        appendHeader(sb, "Connection", "close");
        if (usesForwardProxy() && m_strProxyAuthorization != null)
            appendHeader(sb, "Proxy-Authorization", m_strProxyAuthorization);
        boolean bTypeGiven = false;
        for (int i = 0; headers != null && i < headers.length; i++)
        {
            String strName = headers[i] == null ? null : headers[i].getName();
            if (strName == null || headers[i].getValue() == null
                || strName.equalsIgnoreCase("Host") || strName.equalsIgnoreCase("Connection")
                || strName.equalsIgnoreCase("Content-Length")
                || strName.equalsIgnoreCase("Transfer-Encoding"))
                continue;
            bTypeGiven |= strName.equalsIgnoreCase("Content-Type");
            appendHeader(sb, strName, headers[i].getValue());
        }
        if (body != null)
        {
            if (!bTypeGiven)
                appendHeader(sb, "Content-Type", strContentType);
            appendHeader(sb, "Content-Length", String.valueOf(body.length));
        }
        sb.append("\r\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * Appends one header line; line breaks in the value become spaces.
     */
    private static void appendHeader(StringBuffer sb, String strName, String strValue)
    {
        sb.append(strName).append(": ").append(strValue.replace('\r', ' ').replace('\n', ' '))
          .append("\r\n");
    }

    /**
     * Opens the socket for a request: TCP to the server or proxy; for https also the tunnel and
     * the TLS handshake.
     */
    private Socket openSocket()
        throws IOException
    {
        Socket socket = openTcp();
        try
        {
            if (!m_strProtocol.equals(HTTPS))
                return socket;
            if (m_strProxyHost != null)
                socket = tunnel(socket);
            SSLSocketFactory factory = m_sslSocketFactory != null ? m_sslSocketFactory
                : (SSLSocketFactory) SSLSocketFactory.getDefault();
            SSLSocket sslSocket = (SSLSocket) factory.createSocket(socket, m_strHost, m_nPort, true);
            sslSocket.setSoTimeout(m_nTimeout);
            sslSocket.startHandshake();
            m_sslSession = sslSocket.getSession();
            return sslSocket;
        }
        catch (IOException e)
        {
            closeQuietly(socket);
            throw e;
        }
        catch (RuntimeException e)
        {
            closeQuietly(socket);
            throw e;
        }
    }

    /**
     * Opens a TCP socket to the proxy, if any, or else to the server, with the connect and read
     * timeouts set.
     */
    private Socket openTcp()
        throws IOException
    {
        String strHost = m_strProxyHost != null ? m_strProxyHost : m_strHost;
        int nPort = m_strProxyHost != null ? m_nProxyPort : m_nPort;
        if (nPort < 0 || nPort > 0xFFFF)
            throw new IllegalArgumentException("port out of range:" + nPort);
        InetAddress address;
        try
        {
            address = InetAddress.getByName(strHost);
        }
        catch (UnknownHostException e)
        {
            String strMessage = e.getMessage();
            if (strMessage == null || !strMessage.startsWith(strHost + ":"))
                strMessage = strHost + ": unknown host";
            UnknownHostException unknown = new UnknownHostException(strMessage);
            unknown.initCause(e);
            throw unknown;
        }
        Socket socket = new Socket();
        try
        {
            socket.connect(new InetSocketAddress(address, nPort), m_nConnectionTimeout);
            socket.setSoTimeout(m_nTimeout);
        }
        catch (IOException e)
        {
            closeQuietly(socket);
            throw e;
        }
        return socket;
    }

    /**
     * Asks the proxy on the socket for a tunnel to the server. A 407 is answered once with
     * credentials from the prompter, on a new socket. Returns the socket of the open tunnel.
     */
    private Socket tunnel(Socket socket)
        throws IOException
    {
        boolean bAsked = false;
        while (true)
        {
            String strTarget = hostAndPort(true);
            StringBuffer sb = new StringBuffer("CONNECT ").append(strTarget).append(" HTTP/1.1\r\n");
            appendHeader(sb, "Host", strTarget);
            if (m_strProxyAuthorization != null)
                appendHeader(sb, "Proxy-Authorization", m_strProxyAuthorization);
            sb.append("\r\n");
            OutputStream out = socket.getOutputStream();
            out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            // Read unbuffered so that no byte of the TLS handshake is taken from the socket.
            HTTPResponse response = new HTTPResponse(null, false);
            response.readHead(socket.getInputStream());
            int nStatus = response.status();
            if (nStatus >= 200 && nStatus < 300)
                return socket;
            closeQuietly(socket);
            if (nStatus == 407 && !bAsked)
            {
                bAsked = true;
                if (askProxyCredentials(response))
                {
                    socket = openTcp();
                    continue;
                }
            }
            throw new IOException("Proxy " + m_strProxyHost + ":" + m_nProxyPort
                + " refused the tunnel to " + strTarget + ": " + nStatus + " " + response.reason());
        }
    }

    /**
     * Asks the prompter for proxy credentials after a 407 offering Basic (or no) authentication.
     *
     * @return true if credentials were obtained and the request should be repeated
     */
    private boolean askProxyCredentials(HTTPResponse response)
    {
        AuthorizationPrompter prompter = DefaultAuthHandler.getAuthorizationPrompter();
        if (!m_bAllowUserInteraction || prompter == null)
            return false;
        String[] astrChallenges = response.getHeaderValues("Proxy-Authenticate");
        // Only Basic is offered here; a proxy that asks only for Digest gets no credentials,
        // whereas the library also answers Digest challenges.
        boolean bBasic = astrChallenges.length == 0;
        for (int i = 0; i < astrChallenges.length; i++)
            bBasic |= astrChallenges[i].toLowerCase().startsWith("basic");
        if (!bBasic)
            return false;
        // The AuthorizationInfo passed here is built with no arguments, so unlike the library's it
        // is not taken from the proxy's challenge; the prompter cannot tell from it which proxy or
        // realm asks.
        NVPair credentials = prompter.getUsernamePassword(new AuthorizationInfo(), true);
        if (credentials == null)
            return false;
        String strPair = (credentials.getName() == null ? "" : credentials.getName()) + ":"
            + (credentials.getValue() == null ? "" : credentials.getValue());
        m_strProxyAuthorization = "Basic "
            + Base64.getEncoder().encodeToString(strPair.getBytes(StandardCharsets.UTF_8));
        return true;
    }

    /**
     * @return true if requests go to an http proxy with the absolute URI
     */
    private boolean usesForwardProxy()
    {
        return m_strProxyHost != null && m_strProtocol.equals(HTTP);
    }

    /**
     * @return the server as host[:port], the port left out when it is the protocol's default
     */
    private String hostAndPort()
    {
        return hostAndPort(false);
    }

    /**
     * @return the server as host:port; the port is left out when it is the default, unless forced
     */
    private String hostAndPort(boolean bWithPort)
    {
        int nDefault = m_strProtocol.equals(HTTPS) ? 443 : 80;
        return bWithPort || m_nPort != nDefault ? m_strHost + ":" + m_nPort : m_strHost;
    }

    /**
     * @return the URI a request for the file goes to
     */
    private URI effectiveURI(String strFile)
    {
        int nDefault = m_strProtocol.equals(HTTPS) ? 443 : 80;
        try
        {
            return new URI(m_strProtocol, m_strHost, m_nPort == nDefault ? -1 : m_nPort,
                strFile);
        }
        catch (ParseException e)
        {
            return null;
        }
    }

    /**
     * @return the text encoded for a form body (UTF-8)
     */
    private static String formEncode(String strText)
    {
        return URLEncoder.encode(strText == null ? "" : strText, StandardCharsets.UTF_8);
    }

    /**
     * Closes a socket, ignoring errors.
     */
    private static void closeQuietly(Socket socket)
    {
        try
        {
            socket.close();
        }
        catch (IOException e)
        {
        }
    }
}
