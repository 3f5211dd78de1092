package oracle.sysman.ccr.netmgr;

/**
 * The <code>ServerAccessException</code> class is an exception that may
 * be thrown if CCR server returns an error.  
 */
public class ServerAccessException extends NetworkException 
{
    /**
     * Constructs an <code>ServerAccessException</code> with the specified 
     * detail message.
     *
     * @param   s   the detail message.
     */
    public ServerAccessException(String s) 
    {
		super(s);
    }

    /**
     * Constructs a <code>ServerAccessException</code> with the specified 
     * detail message, and exception.
     * @param   s   the detail message.
     * @param   t   the original exception.
     */
    public ServerAccessException(String s, Throwable t) 
    {
		// UploadConnection creates this, with the SR and package prefix, when a failure's cause
		// chain ends in a non-IO throwable or holds no plain cause.
		super(s,t);
    }
}
