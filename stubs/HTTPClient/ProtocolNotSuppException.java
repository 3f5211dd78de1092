/*
 * Stand-in for the HTTPClient library, written for this project: the members that the project's
 * code calls, and what those need. It is not the library and contains none of its source.
 */
package HTTPClient;

/**
 * Thrown when a connection is asked for a protocol other than http or https.
 */
public class ProtocolNotSuppException extends Exception
{
    /**
     * Creates the exception.
     *
     * @param strMessage the message
     */
    public ProtocolNotSuppException(String strMessage)
    {
        super(strMessage);
    }
}
