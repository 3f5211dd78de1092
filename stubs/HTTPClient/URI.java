/*
 * Stand-in for the HTTPClient library, written for this project: the members that the project's
 * code calls, and what those need. It is not the library and contains none of its source.
 */
package HTTPClient;

/**
 * An absolute URI of the form {@code scheme://host[:port][path]}. The path keeps any query as
 * given. A port is not range-checked here, so that a bad port surfaces when a connection is made
 * ("port out of range:N").
 */
public class URI
{
    private String m_strScheme;
    private String m_strHost;
    private int m_nPort;
    private String m_strPath;

    /**
     * Parses an absolute URI such as {@code https://host:4443/em/upload}. User information before
     * an '@' is dropped.
     *
     * @param strURI the text
     * @throws ParseException if the scheme or host is missing or the port is not a number
     */
    public URI(String strURI)
        throws ParseException
    {
        if (strURI == null)
            throw new ParseException("No URI given");
        String strText = strURI.trim();
        int nSep = strText.indexOf("://");
        if (nSep <= 0)
            throw new ParseException("No scheme in URI \"" + strURI + "\"");
        String strScheme = strText.substring(0, nSep);

        String strRest = strText.substring(nSep + 3);
        int nPathStart = strRest.length();
        for (int i = 0; i < strRest.length(); i++)
        {
            char c = strRest.charAt(i);
            if (c == '/' || c == '?' || c == '#')
            {
                nPathStart = i;
                break;
            }
        }
        String strAuthority = strRest.substring(0, nPathStart);
        strAuthority = strAuthority.substring(strAuthority.lastIndexOf('@') + 1);

        String strHost = strAuthority;
        String strPort = null;
        if (strAuthority.indexOf(':') >= 0)
        {
            strHost = strAuthority.substring(0, strAuthority.indexOf(':'));
            strPort = strAuthority.substring(strAuthority.indexOf(':') + 1);
        }

        int nPort = -1;
        if (strPort != null && strPort.length() > 0)
        {
            try
            {
                nPort = Integer.parseInt(strPort);
            }
            catch (NumberFormatException e)
            {
                nPort = -2;
            }
            if (nPort < 0)
                throw new ParseException("Invalid port \"" + strPort + "\" in URI \"" + strURI + "\"");
        }
        init(strScheme, strHost, nPort, strRest.substring(nPathStart));
    }

    /**
     * Builds a URI from its parts.
     *
     * @param strScheme the scheme, e.g. "https"
     * @param strHost   the host
     * @param nPort     the port, or -1 for the scheme's default
     * @param strPath   the path (and query); a missing leading '/' is added
     * @throws ParseException if the scheme or host is missing or empty
     */
    public URI(String strScheme, String strHost, int nPort, String strPath)
        throws ParseException
    {
        init(strScheme, strHost, nPort, strPath);
    }

    /**
     * Checks and stores the parts.
     */
    private void init(String strScheme, String strHost, int nPort, String strPath)
        throws ParseException
    {
        if (strScheme == null || !strScheme.matches("[A-Za-z][A-Za-z0-9+.-]*"))
            throw new ParseException("Invalid scheme \"" + strScheme + "\"");
        if (strHost == null || strHost.length() == 0)
            throw new ParseException("No host in URI");
        m_strScheme = strScheme.toLowerCase();
        m_strHost = strHost;
        m_nPort = nPort < 0 ? -1 : nPort;
        if (strPath == null)
            strPath = "";
        if (strPath.length() > 0 && !strPath.startsWith("/"))
            strPath = "/" + strPath;
        m_strPath = strPath;
    }

    /**
     * @return the scheme in lower case, e.g. "http"
     */
    public String getScheme()
    {
        return m_strScheme;
    }

    /**
     * @return the host
     */
    public String getHost()
    {
        return m_strHost;
    }

    /**
     * @return the port, or -1 if the URI names none
     */
    public int getPort()
    {
        return m_nPort;
    }

    /**
     * @return the URI as text, e.g. {@code http://localhost:8080/em/upload}
     */
    public String toExternalForm()
    {
        StringBuffer sb = new StringBuffer(m_strScheme).append("://").append(m_strHost);
        if (m_nPort >= 0)
            sb.append(':').append(m_nPort);
        return sb.append(m_strPath).toString();
    }

    /**
     * @return the same as {@link #toExternalForm()}
     */
    public String toString()
    {
        return toExternalForm();
    }
}
