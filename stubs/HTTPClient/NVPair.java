/*
 * Stand-in for the HTTPClient library, written for this project: the members that the project's
 * code calls, and what those need. It is not the library and contains none of its source.
 */
package HTTPClient;

/**
 * A name and a value: a form field, a request header, or a user name and password.
 */
public class NVPair
{
    private final String m_strName;
    private final String m_strValue;

    /**
     * Creates a pair.
     *
     * @param strName  the name
     * @param strValue the value, may be null
     */
    public NVPair(String strName, String strValue)
    {
        m_strName = strName;
        m_strValue = strValue;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return m_strName;
    }

    /**
     * @return the value, or null if none was given
     */
    public String getValue()
    {
        return m_strValue;
    }
}
