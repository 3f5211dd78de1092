/*
 * Stand-in for the HTTPClient library, written for this project: the members that the project's
 * code calls, and what those need. It is not the library and contains none of its source.
 */
package HTTPClient;

/**
 * Thrown when a URI string cannot be parsed, or a response cannot be interpreted (for example
 * an unknown charset).
 */
public class ParseException extends Exception
{
    /**
     * Creates the exception.
     *
     * @param strMessage the message
     */
    public ParseException(String strMessage)
    {
        super(strMessage);
    }
}
