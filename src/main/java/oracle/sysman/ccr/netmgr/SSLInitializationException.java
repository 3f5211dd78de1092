package oracle.sysman.ccr.netmgr;

/**
 * The <code>SSLInitializationException</code> class is an exception that may be
 * thrown if SSL initialization failed when creating a socket to collector stack.  
 */
public class SSLInitializationException extends NetworkException 
{
    /**
     * Constructs an <code>SSLInitializationException</code> with the specified 
     * detail message.
     *
     * @param   s   the detail message.
     */
    public SSLInitializationException(String s) 
    {
		super(s);
    }

    /**
     * Constructs a <code>SSLInitializationException</code> with the specified 
     * detail message, and exception.
     *
     * @param   s   the detail message.
     * @param   t   the original exception.
     */
    public SSLInitializationException(String s, Throwable t) 
    {
		// As a NetworkException subtype, this is covered by every throws NetworkException clause
		// and by catch blocks such as those in UploadConnection.
		super(s,t);
    }
}
