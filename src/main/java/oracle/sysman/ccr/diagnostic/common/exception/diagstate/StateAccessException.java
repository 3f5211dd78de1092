package oracle.sysman.ccr.diagnostic.common.exception.diagstate;

/**
 * This is an exception class used to indicate that a critical exception
 * has occured during the access of diagnositic state information.
 */
public class StateAccessException extends DiagnosticStateException 
{
   /**
    * Raised by DiagState when the state directory exists but cannot be listed.
    */
   public StateAccessException(String message)
   {
       super(message);
   }
   
   public StateAccessException(String message, Throwable cause) 
   {
       super(message, cause);
   }   
}
