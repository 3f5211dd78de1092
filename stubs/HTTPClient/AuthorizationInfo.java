/*
 * Stand-in for the HTTPClient library, written for this project. It holds only the members that
 * the project's code calls; it is not the library and contains none of its source.
 */
package HTTPClient;

/**
 * Describes an authentication challenge handed to an {@link AuthorizationPrompter}. Callers read
 * nothing from it, so it has no public accessors; {@link #toString()} shows its content.
 */
public class AuthorizationInfo
{
    private final String m_strHost;
    private final int m_nPort;
    private final String m_strScheme;
    private final String m_strRealm;

    /**
     * Creates the description of a challenge.
     */
    AuthorizationInfo(String strHost, int nPort, String strScheme, String strRealm)
    {
        m_strHost = strHost;
        m_nPort = nPort;
        m_strScheme = strScheme;
        m_strRealm = strRealm;
    }

    /**
     * @return for example {@code Basic realm="proxy" at proxy.local:3128}
     */
    public String toString()
    {
        return m_strScheme + " realm=\"" + m_strRealm + "\" at " + m_strHost + ":" + m_nPort;
    }
}
