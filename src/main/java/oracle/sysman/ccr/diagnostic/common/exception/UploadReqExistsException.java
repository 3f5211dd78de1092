/*
 * Concrete DiagnosticException holding no extra data; each constructor passes the message, and the
 * cause if given, straight up.
 */
package oracle.sysman.ccr.diagnostic.common.exception;

public class UploadReqExistsException extends DiagnosticException
{
    public UploadReqExistsException(String message)
    {
        super(message);
    }
    public UploadReqExistsException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
