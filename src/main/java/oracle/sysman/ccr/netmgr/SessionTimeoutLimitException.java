package oracle.sysman.ccr.netmgr;

/**
 * The <code>SessionTimeoutLimitException</code> class is an exception that may
 * be thrown while waiting on the response from the agent after sending a request.  
 */
public class SessionTimeoutLimitException extends NetworkException 
{
    /**
     * Constructs an <code>SessionTimeoutLimitException</code> with the specified 
     * detail message.
     *
     * @param   s   the detail message.
     */
    public SessionTimeoutLimitException(String s) 
    {
		super(s);
    }

    /**
     * Constructs a <code>SessionTimeoutLimitException</code> with the specified 
     * detail message, and exception.
     * @param   s   the detail message.
     * @param   t   the original exception.
     */
    public SessionTimeoutLimitException(String s, Throwable t) 
    {
		// Callers that catch NetworkException, as UploadConnection does around EndPoint calls,
		// also catch this type without telling it apart.
		super(s,t);
    }
}
