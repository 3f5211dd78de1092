package oracle.sysman.ccr.common.exception;

/**
 * Raised for an internal failure of the collector, such as a missing platform algorithm.
 */
public class InternalException extends CCRException
{
   public InternalException(String message)
   {
      super(message);
   }

   /**
    * cause is kept as the cause of this exception.
    */
   public InternalException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
