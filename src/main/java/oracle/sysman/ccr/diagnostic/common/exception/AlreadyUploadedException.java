/*
 * Concrete DiagnosticException with no state of its own; both constructors forward the message,
 * and any cause, unchanged.
 */
package oracle.sysman.ccr.diagnostic.common.exception;

public class AlreadyUploadedException extends DiagnosticException 
{
    public AlreadyUploadedException(String message)
    {
        super(message);
    }
       
    public AlreadyUploadedException(String message, Throwable cause) 
    {
        super(message, cause);
    }
}
