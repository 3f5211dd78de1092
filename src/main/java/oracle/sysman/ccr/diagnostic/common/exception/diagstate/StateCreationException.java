package oracle.sysman.ccr.diagnostic.common.exception.diagstate;

/**
 * This is an exception class used to indicate that a critical exception
 * has occured during the creation of diagnostic state information.
 */
public class StateCreationException extends DiagnosticStateException 
{
   /**
    * Signals failure while creating diagnostic state; carries a message and optional cause.
    */
   public StateCreationException(String message)
   {
       super(message);
   }
   
   public StateCreationException(String message, Throwable cause) 
   {
       super(message, cause);
   } 
}
