package oracle.sysman.ccr.diagnostic.common.exception;

/**
 * This is an exception class used to indicate duplicate uploads
 */
public class DuplicateUploadException extends DiagnosticException
{
    /**
     * Signals a duplicate upload; carries a message and optional cause.
     */
    public DuplicateUploadException(String message)
    {
        super(message);
    }
    public DuplicateUploadException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
