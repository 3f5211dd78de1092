/*
 * Stand-in for the HTTPClient library, written for this project. It holds only the members that
 * the project's code calls; it is not the library and contains none of its source.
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
