package oracle.sysman.ccr.diagnostic.common.exception.diagstate;

/**
 * Raised when a diagnostic state file holds an invalid state or cannot be parsed.
 */
public class InvalidStateException extends DiagnosticStateException
{
   public InvalidStateException(String message)
   {
      super(message);
   }

   /**
    * cause is kept as the cause of this exception.
    */
   public InvalidStateException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
